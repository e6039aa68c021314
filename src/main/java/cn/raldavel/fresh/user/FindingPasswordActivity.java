/*
 * Lets a user reset a forgotten password using a phone number, an SMS code and a new password.
 * Tapping the send-code label starts a one-second Timer that counts currSeconds up, and the
 * main-thread Handler redraws the label as a countdown. At the same time an SMS request goes out
 * through LoginApi, and a business error from that request stops the countdown. Submitting checks
 * the three fields, blocks double submission with canLoad, shows a non-cancelable progress dialog
 * and closes the screen on a successful result. A touch outside a focused EditText hides the soft
 * keyboard.
 */
package cn.raldavel.fresh.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.raldavel.fresh.common.dto.ChangePasswordResult;
import cn.raldavel.fresh.common.dto.SmsUpPasswordRequest;
import cn.raldavel.fresh.common.entity.UserSmsVerificationRequest;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.LoginApi;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.utils.DeviceUtils;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码界面
 */
@ContentView(R.layout.activity_finding_password)
public class FindingPasswordActivity extends BaseActivity{
    private final String tag="忘记密码";
    @ViewInject(R.id.etNewPassword)
    private EditText etNewPassword;
    @ViewInject(R.id.etSmsCode)
    private EditText etSmsCode;
    @ViewInject(R.id.etUserName)
    private EditText etUserName;
    private ProgressDialog progressDialog;
    private String progressDialogMsg="找回密码中......";
    @ViewInject(R.id.tvSendSmsCode)
    private TextView tvSendSmsCode;
    /**
     * Created anew on each send-code tap, and cancelled either by its own task after the countdown
     * ends or by updateViewByVerification(false).
     */
    private Timer timer=null;
    /**
     * Seconds elapsed in the current countdown, where 0 means no countdown is shown. The timer
     * thread writes it and the handler reads it.
     */
    private int currSeconds=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Created once here; commitNewPassword and its callback only show or dismiss it.
        progressDialog=Utils.createNotCanceledDialog(this,progressDialogMsg);
        super.initHeader("忘记密码");
    }

    @OnClick(R.id.tvEye)
    protected void clickToShowPwd(View v){
        // A null transformation means the password is shown in plain text, so the branch below
        // masks it; otherwise it switches to plain text.
        TransformationMethod method = etNewPassword.getTransformationMethod();
        if (method == null) {
            // 现在显示的是明文，应该转换为星号
            etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            // 现在显示的是星号，应该明文显示
            etNewPassword.setTransformationMethod(null);
        }
        // Puts the cursor back at the end of the text after the toggle.
        etNewPassword.setSelection(etNewPassword.getText().toString().length());
    }

    @OnClick({R.id.tvSendSmsCode,R.id.btnCommit})
    protected void click(View v){
        switch (v.getId()){
            case R.id.btnCommit:commitNewPassword();break;
            case R.id.tvSendSmsCode:
                String phone = etUserName.getText().toString().trim();
                if (phone.equals("")) {
                    Utils.toast(this, "手机号不能为空");
                }else{
                    // The countdown starts and the label is disabled before the request is sent,
                    // so another tap cannot request a second code while it runs.
                    updateViewByVerification(true);
                    requestToSendSmsCode(new UserSmsVerificationRequest(phone,
                            DeviceUtils.getLocalHostIp(), DeviceUtils.getIMEI(this), EnumConst.SmsType.GET_PASSWORD.name()));
                }
                break;
        }
    }

    private void requestToSendSmsCode(UserSmsVerificationRequest req) {
        LoginApi loginApi = ServiceUtils.getService(this, LoginApi.class);
        loginApi.getSmsCode(req, new BussinessCallBack<String>() {
            // Nothing to do on success: the countdown started in click keeps running until it
            // expires.
            @Override
            public void onSuccess(ResponseInfo<String> response) {
            }

            @Override
            public void onBussinessException(int errorCode, String errorMessage) {
                // On a business error the countdown stops and the label is enabled again, so the
                // user can retry at once.
                updateViewByVerification(false);
                Utils.alert(FindingPasswordActivity.this, errorMessage);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Starts the countdown when isBeginning is true, and otherwise stops it and restores the
     * label. Both paths first reset currSeconds to 0.
     */
    private void updateViewByVerification(boolean isBeginning){
        currSeconds=0;
        if(isBeginning){
            tvSendSmsCode.setEnabled(false);
            timer = new Timer();
            // Runs at once and then every second on the timer thread. The first tick sets
            // currSeconds to 1 and the label shows 60. The sixtieth tick shows 1. The next tick
            // pushes the count to 61, resets it to 0 and cancels the timer, so the handler enables
            // the label again.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    currSeconds++;
                    if (currSeconds > 60) {
                        currSeconds=0;
                        timer.cancel();
                    }
                    // The timer thread does not touch the views; each tick posts message 0 so the
                    // handler redraws on the thread that created it.
                    handler.sendEmptyMessage(0);
                }
            }, 0, 1000);
        }else{
            timer.cancel();
            timer=null;
            // Drops any tick still queued, so a late message cannot overwrite the restored label.
            handler.removeMessages(0);
            tvSendSmsCode.setEnabled(true);
            tvSendSmsCode.setText("重获验证码");
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A count of 0 means the countdown ended or was reset, so the label returns to the
            // resend text and can be clicked. Otherwise it shows 61 minus the elapsed seconds,
            // with the number colored through HTML.
            if(currSeconds==0){
                tvSendSmsCode.setText("重获验证码");
                tvSendSmsCode.setEnabled(true);
            }else{
                tvSendSmsCode.setText(Html.fromHtml("剩下<font color='#ff6529'>" + (61 - currSeconds) + "</font>秒"));
            }
        }
    };
    /**
     * False while a reset request is in flight; the request's onFinish sets it back to true.
     */
    private boolean canLoad=true;
    private void commitNewPassword() {
        if(!canLoad){
            Utils.alert(this, "还在找回密码中，请稍后");
            return;
        }
        final String strUserName = etUserName.getText().toString().trim();
        final String strPassword = etNewPassword.getText().toString().trim();
        final String smsCode=etSmsCode.getText().toString().trim();
        // Fields are checked in the order phone, SMS code, password, and only the first empty one
        // is reported.
        if (strUserName.equals("")) {
            etUserName.requestFocus();
            Utils.alert(this, "手机号不能为空!");
        }else if(smsCode.equals("")){
            Utils.alert(this, "验证码不能为空!");
        } else if (strPassword.equals("")) {
            etNewPassword.requestFocus();
            Utils.alert(this, "密码不能为空!");
        }else{
            // Set before the request, so repeated taps are rejected until onFinish runs.
            canLoad=false;
            progressDialog.show();
            LoginApi loginApi = ServiceUtils.getService(this, LoginApi.class);
            loginApi.updatePasswordBySmsCode(new SmsUpPasswordRequest(strUserName, strPassword,smsCode),
                    new BussinessCallBack<ChangePasswordResult>() {
                        @Override
                        public void onSuccess(ResponseInfo<ChangePasswordResult> response) {
                            // Only a non-null result that reports success closes the screen; any
                            // other reply shows a failure alert.
                            if(response.result!=null&&response.result.getSuccess()){
                                Utils.toast(FindingPasswordActivity.this,"成功找回密码");
                                finish();
                            }else{
                                Utils.alert(FindingPasswordActivity.this,"找回密码失败");
                            }
                        }

                        @Override
                        public void onBussinessException(int errorCode, String errorMessage) {
                            Utils.alert(FindingPasswordActivity.this, errorMessage);
                        }

                        @Override
                        public void onFinish() {
                            // Allows submitting again and hides the progress dialog once the
                            // request completes.
                            super.onFinish();
                            canLoad=true;
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is examined, and the event is passed to super in every case, so
        // normal touch handling is unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * bounds; a null focus or any other view type gives false. Bounds come from
     * getLocationInWindow plus the view's width and height. The comparisons are strict, so a touch
     * exactly on an edge counts as outside.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        boolean hide=false;
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1],bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if ((ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom)) {
                // 点击EditText的事件，忽略它。
                hide= false;
            } else {
                hide= true;
            }
        }
        return hide;
    }

    private void HideSoftInput(IBinder token) {
        // A view not attached to a window has no token, and in that case nothing is hidden.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
