/*
 * Splash screen that goes full screen, sets up push, starts the network location service, logs app
 * use and installs a crash handler. It then schedules a switch to HomeActivity after 2.8 s through
 * mHandler. If it was launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT it finishes at once. The finish
 * and startActivity overrides add a slide animation to every transition out of this screen.
 */
package cn.raldavel.fresh.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import cn.raldavel.fresh.common.CustomerPushUtils;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.LoadUtils;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.location.NetworkLocationService;

public class StartMainActivity extends Activity {

	private static final int SWITCH_MAINACTIVITY = 1000;
	private static final int SWITCH_GUIDACTIVITY = 1001;

	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start_main);

		new CustomerPushUtils(StartMainActivity.this).initPushConfig(true);
		startLocation();
		Utils.commitAppUsedLog(this, Utils.createLogDTO(this, EnumConst.AppType.CUSTOMER));
		LoadUtils.installCrashHandler(this);

		// 因为是开始页面，这里要判断其他页面启动过来的情况，最后会销毁
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			isFirstEnter(StartMainActivity.this, StartMainActivity.this.getClass().getName());
			// Each switch message starts its target and finishes the splash so Back does not
			// return to it.
			mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 2800);
		}

	}

	/**
	 * 判断是否第一次进入
	 * 
	 */
	private boolean isFirstEnter(Context context, String className) {
		// Null context, null or empty class name count as not first entry.
		if (context == null || className == null || "".equalsIgnoreCase(className))
			return false;
		// Only a stored "false", in any letter case, means the guide was seen; a missing key reads
		// as "" and counts as first entry.
		String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE).getString(KEY_GUIDE_ACTIVITY, "");
		if (mResultStr.equalsIgnoreCase("false"))
			return false;
		else
			return true;
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent mIntent = null;
			switch (msg.what) {
			case SWITCH_MAINACTIVITY:
				mIntent = new Intent();
				mIntent.setClass(StartMainActivity.this, HomeActivity.class);
				StartMainActivity.this.startActivity(mIntent);
				StartMainActivity.this.finish();
				break;
			case SWITCH_GUIDACTIVITY:
				mIntent = new Intent();
				mIntent.setClass(StartMainActivity.this, GuideActivity.class);
				StartMainActivity.this.startActivity(mIntent);
				StartMainActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}

	};

	// 开启基站定位服务
	private void startLocation() {
		Utils.startService(this, NetworkLocationService.class);
	}

	@Override
	public void finish() {
		super.finish();
		// The animation is set right after finish so it applies to this transition.
		overridePendingTransition(R.anim.anim_slide_from_bottom, R.anim.anim_slide_to_top);
	}

	/**
	 * The lint check is suppressed because this overload is newer than the app's minimum API
	 * level.
	 */
	@SuppressLint("NewApi")
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		overridePendingTransition(R.anim.anim_slide_from_bottom, R.anim.anim_slide_to_top);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_from_bottom, R.anim.anim_slide_to_top);
	}

}
