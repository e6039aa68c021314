/*
 * Shows the user's favourite shops in a grid or list with asynchronously loaded images, and
 * supports an editing mode with checkboxes. fillInView shows a placeholder image, then lets
 * AsyncImageLoader replace it once the download finishes, but only if the view still belongs to
 * the same URL. setEditing switches the checkboxes on or off, and resetChecked and
 * getCheckedShopIds read or clear the checked flag stored on each CheckedFavshop. updateView sets
 * a square image size and redraws.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.entity.CheckedFavshop;
import cn.raldavel.fresh.user.image.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends
		AbstractItemAdapter<CheckedFavshop> {
	
	private AsyncImageLoader imageLoader = null;
	/**
	 * Stays null until updateView is called. While it is null, the image keeps the size from its
	 * layout.
	 */
	private Integer imageWidth = null;
	
	private boolean isEditing = false;
	/**
	 * While this is true, every row is unchecked as it is drawn.
	 */
	private boolean toReset = false;
	
	private Context context;
	
	public CollectionAdapter(Context context, int viewResourceId) {
		super(context, viewResourceId);
		imageLoader = AsyncImageLoaderFactory.getImageLoader(context);
		this.context = context;
		
	}
	
	@Override
	protected void fillInView(int position, View convertView,
			CheckedFavshop row) {
		if(toReset) {
			row.setChecked(false);
		}
		
		final ImageView ivProductImage = (ImageView) convertView.findViewById(R.id.ivProductImage);
		TextView tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
		
		String imageUrl = ImageUtils.cutToSquare(row.getImgUrl(), 168);
		// The tag is set before the load starts, so the callback can tell whether this view has
		// since been reused for another URL.
		ivProductImage.setTag(imageUrl);
		if(imageWidth != null) {
			ivProductImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
		}
		// Shows the placeholder right away, so a recycled view does not keep showing the previous
		// shop's image while the new one loads.
		ivProductImage.setImageResource(R.drawable.no_pic_small);
		
		
		imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// only apply if the view has not been recycled for another URL
				if(ivProductImage.getTag() != null &&
						ivProductImage.getTag().equals(imageUrl)) {
					if(imageDrawable != null) {
						// Assumes the loader always returns a BitmapDrawable, and passes its
						// bitmap through ImageManager.fillet before display.
						BitmapDrawable bitmapDrawable = (BitmapDrawable)imageDrawable;  
                        Bitmap bitmap = bitmapDrawable.getBitmap();  
                        BitmapDrawable bbb =new  BitmapDrawable(ImageManager.fillet(347120, bitmap, 10));  
                        ivProductImage.setImageDrawable(bbb);
					}
				}
			}
		},context.getResources().getDrawable(R.drawable.no_pic_small ));	
		tvProductName.setText(row.getName());
		
		
		
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		checkBox.setChecked(row.isChecked());
		if(isEditing) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
		// The checkbox is tagged with its row object, so code handling the box can update that
		// row's checked flag.
		checkBox.setTag(row);
		
	}
	
	/**
	 * Changes the image size for every row at once by storing the width and redrawing the whole
	 * list.
	 */
	public void updateView(int imageWidth) {
		this.imageWidth = imageWidth;
		this.notifyDataSetChanged();
	}

	/**
	 * @return the isEditing
	 */
	public boolean isEditing() {
		return isEditing;
	}

	/**
	 * @param isEditing the isEditing to set
	 */
	public void setEditing(boolean isEditing) {
		// Does not redraw, so the caller must call notifyDataSetChanged for the checkboxes to
		// appear or disappear.
		this.isEditing = isEditing;
	}
	
	public void resetChecked() {
		for(int i=0; i<this.getCount(); i++) {
			this.getItem(i).setChecked(false);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the ids in adapter order, and returns an empty list when nothing is checked.
	 */
	public List<Long> getCheckedShopIds() {
		List<Long> ids = new ArrayList<Long>();
		for(int i=0; i<this.getCount(); i++) {
			CheckedFavshop row = this.getItem(i);
			if(row.isChecked()) {
				ids.add(row.getId());
			}
		}
		return ids;
	}

}
