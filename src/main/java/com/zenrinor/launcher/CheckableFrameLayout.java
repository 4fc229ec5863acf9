/*
 * A FrameLayout that keeps a checked flag and reports it as the platform checked drawable state,
 * so state-list drawables on it can show selection. setChecked and toggle change the flag and call
 * refreshDrawableState, which makes the view rebuild its state through onCreateDrawableState.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout
		implements Checkable {
	private static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};
	boolean checked;

	public CheckableFrameLayout(Context context) {
		super(context);
	}

	public CheckableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isChecked() {
		return this.checked;
	}

	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so that merging the checked state fits into the array
		// without overflowing it.
		int[] drawableState = super.onCreateDrawableState(1 + extraSpace);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	public void setChecked(boolean checked) {
		if (checked != this.checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	public void toggle() {
		boolean newState;
		if (!this.checked) {
			newState = true;
		} else {
			newState = false;
		}
		setChecked(newState);
	}
}
