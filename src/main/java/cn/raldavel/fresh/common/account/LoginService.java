/*
 * Signs users in by password, shop account or third-party token and registers new accounts,
 * keeping the signed-in account in the local database. Each login method builds a request, gets
 * LoginApi from ServiceUtils and hands the response to LoginRequestCallBack, which parses the JSON
 * into an Account, stores it and then notifies the caller's LoginCallback. RegisterCallback wraps
 * registration the same way. The static reads getToken and getCurrentUser take the first stored
 * Account row, saveUserInfo replaces whatever was stored, and logout clears it, so isLogin
 * reflects whatever the database holds.
 */
package cn.raldavel.fresh.common.account;

import android.content.Context;
import android.util.Log;

import cn.raldavel.fresh.common.dto.LoginRequest;
import cn.raldavel.fresh.common.dto.OauthloginRequest;
import cn.raldavel.fresh.common.dto.RegisterRequest;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.LoginApi;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.utils.Databases;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class LoginService {
	private Context ctx;
	private static String token = "";


	public LoginService(Context ctx) {
		this.ctx = ctx;
	}

	public void login(String username, String password, final LoginCallback loginCallback) {
		Log.i("LoginService", "登录 " + username);
		LoginApi api = ServiceUtils.getService(ctx,LoginApi.class);
		LoginRequest request = new LoginRequest();
		request.setUserName(username);
		request.setPassword(password);
		LoginRequestCallBack callback = new LoginRequestCallBack(loginCallback);
		api.login(request, callback);
	}

	/**
	 * Shares LoginRequestCallBack with the password logins, so a successful third-party login is
	 * parsed, stored and reported the same way.
	 */
	public void oauthlogin(String source,String openid,String accessToken,final LoginCallback loginCallback) {
		LoginApi api = ServiceUtils.getService(ctx,LoginApi.class);
		LoginRequestCallBack callback = new LoginRequestCallBack(loginCallback);
		OauthloginRequest oaRequest = new OauthloginRequest();
		oaRequest.setSource(source);
		oaRequest.setOpenid(openid);
		oaRequest.setAccessToken(accessToken);
		api.oauthlogin(oaRequest, callback);
	}

	/**
	 * Same request as login, but sent through the shop login call of LoginApi.
	 */
	public void shopLogin(String username, String password, final LoginCallback loginCallback) {
		Log.i("LoginService", "登录 " + username);
		LoginApi api = ServiceUtils.getService(ctx,LoginApi.class);
		LoginRequest request = new LoginRequest();
		request.setUserName(username);
		request.setPassword(password);
		LoginRequestCallBack callback = new LoginRequestCallBack(loginCallback);
		api.shopLogin(request, callback);
	}

	public void register(RegisterRequest request,BussinessCallBack<Account> callback) {
		LoginApi api = ServiceUtils.getService(ctx,LoginApi.class);
		// Wrapping the caller's callback lets the new account be stored before the caller's
		// onSuccess runs.
		BussinessCallBack<Account> registerCallback = new RegisterCallback(callback);
		api.register(request, registerCallback);
	}

	private class LoginRequestCallBack extends BussinessCallBack<String>{

		private LoginCallback target;

		public LoginRequestCallBack(LoginCallback target) {
			this.target = target;
		}

		/**
		 * Network failures are logged and reported to the target as a failed login.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			error.printStackTrace();
			Log.i("onFailure", msg);
			target.loginFail("登录失败");
		}

		@Override
		public void onSuccess(ResponseInfo<String> respInfo) {
			Log.i("onSuccess", "登录结果" + respInfo.result);
			String s = respInfo.result;
			// A null or empty body counts as a failed login with the fixed message; any other body
			// is read as one JSON object mapped onto Account.
			if (s != null && !s.equals("")) {
				Log.i("onSuccess", "保存登录信息");
				JSONObject jo = JSON.parseObject(s);
				Account acc = JSON.toJavaObject(jo, Account.class);
				// Saved before loginSuccess so that getToken or getCurrentUser called from inside
				// the callback already see this account.
				saveUserInfo(acc);
				target.loginSuccess(acc);
			} else {
				target.loginFail("登录失败");
			}
		}

		@Override
		public void onBussinessException(int errorCode, String errorMessage) {
			// The server's message goes to the caller as is; the error code is dropped.
			target.loginFail(errorMessage);
		}
	}

	private class RegisterCallback extends BussinessCallBack<Account> {

		private BussinessCallBack<Account> target;

		public RegisterCallback(BussinessCallBack<Account> target) {
			this.target = target;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			target.onFailure(error, msg);
		}

		@Override
		public void onSuccess(ResponseInfo<Account> respInfo) {
			Log.i("onSuccess", "注册结果" + respInfo.result);
			Account acc = respInfo.result;
			acc.setToken(respInfo.result.getToken());
			saveUserInfo(acc);
			target.onSuccess(respInfo);
		}

		@Override
		public void onBussinessException(int errorCode, String errorMessage) {
			target.onBussinessException(errorCode, errorMessage);
		}
	}

	private void saveUserInfo(Account account) {
		saveUserInfo(ctx,account);
	}

	public static void saveUserInfo(Context ctx,Account account) {
		DbUtils db = Databases.create(ctx);
		try {
			// 创建表
			db.createTableIfNotExist(Account.class);
			try {
				// A failure to clear earlier rows is only printed, and the save below still runs.
				db.deleteAll(Account.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.save(account);
		} catch (DbException e) {
			Log.e("LoginService", "保存登录信息失败", e);
			e.printStackTrace();
		}

	}

	/**
	 * 返回当前用户的认证令牌 如果不存在 则返回空
	 * @return 用户的认证令牌
	 */
	public static String getToken(Context ctx) {
		DbUtils db = Databases.create(ctx);
		String s = "";
		try {
			List<Account> list = db.findAll(Account.class);
			if (null != list && !list.isEmpty()) {
				// Only the first row is read; saveUserInfo clears the table before each save, so
				// it normally holds the latest account. A stored account with a null token makes
				// this return null.
				Account acc = list.get(0);
				s = acc.getToken();
			} else {
				s = "";
			}
		} catch (DbException e) {
			// 出现异常 直接返回空字符串
		}
		return s;
	}

	public boolean isLogin(Context ctx) {
		String token = getToken(ctx);
		// Null and empty tokens both count as logged out.
		return token != null && !token.equals("");
	}

	public void logout() {

		DbUtils db = Databases.create(ctx);
		try {
			// Removing the stored account makes getToken return an empty string and getCurrentUser
			// return null afterwards.
			db.deleteAll(Account.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		token = "";
	}

	/**
	 * 获取当前登录用户
	 * @return 如果不存在已登录用户 则返回null
	 */
	public static Account getCurrentUser(Context ctx) {
		DbUtils db = Databases.create(ctx);
		Account account = null;
		try {
			List<Account> list = db.findAll(Account.class);
			account = (null != list && !list.isEmpty()) ? list.get(0) : null;
		} catch (DbException e) {
			// 出现异常 直接返回null
		}
		return account;
	}
}
