/*
 * Lets a signed-in user change the password. The click handler reads three fields and checks them
 * locally, and only when every check passes sends the old and new password to the login service. A
 * reported success shows a toast and closes the screen. Any other reply, or a business error, only
 * shows a message and leaves the input in place for another try.
 */
package cn.raldavel.fresh.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.raldavel.fresh.common.dto.ChangePasswordResult;
import cn.raldavel.fresh.common.dto.UpPasswordRequest;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.LoginApi;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.utils.Utils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改密码（已登录用户）：原密码、新密码、确认新密码。
 */
@ContentView(R.layout.activity_uppwd)
public class UpPasswordActivity extends BaseActivity {

	private final String tag = "修改密码";

	@ViewInject(R.id.et_currentpwd)
	private EditText et_currentpwd;
	@ViewInject(R.id.et_newpwd)
	private EditText et_newpwd;
	@ViewInject(R.id.et_renewpwd)
	private EditText et_renewpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The injected fields stay null until this call binds them, so it must run before any
		// handler reads them.
		ViewUtils.inject(this);
		super.initHeader(tag);
	}

	@OnClick(R.id.btn_uppwd)
	public void upPasswordClick(View v) {
		String oldPassword = et_currentpwd.getText().toString().trim();
		String newPassword = et_newpwd.getText().toString().trim();
		String rePassword = et_renewpwd.getText().toString().trim();
		// Checks run in order and stop at the first failure, so only one toast appears; for
		// example, an empty old password is reported even when the new ones also differ. Because
		// of trimming, a field of only spaces counts as empty, and the confirmation is compared
		// only once the new password is non-empty.
		if (oldPassword.equals("")) {
			Utils.toast(this, "原密码不能为空!");
		} else if (newPassword.equals("")) {
			Utils.toast(this, "新密码不能为空!");
		} else if (!newPassword.equals(rePassword)) {
			Utils.toast(this, "两次输入的新密码不一致!");
		} else {
			UpPasswordRequest request = new UpPasswordRequest();
			request.setOldPassword(oldPassword);
			request.setNewPassword(newPassword);
			LoginApi loginApi = ServiceUtils.getService(this, LoginApi.class);
			loginApi.uppassword(request, new BussinessCallBack<ChangePasswordResult>() {
				@Override
				public void onSuccess(ResponseInfo<ChangePasswordResult> response) {
					// A null result or a false success flag counts as failure, so the screen stays
					// open.
					if (response.result != null && response.result.getSuccess()) {
						Utils.toast(UpPasswordActivity.this, "密码修改成功");
						finish();
					} else {
						Utils.toast(UpPasswordActivity.this, "密码修改失败");
					}
				}

				@Override
				public void onBussinessException(int errorCode, String errorMessage) {
					Utils.toast(UpPasswordActivity.this, errorMessage);
				}
			});
		}
	}
}
