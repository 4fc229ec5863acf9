/*
 * Shows a bar of drop targets while a drag runs, holding only the buttons that take the dragged
 * item. setup registers the bar as a drag listener and each ButtonDropTarget child as a drop
 * target, then hides the bar. On drag start each button decides whether it takes the item, and the
 * bar fades in only if at least one button is shown. On drag end every button is deactivated and
 * the bar is hidden at once. A drop on a button animates the drag view into the button's icon and
 * calls the subclass's completeDrop when that animation ends.
 */
package com.zenrinor.launcher;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.themelauncher.pokemon.R;

/**
 * Bar of drop targets (delete, uninstall, info, hide, release) at the top of the screen. It is
 * shown while a drag runs, with only the targets that take the dragged item.
 */
public class DropTargetBar extends LinearLayout implements DragController.DragListener {

    private static final int FADE_DURATION = 175;

    public DropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before any drag. It gives each button the launcher, which onDrop and
     * getHitRectRelativeToDragLayer dereference. Only direct children that are ButtonDropTarget
     * are wired.
     */
    public void setup(Launcher launcher, DragController dragController) {
        dragController.addDragListener(this);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ButtonDropTarget) {
                ((ButtonDropTarget) child).setup(launcher);
                dragController.addDropTarget((ButtonDropTarget) child);
            }
        }
        // GONE, not INVISIBLE, so the bar takes no layout space until a drag with a supported item
        // starts.
        setVisibility(GONE);
    }

    @Override
    public void onDragStart(DragObject source, Object dragInfo, int dragAction) {
        boolean anyShown = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ButtonDropTarget) {
                // |= instead of || so every button's onDragStart runs and sets its own active flag
                // and visibility, even after an earlier button has returned true.
                anyShown |= ((ButtonDropTarget) child).onDragStart(dragInfo);
            }
        }
        if (anyShown) {
            // Alpha is reset first so each drag fades in from transparent. If no button is shown,
            // the bar keeps its GONE state from setup or the last onDragEnd.
            setAlpha(0f);
            setVisibility(VISIBLE);
            animate().alpha(1f).setDuration(FADE_DURATION).start();
        }
    }

    @Override
    public void onDragEnd() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ButtonDropTarget) {
                ((ButtonDropTarget) child).onDragEnd();
            }
        }
        // Stops a fade-in that is still running when a drag ends quickly. The next onDragStart
        // resets alpha anyway.
        animate().cancel();
        setVisibility(GONE);
    }

    /**
     * A labelled button of the bar that takes the dragged item. Hovering tints it; a drop shrinks
     * the drag view into the button's icon and then completes the action.
     */
    public abstract static class ButtonDropTarget extends TextView implements DropTarget {

        private static final int DROP_DURATION = 250;

        protected Launcher launcher;
        private boolean active;
        private int normalTextColor;
        private final int hoverColor;

        public ButtonDropTarget(Context context, AttributeSet attrs) {
            super(context, attrs);
            hoverColor = context.getResources().getColor(R.color.drop_target_hover_color);
        }

        void setup(Launcher launcher) {
            this.launcher = launcher;
            // The colour is captured once here, then restored at each drag start and on drag exit.
            // A text colour set after setup is therefore overwritten.
            normalTextColor = getCurrentTextColor();
        }

        /** Whether this target takes the item. */
        protected abstract boolean supportsDrop(ItemInfo info);

        /**
         * Carries out the drop once the drag view has reached the button. Targets that leave the
         * item where it was set d.cancelled in onDrop, through keepsItem.
         */
        protected abstract void completeDrop(DropTarget.DragObject d);

        /** True for targets after whose drop the item stays where it was. */
        protected boolean keepsItem() {
            return false;
        }

        boolean onDragStart(Object dragInfo) {
            // A drag whose info is not an ItemInfo leaves the button inactive and GONE.
            active = dragInfo instanceof ItemInfo && supportsDrop((ItemInfo) dragInfo);
            setTextColor(normalTextColor);
            setVisibility(active ? VISIBLE : GONE);
            return active;
        }

        void onDragEnd() {
            active = false;
        }

        @Override
        public boolean isDropEnabled() {
            // isShown also needs the bar and its ancestors to be visible, so even an active button
            // is no target while the bar is GONE.
            return active && isShown();
        }

        @Override
        public boolean acceptDrop(DropTarget.DragObject d) {
            // Checked again from the drag info alone, without the active flag.
            return d.dragInfo instanceof ItemInfo && supportsDrop((ItemInfo) d.dragInfo);
        }

        @Override
        public void onDragEnter(DropTarget.DragObject d) {
            setTextColor(hoverColor);
        }

        @Override
        public void onDragExit(DropTarget.DragObject d) {
            setTextColor(normalTextColor);
        }

        @Override
        public void getHitRectRelativeToDragLayer(Rect outRect) {
            launcher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
        }

        @Override
        public void onDrop(final DropTarget.DragObject d) {
            // This is set before the animation starts, so the source learns of the failed drop and
            // puts the item back.
            if (keepsItem()) {
                d.cancelled = true;
            }
            final DragLayer dragLayer = launcher.getDragLayer();
            final DragView dragView = d.dragView;
            Rect iconRect = getIconRect();
            final float fromX = dragView.getTranslationX();
            final float fromY = dragView.getTranslationY();
            // These are the translations that centre the drag view's box on the icon. An icon
            // centred at x 100 with an 80 px wide view gives toX = 100 - 40 = 60.
            final float toX = iconRect.exactCenterX() - dragView.getWidth() / 2f;
            final float toY = iconRect.exactCenterY() - dragView.getHeight() / 2f;
            final float fromScale = dragView.getScaleX();
            // Shrinks to the icon's width but never enlarges. A 48 px icon and a 96 px view give
            // 0.5, and a 120 px icon gives 1. A zero-width view gives 0 instead of dividing by
            // zero.
            final float toScale = dragView.getWidth() == 0 ? 0f
                    : Math.min(1f, iconRect.width() / (float) dragView.getWidth());
            // Defers cleanup of the drag view so it is not removed before it reaches the button.
            d.deferDragViewCleanupPostAnimation = true;
            final TimeInterpolator interpolator = new AccelerateInterpolator(1.5f);
            dragLayer.animateView(dragView, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = animation.getAnimatedFraction();
                    // Position follows the accelerating curve, while scale and alpha follow the
                    // linear fraction. The view therefore shrinks and fades steadily but speeds up
                    // toward the icon, ending at half alpha.
                    float eased = interpolator.getInterpolation(f);
                    dragView.setTranslationX(fromX + (toX - fromX) * eased);
                    dragView.setTranslationY(fromY + (toY - fromY) * eased);
                    float scale = fromScale + (toScale - fromScale) * f;
                    dragView.setScaleX(scale);
                    dragView.setScaleY(scale);
                    dragView.setAlpha(1f - 0.5f * f);
                }
            }, DROP_DURATION, null, new Runnable() {
                @Override
                public void run() {
                    // The action runs only after the animation ends, so the item is handled once
                    // the view has reached the icon.
                    completeDrop(d);
                }
            });
        }

        /** Where the button's icon (its left compound drawable) is, in drag layer coordinates. */
        private Rect getIconRect() {
            Rect self = new Rect();
            launcher.getDragLayer().getDescendantRectRelativeToSelf(this, self);
            // Index 0 is the left drawable. Without one, the whole button rectangle is used as the
            // target.
            Drawable icon = getCompoundDrawables()[0];
            if (icon == null) {
                return self;
            }
            int width = icon.getIntrinsicWidth();
            int height = icon.getIntrinsicHeight();
            int left = self.left + getPaddingLeft();
            // The icon sits at the left padding, centred vertically. A button 60 px tall with a 24
            // px icon gives top = self.top + 18.
            int top = self.top + (self.height() - height) / 2;
            return new Rect(left, top, left + width, top + height);
        }
    }
}
