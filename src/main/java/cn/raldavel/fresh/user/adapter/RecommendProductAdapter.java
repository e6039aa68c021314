/*
 * Fills one recommended-product cell with an image loaded asynchronously, the name, and the price
 * as "￥ X元". The image URL is cut to a 168 square, and the cell is tagged with it so late loads do
 * not land on a reused cell. Until updateView supplies a width, the image keeps its layout size;
 * after that every image is drawn as a square of that width.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.RecommendProducts;
import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;

public class RecommendProductAdapter extends
		AbstractItemAdapter<RecommendProducts> {
	private AsyncImageLoader imageLoader = null;
	/**
	 * Stays null until updateView is called; while null, fillInView leaves the image's layout
	 * params alone.
	 */
	private Integer imageWidth = null;// 图片宽度

	private Context context;

	public RecommendProductAdapter(Context context, int viewResourceId) {
		super(context, viewResourceId);
		imageLoader = AsyncImageLoaderFactory.getImageLoader(context);
		this.context = context;
	}

	@Override
	protected void fillInView(int position, View convertView,
			RecommendProducts row) {
		final ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
		
		String imageUrl = ImageUtils.cutToSquare(row.getImgUrl(), 168);
		// A late callback checks this tag and ignores images for a URL the cell no longer shows.
		ivIcon.setTag(imageUrl);
		if (imageWidth != null) {
			// Width and height are both imageWidth, so the icon is always square.
			ivIcon.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
		}
		imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if((ivIcon.getTag()!=null)&&ivIcon.getTag().equals(imageUrl)&&(imageDrawable!=null))
				{	
					ivIcon.setImageDrawable(imageDrawable);
				}
			}
		}, context.getResources().getDrawable(R.drawable.no_pic_small));

		tvName.setText(row.getName());
		String price = row.getUnitPrice().toString();
		// An empty price string is shown as "0", for example "￥ 0元".
		if(price == null || "".equals(price)) {
			price = "0";
		}
		tvPrice.setText("￥ " + price + "元");
	}

	public void updateView(int imageWidth) {
		this.imageWidth = imageWidth;
		// Refreshing redraws every visible cell, so the new width applies at once.
		notifyDataSetChanged();
	}
}
