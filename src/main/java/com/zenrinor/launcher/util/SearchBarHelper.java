package com.zenrinor.launcher.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.preference.LauncherPreference;

/**
 * The option offered on a long press of the desktop search bar: hide it (it comes back through
 * the desktop settings).
 */
public class SearchBarHelper {

    /**
     * Asks whether to hide the search bar. Hiding stores the setting and hides the bar; either way
     * the launcher's touch handling, paused by the long press, is turned back on when the dialog
     * closes.
     */
    public static void showHideSearchBarOption(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.search_bar_hide_title)
                .setMessage(R.string.search_bar_hide_message)
                .setPositiveButton(R.string.search_bar_hide_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LauncherPreference.getInstance().setSearchBarVisible(false);
                        LauncherApp.getInstance().onSearchBarSettingChanged();
                        Launcher launcher = LauncherApp.getInstance().getLauncher();
                        if (launcher != null) {
                            launcher.getSearchBar().hide(true);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Launcher launcher = LauncherApp.getInstance().getLauncher();
                if (launcher != null) {
                    launcher.getDragLayerWrapper().setTouchEnable(true);
                }
            }
        });
        dialog.show();
    }
}
