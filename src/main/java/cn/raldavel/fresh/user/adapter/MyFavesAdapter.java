/*
 * Shows a user's favourite shops as rows with a rounded logo and a name. Callers fill it with
 * addAll and clear and must call notifyDataSetChanged themselves. Each getView rebinds a new or
 * recycled row and hands the logo URL to the shared asynchronous image loader, whose callback
 * paints only rows still tagged with that URL.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.image.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class MyFavesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private static Drawable defaultDrawable;
	private static AsyncImageLoader imageLoader;
	private Context context;
	private List<Shop> listData;
	/**
	 * This constructor leaves context and listData unset; only the Context constructor below makes
	 * the adapter usable.
	 */
	public MyFavesAdapter(){
		super();
	}
	public MyFavesAdapter(Context context){
		this.context=context;
		listData=new ArrayList<>();
	}
	public void addAll(List<Shop> list){
		listData.addAll(list);
	}
	public void clear(){
		listData.clear();
	}
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView==null){
			// Inflating with a null parent means the root's layout parameters from the row layout
			// are not resolved against the list.
			convertView=mInflater.inflate(R.layout.myfavesitem, null);
		}
		final Shop fg=(Shop) getItem(position);
		ImageView imageMyFaves=(ImageView) convertView.findViewById(R.id.imageMyFaves);
		TextView textMyFaves=(TextView) convertView.findViewById(R.id.textMyFaves);
		SetImgVliew(imageMyFaves, fg.getImgUrl());
		textMyFaves.setText(fg.getName());
		convertView.setTag(fg);
		return convertView;
	}
	
	
	private void SetImgVliew(ImageView view,String imageUrl){
		final ImageView imgProduct=view;
		// The URL is rewritten to the 150 by 150 form and stored as the tag before loading, so the
		// callback can tell whether the view has since been rebound to another shop.
		imageUrl=ImageUtils.cutToAppoint(imageUrl,150,150);
		imgProduct.setTag(imageUrl);
		defaultDrawable=context.getResources().getDrawable(R.drawable.pic468x468);
		// 为图片加载提供服务的AsyncImageLoader对象。
		imageLoader = AsyncImageLoaderFactory.getImageLoader(context);
		AsyncImageLoader.ImageCallback imageCallback=new AsyncImageLoader.ImageCallback(){
			@Override
			public void imageLoaded(
					Drawable imageDrawable, String imageUrl) {
				if(imageUrl.equals(imgProduct.getTag())){
				  BitmapDrawable bitmapDrawable=(BitmapDrawable)imageDrawable;
				  Bitmap bitmap = bitmapDrawable.getBitmap(); 
				  int color=347120;
				  BitmapDrawable bbb=new BitmapDrawable(ImageManager.fillet(color,bitmap, 10));
				  imgProduct.setImageDrawable(bbb);
				}
			}
		};
		// When loadDrawable returns a drawable at once, it is rounded and shown right here, the
		// same way the callback handles a later delivery; both paths cast to BitmapDrawable.
		Drawable imgdable=imageLoader.loadDrawable(imageUrl, imageCallback, defaultDrawable);
		if(imgdable!=null){
			BitmapDrawable bitmapDrawable=(BitmapDrawable)imgdable;
			  Bitmap bitmap = bitmapDrawable.getBitmap(); 
			  int color=347120;
			  BitmapDrawable bbb=new BitmapDrawable(ImageManager.fillet(color,bitmap, 10));
			  imgProduct.setImageDrawable(bbb);
		}
		
	}
}
