/*
 * Draws a thermometer whose inner fill drains from top to bottom while shifting from red to white,
 * with an outer frame image drawn over it. init must run first: it loads the images and sets up
 * the paint, the blend mode and the fill rectangle. startAnimation then runs an animator whose
 * updates move the fill's top edge and change its color value. draw reads both values and masks
 * the fill to the inner bitmap's shape in an offscreen layer.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.themelauncher.pokemon.R;

public class ThermometerDrawable extends Drawable {
    private ValueAnimator animator;
    private float animatedFraction;
    private Paint paint;
    private PorterDuffXfermode xfermode;
    private PaintFlagsDrawFilter drawFilter;
    private String logTag = "TAG";
    private int innerBitmapWidth;
    private Drawable outerDrawable;
    private Context context;
    private Bitmap innerBitmap;
    private int innerBitmapHeight;
    private Rect innerSrcRect;
    private Rect fillRect;
    private int fillColorValue;
    private Drawable snowDrawable;

    public void startAnimation() {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedFraction = animation.getAnimatedFraction();
                // The fill's top moves down as the fraction grows. With a 200-pixel inner bitmap,
                // fraction 0.25 puts the top at 50, so rows 50 to 200 stay filled, and gives color
                // value 63, so the fill is rgb(255, 63, 63).
                fillRect.top = (int) (innerBitmapHeight * animatedFraction);
                fillColorValue = (int) (animatedFraction * 255);
                Log.d(logTag, "onAnimationUpdate: animatedFraction" + animatedFraction + "mInnerBpHeight" + innerBitmapHeight + "mInnerBpWidth" + innerBitmapWidth + "dimension");
                invalidateSelf();
            }
        });
        animator.setDuration(2000);
        animator.start();
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(1000);
    }

    public void init(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        context.getResources().getDimension(R.dimen.setting_menu_item_height);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        // DST_IN keeps what is already drawn only where the source is opaque; draw uses it to cut
        // the fill to the inner bitmap's shape.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // 初始化外面层和雪花
        outerDrawable = resources.getDrawable(R.drawable.thermo_outer);
        snowDrawable = resources.getDrawable(R.drawable.cpu_cool_down_snow);
        // 绘制部分,初始化操作
        BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(R.drawable.thermo_inner);

        if (drawable != null) {
            innerBitmap = drawable.getBitmap();
        }
        innerBitmapHeight = innerBitmap.getHeight();
        innerBitmapWidth = innerBitmap.getWidth();
        innerSrcRect = new Rect(0, 0, innerBitmap.getWidth(), innerBitmap.getHeight());
        // The fill starts as the whole inner bitmap area, and only its top edge is moved later.
        fillRect = new Rect(innerSrcRect);
        // The frame sits at the origin at its intrinsic size, the same corner the inner bitmap is
        // drawn from.
        outerDrawable.setBounds(new Rect(0, 0, outerDrawable.getIntrinsicWidth(), outerDrawable.getIntrinsicHeight()));
    }

    public void cancelAnimation() {
        // Requires startAnimation to have run first, since the animator is created there.
        animator.cancel();
    }

    @Override
    public void draw(Canvas canvas) {
        // The offscreen layer confines the blend to the inner bitmap's area, so DST_IN clips only
        // the fill and not what the canvas already holds.
        int sc = canvas.saveLayer(0, 0, innerBitmapWidth, innerBitmapHeight, null, Canvas.ALL_SAVE_FLAG);
        paint.setColor(Color.rgb(255, fillColorValue, fillColorValue));
        canvas.drawRect(fillRect, paint);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(innerBitmap, innerSrcRect, innerSrcRect, paint);
        // Cleared so the next frame's fill rectangle draws normally.
        paint.setXfermode(null);
        canvas.restoreToCount(sc);
        // The frame is drawn after the layer is restored, so it lies on top of the fill.
        outerDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
