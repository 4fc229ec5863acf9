/*
 * Shows a custom-layout confirmation dialog that deletes a workspace screen, reaching the launcher
 * through the application singleton.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zenrinor.launcher.LauncherApp;
import com.themelauncher.pokemon.R;

public class DeleteScreenDialog {
    public static void showDeleteScreenDialog(Context context) {

        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                context, R.style.SupportV7Dialog);
        View v = View.inflate(context, R.layout.pref_tools_delete_screen_dialog_layout, null);
        dialogBuilder.setView(v);
        // The negative button carries the ok label and is the one that deletes. The positive
        // button carries the cancel label and only dismisses, so swapping them would change which
        // side of the dialog removes the screen.
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.main_screen_edit_dialog_btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LauncherApp.getInstance().getLauncher().getWorkspace().deleteScreen();
                    }
                });
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.main_screen_edit_dialog_btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Back press or an outside touch only closes the dialog, with no deletion.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }
}
