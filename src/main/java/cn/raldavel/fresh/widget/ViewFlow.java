/*
 * Horizontal pager over an Adapter that keeps at most three children, the current position and its
 * neighbours, placed one view width apart. It moves between them by scrolling the view itself. A
 * drag scrolls the content; on release snapTo animates to a neighbour or back to the current page.
 * When the animation ends, setSelection resets the scroll to 0 and fillViews rebuilds the children
 * around the new mCurrent. The auto-flow runnable on the main-thread handler re-posts itself every
 * mTimeSpan ms and steps through the same snapTo path, wrapping to position 0 through
 * setSelection. It is removed on detach and posted again on attach if auto flow was started.
 */
package cn.raldavel.fresh.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向翻页的广告图控件（banner）：一页一个 adapter 的 view，手指左右滑动翻页，
 * startAutoFlowTimer 之后每 timeSpan 毫秒自动翻到下一页（到最后一页后回到第一页）。
 * 只保留当前页和左右各一页的 view。高度 = 宽度 * gapScale（父布局给定高度时用给定的）。
 * 圆点指示器的页数为 sideBuffer（实际图片数），当前点为 当前位置 % sideBuffer。
 */
public class ViewFlow extends AdapterView<Adapter> {

    private Adapter mAdapter;
    /** 当前页在 adapter 中的位置 */
    private int mCurrent;
    /** 第一个子 view 对应的位置 */
    private int mFirstPos;
    /**
     * Number of indicator dots. While it is 0 the indicator receives count 0 and draws nothing.
     */
    private int mSideBuffer;
    /**
     * Height-to-width ratio used when the height is not exact. It starts at 0, so a ViewFlow
     * without setGapScale and without an exact height measures 0 px high.
     */
    private float mGapScale;
    /**
     * Delay in ms between auto-flow steps. A new value applies from the next re-post, not to a run
     * already scheduled.
     */
    private long mTimeSpan = 3000;
    private CircleFlowIndicator mIndicator;

    private int mTouchSlop;
    private float mDownX;
    /**
     * Set once horizontal movement passes the touch slop. It makes onInterceptTouchEvent take the
     * gesture from the children and makes the auto-flow step skip its turn.
     */
    private boolean mDragging;
    /**
     * Non-null only while a snap animation runs; onAnimationEnd clears it before selecting the
     * page.
     */
    private ValueAnimator mAnimator;

    /**
     * Remembers that auto flow was started, so onAttachedToWindow can resume the loop after a
     * detach.
     */
    private boolean mAutoFlow;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFlowRunnable = new Runnable() {
        @Override
        public void run() {
            // 手指在拖或上一次翻页还没做完时，这一轮不翻
            if (!mDragging && mAnimator == null && mAdapter != null && mAdapter.getCount() > 0) {
                // Past the last position it jumps to 0 without animation: with 5 items, mCurrent 4
                // gives next 5, which calls setSelection(0).
                int next = mCurrent + 1;
                if (next >= mAdapter.getCount()) {
                    setSelection(0);
                } else {
                    snapTo(next);
                }
            }
            // Re-posted even when the step was skipped, so the loop keeps running until
            // removeCallbacks.
            mHandler.postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public float getGapScale() {
        return mGapScale;
    }

    public void setGapScale(float gapScale) {
        mGapScale = gapScale;
        requestLayout();
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    /** 实际的页数（圆点个数） */
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
        updateIndicator();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
        updateIndicator();
    }

    /** 开始自动翻页 */
    public void startAutoFlowTimer() {
        mAutoFlow = true;
        // Removing first keeps a single pending runnable when this is called again, as
        // onAttachedToWindow does.
        mHandler.removeCallbacks(mFlowRunnable);
        mHandler.postDelayed(mFlowRunnable, mTimeSpan);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoFlow) {
            startAutoFlowTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the loop while detached; mAutoFlow stays true so reattaching restarts it.
        mHandler.removeCallbacks(mFlowRunnable);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // Children of the previous adapter are dropped here, so fillViews never offers them as
        // convertView to the new adapter.
        removeAllViewsInLayout();
        mFirstPos = 0;
        mCurrent = 0;
        fillViews();
    }

    @Override
    public View getSelectedView() {
        // Offset of mCurrent among the kept children: mCurrent 4 with mFirstPos 3 gives child 1,
        // and no children gives null.
        int index = mCurrent - mFirstPos;
        return index < getChildCount() ? getChildAt(index) : null;
    }

    @Override
    public void setSelection(int position) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mCurrent = position;
        // Scroll returns to 0 because layoutChildren places the new current page at x 0.
        scrollTo(0, 0);
        fillViews();
    }

    /** 按当前页重新摆放子 view：已有的位置沿用原 view，新位置向 adapter 要（复用移出去的 view） */
    private void fillViews() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // The window is clamped to the adapter range. mCurrent 0 with 5 items gives 0..1, and an
        // empty adapter gives 0..-1, so no view is added.
        int first = Math.max(mCurrent - 1, 0);
        int last = Math.min(mCurrent + 1, count - 1);
        View[] keep = new View[3];
        List<View> spare = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            int pos = mFirstPos + i;
            // A child already showing a position inside the new window is kept in slot pos -
            // first; the others become convertView candidates.
            if (pos >= first && pos <= last) {
                keep[pos - first] = getChildAt(i);
            } else {
                spare.add(getChildAt(i));
            }
        }
        // Everything is detached and re-added in position order, so child i always shows position
        // mFirstPos + i.
        removeAllViewsInLayout();
        for (int pos = first; pos <= last; pos++) {
            View child = keep[pos - first];
            if (child == null) {
                // A position that had no child is asked of the adapter, reusing a view that left
                // the window when one is available.
                child = mAdapter.getView(pos, spare.isEmpty() ? null : spare.remove(0), this);
            }
            addViewInLayout(child, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        }
        mFirstPos = first;
        // Laid out directly because addViewInLayout was told not to request a layout.
        layoutChildren();
        invalidate();
        updateIndicator();
    }

    private void updateIndicator() {
        if (mIndicator != null) {
            // mSideBuffer 3 with mCurrent 4 gives dot 1 of 3.
            mIndicator.setCurrent(mSideBuffer > 0 ? mCurrent % mSideBuffer : 0, mSideBuffer);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width 1080 with mGapScale 0.5 gives a height of 540 unless the parent fixes the height
        // exactly.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (width * mGapScale);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /** 每页占满整个控件，当前页在 0，左边一页在 -宽度，右边一页在 +宽度 */
    private void layoutChildren() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With width 1080, mFirstPos 2 and mCurrent 3, the children sit at -1080, 0 and 1080,
            // so scrolling by one width shows a neighbour.
            int left = (mFirstPos + i - mCurrent) * width;
            child.measure(wSpec, hSpec);
            child.layout(left, 0, left + width, height);
        }
    }

    /** 滑动到 page 页（相邻页或当前页），结束后以它为当前页 */
    private void snapTo(final int page) {
        if (mAnimator != null) {
            // Ending a running animation selects its page first; this call then animates from that
            // settled state.
            mAnimator.end();
        }
        // Before the first layout there is no width to animate across, so the page is selected at
        // once.
        if (getWidth() == 0) {
            setSelection(page);
            return;
        }
        // Animates scrollX from where a drag left it to the target's offset. At width 1080 this is
        // from 400 to 1080 for the next page, or from 400 back to 0 for the current one.
        mAnimator = ValueAnimator.ofInt(getScrollX(), (page - mCurrent) * getWidth());
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before setSelection so its cancel check finds no animator.
                mAnimator = null;
                setSelection(page);
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDown(ev.getX());
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                mDragging = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragging = false;
            break;
        }
        // Once dragging starts, returning true takes the rest of the gesture from the children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDown(x);
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                mDragging = true;
            }
            if (mDragging) {
                // 第一页不能再往左拉，最后一页不能再往右拉
                int min = mCurrent > 0 ? -getWidth() : 0;
                int max = mCurrent < mAdapter.getCount() - 1 ? getWidth() : 0;
                // Content moves opposite to the finger: moving left by 300 px gives scrollX 300
                // and shows part of the next page.
                scrollTo(Math.max(min, Math.min(max, (int) (mDownX - x))), 0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // 拉过四分之一宽度就翻页，否则弹回
            int scrollX = getScrollX();
            // At width 1080 the threshold is 270, so a 300 px pull to the left moves to mCurrent +
            // 1.
            if (mDragging && scrollX > getWidth() / 4) {
                snapTo(mCurrent + 1);
            } else if (mDragging && scrollX < -getWidth() / 4) {
                snapTo(mCurrent - 1);
            } else {
                // A tap or short drag also goes through snapTo, so the scroll is reset by
                // setSelection when it ends.
                snapTo(mCurrent);
            }
            mDragging = false;
            break;
        }
        // Always consuming keeps the MOVE and UP events coming after DOWN.
        return true;
    }

    /** 按下：正在进行的翻页动画直接做完，从当前页开始拖 */
    private void touchDown(float x) {
        if (mAnimator != null) {
            // Ending rather than cancelling lands on the animation's page with scroll 0, so the
            // drag starts from a settled layout.
            mAnimator.end();
        }
        mDownX = x;
        mDragging = false;
    }
}
