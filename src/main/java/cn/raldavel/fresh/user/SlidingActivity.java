/*
 * Implements a slide-out left menu by sliding the content panel sideways through its left margin.
 * initValues sizes the menu and puts the content at margin 0. onTouch drags the content with the
 * finger and, on release, picks menu or content from the drag direction, distance and velocity.
 * ScrollTask animates the margin step by step and sets isLeftLayoutVisible when done. The views
 * R.id.app, R.id.slide and R.id.btn_menu must be findable when this onCreate runs.
 */
package cn.raldavel.fresh.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.raldavel.fresh.user.fragment.MaskLinearLayout;

public abstract class SlidingActivity extends AmapActivity implements View.OnTouchListener {
	private LinearLayout leftLayout;
	private MaskLinearLayout rightLayout;
	private RelativeLayout.LayoutParams leftParams;
	private RelativeLayout.LayoutParams rightParams;
	private int screenWidth;
	private int leftEdge; // 主内容的左边缘
	private int rightEdge = 0; // 主内容的右边缘
	private float xDown;
	private float xMove;
	private float xUp;
	private boolean isLeftLayoutVisible;
	/**
	 * Replaced in initValues by a third of the screen width; on a 1080 px screen that is 360, so
	 * the menu is 720 px wide.
	 */
	private int leftLayoutPadding = 200; // 主内容离左边缘距离
	private final int ADD_MASK_WHAT = 1;
	private final int REMOVE_MASK_WHAT = 2;
	/**
	 * ScrollTask.doInBackground runs off the UI thread, so it posts mask changes here instead of
	 * touching the view directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_MASK_WHAT:
				rightLayout.enableMask(true);
				break;
			case REMOVE_MASK_WHAT:
				rightLayout.enableMask(false);
				break;
			default:
				break;
			}
		}
	};

	// 给滑动菜单滑动的速度值
	public static final int SNAP_VELOCITY = 200;
	// 追踪滑动的速度
	private VelocityTracker mVelocityTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initValues();
		Button slide = (Button) findViewById(R.id.btn_menu);
		slide.setOnClickListener(sideOnClickListener);
	}

	private void initValues() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		leftLayoutPadding = Math.round(screenWidth * 1.0f / 3);
		rightLayout = (MaskLinearLayout) findViewById(R.id.app);
		leftLayout = (LinearLayout) findViewById(R.id.slide);
		rightLayout.setOnTouchListener(this);
		leftParams = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
		rightParams = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
		// 设置左侧菜单栏的宽度
		leftParams.width = screenWidth - leftLayoutPadding;
		// Margin 0 means the menu starts hidden; the content keeps the full screen width so
		// changing the margin slides it rather than squeezing it.
		leftEdge = 0;
		rightEdge = screenWidth;
		rightParams.leftMargin = leftEdge;
		rightParams.width = screenWidth;
		rightLayout.setLayoutParams(rightParams);

		try {
			// Callers can open the activity with the menu already sliding open; a missing extra
			// defaults to false.
			boolean isShowingMenu = getIntent().getBooleanExtra("isShowingMenu", false);
			if (isShowingMenu) {
				scrollToMenu();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event goes into the tracker; it is created lazily and recycled on ACTION_UP, so
		// each gesture is measured separately.
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the touched view itself moves during the
			// drag, which would distort view-relative X values.
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			int distanceX = (int) (xMove - xDown);
			// 向右滑动超过10像素时添加蒙层
			if (distanceX > 10) {
				rightLayout.enableMask(true);
			}
			// With the menu open the drag is measured from the open position, e.g. menu 720 px and
			// a 200 px leftward drag gives margin 520.
			if (isLeftLayoutVisible) {
				rightParams.leftMargin = leftLayout.getLayoutParams().width + distanceX;
			} else {
				rightParams.leftMargin = distanceX;
			}
			// Clamps the margin to the range 0 to the menu width, so the content never slides past
			// either end.
			if (rightParams.leftMargin < 0) {
				rightParams.leftMargin = 0;
			} else if (rightParams.leftMargin > leftParams.width) {
				rightParams.leftMargin = leftParams.width;
			}
			// A negative right margin of the same size keeps the content at full width while it is
			// pushed partly off screen.
			rightParams.rightMargin = -rightParams.leftMargin;
			rightLayout.setLayoutParams(rightParams);
			break;
		case MotionEvent.ACTION_UP:
			xUp = event.getRawX();
			// A rightward release on a closed menu opens it only if far or fast enough, otherwise
			// snaps back; a leftward release on an open menu works the other way.
			if (wantToShowMenu()) {
				if (shouldScrollToMenu()) {
					scrollToMenu();
				} else {
					scrollToContent();
				}
			} else if (wantToShowContent()) {
				if (shouldScrollToContent()) {
					scrollToContent();
				} else {
					scrollToMenu();
				}
			} else if (!isLeftLayoutVisible) {
				// back where the content is: the scroll ends there and takes the mask off
				scrollToContent();
			}
			recycleVelocityTracker();
			break;
		}
		// Consuming every event is what keeps ACTION_MOVE and ACTION_UP arriving after
		// ACTION_DOWN.
		return true;
	}

	private boolean wantToShowContent() {
		return xUp - xDown < 0 && isLeftLayoutVisible;
	}

	private boolean wantToShowMenu() {
		return xUp - xDown > 0 && !isLeftLayoutVisible;
	}

	private boolean shouldScrollToMenu() {
		// On a 1080 px screen this needs a rightward drag over 540 px or a speed over 200 px/s.
		return xUp - xDown > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}

	private boolean shouldScrollToContent() {
		// On a 1080 px screen the threshold is 360 - 540 = -180, so a leftward drag longer than
		// 180 px, or a fast flick, closes the menu.
		return xUp - xDown < leftLayoutPadding - screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}

	private void scrollToMenu() {
		new ScrollTask().execute(80);
	}

	private void scrollToContent() {
		new ScrollTask().execute(-80);
	}

	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * computeCurrentVelocity(1000) gives pixels per second; the absolute value is enough because
	 * direction was already checked by wantToShowMenu or wantToShowContent.
	 */
	private int getScrollVelocity() {
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		// Nulling the reference makes createVelocityTracker obtain a fresh tracker for the next
		// gesture.
		mVelocityTracker = null;
	}

	private void sleep(long millisecond) {
		try {
			Thread.sleep(millisecond);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Integer argument is the step in pixels per 20 ms tick: positive opens, negative closes.
	 * For a 720 px menu opening from 0, margins 80 through 720 are published, then 800 clamps to
	 * 720 and ends the loop.
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... speed) {
			handler.sendEmptyMessage(ADD_MASK_WHAT);
			int leftMargin = rightParams.leftMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
			while (true) {
				leftMargin = leftMargin + speed[0];
				if (leftMargin > leftParams.width) {
					leftMargin = leftParams.width;
					break;
				}
				if (leftMargin < 0) {
					leftMargin = 0;
					break;
				}
				publishProgress(leftMargin);
				// 为了要有滚动效果产生，每次循环使线程睡眠20毫秒，这样肉眼才能够看到滚动动画。
				sleep(20);
			}
			// The flag is set on the background thread before onPostExecute runs, so the mask
			// check there sees the new state.
			if (speed[0] > 0) {
				isLeftLayoutVisible = true;
			} else {
				isLeftLayoutVisible = false;
			}
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			rightParams.leftMargin = leftMargin[0];
			rightParams.rightMargin = -rightParams.leftMargin;
			rightLayout.setLayoutParams(rightParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			rightParams.leftMargin = leftMargin;
			rightParams.rightMargin = -rightParams.leftMargin;
			rightLayout.setLayoutParams(rightParams);
			if (!isLeftLayoutVisible) {
				handler.sendEmptyMessage(REMOVE_MASK_WHAT);
			}
		}
	}

	public View.OnClickListener sideOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The menu button toggles: it closes an open menu and opens a closed one.
			if (isLeftLayoutVisible) {
				// 已经打开则关闭
				rightLayout.enableMask(false);
				scrollToContent();
			} else {
				scrollToMenu();
			}
		}
	};
}
