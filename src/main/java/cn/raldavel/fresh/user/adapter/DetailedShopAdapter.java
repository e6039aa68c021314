/*
 * Fills one shop row per DetailedShop through the fillInView hook of AbstractItemAdapter, which
 * supplies the row view and its data. Each row shows a logo loaded asynchronously, the name, the
 * minimum order and delivery fees, opening hours, a rest badge and a five-star rating. One column
 * shows a metric that depends on sortType: distance, sales count or star rating. setSortType
 * stores the sort and redraws the rows, so that column follows the list's current order.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.DetailedShop;
import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.EnumConst.ShopSortType;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader.ImageCallback;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;

import java.math.BigDecimal;

public class DetailedShopAdapter extends
		AbstractItemAdapter<DetailedShop> {

	// 当前是按什么方式排序
	private EnumConst.ShopSortType sortType;
	/**
	 * Used to load placeholder drawables.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared image loader taken from the factory once in the constructor.
	 */
	private AsyncImageLoader asyncImageLoader;

	/**
	 * viewResourceId is handed to the base adapter, which inflates the row layout.
	 */
	public DetailedShopAdapter(Context context, int viewResourceId) {
		super(context, viewResourceId);
		this.context = context;
		inflater = LayoutInflater.from(context);
		asyncImageLoader = AsyncImageLoaderFactory
				.getImageLoader(context);
	}

	/*
	 * 保持排序sortType到该类中
	 */
	public void setSortType(ShopSortType sortType) {
		this.sortType = sortType;
		// Redraws the visible rows so the metric column switches to the new sort at once.
		this.notifyDataSetChanged();
	}

	@Override
	protected void fillInView(int position, View convertView,
			DetailedShop row) {
		// A null row leaves the view untouched, so a recycled view keeps its previous content.
		if (row != null) {
			// 列表图片
			String imageUrl = ImageUtils.cutToSquare(row.getImgUrl(),
					100);
			final ImageView ivShopLogo = (ImageView) convertView
					.findViewById(R.id.iv_img_shop);
			// The square 100-pixel URL is stored as the tag so the callback below can reject
			// results for a row that was since reused.
			ivShopLogo.setTag(imageUrl);
			asyncImageLoader.loadDrawable(imageUrl,
					new ImageCallback() {
						// 图片加载完成后代用到的方法
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (imageUrl.equals(ivShopLogo.getTag())
									&& imageDrawable != null) {
								ivShopLogo.setImageDrawable(imageDrawable);
							}
						}
					}, context.getResources().getDrawable(
							R.drawable.no_pic_small));
			// 初始他商铺名字TextView
			TextView tvShopName = (TextView) convertView
					.findViewById(R.id.tv_shopname);
			tvShopName.setText(row.getName());

			// 配送送最低起点价/元
			TextView tvSend = (TextView) convertView
					.findViewById(R.id.tv_send);
			// For example, a minimum order of 20 shows as "20元起送".
			tvSend.setText(row.getDeliveryLimitFee().toString() + "元起送");

			// 配送费
			TextView tvSendprice = (TextView) convertView
					.findViewById(R.id.tv_sendprice);
			tvSendprice.setText("配送费" + row.getDeliveryFee().toString()
					+ "元");

			// 营业时间
			TextView tvSendtime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			// A tab separates the label from the opening range, e.g. "配送时间\t08:00-20:00".
			tvSendtime.setText("配送时间\t" + row.getOpeningStart() + "-"
					+ row.getOpeningEnd());

			// 距离
			TextView tvDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			// Distance sort shows the distance, sales sort shows the sale count with "笔", liked
			// sort shows the star value with "星"; any other sort, or no sort set yet, clears the
			// text so a reused row shows nothing stale.
			if (sortType != null) {
				if (sortType == ShopSortType.BY_DISTANCE)
					tvDistance.setText(row.getDistance());
				else if (sortType == ShopSortType.BY_SALES) {
					tvDistance.setText(row.getTotalSaleAmount() + "笔");
				} else if (sortType == ShopSortType.By_LIKED) {
					tvDistance.setText(row.getStar() + "星");
				} else
					tvDistance.setText("");
			} else {
				tvDistance.setText("");
			}

			// These rows carry no heart count, so the shared row's heart block is hidden.
			convertView.findViewById(R.id.FrameLayoutCollect).setVisibility(View.GONE);

			// Rest badge, shown only while the shop's status is "HALFTIME"; getStatus must be
			// non-null here.
			LinearLayout FrXiuxi = (LinearLayout) convertView
					.findViewById(R.id.FrXiuxi);

			// 判断是否为休息中
			if (row.getStatus().equals("HALFTIME")) {
				FrXiuxi.setVisibility(View.VISIBLE);
			} else {
				FrXiuxi.setVisibility(View.GONE);
			}
			// 根据前台传过来的商铺的星级，来给5颗星星赋值
			if (row.getStar() != null) {
				// Rounds to a half step, half up. For example, 3.3 becomes "3.5" and 4 becomes
				// "4.0", so it can match the cases in setShopStar.
				setShopStar(
						row.getStar().multiply(new BigDecimal(2)).setScale(0, BigDecimal.ROUND_HALF_UP)
								.divide(new BigDecimal(2)).setScale(1).toString(), convertView);
			} else {
				// With no star value, "0.0" falls into the default case and all five stars show
				// empty.
				setShopStar("0.0", convertView);
			}
		}
	}

	/**
	 * The half steps "1.0" to "5.0" match a case. Below them, "0.5" shows a half star and
	 * anything else none. strStar must be non-null for the String switch.
	 */
	private void setShopStar(String strStar, View view) {
		ImageView imgSt1 = (ImageView) view.findViewById(R.id.imageStr1);
		ImageView imgSt2 = (ImageView) view.findViewById(R.id.imageStr2);
		ImageView imgSt3 = (ImageView) view.findViewById(R.id.imageStr3);
		ImageView imgSt4 = (ImageView) view.findViewById(R.id.imageStr4);
		ImageView imgSt5 = (ImageView) view.findViewById(R.id.imageStr5);
		// Every branch sets all five images because rows are recycled and may still show another
		// shop's stars.
		switch (strStar) {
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
		default:
			imgSt1.setImageResource("0.5".equals(strStar) ? R.drawable.star_half : R.drawable.staroff);
			imgSt2.setImageResource(R.drawable.staroff);
			imgSt3.setImageResource(R.drawable.staroff);
			imgSt4.setImageResource(R.drawable.staroff);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		}
	}

}
