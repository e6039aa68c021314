/*
 * Registers a new account from a phone number, an SMS code and a password. Tapping the send-code
 * text starts a 60-second countdown: a Timer increments currSeconds every second and posts to a
 * Handler that redraws the text. It then asks LoginApi for the code, and a business error stops
 * the countdown and re-enables the text. Registration checks the fields in a fixed order and
 * blocks double submission with canLoad. On success it replaces the stored account, sets up push,
 * moves the cart to the new user id, broadcasts login success and finishes with REGOK. A touch
 * outside the focused EditText hides the soft keyboard.
 */
package cn.raldavel.fresh.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.raldavel.fresh.common.CustomerPushUtils;
import cn.raldavel.fresh.common.dto.RegisterRequest;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.entity.UserSmsVerificationRequest;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.LoginApi;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.shoppingcart.ShoppingCart;
import cn.raldavel.fresh.common.utils.DeviceUtils;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.utils.LoginHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    private final String tag = "新用户注册";

    @ViewInject(R.id.button1)
    private Button button1;
    @ViewInject(R.id.edit_username)
    private EditText edit_username;
    @ViewInject(R.id.edit_password)
    private EditText edit_password;

    /**
     * Result code passed to setResult after a successful registration, so the calling screen can
     * tell registration completed.
     */
    public static final int REGOK = 105;

    private ShoppingCart shopcart;
    private String progressDialogMsg = "注册中......";//
    private ProgressDialog progressDialog;
    @ViewInject(R.id.tvSendSmsCode)
    private TextView tvSendSmsCode;

    @ViewInject(R.id.etSmsCode)
    private EditText etSmsCode;

    @ViewInject(R.id.checkbox)
    private CheckBox checkbox;// 注册时要提示用户同意软件用户使用协议

    /**
     * Created in onCreate and used in the success callback to clear any stored account and save
     * the new one.
     */
    protected AccoutStroage accountStroage = null;

    /**
     * 选中显示密码触发
     *
     * @param v
     */
    @OnClick(R.id.ivShowPass)
    protected void clickToShowPwd(View v) {
        TransformationMethod method = edit_password.getTransformationMethod();
        // A null transformation means the password is shown as plain text, so this toggles between
        // masked and visible.
        if (method == null) {
            edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            edit_password.setTransformationMethod(null);
        }
        // Changing the transformation can move the cursor, so it is put back at the end of the
        // text.
        edit_password.setSelection(edit_password.getText().toString().length());
    }

    @OnClick(R.id.tvSendSmsCode)
    public void clickToSendSmsCode(View view) {
        String phone = edit_username.getText().toString().trim();
        // Only emptiness is checked; the number's format is left to the server.
        if (phone.equals("")) {
            Utils.toast(RegisterActivity.this, "手机号不能为空");
        } else {
            // The countdown starts before the request is sent; only a business error from the
            // request resets it.
            updateViewByVerification(true);
            requestToSendSmsCode(new UserSmsVerificationRequest(phone, DeviceUtils.getLocalHostIp(), DeviceUtils.getIMEI(RegisterActivity.this), EnumConst.SmsType.REGISTER_USER.name()));
        }
    }

    // true：验证码发送后，刚开始倒数读秒。false：验证失败
    private void updateViewByVerification(boolean isBeginning) {
        // Both branches restart the count at 0, so the next countdown always begins at 60.
        currSeconds = 0;
        if (isBeginning) {
            tvSendSmsCode.setEnabled(false);
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    // Trace: the first tick runs at once with currSeconds 1 and shows 60 seconds
                    // left; tick 60 shows 1; tick 61 exceeds 60, resets to 0 and cancels, so the
                    // last message restores the resend text and enables it.
                    currSeconds++;
                    if (currSeconds > 60) {
                        //验证码使用时间截止
                        currSeconds = 0;
                        timer.cancel();
                    }
                    // The tick runs on the Timer thread, so the view is updated through the
                    // handler, not directly.
                    handler.sendEmptyMessage(0);
                }
            }, 0, 1000);
        } else {
            timer.cancel();
            timer = null;
            // Drops any tick already queued so it cannot overwrite the reset text below.
            handler.removeMessages(0);

            tvSendSmsCode.setEnabled(true);
            tvSendSmsCode.setText("重获验证码");
        }
    }

    private Timer timer = null;
    private int currSeconds = 0;
    private boolean canLoad = true;//防止重复注册，误点注册按键
    /**
     * Created during field initialisation on the thread building the activity, so handleMessage
     * runs there and may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (currSeconds == 0) {
                tvSendSmsCode.setText("重获验证码");
                tvSendSmsCode.setEnabled(true);
            } else {
                // 61 minus currSeconds counts down from 60 to 1 as currSeconds goes from 1 to 60.
                tvSendSmsCode.setText(Html.fromHtml("剩下<font color='#ff6529'>" + (61 - currSeconds) + "</font>秒"));
            }
        }

    };

    private void requestToSendSmsCode(UserSmsVerificationRequest req) {
        LoginApi loginApi = ServiceUtils.getService(this, LoginApi.class);
        loginApi.getSmsCode(req, new BussinessCallBack<String>() {
            // Success needs no action; the running countdown keeps the button disabled until it
            // ends.
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            public void onBussinessException(int errorCode, String errorMessage) {
                updateViewByVerification(false);
                Utils.alert(RegisterActivity.this, errorMessage);
            }

            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        this.progressDialog = Utils.createNotCanceledDialog(this, progressDialogMsg);
        super.initHeader(tag);
        accountStroage = new AccoutStroage(this);
        init();
    }

    /**
     * 账号控件获得焦点，服务条款链接加下划线，初始化购物车
     */
    private void init() {
        EditText username = (EditText) findViewById(R.id.edit_username);
        username.requestFocus();

        TextView textxieylink = (TextView) findViewById(R.id.textXieylink);
        textxieylink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        shopcart = new ShoppingCart(RegisterActivity.this);
    }

    /**
     * 注册页面点击跳转至服务条款
     *
     * @param view
     */
    @OnClick(R.id.textXieylink)
    public void XieYiEvent(View view) {
        Intent inet = new Intent(RegisterActivity.this, TalkUserActivity.class);
        startActivity(inet);
    }

    @OnClick(R.id.RegisterBtn)
    public void RegisterBtnEvent(View view) {
        // canLoad is false while a registration request is in progress and is restored in
        // onFinish.
        if(!canLoad){
            Utils.alert(RegisterActivity.this, "还在注册中，请稍后");
            return;
        }
        String strUserName = edit_username.getText().toString().trim();
        String strPassword = edit_password.getText().toString().trim();
        String smsCode = etSmsCode.getText().toString().trim();
        // Fields are checked in order: phone, code, password, then agreement; only the first
        // failing one is reported.
        if (strUserName.equals("")) {
            edit_username.requestFocus();
            Utils.alert(RegisterActivity.this, "手机号不能为空!");
        } else if (smsCode.equals("")) {
            Utils.alert(RegisterActivity.this, "验证码不能为空!");
        } else if (strPassword.equals("")) {
            edit_password.requestFocus();
            Utils.alert(RegisterActivity.this, "密码不能为空!");
        } else if (!checkbox.isChecked()) {
            Utils.alert(RegisterActivity.this, "请你阅读并同意软件许可使用协议!");
        } else {
            // 方式【手机号】
            LoginApi login = ServiceUtils.getService(RegisterActivity.this, LoginApi.class);
            // The flag, the dialog and the disabled checkbox are all undone together in onFinish.
            canLoad = false;
            progressDialog.show();
            checkbox.setEnabled(false);
            login.registerByPhone(new RegisterRequest(strUserName, strPassword, smsCode), new BussinessCallBack<Account>() {
                @Override
                public void onSuccess(ResponseInfo<Account> responseInfo) {
                    final CustomerPushUtils customerPushUtils = new CustomerPushUtils(RegisterActivity.this);
                    Account account = responseInfo.result;
                    // Clears the previous stored account before saving the new one; a database
                    // error is only printed and the flow goes on.
                    accountStroage.loginOut();
                    try {
                        accountStroage.getDb().save(account);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Push is configured with true here and with false on both failure paths.
                    customerPushUtils.initPushConfig(true);
                    shopcart.UpdateShoppingCartUserID(account.getUserId());
                    LoginHelper.sendLoginSuccess(RegisterActivity.this);
                    // The result is set before finish so the caller receives REGOK.
                    setResult(REGOK);// 返回码
                    // 结束Activity&从栈中移除
                    finish();
                }

                @Override
                public void onBussinessException(int errorCode, String errorMessage) {
                    Utils.alert(RegisterActivity.this, errorMessage);
                    new CustomerPushUtils(RegisterActivity.this).initPushConfig(false);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    checkbox.setEnabled(true);
                    canLoad = true;
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Utils.alert(RegisterActivity.this, "注册失败请联系管理员！");
                    new CustomerPushUtils(RegisterActivity.this).initPushConfig(false);
                }
            });
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked on ACTION_DOWN only, before child views see the touch; the event is always
        // passed on afterwards, so the tapped view still gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判断是否点击在当前获得焦点的EditText之外
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds come from the view's window position; example: an EditText at (20,100) sized
            // 300 by 50 keeps the keyboard only for touches strictly inside x 20 to 320 and y 100
            // to 150.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // 保留点击EditText的事件
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        // A focused view that is not an EditText, or no focused view, never hides the keyboard.
        return false;
    }

    // 点击空白时隐藏软键盘
    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
