/*
 * Draws the memory-speed icon for a theme: the theme background, a memory image revealed from the
 * bottom up in proportion to the memory percentage, and the percentage as centred text. init reads
 * the launcher icon size, renders the theme's memory drawable into a square bitmap, computes
 * padding and the text paint, then calls resetIconBounds. setMemoryPercent recomputes the
 * rectangles, and draw uses the cached background, bitmap and rectangles.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.theme.bean.SpeedUpTheme;
import com.zenrinor.launcher.util.FontManager;

public class SpeedThemeIconDrawable extends BaseSpeedUpDrawable {

    /**
     * Share of the icon height the memory image spans; the rest is split into equal top and bottom
     * padding.
     */
    private static final float MEMORY_ICON_SCALE = 0.82f;
    private SpeedUpTheme mTheme;
    private Drawable mBackGroundDrawable, mAnimatorIcon;
    private Bitmap mAnimatorIconBitmap;
    private int mMemoryPercent;
    private int mMemoryIconPadding = 20;
    private int mIconSize;
    private Rect mCropRect;   //画 memory图片裁减的范围
    private RectF mInnerIconRectF; //画 memory图片的范围

    private int mTextColor = Color.parseColor("#585858");
    /**
     * In sp; init converts it to pixels with the display's scaledDensity.
     */
    private int mTextSize = 8;

    private Paint mPaint = new Paint();
    private Paint mTextPaint = new Paint();
    private Context mContext;

    public SpeedThemeIconDrawable(SpeedUpTheme theme,Context context, int percent) {
        mTheme = theme;
        mContext = context;
        mMemoryPercent = percent;
        init();
    }

    @Override
    public void setDrawable(Drawable drawable) {

    }

    @Override
    public void addStartAngle(float startOffset) {

    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn when the theme supplies no background or no memory icon.
        if (mBackGroundDrawable == null || mAnimatorIconBitmap == null) {
            return;
        }
        //画 背景
        mBackGroundDrawable.setBounds(0, 0, mIconSize, mIconSize);
        mBackGroundDrawable.draw(canvas);

        //画 memory 图标
        canvas.drawBitmap(mAnimatorIconBitmap, mCropRect, mInnerIconRectF, mPaint);
        //draw text

        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        String text = mMemoryPercent + "%";
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float textWidth = mTextPaint.measureText(text);
        // Centres horizontally; subtracting half the negative ascent puts the baseline below
        // centre so the glyphs sit roughly centred vertically.
        float x = mIconSize / 2 - textWidth/2;
        float y = mIconSize / 2 - fontMetrics.ascent/2;
        canvas.drawText(text, x, y, mTextPaint);
    }

    private Bitmap getBitmap() {
        Bitmap bitmap = null;
        if (mAnimatorIcon != null) {
            // ARGB_4444 keeps alpha at four bits per channel.
            bitmap = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            //画 memory 图标
            mAnimatorIcon.setBounds(0, 0, mIconSize, mIconSize);
            mAnimatorIcon.draw(canvas);

            // Detaches the bitmap from the temporary canvas once drawing is done.
            canvas.setBitmap(null);
        }

        return bitmap;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public void setMemoryPercent(int percent) {
        mMemoryPercent = percent;
        resetIconBounds();
    }

    @Override
    public int getMemoryPercent() {
        return mMemoryPercent;
    }

    @Override
    public void setScaleX(float scaleX) {

    }

    @Override
    public void setScaleY(float scaleY) {

    }

    @Override
    public float getStartAngle() {
        return 0;
    }

    @Override
    public void setRotation(float rotation) {

    }

    @Override
    public void resetParam() {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    private void init() {
        mIconSize = LauncherApp.getInstance().getLauncher().getDeviceProfile().getIconSizePx();
        mBackGroundDrawable = mTheme.backgroundDrawable;
        mAnimatorIcon = mTheme.memoryIcon;
        mAnimatorIconBitmap = getBitmap();
        // Example: a 100 px icon gives (100 - 82) / 2 = 9 px of padding.
        mMemoryIconPadding = Math.round((mIconSize - mIconSize * MEMORY_ICON_SCALE) / 2);

        // A theme value of 0 means unset, so the defaults above are kept.
        mTextColor = mTheme.textColor != 0 ? mTheme.textColor : mTextColor;
        mTextSize = mTheme.textSize != 0 ? mTheme.textSize : mTextSize;
        resetIconBounds();

        // Font scale
        float fontSize = mContext.getResources().getDisplayMetrics().scaledDensity * (mTextSize) + 0.5f;

        mTextPaint.setTextSize(fontSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        Typeface typeface = FontManager.getInstance(mContext).getTypeface();
        if (typeface!=null){
            mTextPaint.setTypeface(typeface);
        }
    }

    private void resetIconBounds() {
        // Maps the percentage onto the padded band: with a 100 px icon and 9 px padding, 75% gives
        // 9 + 82 * 25 / 100 = 29 with integer division, 100% gives 9 and 0% gives 91.
        int top = mMemoryIconPadding + (mIconSize - mMemoryIconPadding * 2) * (100 - mMemoryPercent) / 100;

        mCropRect = new Rect(0, top, mIconSize, mIconSize);
        mInnerIconRectF = new RectF(0, top, mIconSize, mIconSize);
    }
}
