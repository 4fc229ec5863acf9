package com.zenrinor.launcher.util;

import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Finds text sizes that let a TextView's text fit on one line.
 */
public class TextSizeUtils {
    private static final float MIN_TEXT_SIZE_PX = 1f;

    /**
     * The largest text size in pixels whose single line (ascent to descent) fits the given height
     * and, once the view has a width, whose text also fits that width.
     */
    public static float fitTextSize(TextView textView, float availableHeight) {
        if (availableHeight <= MIN_TEXT_SIZE_PX) {
            return MIN_TEXT_SIZE_PX;
        }
        CharSequence text = textView.getText();
        String line = text == null ? "" : text.toString();
        int availableWidth = textView.getWidth() - textView.getCompoundPaddingLeft()
                - textView.getCompoundPaddingRight();
        TextPaint paint = new TextPaint(textView.getPaint());
        float low = MIN_TEXT_SIZE_PX;
        float high = availableHeight;
        // Binary search to half a pixel.
        while (high - low > 0.5f) {
            float size = (low + high) / 2;
            paint.setTextSize(size);
            Paint.FontMetrics fm = paint.getFontMetrics();
            boolean fits = fm.descent - fm.ascent <= availableHeight
                    && (availableWidth <= 0 || paint.measureText(line) <= availableWidth);
            if (fits) {
                low = size;
            } else {
                high = size;
            }
        }
        return low;
    }
}
