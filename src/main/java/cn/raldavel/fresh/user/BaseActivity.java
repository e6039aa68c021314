/*
 * Serves as the base class for the app's screens. It drops the window title, reads an
 * isPushActivity flag from the launching extras, and offers initHeader overloads that fill a
 * shared title bar with the back arrow, title and right button. Receivers are registered with a
 * LocalBroadcastManager. finish, startActivity and startActivityForResult add slide animations,
 * and subclasses that call initHeader must have ivBack, tvTitle and btnRight in their layout.
 */
package cn.raldavel.fresh.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.utils.Utils;

public class BaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate and re-fetched lazily by the receiver methods if it is still null.
	 */
	public LocalBroadcastManager localBroadcastManager = null;

	/**
	 * Read by the back arrow so a push-opened order detail can return to the order list instead of
	 * just closing.
	 */
	public boolean isPushActivity = false; // 标识是否从推送界面Push

	protected void onCreate(Bundle savedInstanceState) {
		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Runs after requestWindowFeature because window features must be requested before content
		// is added, and subclasses that call super first and set content later depend on this.
		super.onCreate(savedInstanceState);

		getKeyValue(); // 获取bundle中的值
	}

	// 获取bundle中的值
	private void getKeyValue() {
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			// 是否push跳转
			if (bun.containsKey("isPushActivity")) {
				try {
					// The value must be stored as a String. Boolean.parseBoolean gives true only
					// for "true" in any letter case, and false for null or any other text.
					isPushActivity = Boolean.parseBoolean(bun
							.getString("isPushActivity"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 
	 * 初始化标题条
	 * @param tag String
	 * @param isShowingLeft boolean
	 * @param isShowRight boolean
	 * @param rightDrawableId Integer
	 * @param rightClickListener View.OnClickListener
	 */
	private void initHeader(String tag, boolean isShowingLeft, boolean isShowRight,
			Integer rightDrawableId, OnClickListener rightClickListener) {
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		if (!isShowingLeft) {
			ivBack.setVisibility(View.GONE);
		}
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// 从推送打开的订单详情返回时跳转到订单列表
				if (isPushActivity && BaseActivity.this  instanceof MyOrderDetailActivity) {
					Intent intent = new Intent(BaseActivity.this,
							MyOrderActivity.class);
					intent.putExtra("isPushActivity", Boolean.TRUE.toString());
					startActivity(intent);
					finish();
				} else {
					finish();
				}
			}
		});

		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(tag);

		// 右按钮
		Button btnRight = (Button) findViewById(R.id.btnRight);
		// With a drawable id the button gets that background and no text, but its visibility is
		// left as the layout set it. isShowRight only matters when no drawable is given.
		if (rightDrawableId != null) {
			try {
				btnRight.setBackgroundResource(rightDrawableId);
				btnRight.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (isShowRight) {
			btnRight.setVisibility(View.VISIBLE);
		}
		// The listener is attached whatever the visibility, so a hidden button keeps its handler.
		if (rightClickListener != null) {
			btnRight.setOnClickListener(rightClickListener);
		}
	}

	/** 
	 * 只显示标题和左按钮
	 * @param tag String
	 */
	protected void initHeader(String tag) {
		initHeader(tag, true, false, null, null);
	}

	/** 
	 * 显示标题和右按钮
	 * @param tag String
	 * @param rightClickListener View.OnClickListener(提供右按钮功能)
	 */
	protected void initHeader(String tag, OnClickListener rightClickListener) {
		initHeader(tag, true, true, null, rightClickListener);
	}

	/** 
	 * 显示标题和自定义是否显示左按钮
	 * @param tag String
	 * @param isShowingLeft boolean
	 */
	protected void initHeader(String tag, boolean isShowingLeft) {
		initHeader(tag, isShowingLeft, false, null, null);
	}

	/** 
	 * 显示标题和右按钮背景Drawable
	 * @param tag String 标题内容
	 * @param rightDrawableId int 右按钮背景Drawable
	 * @param rightClickListener OnClickListener 右按钮事件监听
	 */
	protected void initHeader(String tag, Integer rightDrawableId,
			OnClickListener rightClickListener) {
		// Passes isShowRight true, which only takes effect if rightDrawableId is null.
		initHeader(tag, true, true, rightDrawableId, rightClickListener);
	}

	/**注册接收器
	 * @param receiver
	 * @param action
	 */
	public void registerNewReceiver(BroadcastReceiver receiver, String action) {
		// Registers only when a receiver is given and Utils.stringIsValid accepts the action;
		// otherwise the call does nothing.
		if (receiver != null && Utils.stringIsValid(action)) {
			if (localBroadcastManager == null) {
				localBroadcastManager = LocalBroadcastManager.getInstance(this);
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			localBroadcastManager.registerReceiver(receiver, intentFilter);
		}
	}

	/**注册接收器
	 * @param receiver
	 * @param action
	 */
	public void registerBundleReceiver(BroadcastReceiver receiver, String action) {
		// Works the same as registerNewReceiver: one local filter for a single action.
		if (receiver != null && Utils.stringIsValid(action)) {
			if (localBroadcastManager == null) {
				localBroadcastManager = LocalBroadcastManager.getInstance(this);
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			localBroadcastManager.registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * This has the same signature as the platform's Context method, so any call to
	 * unregisterReceiver on these activities removes the receiver from the local manager only.
	 */
	public void unregisterReceiver(BroadcastReceiver receiver) {
		if (localBroadcastManager == null) {
			localBroadcastManager = LocalBroadcastManager.getInstance(this);
		}
		if (receiver != null) {
			localBroadcastManager.unregisterReceiver(receiver);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		// The slide is set right after finishing so the closing screen moves out to the right.
		overridePendingTransition(R.anim.anim_slide_from_left,
				R.anim.anim_slide_to_right);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#startActivityForResult(android.content.Intent, int, android.os.Bundle)
	 */
	@SuppressLint("NewApi")
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		// Uses the same slide as startActivity, so a new screen enters from the right.
		overridePendingTransition(R.anim.anim_slide_from_right,
				R.anim.anim_slide_to_left);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#startActivity(android.content.Intent)
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_from_right,
				R.anim.anim_slide_to_left);
	}

}
