/*
 * Paints a warning badge: a filled red circle centred in the drawable's bounds, with the
 * high-temperature icon drawn on top of it. draw keeps the size and centre in fields between calls
 * and recomputes them only when the bounds size changes. It loads the icon from the context's
 * resources on every draw.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.themelauncher.pokemon.R;

public class WarnTemperatureDrawable extends Drawable {

    private static final int BG_COLOR = Color.parseColor("#FF5252");
    private float mWidth = -1;
    private float mHeight = -1;
    private float mCenterX;
    private float mCenterY;

    private Paint mBgPaint;
    private static final String TAG = "WarnTemperatureDrawable";
    private Context mContext;

    public WarnTemperatureDrawable(Context context){
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(BG_COLOR);
        mContext = context;
    }

    @Override
    public void draw(Canvas canvas) {
        // Size and centre are read again from the bounds whenever the bounds size differs from
        // the stored one; -1 marks them as not yet set.
        if (mWidth != getBounds().width() || mHeight != getBounds().height()) {
            mWidth = getBounds().width();
            mHeight = getBounds().height();

            mCenterX = mWidth/2;
            mCenterY = mHeight/2;
        }

        // r is half the smaller side, so bounds of 100x80 give r = 40 and a circle radius of 35.2.
        float r = Math.min(mWidth, mHeight)/2;
        //first draw background
        canvas.drawCircle(mCenterX, mCenterY, r * (0.88f), new Paint(mBgPaint));

        Drawable drawable = mContext.getResources().getDrawable(R.drawable.boost_high_temp);
        // The icon fills a square of side 0.9r around the centre, so r = 40 with centre (50, 40)
        // spans 32..68 across and 22..58 down.
        float drawableR = r * (0.9f);

        Log.d(TAG, "draw: " + drawableR + mCenterX + mCenterY);
        drawable.setBounds( (int)(mCenterX - drawableR / 2), (int)(mCenterY - drawableR / 2),
                (int)(mCenterX + drawableR / 2), (int)(mCenterY + drawableR / 2));
        drawable.draw(canvas);
    }
    @Override
    public void setAlpha(int alpha) {
    }
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
    @Override
    public int getOpacity() {
        return 0;
    }
}
