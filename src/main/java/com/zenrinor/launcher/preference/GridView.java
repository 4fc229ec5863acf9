/*
 * Draws a preview grid of accent-colored squares for a given number of lines and rows. onMeasure
 * records the size, and onDraw derives a square cell from the padded area and the spacing, then
 * spreads the leftover space evenly as gaps. The squares are laid out left to right and wrap to a
 * new row when the next one would pass the view width. Setting lines or rows triggers a redraw.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.themelauncher.pokemon.R;

public class GridView extends View {

    private float cellSize;
    private Paint paint;
    /**
     * These are static, so all instances share them. The 15 px spacing drops to 6 when the count
     * on that axis exceeds 6.
     */
    private static int verticalSpacing = 15, horizontalSpacing = 15;
    private float verticalGap = verticalSpacing, horizontalGap = horizontalSpacing;
    /**
     * defaultLines and defaultRows are static, so they are set when the class loads, before this
     * instance initializer runs; lines and rows therefore start at 4.
     */
    private int lines = defaultLines, rows = defaultRows, width, height, contentWidth, contentHeight;
    private static int defaultLines = 4, defaultRows = 4;

    public GridView(Context context) {
        this(context, null);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.accent_color));
    }

    private float computeCellHeight() {
        contentHeight = height - getPaddingBottom() - getPaddingTop();

        int spacing = verticalSpacing;
        if (lines > 6)
            spacing = 6;
        // The arithmetic is all int, so the result is truncated before becoming float. For
        // example, with height 200, no padding and 4 lines: (200 - 5*15)/4 = 31.
        return (contentHeight - (lines + 1) * spacing) / lines;

    }

    private float computeCellWidth() {
        contentWidth = width - getPaddingLeft() - getPaddingRight();

        int spacing = horizontalSpacing;
        if (rows > 6)
            spacing = 6;
        return (contentWidth - (rows + 1) * spacing) / rows;

    }

    @Override protected void onDraw(Canvas canvas) {
        // Using the smaller dimension keeps the cells square. Continuing the example with width
        // 300 and 4 rows, the cell width is 56, so the cell is 31. The vertical gap is (200-124)/5
        // = 15.2 and the horizontal gap is (300-124)/5 = 35.2.
        cellSize = Math.min(computeCellHeight(), computeCellWidth());
        verticalGap = (contentHeight - (lines * cellSize)) / (lines + 1);
        horizontalGap = (contentWidth - (rows * cellSize)) / (rows + 1);
        super.onDraw(canvas);
        // Draw a rectangle accent color
        float left = getPaddingLeft();
        float top = 0;
        // The number of squares per row comes from how many fit in the width, not from rows. In
        // the example, 4 squares fit before left + 31 + 35.2 passes 300, and 4 rows fit before top
        // + 31 reaches 200.
        while (top + cellSize < height) {
            if (left + cellSize + horizontalGap > width) {
                left = getPaddingLeft();
                top = top + cellSize + verticalGap;
            }
            if (top + cellSize < height) {
                canvas.drawRect(left + horizontalGap, top + verticalGap, left + cellSize + horizontalGap, top + verticalGap + cellSize, paint);
                left += cellSize + horizontalGap;
            }
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recorded here for onDraw, which relies on a measure pass having happened first.
        height = getMeasuredHeight();
        width = getMeasuredWidth();
    }

    public void setLines(int lines) {
        this.lines = lines;
        invalidate();
    }

    public void setRows(int rows) {
        this.rows = rows;
        invalidate();
    }
}
