/*
 * Plain preference row that only restyles its bound view: it applies the app fonts, sets the title
 * and summary colors, tints the icon with the accent color and tightens the framework icon frame.
 * It also logs each bind at debug level.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.util.FontManager;
import com.themelauncher.pokemon.R;

public class FontPreference extends Preference {
    /**
     * Taken from the runtime class, so subclasses log under their own simple name.
     */
    private final String tag = this.getClass().getSimpleName();

    public FontPreference(Context context) {
        super(context);
    }

    public FontPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onBindView(View view) {
        super.onBindView(view);
        // One debug line per bind, which happens on every list refresh of this row.
        Log.d(tag, "onBindView: ");
        // call font register method to take care of font style
        final ViewGroup viewGroup = (ViewGroup) view;
        // The cast assumes the row root is a ViewGroup; otherwise binding throws
        // ClassCastException.
        FontManager.applyFontToViews(getContext(), viewGroup);

        // Apply for Title text
        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) {
            Resources res = getContext().getResources();
            titleView.setTextColor(res.getColor(R.color.text_color_black));
        }

        // Apply for Summary (sub title) text
        final TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            Resources res = getContext().getResources();
            summaryView.setTextColor(res.getColor(R.color.settings_summary_color));
        }

        // Apply for icon color
        final ImageView imageView = (ImageView) view.findViewById(android.R.id.icon);
        if (imageView != null) {
            Resources res = getContext().getResources();
            // The color filter tints the whole icon with the accent color.
            imageView.setColorFilter(res.getColor(R.color.accent_color));
        }

        Resources systemResources = Resources.getSystem();
        // icon_frame is looked up by name in the framework package, then narrowed and centred,
        // with raw pixel padding of 10 on the left and 45 on the right.
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(systemResources.getIdentifier("icon_frame", "id", "android"));
        if (linearLayout != null) {
            linearLayout.setMinimumWidth(0);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setPadding(10, 0, 45, 0);
        }
    }
}
