package com.zenrinor.launcher;

import android.view.KeyEvent;
import android.view.View;

/**
 * Passes key events from views to the launcher's key handling.
 */
class ViewKeyListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The handler's result is returned unchanged, so true means the view treats the key as
        // consumed.
        return ViewKeyHandler.handleKeyEvent(v, keyCode, event);
    }
}
