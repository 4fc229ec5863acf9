package com.zenrinor.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws an icon bitmap centred in the view. The view is getExtraSize() larger than the bitmap on
 * each axis, so animateIn can enlarge the bitmap until it fills the view. Used for the icon that
 * follows the finger during a drag and for the pressed-icon overlay of the app list.
 */
public class DragView extends View {

    private static final int EXTRA_SIZE_DP = 8;
    private static final int ANIMATE_IN_DURATION = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int extraSize;
    private Bitmap bitmap;
    private float drawScale = 1f;
    private ValueAnimator scaleAnimator;

    public DragView(Context context) {
        super(context);
        extraSize = (int) (EXTRA_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getExtraSize() {
        return extraSize;
    }

    /**
     * Returns true when a new bitmap was set. A null bitmap clears the view and returns false.
     */
    public boolean setBitmap(Bitmap newBitmap) {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        drawScale = 1f;
        boolean changed = newBitmap != null && newBitmap != bitmap;
        bitmap = newBitmap;
        setVisibility(newBitmap == null ? INVISIBLE : VISIBLE);
        invalidate();
        return changed;
    }

    /**
     * Moves this view, by translation, so that the bitmap sits over the icon drawable of the given
     * view; iconParent is the icon's parent. Both must share a window with this view's parent.
     */
    public void alignWithIconView(BubbleTextView icon, ViewGroup iconParent) {
        int[] parentPos = new int[2];
        int[] ownParentPos = new int[2];
        iconParent.getLocationInWindow(parentPos);
        ((View) getParent()).getLocationInWindow(ownParentPos);
        int bitmapHeight = bitmap == null ? 0 : bitmap.getHeight();
        float centerX = parentPos[0] - ownParentPos[0] + icon.getLeft() + icon.getWidth() / 2f;
        float centerY = parentPos[1] - ownParentPos[1] + icon.getTop() + icon.getPaddingTop() + bitmapHeight / 2f;
        setTranslationX(centerX - getLayoutWidth() / 2f);
        setTranslationY(centerY - getLayoutHeight() / 2f);
    }

    /**
     * Enlarges the drawn bitmap from its own size until it fills the view.
     */
    public void animateIn() {
        if (bitmap == null) {
            return;
        }
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        float fullScale = Math.min(getLayoutWidth() / (float) bitmap.getWidth(),
                getLayoutHeight() / (float) bitmap.getHeight());
        scaleAnimator = ValueAnimator.ofFloat(1f, Math.max(1f, fullScale));
        scaleAnimator.setDuration(ANIMATE_IN_DURATION);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawScale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scaleAnimator.start();
    }

    /** Size from the layout params when the view has not been laid out yet. */
    private int getLayoutWidth() {
        if (getWidth() > 0 || getLayoutParams() == null) {
            return getWidth();
        }
        return getLayoutParams().width;
    }

    private int getLayoutHeight() {
        if (getHeight() > 0 || getLayoutParams() == null) {
            return getHeight();
        }
        return getLayoutParams().height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.scale(drawScale, drawScale, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f,
                (getHeight() - bitmap.getHeight()) / 2f, paint);
        canvas.restore();
    }
}
