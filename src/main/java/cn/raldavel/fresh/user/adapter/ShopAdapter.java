/*
 * Fills shop rows for AbstractItemAdapter. Each row shows the logo from the async loader, the
 * name, the delivery threshold, fee and hours, the distance, a rest marker, the favourite state
 * and count, and a star rating. A tap on the favourite area first checks the stored account. With
 * no account it offers the login screen. With an account, saveAndDeleteShop calls ShopService to
 * add or remove the favourite, depending on the row's isFavByCurUser. Success callbacks update
 * both the Shop object and the row's views, so the Shop instances hold the favourite state that
 * later binds show.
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
import android.view.LayoutInflater;
import android.view.View;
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
import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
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

public class ShopAdapter extends AbstractItemAdapter<Shop> {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Read on every favourite tap, so logging in between taps takes effect without rebinding.
	 */
	private AccoutStroage accountStroage;
	private ShopService shopsvc;
	private AsyncImageLoader asyncImageLoader;
	public ShopAdapter(Context context, int viewResourceId) {
		super(context, viewResourceId);
		this.context = context;
		inflater = LayoutInflater.from(context);
		accountStroage = new AccoutStroage(context);
		shopsvc = ServiceUtils.getService(context, ShopService.class);
		asyncImageLoader = AsyncImageLoaderFactory.getImageLoader(context);
	}

	/**
	 * 填充视图
	 * @param position 视图对应位置
	 * @param convertView 需要更新的视图（来自ListView的缓存）
	 * @param row 填充到视图内的内容
	 */
	@Override
	protected void fillInView(int position, View convertView, final Shop row) {
		// With a null row the view is left as it was.
		if (row != null) {
			String imageUrl = ImageUtils.cutToSquare(row.getImgUrl(), 100);
			final ImageView ivShopLogo = (ImageView) convertView.findViewById(R.id.iv_img_shop);
			// Tags the view with the URL before loading and resets it to the placeholder. A reused
			// row then never shows the previous shop's logo while the new one loads.
			ivShopLogo.setTag(imageUrl);
			ivShopLogo.setImageResource(R.drawable.no_pic_small);
			// The return value is not used, so the logo is replaced only inside the callback.
			asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// Draws only if the view still shows this URL and the loader delivered a
					// drawable.
					if (imageUrl.equals(ivShopLogo.getTag()) && (imageDrawable != null)) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) imageDrawable;
						Bitmap bitmap = bitmapDrawable.getBitmap();
						BitmapDrawable bbb = new BitmapDrawable(ImageManager.fillet(347120,
								bitmap, 10));
						ivShopLogo.setImageDrawable(bbb);
					}
				}
			}, context.getResources().getDrawable(R.drawable.no_pic_small));

			TextView tvShopName = (TextView) convertView.findViewById(R.id.tv_shopname);
			tvShopName.setText(row.getName());
			TextView tvSend = (TextView) convertView.findViewById(R.id.tv_send);
			// Shows the BigDecimal's plain toString. For example, a threshold of 20 gives "20元起送".
			tvSend.setText(row.getDeliveryLimitFee().toString() + "元起送");
			TextView tvSendprice = (TextView) convertView.findViewById(R.id.tv_sendprice);
			tvSendprice.setText("配送费" + row.getDeliveryFee().toString() + "元");
			TextView tvSendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			// Puts a tab after the label and joins the start and end times with a hyphen.
			tvSendtime.setText("配送时间\t" + row.getOpeningStart() + "-" + row.getOpeningEnd());
			TextView tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			// A null distance clears the text, so a reused row does not keep the previous shop's
			// distance.
			if (row.getDistance() != null) {
				tvDistance.setText(row.getDistance());
			} else {
				tvDistance.setText("");
			}
			LinearLayout FrXiuxi = (LinearLayout) convertView.findViewById(R.id.FrXiuxi);
			// Only the exact status "HALFTIME" shows the rest marker. Any other status hides it.
			if (row.getStatus().equals("HALFTIME")) {
				FrXiuxi.setVisibility(View.VISIBLE);
			} else {
				FrXiuxi.setVisibility(View.GONE);
			}

			ImageView imagezan = (ImageView) convertView.findViewById(R.id.imagezan);
			TextView textZanSum = (TextView) convertView.findViewById(R.id.textZanSum);
			LinearLayout LayoutZan = (LinearLayout) convertView.findViewById(R.id.LayoutZan);

			// Both branches show the same count. Only the icon, background and text colour mark
			// whether the current user has favourited the shop.
			if (row.isFavByCurUser()) {
				imagezan.setImageResource(R.drawable.shoucangon);
				LayoutZan.setBackgroundResource(R.drawable.zanstyle);
				textZanSum.setText("" + row.getFavednum());
				textZanSum.setTextColor(Color.parseColor("#fca328"));
			} else {
				imagezan.setImageResource(R.drawable.shoucangoff);
				LayoutZan.setBackgroundResource(R.drawable.zanoffstyle);
				textZanSum.setText("" + row.getFavednum());
				textZanSum.setTextColor(Color.parseColor("#999999"));
			}
			// Rounds half-up to one decimal so the string can match a case label in setShopStar.
			// For example, 3.46 becomes "3.5". A null star leaves the star images untouched.
			if (row.getStar() != null)
				this.setShopStar(row.getStar().setScale(1, BigDecimal.ROUND_HALF_UP).toString(), convertView);

			// Binds the click listener again on every fill so the tap acts on the shop this row
			// now shows.
			this.bindCollectEvent(convertView, row);
		}
	}

	private void bindCollectEvent(View view, final Shop sp) {
		final FrameLayout FrameLayoutCollect = (FrameLayout) view.findViewById(R.id.FrameLayoutCollect);

		FrameLayoutCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Login is checked when the user taps, not when the row is bound.
				Account account = accountStroage.getAccount();
				if (account == null) {

					new AlertDialog.Builder(context)
							.setTitle("提示信息")
							.setMessage("亲 您当前未登录无法收藏该店铺 请先登录!")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// "是" opens the login screen. "否" does nothing beyond closing
									// the dialog.
									Intent intent = new Intent(context, UserLoginActivity.class);
									context.startActivity(intent);
								}
							})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {

								}
							})
							.show();

				} else {
					// Passes the tapped frame. saveAndDeleteShop looks up the icon, count and
					// background inside it, so those views must be children of FrameLayoutCollect.
					saveAndDeleteShop(sp, account.getUserId(), FrameLayoutCollect);

				}
			}
		});
	}

	//收藏或取消收藏商铺
	private void saveAndDeleteShop(final Shop sp, final long userid, View view) {
		final ImageView imagezan = (ImageView) view.findViewById(R.id.imagezan);
		final TextView textZanSum = (TextView) view.findViewById(R.id.textZanSum);
		final LinearLayout LayoutZan = (LinearLayout) view.findViewById(R.id.LayoutZan);
		FavshopRequest req = new FavshopRequest();
		req.setShopId(sp.getId());
		req.setUserId(userid);


		// Uses the cached flag to choose the call: create when not yet favourited, delete
		// otherwise. The flag changes only on a successful result, so a failed call leaves the
		// choice for the next tap as it was.
		if (!sp.isFavByCurUser()) {
			shopsvc.createfavshop(req, new BussinessCallBack<Boolean>() {
				@Override
				public void onSuccess(ResponseInfo<Boolean> responseInfo) {
					if (responseInfo.result) {
						// Adds one through BigDecimal and parses the result back to int. For
						// example, 7 becomes "8", which is both stored and shown.
						String strSum = new BigDecimal(sp.getFavednum()).add(new BigDecimal(1)).toString();

						sp.setFavednum(Integer.parseInt(strSum));
						imagezan.setImageResource(R.drawable.shoucangon);
						LayoutZan.setBackgroundResource(R.drawable.zanstyle);
						textZanSum.setText(strSum);
						textZanSum.setTextColor(Color.parseColor("#fca328"));
						sp.setFavByCurUser(true);
						Utils.toast(context, "收藏店铺成功!");
					} else {
						imagezan.setImageResource(R.drawable.shoucangoff);
						LayoutZan.setBackgroundResource(R.drawable.zanoffstyle);
						textZanSum.setTextColor(Color.parseColor("#999999"));
						textZanSum.setText(String.valueOf(sp.getFavednum()));
						Utils.toast(context, "收藏店铺失败!");
					}
				}

				// Business errors are ignored here. Neither the views nor the flag change.
				@Override
				public void onBussinessException(int errorCode, String errorMessage) {

				}
			});

		} else {
			shopsvc.deltefavshop(req, new BussinessCallBack<Boolean>() {
				@Override
				public void onSuccess(ResponseInfo<Boolean> responseInfo) {
					if (responseInfo.result) {
						// The count cannot go below zero: 5 becomes 4, and 0 stays 0.
						int favnum = 0;
						if (sp.getFavednum() != 0)
							favnum = sp.getFavednum() - 1;
						sp.setFavByCurUser(false);
						sp.setFavednum(favnum);
						textZanSum.setText(String.valueOf(favnum));
						imagezan.setImageResource(R.drawable.shoucangoff);
						LayoutZan.setBackgroundResource(R.drawable.zanoffstyle);
						sp.setFavednum(favnum);
						textZanSum.setTextColor(Color.parseColor("#999999"));
						Utils.toast(context, "取消收藏店铺成功!");
					} else {
						imagezan.setImageResource(R.drawable.shoucangoff);
						textZanSum.setText(String.valueOf(sp.getFavednum()));
						Utils.toast(context, "取消收藏店铺失败!");
					}
				}

				@Override
				public void onBussinessException(int errorCode, String errorMessage) {

				}
			});

		}
	}
	/**
	 * 设置店铺的评分 strStar店铺的评分 view basadaAdapter的view
	 */
	private void setShopStar(String strStar, View view) {
		// The five star views are filled left to right from the rating string.
		ImageView imgSt1 = (ImageView) view.findViewById(R.id.imageStr1);
		ImageView imgSt2 = (ImageView) view.findViewById(R.id.imageStr2);
		ImageView imgSt3 = (ImageView) view.findViewById(R.id.imageStr3);
		ImageView imgSt4 = (ImageView) view.findViewById(R.id.imageStr4);
		ImageView imgSt5 = (ImageView) view.findViewById(R.id.imageStr5);

		// Matches the exact one-decimal string built in fillInView. Whole values 1.0 to 5.0 give
		// that many full stars. Halves 1.5 to 4.5 add one half star. Any other string, such as
		// "0.0", "3.2" or "4.3", falls to default and shows five full stars.
		switch (strStar) {
			case "1.0":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.staroff);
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

			case "3.0":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.star);
				imgSt4.setImageResource(R.drawable.staroff);
				imgSt5.setImageResource(R.drawable.staroff);
				break;

			case "4.0":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.star);
				imgSt4.setImageResource(R.drawable.star);
				imgSt5.setImageResource(R.drawable.staroff);
				break;

			case "5.0":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.star);
				imgSt4.setImageResource(R.drawable.star);
				imgSt5.setImageResource(R.drawable.star);
				break;

			case "1.5":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star_half);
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

			case "3.5":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.star);
				imgSt4.setImageResource(R.drawable.star_half);
				imgSt5.setImageResource(R.drawable.staroff);
				break;
			case "4.5":
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.star);
				imgSt4.setImageResource(R.drawable.star);
				imgSt5.setImageResource(R.drawable.star_half);
				break;
			default:
				imgSt1.setImageResource(R.drawable.star);
				imgSt2.setImageResource(R.drawable.star);
				imgSt3.setImageResource(R.drawable.star);
				imgSt4.setImageResource(R.drawable.star);
				imgSt5.setImageResource(R.drawable.star);
				break;
		}

	}
}
