/*
 * Animates RecyclerView additions and removals and leaves moves and changes unanimated. animateAdd
 * and animateRemove only queue holders. runPendingAnimations then starts a staggered slide-in from
 * the left for each queued add, and a slide-out to the right for removed rows that hold a checked
 * box. The add path stores each item's position as the view tag, and the remove path reads that
 * tag back as its stagger index, so removals depend on the row having entered through this
 * animator. Each finished removal is reported to RecyclerView and then to the listener given to
 * the constructor.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CustomItemAnimator extends SimpleItemAnimator {
    OnAnimationsDoneListener callback;
    List<ViewHolder> pendingAddHolders = new ArrayList<>();
    List<ViewHolder> pendingRemoveHolders = new ArrayList<>();

    public CustomItemAnimator(OnAnimationsDoneListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean animateRemove(ViewHolder viewHolder) {
        Log.d("CustomItemAnimator", "animateRemove: ");
        return pendingRemoveHolders.add(viewHolder);
    }

    @Override
    public boolean animateAdd(ViewHolder viewHolder) {
        Log.d("CustomItemAnimator", "animateAdd: ");
        // Hidden at once so the item stays invisible until its staggered fade-in begins.
        viewHolder.itemView.setAlpha(0f);
        return pendingAddHolders.add(viewHolder);
    }

    /**
     * Moves and changes are not animated; returning false asks for no later runPendingAnimations
     * call on their behalf.
     */
    @Override
    public boolean animateMove(ViewHolder viewHolder, int i, int i1, int i2, int i3) {
        Log.d("CustomItemAnimator", "animateMove: ");
        return false;
    }

    @Override
    public boolean animateChange(ViewHolder viewHolder, ViewHolder viewHolder1, int i, int i1, int i2, int i3) {
        Log.d("CustomItemAnimator", "animateChange: ");
        return false;
    }

    @Override
    public void runPendingAnimations() {
        Log.d("CustomItemAnimator", "runPendingAnimations: ");
        if (!pendingAddHolders.isEmpty()) {
            for (final ViewHolder viewHolder : pendingAddHolders) {
                final View currentView = viewHolder.itemView;
                currentView.setPivotX(currentView.getMeasuredWidth() / 2);
                currentView.setPivotY(currentView.getMeasuredHeight() / 2);
                // The adapter position is saved as the tag, which the remove path reads back as
                // its delay index.
                currentView.setTag(viewHolder.getPosition());
                AnimatorSet as = new AnimatorSet();
                // Slides in from one full width to the left of its place while fading from the
                // alpha animateAdd set (0) up to 1.
                as.playTogether(ObjectAnimator.ofFloat(currentView, "translationX", -currentView.getMeasuredWidth(), 0),
                        ObjectAnimator.ofFloat(currentView, "alpha", currentView.getAlpha(), 1));
                as.setTarget(currentView);
                as.setDuration(300);
                as.setInterpolator(new AccelerateDecelerateInterpolator());
                // Stagger of 30 ms per position: the item at position 4 starts 120 ms after this
                // call, and each animation then lasts 300 ms.
                as.setStartDelay(viewHolder.getPosition() * 300 / 10);
                as.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        pendingAddHolders.remove(viewHolder);
                        // Hands the holder back to RecyclerView once the item has fully slid in.
                        dispatchAddFinished(viewHolder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                as.start();
            }
        }

        if (!pendingRemoveHolders.isEmpty()) {
            for (final ViewHolder viewHolder : pendingRemoveHolders) {
                // The row must be a ViewGroup whose first child is itself a ViewGroup; the
                // checkbox is searched for only among that inner group's direct children.
                final ViewGroup rowItemLayout = (ViewGroup) viewHolder.itemView;
                ViewGroup currentView = (ViewGroup) rowItemLayout.getChildAt(0);
                for (int i = 0; i < currentView.getChildCount(); i++) {
                    // Only rows with a checked box animate, and one animation starts for each
                    // checked box found in the row.
                    if (currentView.getChildAt(i) instanceof AppCompatCheckBox && ((AppCompatCheckBox) currentView.getChildAt(i)).isChecked()) {
                        rowItemLayout.setPivotX(rowItemLayout.getMeasuredWidth() / 2);
                        rowItemLayout.setPivotY(rowItemLayout.getMeasuredHeight() / 2);
                        AnimatorSet as = new AnimatorSet();
                        // Mirror of the add animation: slides one full width to the right while
                        // fading to 0.
                        as.playTogether(ObjectAnimator.ofFloat(rowItemLayout, "translationX", 0, rowItemLayout.getMeasuredWidth()),
                                ObjectAnimator.ofFloat(rowItemLayout, "alpha", rowItemLayout.getAlpha(), 0));
                        as.setTarget(rowItemLayout);
                        as.setDuration(300);
                        as.setInterpolator(new AccelerateDecelerateInterpolator());
                        Log.d("CustomItemAnimator", "runPendingAnimations: viewHolder.getPosition()" + rowItemLayout.getTag());
                        // The tag set during the add animation must be an Integer here; position 3
                        // gives a 90 ms delay.
                        as.setStartDelay((Integer) rowItemLayout.getTag() * 300 / 10);
                        as.start();
                        as.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                Log.d("CustomItemAnimator", "onAnimationEnd: 222");
                                // The holder is released to RecyclerView first, and then the
                                // listener is told; this happens after every single removal, not
                                // once per batch.
                                dispatchRemoveFinished(viewHolder);
                                callback.onAnimationsDone();

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    }
                }
            }
            // The queue is cleared once all its animations have started; each listener still
            // reaches its holder through the captured final variable.
            pendingRemoveHolders.clear();
        }
    }

    @Override
    public void endAnimation(ViewHolder viewHolder) {
        Log.d("CustomItemAnimator", "endAnimation: ");
    }

    @Override
    public void endAnimations() {
        Log.d("CustomItemAnimator", "endAnimations: ");
    }

    @Override
    public boolean isRunning() {
        Log.d("CustomItemAnimator", "isRunning: ");
        // True while either list holds a holder. Add holders leave their list when their
        // animation ends; remove holders leave theirs once their animations have started.
        return !(pendingAddHolders.isEmpty()) || !pendingRemoveHolders.isEmpty();
    }

    /**
     * Callback passed to the constructor and fired after each removal animation finishes.
     */
    public interface OnAnimationsDoneListener {
        void onAnimationsDone();
    }
}
