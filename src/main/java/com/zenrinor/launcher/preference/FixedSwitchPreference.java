/*
 * Two-state preference that syncs its row's switchWidget view (any Checkable, with extra handling
 * for LauncherSwitch) to the stored state, and restyles the row's fonts, colors and icon frame on
 * every bind. Attributes supply summaries for both states, the switch labels and whether
 * dependents are disabled when on. A toggle on the widget first goes through the preference's
 * change listener; if the listener accepts it, the state is stored, and if not, the widget is
 * flipped back. The summary is refreshed through a hidden TwoStatePreference method that is looked
 * up once per class by reflection.
 */
package com.zenrinor.launcher.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.Styleables;
import com.zenrinor.launcher.customview.LauncherSwitch;
import com.zenrinor.launcher.util.FontManager;
import com.themelauncher.pokemon.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FixedSwitchPreference extends TwoStatePreference {

	private CharSequence textOn;
	private CharSequence textOff;
	/**
	 * Shared by all instances. It is null when the platform class lacks syncSummaryView(View), and
	 * in that case binding skips the summary refresh.
	 */
	private static Method syncSummaryMethod;
	/**
	 * A single listener per preference, reattached on every bind.
	 */
	private final CheckedChangeListener checkedListener = new CheckedChangeListener();

	static {
		try {
			syncSummaryMethod = TwoStatePreference.class.getDeclaredMethod("syncSummaryView", View.class);
			syncSummaryMethod.setAccessible(true);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			syncSummaryMethod = null;
		}
	}

	public FixedSwitchPreference(Context context) {
		super(context);
		initAttributes(context, null, 0, 0);
	}

	public FixedSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0, 0);
	}

	public FixedSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle, 0);

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FixedSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Called from every constructor after super. Indices 0 to 4 follow the FixedSwitchPreference
	 * styleable order. Missing strings come back as null, and disableDependentsState defaults to
	 * false.
	 */
	public void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.StyleAttributes.FixedSwitchPreference, defStyleAttr, defStyleRes);
		setSummaryOn(a.getString(0));
		setSummaryOff(a.getString(1));
		setTextOn(a.getString(2));
		setTextOff(a.getString(3));
		setDisableDependentsState(a.getBoolean(4, false));
		a.recycle();

	}

	public void setTextOn(CharSequence textOn) {
		this.textOn = textOn;
		// notifyChanged makes the hosting list rebind this row, so the new label reaches the
		// switch through onBindView.
		notifyChanged();
	}

	public void setTextOff(CharSequence textOff) {
		this.textOff = textOff;
		notifyChanged();
	}

	@Override protected void onBindView(View view) {
		super.onBindView(view);
		View checkableView = view.findViewById(R.id.switchWidget);
		if (checkableView != null && checkableView instanceof Checkable) {
			// The listener is detached before setChecked so that matching the widget to the stored
			// value is not treated as a user toggle and sent through callChangeListener.
			if (checkableView instanceof LauncherSwitch)
				((LauncherSwitch) checkableView).setOnCheckedChangeListener(null);

			((Checkable) checkableView).setChecked(isChecked());

			// Only a LauncherSwitch gets labels and the listener. A plain Checkable is synced but
			// its toggles are not observed here.
			if (checkableView instanceof LauncherSwitch) {
				final LauncherSwitch switchView = (LauncherSwitch) checkableView;
				switchView.setTextOn(textOn);
				switchView.setTextOff(textOff);
				switchView.setOnCheckedChangeListener(checkedListener);
			}
		}
		// Runs after the checked state is synced, so the summary matches it. Reflection errors are
		// only printed, and binding continues.
		if (syncSummaryMethod != null) {
			try {
				syncSummaryMethod.invoke(this, view);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		// call font register method to take care of font style
		final ViewGroup viewGroup = (ViewGroup) view;
		// The cast assumes the bound row is a ViewGroup; a plain View would throw
		// ClassCastException here.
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

		Resources systemResources = Resources.getSystem();
		// The frame id is looked up by name in the framework package. Removing the minimum width
		// and centring keep the icon column narrow. The padding is in raw pixels: 10 on the left
		// and 45 on the right.
		final LinearLayout linearLayout = (LinearLayout) view.findViewById(systemResources.getIdentifier("icon_frame", "id", "android"));
		if (linearLayout != null) {
			linearLayout.setMinimumWidth(0);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setPadding(10, 0, 45, 0);
		}
	}

	private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			// callChangeListener returns false when the registered OnPreferenceChangeListener
			// rejects the new value.
			if (!callChangeListener(isChecked)) {
				// Listener didn't like it, change it back.
				buttonView.setChecked(!isChecked);
				return;
			}
			// Stores the accepted state through TwoStatePreference, which persists it and updates
			// dependents.
			FixedSwitchPreference.this.setChecked(isChecked);
		}
	}
}
