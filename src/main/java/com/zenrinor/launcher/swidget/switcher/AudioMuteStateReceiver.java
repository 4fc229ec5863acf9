/*
 * Updates a given button's icon when the system broadcasts a ringer mode change. Normal mode shows
 * one icon, and silent and vibrate share the other. The receiver does not register itself; the
 * caller must register it for the ringer-mode action.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ImageButton;

import com.themelauncher.pokemon.R;

public class AudioMuteStateReceiver extends BroadcastReceiver {

    private final Context mContext;

    private final ImageButton mImageButton;

    public AudioMuteStateReceiver(Context context, ImageButton imageButton) {
        super();

        mContext = context;
        mImageButton = imageButton;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
            // An intent without the extra defaults to normal, so it shows the normal icon.
            int silentMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
            // Any other mode value leaves the icon as it is.
            switch (silentMode) {
                case AudioManager.RINGER_MODE_NORMAL:
                    mImageButton.setImageResource(R.drawable.swidget_switcher_ringer_normal);
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    mImageButton.setImageResource(R.drawable.swidget_switcher_ringer_silent);
                    break;
            }
        }
    }
}
