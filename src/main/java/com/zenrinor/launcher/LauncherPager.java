/*
 * Lays its child views side by side, one pager width apart, and scrolls horizontally so that page
 * n is shown at scroll X n times the width. A horizontal touch past the slop becomes a drag that
 * moves the scroll within its bounds, and a pull past either end makes that edge glow. On release,
 * finishDrag picks a target page and snapToPage animates a Scroller toward it. computeScroll
 * drives that Scroller, and finishPageMove then commits mNextPage into mCurrentPage. Every scroll
 * change reapplies the page transformer and moves the optional left page, which is reached at
 * scroll X minus one width.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.util.EdgeGlow;

/**
 * A horizontal row of full-size pages, moved with a drag or a fling and snapped to a page. A page
 * transformer, when set, is told on every scroll where each page is (0 = in place, -1 one page to
 * the left, 1 one page to the right).
 */
public class LauncherPager extends ViewGroup {
    /**
     * Snap animation length in milliseconds, as passed to Scroller.startScroll.
     */
    private static final int SNAP_DURATION = 350;
    /**
     * Converted to pixels per second in the constructor, so a density of 3 gives 1500 px/s.
     */
    private static final int MIN_FLING_VELOCITY_DP = 500;

    /**
     * Receives (page.getLeft() - scrollX) / width, computed in applyTransformer.
     */
    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    /**
     * Index of the settled page, kept within 0 to child count minus one whenever it is set.
     */
    protected int mCurrentPage;
    /**
     * Target of the snap in progress; -1 means no snap is pending. finishPageMove copies it into
     * mCurrentPage and resets it.
     */
    private int mNextPage = -1;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    /**
     * Down positions serve the slop test; mLastX holds the X of the previous drag step, so each
     * move scrolls by the difference.
     */
    private float mDownX;
    private float mLastX;
    private float mDownY;
    /**
     * Also set on a touch down while the pages are still animating, so that touch catches the
     * moving pages.
     */
    private boolean mDragging;
    private boolean mTouchEnabled = true;
    private PageTransformer mPageTransformer;
    private final EdgeGlow mLeftGlow = new EdgeGlow();
    private final EdgeGlow mRightGlow = new EdgeGlow();
    // A page left of the first one, kept beside the pager and moved with its scroll.
    private View mLeftPage;
    /**
     * mLeftPageShown is true once the pager has settled on the left page; mToLeftPage marks a snap
     * that is heading there.
     */
    private boolean mLeftPageShown;
    private boolean mToLeftPage;

    public LauncherPager(Context context) {
        this(context, null);
    }

    public LauncherPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledPagingTouchSlop();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * getResources().getDisplayMetrics().density);
        // Children draw in index order.
        setChildrenDrawingOrderEnabled(false);
        mLeftGlow.setColor(getResources().getColor(R.color.i4_edge_glow));
        mRightGlow.setColor(getResources().getColor(R.color.i4_edge_glow));
    }

    /**
     * Sets the page shown left of the first page. It lies beside the pager, at the same place, and
     * follows the pager's scroll; a pull right past the first page brings it in.
     */
    public void setLeftPage(View page) {
        mLeftPage = page;
        syncLeftPage();
    }

    public boolean isLeftPageShown() {
        return mLeftPageShown;
    }

    /**
     * Called once the left page has come fully in.
     */
    protected void onLeftPageShown() {
    }

    private void syncLeftPage() {
        if (mLeftPage != null) {
            // With a width of 1080: at scroll 0 the left page is moved to -1080, just off screen.
            // At scroll -540 it is half in, and at -1080 it is fully in.
            mLeftPage.setTranslationX(Math.min(0, -getPageWidth() - getScrollX()));
            mLeftPage.setVisibility(getScrollX() < 0 ? VISIBLE : INVISIBLE);
        }
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Jumps to the page without animation.
     */
    public void setCurrentPage(int page) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // Drops any pending target so computeScroll cannot commit it later over this jump.
        mNextPage = -1;
        if (getChildCount() == 0) {
            mCurrentPage = 0;
            return;
        }
        int old = mCurrentPage;
        // A jump always lands on a real page, never on the left page.
        mLeftPageShown = mToLeftPage = false;
        // With 3 pages, a request for 7 becomes 2 and a request for -1 becomes 0.
        mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollTo(mCurrentPage * getPageWidth(), 0);
        applyTransformer();
        if (old != mCurrentPage) {
            notifyPageSwitch();
        }
        invalidate();
    }

    public void snapToPage(int page) {
        snapToPage(page, SNAP_DURATION);
    }

    protected void snapToPage(int page, int duration) {
        if (getChildCount() == 0) {
            return;
        }
        // Page -1 is the left page; the current page stays the first one under it.
        mToLeftPage = page < 0 && mLeftPage != null;
        // Page -1 clamps to 0, so mNextPage is the first page either way; without a left page,
        // this is a plain snap to the first page.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        mNextPage = page;
        // With a width of 1080, scroll 1500 and page 1, delta is 1080 - 1500 = -420.
        int delta = (mToLeftPage ? -getPageWidth() : page * getPageWidth()) - getScrollX();
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // Nothing to animate, or the pager is not measured yet, so the target and left page state
        // are committed at once.
        if (delta == 0 || getPageWidth() == 0) {
            finishPageMove();
            return;
        }
        // invalidate leads to computeScroll, which advances the animation each frame.
        mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        invalidate();
    }

    public void setPageTransformer(PageTransformer transformer) {
        // Setting the same transformer again leaves the pages as they are, without a reset.
        if (transformer == mPageTransformer) {
            return;
        }
        mPageTransformer = transformer;
        // A new effect starts from pages in their plain state.
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            page.setRotation(0f);
            page.setRotationX(0f);
            page.setRotationY(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setTranslationY(0f);
        }
        applyTransformer();
    }

    public PageTransformer getPageTransformer() {
        return mPageTransformer;
    }

    /**
     * When false, both touch methods return false and the pager ignores gestures.
     */
    public void setTouchEnable(boolean enable) {
        mTouchEnabled = enable;
    }

    public boolean isPageMoving() {
        return mDragging || !mScroller.isFinished();
    }

    protected int getPageWidth() {
        return getMeasuredWidth();
    }

    /**
     * Called once the pager has settled on mCurrentPage after a move.
     */
    protected void notifyPageSwitch() {
    }

    /**
     * The left page state is settled first, then the target page is committed. After that the
     * transformer runs, and notifyPageSwitch fires only if the index changed. onLeftPageShown
     * fires only when the left page goes from hidden to shown.
     */
    private void finishPageMove() {
        int old = mCurrentPage;
        boolean wasShown = mLeftPageShown;
        mLeftPageShown = mToLeftPage;
        if (mLeftPageShown && !wasShown) {
            onLeftPageShown();
        }
        if (mNextPage >= 0) {
            mCurrentPage = mNextPage;
            mNextPage = -1;
        }
        applyTransformer();
        if (old != mCurrentPage) {
            notifyPageSwitch();
        }
    }

    private void applyTransformer() {
        int width = getPageWidth();
        // A zero width would divide by zero in the position calculation.
        if (mPageTransformer == null || width == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // With a width of 1080 and scroll 1620, page 2 (left 2160) gets 0.5, half a page to
            // the right.
            float position = (page.getLeft() - getScrollX()) / (float) width;
            mPageTransformer.transformPage(page, position);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Every scrollTo, whether from a drag, an animation, a jump or a layout, comes through
        // here, so the pages and the left page follow each one.
        super.onScrollChanged(l, t, oldl, oldt);
        applyTransformer();
        syncLeftPage();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame scrolls and asks for the next frame; the frame on
        // which it finishes settles the move.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
            if (mScroller.isFinished()) {
                finishPageMove();
            }
        } else if (mNextPage >= 0) {
            finishPageMove();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured exactly to the pager's size minus padding; the pager takes the
        // spec sizes whatever their mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(),
                MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i starts i widths to the right: with a width of 1080, page 2 starts at 2160
            // plus the left padding.
            int left = i * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        // The scroll is realigned only when idle, so a layout during a drag or an animation does
        // not jump the pages. The clamp handles removed children: page 4 with 3 children becomes
        // 2.
        if (mScroller.isFinished() && !mDragging) {
            mCurrentPage = Math.max(0, Math.min(mCurrentPage, getChildCount() - 1));
            scrollTo(mLeftPageShown ? -width : mCurrentPage * width, 0);
        }
        applyTransformer();
        syncLeftPage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The glows lie along the left and right edges, drawn turned a quarter.
        mLeftGlow.setSize(h, w);
        mRightGlow.setSize(h, w);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Glows are drawn after the children, so they lie on top of them.
        super.dispatchDraw(canvas);
        boolean more = false;
        if (!mLeftGlow.isFinished()) {
            int save = canvas.save();
            // Moving by scrollX keeps the glow on the visible edge. The origin goes to the
            // bottom-left, and the 270-degree turn runs its x axis up the left edge with its y
            // axis pointing into the pager.
            canvas.translate(getScrollX(), getHeight());
            canvas.rotate(270);
            more |= mLeftGlow.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (!mRightGlow.isFinished()) {
            int save = canvas.save();
            // Origin at the top-right; turned 90 degrees, the x axis runs down the right edge and
            // the y axis points inward.
            canvas.translate(getScrollX() + getWidth(), 0);
            canvas.rotate(90);
            more |= mRightGlow.draw(canvas);
            canvas.restoreToCount(save);
        }
        // A true result from either draw asks for another frame, so the glow keeps fading.
        if (more) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled || getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // Returning true here takes the touch from the children and routes it to
                // onTouchEvent.
                mDragging = !mScroller.isFinished();
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // Only a mainly horizontal move past the slop starts a drag; vertical moves stay
                // with the children.
                if (dx > mTouchSlop && dx > dy) {
                    mDragging = true;
                    mLastX = ev.getX();
                    // Stops ancestors from taking the gesture once the pager drags.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    finishDrag(ev);
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled || getChildCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the moving pages where they are and treats the touch as a drag at once.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    mDragging = true;
                }
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // Claiming the down is what delivers the rest of the gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                if (mDragging) {
                    // A finger moving 30 px left gives +30, which scrolls toward higher pages.
                    int delta = (int) (mLastX - ev.getX());
                    mLastX = ev.getX();
                    int max = (getChildCount() - 1) * getPageWidth();
                    // With 3 pages and a width of 1080 the range is 0 to 2160, or -1080 to 2160
                    // when a left page is set.
                    int min = mLeftPage != null ? -getPageWidth() : 0;
                    int x = Math.max(min, Math.min(max, getScrollX() + delta));
                    // Pulled past the first or the last page: that edge glows.
                    if (getScrollX() + delta != x && getPageWidth() > 0) {
                        EdgeGlow glow = getScrollX() + delta < 0 ? mLeftGlow : mRightGlow;
                        // The pull is the overshoot as a fraction of a page: a scroll of 0 moved
                        // by -54, with no left page, pulls the left glow by 0.05.
                        glow.pull(Math.abs(getScrollX() + delta - x) / (float) getPageWidth());
                        invalidate();
                    }
                    scrollTo(x, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling lets both glows fade.
                mLeftGlow.release();
                mRightGlow.release();
                if (mDragging) {
                    finishDrag(ev);
                } else {
                    // A tap with no drag only frees the tracker.
                    releaseVelocity();
                }
                return true;
        }
        return true;
    }

    /**
     * A fling goes one page in its direction; a slow release goes to the page that shows most.
     */
    private void finishDrag(MotionEvent ev) {
        int width = getPageWidth();
        int velocity = 0;
        if (mVelocityTracker != null) {
            // Velocity in pixels per second, capped at the system maximum fling speed.
            mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
            velocity = (int) mVelocityTracker.getXVelocity();
        }
        int target;
        // On the left page the current index counts as -1, so a leftward fling targets 0 and a
        // rightward one targets -2, which snapToPage treats as the left page.
        int current = mLeftPageShown ? -1 : mCurrentPage;
        // A cancel never flings. A positive velocity (finger moving right) goes back one page.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFlingVelocity) {
            target = velocity > 0 ? current - 1 : current + 1;
        } else {
            // floorDiv rounds toward minus infinity: with a width of 1080, scroll 1700 gives 2 and
            // scroll -600 gives -1, the left page.
            target = width == 0 ? current : Math.floorDiv(getScrollX() + width / 2, width);
        }
        mDragging = false;
        releaseVelocity();
        // Targets past either end are clamped by snapToPage, so a fling on the last page stays
        // there.
        snapToPage(target);
    }

    private void trackVelocity(MotionEvent ev) {
        // The tracker is obtained on the first event and recycled by releaseVelocity when the
        // gesture ends.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocity() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
