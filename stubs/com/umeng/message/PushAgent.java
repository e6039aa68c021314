/*
 * Stand-in for the Umeng push SDK (a push service, not on Maven Central): only the members this
 * app calls. Nothing is sent anywhere.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.tag.TagManager;

import java.security.SecureRandom;

/**
 * 推送入口：enable 时生成一个 44 位的设备 token（只生成一次，存在 SharedPreferences 中），
 * 在主线程回调 onRegistered；别名和标签操作都算成功。
 */
public class PushAgent {

    static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_TOKEN = "device_token";
    private static final String KEY_ENABLED = "enabled";
    private static final int TOKEN_LENGTH = 44;
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TagManager tagManager;

    private PushAgent(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.tagManager = new TagManager(prefs);
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    /**
     * In the Umeng SDK this call records each app launch for push statistics, while this stub does
     * nothing with it.
     */
    public void onAppStart() {
    }

    public void enable(final IUmengRegisterCallback callback) {
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // The Umeng SDK gets its device token by registering with the push service, but this
            // stub makes one locally and keeps it, so later enables report the stored id.
            token = newToken();
        }
        prefs.edit().putString(KEY_TOKEN, token).putBoolean(KEY_ENABLED, true).commit();
        if (callback != null) {
            final String registrationId = token;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegistered(registrationId);
                }
            });
        }
    }

    public void disable(final IUmengUnregisterCallback callback) {
        prefs.edit().putBoolean(KEY_ENABLED, false).commit();
        if (callback != null) {
            final String registrationId = getRegistrationId();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onUnregistered(registrationId);
                }
            });
        }
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    public boolean isRegistered() {
        return prefs.getString(KEY_TOKEN, null) != null;
    }

    /**
     * 设备 token，未注册时为 ""
     */
    public String getRegistrationId() {
        return prefs.getString(KEY_TOKEN, "");
    }

    public boolean addAlias(String alias, String aliasType) throws Exception {
        return true;
    }

    public boolean removeAlias(String alias, String aliasType) throws Exception {
        return true;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    private static String newToken() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(TOKEN_LENGTH);
        for (int i = 0; i < TOKEN_LENGTH; i++) {
            sb.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
        }
        return sb.toString();
    }
}
