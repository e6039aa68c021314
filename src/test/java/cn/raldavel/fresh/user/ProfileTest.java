/*
 * Robolectric tests of the profile tab, reached through HomeActivity's bottom bar. They cover
 * editing the nickname through InputActivity, uploading an avatar taken by the camera or cropped
 * from the gallery, rows that need a login, logging out, and changing the password from the
 * settings. A local backend starts before each test and stops after it. Helpers open the tab,
 * write a small JPEG, and confirm after a save that the locally stored account and a fresh server
 * login agree. MediaProvider answers the media scan on the camera path and remembers the scanned
 * file, so the test can write the picture behind the content Uri.
 */
package cn.raldavel.fresh.user;

import static cn.raldavel.fresh.user.LoginTest.alertMessage;
import static cn.raldavel.fresh.user.LoginTest.open;
import static cn.raldavel.fresh.user.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.raldavel.fresh.user.BuyingTest.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.CustomerPushUtils;
import cn.raldavel.fresh.common.PictureActivity;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.utils.ValueConst;
import server.BackendServer;

/** The profile tab: header, nickname, avatar, menu rows, settings and password, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private BackendServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        // The push-alias flag is static and outlives a test, so it is reset here; the logout test
        // waits for it to turn true and then false.
        ValueConst.hasAlias = false;
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    /** The third tab of the home screen, opened with its bottom-bar button. */
    static UserInfoActivity profileTab() {
        // The tab's activity exists only after the tab is chosen, so the bottom-bar button is
        // clicked before the lookup by the id "UserInfoActivity".
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnMy).performClick();
        return (UserInfoActivity) home.getLocalActivityManager().getActivity("UserInfoActivity");
    }

    /**
     * The device's media provider as far as the camera intent needs it: an app that targets SDK 19
     * hands the camera a file Uri, which Android scans into a content Uri that the camera writes to.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance and the test holds no reference
         * to it; each call overwrites it.
         */
        static File scanned;

        /**
         * The arg is taken as the path of the file being scanned; every call answers with the same
         * content Uri, the one the capture intent must carry.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * Only call() matters here; onCreate returns true so the provider counts as created, and
         * the other operations do nothing.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void saveJpeg(OutputStream out) throws Exception {
        // A 120 by 90 bitmap filled with green and compressed as JPEG at quality 90, enough for a
        // decodable picture.
        Bitmap bmp = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GREEN);
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed here, so callers pass a fresh stream and the file is complete
        // before the screen reads it.
        out.close();
    }

    /** Waits for the "saved" alert, then checks that the stored row and the stand-in agree. */
    void assertSaved(String nickName, String avatarPrefix) throws Exception {
        TestBackend.idleUntil(() -> "亲，修改成功".equals(alertMessage()));
        // The stored account shows what the screen saved locally, and the login shows what the
        // server kept; the avatar check puts the actual avatar in its failure message.
        Account stored = new AccoutStroage(ctx).getAccount();
        Account fresh = TestBackend.login(ctx, "13800000000", "123456");
        assertEquals(nickName, stored.getUserName());
        assertEquals(nickName, fresh.getUserName());
        assertTrue(stored.getAvatar(), stored.getAvatar().startsWith(avatarPrefix));
        assertEquals(stored.getAvatar(), fresh.getAvatar());
    }

    @Test
    public void nicknameIsEditedInTheInputScreenAndSaved() throws Exception {
        // Logging in before the tab is built makes its header show the account's nickname.
        TestBackend.login(ctx, "13800000000", "123456");
        UserInfoActivity me = profileTab();
        assertEquals("小鲜", text(me, R.id.tvUserName));
        me.findViewById(R.id.tvUserName).performClick();
        IntentForResult asked = shadowOf(me).getNextStartedActivityForResult();
        // The nickname row starts InputActivity for result with code 15 and plain text input.
        assertEquals(15, asked.requestCode);
        assertEquals(InputActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(InputType.TYPE_CLASS_TEXT, asked.intent.getIntExtra("inputType", 0));

        InputActivity input = Robolectric.buildActivity(InputActivity.class, asked.intent).setup().get();
        assertEquals("修改昵称", text(input, R.id.textTitle));
        EditText value = (EditText) input.findViewById(R.id.editValue);
        assertEquals("小鲜", value.getText().toString());
        value.setText("一二三四五六七八九十一二三四五六七");
        // Seventeen characters are typed but only 15 are kept, so the field caps the nickname at
        // 15.
        assertEquals(15, value.length());
        value.setText("");
        input.findViewById(R.id.btnRight).performClick();
        // Robolectric passes no result between activities, so the input's result is handed to the
        // profile by hand; with an empty value the profile shows the empty-nickname alert.
        shadowOf(me).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertEquals("昵称不能为空 ", alertMessage());

        // The first input screen has finished, so a new one is built from the same request intent.
        input = Robolectric.buildActivity(InputActivity.class, asked.intent).setup().get();
        type(input, R.id.editValue, "大鲜");
        input.findViewById(R.id.btnRight).performClick();
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        shadowOf(me).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        // Only the nickname changed, so the avatar keeps its earlier address.
        assertSaved("大鲜", "http://127.0.0.1:" + TestBackend.port() + "/img/avatar_1.png");
        assertEquals("大鲜", text(me, R.id.tvUserName));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a capture with no picture gives no bitmap
    public void avatarFromTheCameraOrTheCroppedGalleryPictureIsUploadedAndSaved() throws Exception {
        TestBackend.login(ctx, "13800000000", "123456");
        UserInfoActivity me = profileTab();
        // Uploads get numbered addresses under this prefix: the first is expected to start with
        // "1_1." and the second with "1_2.".
        String uploads = "http://127.0.0.1:" + TestBackend.port() + "/img/upload/1_";

        // camera: ImageUtils.selectPhoto -> PictureActivity -> the device camera writes EXTRA_OUTPUT
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        me.findViewById(R.id.civUserLogo).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the choice dialog is the camera, started through PictureActivity for result
        // with code 30.
        shadowOf(choice).clickOnItem(0);
        IntentForResult camera = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(30, camera.requestCode);
        assertEquals(PictureActivity.class.getName(), camera.intent.getComponent().getClassName());
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, camera.intent).setup().get();
        IntentForResult capture = shadowOf(picture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri shot = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output must be the Uri MediaProvider returned, which shows the file went
        // through the scan.
        assertEquals("content://media/external/images/media/1", shot.toString());
        // The picture is written before the result is delivered, because the capture answers with
        // no data and the screen reads the file itself.
        saveJpeg(new FileOutputStream(MediaProvider.scanned)); // the file behind the content Uri
        shadowOf(picture).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(picture.isFinishing());
        // A usable capture ends PictureActivity with code 31 and an imgUri pointing at a non-empty
        // file.
        assertEquals(31, shadowOf(picture).getResultCode());
        Uri square = shadowOf(picture).getResultIntent().getParcelableExtra("imgUri");
        assertTrue(new File(square.getPath()).length() > 0);
        // The profile gets code 31 and the picture's intent, which starts the first upload.
        shadowOf(me).receiveResult(camera.intent, 31, shadowOf(picture).getResultIntent());
        assertSaved("小鲜", uploads + "1.");
        // a capture that gives no picture ends in 10
        picture = Robolectric.buildActivity(PictureActivity.class, camera.intent).setup().get();
        // The new screen's capture request is answered at once, with nothing written for it.
        shadowOf(picture).receiveResult(shadowOf(picture).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(picture.isFinishing());
        assertEquals(10, shadowOf(picture).getResultCode());

        // gallery: ACTION_PICK with crop into tmp_user_pic.jpg; the cropper writes that file
        me.findViewById(R.id.civUserLogo).performClick();
        // Item 1 of the choice dialog is the gallery, started for result with code 101.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData()); // the user's photos
        // The crop flag is passed as the string "true", and the crop output is a file named
        // tmp_user_pic.jpg.
        assertEquals("true", pick.intent.getStringExtra("crop"));
        Uri output = pick.intent.getParcelableExtra("output");
        assertEquals("tmp_user_pic.jpg", output.getLastPathSegment());
        // The test writes the output file itself, in place of the cropper.
        saveJpeg(new FileOutputStream(output.getPath()));
        // The result names the output file as its data, which starts the second upload.
        shadowOf(me).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(output));
        assertSaved("小鲜", uploads + "2.");

        // offline, the upload fails: the failure is told and the progress dialog goes
        server.stop();
        // The same result is sent again with the server stopped, so this upload fails.
        shadowOf(me).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(output));
        TestBackend.idleUntil(() -> "图片上传失败 ".equals(alertMessage()));
        // No progress dialog may still be showing after the failure alert.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void rowsAskForALoginAndLogOutClearsTheAccountAndThePushAlias() throws Exception {
        UserInfoActivity me = profileTab();
        // Before login the exit row is hidden.
        assertFalse(me.findViewById(R.id.layoutExit).isShown());
        int[] rows = {R.id.layoutMyOrders, R.id.layoutAddressManager, R.id.layoutCollections, R.id.layoutSettings};
        for (int row : rows) {
            me.findViewById(row).performClick();
            assertEquals("亲，你还未登录哦...", alertMessage());
            // The dialog delivers its button click through a handler message, so the looper must
            // be idled before the login screen is started.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(UserLoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        }
        me.findViewById(R.id.layoutAbout).performClick();
        // The about row opens without a login.
        assertEquals(AboutItemActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

        // logged in (the app start adds the push alias of a stored account)
        TestBackend.login(ctx, "13800000000", "123456");
        // The push setup adds the alias and then raises the static flag, which the test waits for.
        new CustomerPushUtils(ctx).initPushConfig(true);
        TestBackend.idleUntil(() -> ValueConst.hasAlias);
        // The tab is built again after login, so its rows see the logged-in state.
        me = profileTab();
        // The order of the rows matches the order of the screens they open.
        Class<?>[] opened = {MyOrderActivity.class, UserAddressListActivity.class, MyCollectionsActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        }

        me.findViewById(R.id.tvExit).performClick();
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        // Logging out shows a toast, removes the stored account and resets the header to the login
        // prompt.
        assertNull(new AccoutStroage(ctx).getAccount());
        assertEquals("登录 / 注册", text(me, R.id.tvUserName));
        assertFalse(me.findViewById(R.id.layoutExit).isShown());
        // The alias is removed after the logout, so the flag drops later rather than at once.
        TestBackend.idleUntil(() -> !ValueConst.hasAlias);
    }

    @Test
    public void passwordIsChangedFromTheSettingsWithTheCurrentOne() throws Exception {
        TestBackend.login(ctx, "13800000000", "123456");
        UserInfoActivity me = profileTab();
        me.findViewById(R.id.layoutSettings).performClick();
        // The settings screen is built from the intent the settings row started.
        SettingsActivity settings = open(me, SettingsActivity.class);
        assertEquals("修改密码", text(settings, R.id.tvMenuName));
        settings.findViewById(R.id.layoutUpdatePwd).performClick();
        UpPasswordActivity up = open(settings, UpPasswordActivity.class);

        up.findViewById(R.id.btn_uppwd).performClick();
        // The checks run in order: an empty current password comes first, then a new password that
        // differs from its repeat.
        assertEquals("原密码不能为空!", ShadowToast.getTextOfLatestToast());
        type(up, R.id.et_currentpwd, "000000");
        type(up, R.id.et_newpwd, "abcdef");
        type(up, R.id.et_renewpwd, "abcdeg");
        up.findViewById(R.id.btn_uppwd).performClick();
        assertEquals("两次输入的新密码不一致!", ShadowToast.getTextOfLatestToast());
        type(up, R.id.et_renewpwd, "abcdef");
        up.findViewById(R.id.btn_uppwd).performClick();
        // A wrong current password is rejected by the server, so its toast appears only after the
        // request returns.
        TestBackend.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(up, R.id.et_currentpwd, "123456");
        up.findViewById(R.id.btn_uppwd).performClick();
        // With the right current password, the screen finishes once the server accepts the change.
        TestBackend.idleUntil(up::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password must now log in, giving user id 1.
        assertEquals(Long.valueOf(1), TestBackend.login(ctx, "13800000000", "abcdef").getUserId());
    }
}
