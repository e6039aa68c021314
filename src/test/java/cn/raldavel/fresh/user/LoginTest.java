/*
 * Drives the login, registration and password-recovery screens under Robolectric against a backend
 * server that TestBackend starts before each test and stops after it. Helpers follow a click to
 * the screen it started (open), fill fields (type), read the latest alert (alertMessage) and
 * obtain an SMS code by capturing System.out (requestSms). Tests wait on asynchronous backend
 * answers with TestBackend.idleUntil, then check the stored account, the token, the alias flag and
 * the screens' result codes. Every screen passed to requestSms is kept in countdowns, so stop can
 * cancel its timer before the server shuts down.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.account.LoginCallback;
import cn.raldavel.fresh.common.account.LoginService;
import cn.raldavel.fresh.common.ado.ShoppingCartEntity;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.shoppingcart.ShoppingCart;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.utils.ValueConst;
import server.BackendServer;

/** Log in, register and the forgotten password, each from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendServer server;
    /**
     * Application context shared by AccoutStroage, LoginService and ShoppingCart, so the tests
     * read the same stored account and cart that the screens write.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        // ValueConst.hasAlias is static, so it is reset here: a wait for it to become true is then
        // satisfied only by this test's own login, and the wrong-password test can check that it
        // stays false.
        ValueConst.hasAlias = false;
    }

    @After
    public void stop() throws Exception {
        // Robolectric does not destroy the screens, and the code stops a countdown only when it
        // runs out (61 s): stop it here, lest its ticks reach the looper of the tests that follow.
        for (Activity a : countdowns) {
            // getDeclaredField looks only at the concrete class, so each screen handed to
            // requestSms must declare a field named "timer" itself; otherwise NoSuchFieldException
            // fails the teardown.
            Field timer = a.getClass().getDeclaredField("timer");
            timer.setAccessible(true);
            // The field is null when the screen never started a countdown.
            if (timer.get(a) != null) {
                ((Timer) timer.get(a)).cancel();
            }
        }
        TestBackend.stop(server);
    }

    /**
     * Takes the intent the screen most recently started (getNextStartedActivity removes it from
     * the queue, so the next call gets the following one), checks its target class and builds that
     * screen with the same intent, so the extras reach it. If nothing was started, next is null
     * and the call throws.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null both when no alert has been shown and when the latest alert has no message, so
     * a test waiting for a particular message simply keeps waiting in either case.
     */
    static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = d == null ? null : shadowOf(d).getMessage();
        return message == null ? null : message.toString();
    }

    /** Taps the screen's "get code" view and reads the code from the stand-in's log (its SMS gateway). */
    private final List<Activity> countdowns = new ArrayList<>();

    /**
     * Sends System.out to an in-memory buffer during the click, waits until the output holds the
     * phone followed by non-digits and six digits, and restores System.out in finally even if the
     * wait throws. Example: for 13912345678 the pattern is 13912345678\D+(\d{6}), so output "to
     * 13912345678: 123456" gives "123456".
     */
    String requestSms(Activity a, String phone) throws Exception {
        // Added before the click, so stop still cancels the countdown if the wait below fails.
        countdowns.add(a);
        PrintStream out = System.out;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        final Pattern p = Pattern.compile(phone + "\\D+(\\d{6})");
        try {
            a.findViewById(R.id.tvSendSmsCode).performClick();
            TestBackend.idleUntil(() -> p.matcher(log.toString()).find());
        } finally {
            System.setOut(out);
        }
        // A fresh matcher runs find again because group only works after a successful match; since
        // the wait succeeded, it returns the first code printed for this phone.
        Matcher m = p.matcher(log.toString("UTF-8"));
        m.find();
        return m.group(1);
    }

    /**
     * Opens the profile tab directly with an explicit intent, fully set up, as the starting point
     * for logging in.
     */
    static UserInfoActivity profile() {
        return Robolectric.buildActivity(UserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup().get();
    }

    @Test
    public void logInFromTheProfileTellsTheProfileAndKeepsTheToken() throws Exception {
        // Created before the login, so this page can only show the user name by reacting to the
        // later login notification, not from its own setup.
        MyCaiziInfoActivity older = Robolectric.buildActivity(MyCaiziInfoActivity.class).setup().get();
        assertFalse(older.findViewById(R.id.layout_not_logined).isShown());
        UserInfoActivity me = profile();
        TextView name = (TextView) me.findViewById(R.id.tvUserName);
        assertEquals("登录 / 注册", name.getText().toString());
        name.performClick();
        // While logged out the name view is a log-in label, and tapping it must start the login
        // screen.
        UserLoginActivity login = open(me, UserLoginActivity.class);

        type(login, R.id.edit_username, "13800000000");
        type(login, R.id.edit_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // The login answer arrives asynchronously, and the screen finishes only on success, with
        // the login-succeeded result code checked next.
        TestBackend.idleUntil(login::isFinishing);
        assertEquals(ConstantCode.resultCodeUserLoginSucceed, shadowOf(login).getResultCode());
        Account account = new AccoutStroage(ctx).getAccount();
        assertEquals(Long.valueOf(1), account.getUserId());
        assertFalse(LoginService.getToken(ctx).isEmpty());
        // A separate wait, because the screen finishing does not show that the alias step has run;
        // the profile texts are checked only after it.
        TestBackend.idleUntil(() -> ValueConst.hasAlias);
        // login_success reached the profile tab and the older "my" page
        assertEquals("小鲜", name.getText().toString());
        assertTrue(me.findViewById(R.id.layoutExit).isShown());
        assertTrue(older.findViewById(R.id.layout_not_logined).isShown());
        assertEquals("小鲜", ((TextView) older.findViewById(R.id.tv_accout_name)).getText().toString());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldStoresNothing() throws Exception {
        // Empty fields are refused locally with a toast before any request is sent, the phone
        // being checked before the password.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_username, "13800000000");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());

        // With a wrong password the server's refusal comes back as a toast; the screen stays open,
        // no account is stored and no alias is set.
        type(login, R.id.edit_password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        TestBackend.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(new AccoutStroage(ctx).getAccount());
        assertFalse(ValueConst.hasAlias);
    }

    @Test
    public void registerWithTheSmsCodeLogsInAndAdoptsTheCart() throws Exception {
        // A cart line saved under user id 0 before any login; after registration it must be found
        // under shop 1 for the new user's id, which shows the cart was carried over to that user.
        ShoppingCartEntity line = new ShoppingCartEntity();
        line.setShopid(1);
        line.setProductid(101);
        line.setUserid(0);
        line.setProductquantity("2");
        line.setProductprice("3.5");
        new ShoppingCart(ctx).SaveShoppingCart(Arrays.asList(line));

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.btnRight).performClick();
        // Peeked rather than taken, so open() below can still consume the same intent; it is kept
        // to feed the registration result back to the login screen at the end.
        Intent next = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegisterActivity reg = open(login, RegisterActivity.class);

        reg.findViewById(R.id.tvSendSmsCode).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        String phone = "13912345678";
        type(reg, R.id.edit_username, phone);
        String code = requestSms(reg, phone);
        TextView send = (TextView) reg.findViewById(R.id.tvSendSmsCode);
        // Once a code is requested, the send view is disabled and counts down the remaining
        // seconds.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().matches("剩下\\d+秒"));

        reg.findViewById(R.id.textXieylink).performClick();
        TalkUserActivity terms = open(reg, TalkUserActivity.class);
        assertEquals("客户服务协议", ((TextView) terms.findViewById(R.id.tvTitle)).getText().toString());

        type(reg, R.id.etSmsCode, code);
        type(reg, R.id.edit_password, "abc123");
        reg.findViewById(R.id.RegisterBtn).performClick();
        // A correct code and password are still refused, with an alert rather than a toast, until
        // the agreement box is checked.
        assertEquals("请你阅读并同意软件许可使用协议!", alertMessage());

        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        // A code guaranteed to differ from the real one: "000000", or "111111" when the real code
        // happens to be "000000".
        type(reg, R.id.etSmsCode, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.RegisterBtn).performClick();
        TestBackend.idleUntil(() -> "验证码错误或已过期".equals(alertMessage()));
        assertNull(new AccoutStroage(ctx).getAccount());

        type(reg, R.id.etSmsCode, code);
        reg.findViewById(R.id.RegisterBtn).performClick();
        // Success finishes the screen with REGOK and stores an account that has a token.
        TestBackend.idleUntil(reg::isFinishing);
        assertEquals(RegisterActivity.REGOK, shadowOf(reg).getResultCode());
        Account account = new AccoutStroage(ctx).getAccount();
        assertNotNull(account.getToken());
        assertEquals(1, new ShoppingCart(ctx).GetShoppingCart(1, account.getUserId()).size());
        TestBackend.idleUntil(() -> ValueConst.hasAlias);

        // the login screen passes the registration on as a login
        shadowOf(login).receiveResult(next, RegisterActivity.REGOK, null);
        // Handing REGOK back makes the login screen finish with the same result code as a direct
        // login.
        assertTrue(login.isFinishing());
        assertEquals(ConstantCode.resultCodeUserLoginSucceed, shadowOf(login).getResultCode());
    }

    @Test
    public void aForgottenPasswordIsReplacedWithTheSmsCode() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgetPwd).performClick();
        FindingPasswordActivity find = open(login, FindingPasswordActivity.class);

        type(find, R.id.etUserName, "13800000000");
        String code = requestSms(find, "13800000000");
        type(find, R.id.etSmsCode, code);
        find.findViewById(R.id.btnCommit).performClick();
        // A valid code without a new password is refused with an alert.
        assertEquals("密码不能为空!", alertMessage());
        type(find, R.id.etNewPassword, "newpass");
        EditText newPassword = (EditText) find.findViewById(R.id.etNewPassword);
        // The eye toggles the field: the first tap removes the transformation method so the text
        // shows plainly, and the second puts one back.
        find.findViewById(R.id.tvEye).performClick();
        assertNull(newPassword.getTransformationMethod());
        find.findViewById(R.id.tvEye).performClick();
        assertNotNull(newPassword.getTransformationMethod());
        find.findViewById(R.id.btnCommit).performClick();
        TestBackend.idleUntil(find::isFinishing);
        assertEquals("成功找回密码", ShadowToast.getTextOfLatestToast());

        // A one-element array lets the anonymous callback, which may capture only effectively
        // final locals, hand back its outcome; null means no answer yet, and success writes a
        // marker so the assertion below fails with a readable value.
        final String[] failed = new String[1];
        new LoginService(ctx).login("13800000000", "123456", new LoginCallback() {
            public void loginSuccess(Account account) { failed[0] = "logged in"; }
            public void loginFail(String reason) { failed[0] = reason; }
        });
        TestBackend.idleUntil(() -> failed[0] != null);
        assertEquals("密码错误", failed[0]);
        // The seed account, user id 1, now logs in only with the new password.
        assertEquals(Long.valueOf(1), TestBackend.login(ctx, "13800000000", "newpass").getUserId());
    }
}
