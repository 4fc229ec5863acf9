/*
 * Card view that gives touch feedback by dropping to 60% opacity while pressed and returning to
 * full opacity on release, before the normal pressed-state handling runs.
 */
package com.zenrinor.launcher.news.newspage.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class MyCardView extends CardView {

    public MyCardView(Context context) {
        super(context);
    }

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setPressed(boolean pressed) {
        if (pressed) {
            setAlpha(0.6f);
        } else {
            setAlpha(1.0f);
        }
        super.setPressed(pressed);
    }
}
