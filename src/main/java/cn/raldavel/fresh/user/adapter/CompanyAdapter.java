/*
 * Shows market companies as rows with a name and a square logo loaded asynchronously. fillInView
 * sets a placeholder, tags the image view with the logo URL and starts the load. The callback
 * draws the image only if the view is still tagged with that same URL, which protects recycled
 * views. updateView sets one square size for every logo and redraws the list.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.market.MarketCompany;
import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.image.ImageManager;

public class CompanyAdapter extends AbstractItemAdapter<MarketCompany> {
	
	private AsyncImageLoader imageLoader = null;
	/**
	 * Stays null until updateView is called, and while it is null the logo keeps its size from the
	 * layout.
	 */
	private Integer imageWidth = null;
	
	private Context context;
	
	public CompanyAdapter(Context context, int viewResourceId) {
		super(context, viewResourceId);
		imageLoader = AsyncImageLoaderFactory.getImageLoader(context);
		this.context = context;
	}
	
	@Override
	protected void fillInView(int position, View convertView,
			MarketCompany row) {
		final ImageView ivProductImage = (ImageView) convertView.findViewById(R.id.ivProductImage);
		TextView tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
		
		String imageUrl = ImageUtils.cutToSquare(row.getLogoUrl(), 168);
		// The URL tag is what the load callback compares against, so it is set before loadDrawable
		// is called.
		ivProductImage.setTag(imageUrl);
		if(imageWidth != null) {
			ivProductImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
		}
		// The placeholder replaces any logo left from the row that last used this recycled view.
		ivProductImage.setImageResource(R.drawable.no_pic_small);
		
		imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// only apply if the view has not been recycled for another URL
				if(ivProductImage.getTag() != null &&
						ivProductImage.getTag().equals(imageUrl)) {
					if(imageDrawable != null) {
						// Assumes the loader returns a BitmapDrawable, whose bitmap is passed
						// through ImageManager.fillet before it is shown.
						BitmapDrawable bitmapDrawable = (BitmapDrawable)imageDrawable;  
                        Bitmap bitmap = bitmapDrawable.getBitmap();  
                        BitmapDrawable bbb =new  BitmapDrawable(ImageManager.fillet(347120, bitmap, 10));  
                        ivProductImage.setImageDrawable(bbb);
					}
				}
			}
		},context.getResources().getDrawable(R.drawable.no_pic_small ));	
		tvProductName.setText(row.getName());

	}
	
	public void updateView(int imageWidth) {
		this.imageWidth = imageWidth;
		this.notifyDataSetChanged();
	}
}
