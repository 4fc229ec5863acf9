package com.zenrinor.launcher.tools.cpucooler.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.themelauncher.pokemon.R;

/**
 * Title bar of the cooler screens. Its back button (main_title_left_button) is the part that
 * takes clicks: a click listener set on the bar is handed to that button, so the listener sees
 * the button as the clicked view.
 */
public class MainTitle extends LinearLayout {
    private View mLeftButton;
    private OnClickListener mPendingListener;

    public MainTitle(Context context) {
        super(context);
    }

    public MainTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLeftButton = findViewById(R.id.main_title_left_button);
        if (mLeftButton != null && mPendingListener != null) {
            mLeftButton.setOnClickListener(mPendingListener);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (mLeftButton != null) {
            mLeftButton.setOnClickListener(listener);
        } else {
            mPendingListener = listener;
        }
    }
}
