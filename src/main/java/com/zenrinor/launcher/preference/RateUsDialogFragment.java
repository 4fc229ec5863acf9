/*
 * Rate-us dialog with like, dislike and close buttons, all routed to onClick. Like opens the Play
 * Store listing, records that rating is done, and 500 ms later shows a swipe-up hint and closes
 * the dialog through SwipeUpHintRunnable. Dislike opens FeedbackActivity and closes the dialog.
 * Close only closes it. The Handler created in onCreateDialog is the one onClick posts the delayed
 * hint to.
 */
package com.zenrinor.launcher.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.FeedbackActivity;
import com.zenrinor.launcher.util.ViewStyler;
import com.themelauncher.pokemon.R;

public class RateUsDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = RateUsDialogFragment.class.getSimpleName();
    /**
     * Created in onCreateDialog on the main thread, so posted runnables run on the main looper.
     */
    private Handler handler;

    /**
     * Runs 500 ms after Like is tapped: it shows the swipe-up hint toast and then closes the
     * dialog.
     */
    class SwipeUpHintRunnable implements Runnable {

        @Override
        public void run() {
            // Runs later on the handler: a dialog closed in the meantime is left alone.
            if (!isAdded()) {
                return;
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.rate_us_swipe_up), Toast.LENGTH_SHORT).show();
            getDialog().dismiss();
        }
    }

    /**
     * The first attempt targets the Play Store app by package. If that launch throws, for example
     * because no matching activity exists, the same URL is opened with any handler and NEW_TASK
     * through the launcher's activity context.
     */
    private void openPlayStoreRating() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.themelauncher.pokemon"));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "showZenriNorDetailPage: web open zenrinor");
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.themelauncher.pokemon");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivitySafely(LauncherApp.getInstance().getActivityContext(), intent);
        }
    }

    private void bindButtons(View rootView) {
        rootView.findViewById(R.id.like_it).setOnClickListener(this);
        rootView.findViewById(R.id.dislike).setOnClickListener(this);
        // The close icon is tinted grey after its click listener is attached.
        rootView.findViewById(R.id.close_dialog).setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.close_dialog)).setColorFilter(Color.parseColor("#808080"));
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        handler = new Handler();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View rootView = View.inflate(getActivity(), R.layout.pref_rate_us_dialog_layout, null);
        bindButtons(rootView);
        builder.setView(rootView);
        // builder.show() creates and displays the dialog and returns it, so the window settings
        // that follow apply to the visible dialog.
        AlertDialog dialog = builder.show();
        // Outside touches do not close the dialog, so it can only be left through one of its
        // buttons or Back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        // Styling is applied to the custom view after the dialog is shown.
        ViewStyler.applyStyle((ViewGroup) rootView);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.close_dialog:
                getDialog().dismiss();
                EventTracker.trackEvent("rate_us", "rate_us_close");
                break;
            case R.id.like_it:
                openPlayStoreRating();
                // The dialog stays open for 500 ms after the store is launched, then the runnable
                // shows the hint and dismisses it.
                handler.postDelayed(new SwipeUpHintRunnable(), 500);
                // Set as soon as Like is tapped, whichever branch of openPlayStoreRating ran.
                LauncherPreference.getInstance().setRateUsDone(true);
                EventTracker.trackEvent("rate_us", "rate_us_click_5_star");
                break;
            case R.id.dislike:
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                // NEW_TASK starts the feedback screen in its own task, and the dialog then closes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getDialog().dismiss();
                EventTracker.trackEvent("rate_us", "rate_us_click_dislike");
                break;
        }
    }
}
