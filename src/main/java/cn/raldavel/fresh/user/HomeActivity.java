/*
 * Hosts the main screen as a TabActivity with three tabs (home index, brands museum, user info),
 * switched by three image buttons instead of the built-in indicators. The chosen index is kept in
 * tabNum and applied by checkTabView, which sets the current tab and swaps the button icons. That
 * method is reached from button clicks, from onPageSelected and from a local broadcast carrying a
 * tabNum extra. Starting or finishing activities from here adds slide transitions.
 */
package cn.raldavel.fresh.user;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;

import cn.raldavel.fresh.common.utils.ColorUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_home)
public class HomeActivity extends TabActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    protected ImageButton btnHome, btnMy;
    protected ImageButton btnBrands;
    private ColorFilter checkedColorFilter;

    /**
     * Requested tab index; any int is accepted and is reduced modulo 3 when applied.
     */
    private int tabNum = 0;

    /**
     * Reused for each tab's content intent in initTabsData.
     */
    private Intent intent;
    private TabHost tabHost;

    /**
     * Obtained in onCreate before initLayout, which registers tabReceiver with it; onDestroy
     * unregisters the receiver through the same instance.
     */
    public LocalBroadcastManager localBroadcastManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and ViewUtils.inject, because window features cannot be
        // requested once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        tabHost = getTabHost();
        tabHost.setup();
        initLayout();
    }

    /**
     * Handles the change_home_tab_action broadcast. An intent with no extras or no tabNum key is
     * ignored; otherwise the index is stored and applied, so for example tabNum 4 selects tab 1.
     */
    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("tabNum")) {
                    tabNum = bundle.getInt("tabNum", 0);
                    checkTabView(tabNum);
                }
            }
        }
    };


    private void registerTabChangingReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("change_home_tab_action");
        localBroadcastManager.registerReceiver(tabReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabReceiver != null) {
            localBroadcastManager.unregisterReceiver(tabReceiver);
        }
    }

    private void initLayout() {
        checkedColorFilter = ColorUtils.createColorFilter(0xff6caf14);
        btnHome = (ImageButton) findViewById(R.id.btnHome);

        btnBrands = (ImageButton) findViewById(R.id.btnYangpu);
        btnMy = (ImageButton) findViewById(R.id.btnMy);
        btnHome.setOnClickListener(this);
        btnBrands.setOnClickListener(this);
        btnMy.setOnClickListener(this);

        // Tabs are added before checkTabView runs so that setting the current tab has tabs to
        // choose from. The receiver is registered after them, so a broadcast never meets an empty
        // host.
        initTabsData();
        registerTabChangingReceiver();
        checkTabView(tabNum);
    }

    private void initTabsData() {
        intent = new Intent(this, HomeIndexActivity.class);
        tabHost.addTab(tabHost.newTabSpec("HomeIndexActivity")
                .setIndicator("首页")
                .setContent(intent));
        intent = new Intent(this, BrandsMuseumActivity.class);

        tabHost.addTab(tabHost.newTabSpec("BrandsMuseumActivity")
                .setIndicator("品牌馆")
                .setContent(intent));

        intent = new Intent(this, UserInfoActivity.class);
        tabHost.addTab(tabHost.newTabSpec("UserInfoActivity")
                .setIndicator("我的")
                .setContent(intent));

        // Maps a tab tag back to its index; any tag other than the first two selects tab 2.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("HomeIndexActivity")) {
                    tabHost.setCurrentTab(0);
                } else if (tabId.equals("BrandsMuseumActivity")) {
                    tabHost.setCurrentTab(1);
                } else {
                    tabHost.setCurrentTab(2);
                }
            }
        });
    }

    /**
     * Reduces the index modulo 3 so both the tab and the icons wrap; for example, 5 gives tab 2
     * with the "my" icon in its on state. Java's remainder keeps the sign, so a negative index
     * lands in the default branch, which shows the home icon as on.
     */
    private void checkTabView(int tabNum) {
        tabHost.setCurrentTab(tabNum % 3);
        switch (tabNum % 3) {
            case 0:
                btnHome.setImageResource(R.drawable.iconsyon);
                btnBrands.setImageResource(R.drawable.iconppguanoff);
                btnMy.setImageResource(R.drawable.iconwooff);
                break;
            case 1:
                btnBrands.setImageResource(R.drawable.iconppguanon);
                btnHome.setImageResource(R.drawable.iconsyoff);
                btnMy.setImageResource(R.drawable.iconwooff);
                break;
            case 2:
                btnMy.setImageResource(R.drawable.iconwoon);
                btnHome.setImageResource(R.drawable.iconsyoff);
                btnBrands.setImageResource(R.drawable.iconppguanoff);
                break;
            default:
                btnHome.setImageResource(R.drawable.iconsyon);
                btnBrands.setImageResource(R.drawable.iconppguanoff);
                btnMy.setImageResource(R.drawable.iconwooff);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps tabNum in step with the selected page and refreshes the tab and icons.
     */
    @Override
    public void onPageSelected(int position) {
        tabNum = position;
        checkTabView(tabNum);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnHome:
                tabNum = 0;
                break;
            case R.id.btnYangpu:
                tabNum = 1;
                break;
            case R.id.btnMy:
                tabNum = 2;
                break;
            default:
                break;
        }
        // An unknown view id leaves tabNum unchanged, so the current tab is simply applied again.
        checkTabView(tabNum);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is overridden right after finishing, so the screen slides out to the
        // right.
        overridePendingTransition(R.anim.anim_slide_from_left, R.anim.anim_slide_to_right);
    }

    /**
     * This overload with an options Bundle exists only on newer API levels, hence the lint
     * suppression. Both start methods add the same slide-in-from-right transition.
     */
    @SuppressLint("NewApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
    }

}
