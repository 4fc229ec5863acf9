/*
 * Declares a pair of argument-free callbacks, hideView and showView, for implementers to define.
 */
package com.zenrinor.launcher.base;

public interface VisibilityToggle {
    void hideView();

    void showView();
}
