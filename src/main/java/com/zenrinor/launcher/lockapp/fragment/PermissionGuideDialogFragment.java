/*
 * Shows an alert saying that usage access is required, with a single button that dismisses it and
 * opens the usage access settings through ForegroundAppDetector. There is no negative button, and
 * back presses are overridden. At step 2, the first press warns and drops the step to 1; at step
 * 1, a press finishes the hosting activity.
 */
package com.zenrinor.launcher.lockapp.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.zenrinor.launcher.lockapp.service.ForegroundAppDetector;
import com.themelauncher.pokemon.R;

public class PermissionGuideDialogFragment extends DialogFragment {

    /**
     * Defaults to 1, where the first back press finishes the activity; callers set 2 before
     * showing the dialog to get a warning first.
     */
    private int step = 1;

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog dialog = new AlertDialog(getActivity()) {
            @Override
            public void onBackPressed() {
                // at step 2 the first back press only warns, the next one closes the activity
                if (step == 2) {
                    // Stored on the fragment field, so the next back press on this instance takes
                    // the finish branch.
                    step = 1;
                    Toast.makeText(getActivity(), R.string.tap_again_to_exit, Toast.LENGTH_SHORT).show();
                } else {
                    getActivity().finish();
                }
            }
        };

        dialog.setTitle(R.string.app_lock_note);
        dialog.setMessage(getResources().getString(R.string.app_lock_note_des));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.app_lock_enable_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ForegroundAppDetector.openUsageAccessSettings(getActivity());

            }
        });

        return dialog;
    }

}
