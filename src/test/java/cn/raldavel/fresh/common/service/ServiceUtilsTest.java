/*
 * Robolectric tests of the request path against a local JDK HttpServer bound to the address in the
 * app's host resource. Each request is recorded as an event with its method, URI, body and whether
 * any header carries the token, and is answered with the next canned JSON envelope. Callbacks
 * append their own events to the same list, and await idles the main looper until enough events
 * exist, so the list shows requests and callbacks in order. The cases cover a login that stores
 * its token before a GET with the path variable filled, a business error reaching loginFail, and a
 * refused connection ending in onFailure then onFinish on the main thread.
 */
package cn.raldavel.fresh.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.raldavel.fresh.common.R;
import cn.raldavel.fresh.common.account.LoginCallback;
import cn.raldavel.fresh.common.account.LoginService;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.HomeTemplate;
import cn.raldavel.fresh.common.service.order.OrderService;
import cn.raldavel.fresh.common.service.template.TemplateService;

/** The request path: ServiceUtils' proxy, placeholders, Networks' envelope and threads. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Filled from both the server's handler thread and the callbacks on the main looper; tests
     * read it only after await.
     */
    private final List<String> events = new ArrayList<String>();
    private HttpServer server;
    /**
     * Index of the next canned envelope, advanced once per request.
     */
    private int requests;

    /** Records each request; answers with the next canned envelope. */
    private void serve(final String... envelopes) throws Exception {
        URI host = URI.create(ctx.getString(R.string.host));
        // Binds to the host and port from R.string.host, so the app's requests reach this server
        // unchanged.
        server = HttpServer.create(new InetSocketAddress(host.getHost(), host.getPort()), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            events.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8")
                    + " token=" + ex.getRequestHeaders().values().toString().contains("tk1"));
            byte[] out = envelopes[requests++].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // Frees the port for the next test; the refused-connection test starts no server, so the
        // field stays null there.
        if (server != null) server.stop(0);
    }

    private void await(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Sleeps and idles the main looper so callbacks posted by network threads run. It gives up
        // after 10 s and fails, listing the events seen.
        while (events.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("events: " + events, events.size() >= count);
    }


    @Test
    public void loginPostsJsonAndStoresTheTokenThenPathVariablesAreFilled() throws Exception {
        // Two envelopes, used in order: the first answers the login, the second the order fetch.
        serve("{\"code\":0,\"message\":\"ok\",\"data\":{\"userId\":7,\"userName\":\"138\",\"token\":\"tk1\"}}",
                "{\"code\":0,\"message\":\"ok\",\"data\":{\"id\":42,\"orderNo\":\"N42\"}}");
        new LoginService(ctx).login("138", "pw", new LoginCallback() {
            public void loginSuccess(Account account) { events.add("success " + account.getToken()); }
            public void loginFail(String reason) { events.add("fail " + reason); }
        });
        await(2);
        // The login goes out as a POST to /public/login with a JSON body carrying the user name.
        assertTrue(events.get(0), events.get(0).startsWith("POST /public/login {"));
        assertTrue(events.get(0), events.get(0).contains("\"userName\":\"138\""));
        assertEquals("success tk1", events.get(1));
        assertEquals("tk1", LoginService.getToken(ctx));

        ServiceUtils.getService(ctx, OrderService.class).get(42, new BussinessCallBack<Order>() {
            public void onSuccess(ResponseInfo<Order> info) { events.add("order " + info.result.getOrderNo()); }
            public void onBussinessException(int code, String message) { events.add("error " + code); }
        });
        await(4);
        // The path variable 42 is in the URL, the body is empty (hence the two spaces), and the
        // stored token is sent.
        assertEquals("GET /order/get/42  token=true", events.get(2));
        assertEquals("order N42", events.get(3));
    }

    @Test
    public void businessErrorReachesTheCaller() throws Exception {
        // A non-zero code in the envelope is a business error, not a transport failure.
        serve("{\"code\":1001,\"message\":\"请先登录\",\"data\":null}");
        new LoginService(ctx).login("138", "", new LoginCallback() {
            public void loginSuccess(Account account) { events.add("success"); }
            public void loginFail(String reason) { events.add("fail " + reason); }
        });
        await(2);
        // The envelope's message becomes the failure reason, and no token is stored.
        assertEquals("fail 请先登录", events.get(1));
        assertEquals("", LoginService.getToken(ctx));
    }

    @Test
    public void refusedConnectionEndsInFailureThenFinishOnTheMainThread() throws Exception {
        // No server is started in this test, so the connection to the host port is refused.
        ServiceUtils.getService(ctx, OrderService.class).get(1, new BussinessCallBack<Order>() {
            public void onSuccess(ResponseInfo<Order> info) { events.add("success"); }
            public void onBussinessException(int code, String message) { events.add("error"); }
            public void onFailure(HttpException error, String msg) { events.add("failure " + onMain()); }
            public void onFinish() { events.add("finish " + onMain()); }
        });
        await(2);
        // onFailure comes before onFinish, and both run on the main looper.
        assertEquals("[failure true, finish true]", events.toString());

        // a login, and a cached call with no cache file yet, report the failure too
        new LoginService(ctx).login("138", "pw", new LoginCallback() {
            public void loginSuccess(Account account) { events.add("success"); }
            public void loginFail(String reason) { events.add("fail " + reason); }
        });
        // The login reports its own fixed reason rather than the HTTP error message.
        await(3);
        ServiceUtils.getService(ctx, TemplateService.class).get(new BussinessCallBack<HomeTemplate>() {
            public void onSuccess(ResponseInfo<HomeTemplate> info) { events.add("success"); }
            public void onBussinessException(int code, String message) { events.add("error"); }
            public void onFailure(HttpException error, String msg) { events.add("failure"); }
        });
        await(4);
        assertEquals("[fail 登录失败, failure]", events.subList(2, 4).toString());
    }

    /**
     * True when called on the main thread's looper.
     */
    static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
