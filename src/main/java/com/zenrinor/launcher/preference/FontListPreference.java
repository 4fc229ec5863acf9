/*
 * List preference that restyles its row like the other preference rows and replaces its choice
 * dialog with a FontListDialog fragment. showDialog lets ListPreference build and show its own
 * dialog, dismisses it, and shows the fragment with the same title, entries, entry values and
 * current value. Clicking an item stores the chosen value, copies its label into the summary and
 * informs an optional SelectionListener. If the fragment cannot be shown, the built-in dialog is
 * shown again.
 */
package com.zenrinor.launcher.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.util.FontManager;
import com.themelauncher.pokemon.R;

public class FontListPreference extends ListPreference {
    /**
     * Optional. While it is null, a click only updates the value and the summary.
     */
    private SelectionListener selectionListener;
    private FontListDialog listDialog;
    /**
     * Holds the framework Resources from the most recent bind and is used only to look up
     * icon_frame.
     */
    private Resources resources;

    public FontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override protected void onBindView(View view) {
        super.onBindView(view);
        // call font register method to take care of font style
        final ViewGroup viewGroup = (ViewGroup) view;
        // The cast requires the row view to be a ViewGroup; otherwise it throws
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
            imageView.setColorFilter(res.getColor(R.color.accent_color));
        }

        resources = Resources.getSystem();
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(resources.getIdentifier("icon_frame", "id", "android"));
        if (linearLayout != null) {
            linearLayout.setMinimumWidth(0);
            linearLayout.setGravity(Gravity.CENTER);
            // Padding is in raw pixels, not dp.
            linearLayout.setPadding(10, 0, 45, 0);
        }
    }

    /**
     * Leaves the builder as ListPreference prepares it; the resulting dialog is dismissed in
     * showDialog anyway.
     */
    @Override protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

    }

    @Override protected void showDialog(Bundle state) {
        // super builds and shows the default list dialog. This is what makes getDialog non-null,
        // and the dialog is closed right after.
        super.showDialog(state);
        if (getDialog() != null) {
            getDialog().dismiss();
            // Dialog should be shown here
            listDialog = new FontListDialog();
            // Entries are the visible labels and entry values are the stored strings; both arrays
            // share the same positions.
            listDialog.setItems(String.valueOf(getTitle()), getEntries(), getEntryValues());
            listDialog.setSelectedValue(getValue());
            listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Example: with entries {Default, Serif} and values {0, 1}, clicking position
                    // 1 stores "1", sets the summary to Serif and calls onSelected(1).
                    setValue(String.valueOf(getEntryValues()[position]));
                    setSummary(getEntries()[position]);
                    if (selectionListener != null) {
                        selectionListener.onSelected(position);
                    }
                }
            });

            try {
                // A context that is not an Activity throws ClassCastException, which is caught
                // below along with any error from show.
                Activity activity = (Activity) getContext();
                listDialog.show(activity.getFragmentManager().beginTransaction(),
                    FontListPreference.class.getName());
            } catch (Exception e) {
                // The fallback reopens the dismissed ListPreference dialog so the user still gets
                // a choice.
                getDialog().show();
            }
        }
    }

    /**
     * Receives the clicked position, not the stored value.
     */
    public interface SelectionListener {
        void onSelected(int which);
    }
}
