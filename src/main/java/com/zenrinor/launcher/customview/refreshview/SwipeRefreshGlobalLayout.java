package com.zenrinor.launcher.customview.refreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container of the theme store lists.
 */
public class SwipeRefreshGlobalLayout extends SwipeRefreshLayout {

    public SwipeRefreshGlobalLayout(Context context) {
        super(context);
    }

    public SwipeRefreshGlobalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
