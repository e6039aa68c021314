/*
 * Signs a user in with phone number and password. loginClick validates the two fields and hands
 * them to LoginService. On success it turns on push, moves the cart items to the account,
 * broadcasts the login, returns the success code and closes. The header's right button opens
 * registration, and a successful registration closes this screen with the same success code, so
 * callers see one outcome for both paths.
 */
package cn.raldavel.fresh.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.CustomerPushUtils;
import cn.raldavel.fresh.common.account.LoginCallback;
import cn.raldavel.fresh.common.account.LoginService;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.shoppingcart.ShoppingCart;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.utils.LoginHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 用户登录：手机号 + 密码。成功后返回 201 并发送"login_success"广播。
 */
@ContentView(R.layout.activity_user_login)
public class UserLoginActivity extends BaseActivity {

	private final String tag = "用户登录";

	// 注册页面请求码
	private static final int requestCodeRegister = 1;

	@ViewInject(R.id.edit_username)
	private EditText edit_username;
	@ViewInject(R.id.edit_password)
	private EditText edit_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// 右按钮：注册
		super.initHeader(tag, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserLoginActivity.this, RegisterActivity.class);
				startActivityForResult(intent, requestCodeRegister);
			}
		});
	}

	@OnClick(R.id.btn_login)
	public void loginClick(View v) {
		String strUserName = edit_username.getText().toString().trim();
		String strPassword = edit_password.getText().toString().trim();
		// Focus moves to the first empty field so the user can type at once. The password is
		// trimmed too, so leading or trailing spaces never reach the login.
		if (strUserName.equals("")) {
			edit_username.requestFocus();
			Utils.toast(this, "手机号不能为空!");
		} else if (strPassword.equals("")) {
			edit_password.requestFocus();
			Utils.toast(this, "密码不能为空!");
		} else {
			// LoginService 在 loginSuccess 之前已保存账户
			new LoginService(this).login(strUserName, strPassword, new LoginCallback() {
				@Override
				public void loginSuccess(Account account) {
					new CustomerPushUtils(UserLoginActivity.this).initPushConfig(true);
					// 未登录时加入购物车的商品归到该用户
					new ShoppingCart(UserLoginActivity.this).UpdateShoppingCartUserID(account.getUserId());
					LoginHelper.sendLoginSuccess(UserLoginActivity.this);
					// Callers such as UserAddressActivity load their data only on this code and
					// close on any other.
					setResult(ConstantCode.resultCodeUserLoginSucceed);
					finish();
				}

				@Override
				public void loginFail(String reason) {
					Utils.toast(UserLoginActivity.this, reason);
				}
			});
		}
	}

	// 忘记密码
	@OnClick(R.id.tvForgetPwd)
	public void forgetPwdClick(View v) {
		Utils.startActivity(this, FindingPasswordActivity.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功即已登录（注册页面已保存账户并发送登录广播）
		if (resultCode == RegisterActivity.REGOK) {
			setResult(ConstantCode.resultCodeUserLoginSucceed);
			finish();
		}
	}
}
