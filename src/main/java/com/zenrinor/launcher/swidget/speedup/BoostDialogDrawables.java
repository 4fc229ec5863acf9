/*
 * Draws a memory-boost panel: a diagonal gradient background, a faint 270° track ring with
 * half-disc ends, a bright arc whose sweep follows the current percentage with round caps, and the
 * percentage as text. On the first draw, setDrawableProperty derives the centre, radius and stroke
 * width from the bounds into AnimatorParam, and the helpers build the fixed end-cap ovals from
 * those values. Later draws reuse that geometry and recompute only the moving caps and the
 * background. Callers drive the drawable through setCurrentPercent and resetParam.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.zenrinor.launcher.util.FontManager;
import com.themelauncher.pokemon.R;

public class BoostDialogDrawables extends Drawable {

    private static final int COLOR_NORMAL = Color.parseColor("#ffeeee");
    private static final int COLOR_BACKGROUND = Color.parseColor("#FF33B5E5");
    private static final int COLOR_TEXT = Color.parseColor("#ffffff");
    private static final int COLOR_FLOOR = Color.parseColor("#88ffffff");
    /**
     * Canvas angles run clockwise from 3 o'clock, so the track starts at the lower left (135°) and
     * sweeps 270° to the lower right (45°), leaving a gap at the bottom.
     */
    private static final float ALPHA_ARC_START_ANGLE = 135.0f;
    private static final float ALPHA_ARC_SWEEP_ANGLE = 270.0f;

    private Paint mBackGroundPaint;
    private Paint mMemoryTextPaint;
    private RectF mOuterRingOval;
    private RectF mStartCycleOval;
    private RectF mEndCycleOval;
    private RectF mLeftRingOval;
    private RectF mRightRingOval;
    private RectF mBackGroundRect;
    private Paint mArcPaint;
    private Paint mCirclePaint;

    /**
     * The factors below are fractions of contentSize. They read mBackgroundFactor once, at
     * construction, because they are field initializers declared after it.
     */
    private float mBackgroundFactor = 1.0f;
    private float mPaddingTopFactor = 0.48f * mBackgroundFactor;
    private float mOuterCycleRingFactor = 0.585f * mBackgroundFactor;
    private float mMemoryArcStrokeWidth;
    private float mStrokeWidthFactor = 0.038f * mBackgroundFactor;

    private float mOuterRingStartAngle;
    private float mOuterRingSweepAngle;
    /**
     * 100 means a full 270° sweep; setCurrentPercent and resetParam keep this value and
     * mOuterRingSweepAngle in step.
     */
    private int mCurrentPercent = 100;
    private Context mContext;
    /**
     * Gates initParam so the geometry is built from the bounds only on the first draw.
     */
    private boolean isFirstDraw = true;
    private AnimatorParam mAnimatorParam;


    public BoostDialogDrawables(Context context) {
        super();

        mBackGroundPaint = new Paint();
        mMemoryTextPaint = new Paint();
        mArcPaint = new Paint();
        mCirclePaint = new Paint();
        mOuterRingStartAngle = ALPHA_ARC_START_ANGLE;
        mOuterRingSweepAngle = ALPHA_ARC_SWEEP_ANGLE;

        mContext = context;
        initPaint();
    }

    /**
     * Places two square ovals, each one stroke wide, on the stroke's centre line at the arc's
     * start and end angles, lifted by paddingTopRadius / 2 like the ring. Filled, they act as
     * round caps. At 50%, the sweep is 135°, so the end angle is 270° and the end cap sits at the
     * top of the ring.
     */
    private void computerAnimatorDrawableProperty() {
        float arcRadius = mAnimatorParam.outerRingRadius - mMemoryArcStrokeWidth / 2;
        float startX = (float) Math.cos(mOuterRingStartAngle / 180 * Math.PI) * arcRadius + mAnimatorParam.centerX;
        float startY = (float) Math.sin(mOuterRingStartAngle / 180 * Math.PI) * arcRadius + mAnimatorParam.centerY;

        float endX = (float) Math.cos((mOuterRingStartAngle + mOuterRingSweepAngle) / 180 * Math.PI) * arcRadius + mAnimatorParam.centerX;
        float endY = arcRadius * (float) Math.sin((mOuterRingStartAngle + mOuterRingSweepAngle) / 180 * Math.PI) + mAnimatorParam.centerY;
        float textRegionX = mMemoryArcStrokeWidth / 2;
        float textRegionY = mMemoryArcStrokeWidth / 2;

        mStartCycleOval = new RectF(startX-textRegionX,
                startY - textRegionY - mAnimatorParam.paddingTopRadius / 2,
                startX + textRegionX,
                startY + textRegionY - mAnimatorParam.paddingTopRadius / 2);
        mEndCycleOval = new RectF(endX - textRegionX,
                endY - textRegionY  - mAnimatorParam.paddingTopRadius / 2,
                endX + textRegionX,
                endY + textRegionY - mAnimatorParam.paddingTopRadius / 2);

    }

    /**
     * Fixed cap at the track's 135° end: cos(π/4) of the centre-line radius to the left and
     * sin(π/4) below the centre, again lifted by half the padding, with side equal to the stroke
     * width.
     */
    private void computerLeftRingOval() {
        float arcRadius = mAnimatorParam.outerRingRadius - mMemoryArcStrokeWidth / 2;
        float textRegionSize = mMemoryArcStrokeWidth ;
        float left = mAnimatorParam.centerX - ((float) Math.cos(Math.PI / 4) * arcRadius + mMemoryArcStrokeWidth / 2);
        float top = arcRadius * (float) Math.sin(Math.PI / 4) - mMemoryArcStrokeWidth / 2 + mAnimatorParam.centerY - mAnimatorParam.paddingTopRadius / 2;
        float right = left + textRegionSize;
        float bottom = top + textRegionSize;
        mLeftRingOval = new RectF(left, top, right, bottom);
    }

    /**
     * Mirror of computerLeftRingOval at the track's 45° end, to the right of the centre.
     */
    private void computerRightOval() {
        float arcRadius = mAnimatorParam.outerRingRadius - mMemoryArcStrokeWidth / 2;
        float textRegionSize = mMemoryArcStrokeWidth;
        float left = mAnimatorParam.centerX + ((float) Math.cos(Math.PI / 4) * arcRadius - mMemoryArcStrokeWidth / 2);
        float top = arcRadius * (float) Math.sin(Math.PI / 4) - mMemoryArcStrokeWidth / 2 + mAnimatorParam.centerY - mAnimatorParam.paddingTopRadius / 2;
        float right = left + textRegionSize;
        float bottom = top + textRegionSize;
        mRightRingOval = new RectF(left, top, right, bottom);
    }

    /**
     * Drawn last so the bright arc and its caps cover the track. The caps are recomputed on every
     * call because the sweep changes. The stroke width is set again because mCirclePaint is shared
     * with drawBaseView.
     */
    private void drawAnimator(Canvas canvas) {
        mCirclePaint.setColor(COLOR_NORMAL);
        computerAnimatorDrawableProperty();
        mCirclePaint.setStrokeWidth(mMemoryArcStrokeWidth);
        canvas.drawArc(mOuterRingOval, mOuterRingStartAngle, mOuterRingSweepAngle, false, mCirclePaint);

        mArcPaint.setColor(COLOR_NORMAL);
        canvas.drawArc(mStartCycleOval, 0, 360, false, mArcPaint);
        canvas.drawArc(mEndCycleOval, 0, 360, false, mArcPaint);
    }

    /**
     * The gradient runs from (0,0) to (height,height) and mirrors beyond that. The shader and
     * rectangle are rebuilt from the current bounds on every draw, unlike the ring geometry.
     */
    private void drawBackGroundView(Canvas canvas) {
        int[] colors = new int[2];
        float[] positions = new float[2];
        colors[0] = Color.parseColor("#533ce3");
        positions[0] = 0;
        colors[1] = Color.parseColor("#84c6fe");
        positions[1] = 1;
        LinearGradient gradient = new LinearGradient(0, 0,
                getBounds().bottom - getBounds().top, getBounds().bottom - getBounds().top,
                colors, positions, Shader.TileMode.MIRROR);
        mBackGroundPaint.setShader(gradient);
        mBackGroundRect = new RectF(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom);
        if (mBackGroundRect != null) {
            canvas.drawRect(mBackGroundRect, mBackGroundPaint);
        }
    }

    /**
     * Left half-disc in the bright colour, then the full translucent track, then the right
     * half-disc in the track colour. The two half-discs round off the track's ends.
     */
    private void drawBaseView(Canvas canvas) {
        drawLeftRingView(canvas);
        mCirclePaint.setColor(COLOR_FLOOR);
        mCirclePaint.setStrokeWidth(mMemoryArcStrokeWidth);
        canvas.drawArc(mOuterRingOval, ALPHA_ARC_START_ANGLE, ALPHA_ARC_SWEEP_ANGLE, false, mCirclePaint);
        drawRightRingView(canvas);
    }

    private void drawLeftRingView(Canvas canvas) {
        mArcPaint.setColor(COLOR_NORMAL);
        canvas.drawArc(mLeftRingOval, 315, 180, false, mArcPaint);
    }

    /**
     * Centred horizontally by measured width. Ascent is negative, so subtracting half of it moves
     * the baseline down to centre the glyphs vertically; for an ascent of -40 the baseline lands
     * 20 px below centre, before the same upward lift as the ring.
     */
    private void drawNumberText(Canvas canvas) {
        Paint.FontMetrics metrics = mMemoryTextPaint.getFontMetrics();
        String tmp = String.valueOf(mCurrentPercent) + "%";
        float textWidth = mMemoryTextPaint.measureText(tmp);
        canvas.drawText(tmp, mAnimatorParam.centerX - textWidth / 2,
                mAnimatorParam.centerY - metrics.ascent / 2 - mAnimatorParam.paddingTopRadius / 2, mMemoryTextPaint);
    }

    private void drawRightRingView(Canvas canvas) {
        mArcPaint.setColor(COLOR_FLOOR);
        canvas.drawArc(mRightRingOval, 45, 180, false, mArcPaint);
    }

    /**
     * The text paint uses STROKE style, so digits are drawn outlined. mArcPaint fills the cap
     * ovals and mCirclePaint strokes the rings. The custom typeface is applied only when
     * FontManager returns one.
     */
    private void initPaint() {
        int textSize = mContext.getResources().getDimensionPixelSize(R.dimen.boost_dialog_number_text_size);
        mBackGroundPaint.setAntiAlias(true);
        mBackGroundPaint.setColor(COLOR_BACKGROUND);
        mMemoryTextPaint.setStyle(Paint.Style.STROKE);
        mMemoryTextPaint.setAntiAlias(true);
        mMemoryTextPaint.setTextSize(textSize);
        mMemoryTextPaint.setColor(COLOR_TEXT);
        Typeface typeface = FontManager.getInstance(mContext).getTypeface();
        if (typeface != null)
            mMemoryTextPaint.setTypeface(typeface);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.FILL);

        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * setDrawableProperty must run first: the oval helpers read mAnimatorParam and
     * mMemoryArcStrokeWidth, which it sets.
     */
    private void initParam() {
        setDrawableProperty();
        computerRightOval();
        computerLeftRingOval();
    }

    /**
     * h and v are half the width and height and serve directly as the centre, measured from the
     * canvas origin rather than bounds.left/top. For 400x300 bounds: contentSize = 300,
     * textHeightRadius = 72, ring radius = 87.75, stroke = 5.7. The oval is inset by half the
     * stroke so the outer edge of the stroke lies on the radius, and it is lifted by 36.
     */
    private void setDrawableProperty() {
        int h = (getBounds().right - getBounds().left) / 2;
        int v = (getBounds().bottom - getBounds().top) / 2;
        int contentSize = Math.min(h * 2, v * 2);
        float textHeightRadius = contentSize * 1.0f * mPaddingTopFactor / 2;
        float outerRingRadio = contentSize * 1.0f * mOuterCycleRingFactor / 2;
        mMemoryArcStrokeWidth = contentSize * mStrokeWidthFactor / 2;
        mOuterRingOval = new RectF(h - outerRingRadio + mMemoryArcStrokeWidth / 2,
                v - outerRingRadio + mMemoryArcStrokeWidth / 2 - textHeightRadius / 2,
                h + outerRingRadio - mMemoryArcStrokeWidth / 2,
                v + outerRingRadio - mMemoryArcStrokeWidth / 2 - textHeightRadius / 2);

        mAnimatorParam = new AnimatorParam(h, v, contentSize, outerRingRadio, textHeightRadius);

    }

    @Override
    public void draw(Canvas canvas) {
        // Geometry is fixed after this first pass, so later bounds changes do not move the ring or
        // the text.
        if (isFirstDraw) {
            initParam();
            isFirstDraw = false;
        }
        drawBackGroundView(canvas);
        drawBaseView(canvas);
        drawNumberText(canvas);
        drawAnimator(canvas);
    }

    /**
     * Applies only to the text and the background; the ring paints keep their own colours,
     * including the track colour's built-in alpha.
     */
    @Override
    public void setAlpha(int alpha) {
        mMemoryTextPaint.setAlpha(alpha);
        mBackGroundPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Restores the full 100% sweep but does not invalidate; the change shows on the next draw.
     */
    public void resetParam() {
        mCurrentPercent = 100;
        mOuterRingStartAngle = ALPHA_ARC_START_ANGLE;
        mOuterRingSweepAngle = ALPHA_ARC_SWEEP_ANGLE;
    }

    /**
     * Sweep is a linear share of 270°: 40 gives 108°, so the arc ends at 243°. The value is not
     * clamped, so values outside 0–100 give sweeps outside 0–270°.
     */
    public void setCurrentPercent(int mCurrentPercent) {
        this.mCurrentPercent = mCurrentPercent;
        mOuterRingSweepAngle = mCurrentPercent * 1.0f / 100 * ALPHA_ARC_SWEEP_ANGLE;
        invalidateSelf();
    }

    /**
     * Geometry shared by the drawing helpers. paddingTopRadius holds textHeightRadius, and every
     * ring, cap and text y position is lifted by half of it.
     */
    class AnimatorParam {
        int centerX;
        int centerY;
        int availableArea;
        float outerRingRadius;
        float paddingTopRadius;

        AnimatorParam(int centerX, int centerY, int availableArea, float outerRingRadius, float paddingTopRadius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.availableArea = availableArea;
            this.outerRingRadius = outerRingRadius;
            this.paddingTopRadius = paddingTopRadius;
        }
    }

}
