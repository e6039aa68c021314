/*
 * The header's topMargin is the only position state: moving it shifts header, content and footer
 * together. Minus the header height is the resting position, 0 shows the whole header, and minus
 * header-plus-footer height brings the footer into view. onInterceptTouchEvent decides whether a
 * drag belongs here and records the direction and starting margin. onTouchEvent then moves the
 * margin and swaps labels between pull and release states. On release past a threshold the
 * matching end enters REFRESHING and its listener runs.
 */
package cn.raldavel.fresh.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.raldavel.fresh.common.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的容器。
 * 布局里只放一个内容子控件（ListView / GridView / ScrollView，高度 match_parent，不用 weight），
 * 本控件在它上面加头部、下面加尾部。头部用负的 topMargin 藏起来，拖动时改 topMargin：
 * 内容在顶部时下拉超过头部高度松手 → onHeaderRefresh；内容在底部时上拉超过尾部高度松手 → onFooterRefresh。
 * 数据回来后调用 onHeaderRefreshComplete / onFooterRefreshComplete（或 revert）收起。
 */
public class PullToRefreshView extends LinearLayout {

    /** 一次加载的来由：首次加载、下拉刷新、上拉加载更多 */
    public enum FreshActionType {
        NONE, REFRESH, LOAD_MORE
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    // 头部/尾部的状态
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;

    // 拖动方向
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private View mHeaderView;
    private View mFooterView;
    private View mContentView;
    private int mHeaderHeight;
    private int mFooterHeight;

    private ImageView mHeaderImage;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    private TextView mHeaderUpdatedAt;
    private ImageView mFooterImage;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;

    /**
     * Each end goes from PULL_TO_REFRESH to RELEASE_TO_REFRESH during a drag and to REFRESHING on
     * release. While either end is REFRESHING, no new drag is claimed.
     */
    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    /**
     * Set when a drag is claimed and cleared on up or cancel; the move branch treats any value
     * other than PULL_DOWN as an upward pull.
     */
    private int mPullState = PULL_NONE;
    /** 按下时的 y（屏幕坐标） */
    private int mLastY;
    /** 开始拖动时头部的 topMargin */
    private int mStartMargin;
    /**
     * Finger travel in pixels below which a drag is not claimed, so taps and small jitters still
     * reach the content.
     */
    private int mTouchSlop;

    /**
     * Read only when a drag starts, so switching one off mid-drag does not stop the current pull.
     */
    private boolean mCanPullHeader = true;
    private boolean mCanPullFooter = true;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical stacking is what lets the header's negative margin pull the content and footer
        // upward with it.
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
        mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
        // Measured unconstrained before any layout pass, because the hiding margin needs the
        // height right away.
        mHeaderHeight = measureHeight(mHeaderView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // The margin equals minus the height, so a 100px header rests at -100, just above the top
        // edge.
        params.topMargin = -mHeaderHeight;
        addView(mHeaderView, params);

        mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
        mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
        mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        // Only measured here; XML children are added after the constructor runs, so adding the
        // footer now would place it before the content.
        mFooterHeight = measureHeight(mFooterView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 0 是头部，1 是布局里给的内容控件；尾部放在最后，平时在可见区域之外
        mContentView = getChildAt(1);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
    }

    private static int measureHeight(View view) {
        // Size 0 with UNSPECIFIED lets the view report its natural height.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    public void setCanPullHeader(boolean canPullHeader) {
        mCanPullHeader = canPullHeader;
    }

    public void setCanPullFooter(boolean canPullFooter) {
        mCanPullFooter = canPullFooter;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Raw screen y is used because this view's children move with the margin, and local
        // coordinates would shift under the finger.
        int y = (int) e.getRawY();
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The down position is kept for the whole gesture; every delta is measured from it,
            // not from the previous move.
            mLastY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            // Returning true takes the rest of the gesture away from the content child, so further
            // events arrive in onTouchEvent.
            if (isRefreshViewScroll(y - mLastY)) {
                return true;
            }
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = y;
            // Consuming the down ensures the following moves come here when no child took the
            // gesture.
            return true;
        case MotionEvent.ACTION_MOVE:
            // A drag that still doesn't qualify is swallowed without moving anything.
            if (mPullState == PULL_NONE && !isRefreshViewScroll(y - mLastY)) {
                return true;
            }
            // 头部跟着手指走一半的距离
            int topMargin = mStartMargin + (y - mLastY) / 2;
            if (mPullState == PULL_DOWN) {
                // Clamped so pulling down never raises the header above its resting margin. With a
                // 100px header, a 240px drag gives -100 + 120 = 20, which reaches 0 and switches
                // to the release label.
                headerPrepareToRefresh(Math.max(topMargin, -mHeaderHeight));
            } else {
                // The margin is capped at the resting value, so reversing cannot reveal the
                // header. With header 100 and footer 80, a 160px upward drag gives -180, the
                // footer threshold.
                footerPrepareToRefresh(Math.min(topMargin, -mHeaderHeight));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The release decision uses the margin actually reached, so it matches the label the
            // user saw.
            int margin = getHeaderTopMargin();
            if (mPullState == PULL_DOWN) {
                if (margin >= 0) {
                    headerRefreshing();
                } else {
                    setHeaderTopMargin(-mHeaderHeight);
                }
            } else if (mPullState == PULL_UP) {
                // The footer is fully shown once the margin is at least header plus footer height
                // below zero.
                if (-margin >= mHeaderHeight + mFooterHeight) {
                    footerRefreshing();
                } else {
                    setHeaderTopMargin(-mHeaderHeight);
                }
            }
            // Cleared even when no pull was active, so each gesture must qualify anew.
            mPullState = PULL_NONE;
            return true;
        }
        return super.onTouchEvent(e);
    }

    /** 判断这次拖动是不是该由本控件处理（内容在顶部往下拉，或在底部往上拉） */
    private boolean isRefreshViewScroll(int deltaY) {
        // No pull starts while either end is refreshing, before the content child is known, or
        // within touch slop.
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING
                || mContentView == null || Math.abs(deltaY) < mTouchSlop) {
            return false;
        }
        // Down drags need the content at its top and up drags need it at its bottom; anything else
        // is left to the content.
        if (deltaY > 0 && mCanPullHeader && isContentAtTop()) {
            mPullState = PULL_DOWN;
        } else if (deltaY < 0 && mCanPullFooter && isContentAtBottom()) {
            mPullState = PULL_UP;
        } else {
            return false;
        }
        // Baseline margin to which onTouchEvent adds half the finger travel.
        mStartMargin = getHeaderTopMargin();
        return true;
    }

    private boolean isContentAtTop() {
        if (mContentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) mContentView;
            View first = list.getChildAt(0);
            // A list with no laid-out child counts as being at the top; otherwise position 0 must
            // be visible and not scrolled above the top padding.
            return first == null
                    || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
        }
        // Other content, such as a ScrollView, is at the top when its scroll offset is 0.
        return mContentView.getScrollY() <= 0;
    }

    private boolean isContentAtBottom() {
        if (mContentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) mContentView;
            View last = list.getChildAt(list.getChildCount() - 1);
            // An empty list has no last child, so it never counts as being at the bottom and
            // cannot load more.
            return last != null && list.getLastVisiblePosition() == list.getCount() - 1
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        if (mContentView instanceof ScrollView) {
            View child = ((ScrollView) mContentView).getChildAt(0);
            return child == null
                    || child.getMeasuredHeight() <= mContentView.getHeight() + mContentView.getScrollY();
        }
        // Any other content type counts as always being at the bottom.
        return true;
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        // Setting the params again requests a new layout so the shifted position takes effect.
        mHeaderView.setLayoutParams(params);
    }

    private void headerPrepareToRefresh(int topMargin) {
        setHeaderTopMargin(topMargin);
        // Label and arrow change only when the margin crosses 0, not on every move.
        if (topMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
            mHeaderText.setText("松开刷新");
            mHeaderImage.setRotation(180);
            mHeaderState = RELEASE_TO_REFRESH;
        } else if (topMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
            mHeaderText.setText("下拉刷新");
            mHeaderImage.setRotation(0);
            mHeaderState = PULL_TO_REFRESH;
        }
    }

    private void footerPrepareToRefresh(int topMargin) {
        setHeaderTopMargin(topMargin);
        // Same pattern as the header, with the threshold at header plus footer height.
        if (-topMargin >= mHeaderHeight + mFooterHeight && mFooterState != RELEASE_TO_REFRESH) {
            mFooterText.setText("松开加载更多");
            mFooterImage.setRotation(180);
            mFooterState = RELEASE_TO_REFRESH;
        } else if (-topMargin < mHeaderHeight + mFooterHeight && mFooterState != PULL_TO_REFRESH) {
            mFooterText.setText("上拉加载更多");
            mFooterImage.setRotation(0);
            mFooterState = PULL_TO_REFRESH;
        }
    }

    private void headerRefreshing() {
        mHeaderState = REFRESHING;
        // Holds the whole header in view while the listener loads.
        setHeaderTopMargin(0);
        mHeaderImage.setVisibility(View.GONE);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderText.setText("正在刷新...");
        if (mOnHeaderRefreshListener != null) {
            // Called synchronously from the touch-up handling, on the UI thread.
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterState = REFRESHING;
        // Keeps the footer in view while loading.
        setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
        mFooterImage.setVisibility(View.GONE);
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterText.setText("正在加载...");
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /** 下拉刷新结束：收起头部，记下更新时间 */
    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-mHeaderHeight);
        mHeaderImage.setRotation(0);
        mHeaderImage.setVisibility(View.VISIBLE);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderText.setText("下拉刷新");
        // The time is stamped only after a real pull refresh, so a revert for a first load leaves
        // it untouched.
        if (mHeaderState == REFRESHING) {
            mHeaderUpdatedAt.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
            mHeaderUpdatedAt.setVisibility(View.VISIBLE);
        }
        mHeaderState = PULL_TO_REFRESH;
    }

    /** 上拉加载结束：收起尾部 */
    public void onFooterRefreshComplete() {
        setHeaderTopMargin(-mHeaderHeight);
        mFooterImage.setRotation(0);
        mFooterImage.setVisibility(View.VISIBLE);
        mFooterProgress.setVisibility(View.GONE);
        mFooterText.setText("上拉加载更多");
        mFooterState = PULL_TO_REFRESH;
    }

    /** 结束与 type 对应的状态：REFRESH 收起头部，LOAD_MORE 收起尾部，NONE 两个都收起 */
    public void revert(FreshActionType type) {
        // Both complete methods reset their views unconditionally, so calling one when nothing is
        // loading just restores the resting layout.
        if (type != FreshActionType.LOAD_MORE) {
            onHeaderRefreshComplete();
        }
        if (type != FreshActionType.REFRESH) {
            onFooterRefreshComplete();
        }
    }
}
