/*
 * Frame container for the news view that turns the Back and Menu keys into requests to its
 * NewsFloatController to remove the news view.
 */
package com.zenrinor.launcher.news.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.news.NewsFloatController;

public class NewsContainer extends InsettableFrameLayout {
    private NewsFloatController controller;

    public NewsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Back is consumed for every back key event, down and up alike, and never reaches
        // children; removal is requested only while attached with a controller set.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (getParent() != null && controller != null) {
                controller.removeNewsView(true, true);
            }
            handled = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // Menu requests removal and still passes the key on to children.
            controller.removeNewsView(true, true);
            handled = super.dispatchKeyEvent(event);
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    public void setController(NewsFloatController controller) {
        this.controller = controller;
    }
}
