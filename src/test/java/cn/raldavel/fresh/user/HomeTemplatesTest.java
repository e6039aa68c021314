/*
 * Exercises the views built from server templates: the banner at the top of the home index, the
 * channel page that CMHomeActivity assembles from a named template, and the sizing of plates and
 * banners measured on their own. The first two tests wait on the backend, then follow a click to
 * the activity it starts. The last builds plates, a menu row and a banner by hand and lays them
 * out through fit.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.entity.HomeImage;
import cn.raldavel.fresh.common.entity.TemplateList;
import cn.raldavel.fresh.common.entity.TextList;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.templaet.BannerTemplate;
import cn.raldavel.fresh.user.homepage.BannerImageView;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import cn.raldavel.fresh.user.image.SmartImageView;
import cn.raldavel.fresh.user.plate.MenuPlate;
import cn.raldavel.fresh.user.plate.ModuleTitle;
import cn.raldavel.fresh.user.plate.TPlate;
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

    /**
     * The image of the flow's currently selected item; its link tells what a click opens.
     */
    private static SmartImageView shown(ViewFlow flow) {
        return (SmartImageView) flow.getSelectedView().findViewById(R.id.imgView);
    }

    @Test
    public void homeBannerFlowsAndItsClickOpensTheLinkedChannel() throws Exception {
        new MapLoactionStroage(ctx).setLocation("31.2304", "121.4737", "人民广场");
        HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
        final ViewGroup brand = (ViewGroup) home.findViewById(R.id.layoutBrand);
        TestBackend.idleUntil(() -> brand.getChildCount() > 0);
        // The banner sits two groups deep inside layoutBrand: the first child of its first child
        // holds the ViewFlow.
        ViewGroup frame = (ViewGroup) ((ViewGroup) brand.getChildAt(0)).getChildAt(0);
        ViewFlow flow = (ViewFlow) frame.getChildAt(0);
        assertEquals("PRODUCTID", shown(flow).getHomelink().getLinkType());

        // Advancing the main looper by 5 seconds lets the flow move on by itself to the next
        // image, which has a CHANNEL link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        SmartImageView second = shown(flow);
        assertEquals("CHANNEL", second.getHomelink().getLinkType());
        second.performClick();
        Intent channel = shadowOf(home).getNextStartedActivity();
        assertEquals(CMHomeActivity.class.getName(), channel.getComponent().getClassName());
        // The link's target FRUIT becomes the channel page's templateName extra.
        assertEquals("FRUIT", channel.getStringExtra("templateName"));
    }

    @Test
    public void channelPageIsBuiltFromTheTemplateOfItsName() throws Exception {
        // The name is given in lower case; the title 水果频道 shows that the template was found.
        Intent intent = new Intent(ctx, CMHomeActivity.class).putExtra("templateName", "fruit");
        CMHomeActivity page = Robolectric.buildActivity(CMHomeActivity.class, intent).setup().get();
        final TextView title = (TextView) page.findViewById(R.id.tvTitle);
        TestBackend.idleUntil(() -> "水果频道".equals(title.getText().toString()));

        ViewGroup group = (ViewGroup) page.findViewById(R.id.homeGroupLayout);
        // Once the page is built, imgLayout is gone; the four children put a title, a three-cell
        // plate and a two-cell plate after the first.
        assertNull(page.findViewById(R.id.imgLayout));
        assertEquals(4, group.getChildCount());
        assertTrue(group.getChildAt(1) instanceof ModuleTitle);
        assertTrue(group.getChildAt(2) instanceof ThreePlate);
        assertTrue(group.getChildAt(3) instanceof TwoPlate);

        ((ViewGroup) group.getChildAt(2)).getChildAt(0).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first cell of the three-cell plate opens product 203.
        assertEquals(203L, detail.getLongExtra("productID", 0));

        // a channel the server does not know: its error shows, and the loading animation goes
        intent.putExtra("templateName", "nope");
        CMHomeActivity none = Robolectric.buildActivity(CMHomeActivity.class, intent).setup().get();
        // The toast shows the name upper-cased as NOPE, though nope was sent.
        TestBackend.idleUntil(() -> "频道不存在：NOPE".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(none.findViewById(R.id.imgLayout));
    }

    private static void fit(View plate, int left, int top) {
        // Width is fixed at exactly 1000, and a height spec of 0 is UNSPECIFIED, so the plate
        // reports the height its content needs; layout then places it at the given offset.
        plate.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        plate.layout(left, top, left + 1000, top + plate.getMeasuredHeight());
    }

    @Test
    public void platesAndBannersTakeTheSizeTheirContentNeeds() throws Exception {
        // a partial last row, and a plate that does not stand at the parent's corner
        ThreePlate three = new ThreePlate(ctx);
        TwoPlate two = new TwoPlate(ctx);
        TPlate t = new TPlate(ctx);
        // Four children in three columns leave a partial second row; three in TwoPlate do the
        // same.
        for (int i = 0; i < 4; i++) three.addView(new View(ctx));
        for (int i = 0; i < 3; i++) { two.addView(new View(ctx)); t.addView(new View(ctx)); }
        for (ViewGroup plate : new ViewGroup[] {three, two, t}) {
            fit(plate, 100, 50);
            View last = plate.getChildAt(plate.getChildCount() - 1);
            // Child bounds are relative to the plate, so the last child must fit within width 1000
            // and the measured height even though the plate sits at (100, 50).
            assertTrue(last.getRight() <= 1000 && last.getBottom() <= plate.getMeasuredHeight());
        }

        // a button row needs its three entries, and its labels lie inside it
        TemplateList buttons = new TemplateList();
        buttons.setLayoutType("LAYOUT_BUTTONS");
        buttons.setTextList(new ArrayList<TextList>(List.of(new TextList())));
        MenuPlate menu = new MenuPlate(ctx);
        // With one text entry MenuPlate adds no views; with three it adds at least six, and the
        // sixth must end inside the measured height.
        menu.init(buttons, null);
        assertEquals(0, menu.getChildCount());
        buttons.getTextList().addAll(List.of(new TextList(), new TextList()));
        menu.init(buttons, null);
        fit(menu, 0, 0);
        assertTrue(menu.getChildAt(5).getBottom() <= menu.getMeasuredHeight());

        // a banner image asks for its own size; a banner without a height falls back to 0.3
        HomeImage image = new HomeImage();
        image.setImageUrl("http://127.0.0.1:" + TestBackend.port() + "/img/banner_1.png");
        BannerImageView shown = new BannerImageView(ctx);
        shown.init(image, AsyncImageLoaderFactory.getImageLoader(ctx), null);
        // Laid out at 240 × 100, the image keeps in its tag a URL ending in w=240&h=100.
        shown.layout(100, 50, 340, 150);
        assertTrue((String) shown.getTag(), shown.getTag().toString().endsWith("w=240&h=100"));
        TemplateList banner = new TemplateList();
        banner.setLayoutType("LAYOUT_BANNER");
        // A blank height must still give the banner's first child a positive height.
        banner.setHeight("");
        banner.setHomeImageList(List.of(image));
        LinearLayout group = new LinearLayout(ctx);
        new BannerTemplate(null).CreateTemplaet(ctx, banner, group, null, new ScrollView(ctx));
        // Same nesting as the home banner: the first child of the group's first child holds the
        // flow.
        ViewGroup frame = (ViewGroup) ((ViewGroup) group.getChildAt(0)).getChildAt(0);
        assertTrue(frame.getChildAt(0).getLayoutParams().height > 0);
    }
}
