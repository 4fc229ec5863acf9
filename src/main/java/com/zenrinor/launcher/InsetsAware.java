/*
 * Declares a single callback through which implementers receive a rectangle of insets.
 */
package com.zenrinor.launcher;

import android.graphics.Rect;

public interface InsetsAware {

    public void setInsets(Rect insets);
}
