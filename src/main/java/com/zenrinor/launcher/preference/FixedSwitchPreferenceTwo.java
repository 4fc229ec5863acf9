/*
 * Two-state preference that binds its row's switchWidget Checkable to the stored state and
 * restyles the row on every bind, with the title fixed at 14 dp. Styled attributes give the on and
 * off summaries, the switch labels and the dependents flag. A user toggle is offered to the change
 * listener first: if accepted it becomes the stored state, and if refused the widget is set back.
 * A hidden TwoStatePreference summary method, found by reflection once per class, refreshes the
 * summary after each sync.
 */
package com.zenrinor.launcher.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.util.TypedValue;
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

public class FixedSwitchPreferenceTwo extends TwoStatePreference {

	private CharSequence textOn;
	private CharSequence textOff;
	/**
	 * Static, resolved once when the class loads. It is null if the platform lacks
	 * syncSummaryView(View), and then onBindView skips that step.
	 */
	private static Method syncSummaryMethod;
	/**
	 * The same listener instance is removed and reattached on each bind.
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

	public FixedSwitchPreferenceTwo(Context context) {
		super(context);
		initAttributes(context, null, 0, 0);
	}

	public FixedSwitchPreferenceTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0, 0);
	}

	public FixedSwitchPreferenceTwo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle, 0);

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FixedSwitchPreferenceTwo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Every constructor calls this after super. It reads indices 0 to 4 of the
	 * FixedSwitchPreference styleable: summary on, summary off, text on, text off and the
	 * dependents flag, which defaults to false. An absent string becomes null.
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
		// Triggers a rebind, which is how a changed label reaches an already shown switch.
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
			// Clearing the listener first means the setChecked below, which only mirrors the
			// stored value, does not reach callChangeListener.
			if (checkableView instanceof LauncherSwitch)
				((LauncherSwitch) checkableView).setOnCheckedChangeListener(null);

			((Checkable) checkableView).setChecked(isChecked());

			// Labels and the listener are applied only to a LauncherSwitch; other Checkables get
			// just the checked state.
			if (checkableView instanceof LauncherSwitch) {
				final LauncherSwitch switchView = (LauncherSwitch) checkableView;
				switchView.setTextOn(textOn);
				switchView.setTextOff(textOff);
				switchView.setOnCheckedChangeListener(checkedListener);
			}
		}
		if (syncSummaryMethod != null) {
			try {
				// Called after the checked sync so the summary reflects the current state. Access
				// or invocation errors are printed and otherwise ignored.
				syncSummaryMethod.invoke(this, view);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		// call font register method to take care of font style
		final ViewGroup viewGroup = (ViewGroup) view;
		// Casting assumes the row layout's root is a ViewGroup, or binding throws
		// ClassCastException.
		FontManager.applyFontToViews(getContext(), viewGroup);

		// Apply for Title text
		final TextView titleView = (TextView) view.findViewById(android.R.id.title);
		if (titleView != null) {
			Resources res = getContext().getResources();
			titleView.setTextColor(res.getColor(R.color.text_color_black));
			// Fixes the title size at 14 density-independent units, overriding the size set by the
			// layout or theme.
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

		Resources systemResources = Resources.getSystem();
		// icon_frame is resolved by name from the framework package. The frame loses its minimum
		// width, centres the icon and gets raw pixel padding of 10 on the left and 45 on the
		// right.
		final LinearLayout linearLayout = (LinearLayout) view.findViewById(systemResources.getIdentifier("icon_frame", "id", "android"));
		if (linearLayout != null) {
			linearLayout.setMinimumWidth(0);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setPadding(10, 0, 45, 0);
		}
	}

	private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			// A false return means the OnPreferenceChangeListener rejected the value.
			if (!callChangeListener(isChecked)) {
				// Listener didn't like it, change it back.
				buttonView.setChecked(!isChecked);
				return;
			}
			// TwoStatePreference.setChecked persists the accepted value and notifies dependents.
			FixedSwitchPreferenceTwo.this.setChecked(isChecked);
		}
	}
}
