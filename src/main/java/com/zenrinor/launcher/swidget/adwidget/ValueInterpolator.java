/*
 * Stores the target start, the source start and the scale once, so that map is a single
 * multiply-add that extrapolates past either end of the range instead of clamping.
 */
package com.zenrinor.launcher.swidget.adwidget;

/**
 * Maps a value from one range linearly onto another range.
 */
public class ValueInterpolator {
    private float mScaleFactor;
    private float mRangeMapFromMin, mRangeMapToMin;

    public ValueInterpolator(float rangeMapFromMin, float rangeMapFromMax,
                             float rangeMapToMin, float rangeMapToMax) {
        mRangeMapFromMin = rangeMapFromMin;
        mRangeMapToMin = rangeMapToMin;
        mScaleFactor = (rangeMapToMax - rangeMapToMin) / (rangeMapFromMax - rangeMapFromMin);
    }

    public ValueInterpolator(float[] mapFrom, float[] mapTo) {
        this(mapFrom[0], mapFrom[1], mapTo[0], mapTo[1]);
    }

    public float map(float from) {
        // Mapping 0..10 onto 100..200 gives a scale of 10, so map(5) returns 150 and map(12)
        // returns 220.
        return mRangeMapToMin + (from - mRangeMapFromMin) * mScaleFactor;
    }
}
