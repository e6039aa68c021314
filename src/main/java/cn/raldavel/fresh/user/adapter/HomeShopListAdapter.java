/*
 * Shows a list of shops that callers fill and empty through addAll and clear. For each row,
 * getView inflates or reuses the shop item layout. It fills in the name, distance, monthly sales,
 * minimum order, delivery fee and delivery hours, draws a five-star rating through setShopStar,
 * and starts the logo load through SetImgVliew. The logo goes through the shared asynchronous
 * image loader and appears either at once, from the loader's return value, or later in the
 * callback. Both paths run the bitmap through ImageManager.fillet before display.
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

import cn.raldavel.fresh.common.response.ShopResponses;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.image.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class HomeShopListAdapter extends BaseAdapter{
	
	/**
	 * Used for the inflater service, the resources and the image loader factory.
	 */
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this initial null with an empty list, so the other methods can use
	 * it directly.
	 */
	private List<ShopResponses> listData = null;
	
	/**
	 * Static, so every instance shares these two; SetImgVliew reassigns both on each call.
	 */
	private static AsyncImageLoader imageLoader;
	private static Drawable defaultDrawable;
	
	
	public HomeShopListAdapter(Context context){
		this.context = context;
		listData = new ArrayList<ShopResponses>();
	}
	
	/**
	 * Only appends; as with any BaseAdapter, the list view redraws only after notifyDataSetChanged
	 * is called on the adapter.
	 */
	public void addAll(List<ShopResponses> list){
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
		// The inflater is fetched from the context's system service on every call, so mInflater
		// stays null until getView first runs.
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.homenearbyshopitem, null);
		}
		ImageView imageShopLog = (ImageView)convertView.findViewById(R.id.imageShopLog);
		TextView textShopName = (TextView)convertView.findViewById(R.id.textShopName);
		TextView textDistance = (TextView)convertView.findViewById(R.id.textDistance);
		TextView textMonthSum = (TextView)convertView.findViewById(R.id.textMonthSum);
		TextView textdeliveryLimitFee = (TextView)convertView.findViewById(R.id.textdeliveryLimitFee);
		TextView textdeliveryFee = (TextView)convertView.findViewById(R.id.textdeliveryFee);
		TextView textopeningTime = (TextView)convertView.findViewById(R.id.textopeningTime);
		
		ShopResponses sp = (ShopResponses)this.getItem(position);
		// String.valueOf of the star value must give one of setShopStar's case labels, such as
		// "3.5"; any other text, for example "3" or "0.0", falls to the default of one lit star.
		setShopStar(String.valueOf(sp.getStar()),convertView);
		SetImgVliew(imageShopLog,sp.getImgUrl());
		textShopName.setText(sp.getName());
		textDistance.setText(sp.getDistance());
		textMonthSum.setText("月销" + String.valueOf(sp.getTotalSaleAmount()) + "单");
		textdeliveryLimitFee.setText(sp.getDeliveryLimitFee()+"元起送");
		textdeliveryFee.setText("配送费" + sp.getDeliveryFee() + "元");
		textopeningTime.setText("配送时间      "+sp.getOpeningStart() + "-" + sp.getOpeningEnd());
		
		// The tag holds the shop entry, so code that has only the row view can still reach its
		// data.
		convertView.setTag(sp);
		return convertView;
	}
	
	/**
	 * @method 设置商家评星
	 * @param strStar 评星值
	 * @param view 加载的视图
	 */
	private void setShopStar(String strStar,View view){
		// Every case sets all five images, because rows are reused and a view that last showed
		// five stars would otherwise keep them. Half ratings put star_half on the next position:
		// "2.5" gives star, star, star_half, staroff, staroff.
		ImageView imgSt1 = (ImageView)view.findViewById(R.id.imageStar1);
		ImageView imgSt2 = (ImageView)view.findViewById(R.id.imageStar2);
		ImageView imgSt3 = (ImageView)view.findViewById(R.id.imageStar3);
		ImageView imgSt4 = (ImageView)view.findViewById(R.id.imageStar4);
		ImageView imgSt5 = (ImageView)view.findViewById(R.id.imageStar5);
		
		switch(strStar){
			case "1.0":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.staroff);
				imgSt3.setImageResource(R.drawable.staroff);
				imgSt4.setImageResource(R.drawable.staroff);
				imgSt5.setImageResource(R.drawable.staroff);
				;break;
			case "1.5":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star_half);
				imgSt3.setImageResource(R.drawable.staroff);
				imgSt4.setImageResource(R.drawable.staroff);
				imgSt5.setImageResource(R.drawable.staroff);
				;break;
			case "2.0":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.staroff);
				imgSt4.setImageResource(R.drawable.staroff);
				imgSt5.setImageResource(R.drawable.staroff);
				;break;
			case "2.5":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.star_half);
				imgSt4.setImageResource(R.drawable.staroff);
				imgSt5.setImageResource(R.drawable.staroff);
				;break;
			case "3.0":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.star);
				imgSt4.setImageResource(R.drawable.staroff);
				imgSt5.setImageResource(R.drawable.staroff);
				;break;
			case "3.5":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.star);
				imgSt4.setImageResource(R.drawable.star_half);
				imgSt5.setImageResource(R.drawable.staroff);
				;break;
			case "4.0":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.star);
				imgSt4.setImageResource(R.drawable.star);
				imgSt5.setImageResource(R.drawable.staroff);
				;break;
			case "4.5":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.star);
				imgSt4.setImageResource(R.drawable.star);
				imgSt5.setImageResource(R.drawable.star_half);
				;break;
			case "5.0":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.star);
				imgSt4.setImageResource(R.drawable.star);
				imgSt5.setImageResource(R.drawable.star);
				;break;
			// Any other text shows one full star and four empty ones.
			default:
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.staroff);
				imgSt3.setImageResource(R.drawable.staroff);
				imgSt4.setImageResource(R.drawable.staroff);
				imgSt5.setImageResource(R.drawable.staroff);
		}
	}
	
	
	/**
	 * @param view 接收图片的视图
	 * @param imgUrl 图片的URL地址
	 */
	private void SetImgVliew(ImageView view,String imgUrl){
		final ImageView imgProduct = view;
		// The resized 400 by 400 URL, not imgUrl, is both what the loader fetches and what is
		// stored in the tag, so the callback's comparison must use this same string.
		final String imgurl = ImageUtils.cutToAppoint(imgUrl, 400, 400);
		// The tag records which URL this ImageView currently wants. A recycled row may be rebound
		// to another shop before the download ends, and the callback checks this tag to drop the
		// stale image.
		imgProduct.setTag(imgurl);
		// Reloaded from resources on each call and handed to the loader as the placeholder.
		defaultDrawable = context.getResources().getDrawable(R.drawable.pic468x468);
		imageLoader = AsyncImageLoaderFactory.getImageLoader(context);
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
       	 @Override
       	 public void imageLoaded(Drawable imageDrawable, String imageUrl){
           	// 仅当视图仍对应该图片地址时才显示（防止复用视图错位）
           	if(imageUrl.equals(imgProduct.getTag())){
        		// The cast assumes the loader delivers a BitmapDrawable; any other drawable type
        		// throws ClassCastException here.
        		BitmapDrawable bitmapDrawable = (BitmapDrawable)imageDrawable;
        		Bitmap bitmap = bitmapDrawable.getBitmap();
        		// Uses the same fillet arguments as the cached path below, so both paths display
        		// the logo identically.
        		BitmapDrawable bbb = new BitmapDrawable(ImageManager.fillet(347120, bitmap, 30)); 
        		imgProduct.setImageDrawable(bbb); 
           	}
         }             
		}; 
		
		//默认图片，defaultdrawable是要一开始加载的，没有去图片服务器就要先加载出来  
		Drawable cachedImage = imageLoader.loadDrawable(imgurl, callback,defaultDrawable);  
		// A non-null result is drawn at once; on null the view is left to the callback.
		if (cachedImage != null) {  
			BitmapDrawable bitmapDrawable = (BitmapDrawable)cachedImage;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			BitmapDrawable bbb = new BitmapDrawable(ImageManager.fillet(347120, bitmap, 30)); 
			imgProduct.setImageDrawable(bbb); 
		}   
	}

}
