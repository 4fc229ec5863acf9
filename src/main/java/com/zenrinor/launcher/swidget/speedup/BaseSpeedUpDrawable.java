/*
 * Abstract Drawable contract for a memory-boost graphic: callers set and read a memory percentage,
 * reset it, adjust a start angle, scale, rotation and an inner drawable, and subclasses supply all
 * the behaviour.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.graphics.drawable.Drawable;

public abstract class BaseSpeedUpDrawable extends Drawable {

    public abstract void resetParam();
    public abstract void setMemoryPercent(int mCurrentPercent);
    public abstract float getStartAngle();

    public abstract void setScaleX(float scaleX);

    public abstract void setScaleY(float scaleY);

    public abstract void setRotation(float rotation);

    public abstract void setDrawable(Drawable drawable);

    public abstract int getMemoryPercent();

    public abstract void addStartAngle(float angle);
}
