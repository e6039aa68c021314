/*
 * Fills one recommended-shop row with a rounded copy of the shop image, its name, its address, and
 * a sort-dependent value. The sort type set through setSortType picks that value: distance, sales
 * count with "笔", or star rating with "星"; with no sort type, or another type, the field is blank.
 * Rows are reused, so each bind resets the image to a placeholder and tags the view with its URL.
 * Only a load whose URL still matches the tag replaces the placeholder.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.DetailedShop;
import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.image.ImageManager;

public class RecommendShopAdapter extends AbstractItemAdapter<DetailedShop> {
	private AsyncImageLoader imageLoader = null;

	private Context context;

	/**
	 * Null until setSortType is called; fillInView then leaves the sort field empty.
	 */
	private EnumConst.ShopSortType sortType;
	
	public RecommendShopAdapter(Context context, int viewResourceId) {
		super(context, viewResourceId);
		imageLoader = AsyncImageLoaderFactory.getImageLoader(context);
		this.context = context;
	}

	@Override
	protected void fillInView(int position, View convertView,
			DetailedShop row) {
		final ImageView ivProductImage = (ImageView) convertView.findViewById(R.id.ivProductImage);
		TextView tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
		TextView tvProductPrice = (TextView) convertView.findViewById(R.id.tvProductPrice);
		TextView tvSort = (TextView) convertView.findViewById(R.id.tvSort);
		
		String imageUrl = ImageUtils.cutToSquare(row.getImgUrl(), 168);
		// The placeholder is set before loading, so a reused row never shows the previous shop's
		// image while the new one loads.
		ivProductImage.setTag(imageUrl);ivProductImage.setImageResource(R.drawable.no_pic_small);
		imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// The loaded image is used only if the row still wants this URL and the drawable
				// exists; otherwise the placeholder stays.
				if((ivProductImage.getTag()!=null)&&ivProductImage.getTag().equals(imageUrl)&&(imageDrawable!=null))
				{				
						// The cast assumes the loader returns a BitmapDrawable; any other drawable
						// type would throw ClassCastException.
						BitmapDrawable bitmapDrawable= (BitmapDrawable)imageDrawable; 				 
						
							//获取bitmap 
		                    
		                    Bitmap bitmap = bitmapDrawable.getBitmap();
		  
		                    //通过ImageManager生成一个显示圆角的bitmap 
		                    
		                    BitmapDrawable bbb = new BitmapDrawable(ImageManager.fillet(347120, bitmap, 10));
					
						ivProductImage.setImageDrawable(bbb);
				}
			}
		}, context.getResources().getDrawable(R.drawable.no_pic_small));

		tvProductName.setText(row.getName());
		// The field named for price shows the shop's address.
		tvProductPrice.setText(row.getAddress());
		// Each sort type shows its own metric; for example, sorting by sales with 120 sales shows
		// "120笔".
		if(sortType != null) {
			if(sortType == EnumConst.ShopSortType.BY_DISTANCE) {
				tvSort.setText(row.getDistance());
			} else if(sortType == EnumConst.ShopSortType.BY_SALES) {
				tvSort.setText(row.getTotalSaleAmount() + "笔");
			} else if(sortType == EnumConst.ShopSortType.By_LIKED) {
				tvSort.setText(row.getStar() + "星");
			} else {
				tvSort.setText("");
			}
		} else {
			tvSort.setText("");
		}
	}
	
	public void setSortType(EnumConst.ShopSortType sortType) {
		this.sortType = sortType;
		// Refreshing redraws every visible row with the new sort label.
		notifyDataSetChanged();
	}
}
