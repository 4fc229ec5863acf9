/*
 * Hides launcher apps by component and runs a confirmation dialog that reports the user's choice
 * back to the drag source. When the user confirms, the dialog saves the "no longer remind"
 * checkbox and tells a HideDropTarget.HideCallback source the result. It then removes the shortcut
 * from any open folder and, last, asks the shared LauncherModel to mark the component hidden.
 * Cancel, the negative button, the back key and outside touches all report false and hide nothing.
 * shouldShowHideTips reads the stored reminder flag, so callers can skip the dialog once the box
 * has been ticked.
 */
package com.zenrinor.launcher.hideapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.zenrinor.launcher.Folder;
import com.zenrinor.launcher.HideDropTarget;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.ShortcutInfo;
import com.zenrinor.launcher.util.NetworkUtils;
import com.zenrinor.launcher.DragObject;
import com.themelauncher.pokemon.R;

import java.util.HashSet;

public class HideAppsManager {

    /**
     * The single component is wrapped in a one-element set because setAppsHidden takes a set, and
     * true marks it hidden; HideAppsView makes the same call with false. A shortcut whose intent
     * has no explicit component is skipped without effect.
     */
    public static void hideApp(Context context, ShortcutInfo info) {
        HashSet<ComponentName> pendingComponents = new HashSet<>();
        ComponentName cn = info.getIntent().getComponent();
        if (cn != null) {
            pendingComponents.add(cn);
            LauncherApp.getInstance().getModel().setAppsHidden(context, pendingComponents, true);
        }
    }

    public static void showHideConfirm(final Context context, final DragObject d, final ShortcutInfo info) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SupportV7Dialog);
        final View view = View.inflate(context, R.layout.launcher_context_menu_hide_app_tips_layout, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        builder.setView(view);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_hide_app), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface di, final int i) {
                di.dismiss();
                // Only a drag source that implements HideCallback is told the result; other
                // DragObject sources hear nothing.
                if (d instanceof HideDropTarget.HideCallback) {
                    ((HideDropTarget.HideCallback) d).onHideResult(false);
                }
            }
        });

        builder.setPositiveButton(context.getResources().getString(R.string.launcher_context_menu_hide_apps_confirm), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, final int i) {
                        di.dismiss();
                        // should not show tips any more if checkbox is checked.
                        NetworkUtils.putValue(context, LauncherApp.getPreferencesName(),
                                "no_longer_remind_hide_app_tips", Boolean.valueOf(checkBox
                                .isChecked()));
                        // The source learns of success before the shortcut leaves the folder and
                        // is hidden.
                        if (d instanceof HideDropTarget.HideCallback) {
                            ((HideDropTarget.HideCallback) d).onHideResult(true);
                        }
                        // Delete from open folder
                        hideFromOpenFolder(info);
                        // final move into hidden area
                        hideApp(context, info);
                    }
                });
        // cancelable when touch outside the dialog or press the back key.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface di) {
                di.dismiss();
                if (d instanceof HideDropTarget.HideCallback) {
                    ((HideDropTarget.HideCallback) d).onHideResult(false);
                }
            }
        });
        builder.show();
    }

    public static void hideFromOpenFolder(final ShortcutInfo info) {
        final LauncherApp appState = LauncherApp.getInstance();
        final Launcher launcher = appState.getLauncher();
        if (launcher != null) {
            Folder openFolder = launcher.getWorkspace().getOpenFolder();
            if (openFolder != null) {
                // A folder holding two or fewer items gets the hide-or-delete flag before
                // removeShortcut runs, so the flag is already set when the removal leaves one item
                // or none.
                if (openFolder.getItemCount() <= 2) {
                    openFolder.setHideOrDeleteFromOpenedFolderStatus(true);
                }
                openFolder.removeShortcut(info);
            }
        }
    }

    public static boolean shouldShowHideTips(Context context) {
        // Inverts the stored flag, which defaults to false when absent, so the tips keep showing
        // until confirm is pressed with the checkbox ticked.
        boolean shouldShow = !NetworkUtils.getBoolean(context, LauncherApp.getPreferencesName(),
                "no_longer_remind_hide_app_tips", false);
        return shouldShow;
    }
}
