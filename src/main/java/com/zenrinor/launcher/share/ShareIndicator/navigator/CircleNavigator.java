package com.zenrinor.launcher.share.ShareIndicator.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zenrinor.launcher.share.ShareIndicator.IndicatorNavigator;

/**
 * A row of circle outlines, one per page, centred in the view, with a filled circle that slides
 * from page to page as the pager scrolls. circleColor is read at every draw.
 */
public class CircleNavigator extends View implements IndicatorNavigator {

    public int circleColor = Color.LTGRAY;

    private int circleCount;
    private final int radius;
    private final int spacing;
    private final int strokeWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Page position plus scroll offset: where the filled circle is drawn. */
    private float indicatorPosition;

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = Math.round(3 * density);
        spacing = Math.round(8 * density);
        strokeWidth = Math.max(1, Math.round(density));
    }

    public void setCircleCount(int count) {
        circleCount = count;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + circleCount * radius * 2 + Math.max(0, circleCount - 1) * spacing + strokeWidth * 2;
        int height = getPaddingTop() + getPaddingBottom() + radius * 2 + strokeWidth * 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float circleX(float index) {
        float rowWidth = circleCount * radius * 2 + Math.max(0, circleCount - 1) * spacing;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        return left + radius + index * (radius * 2 + spacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleCount <= 0) {
            return;
        }
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < circleCount; i++) {
            canvas.drawCircle(circleX(i), y, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(circleX(indicatorPosition), y, radius, paint);
    }

    @Override
    public void onPageSelected(int position) {
        indicatorPosition = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (circleCount <= 0) {
            return;
        }
        indicatorPosition = Math.min(position + positionOffset, circleCount - 1);
        invalidate();
    }

    @Override
    public void onScrollStateChanged(int state) {
    }

    @Override
    public void attach() {
        requestLayout();
    }

    @Override
    public void detach() {
    }
}
