package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import cn.raldavel.fresh.user.image.SmartImageView;
import cn.raldavel.fresh.user.plate.ModuleTitle;
import cn.raldavel.fresh.user.plate.ThreePlate;
import cn.raldavel.fresh.user.plate.TwoPlate;
import cn.raldavel.fresh.widget.ViewFlow;
import server.BackendServer;

/** The home banner and the channel page built from a server template. */
@RunWith(RobolectricTestRunner.class)
public class HomeTemplatesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    private static SmartImageView shown(ViewFlow flow) {
        return (SmartImageView) flow.getSelectedView().findViewById(R.id.imgView);
    }

    @Test
    public void homeBannerFlowsAndItsClickOpensTheLinkedChannel() throws Exception {
        new MapLoactionStroage(ctx).setLocation("31.2304", "121.4737", "人民广场");
        HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
        final ViewGroup brand = (ViewGroup) home.findViewById(R.id.layoutBrand);
        TestBackend.idleUntil(() -> brand.getChildCount() > 0);
        ViewGroup frame = (ViewGroup) ((ViewGroup) brand.getChildAt(0)).getChildAt(0);
        ViewFlow flow = (ViewFlow) frame.getChildAt(0);
        assertEquals("PRODUCTID", shown(flow).getHomelink().getLinkType());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        SmartImageView second = shown(flow);
        assertEquals("CHANNEL", second.getHomelink().getLinkType());
        second.performClick();
        Intent channel = shadowOf(home).getNextStartedActivity();
        assertEquals(CMHomeActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("FRUIT", channel.getStringExtra("templateName"));
    }

    @Test
    public void channelPageIsBuiltFromTheTemplateOfItsName() throws Exception {
        Intent intent = new Intent(ctx, CMHomeActivity.class).putExtra("templateName", "fruit");
        CMHomeActivity page = Robolectric.buildActivity(CMHomeActivity.class, intent).setup().get();
        final TextView title = (TextView) page.findViewById(R.id.tvTitle);
        TestBackend.idleUntil(() -> "水果频道".equals(title.getText().toString()));

        ViewGroup group = (ViewGroup) page.findViewById(R.id.homeGroupLayout);
        assertNull(page.findViewById(R.id.imgLayout));
        assertEquals(4, group.getChildCount());
        assertTrue(group.getChildAt(1) instanceof ModuleTitle);
        assertTrue(group.getChildAt(2) instanceof ThreePlate);
        assertTrue(group.getChildAt(3) instanceof TwoPlate);

        ((ViewGroup) group.getChildAt(2)).getChildAt(0).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(203L, detail.getLongExtra("productID", 0));

        // a channel the server does not know: its error shows, and the loading animation goes
        intent.putExtra("templateName", "nope");
        CMHomeActivity none = Robolectric.buildActivity(CMHomeActivity.class, intent).setup().get();
        TestBackend.idleUntil(() -> "频道不存在：NOPE".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(none.findViewById(R.id.imgLayout));
    }
}
