/*
 * Draws the view's image, optionally with a soft shadow offset below and to the right of it.
 * onDraw turns the current drawable into a bitmap through drawableToBitmap. When the shadow flag
 * is on, it extracts a blurred alpha mask from that bitmap, paints the mask shifted, and then
 * draws the bitmap on top at the origin. The flag defaults to on and is read on every draw.
 */
package com.zenrinor.launcher.swidget.speedup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShaderView extends ImageView {

    /**
     * Chooses whether onDraw paints the blurred shadow; it starts as true.
     */
    private boolean isShowShader = true;

    private Paint mBitmapPaint;

    public ShaderView(Context context) {
        super(context);
        init();
    }

    public ShaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size, and createBitmap needs that width and height to be
     * positive.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // The bounds match the bitmap so that draw fills exactly the w by h canvas.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }

        return bitmap;
    }

    private void init() {
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
    }

    public boolean isShowShader() {

        return isShowShader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {

            Paint paint = new Paint();

            BlurMaskFilter bmf = new BlurMaskFilter(3f, BlurMaskFilter.Blur.NORMAL);

            Bitmap bm = drawableToBitmap(getDrawable());
            // extractAlpha writes into this array the offset that lines the blurred mask up with
            // the source bitmap. In the no-shadow branch the array stays {0, 0}.
            int[] arrayOfInt = new int[2];

            if (!isShowShader()) {
                canvas.drawBitmap(bm, arrayOfInt[0], arrayOfInt[1], null);
            } else {
                // The paint serves twice. Its blur filter shapes the mask inside extractAlpha, and
                // its translucent black colour tints the alpha-only mask when it is drawn.
                paint.setColor(Color.parseColor("#33000000"));
                paint.setMaskFilter(bmf);

                Bitmap shadow = bm.extractAlpha(paint, arrayOfInt);
                // The extra 2 px right and 3 px down push the shadow below and right of the image.
                // For example, a mask offset of (-3, -3) places the shadow at (-1, 0).
                canvas.drawBitmap(shadow, arrayOfInt[0] + 2f, arrayOfInt[1] + 3f, paint);
                canvas.drawBitmap(bm, 0f, 0f, null);
            }
        }
    }

    public void setShowShader(boolean isShowShader) {

        this.isShowShader = isShowShader;
    }

}
