package com.zenrinor.launcher.leftscreen.animation;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Item animator of the left screen: a card that is added slides in from the right edge with the
 * given interpolator (an overshoot makes it bounce into place); removals, moves and changes are
 * animated as by DefaultItemAnimator.
 */
public class LeftScreenItemAnimator extends DefaultItemAnimator {
    private final Interpolator mInterpolator;
    private final ArrayList<RecyclerView.ViewHolder> mPendingAdds = new ArrayList<RecyclerView.ViewHolder>();
    private final ArrayList<RecyclerView.ViewHolder> mRunningAdds = new ArrayList<RecyclerView.ViewHolder>();

    public LeftScreenItemAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        View view = holder.itemView;
        ViewResetUtil.resetView(view);
        View parent = (View) view.getParent();
        view.setTranslationX(parent != null ? parent.getWidth() : view.getResources().getDisplayMetrics().widthPixels);
        mPendingAdds.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Removals, moves and changes go first; new cards wait until the removals are done.
        boolean othersPending = super.isRunning();
        super.runPendingAnimations();
        for (final RecyclerView.ViewHolder holder : mPendingAdds) {
            final View view = holder.itemView;
            mRunningAdds.add(holder);
            ViewCompat.animate(view)
                    .translationX(0)
                    .setInterpolator(mInterpolator)
                    .setDuration(getAddDuration())
                    .setStartDelay(othersPending ? getRemoveDuration() : 0)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(View v) {
                            dispatchAddStarting(holder);
                        }

                        @Override
                        public void onAnimationCancel(View v) {
                            ViewResetUtil.resetView(v);
                        }

                        @Override
                        public void onAnimationEnd(View v) {
                            ViewCompat.animate(v).setListener(null);
                            ViewResetUtil.resetView(v);
                            mRunningAdds.remove(holder);
                            dispatchAddFinished(holder);
                            if (!isRunning()) {
                                dispatchAnimationsFinished();
                            }
                        }
                    })
                    .start();
        }
        mPendingAdds.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        if (mPendingAdds.remove(holder)) {
            ViewResetUtil.resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (int i = mPendingAdds.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = mPendingAdds.remove(i);
            ViewResetUtil.resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(mRunningAdds)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return super.isRunning() || !mPendingAdds.isEmpty() || !mRunningAdds.isEmpty();
    }
}
