/*
 * Loads an image, shows it fitted in the view and lets the user pick and cut out a part of it
 * through a crop frame. setImageUri decodes the image on a worker thread, then on the main thread
 * layoutImage sets scale, imageRect and matrix, and resetFrame places the frame. Drags move
 * frameRect and setCropMode animates it to a new ratio, both kept inside imageRect. cropAndSave
 * maps frameRect back to bitmap pixels through scale. imageRect must be laid out before any frame
 * is fitted, since fitFrame and keepInside read it.
 */
package com.zenrinor.launcher.theme.view.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zenrinor.launcher.theme.view.cropview.animation.AnimationListener;
import com.zenrinor.launcher.theme.view.cropview.animation.CropAnimator;
import com.zenrinor.launcher.theme.view.cropview.animation.ValueCropAnimator;
import com.zenrinor.launcher.theme.view.cropview.callback.BitmapCropCallback;
import com.zenrinor.launcher.theme.view.cropview.callback.CropStateListener;
import com.zenrinor.launcher.theme.view.cropview.callback.ProgressListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image fitted in the view with a crop frame of a fixed width:height ratio over it. The
 * frame is dragged to pick the part to keep; changing the ratio animates the frame to its new
 * size. cropAndSave cuts that part out of the image.
 */
public class CropImageView extends View {
    private static final String TAG = "CropImageView";

    /** The two frame ratios, width:height. getValue is what the mode callback reports. */
    public enum CropRatio {
        /** One screen: a fixed wallpaper. */
        RATIO_9_16(9, 16, 1),
        /** Two screens side by side: a scrolling wallpaper. */
        RATIO_9_8(9, 8, 0);

        /**
         * Floats, so the ratio divisions in fitFrame are not cut down by integer division.
         */
        final float width;
        final float height;
        private final int value;

        CropRatio(float width, float height, int value) {
            this.width = width;
            this.height = height;
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Worker threads post their results here, so bitmap, frame and listeners are only touched on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scales, then translates, bitmap pixels into view coordinates; layoutImage keeps it in step
     * with imageRect and scale.
     */
    private final Matrix matrix = new Matrix();
    /** The image as drawn, in view coordinates. */
    private final RectF imageRect = new RectF();
    /** The crop frame, in view coordinates. */
    private final RectF frameRect = new RectF();
    /**
     * Drives the frame between old and new sizes in setCropMode, which sets a new listener on it
     * for each change.
     */
    private final CropAnimator animator = new ValueCropAnimator(new DecelerateInterpolator());

    private Bitmap bitmap;
    /**
     * View pixels per bitmap pixel; cropAndSave divides by it to get back to bitmap pixels.
     */
    private float scale = 1f;
    private CropRatio cropRatio = CropRatio.RATIO_9_16;
    private ProgressListener modeCallback;
    private CropStateListener stateListener;
    private float lastX;
    private float lastY;
    /**
     * True only for a gesture that began inside the frame.
     */
    private boolean dragging;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0xAA000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp outline, turned into pixels by the screen density.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Loads the image behind uri off the main thread, scaled down to about the screen's size.
     * The listener hears onStateChanged once it shows, or onDone alone when it cannot be read.
     */
    public void setImageUri(final Uri uri, final CropStateListener listener) {
        // Kept in a field so later drag ends also report onStateChanged to it.
        this.stateListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding reads the content resolver and may be slow, hence the worker thread.
                final Bitmap loaded = decode(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An unreadable image keeps any image already shown and reports only
                        // onDone.
                        if (loaded == null) {
                            if (stateListener != null) {
                                stateListener.onDone();
                            }
                            return;
                        }
                        bitmap = loaded;
                        // layoutImage needs the bitmap and resetFrame needs the imageRect it sets;
                        // if the view has no size yet, layoutImage does nothing and onSizeChanged
                        // lays out later.
                        layoutImage();
                        resetFrame();
                        invalidate();
                        if (stateListener != null) {
                            stateListener.onStateChanged();
                        }
                        // Must follow the bitmap assignment, as reportMode stays silent while
                        // bitmap is null.
                        reportMode();
                    }
                });
            }
        }, TAG).start();
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Twice the longer screen side: for a 1080x1920 screen, 3840 pixels.
        int target = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels) * 2;
        InputStream in = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            in = getContext().getContentResolver().openInputStream(uri);
            // First pass reads only the image's size, allocating no pixels.
            BitmapFactory.decodeStream(in, null, bounds);
            // The first decode used up the stream, so it is closed and opened again for the real
            // decode.
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the halved image would still reach target. An
            // 8000-pixel side with target 3840: 8000/2 = 4000 passes, so the size becomes 2;
            // 8000/4 = 2000 fails, so it decodes at 4000.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= target) {
                options.inSampleSize *= 2;
            }
            in = getContext().getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read " + uri + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Where the chosen ratio is reported: at load and on every mode change. */
    public void setCropModeCallBack(ProgressListener callback) {
        this.modeCallback = callback;
        // Reports at once if an image is already shown.
        reportMode();
    }

    private void reportMode() {
        if (modeCallback != null && bitmap != null) {
            modeCallback.onProgress(cropRatio.getValue());
        }
    }

    /** Switches the frame ratio; the frame grows or shrinks to it around its centre. */
    public void setCropMode(CropRatio ratio) {
        // A null or unchanged ratio does nothing and reports nothing.
        if (ratio == null || ratio == cropRatio) {
            return;
        }
        cropRatio = ratio;
        // With no image only the ratio is kept; resetFrame uses it once the image loads.
        if (bitmap == null) {
            return;
        }
        // A copy, because frameRect itself changes on every animation step.
        final RectF from = new RectF(frameRect);
        // The new frame keeps the old centre where it fits, else it is shifted inside the image.
        final RectF to = fitFrame(from.centerX(), from.centerY());
        animator.setListener(new AnimationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpdate(float fraction) {
                // Each edge moves linearly from its old to its new place by the fraction the
                // animator gives.
                frameRect.set(from.left + (to.left - from.left) * fraction,
                        from.top + (to.top - from.top) * fraction,
                        from.right + (to.right - from.right) * fraction,
                        from.bottom + (to.bottom - from.bottom) * fraction);
                invalidate();
            }

            @Override
            public void onEnd() {
                // Ends on the exact target so float steps leave no drift.
                frameRect.set(to);
                invalidate();
            }
        });
        animator.start(-1);
        // The new ratio is reported as the animation starts, not when it ends.
        reportMode();
    }

    /**
     * Cuts the framed part out of the image off the main thread and hands it to callback, then
     * calls onDone. Without an image only onDone is called.
     */
    public void cropAndSave(final BitmapCropCallback callback) {
        if (bitmap == null) {
            // Called at once on the caller's thread, not posted.
            callback.onDone();
            return;
        }
        // Captured so a later image load does not change what this crop reads.
        final Bitmap source = bitmap;
        // Maps the frame from view to bitmap pixels. With imageRect.left 0, scale 0.5 and frame
        // left 100, the crop starts at bitmap x 200; a 540-wide frame gives 1080 pixels. The
        // clamps keep the rectangle inside the bitmap and at least 1 pixel so createBitmap accepts
        // it.
        final int left = clamp(Math.round((frameRect.left - imageRect.left) / scale), 0, source.getWidth() - 1);
        final int top = clamp(Math.round((frameRect.top - imageRect.top) / scale), 0, source.getHeight() - 1);
        final int width = clamp(Math.round(frameRect.width() / scale), 1, source.getWidth() - left);
        final int height = clamp(Math.round(frameRect.height() / scale), 1, source.getHeight() - top);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both calls run on the main thread, the bitmap first and onDone after.
                        callback.onBitmapReady(cropped);
                        callback.onDone();
                    }
                });
            }
        }, TAG).start();
    }

    private static int clamp(int value, int min, int max) {
        // When max is below min, min wins: clamp(5, 1, 0) is 1.
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            // A size change lays the image out again and re-centres the frame, so the user's frame
            // position is lost.
            layoutImage();
            resetFrame();
        }
    }

    /** Fits the image in the view, centred. */
    private void layoutImage() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0 || bitmap == null) {
            return;
        }
        // The smaller ratio fits the whole image. A 1080x1920 view with a 2160x1920 bitmap: 0.5
        // and 1, so scale 0.5, drawn 1080x960, top at (1920 - 960) / 2 = 480.
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        float dw = bitmap.getWidth() * scale;
        float dh = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (w - dw) / 2;
        float top = getPaddingTop() + (h - dh) / 2;
        imageRect.set(left, top, left + dw, top + dh);
        matrix.setScale(scale, scale);
        // Applied after the scale, so the offset is in view pixels.
        matrix.postTranslate(left, top);
    }

    private void resetFrame() {
        frameRect.set(fitFrame(imageRect.centerX(), imageRect.centerY()));
    }

    /** The largest frame of the current ratio inside the image, centred as near (cx, cy) as fits. */
    private RectF fitFrame(float cx, float cy) {
        float width = imageRect.width();
        // Starts from the full image width and falls back to the full height if that is too tall.
        // For a 1080x960 image at 9:16, height 1920 is too tall, so 960 high by 540 wide; at 9:8
        // height is 960 and the frame fills the image.
        float height = width * cropRatio.height / cropRatio.width;
        if (height > imageRect.height()) {
            height = imageRect.height();
            width = height * cropRatio.width / cropRatio.height;
        }
        RectF frame = new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
        // Only shifts, never resizes; the frame is no bigger than the image, so one shift per axis
        // brings it inside.
        keepInside(frame);
        return frame;
    }

    private void keepInside(RectF frame) {
        float dx = 0;
        float dy = 0;
        // One side per axis is checked, which is enough while the frame is no larger than the
        // image.
        if (frame.left < imageRect.left) {
            dx = imageRect.left - frame.left;
        } else if (frame.right > imageRect.right) {
            dx = imageRect.right - frame.right;
        }
        if (frame.top < imageRect.top) {
            dy = imageRect.top - frame.top;
        } else if (frame.bottom > imageRect.bottom) {
            dy = imageRect.bottom - frame.bottom;
        }
        frame.offset(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        Path shade = new Path();
        // EVEN_ODD makes the area covered by both rectangles cancel, so the shade darkens the
        // image outside the frame only.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(imageRect, Path.Direction.CW);
        shade.addRect(frameRect, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        // Drawn after the shade so the outline stays bright.
        canvas.drawRect(frameRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Returning false lets touches fall through to the parent while no image is shown.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the frame returns false, so the view gets no further events of
                // that gesture.
                dragging = frameRect.contains(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                if (dragging) {
                    // Keeps the parent from taking over the drag as a scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moves by the change since the last event, then pulls the frame back inside
                    // the image.
                    frameRect.offset(event.getX() - lastX, event.getY() - lastY);
                    keepInside(frameRect);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The state listener hears once per drag, at its end, not on each move.
                if (dragging && stateListener != null) {
                    stateListener.onStateChanged();
                }
                dragging = false;
                return true;
            default:
                return dragging;
        }
    }
}
