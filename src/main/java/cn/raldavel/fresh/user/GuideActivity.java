/*
 * Shows three full-screen images in a ViewPager. Tapping the last one stores a flag in
 * preferences, opens HomeActivity and finishes this screen. The page views are built once in
 * onCreate and kept in views, and the adapter adds and removes those same instances.
 */
package cn.raldavel.fresh.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：d1、d2、d3 三张图，点击最后一张进入首页。
 */
public class GuideActivity extends Activity {

	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

	private final int[] pages = { R.drawable.d1, R.drawable.d2, R.drawable.d3 };
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		for (int i = 0; i < pages.length; i++) {
			ImageView imageView = new ImageView(this);
			// FIT_XY stretches each image to fill the page and ignores its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(pages[i]);
			views.add(imageView);
		}
		// 最后一页：进入首页
		views.get(views.size() - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});

		ViewPager guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new GuidePageAdapter());
	}

	/**
	 * commit() writes synchronously before HomeActivity starts. The flag is stored as the string
	 * "false", not a boolean, so readers must use getString.
	 */
	private void goHome() {
		// 记录已看过引导页（StartMainActivity 读取）
		getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit()
				.putString(KEY_GUIDE_ACTIVITY, "false").commit();
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	private class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page View itself, so comparing identities is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each position always uses the same View instance. It can be added again only after
			// destroyItem has removed it, because adding a View that still has a parent throws.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
}
