package com.zenrinor.launcher.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.themelauncher.pokemon.R;

/**
 * A number picker laid out sideways: the value shows in the middle in the accent colour with its
 * neighbours beside it. A tap on either side, or a swipe, steps the value by one; a swipe of
 * several neighbour widths steps several times. Past either end the value wraps round only when
 * the selector wheel wraps.
 */
public class NumberPickerHorizontal extends View {

    public interface OnHorizontalValueChangedListener {
        void onValueChange(NumberPickerHorizontal picker, int oldVal, int newVal);
    }

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private boolean wrapSelectorWheel = true;
    private OnHorizontalValueChangedListener listener;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public NumberPickerHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics());
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(textSize * 1.2f);
        selectedPaint.setColor(getResources().getColor(R.color.accent_color));
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setTextSize(textSize);
        otherPaint.setColor(getResources().getColor(R.color.settings_summary_color));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        value = Math.max(value, minValue);
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        value = Math.min(value, maxValue);
        invalidate();
    }

    /**
     * Sets the value without telling the listener, as the platform picker does. A value out of
     * range is clamped (or wrapped, when the wheel wraps).
     */
    public void setValue(int value) {
        this.value = normalize(value);
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        this.wrapSelectorWheel = wrapSelectorWheel;
    }

    public void setOnValueChangedListener(OnHorizontalValueChangedListener listener) {
        this.listener = listener;
    }

    private int normalize(int v) {
        int count = maxValue - minValue + 1;
        if (wrapSelectorWheel && count > 0) {
            return minValue + (((v - minValue) % count) + count) % count;
        }
        return Math.max(minValue, Math.min(maxValue, v));
    }

    /**
     * Moves by steps and tells the listener when the value really changed.
     */
    private void step(int steps) {
        int oldValue = value;
        value = normalize(value + steps);
        if (value != oldValue) {
            invalidate();
            if (listener != null) {
                listener.onValueChange(this, oldValue, value);
            }
        }
    }

    private float slotWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (selectedPaint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = slotWidth();
        float centerX = getPaddingLeft() + slot * 1.5f;
        float baseline = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                - (selectedPaint.descent() + selectedPaint.ascent()) / 2f;
        canvas.drawText(String.valueOf(value), centerX, baseline, selectedPaint);
        int previous = value - 1;
        int next = value + 1;
        if (previous >= minValue || wrapSelectorWheel) {
            canvas.drawText(String.valueOf(normalize(previous)), centerX - slot, baseline, otherPaint);
        }
        if (next <= maxValue || wrapSelectorWheel) {
            canvas.drawText(String.valueOf(normalize(next)), centerX + slot, baseline, otherPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                float slot = slotWidth();
                if (dragging) {
                    // Dragging right brings the smaller numbers in from the left.
                    int steps = Math.max(1, Math.round(Math.abs(event.getX() - downX) / slot));
                    step(event.getX() > downX ? -steps : steps);
                } else if (event.getX() < getPaddingLeft() + slot) {
                    step(-1);
                } else if (event.getX() > getPaddingLeft() + slot * 2) {
                    step(1);
                }
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
