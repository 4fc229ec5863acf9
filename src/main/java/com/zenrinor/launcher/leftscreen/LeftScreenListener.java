/*
 * Events LeftScreenCallback sends the left screen layout when the screen is shown.
 */
package com.zenrinor.launcher.leftscreen;

public interface LeftScreenListener {
    void onSpeedUpShown();
    void onAppItemChanged();
    void onSpeedUpHidden();
    void onLeftScreenRefresh();
}
