/*
 * Backs a list of shops: callers append shops with addShop, and getView fills each recycled or
 * newly inflated row with the shop's logo (loaded asynchronously), name, monthly sales, delivery
 * fees, hours, distance, closed badge and star icons. Each row's favourite area gets a click
 * listener. With an account in local storage, the listener asks the shop service to create or
 * delete a favourite, and the response callback updates both the Shop object and that row's
 * widgets. With no account, it shows a dialog that offers the login screen. The Shop objects in
 * the list are the shared state: the favourite flags and counts that the callbacks write are what
 * later getView calls redraw.
 */
package cn.raldavel.fresh.user.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.request.FavshopRequest;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.shop.ShopService;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.UserLoginActivity;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.image.ImageManager;

import com.lidroid.xutils.http.ResponseInfo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LvShopAdapter extends BaseAdapter {
	
	private AsyncImageLoader imageLoader;      //异步加载图片接口
	private ShopService shopsvc;               //业务访问接口
	private SimpleDateFormat sdf; 
	
	private LayoutInflater mInflater;          
	/**
	 * Shops in display order; getItem and getItemId index straight into this list, and addShop
	 * keeps it free of entries that are equal by Shop.equals.
	 */
	private List<Shop> DataList=new ArrayList<Shop>();
	private AccoutStroage accountStroage;      //本地存储访问接口
	private Context context;
	/**
	 * Layout inflated for each new row; it must contain every view id looked up in getView,
	 * bindCollectEvent and setShopStar, otherwise findViewById returns null and the setter calls
	 * throw.
	 */
	private int viewResourceId=0;
	
	   public LvShopAdapter(Context context,int resourceID) {
		   this.context=context;
           mInflater=(LayoutInflater)context
                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           this.viewResourceId=resourceID;
           imageLoader=AsyncImageLoaderFactory.getImageLoader(context);
           accountStroage=new AccoutStroage(context);
   		   shopsvc = ServiceUtils.getService(context, ShopService.class);
   		   sdf = new SimpleDateFormat("HH:mm:ss");
	   }
	   
      /**
       * Returns how many shops are already held, the same value as getCount; for example, 20 after
       * twenty distinct shops have been added.
       */
      public int getBeginRow(){
    	  return DataList.size();
      }
      /**
       * Linear scan using Shop.equals: a match is overwritten at its existing index, so order and
       * count stay the same; otherwise the shop is appended. No notifyDataSetChanged here, so the
       * caller must notify after adding.
       */
      public void addShop(Shop shop){
    	  for (int i = 0; i < DataList.size(); i++) {
			if (DataList.get(i).equals(shop)) {
				DataList.set(i, shop);
				Log.e("LvShopAdapter", "发现重复数据，shopId = " + shop.getId());
				return;
			}
    	  }
    	  DataList.add(shop);
      }
      
      /**
       * Empties the list without notifying the view, unlike clearShop below, which redraws the
       * list as empty straight away.
       */
      public void removeData(){
    	  DataList.clear();
      }
      public void clearShop(){
    	  DataList.clear();
    	  this.notifyDataSetChanged();
      }
	   @Override
	   public int getCount() {
		   return DataList.size();
	   }

	   @Override
	   public Object getItem(int position) {
		   return DataList.get(position);
	   }

	   @Override
	   public long getItemId(int position) {
		   // The position doubles as the id, so ids shift whenever shops are cleared or the list
		   // changes.
		   return position;
	   }

	   /**
	    * 得到该对象之后，通常是取图片URL。ImageView使用异步加载方式。显示在界面中。
	    */
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
		   View v ;
		   if(convertView!=null)
			   v=convertView;
		   else {
			   // Passing the parent with attachToRoot false lets the row's layout parameters
			   // resolve against the list without adding the row to it; the list itself attaches
			   // the returned view.
			   v=mInflater.inflate(viewResourceId, parent,false);
		   }
        
		   final Shop shop=(Shop) getItem(position);
		   // The logo URL is rewritten by cutToSquare with size 100, and that rewritten string is
		   // both the load key and the view tag.
		   String imageUrl=ImageUtils.cutToSquare(shop.getImgUrl(), 100);
		   final ImageView ivShopLogo=(ImageView)v.findViewById(R.id.iv_img_shop);
		   // The tag must be set before the load starts: when a recycled row is rebound to another
		   // shop its tag changes, and the check in the callback then drops images that arrive for
		   // the old URL.
		   ivShopLogo.setTag(imageUrl);
		   //注意，imageLoader异步加载方式，第一次计算收到消息的时机，图片并没有下载下来，
		   //所以会注册一个消息回调接口，当图片下载到本地时，将会调用回调接口上的方法。
           imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable,String imageUrl) {
				if(imageUrl.equals(ivShopLogo.getTag())) {
				  	// A null drawable leaves the current image in place; otherwise the drawable is
				  	// cast to BitmapDrawable and its bitmap goes through ImageManager.fillet
				  	// before being shown.
				  	if(imageDrawable!=null){
					   BitmapDrawable bitmapDrawable=(BitmapDrawable)imageDrawable;
					   Bitmap bitmap = bitmapDrawable.getBitmap(); 
					   int color=347120;
					   BitmapDrawable bbb=new BitmapDrawable(ImageManager.fillet(color,bitmap, 10));
					   ivShopLogo.setImageDrawable(bbb);
				  	}
				}
			}
		}, context.getResources().getDrawable(R.drawable.no_pic_small));
           //店铺名称
           TextView tvShop=(TextView) v.findViewById(R.id.tv_shopname);
           tvShop.setText(shop.getName());
           //月售单数
           TextView tvMonth=(TextView) v.findViewById(R.id.tv_month);
           tvMonth.setText("月售"+shop.getTotalSaleAmount()+"单");

           //起送价和配送费
           TextView tvSend=(TextView) v.findViewById(R.id.tv_send);
           // Both fee values must be non-null, since toString is called on them directly.
           tvSend.setText(shop.getDeliveryLimitFee().toString() + "元起送");

           TextView tvsendprice=(TextView) v.findViewById(R.id.tv_sendprice);
           tvsendprice.setText("配送费"+shop.getDeliveryFee().toString()+"元");
           //配送时间
           TextView tvSendtime=(TextView) v.findViewById(R.id.tv_sendtime);
           tvSendtime.setText("配送时间"+"\t"+shop.getOpeningStart()+"-"+shop.getOpeningEnd());
           TextView tvDistance =(TextView) v.findViewById(R.id.tv_distance);

           
           ImageView imagezan=(ImageView)v.findViewById(R.id.imagezan);
           TextView textZanSum=(TextView)v.findViewById(R.id.textZanSum);
           LinearLayout LayoutZan=(LinearLayout)v.findViewById(R.id.LayoutZan);
           // Both branches set the icon, background, count and colour, so a recycled row never
           // keeps the previous shop's favourite look; saveAndDeleteShop uses the same resource
           // and colour pairs.
           if(shop.isFavByCurUser()){
         	 imagezan.setImageResource(R.drawable.shoucangon);
         	 LayoutZan.setBackgroundResource(R.drawable.zanstyle);
         	 textZanSum.setText(shop.getFavednum()+"");
         	 textZanSum.setTextColor(Color.parseColor("#fca328"));
           }else{
        	   imagezan.setImageResource(R.drawable.shoucangoff);
        	   LayoutZan.setBackgroundResource(R.drawable.zanoffstyle);
        	   textZanSum.setText(shop.getFavednum()+"");
        	   textZanSum.setTextColor(Color.parseColor("#999999"));  
           }
           
           // A null distance writes empty text, which clears any distance left on a recycled row.
           if (shop.getDistance() != null) {
        	   tvDistance.setText(shop.getDistance());
           } else {
        	   tvDistance.setText("");
           }
           
           //店铺状态
           LinearLayout FrXiuxi=(LinearLayout)v.findViewById(R.id.FrXiuxi);
           // getStatus must be non-null here; any status other than "HALFTIME" hides the badge
           // with GONE, which also removes its space from the layout.
           if(shop.getStatus().equals("HALFTIME")){   //如果店铺关门了，就会让修息的图片显示图片
             FrXiuxi.setVisibility(View.VISIBLE);
           }else{
        	 FrXiuxi.setVisibility(View.GONE);
           }
           
           //店铺的星
           if(shop.getStar()!=null){
          	// setShopStar matches exact text, so the star value is rounded to a half step first:
          	// 4.6 becomes "4.5" and 3 becomes "3.0".
          	BigDecimal decimal= shop.getStar().multiply(new BigDecimal(2)).setScale(0, BigDecimal.ROUND_HALF_UP)
          			.divide(new BigDecimal(2)).setScale(1);
        	setShopStar(decimal.toString(), v);
           }else{
        	// No star value becomes "0.0", which setShopStar handles in its default case by
        	// showing all five stars off.
        	setShopStar("0.0", v);
           }
           
           //收藏功能
           bindCollectEvent(v,shop);
           // The row's tag is its Shop, so item click handlers can read the shop back from the
           // view.
           v.setTag(shop);
		   return v;
	   }
	   /**
	    * 注册收藏和取消收藏
	    */
	   private void bindCollectEvent(View view,final Shop sp){
		    // This frame is passed to saveAndDeleteShop as the root for finding the icon, count
		    // and background views, so the layout must nest those views inside it.
		    final FrameLayout FrameLayoutCollect=(FrameLayout) view.findViewById(R.id.FrameLayoutCollect);
			FrameLayoutCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The account is read from storage on each click, so a login made after the
					// row was drawn applies without rebinding.
					Account account = accountStroage.getAccount();
					if (account == null) { //判断当前用户是否登陆
						new AlertDialog.Builder(context)
								.setTitle("提示信息")
								.setMessage("亲 您当前未登录无法收藏该店铺 请先登录!")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												 // Both the dialog and startActivity use the
												 // adapter's context, so it needs to be an Activity
												 // context.
												 Intent intent=new Intent(context,UserLoginActivity.class);
            									 context.startActivity(intent);
											}
										}).setNegativeButton("否", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
											}
										}).show();
					} else {
						//收藏店铺
						saveAndDeleteShop(sp,account.getUserId(),FrameLayoutCollect);
					}
				}
			});
	   }
	   
	   /**
	    * 记录店铺收藏
	    */
	   private void saveAndDeleteShop(final Shop sp, long userid,View view) {
		   // These views are captured final so the service callbacks can repaint this row after
		   // the response arrives.
		   final ImageView imagezan=(ImageView)view.findViewById(R.id.imagezan);
	       final TextView textZanSum=(TextView)view.findViewById(R.id.textZanSum);
		   final LinearLayout LayoutZan=(LinearLayout)view.findViewById(R.id.LayoutZan);
			FavshopRequest req = new FavshopRequest();
			req.setShopId(sp.getId());
			req.setUserId(userid);
			if (!sp.isFavByCurUser()) { //如果店铺没有被收藏过，那么就收藏该店铺，否则就是取消收藏。
							// On a true result the count rises by one and the flag turns true, so
							// the next click deletes; on false the row is repainted unfavourited
							// with the unchanged count.
							shopsvc.createfavshop(req, new BussinessCallBack<Boolean>() {
								@Override
								public void onSuccess(ResponseInfo<Boolean> responseInfo) {
									if (responseInfo.result) {
										// The count goes through BigDecimal and back through
										// parseInt; for example 41 becomes "42", and that same
										// text is shown on the label.
										BigDecimal currentNum = new BigDecimal(sp.getFavednum());
										String num = currentNum.add(new BigDecimal(1)).toString();
										sp.setFavednum(Integer.parseInt(num));
										imagezan.setImageResource(R.drawable.shoucangon);
										LayoutZan.setBackgroundResource(R.drawable.zanstyle);
										textZanSum.setText(num);
										textZanSum.setTextColor(Color.parseColor("#fca328"));  
										// The flag changes only after the service confirms, so
										// until then a click on this row still takes the create
										// path.
										sp.setFavByCurUser(true);
										Utils.toast(context, "收藏店铺成功!");
									} else {
										imagezan.setImageResource(R.drawable.shoucangoff);
										LayoutZan.setBackgroundResource(R.drawable.zanoffstyle);
										textZanSum.setTextColor(Color.parseColor("#999999"));
										textZanSum.setText(Integer.toString(sp.getFavednum()));
										Utils.toast(context, "收藏店铺失败!");
									}
								}

								@Override
								public void onBussinessException(int errorCode,String errorMessage) {
									
								}
							});
			} else {
							shopsvc.deltefavshop(req, new BussinessCallBack<Boolean>() {

								@Override
								public void onSuccess(ResponseInfo<Boolean> responseInfo) {
									if (responseInfo.result) {
										   // The count is floored at zero: 5 becomes 4, while 0
										   // stays 0.
										   int favnum = 0;
							               if (sp.getFavednum() != 0) {
				                             favnum = sp.getFavednum()-1;
							               }
							              sp.setFavByCurUser(false);
										  sp.setFavednum(favnum);
										  textZanSum.setText(String.valueOf(favnum));
										  imagezan.setImageResource(R.drawable.shoucangoff);
										  LayoutZan.setBackgroundResource(R.drawable.zanoffstyle);
										  sp.setFavednum(favnum);
										  textZanSum.setTextColor(Color.parseColor("#999999"));
										  Utils.toast(context, "取消收藏店铺成功!");
									} else {
										// On failure only the icon and count are restored to the
										// favourited state; the background and text colour are
										// left as they were.
										imagezan.setImageResource(R.drawable.shoucangon);
										textZanSum.setText(Integer.toString(sp.getFavednum()));
										Utils.toast(context, "取消收藏店铺失败!");
									}
								}

								@Override
								public void onBussinessException(int errorCode,
										String errorMessage) {
									
								}
							});
			}
	   }
	   
	   /**
	    * 店铺星级
	    */
	   private void setShopStar(String strStar,View view){
		   ImageView imgSt1=(ImageView)view.findViewById(R.id.imageStr1);
		   ImageView imgSt2=(ImageView)view.findViewById(R.id.imageStr2);
		   ImageView imgSt3=(ImageView)view.findViewById(R.id.imageStr3);
		   ImageView imgSt4=(ImageView)view.findViewById(R.id.imageStr4);
		   ImageView imgSt5=(ImageView)view.findViewById(R.id.imageStr5);
		   switch(strStar){
		    case "1.0":
		    	imgSt1.setImageResource(R.drawable.star);
		    	imgSt2.setImageResource(R.drawable.staroff);
		    	imgSt3.setImageResource(R.drawable.staroff);
		    	imgSt4.setImageResource(R.drawable.staroff);
		    	imgSt5.setImageResource(R.drawable.staroff);
		    	break;
		    case "1.5":
		    	imgSt1.setImageResource(R.drawable.star);
		    	imgSt2.setImageResource(R.drawable.star_half);
		    	imgSt3.setImageResource(R.drawable.staroff);
		    	imgSt4.setImageResource(R.drawable.staroff);
		    	imgSt5.setImageResource(R.drawable.staroff);
		    	break;
		    case "2.0":
		    	imgSt1.setImageResource(R.drawable.star);
		    	imgSt2.setImageResource(R.drawable.star);
		    	imgSt3.setImageResource(R.drawable.staroff);
		    	imgSt4.setImageResource(R.drawable.staroff);
		    	imgSt5.setImageResource(R.drawable.staroff);
		    	break;
		    case "2.5":
		    	imgSt1.setImageResource(R.drawable.star);
		    	imgSt2.setImageResource(R.drawable.star);
		    	imgSt3.setImageResource(R.drawable.star_half);
		    	imgSt4.setImageResource(R.drawable.staroff);
		    	imgSt5.setImageResource(R.drawable.staroff);
		    	break;
		    case "3.0":
		    	imgSt1.setImageResource(R.drawable.star);
		    	imgSt2.setImageResource(R.drawable.star);
		    	imgSt3.setImageResource(R.drawable.star);
		    	imgSt4.setImageResource(R.drawable.staroff);
		    	imgSt5.setImageResource(R.drawable.staroff);
		    	break;
		    case "3.5":
		    	imgSt1.setImageResource(R.drawable.star);
		    	imgSt2.setImageResource(R.drawable.star);
		    	imgSt3.setImageResource(R.drawable.star);
		    	imgSt4.setImageResource(R.drawable.star_half);
		    	imgSt5.setImageResource(R.drawable.staroff);
		    	break;
		    case "4.0":
		    	imgSt1.setImageResource(R.drawable.star);
		    	imgSt2.setImageResource(R.drawable.star);
		    	imgSt3.setImageResource(R.drawable.star);
		    	imgSt4.setImageResource(R.drawable.star);
		    	imgSt5.setImageResource(R.drawable.staroff);
		    	break;
		    case "4.5":
		    	imgSt1.setImageResource(R.drawable.star);
		    	imgSt2.setImageResource(R.drawable.star);
		    	imgSt3.setImageResource(R.drawable.star);
		    	imgSt4.setImageResource(R.drawable.star);
		    	imgSt5.setImageResource(R.drawable.star_half);
		    	break;
		    case "5.0":
		    	imgSt1.setImageResource(R.drawable.star);
		    	imgSt2.setImageResource(R.drawable.star);
		    	imgSt3.setImageResource(R.drawable.star);
		    	imgSt4.setImageResource(R.drawable.star);
		    	imgSt5.setImageResource(R.drawable.star);
		    	break;
		    // Below one star: "0.5" shows a half star, and anything else none.
		    default:
		    	imgSt1.setImageResource("0.5".equals(strStar) ? R.drawable.star_half : R.drawable.staroff);
		    	imgSt2.setImageResource(R.drawable.staroff);
		    	imgSt3.setImageResource(R.drawable.staroff);
		    	imgSt4.setImageResource(R.drawable.staroff);
		    	imgSt5.setImageResource(R.drawable.staroff);	
		   }
		   
	   }
}
