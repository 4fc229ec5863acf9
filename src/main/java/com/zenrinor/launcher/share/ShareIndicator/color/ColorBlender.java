/*
 * A single static helper that mixes two packed 32-bit colors; callers pass a fraction and get one
 * int back, with no shared state.
 */
package com.zenrinor.launcher.share.ShareIndicator.color;

/**
 * Blends two ARGB colors by interpolating each channel linearly.
 */
public class ColorBlender {

    public static int blendColors(float fraction, int startColor, int endColor) {
        final int ff = 0xff;
        int startA = (startColor >> 24) & ff;
        int startR = (startColor >> 16) & ff;
        int startG = (startColor >> 8) & ff;
        int startB = (startColor) & ff;

        int endA = (endColor >> 24) & ff;
        int endR = (endColor >> 16) & ff;
        int endG = (endColor >> 8) & ff;
        int endB = (endColor) & ff;

        // Each channel is start plus fraction times the difference, truncated toward zero. For
        // example, fraction 0.5 with red going from 0x00 to 0xFF gives 0 + (int) 127.5 = 127. The
        // fraction is not clamped.
        return ((startA + (int) (fraction * (endA - startA))) << 24) |
                ((startR + (int) (fraction * (endR - startR))) << 16) |
                ((startG + (int) (fraction * (endG - startG))) << 8) |
                ((startB + (int) (fraction * (endB - startB))));
    }
}
