/*
 * A TextView that centers its top compound drawable and its text together vertically. It does this
 * by shifting the canvas before the normal TextView drawing.
 */
package com.zenrinor.launcher.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class WeatherTextView extends TextView {

    public WeatherTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            // Index 1 of getCompoundDrawables is the top drawable; without one, the text is drawn
            // unshifted.
            Drawable topDrawable = drawables[1];
            if (topDrawable != null) {
                Rect textRect = new Rect();
                float textHeight = 0;
                if (!TextUtils.isEmpty(getText())) {
                    getPaint().getTextBounds(getText().toString(), 0, getText().length(), textRect);
                    textHeight += (textRect.bottom - textRect.top);
                }

                Log.d("onDraw", "" + getCompoundDrawablePadding());

                // center the top drawable and the text vertically
                float allHeight = textHeight + topDrawable.getIntrinsicHeight();
                // The shift is half the leftover height: a 200px view with 40px of text and a 60px
                // drawable moves down (200 - 100) / 2 = 50px. Drawable padding is only logged, not
                // counted.
                canvas.translate(0, (getHeight() - allHeight) / 2);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
