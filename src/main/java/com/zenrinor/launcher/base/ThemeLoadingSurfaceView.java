/*
 * Spins a loading drawable on a SurfaceView drawn from a background thread. start2 launches
 * AnimationThread, which loops while running is set and it is still the thread held in
 * animationThread, adding 5 degrees and calling drawFrame each pass, then sleeping 10 ms. Each
 * frame renders the drawable rotated into a new square bitmap and posts it at the surface's
 * top-left corner. stop, surfaceDestroyed and an IllegalStateException in drawFrame all clear
 * running; stop also detaches the thread.
 */
package com.zenrinor.launcher.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zenrinor.launcher.ActivityLauncher;
import com.themelauncher.pokemon.R;

public class ThemeLoadingSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = ThemeLoadingSurfaceView.class.getSimpleName() + " xxxxtest";

    private Drawable loadingDrawable;
    private Paint paint;
    private SurfaceHolder surfaceHolder;
    /**
     * Shared by every frame; renderRotatedFrame binds it to a fresh bitmap and detaches it
     * afterwards.
     */
    private Canvas rotationCanvas;

    private boolean running = false;
    /**
     * Grows by 5 degrees per loop pass and is never wrapped back; only the animation thread writes
     * it.
     */
    private float rotationAngle;
    private volatile AnimationThread animationThread;
    private int bitmapSize;
    private int drawableWidth;
    private int drawableHeight;
    /**
     * Rotation centre, 25 dp in pixels, used for both x and y.
     */
    private float pivot;

    public ThemeLoadingSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Allocates a new square ARGB_4444 bitmap per frame and draws the drawable into it rotated by
     * the given angle about (pivot, pivot); parts swung past the square are clipped.
     */
    private Bitmap renderRotatedFrame(float removedAngle) {
        Bitmap frameBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_4444);
        rotationCanvas.setBitmap(frameBitmap);

        rotationCanvas.rotate(removedAngle, pivot, pivot);
        rotationCanvas.save();
        loadingDrawable.draw(rotationCanvas);
        rotationCanvas.restore();

        rotationCanvas.rotate(-removedAngle, bitmapSize / 2, bitmapSize / 2);
        rotationCanvas.setBitmap(null);
        return frameBitmap;
    }

    private void init() {
        // Keeps the surface above the window so the spinner shows over other views.
        setZOrderOnTop(true);
        surfaceHolder = getHolder();
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The SRC mode set last is the one in effect, so the drawn bitmap's pixels, transparent
        // ones included, replace what the surface held.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        loadingDrawable = getResources().getDrawable(R.drawable.ic_theme_loading);
        drawableHeight = loadingDrawable.getIntrinsicHeight();
        drawableWidth = loadingDrawable.getIntrinsicWidth();
        // Square side that fits the drawable unrotated; an 80x60 drawable gives an 80x80 bitmap.
        bitmapSize = Math.max(drawableWidth, drawableHeight);
        Rect loadingBounds = new Rect(0, 0, drawableWidth, drawableHeight);
        loadingDrawable.setBounds(loadingBounds);
        rotationCanvas = new Canvas();
        surfaceHolder.addCallback(this);
        pivot = ActivityLauncher.dpToPx(25.0f, getResources().getDisplayMetrics());
    }

    public void start2() {
        setVisibility(VISIBLE);
        // A second call while a thread runs only makes the view visible.
        if (!running) {
            animationThread = new AnimationThread(surfaceHolder);
            animationThread.start();
        }
    }

    public void drawFrame() {
        try {
            // A null canvas from lockCanvas skips the frame; an IllegalStateException clears
            // running, which ends the thread's loop.
            if (running && surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
                surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    //clear existing bitmap
                    canvas.drawColor(0);
                    Bitmap loadingFrame = renderRotatedFrame(rotationAngle);
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(loadingFrame, 0, 0, paint);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        } catch (IllegalStateException e) {
            running = false;
        }
    }

    public void stop() {
        setVisibility(GONE);
        // requestStop clears running, interrupt cuts the 10 ms sleep short, and nulling the field
        // also fails the thread's identity check.
        if (animationThread != null) {
            animationThread.requestStop();
            animationThread.interrupt();
            animationThread = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Ending the loop here means the next start2 builds a new thread.
        running = false;
    }

    class AnimationThread extends Thread {
        private SurfaceHolder surfaceHolder;

        AnimationThread(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
        }

        public void requestStop() {
            running = false;
        }

        public void run() {
            // Ends when running is cleared or stop has removed this thread; each pass holds the
            // holder's lock while it steps, draws and sleeps.
            while (running && animationThread == this) {
                try {
                    synchronized (surfaceHolder) {
                        rotationAngle += 5.0f;
                        drawFrame();
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sets running before the thread starts, so the loop condition already holds when run
         * begins.
         */
        public synchronized void start() {
            running = true;
            super.start();
        }
    }
}
