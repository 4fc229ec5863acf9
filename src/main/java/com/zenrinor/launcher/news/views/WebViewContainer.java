/*
 * Insettable frame layout that adds no behaviour beyond the two constructors used when inflating
 * from XML.
 */
package com.zenrinor.launcher.news.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zenrinor.launcher.InsettableFrameLayout;

public class WebViewContainer extends InsettableFrameLayout {
    public WebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
