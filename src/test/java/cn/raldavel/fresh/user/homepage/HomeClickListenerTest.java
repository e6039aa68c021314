/*
 * Checks how HomeClickListener routes a clicked SmartImageView according to the Homelink it
 * carries. Each link type starts its own activity with the link value as an extra, and links
 * without a usable type start nothing. A plain Activity hosts the image and records what it
 * starts. A PRODUCTID link that should not open the detail page first asks the backend for the
 * product's shop, so only that case waits for the start.
 */
package cn.raldavel.fresh.user.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.user.image.SmartImageView;
import server.BackendServer;

/** A banner or template link opens the screen of its link type. */
@RunWith(RobolectricTestRunner.class)
public class HomeClickListenerTest {

    private BackendServer server;
    private Activity host;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    /** Clicks a banner image carrying the link; answers the screen it started (null: none). */
    private Intent click(String type, String value, String openDetail) throws Exception {
        Homelink link = null;
        // A null type leaves the image with no link at all, and an empty type gives a link whose
        // linkType is null; in both cases a null answer is expected.
        if (type != null) {
            link = new Homelink();
            link.setLinkType(type.isEmpty() ? null : type);
            link.setLinkValue(value);
            link.setIsOpenDetail(openDetail);
        }
        SmartImageView image = new SmartImageView(host);
        image.setHomelink(link);
        image.setOnClickListener(new HomeClickListener());
        image.performClick();
        if ("PRODUCTID".equals(type) && !"true".equals(openDetail)) {
            // the product's shop is looked up first
            TestBackend.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        }
        return shadowOf(host).getNextStartedActivity();
    }

    private static String screen(Intent started) {
        // The short class name is relative to the package, which is why the expected names begin
        // with a dot.
        return started.getComponent().getShortClassName();
    }

    @Test
    public void eachLinkTypeOpensItsScreen() throws Exception {
        Intent i = click("CHANNEL", "seafood", "false");
        assertEquals(".CMHomeActivity", screen(i));
        assertEquals("seafood", i.getStringExtra("templateName"));
        assertEquals(".BrandsMuseumActivity", screen(click("CHANNEL_YANGPU", "", "false")));
        assertEquals(".NearbyShopListActivity", screen(click("SHOP_LIST", "", "false")));
        i = click("SHOPID", "3", "false");
        assertEquals(".ShopProductListActivity", screen(i));
        assertEquals(3L, i.getLongExtra("shopId", 0));
        i = click("PRODUCT_LIST", "4", "false");
        assertEquals(".NearbyGreensList", screen(i));
        assertEquals("4", i.getStringExtra("Greenstype"));
        assertEquals("Greens", i.getStringExtra("CheckKey"));
        i = click("PRODUCTID", "201", "true");
        assertEquals(".ProductDetailActivity", screen(i));
        assertEquals(201L, i.getLongExtra("productID", 0));
        // Without isOpenDetail, the product link opens its shop's list at that product; according
        // to the backend, product 301 belongs to shop 3.
        i = click("PRODUCTID", "301", "false");
        assertEquals(".ShopProductListActivity", screen(i));
        assertEquals(301L, i.getLongExtra("productId", 0));
        assertEquals(3L, i.getLongExtra("shopId", 0));
        i = click("URL", "http://127.0.0.1/news.html", "false");
        assertEquals(".OpenWebActivity", screen(i));
        assertEquals("http://127.0.0.1/news.html", i.getStringExtra("OpenUrl"));
        assertEquals(".DaySaleActivity", screen(click("SPECIAL_PRICE", "", "false")));

        // The unknown type NULL, an empty type and no link at all each start no screen.
        assertNull(click("NULL", "", "false"));
        assertNull(click("", "", "false"));
        assertNull(click(null, null, null));
    }
}
