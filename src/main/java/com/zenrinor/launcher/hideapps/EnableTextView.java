/*
 * A text view whose text color follows its enabled state: the black text color when enabled and
 * the hide-app settings disable color when not. Callers only need to call setEnabled.
 */
package com.zenrinor.launcher.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.themelauncher.pokemon.R;

public class EnableTextView extends TextView {

    public EnableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The color is chosen before super.setEnabled runs, so it always matches the new state.
        if(enabled) {
            setTextColor(getResources().getColor(R.color.text_color_black));
        } else {
            setTextColor(getResources().getColor(R.color.pref_tools_hide_app_settings_disable_color));
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }
}
