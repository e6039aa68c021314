/*
 * Home screen that fetches the default page template from TemplateService, with no name given, and
 * builds its TemplateList entries into homeGroupLayout through TemplaetFactory. A loading
 * animation started in onCreate runs until the first successful result or error removes it. The
 * header shows a title plus a search icon that opens SearchActivity for shops and products. A
 * version check for the customer app runs after the load has been started.
 */
package cn.raldavel.fresh.user;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.HomeTemplate;
import cn.raldavel.fresh.common.entity.TemplateList;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.template.TemplateService;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.VersionUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.templaet.TemplaetFactory;
import cn.raldavel.fresh.user.homepage.HomeClickListener;
import cn.raldavel.fresh.widget.ViewFlow;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_cai_zi_home)
public class CaiZiHomeActivity extends BaseActivity {
	private AnimationDrawable ad;
	TemplateService tpSvc;
	HomeTemplate hometp;
	private AsyncImageLoader imageLoader;
	private ImageView imageView,ivRight;
	private ViewFlow viewFlow;
	private android.view.View.OnClickListener viewOnClickListener;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		
		tpSvc = ServiceUtils.getService(this, TemplateService.class);
		ViewUtils.inject(this);

		imageLoader = AsyncImageLoaderFactory.getImageLoader(this);
		viewOnClickListener = new HomeClickListener();
		((TextView)findViewById(R.id.tvTitle)).setTextColor(Color.BLACK);
		super.initHeader("菜籽", false);
		ivRight = (ImageView) findViewById(R.id.imageShop);
		ivRight.setImageResource(R.drawable.icon_search_checked);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(CaiZiHomeActivity.this, SearchActivity.class);
				// Asks the search screen for shops and products.
				intent.putExtra("searchType", EnumConst.SearchType.SHOP_PRODUCT.name());
				startActivity(intent);
			}
		});

		imageView = (ImageView) findViewById(R.id.lodingImg);
		// The loading image's drawable must be an AnimationDrawable. It is started before lodData
		// so the callbacks can stop it.
		ad = (AnimationDrawable) imageView.getDrawable();
		ad.start();
		lodData();
		// Runs right after the template request is sent, without waiting for the response.
		VersionUtils.check(EnumConst.AppType.CUSTOMER,this);

	}

	public void lodData() {
		tpSvc.get(new BussinessCallBack<HomeTemplate>() {
			@Override
			public void onSuccess(ResponseInfo<HomeTemplate> responseInfo) {
				// A null result leaves the animation on screen and adds nothing.
				if (responseInfo.result != null) {
					ViewGroup parentGroup = (ViewGroup) findViewById(R.id.homeGroupLayout);
					LinearLayout imgLayout = (LinearLayout) findViewById(R.id.imgLayout);
					// Only a running animation triggers removal, so the loading layout is removed
					// at most once, and before any template views are added.
					if (ad.isRunning() == true) {
						ad.stop();
						parentGroup.removeView(imgLayout);
					}

					TemplaetFactory tf = new TemplaetFactory();
					ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
					// Each entry goes to the factory in list order, with the shared container,
					// click listener and scroll view.
					for (TemplateList tl : responseInfo.result.getTemplateList()) {
						tf.CreateTemplaet(CaiZiHomeActivity.this, tl,
								parentGroup, viewOnClickListener, scrollView);
					}
				}
			}

			// An error is shown, and the loading animation is taken off.
			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				Utils.toast(CaiZiHomeActivity.this, errorMessage);
				if (ad.isRunning() == true) {
					ad.stop();
					((ViewGroup) findViewById(R.id.homeGroupLayout)).removeView(findViewById(R.id.imgLayout));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport failures reuse the error handler with code 0 and a fixed
				// network-failure message, so the loading layout is removed the same way.
				onBussinessException(0, "网络连接失败，请稍后再试");
			}
		});
	}
}
