/*
 * Shows the account page and gates some entries on a stored Account. With no account,
 * layout_logined is visible and layout_not_logined hidden. With an account this is reversed, and
 * the user name and any avatar are filled in. Orders, addresses and password change open only when
 * logged in and otherwise show an alert, while About always opens. A "login_success" local
 * broadcast reruns accountStatus, and onDestroy unregisters that receiver.
 */
package cn.raldavel.fresh.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.db.DefaultLoactionStroage;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_my_caizi_info)
public class MyCaiziInfoActivity extends BaseActivity {

	protected AccoutStroage accountStroage = null;
	protected DefaultLoactionStroage defalutLocationStroage;
	private BroadcastReceiver loginSuccessReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		accountStroage = new AccoutStroage(this);
		defalutLocationStroage = new DefaultLoactionStroage(this);
		loginSuccessReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				accountStatus();
			}
		};
		
		/** 绑定用户界面 **/
		accountStatus();
		/** 绑定点击事件 **/
		bindClick();
		
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("login_success");
		// Registered after the first accountStatus call, so later logins elsewhere refresh this
		// page while it exists.
		localBroadcastManager.registerReceiver(loginSuccessReceiver, intentFilter);
	}

	/**
	 * Reads the account afresh on each call, so it reflects the storage state at the time of the
	 * broadcast.
	 */
	private void accountStatus() {
		final Account account = accountStroage.getAccount();
		if (account == null) {
			View view = findViewById(R.id.layout_logined);
			view.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_not_logined).setVisibility(View.GONE);
		}else{
			View view = findViewById(R.id.layout_logined);
			view.setVisibility(View.GONE);
			// The avatar is loaded only for a non-null, non-empty URL. Otherwise the image view
			// keeps whatever it already shows.
			if(account.getAvatar() != null && !"".equals(account.getAvatar())){
				// A new BitmapUtils is made on every refresh and bound to this activity.
				BitmapUtils bitmapUtils = new BitmapUtils(this);
				ImageView photo = (ImageView) findViewById(R.id.civ_tx);
				bitmapUtils.display(photo, account.getAvatar());
			}
			TextView tv_accout = (TextView) findViewById(R.id.tv_accout_name);
			// Filled only in the account branch; without an account the name view is hidden rather
			// than reset.
			tv_accout.setText(account.getUserName());
			findViewById(R.id.layout_not_logined).setVisibility(View.VISIBLE);
		}
			
	}
	
	private void bindClick() {
		
		//我的订单
		findViewById(R.id.LayoutMyorder).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every gated entry repeats this check: it opens the screen when an account is
				// stored and calls tipLogin otherwise.
				if(chekLogin()){
					Intent mIntent = new Intent();
					mIntent.setClass(MyCaiziInfoActivity.this,MyOrderActivity.class);
					startActivity(mIntent);
				}else{
					tipLogin();
				}
			}
		});
		
		
		//地址
		findViewById(R.id.LayoutAddres).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chekLogin()){
					Intent mIntent = new Intent();
					mIntent.setClass(MyCaiziInfoActivity.this, UserAddressListActivity.class);
					startActivity(mIntent);
				}else{
					tipLogin();
				}
			}
		});
		
		
		//修改密码
		findViewById(R.id.LayoutUpPassword).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chekLogin()){
					Intent mIntent = new Intent();
					mIntent.setClass(MyCaiziInfoActivity.this, UpPasswordActivity.class);
					startActivity(mIntent);
				}else{
					tipLogin();
				}
			}
		});
		
		
		//关于
		findViewById(R.id.LayoutAbout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// About opens with no login check.
					Intent mIntent = new Intent();
					mIntent.setClass(MyCaiziInfoActivity.this, AboutItemActivity.class);
					startActivity(mIntent);
			}
		});
	}
	
	//校验登陆
	private boolean chekLogin(){
		// Returns true exactly when storage holds an account.
		final Account account = accountStroage.getAccount();
		if(account != null){
			return true;
		}else{
			return false;
		}
	}
	
	private void tipLogin(){
		Utils.alert(this, "您当前未登录，请先登录!");
	}
	
	@OnClick(R.id.btn_login)
	public void loginClick(View v) {
		Intent intent = new Intent(this, UserLoginActivity.class);
		// Opens login for a result with request code 100. The page itself refreshes through the
		// "login_success" broadcast.
		startActivityForResult(intent, 100);
	}
	
	@OnClick(R.id.btn_loginout)
	public void loginoutClick(View v) {
		boolean isclear = accountStroage.loginOut();	//退出账户
		// The default location is deleted whether or not loginOut reports success.
		defalutLocationStroage.deleteDefaultLocation();
		View viewlogin = findViewById(R.id.layout_logined);     
		View viewloginout = findViewById(R.id.layout_not_logined);  
		if (isclear) {
			View view = findViewById(R.id.layout_logined);
			view.setVisibility(View.GONE);
			findViewById(R.id.layout_not_logined).setVisibility(View.VISIBLE);
			
			//清空账户信息
			Utils.clearOldInfo(this, localBroadcastManager, false, false, true);
			
			// These later calls override the two just above. When logout succeeds, the screen ends
			// with layout_logined visible and layout_not_logined hidden, the same state
			// accountStatus shows with no account.
			viewlogin.setVisibility(View.VISIBLE);
			viewloginout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the receiver from refreshing a destroyed activity.
		localBroadcastManager.unregisterReceiver(loginSuccessReceiver);
	}
}
