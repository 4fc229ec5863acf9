/*
 * An EditText that lets a registered listener react to one specific key event before the input
 * method sees it.
 */
package com.zenrinor.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class AllAppsSearchEditView extends EditText {
    public interface OnBackKeyListener {
        void onBackKey();
    }

    private OnBackKeyListener backKeyListener;

    public AllAppsSearchEditView(Context context) {
        this(context, null);
    }

    public AllAppsSearchEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsSearchEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For the single key code and action pair checked here, the listener is called and false is
     * returned, so the event is not consumed and normal handling continues. All other events take
     * the default path.
     */
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode != 4 || event.getAction() != 1) {
            return super.onKeyPreIme(keyCode, event);
        }
        if (this.backKeyListener != null) {
            this.backKeyListener.onBackKey();
        }
        return false;
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        this.backKeyListener = listener;
    }
}
