/*
 * Runs each HTTP call on a new background thread through HttpURLConnection and delivers the
 * outcome to a BussinessCallBack on the main thread. send and sendFile first build the URL and the
 * headers on the calling thread. On the worker thread they open a connection, write a body if
 * there is one, and pass the connection to answer. Any exception along the way goes to fail.
 * answer checks the status, reads the whole body, unwraps the code/message/data envelope and posts
 * one outcome callback followed by onFinish; fail posts onFailure followed by onFinish. Calls
 * share no state except the constants.
 */
package cn.raldavel.fresh.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.raldavel.fresh.common.R;
import cn.raldavel.fresh.common.account.LoginService;
import cn.raldavel.fresh.common.service.BussinessCallBack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP + JSON 层。请求在后台线程执行，回调都在主线程执行。
 * <p>
 * 服务器的应答格式为 {"code":0,"message":"...","data":...}：code 为 0 时把 data 按回调声明的泛型转换后交给
 * onSuccess；其他 code 交给 onBussinessException(code, message)；网络错误或非 2xx 状态交给 onFailure。
 * 无论哪种情况，最后都调用 onFinish()。
 */
public class Networks {

    private static final String TAG = "Networks";
    /**
     * This charset encodes the JSON bodies and multipart text and also decodes every response. An
     * encoding error from getBytes is an IOException, so it reaches fail like any network error.
     */
    private static final String CHARSET = "UTF-8";
    /**
     * The boundary has to be identical in the Content-Type header and in every separator written
     * into the body, or the server cannot split the parts.
     */
    private static final String BOUNDARY = "----FreshFormBoundary7MA4YWxkTrZu0gW";

    /**
     * 发送请求。URL = 字符串资源 host + uri；GET/DELETE 不带请求体，POST/PUT 把 param 以 JSON 发送。
     */
    public static void send(Context ctx, final HttpRequest.HttpMethod method, String uri, final Object param,
            final BussinessCallBack<?> callback) {
        // The host and the uri are joined with no separator added or removed, so the uri must
        // supply any leading slash the host string lacks.
        final String url = ctx.getString(R.string.host) + uri;
        // The headers are read here, before the thread starts, so the token sent is the one stored
        // when send was called.
        final Map<String, String> headers = createHeaders(ctx);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // method.name() supplies the verb, for example POST becomes "POST".
                    HttpURLConnection conn = open(url, method.name(), headers);
                    if (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT) {
                        writeBody(conn, "application/json; charset=UTF-8", JSON.toJSONString(param).getBytes(CHARSET));
                    }
                    answer(url, conn, callback);
                } catch (Exception e) {
                    // Any exception lands here, including the HttpException that answer throws for
                    // a non-2xx status, so the caller sees onFailure and not onBussinessException.
                    fail(url, e, callback);
                }
            }
        }, TAG).start();
    }

    /**
     * 以 multipart/form-data 上传一个文件（表单项 "file"）及若干文本表单项，应答与回调同 send。
     */
    static void sendFile(Context ctx, String uri, final File file, final Map<String, String> fields,
            final BussinessCallBack<?> callback) {
        final String url = ctx.getString(R.string.host) + uri;
        final Map<String, String> headers = createHeaders(ctx);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole multipart body is built in memory first, because writeBody needs
                    // its exact byte length for fixed-length streaming; memory use therefore grows
                    // with the file size.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Each text field becomes its own part ahead of the file, and a null value is
                    // sent as an empty string.
                    if (fields != null) {
                        for (Map.Entry<String, String> field : fields.entrySet()) {
                            write(out, "--" + BOUNDARY + "\r\n");
                            write(out, "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
                            write(out, (field.getValue() != null ? field.getValue() : "") + "\r\n");
                        }
                    }
                    write(out, "--" + BOUNDARY + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
                    write(out, "Content-Type: application/octet-stream\r\n\r\n");
                    // If the file is missing or unreadable, this throws before any connection is
                    // opened, so fail reports the error and nothing is sent.
                    InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    // The CRLF ends the file bytes; the boundary followed by "--" closes the whole
                    // body.
                    write(out, "\r\n--" + BOUNDARY + "--\r\n");

                    HttpURLConnection conn = open(url, "POST", headers);
                    writeBody(conn, "multipart/form-data; boundary=" + BOUNDARY, out.toByteArray());
                    answer(url, conn, callback);
                } catch (Exception e) {
                    fail(url, e, callback);
                }
            }
        }, TAG).start();
    }

    /**
     * 请求头：设备与应用信息，登录后再加上 "token"
     */
    private static Map<String, String> createHeaders(Context ctx) {
        // The HashMap copy means the token put below goes into this map only, never into the map
        // RequestUtils returned.
        Map<String, String> headers = new HashMap<String, String>(RequestUtils.createHeaders(ctx));
        String token = LoginService.getToken(ctx);
        // A null or empty token means the "token" header is left out entirely.
        if (token != null && !token.equals("")) {
            headers.put("token", token);
        }
        return headers;
    }

    private static HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
        Log.d(TAG, method + " " + url);
        // openConnection does not contact the server yet; the request goes out at getOutputStream
        // or getResponseCode.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // Times are in milliseconds: 15 s to connect and 30 s of silence allowed between reads.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("Accept", "application/json");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // A header with a null value is skipped rather than sent.
            if (header.getValue() != null) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    private static void writeBody(HttpURLConnection conn, String contentType, byte[] body) throws IOException {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        // This must be set before getOutputStream. It sends Content-Length equal to body.length
        // and streams the body without buffering it again.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(CHARSET));
    }

    /**
     * 读取应答并拆开外层 {"code","message","data"}，结果交到主线程。
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static void answer(String url, HttpURLConnection conn, final BussinessCallBack<?> callback)
            throws IOException, HttpException {
        // This call blocks until the status line arrives, sending the request first if it has not
        // gone out yet.
        int status = conn.getResponseCode();
        // Only 2xx passes this check. For example, a 404 disconnects and throws, and fail turns
        // that into onFailure with the message "HTTP 404 " plus the URL.
        if (status < 200 || status >= 300) {
            conn.disconnect();
            throw new HttpException(status, "HTTP " + status + " " + url);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        conn.disconnect();
        // The body is always decoded as UTF-8, whatever charset the response headers declare.
        String body = new String(bytes.toByteArray(), CHARSET);
        Log.d(TAG, "response " + url + " " + body);

        JSONObject envelope;
        try {
            // Parse errors are rethrown with the raw body in the message, so the log and onFailure
            // show what the server actually sent.
            envelope = JSON.parseObject(body);
        } catch (Exception e) {
            throw new HttpException("无法解析的应答: " + body, e);
        }
        if (envelope == null) {
            throw new HttpException("空的应答 " + url);
        }
        // fastjson's getIntValue yields 0 when "code" is missing, so an envelope with no code is
        // handled as a success.
        final int code = envelope.getIntValue("code");
        final String message = envelope.getString("message");
        if (code == 0) {
            // 字符串型的 data 原样交出，其他类型交出其 JSON 文本
            final Object value = ClassUtils.castTo(envelope.getString("data"), callback);
            post(new Runnable() {
                @Override
                public void run() {
                    ((BussinessCallBack) callback).onSuccess(new ResponseInfo(null, value, false));
                    callback.onFinish();
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    // message is null when the envelope has no "message" field.
                    callback.onBussinessException(code, message);
                    callback.onFinish();
                }
            });
        }
    }

    private static void fail(String url, Exception e, final BussinessCallBack<?> callback) {
        Log.d(TAG, "request failed " + url, e);
        // Other exceptions are wrapped so that onFailure always receives an HttpException. The
        // text is getMessage(), or toString() when the message is null, so it is never null.
        final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
        final String message = e.getMessage() != null ? e.getMessage() : e.toString();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, message);
                callback.onFinish();
            }
        });
    }

    private static void post(Runnable runnable) {
        // A Handler on the main looper runs each runnable on the UI thread, in the order it was
        // posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
