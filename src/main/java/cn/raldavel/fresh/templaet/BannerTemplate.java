/*
 * Builds an auto-scrolling image banner for a template entry whose layout type is LAYOUT_BANNER,
 * and otherwise passes the call to the next handler in the chain. A ViewFlow pages through the
 * entry's images via an ImageAdapter. It sits in a FrameLayout with an indicator row laid over it,
 * and the frame is wrapped in a RelativeLayout that is appended to the given group. The banner
 * height is the screen width times a ratio taken from the entry. A touch listener decides whether
 * the banner's horizontal swipes or the enclosing ScrollView get the gesture.
 */
package cn.raldavel.fresh.templaet;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.raldavel.fresh.common.entity.TemplateList;
import cn.raldavel.fresh.user.adapter.ImageAdapter;
import cn.raldavel.fresh.widget.CircleFlowIndicator;
import cn.raldavel.fresh.widget.ViewFlow;

public class BannerTemplate implements CreateTemplate {

	/**
	 * Handler tried when the layout type does not match; null ends the chain here.
	 */
	private CreateTemplate next = null;
	private RelativeLayout rly;// ViewFlow容器，防止跟线性布局重合
	private FrameLayout fly;// ViewFlow容器，防止跟线性布局重合
	private ViewFlow vf;// ViewFlow
	private LinearLayout lly;// 放置滑动点的容器
	private CircleFlowIndicator cf;// 滑动点

	public BannerTemplate(CreateTemplate next) {
		this.next = next;
	}

	@Override
	public void CreateTemplaet(Context context, TemplateList tl,
			ViewGroup viewgroup, OnClickListener Listener,final ScrollView slv) {
		// getLayoutType() must not be null, since equals is called on it.
		if (tl.getLayoutType().equals("LAYOUT_BANNER")) {
			// 初始化一些控件
			rly = new RelativeLayout(context);
			fly = new FrameLayout(context);
			vf = new ViewFlow(context);
			lly = new LinearLayout(context);
			cf = new CircleFlowIndicator(context);

			// 设置背景及页面指示的样式和颜色
			fly.setBackgroundColor(Color.CYAN);
			lly.setGravity(Gravity.CENTER);
			lly.setPadding(10, 10, 10, 10);
			cf.setPadding(30, 0, 60, 20);
			cf.initColors(0xFFFFD700, 0xFFFFFFF0, 7, 7);
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			// 设置滑动页面的数量
			vf.setmSideBuffer(tl.getHomeImageList().size());
			// 设置高度比例
			if (tl.getHeight() != null) {
				// An empty height string falls back to 0.3, and any other string must parse as a
				// float; for example "0.5" gives a banner half as tall as the screen is wide.
				vf.setGapScale(!"".equals(tl.getHeight()) ? Float
						.parseFloat(tl.getHeight()) : (float).3);
			} else {
				vf.setGapScale((float)0.3);
			}
			// 页面填充
			ImageAdapter imadapter = new ImageAdapter(context, Listener);
			// The adapter gets the same screen width and ratio that size the ViewFlow below, so
			// each page image matches the banner's box.
			imadapter.init(tl.getHomeImageList(),
					wm.getDefaultDisplay().getWidth(), vf.getGapScale());
			vf.setAdapter(imadapter);
			// 页面进行自动滑动
			vf.setFlowIndicator(cf);
			vf.setTimeSpan(4500);
			vf.setSelection(0);
			vf.startAutoFlowTimer();
			//解决冲突上下滚动与左右滚动冲突
			vf.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets ViewFlow still receive every event. The ScrollView may
					// intercept only on ACTION_DOWN, and every later event of the gesture forbids
					// it, so a horizontal swipe is not taken over as a vertical scroll.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						slv.requestDisallowInterceptTouchEvent(false);
					} else {
						slv.requestDisallowInterceptTouchEvent(true);
					 }
					return false;
				}
			});
			int w = wm.getDefaultDisplay().getWidth(), h = 0;// 宽高
			try {
				// Pixel height is width times the height ratio set above, e.g. 1080 * 0.3 = 324.
				h = (int) (w * vf.getGapScale());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			// 设置点的组件位置。并且添加进去
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// 设置图层与布局
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.gravity = Gravity.BOTTOM;
			lly.addView(cf, lp);
			fly.addView(vf, w, h);
			// The indicator row gets the same height as the ViewFlow inside the FrameLayout, so
			// the dots are drawn over the images rather than below them.
			fly.addView(lly, LayoutParams.FILL_PARENT, h);
			rly.addView(fly);
			viewgroup.addView(rly, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else if (next != null) {
			next.CreateTemplaet(context, tl, viewgroup, Listener,slv);
		}
	}
}
