/*
 * Subclass of InsettableFrameLayout that adds no behavior beyond its two inflation constructors,
 * so it can be declared in XML.
 */
package com.zenrinor.launcher.search;

import android.content.Context;
import android.util.AttributeSet;

import com.zenrinor.launcher.InsettableFrameLayout;

public class Search extends InsettableFrameLayout {
	public Search(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Search(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
