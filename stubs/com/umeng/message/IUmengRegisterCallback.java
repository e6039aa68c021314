/*
 * Stand-in for the Umeng push SDK (a push service, not on Maven Central): only the members this
 * app calls. Nothing is sent anywhere.
 */
package com.umeng.message;

/**
 * 注册完成回调
 */
public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
