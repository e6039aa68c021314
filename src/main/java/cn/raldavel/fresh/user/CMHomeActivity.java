/*
 * Shows a named page template. The template name comes from the launching intent and is fetched
 * from TemplateService; each TemplateList entry is then turned into views by TemplaetFactory
 * inside the homeGroupLayout container. A loading animation runs from onCreate until the first
 * result or error, when it is stopped and its layout removed. getContetViewId gives the base class
 * this screen's layout.
 */
package cn.raldavel.fresh.user;

import android.content.pm.ActivityInfo;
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
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.templaet.TemplaetFactory;
import cn.raldavel.fresh.user.homepage.HomeClickListener;
import cn.raldavel.fresh.user.yangpu.YangpuBaseActivity;
import cn.raldavel.fresh.widget.ViewFlow;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class CMHomeActivity extends YangpuBaseActivity {
	private AnimationDrawable ad;
	TemplateService tpSvc;
	HomeTemplate hometp;
	private AsyncImageLoader imageLoader;
	private ImageView imageView;
	private ViewFlow viewFlow;
	private android.view.View.OnClickListener viewOnClickListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fixed to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		tpSvc = ServiceUtils.getService(this, TemplateService.class);
		ViewUtils.inject(this);

		imageLoader = AsyncImageLoaderFactory.getImageLoader(this);
		viewOnClickListener = new HomeClickListener();
		imageView = (ImageView) findViewById(R.id.lodingImg);
		// The loading image's drawable must be an AnimationDrawable, or this cast fails.
		ad = (AnimationDrawable) imageView.getDrawable();
		ad.start();
		// The animation is started first so that the response handlers can stop it.
		lodData();
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CMHomeActivity.this.finish();
			}
		});
	}

	public void lodData() {
		// The intent must carry a templateName extra. It is upper-cased before the request, so
		// "home" and "HOME" send the same name.
		String templateName = this.getIntent().getExtras()
				.getString("templateName").toUpperCase();
		tpSvc.gettemplate(templateName, new BussinessCallBack<HomeTemplate>() {

			@Override
			public void onSuccess(ResponseInfo<HomeTemplate> responseInfo) {
				// A null result leaves the loading animation running and builds nothing.
				if (responseInfo.result != null) {

					TextView textTitle = (TextView) findViewById(R.id.tvTitle);
					ViewGroup parentGroup = (ViewGroup) findViewById(R.id.homeGroupLayout);
					LinearLayout imgLayout = (LinearLayout) findViewById(R.id.imgLayout);

					textTitle.setText(responseInfo.result.getTemplateTitle());

					// The running check means the loading layout is removed only once, and before
					// the template views are added to the same container.
					if (ad != null && ad.isRunning() == true) {
						ad.stop();
						parentGroup.removeView(imgLayout);
					}

					TemplaetFactory tf = new TemplaetFactory();
					ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);

					// Each entry is handed to the factory in list order, together with the
					// container, click listener and scroll view.
					for (TemplateList tl : responseInfo.result.getTemplateList()) {
						tf.CreateTemplaet(CMHomeActivity.this, tl,
								parentGroup, viewOnClickListener, scrollView);
					}
				}
			}

			// An error is shown, and the loading animation is taken off.
			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				Utils.toast(CMHomeActivity.this, errorMessage);
				if (ad != null && ad.isRunning() == true) {
					ad.stop();
					((ViewGroup) findViewById(R.id.homeGroupLayout)).removeView(findViewById(R.id.imgLayout));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures reuse the business-error path with code 0 and a fixed message,
				// so the animation is cleared the same way.
				onBussinessException(0, "网络连接失败，请稍后再试");
			}
		});
	}

	@Override
	protected int getContetViewId() {
		// Returned to the base class as this screen's layout.
		return R.layout.activity_cmhome;
	}
}
