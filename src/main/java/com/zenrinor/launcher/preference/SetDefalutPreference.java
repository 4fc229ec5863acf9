/*
 * A Preference that restyles its row each time it is bound: it applies the app's fonts to the
 * row's views, sets title and summary colors from resources, and recenters the framework icon
 * frame. The constructors only pass through to Preference.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.util.FontManager;
import com.themelauncher.pokemon.R;

public class SetDefalutPreference extends Preference {
    private final String tag = getClass().getSimpleName();

    public SetDefalutPreference(Context context) {
        super(context);

    }

    public SetDefalutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SetDefalutPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Log.d(tag, "onBindView: ");
        // The cast requires the bound row to be a ViewGroup.
        FontManager.applyFontToViews(getContext(), (ViewGroup) view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setTextColor(getContext().getResources().getColor(R.color.text_color_black));
        }
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setTextColor(getContext().getResources().getColor(R.color.settings_summary_color));
        }
        // The framework's icon_frame id is looked up by name at runtime; if no such view is found
        // the result is null and the block below is skipped.
        LinearLayout container = (LinearLayout) view.findViewById(Resources.getSystem().getIdentifier("icon_frame", "id", "android"));
        if (container != null) {
            container.setMinimumWidth(0);
            container.setGravity(Gravity.CENTER);
            // setPadding takes raw pixels, so this spacing does not scale with screen density.
            container.setPadding(10, 0, 45, 0);
        }
    }

}
