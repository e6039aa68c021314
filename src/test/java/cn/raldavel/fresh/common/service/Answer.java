package cn.raldavel.fresh.common.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** A callback that records the answer; subclass it anonymously so that its type argument is kept. */
public abstract class Answer<T> extends BussinessCallBack<T> {
    public T result;
    public int code;
    public String message;
    public boolean failed;
    private volatile boolean answered;

    public void onSuccess(ResponseInfo<T> info) { result = info.result; answered = true; }
    public void onBussinessException(int code, String message) { this.code = code; this.message = message; answered = true; }
    public void onFailure(HttpException error, String msg) { failed = true; message = msg; answered = true; }

    /** Idles the main looper until the answer arrives (bounded). */
    public Answer<T> await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!answered && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", answered);
        return this;
    }
}
