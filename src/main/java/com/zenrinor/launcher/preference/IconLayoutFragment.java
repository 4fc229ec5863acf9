/*
 * Lets the user tune how launcher icons look, with a live preview row of four sample icons: icon
 * size, label visibility and font size, typeface, label color, label shadow and hotseat label
 * visibility. onResume reads the launcher's device profile and saved preferences, builds the
 * preview and wires the controls. Each control handler then updates three things together: the
 * preview bubbles, the LauncherPreference singleton, and an edited copy of the settings captured
 * at resume. Seek bar positions, colors and the typeface index also go to the launcher's
 * SharedPreferences so the controls come back in the same place. On pause, if the edited copy
 * differs from the original, the launcher is rebuilt and the host activity is finished.
 */
package com.zenrinor.launcher.preference;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.DeviceProfile2;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;

/**
 * Acts as the click listener for the option rows and the color swatches, and as the change
 * listener for both seek bars, routing each by view id.
 */
public class IconLayoutFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "IconLayoutFragment";

    /**
     * Settings store that each control writes to immediately; assigned in initViews, so every
     * handler relies on onCreateView having run first.
     */
    private LauncherPreference settings;
    /**
     * Snapshot taken on every resume, compared in onPause against editedSettings to decide whether
     * the launcher must be rebuilt.
     */
    private LauncherPreference.IconLayoutSetting originalSettings;
    /**
     * Clone of originalSettings that every handler updates alongside the store, so that a change
     * and its undo leave the two equal.
     */
    private LauncherPreference.IconLayoutSetting editedSettings;

    private LinearLayout appContainer;
    private SeekBar iconSizeSeekBar;
    private TextView iconSizeTip;
    private TextView iconSizePercent;
    private SwitchCompat labelSwitch;
    private FrameLayout labelContainer;
    private FrameLayout hotseatContainer;
    private SwitchCompat hotseatSwitch;
    private TextView hotseatText;
    private AppCompatSpinner typefaceSpinner;
    private LinearLayout fontSizeContainer;
    private TextView typefaceText;
    private TextView fontSizeText;
    private SeekBar fontSizeSeekBar;
    private ColorView colorView;
    private CheckedTextView fontColorText;
    private FrameLayout fontColorContainer;
    private CheckedTextView shadowCheckedText;
    private FrameLayout shadowContainer;
    private Launcher launcher;

    private AlertDialog colorDialog;

    /**
     * Current label text size in pixels; computeThresholdPx reads it, so it has to be set before
     * the icon limits are worked out.
     */
    private int fontSizePx;
    private int iconSizePx;
    private float baseTextSize;
    /**
     * Pixel size that counts as 100% icon scale, set from 48dp in onResume; icon scale is a ratio
     * to this value.
     */
    private float baseIconSizePx;
    private DeviceProfile2 deviceProfile;
    /**
     * Highest icon seek bar position the label still fits at; the 16 here is only a starting
     * value, replaced in onResume and again after every font size change.
     */
    private int maxIconSizeProgress = 16;
    private int savedIconSizeProgress;

    private String[] typefaceNames;
    /**
     * Drawables for the four preview cells, kept in step by index with categoryNames.
     */
    private int[] categoryIconIds = new int[]{
            R.drawable.settings,
            R.drawable.wallpaper,
            R.drawable.theme,
            R.drawable.swidget_switch_wallpaper
    };
    private String[] categoryNames = new String[]{
            "Settings", "Wallpaper", "Theme", "Shuffle"
    };
    /**
     * Largest icon size in pixels that leaves room for the label inside a cell, capped at the base
     * profile's icon size.
     */
    private int thresholdIconSizePx;
    /**
     * The twenty color swatches of the picker dialog, five rows of four; index i lines up with
     * selectorViewIds[i], the marker drawn over that swatch.
     */
    private int[] colorViewIds = new int[]{
            R.id.color_one_one,
            R.id.color_one_two,
            R.id.color_one_three,
            R.id.color_one_four,

            R.id.color_two_one,
            R.id.color_two_two,
            R.id.color_two_three,
            R.id.color_two_four,

            R.id.color_three_one,
            R.id.color_three_two,
            R.id.color_three_three,
            R.id.color_three_four,

            R.id.color_four_one,
            R.id.color_four_two,
            R.id.color_four_three,
            R.id.color_four_four,

            R.id.color_five_one,
            R.id.color_five_two,
            R.id.color_five_three,
            R.id.color_five_four
    };
    private int[] selectorViewIds = new int[]{
            R.id.select_one_one,
            R.id.select_one_two,
            R.id.select_one_three,
            R.id.select_one_four,

            R.id.select_two_one,
            R.id.select_two_two,
            R.id.select_two_three,
            R.id.select_two_four,

            R.id.select_three_one,
            R.id.select_three_two,
            R.id.select_three_three,
            R.id.select_three_four,

            R.id.select_four_one,
            R.id.select_four_two,
            R.id.select_four_three,
            R.id.select_four_four,

            R.id.select_five_one,
            R.id.select_five_two,
            R.id.select_five_three,
            R.id.select_five_four
    };
    /**
     * Marker id of the chosen swatch, persisted under "current_color_selected" and restored in
     * onResume.
     */
    private int selectedColorViewId = selectorViewIds[0];
    /**
     * Both 260 and 28 are only defaults: onResume replaces the cell height with the device
     * profile's and sets the label padding to 0.
     */
    private int cellHeightPx = 260;
    private int labelTopPaddingPx = 28;
    /**
     * Icon seek bar position meaning 100%, with each step worth 5%; basePercent is the percent
     * shown at this position.
     */
    private int baseProgress = 6;
    private int basePercent = 100;
    /**
     * Preview bubbles currently shown; every change applies by looping over this list, so it has
     * to match the row's children.
     */
    private ArrayList<BubbleTextView> bubbleViews = new ArrayList<>();
    /**
     * Icon scale at thresholdIconSizePx, turned into maxIconSizeProgress by scaleToProgress.
     */
    private float iconSizeThreshold = 1.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preference_icon_layout, container, false);
        initViews(view);
        return view;
    }

    private int scaleToProgress(float scale) {
        // Inverse of the 5%-per-step seek bar mapping, rounded up: scale 1.0 gives ceil(0/5)+6 =
        // 6, scale 1.12 gives ceil(12/5)+6 = ceil(2.4)+6 = 9.
        return (int)(Math.ceil((scale * 100 - 100) / 5) + baseProgress);
    }

    private void showColorPicker() {
        // The dialog layout is inflated again on each open, so swatch listeners and the selection
        // marker are bound anew each time.
        View view = View.inflate(getActivity(), R.layout.setting_icon_layout_font_color, null);
        bindColorViewClicks(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // The dialog is kept so a swatch click can close it and onDestroy can dismiss it if it is
        // still open.
        colorDialog = builder.show();
    }

    private void selectTypeface(int position) {
        // Updates the preview, the store and the edited copy together; applyTypeface skips unknown
        // positions, but the index is still stored.
        applyTypeface(position);
        settings.setFontType(position);
        editedSettings.textFontType = position;
    }

    private void initViews(View rootView) {
        // Only finds views and attaches listeners here; the values and the checked-change
        // listeners come in onResume, once the launcher and its profile are available.
        settings = LauncherPreference.getInstance();
        appContainer = (LinearLayout) rootView.findViewById(R.id.app_container);
        iconSizeSeekBar = (SeekBar) rootView.findViewById(R.id.seek_bar_icon_size);
        iconSizeSeekBar.setOnSeekBarChangeListener(this);
        iconSizeTip = (TextView) rootView.findViewById(R.id.tv_tip_change_icon_size);
        iconSizePercent = (TextView) rootView.findViewById(R.id.icon_size_percent);
        labelSwitch = (SwitchCompat) rootView.findViewById(R.id.label_switch);
        labelContainer = (FrameLayout) rootView.findViewById(R.id.fl_label);
        labelContainer.setOnClickListener(this);
        hotseatContainer = (FrameLayout) rootView.findViewById(R.id.fl_hotseat);
        hotseatSwitch = (SwitchCompat) rootView.findViewById(R.id.hotseat_switch);
        hotseatText = (TextView) rootView.findViewById(R.id.hotseat_text);
        hotseatContainer.setOnClickListener(this);
        fontSizeContainer = (LinearLayout) rootView.findViewById(R.id.ll_font_size);
        typefaceSpinner = (AppCompatSpinner) rootView.findViewById(R.id.spinner_typeface);
        // Set spinner background
        typefaceSpinner.setPopupBackgroundDrawable(getActivity().getResources().getDrawable(
                R.drawable.settings_spinner_popup_bg));
        // Tints a new drawable built from the spinner background's constant state white, and sets
        // that copy as the background.
        Drawable drawable = typefaceSpinner.getBackground().getConstantState().newDrawable();
        drawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        // View.setBackground exists from API 16 on; older releases only have the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            typefaceSpinner.setBackground(drawable);
        } else {
            typefaceSpinner.setBackgroundDrawable(drawable);
        }
        typefaceText = (TextView) rootView.findViewById(R.id.tv_font_typeface);
        fontSizeText = (TextView) rootView.findViewById(R.id.tv_font_size);
        fontSizeSeekBar = (SeekBar) rootView.findViewById(R.id.seek_bar_font_size);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        colorView = (ColorView) rootView.findViewById(R.id.color_view);
        fontColorText = (CheckedTextView) rootView.findViewById(R.id.tv_font_color);
        fontColorContainer = (FrameLayout) rootView.findViewById(R.id.fl_font_color);
        fontColorContainer.setOnClickListener(this);
        shadowCheckedText = (CheckedTextView) rootView.findViewById(R.id.label_font_shadow);
        shadowContainer = (FrameLayout) rootView.findViewById(R.id.fl_shadow);
        shadowContainer.setOnClickListener(this);
    }

    private void populatePreviewIcons(ViewGroup container) {
        // onResume runs this on every resume, so the old cells and list entries are cleared first
        // to keep bubbleViews matching what is shown.
        container.removeAllViews();
        bubbleViews.clear();
        LinearLayout.LayoutParams layoutParams;
        for (int i = 0; i < categoryIconIds.length; i++) {
            // Zero width with weight 1 splits the row evenly among the four cells; the height is
            // the device cell height, so the preview matches real cells.
            layoutParams = new LinearLayout.LayoutParams(0, cellHeightPx);
            layoutParams.weight = 1.0f;
            BubbleTextView bubbleTextView = new BubbleTextView(getActivity());
            bubbleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Each drawable is cast to BitmapDrawable to get its bitmap, so these four resources
            // have to be bitmap drawables.
            bubbleTextView.applyFromIconLayoutSetting(((BitmapDrawable)getResources().getDrawable(categoryIconIds[i])).getBitmap(),
                    categoryNames[i]);
            bubbleTextView.setCompoundDrawablePadding(LauncherApp.getInstance().getLauncher().getDeviceProfile().iconDrawablePaddingPx);
            bubbleTextView.setLayoutParams(layoutParams);
            bubbleTextView.setPadding(0, labelTopPaddingPx, 0, 0);
            bubbleTextView.setSingleLine(true);
            bubbleViews.add(bubbleTextView);

            container.addView(bubbleTextView);
        }
    }

    /**
     * The flag tracks the label switch: when labels are hidden, every font control and the hotseat
     * option are disabled and the preview text is hidden.
     */
    private void setControlsEnabled(boolean visible) {
        fontSizeSeekBar.setEnabled(visible);
        fontSizeText.setEnabled(visible);
        typefaceText.setEnabled(visible);
        typefaceSpinner.setEnabled(visible);
        // Spinner rows are the views from TypefaceAdapter.getView, each cast to TextView so its
        // text also greys out.
        int childCount = typefaceSpinner.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = typefaceSpinner.getChildAt(i);
            TextView textView = (TextView)view;
            textView.setEnabled(visible);
        }
        fontSizeContainer.setEnabled(visible);
        colorView.setEnabled(visible);
        fontColorText.setEnabled(visible);
        fontColorContainer.setEnabled(visible);
        shadowCheckedText.setEnabled(visible);
        shadowContainer.setEnabled(visible);
        for (BubbleTextView bubbleTextView : bubbleViews) {
            bubbleTextView.setTextVisibility(visible);
        }
        // Hiding labels also clears the shadow; showing them again brings back whatever the shadow
        // checkbox says, without changing the stored value.
        if (!visible) {
            applyLabelShadow(false);
        } else {
            applyLabelShadow(shadowCheckedText.isChecked());
        }

        hotseatContainer.setEnabled(visible);
        hotseatText.setEnabled(visible);
        hotseatSwitch.setEnabled(visible);
    }

    private void reportSettingChanges() {
        // Sends one analytics event per field that differs between the snapshot and the edited
        // copy; floats are compared exactly, so a size moved away and back to the same value sends
        // nothing.
        if (editedSettings.iconSizeScale != originalSettings.iconSizeScale) {
            EventTracker.sendEvent("setting", "icon_layout_setting_category", "icon_size_change");
        }

        if (editedSettings.iconTextSizeScale != originalSettings.iconTextSizeScale) {
            EventTracker.sendEvent("setting", "icon_layout_setting_category", "icon_text_size_change");
        }

        if (editedSettings.iconTextVisible != originalSettings.iconTextVisible) {
            EventTracker.sendEvent("setting", "icon_layout_setting_category", "label_visible_change");
        }

        if (editedSettings.textFontType != originalSettings.textFontType) {
            EventTracker.sendEvent("setting", "icon_layout_setting_category", "icon_font_type_change");
        }

        if (editedSettings.iconTextColor != originalSettings.iconTextColor) {
            EventTracker.sendEvent("setting", "icon_layout_setting_category", "icon_color_change");
        }

        if (editedSettings.showIconTextShadow != originalSettings.showIconTextShadow) {
            EventTracker.sendEvent("setting", "icon_layout_setting_category", "icon_shadow_change");
        }

        if (editedSettings.iconVisible != originalSettings.iconVisible) {
            EventTracker.sendEvent("setting", "icon_layout_setting_category", "hide_hot_seat_text");
        }
    }

    /**
     * Serves the typeface names read in onResume, drawing each name in its own typeface so the
     * list previews the choice.
     */
    public class TypefaceAdapter extends BaseAdapter {

        private final Context context;

        public TypefaceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // typefaceNames is filled in onResume before the adapter is attached, so this is not
            // called while it is still null.
            return typefaceNames.length;
        }

        @Override
        public Object getItem(int position) {
            return typefaceNames[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, and the position is the stored font type index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(IconLayoutFragment.this.getActivity(),
                    R.layout.preference_icon_setting_spinner_item, null);
            TextView textView = (TextView) view.findViewById(R.id.text_typeface);
            // The position-to-typeface mapping here has to match applyTypeface, or the list would
            // show a different font from the one applied.
            switch (position) {
                case 0:
                    textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                    break;

                case 1:
                    textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                    break;

                case 2:
                    textView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                    break;

                case 3:
                    textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    break;

                default:
                    break;
            }
            textView.setText(typefaceNames[position]);
            return textView;
        }
    }

    /**
     * Positions 0 to 3 choose sans-serif normal, sans-serif bold, condensed and light; any other
     * position returns early and leaves the preview unchanged.
     */
    private void applyTypeface(int position) {
        Typeface typeface = null;
        switch (position) {
            case 0:
                typeface = Typeface.create("sans-serif", Typeface.NORMAL);
                break;

            case 1:
                typeface = Typeface.create("sans-serif", Typeface.BOLD);
                break;

            case 2:
                typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
                break;

            case 3:
                typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
                break;

            default:
                return;
        }
        for (BubbleTextView bubbleTextView : bubbleViews) {
            bubbleTextView.setTypeface(typeface);
        }
    }

    private void bindColorViewClicks(View rootView) {
        // This fragment becomes the click listener of every swatch, and onClick then recognizes
        // them as ColorView instances.
        for (int i = 0; i < colorViewIds.length; i++) {
            rootView.findViewById(colorViewIds[i]).setOnClickListener(this);
        }
        // Show the marker of the last selected color
        View view = rootView.findViewById(selectedColorViewId);
        // If the saved id is not in this layout, the first swatch's marker is shown instead.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.select_one_one).setVisibility(View.VISIBLE);
        }
    }

    private void applyLabelShadow(boolean visible) {
        for (BubbleTextView bubbleTextView : bubbleViews) {
            if (visible) {
                // Shadow with radius 4 and vertical offset 2 in a mostly opaque black; radius 0
                // with color 0 removes it.
                bubbleTextView.setShadowLayer(4.0f, 0.0f, 2.0f, 0xDD000000);
            } else {
                bubbleTextView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            }
        }
    }

    /**
     * Finds the clicked swatch's index in colorViewIds and returns the marker at the same index;
     * with no match or a null view it falls back to the first marker.
     */
    private int getSelectorIdForView(View view) {
        int viewId = selectorViewIds[0];
        if (view != null) {
            for (int i = 0; i < colorViewIds.length; i++) {
                if (view.getId() == colorViewIds[i]) {
                    viewId = selectorViewIds[i];
                }
            }
        }
        return viewId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_label:
                // The label and hotseat rows only flip their switch; the switch's checked-change
                // listener then does the work.
                labelSwitch.setChecked(!labelSwitch.isChecked());
                break;

            case R.id.fl_font_color:
                showColorPicker();
                break;

            case R.id.fl_shadow:
                // The shadow toggle has no listener of its own, so the store, the edited copy and
                // the preview are all updated here.
                shadowCheckedText.setChecked(!shadowCheckedText.isChecked());
                settings.setShowTextShadow(shadowCheckedText.isChecked());
                editedSettings.showIconTextShadow = shadowCheckedText.isChecked();
                applyLabelShadow(shadowCheckedText.isChecked());
                break;

            case R.id.fl_hotseat:
                hotseatSwitch.setChecked(!hotseatSwitch.isChecked());
                break;

            default:
                break;
        }
        // Checked after the id switch because swatches have their own ids; only swatches inside
        // the picker dialog get this listener, so the dialog is open when this runs.
        if (v instanceof ColorView) {
            ColorView selectedColorView = (ColorView) v;
            int fillColor = selectedColorView.getFillPaintColor();
            int strokeColor = selectedColorView.getStrokePaintColor();
            selectedColorViewId = getSelectorIdForView(v);
            // Each value goes through its own editor and commit, written straight away; the marker
            // id and both colors are restored in onResume.
            prefsEditor().putInt("current_color_selected", selectedColorViewId).commit();
            prefsEditor().putInt("color_view_fill_paint_color", fillColor).commit();
            prefsEditor().putInt("color_view_stroke_paint_color", strokeColor).commit();
            // The fill color is the label color; the stroke color is only used to redraw the
            // summary swatch on the settings row.
            settings.applyTextColor(fillColor);
            editedSettings.iconTextColor = fillColor;
            for (BubbleTextView bubbleTextView : bubbleViews) {
                bubbleTextView.setTextColor(fillColor);
            }
            colorView.setFillPaintColor(fillColor);
            colorView.setStrokePaintColor(strokeColor);
            colorDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Closes the picker if it is still open; a failure is only logged so the fragment can
        // still be destroyed.
        try {
            if (colorDialog != null && colorDialog.isShowing()) {
                colorDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "Fail dismiss dialog");
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any difference found by equals rebuilds the launcher: analytics first, then the app
        // refresh and device profile reset, then the launcher is recreated and this screen closed.
        if (!originalSettings.equals(editedSettings)) {
            reportSettingChanges();
            LauncherApp.getInstance().refresh();
            LauncherApp.getInstance().getLauncher().resetDeviceProfile();
            launcher.recreate();
            getActivity().finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Also fires for setProgress calls made in code, since fromUser is not checked, so
        // restoring a saved position in onResume applies it the same way.
        int seekId = seekBar.getId();
        if (seekId == R.id.seek_bar_font_size) {
            // Font size progress is saved before it is applied; icon size progress is saved inside
            // applyIconSize, and only when the result is valid.
            prefsEditor().putInt("seekbar_font_size_progress", progress).commit();
            applyFontSize(progress);
        } else if (seekId == R.id.seek_bar_icon_size) {
            applyIconSize(progress);
        }
    }

    private SharedPreferences.Editor prefsEditor() {
        // Opens a new editor on the launcher's private preferences each call, so callers chain a
        // put with commit on the same line.
        return launcher.getSharedPreferences(LauncherApp.getPreferencesName(),
                Context.MODE_PRIVATE).edit();
    }

    private void applyIconSize(int progress) {
        float scale;
        // At or above the limit the bar is pinned and the exact threshold ratio is used, which
        // need not be a multiple of 5%, and the tip is shown.
        if (progress >= maxIconSizeProgress) {
            iconSizeTip.setVisibility(View.VISIBLE);
            progress = maxIconSizeProgress;
            // Setting the bar to its current position fires onProgressChanged again only when the
            // value changes, so this runs back into applyIconSize at most once more, with the same
            // clamped value.
            iconSizeSeekBar.setProgress(progress);
            // For example a 168px threshold over a 144px base gives 1.1666..., shown as 116%.
            scale = thresholdIconSizePx / baseIconSizePx;
            iconSizePercent.setText((int)(scale * 100) + "%");
        } else {
            iconSizeTip.setVisibility(View.INVISIBLE);
            iconSizeSeekBar.setProgress(progress);
            // Each step from base 6 is 5%: position 8 gives 1.10, and position 0 gives 0.70.
            scale = (progress - baseProgress) * 0.05f + 1.0f;
            int percent = progressToPercent(progress);
            iconSizePercent.setText(percent + "%");
        }

        // The result is cut to the threshold even below the limit, since the ceiling in
        // scaleToProgress can leave the last step slightly over it.
        iconSizePx = (int) (baseIconSizePx * scale);
        if (iconSizePx >= thresholdIconSizePx) {
            iconSizePx = thresholdIconSizePx;
        }
        // Nothing is stored or previewed unless both the scale and the pixel size are positive.
        if (scale > 0 && iconSizePx > 0) {
            settings.setIconSizeScale(scale);
            editedSettings.iconSizeScale = scale;
            updateBubbleIcons();
            prefsEditor().putInt("seekbar_icon_size_progress", progress).commit();
        }
    }

    private float computeIconSizeThreshold() {
        // Float division because baseIconSizePx is a float; this is the highest scale whose icon
        // still leaves room for the label.
        float scale = thresholdIconSizePx / baseIconSizePx;
        Log.d(TAG, "threshold progress:" + scale + " iconSizeThreshold:" + scale);

        return scale;
    }

    private int progressToPercent(int progress) {
        // Position 6 gives 100%, 10 gives 120% and 2 gives 80%.
        return (progress - baseProgress) * 5 + basePercent;
    }

    /**
     * The top compound drawable is the cell's icon, set again at the new pixel size.
     */
    private void updateBubbleIcons() {
        for (BubbleTextView bubbleTextView : bubbleViews) {
            bubbleTextView.setIcon(
                    bubbleTextView.getCompoundDrawables()[1], iconSizePx);
        }
    }

    private void applyFontSize(int progress) {
        float scale = 1.0f;
        // Positions 0 to 6 map to 0.8 to 1.4 in 0.1 steps; any other position keeps 1.0.
        switch (progress) {
            case 0:
                scale = 0.8f;
                break;

            case 1:
                scale = 0.9f;
                break;

            case 2:
                scale = 1.0f;
                break;

            case 3:
                scale = 1.1f;
                break;

            case 4:
                scale = 1.2f;
                break;

            case 5:
                scale = 1.3f;
                break;

            case 6:
                scale = 1.4f;
                break;

            default:
                break;
        }
        fontSizePx = (int)(baseTextSize * scale);
        // A bigger label leaves less room in the cell, so the icon limit is worked out again and
        // the icon may shrink; fontSizePx has to be set first because computeThresholdPx reads it.
        refreshIconSizeLimits();
        for (BubbleTextView bubbleTextView : bubbleViews) {
            bubbleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
        }
        settings.setTextSizeScale(scale);
        editedSettings.iconTextSizeScale = scale;
    }

    // Largest icon size that still leaves room for the label inside the cell
    private void computeThresholdPx() {
        Paint paint = new Paint();
        paint.setTextSize(fontSizePx);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Text height from top to bottom metrics, rounded up, plus 30% for line spacing: a 37.5px
        // span gives ceil 38, times 1.3 is 49.4, stored as 49.
        int labelHeight = (int) (Math.ceil(fontMetrics.bottom - fontMetrics.top) * 1.30f);
        // For example a 260px cell with 0 label padding, a 49px label and 8px drawable padding
        // leaves 203px, then capped at the base profile icon size.
        thresholdIconSizePx = cellHeightPx - labelTopPaddingPx - labelHeight
                - deviceProfile.iconDrawablePaddingPx;
        thresholdIconSizePx = Math.min(thresholdIconSizePx, deviceProfile.baseProfile.iconSizePx);
        Log.d("qqqq", "mThresholdIconSizePx:" + thresholdIconSizePx);
    }

    /**
     * An icon at or above the new threshold is pushed back to the new maximum position; otherwise
     * the tip is hidden.
     */
    private void refreshIconSizeLimits() {
        computeThresholdPx();

        iconSizeThreshold = computeIconSizeThreshold();
        maxIconSizeProgress = scaleToProgress(iconSizeThreshold);
        if (iconSizePx >= thresholdIconSizePx) {
            applyIconSize(maxIconSizeProgress);
        } else {
            iconSizeTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The launcher is read again on each resume and the rest of the setup hangs off it, so
        // this runs before anything else here.
        launcher = LauncherApp.getInstance().getLauncher();
        SharedPreferences sharedPreferences = launcher.getSharedPreferences(LauncherApp.getPreferencesName(),
                Context.MODE_PRIVATE);

        deviceProfile = launcher.getDeviceProfile();
        cellHeightPx = deviceProfile.cellHeightPx;
        // Overrides the 28px default so the threshold and the preview padding both use no top
        // label padding.
        labelTopPaddingPx = 0;
        fontSizePx = deviceProfile.getIconTextSizePx();
        iconSizePx = deviceProfile.getIconSizePx();

        // The threshold needs the cell height, label padding and font size just read, and the
        // preview needs the cell height, so both come after those values.
        computeThresholdPx();
        populatePreviewIcons(appContainer);

        originalSettings = settings.getIconLayoutSetting();
        // A stored font type of -1 is treated as the first typeface; it is set on the snapshot
        // before cloning, so this alone does not count as a change in onPause.
        if (originalSettings.textFontType == -1) {
            originalSettings.textFontType = 0;
        }
        try {
            editedSettings = (LauncherPreference.IconLayoutSetting) originalSettings.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        typefaceNames = getResources().getStringArray(R.array.pref_icon_text_typeface);
        // Listeners are attached after editedSettings exists because they write to it; the
        // setChecked calls at the end of this method then fire them only when the state actually
        // changes.
        labelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setTextVisible(isChecked);
                editedSettings.iconTextVisible = isChecked;
                setControlsEnabled(isChecked);
                prefsEditor().putBoolean("label_switch_status", isChecked).commit();
            }
        });

        hotseatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The hotseat label flag is stored in the setting's iconVisible field, and
                // reportSettingChanges reads that field.
                settings.setHotseatTextVisible(isChecked);
                editedSettings.iconVisible = isChecked;
            }
        });

        IconLayoutFragment.TypefaceAdapter adapter = new IconLayoutFragment.TypefaceAdapter(
                getActivity());
        typefaceSpinner.setAdapter(adapter);
        typefaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectTypeface(position);
                prefsEditor().putInt("text_typeface", position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The base and the threshold ratio have to be ready before the saved icon position is
        // applied, since applyIconSize divides by the base and clamps to the maximum.
        baseIconSizePx = ActivityLauncher.pxFromDp(48.0f, getResources().getDisplayMetrics());
        baseTextSize = deviceProfile.iconTextSizePx;

        iconSizeThreshold = computeIconSizeThreshold();
        maxIconSizeProgress = scaleToProgress(iconSizeThreshold);
        savedIconSizeProgress = sharedPreferences.getInt("seekbar_icon_size_progress",
                baseProgress);
        iconSizeSeekBar.setProgress(savedIconSizeProgress);
        applyIconSize(savedIconSizeProgress);
        // Applied straight away as well as through the spinner, and setSelection is passed false
        // so the change is not animated.
        selectTypeface(originalSettings.textFontType);
        typefaceSpinner.setSelection(originalSettings.textFontType, false);
        // Position 2 is the default because it maps to scale 1.0; applying it also recomputes the
        // icon limit, which can shrink the icon just restored.
        int fontSizeProgress = sharedPreferences.getInt("seekbar_font_size_progress", 2);
        applyFontSize(fontSizeProgress);
        fontSizeSeekBar.setProgress(fontSizeProgress);
        final int fillColor = sharedPreferences.getInt("color_view_fill_paint_color",
                0xFFFFFF);
        colorView.setFillPaintColor(fillColor);
        final int strokeColor = sharedPreferences.getInt("color_view_stroke_paint_color",
                0xC6C6C6);
        colorView.setStrokePaintColor(strokeColor);
        selectedColorViewId = sharedPreferences.getInt("current_color_selected",
                selectorViewIds[0]);
        // The shadow is applied before the label switch state, because setControlsEnabled then
        // clears it again when labels are hidden.
        applyLabelShadow(originalSettings.showIconTextShadow);
        shadowCheckedText.setChecked(originalSettings.showIconTextShadow);
        labelSwitch.setChecked(originalSettings.iconTextVisible);
        // Called directly because setChecked fires the listener only on a change, and the controls
        // need the right enabled state either way.
        setControlsEnabled(originalSettings.iconTextVisible);
        hotseatSwitch.setChecked(originalSettings.iconVisible);
    }

    /**
     * Both seek bars apply changes as they move, so starting and stopping a drag need no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
