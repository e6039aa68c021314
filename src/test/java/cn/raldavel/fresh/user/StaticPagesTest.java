/*
 * Checks the web page screen, the About screen with its dial links, disclaimer and update notice,
 * and the three-page guide. Service answers are cached on the device, so every test clears those
 * caches before and after it runs. The About test clears them once more after changing the version
 * that the BackendServer reports. Screens are built directly from Intents, and each check reads
 * views, shadow web clients, started intents or shared preferences.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cn.raldavel.fresh.TestBackend;
import server.BackendServer;

/** The web page, About with the disclaimer, and the guide. */
@RunWith(RobolectricTestRunner.class)
public class StaticPagesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        TestBackend.clearServiceCaches(ctx);
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
        TestBackend.clearServiceCaches(ctx);
    }

    @Test
    public void webPageLoadsItsUrlAndALinkTappedAfterwardsOpensHome() {
        // The page is served by the backend on its own port.
        String url = "http://127.0.0.1:" + server.getPort() + "/news.html";
        Intent intent = new Intent(ctx, OpenWebActivity.class).putExtra("OpenUrl", url);
        OpenWebActivity page = Robolectric.buildActivity(OpenWebActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.OpenWebView);
        ShadowWebView shadow = shadowOf(web);
        // Building the activity loads the OpenUrl extra into the WebView.
        assertEquals(url, shadow.getLastLoadedUrl());

        // The page title reported to the chrome client becomes the screen title.
        shadow.getWebChromeClient().onReceivedTitle(web, "本周鲜品");
        assertEquals("本周鲜品", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        // Before progress reaches 100, a URL change is left to the WebView, so false means the
        // WebView loads it itself.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, url + "?redirect"));
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        // Once progress has reached 100, a further link is taken over: the call returns true,
        // opens HomeIndexActivity and finishes the page.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, url + "#more"));
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeIndexActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionDialsAndOpensTheDisclaimerAndANewerVersion() throws Exception {
        AboutItemActivity about = Robolectric.buildActivity(AboutItemActivity.class).setup().get();
        // The installed version shows at once; the newest version shows only after the backend
        // answers, and when the two are equal it reads 已是最新版本.
        assertEquals("2.1.2", ((TextView) about.findViewById(R.id.textVSNO)).getText().toString());
        final TextView newest = (TextView) about.findViewById(R.id.textVNewNo);
        TestBackend.idleUntil(() -> newest.getText().length() > 0);
        assertEquals("已是最新版本", newest.getText().toString());

        // Both the service row and the business row open the dialer, not a direct call.
        about.findViewById(R.id.layout_Service).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:000-00000000"), dial.getData());
        about.findViewById(R.id.layout_zhaoshang).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(about).getNextStartedActivity().getAction());

        about.findViewById(R.id.LayoutMzSm).performClick();
        Intent disclaimer = shadowOf(about).getNextStartedActivity();
        assertEquals(ExemptionActivity.class.getName(), disclaimer.getComponent().getClassName());
        // The disclaimer row opens ExemptionActivity, which titles itself 免责声明.
        ExemptionActivity exemption = Robolectric.buildActivity(ExemptionActivity.class, disclaimer).setup().get();
        assertEquals("免责声明", ((TextView) exemption.findViewById(R.id.tvTitle)).getText().toString());

        // a newer version on the stand-in (the version answer is cached: drop the cached copies)
        server.appVersion().put("version", "2.1.3");
        // Both the name and versionCode are raised before a new About page asks again.
        server.appVersion().put("versionCode", 2103);
        TestBackend.clearServiceCaches(ctx);
        about = Robolectric.buildActivity(AboutItemActivity.class).setup().get();
        final TextView newer = (TextView) about.findViewById(R.id.textVNewNo);
        TestBackend.idleUntil(() -> newer.getText().length() > 0);
        assertEquals("最新版本2.1.3", newer.getText().toString());
        // A newer version shows its number and the new mark, and the update row opens the
        // backend's download path in a viewer.
        assertEquals(View.VISIBLE, about.findViewById(R.id.imageNew).getVisibility());
        about.findViewById(R.id.layout_Update).performClick();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:" + server.getPort() + server.appVersion().getString("url"), download.getDataString());
    }

    @Test
    public void guideShowsThreePagesAndTheLastOpensHome() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        View last = null;
        // The page to tap is taken as the pager child that carries a click listener, since child
        // order need not follow page order.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).hasOnClickListeners()) {
                last = pages.getChildAt(i);
            }
        }
        last.performClick();
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Leaving the guide stores the string false under guide_activity in my_pref, then starts
        // home and finishes.
        assertEquals("false", guide.getSharedPreferences("my_pref", Context.MODE_PRIVATE).getString("guide_activity", null));
        assertTrue(guide.isFinishing());
    }
}
