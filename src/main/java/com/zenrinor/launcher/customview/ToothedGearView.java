/*
 * Draws a looping gear animation: a round background and a ring, then, clipped to a circle inside
 * the ring, two side gears turning one way and a centre gear turning the other. init decodes the
 * bitmaps and builds the base matrices from dimension resources. startGearAnimation drives
 * rotationAngle from 0 to 360 every three seconds and invalidates the view, and onDraw rebuilds
 * the gear matrices from that angle on each frame. onSizeChanged stores the view size that onDraw
 * uses to move the origin to the centre, and onMeasure fixes the size to a ringWidth square.
 */
package com.zenrinor.launcher.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.themelauncher.pokemon.R;

public class ToothedGearView extends View {

    private ValueAnimator animator;

    private Bitmap gearLeftBitmap;
    private Bitmap gearRightBitmap;
    private Bitmap gearCenterBitmap;
    private Bitmap ringBitmap;
    private Bitmap roundBgBitmap;

    private Matrix ringMatrix;
    private Matrix centerMatrix;
    private Matrix leftMatrix;
    private Matrix rightMatrix;
    private Matrix roundBgMatrix;

    private Paint paint;

    /**
     * Side length in pixels that each gear bitmap is scaled to.
     */
    float bitmapWidth;
    /**
     * Diameter of the background and ring, and also the view's measured width and height.
     */
    float ringWidth;
    /**
     * Radius of the circle that clips the gears, just inside the ring.
     */
    float clipRadius;
    /**
     * Offset that pushes the side gears away from the centre, to the left, to the right and
     * downward.
     */
    float bitmapSkew;

    private Context context;

    /**
     * Angle in degrees, from 0 to 360. It is written by the animator listener and read in onDraw.
     */
    private float rotationAngle;

    int viewWidth;
    int viewHeight;

    public ToothedGearView(Context context) {
        this(context, null);
    }

    public ToothedGearView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ToothedGearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        init();
    }

    private void init() {
        // A software layer lets the clipPath in onDraw take effect on older devices whose hardware
        // rendering does not support path clipping.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        ringWidth = getResources().getDimensionPixelSize(R.dimen.ring_width);
        bitmapWidth = getResources().getDimensionPixelSize(R.dimen.bitmap_width);
        // For example, with a ringWidth of 200 and an inner ring width of 10, the clip radius is
        // 100 - 10 = 90.
        clipRadius = (ringWidth / 2) - getResources().getDimensionPixelSize(R.dimen.inner_ring_width);
        bitmapSkew = getResources().getDimensionPixelSize(R.dimen.bitmap_skewing);

        paint = new Paint();
        paint.setColor(Color.GRAY);

        gearLeftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gear_right1);
        gearRightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gear_right1);
        gearCenterBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gear_center1);
        ringBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ring);
        roundBgBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.round_bg);

        roundBgMatrix = new Matrix();
        RectF src4 = new RectF(0, 0, roundBgBitmap.getWidth(), roundBgBitmap.getHeight());
        // The target box is centred on the origin because onDraw translates the canvas to the view
        // centre first. With a ringWidth of 200 it spans -100 to 100.
        RectF dest4 = new RectF(-ringWidth / 2, -ringWidth / 2, ringWidth / 2, ringWidth / 2);
        roundBgMatrix.setRectToRect(src4, dest4, Matrix.ScaleToFit.FILL);


        ringMatrix = new Matrix();
        RectF src1 = new RectF(0, 0, ringBitmap.getWidth(), ringBitmap.getHeight());
        RectF dest1 = new RectF(-ringWidth / 2, -ringWidth / 2, ringWidth / 2, ringWidth / 2);
        ringMatrix.setRectToRect(src1, dest1, Matrix.ScaleToFit.FILL);

        leftMatrix = new Matrix();
        RectF src2 = new RectF(0, 0, gearLeftBitmap.getWidth(), gearLeftBitmap.getHeight());
        RectF dest2 = new RectF(0, 0, bitmapWidth, bitmapWidth);
        leftMatrix.setRectToRect(src2, dest2, Matrix.ScaleToFit.FILL);

        rightMatrix = new Matrix();
        rightMatrix.setRectToRect(src2, dest2, Matrix.ScaleToFit.FILL);

        centerMatrix = new Matrix();
        RectF src3 = new RectF(0, 0, ringBitmap.getWidth(), ringBitmap.getHeight());
        RectF dest3 = new RectF(-ringWidth / 2, -ringWidth / 2, ringWidth / 2, ringWidth / 2);
        centerMatrix.setRectToRect(src3, dest3, Matrix.ScaleToFit.FILL);

    }

    public void startGearAnimation() {
        animator = new ValueAnimator();
        animator.setFloatValues(0, 360);
        animator.setDuration(3000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // A null interpolator gives linear timing, so the speed stays constant and the jump from
        // 360 back to 0 shows the same pose.
        animator.setInterpolator(null);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotationAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopGearAnimation() {
        if (animator != null) {
            // Does nothing if startGearAnimation was never called.
            animator.end();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        paint.setColor(Color.GRAY);

        // From here on, (0, 0) is the view centre, which lines up with the rectangles built in
        // init.
        canvas.translate(viewWidth / 2, viewHeight / 2);


        canvas.drawBitmap(roundBgBitmap,roundBgMatrix,paint);
        canvas.drawBitmap(ringBitmap, ringMatrix, paint);

        // The clip is set after the background and ring are drawn, so only the gears are trimmed
        // to the circle.
        Path circlePath = new Path();
        circlePath.addCircle(0, 0, clipRadius, Path.Direction.CCW);
        canvas.clipPath(circlePath);

        // setScale resets the matrix, so the transforms from earlier frames do not build up.
        leftMatrix.setScale(bitmapWidth / gearLeftBitmap.getWidth(), bitmapWidth / gearLeftBitmap.getHeight());
        // This places the bitmap from (-bitmapWidth - bitmapSkew, bitmapSkew) to (-bitmapSkew,
        // bitmapWidth + bitmapSkew), and the next line rotates it about its own centre.
        leftMatrix.postTranslate(-bitmapWidth - bitmapSkew, bitmapSkew);
        // The side gears turn against the centre gear, offset 10 degrees in opposite directions.
        // At an angle of 90, the left gear is at 260, the right at 280 and the centre at 90.
        leftMatrix.postRotate(360 - rotationAngle - 10, -(bitmapWidth / 2) - bitmapSkew, (bitmapWidth / 2) + bitmapSkew);
        canvas.drawBitmap(gearLeftBitmap, leftMatrix, paint);

        rightMatrix.setScale(bitmapWidth / gearRightBitmap.getWidth(), bitmapWidth / gearRightBitmap.getHeight());
        // This mirrors the left gear on the right side, from (bitmapSkew, bitmapSkew) to
        // (bitmapWidth + bitmapSkew, bitmapWidth + bitmapSkew).
        rightMatrix.postTranslate(bitmapSkew, bitmapSkew);
        rightMatrix.postRotate(360 - rotationAngle + 10, bitmapWidth / 2 + bitmapSkew, bitmapWidth / 2 + bitmapSkew);
        canvas.drawBitmap(gearRightBitmap, rightMatrix, paint);


        centerMatrix.setScale(bitmapWidth / gearCenterBitmap.getWidth(), bitmapWidth / gearCenterBitmap.getHeight());
        // Centres the gear on the origin, so it spins in place about the view centre.
        centerMatrix.postTranslate(-bitmapWidth / 2, -bitmapWidth / 2);
        centerMatrix.postRotate(rotationAngle, 0, 0);
        canvas.drawBitmap(gearCenterBitmap, centerMatrix, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // The measured size is always a ringWidth square, whatever size the parent offers.
        setMeasuredDimension((int) ringWidth, (int) ringWidth);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stored for onDraw, which translates the canvas by half of each value.
        viewWidth = w;
        viewHeight = h;

    }
}
