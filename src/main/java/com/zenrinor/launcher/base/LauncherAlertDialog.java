package com.zenrinor.launcher.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layer of the launcher that shows small result dialogs over the home screen. While a dialog
 * is shown, a touch first goes to the listener; a touch on the dialog then reaches its views,
 * and a touch elsewhere dismisses it through the listener and passes on to the home screen.
 */
public class LauncherAlertDialog extends FrameLayout {

    /** Told about touches while a dialog is shown. */
    public interface OnTouchClickListener {
        /** Returns true when the touch is handled and must go no further. */
        boolean handleTouchEvent(MotionEvent event);

        /** The user touched outside the dialog. */
        void dismissView();
    }

    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_CONSUMED = 1;
    private static final int GESTURE_TO_CHILDREN = 2;

    private OnTouchClickListener touchClickListener;
    private int handlerResId = View.NO_ID;
    private int gesture = GESTURE_NONE;

    public LauncherAlertDialog(Context context) {
        super(context);
    }

    public LauncherAlertDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherAlertDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the dialog view in this layer. */
    public void addDialogView(View view) {
        if (view.getParent() == null) {
            addView(view);
        }
        view.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /** Removes the dialog view; the layer hides once it holds none. */
    public void removeDialogView(View view) {
        removeView(view);
        if (getChildCount() == 0) {
            setVisibility(View.GONE);
            touchClickListener = null;
            handlerResId = View.NO_ID;
        }
    }

    /** The id of the dialog's button area, whose touches go to the dialog's views. */
    public void setHandlerResId(int resId) {
        handlerResId = resId;
    }

    public void setTouchClickListener(OnTouchClickListener listener) {
        touchClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0 || getVisibility() != View.VISIBLE) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (touchClickListener != null && touchClickListener.handleTouchEvent(ev)) {
                gesture = GESTURE_CONSUMED;
            } else if (isOnDialog(ev)) {
                gesture = GESTURE_TO_CHILDREN;
            } else {
                gesture = GESTURE_NONE;
                if (touchClickListener != null) {
                    touchClickListener.dismissView();
                }
                return false;
            }
        }
        if (gesture == GESTURE_CONSUMED) {
            return true;
        }
        if (gesture == GESTURE_TO_CHILDREN) {
            super.dispatchTouchEvent(ev);
            return true;
        }
        return false;
    }

    /** Whether the touch lands on the button area, or on any dialog view when none is set. */
    private boolean isOnDialog(MotionEvent ev) {
        View handler = handlerResId != View.NO_ID ? findViewById(handlerResId) : null;
        if (handler != null) {
            return contains(handler, ev);
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE && contains(getChildAt(i), ev)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(View view, MotionEvent ev) {
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
