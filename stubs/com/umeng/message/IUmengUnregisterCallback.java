/*
 * Stand-in for the Umeng push SDK (a push service, not on Maven Central): only the members this
 * app calls. Nothing is sent anywhere.
 */
package com.umeng.message;

/**
 * 注销完成回调
 */
public interface IUmengUnregisterCallback {

    void onUnregistered(String registrationId);
}
