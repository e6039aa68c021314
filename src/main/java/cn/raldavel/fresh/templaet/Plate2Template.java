/*
 * For a LAYOUT_PLATE_2 entry, builds a TwoPlate configured from the entry and fills it with one
 * HomeView per HomeImage, in list order. Each HomeView is given the image loader and the click
 * listener. The filled plate is appended full width to the given group, and other entries go to
 * the next handler.
 */
package cn.raldavel.fresh.templaet;

import android.content.Context;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ScrollView;

import cn.raldavel.fresh.common.entity.HomeImage;
import cn.raldavel.fresh.common.entity.TemplateList;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.homepage.HomeView;
import cn.raldavel.fresh.user.plate.TwoPlate;

public class Plate2Template implements CreateTemplate {

	private AsyncImageLoader imageLoader;// 图片处理工厂
	private CreateTemplate next = null;

	public Plate2Template(CreateTemplate next) {
		this.next = next;
	}

	@Override
	public void CreateTemplaet(Context context, TemplateList tl,
			ViewGroup viewgroup, OnClickListener Listener,ScrollView scrollview) {
		if (tl.getLayoutType().equals("LAYOUT_PLATE_2")) {
			// 获取图片缓存工厂
			imageLoader = AsyncImageLoaderFactory.getImageLoader(context);

			TwoPlate group2 = new TwoPlate(context);
			group2.init(tl);
			// An empty image list still adds an empty TwoPlate to the group.
			for (HomeImage hi : tl.getHomeImageList()) {
				HomeView v = new HomeView(context);
				v.init(hi, imageLoader, Listener);
				group2.addView(v);
			}
			viewgroup.addView(group2,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		} else if (next != null) {
			next.CreateTemplaet(context, tl, viewgroup, Listener,scrollview);
		}
	}

}
