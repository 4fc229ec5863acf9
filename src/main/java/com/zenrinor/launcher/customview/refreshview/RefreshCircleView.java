/*
 * Builds the round, colored background of a pull-to-refresh progress indicator as an ImageView. On
 * Lollipop and later the circle is a plain oval raised by view elevation. On older versions a
 * custom oval shape paints a radial shadow ring under a paint shadow layer, and padding plus
 * onMeasure enlarge the view by the shadow radius on every side. Animation start and end callbacks
 * are passed on to an optional listener together with the view's current animation.
 */
package com.zenrinor.launcher.customview.refreshview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 下拉刷新中的圆形进度条view.
 */
class RefreshCircleView extends ImageView {
    /**
     * Shadow size in pixels, shared by the constructor, onMeasure and the inner shape's draw.
     */
    private int shadowRadius;

    public RefreshCircleView(Context context, int color, float radius) {
        super(context);
        final float density = getContext().getResources().getDisplayMetrics().density;
        // radius is taken in dp and converted to a pixel diameter, e.g. radius 20 at density 2
        // gives 80 px.
        final int diameter = (int) (radius * density * 2);
        final int shadowYOffset = (int) (density * 1.75F);
        final int shadowXOffset = (int) (density * 0F);
        // At density 2 this is 7 px, used as blur radius, padding and extra measured size on each
        // side.
        shadowRadius = (int) (density * 3.5F);

        ShapeDrawable circle;
        if (isLollipopOrLater()) {
            circle = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, 4 * density);
        } else {
            ShadowOvalShape oval = new ShadowOvalShape(shadowRadius, diameter);
            circle = new ShapeDrawable(oval);
            // A software layer is used because paint shadow layers on shapes are drawn only in
            // software rendering on these older versions.
            ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, circle.getPaint());
            circle.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset,
                    0x1E000000);
            final int padding = shadowRadius;
            // set padding so the inner image sits correctly within the shadow.
            setPadding(padding, padding, padding, padding);
        }
        // The fill color is set on the shape's paint, which setBackgroundColor later changes in
        // place.
        circle.getPaint().setColor(color);
        ViewCompat.setBackground(this, circle);
    }

    /**
     * 当前Android是否是Lollipop以上版本.
     */
    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private Animation.AnimationListener animationListener;

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        // With no listener set, the callbacks only run the ImageView defaults.
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isLollipopOrLater()) {
            // Adds the shadow on both sides so it is not clipped, e.g. measured 80 px with a 7 px
            // shadow becomes 94 px.
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight()
                    + shadowRadius * 2);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolors the circle's paint instead of replacing the shaped background; if the
        // background is not a ShapeDrawable, the call does nothing.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }

    /**
     * Custom {@link OvalShape} holding a radial shadow gradient.
     */
    private class ShadowOvalShape extends OvalShape {

        private RadialGradient gradient;
        private Paint shadowPaint = new Paint();
        private int diameter;

        public ShadowOvalShape(int shadowRadius, int diameter) {
            // Writes the passed radius back into the outer view's field, which the gradient and
            // draw then read.
            RefreshCircleView.this.shadowRadius = shadowRadius;
            this.diameter = diameter;
            // Gradient centered at half the diameter, fading from translucent black to transparent
            // over the shadow radius, clamped beyond it.
            gradient = new RadialGradient(this.diameter / 2, this.diameter / 2,
                    RefreshCircleView.this.shadowRadius, new int[]{
                    0x3D000000, Color.TRANSPARENT
            }, null, Shader.TileMode.CLAMP);
            shadowPaint.setShader(gradient);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = RefreshCircleView.this.getWidth();
            final int viewHeight = RefreshCircleView.this.getHeight();
            // The shadow circle is larger than the fill by shadowRadius and is drawn first so the
            // filled circle covers its middle, both centered in the view's current size.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, diameter / 2 + shadowRadius, shadowPaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, diameter / 2, paint);
        }
    }
}
