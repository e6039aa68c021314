/*
 * Stand-in for the xUtils 2 SDK, which is not on Maven Central: only the members this app calls.
 */
package com.lidroid.xutils.exception;

/**
 * 网络请求失败（连接错误或 HTTP 状态码）
 */
public class HttpException extends BaseException {

    private static final long serialVersionUID = 1L;

    /** HTTP 状态码，没有时为 0 */
    private int exceptionCode;

    public HttpException() {
        super();
    }

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
