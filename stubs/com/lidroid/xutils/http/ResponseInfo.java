/*
 * Stand-in for the xUtils 2 SDK, which is not on Maven Central: only the members this app calls.
 * The raw response is kept as a plain Object (no org.apache.http here).
 */
package com.lidroid.xutils.http;

/**
 * 请求结果
 */
public final class ResponseInfo<T> {

    /** 原始响应，可为 null */
    private final Object response;

    public T result;

    public final boolean resultFormCache;

    public ResponseInfo(Object response, T result, boolean resultFormCache) {
        this.response = response;
        this.result = result;
        this.resultFormCache = resultFormCache;
    }

    public Object getResponse() {
        return response;
    }
}
