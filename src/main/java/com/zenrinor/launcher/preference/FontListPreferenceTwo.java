/*
 * List preference that restyles its row, with the title fixed at 14 dp, and swaps the stock choice
 * dialog for a FontListDialog fragment. When the dialog is requested, ListPreference's own dialog
 * is built, dismissed and replaced by the fragment, which gets the title, entries, entry values
 * and current value. A click stores the matching entry value and shows its label as the summary.
 * If the fragment cannot be shown, the dismissed stock dialog is reopened.
 */
package com.zenrinor.launcher.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.util.FontManager;
import com.themelauncher.pokemon.R;

public class FontListPreferenceTwo extends ListPreference {
    private FontListDialog listDialog;
    /**
     * Framework Resources kept from the last bind, used only to find icon_frame.
     */
    private Resources resources;

    public FontListPreferenceTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onBindView(View view) {
        super.onBindView(view);
        // call font register method to take care of font style
        final ViewGroup viewGroup = (ViewGroup) view;
        // Requires the bound row to be a ViewGroup; any other View makes this cast throw.
        FontManager.applyFontToViews(getContext(), viewGroup);

        // Apply for Title text
        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) {
            Resources res = getContext().getResources();
            titleView.setTextColor(res.getColor(R.color.text_color_black));
            // Forces a 14 dp title, overriding the size from the layout or theme.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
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
            imageView.setColorFilter(res.getColor(R.color.accent_color));
        }

        resources = Resources.getSystem();
        // The id is resolved by name from the framework package. The frame is narrowed, centred
        // and padded by 10 and 45 raw pixels.
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(resources.getIdentifier("icon_frame", "id", "android"));
        if (linearLayout != null) {
            linearLayout.setMinimumWidth(0);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setPadding(10, 0, 45, 0);
        }
    }

    /**
     * Adds nothing to the builder; the dialog it produces is closed in showDialog.
     */
    @Override protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

    }

    @Override protected void showDialog(Bundle state) {
        // The stock dialog is shown first so that getDialog returns it, then it is dismissed at
        // once.
        super.showDialog(state);
        if (getDialog() != null) {
            getDialog().dismiss();
            // Dialog should be shown here
            listDialog = new FontListDialog();
            // Entries and entry values are read as parallel arrays indexed by the same position.
            listDialog.setItems(String.valueOf(getTitle()), getEntries(), getEntryValues());
            listDialog.setSelectedValue(getValue());
            listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // For example, a click at position 0 with values {0, 1} and entries {Default,
                    // Serif} stores "0" and sets the summary to Default.
                    setValue(String.valueOf(getEntryValues()[position]));
                    setSummary(getEntries()[position]);
                }
            });

            try {
                // Any failure, including a context that is not an Activity, falls through to the
                // catch.
                Activity activity = (Activity) getContext();
                listDialog.show(activity.getFragmentManager().beginTransaction(),
                    FontListPreferenceTwo.class.getName());
            } catch (Exception e) {
                // Reopens the built-in dialog so a choice can still be made.
                getDialog().show();
            }
        }
    }


}
