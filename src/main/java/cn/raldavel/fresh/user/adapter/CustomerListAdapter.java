/*
 * Backs a product list screen with a flat list of section headers and product rows, plus one blank
 * spacer row at the end so the last product is not hidden under the cart bar. Each ListElement
 * builds its own row view. Rows attach the touch and click listeners this adapter supplies; each
 * listener reaches the row's root through the touched view's tag and reads product data from
 * hidden TextViews in that row. Quantity changes go through addShoppingCart and SaveShoppingCart
 * into ShoppingCart. The shop's totals are then re-read and shown in the activity's cart bar by
 * SetProductCartQtyAndSum, and tapping a product image opens a full-screen popup pager over
 * listproduct.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.raldavel.fresh.common.ado.ShoppingCartEntity;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.entity.Product;
import cn.raldavel.fresh.common.shoppingcart.ShoppingCart;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.ShopProductListActivity;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.entity.ListElement;
import cn.raldavel.fresh.user.entity.SectionListElement;
import cn.raldavel.fresh.utils.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CustomerListAdapter extends BaseAdapter {
	
	/**
	 * Holds the latest detail popup, which is rebuilt on every product image click and exposed
	 * through getPop and setPop.
	 */
	private PopupWindow pop;
	private ViewPager awesomePager;
	private ProductDetailAdapter awesomeAdapter;
	/**
	 * Static, so every adapter instance shares it, and each SetImgVliew call reassigns it along
	 * with imageLoader.
	 */
	private static Drawable defaultDrawable = null;
	private static AsyncImageLoader imageLoader = null;
	/**
	 * The single spacer row returned for the last position. Because it has its own view type, it
	 * is never handed to a product element as a convertView.
	 */
	private View view;

	/**
	 * Caches the inflater, resolves the user id from the stored account and builds the spacer row;
	 * resultList starts empty.
	 */
	public CustomerListAdapter(ShopProductListActivity context,
			List<Product> listpt) {
		this.context = context;
		listproduct = listpt;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resultList = new ArrayList<ListElement>();

		AccoutStroage accst = new AccoutStroage(context);
		Account account = accst.getAccount();
		// A missing account and an id of 0 both give userId 0, and GetShoppingCartProductSum is
		// then queried with 0.
		if (account != null && account.getUserId() != 0L) {
			userId = account.getUserId();
		} else {
			userId = 0l;
		}
		
		//设置到最底部总是留有空白
        TextView tv = new TextView(this.context);
        tv.setText("");
        // The spacer is as tall as the cart_height dimension, so the bar can only cover blank
        // space, and it is 0 wide.
        float h = context.getResources().getDimension(R.dimen.cart_height);
        tv.setHeight((int)h);
        tv.setWidth(0);
        view = tv;
	}

	/**
	 * Headers and products in display order; adapter positions map directly to indices here,
	 * except the one extra last position.
	 */
	protected ArrayList<ListElement> resultList;
	private LayoutInflater layoutInflater;
	private ShopProductListActivity context;
	private long userId = 0;

	@Override
	public int getCount() {
		 
		// With an empty resultList the count is still 1, and position 0 is the spacer.
		return resultList.size() + 1; // the spacer under the cart bar

	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		// Types are 0 for a header, 1 for a product and 2 for the spacer; with 5 elements,
		// position 5 gives 2. Any new type must stay below getViewTypeCount.
		if (position == resultList.size()) {
			viewType = 2;
		} else {
			ListElement e = getItem(position);
			viewType = e instanceof SectionListElement ? 0 : 1;
		}
		return viewType;
	}

	// 显示item种类数目
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public ListElement getItem(int position) {
		// Returns null for the spacer position, so callers must not dereference the item at
		// resultList.size().
		if (position >= resultList.size()) {
			return null;
		}
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The spacer is answered before delegating, and its convertView is ignored.
		if(position >= resultList.size()){
			return this.view;
		}
		
		return resultList.get(position).getViewForListElement(layoutInflater,
				context, convertView, parent);
	}

	/**
	 * Only appends; the list shows the change only after notifyDataSetChanged, which these methods
	 * do not call.
	 */
	public void add(ListElement e) {
		resultList.add(e);
	}

	public void addList(List<ListElement> elements) {
		resultList.addAll(elements);
	}

	@Override
	public boolean isEnabled(int position) {
		// The spacer can never be clicked; otherwise each element decides for itself.
		if(position >= resultList.size()){
			return false;
		}
		return resultList.get(position).isClickable();
	}

	/**
	 * Headers carry the shop category id along with their label.
	 */
	public void addSectionHeaderItem(long shopCategoryId, String text) {

		SectionListElement element = new SectionListElement();
		element.setText(text);
		element.setCategoryId(shopCategoryId);
		resultList.add(element);
	}

	private int inSum = 0;

	List<Product> listproduct;

	/**
	 * The view's tag must be the row root. prdQty is the product's new total quantity as text, not
	 * an increment. Long.parseLong throws NumberFormatException if the ProductID or ShopID field
	 * is empty.
	 */
	public void addShoppingCart(View view, String prdQty) {

		View parent = (View) view.getTag();
		TextView view1 = (TextView) parent.findViewById(R.id.productPrice);

		TextView productShopId = (TextView) parent.findViewById(R.id.ShopID);
		TextView productId = (TextView) parent.findViewById(R.id.ProductID);
		TextView productName = (TextView) parent.findViewById(R.id.textView4);
		TextView productImg = (TextView) parent
				.findViewById(R.id.productImgUrl);
		TextView textProductPrice = (TextView) parent
				.findViewById(R.id.greensPric);
		TextView textProductUnit = (TextView) parent
				.findViewById(R.id.greensUnit);
		TextView textAdding = (TextView) parent.findViewById(R.id.Adding);
		TextView textLw = (TextView) parent.findViewById(R.id.LeastWeight);
		TextView textDeliveryAmount = (TextView) parent
				.findViewById(R.id.textDeliveryLimitAmt);
		TextView textpromotionquantity = (TextView) parent
				.findViewById(R.id.promotionquantity);
		TextView textptpromotionproduct = (TextView) parent
				.findViewById(R.id.promotionproduct);
		TextView textpromotionlimitbyday = (TextView) parent
				.findViewById(R.id.promotionlimitbyday);

		ShoppingCartEntity shopent = new ShoppingCartEntity();
		shopent.setProductquantity(prdQty);
		shopent.setProductid(Long.parseLong((String) productId.getText()));
		shopent.setShopid(Long.parseLong((String) productShopId.getText()));
		shopent.setProductname(productName.getText().toString());
		shopent.setProductprice(textProductPrice.getText().toString());
		shopent.setProductUnit(textProductUnit.getText().toString());
		shopent.setProductImgUrl(productImg.getText().toString());
		shopent.setAddding(textAdding.getText().toString());
		shopent.setLeastWeight(textLw.getText().toString());
		// Only the exact text "true" marks a promotional product.
		shopent.setPromotionproduct(textptpromotionproduct.getText().equals(
				"true"));
		shopent.setPromotionquantity(textpromotionquantity.getText().toString());
		shopent.setPromotionlimitbyday(textpromotionlimitbyday.getText()
				.toString());

		// 获取当前用户userId
		AccoutStroage accst = new AccoutStroage(parent.getContext());
		Account at = accst.getAccount();
		// Without a stored account the entity's user id is left unset.
		if (at != null) {
			shopent.setUserid(at.getUserId());
		}
		SaveShoppingCart(shopent, view,
				Long.parseLong(productShopId.getText().toString()),
				textDeliveryAmount.getText().toString());
	}

	/**
	 * Writes the entity only when CheckShoppingCart accepts the shop, but re-reads the shop's
	 * totals either way.
	 */
	private void SaveShoppingCart(ShoppingCartEntity shopent, View view,
			long shopid, String deliveryAmount) {

		View tag = (View) view.getTag();

		ShoppingCart shopcart = new ShoppingCart(view.getContext());
		List<ShoppingCartEntity> entityList = new ArrayList<ShoppingCartEntity>();
		entityList.add(shopent);
		if (shopcart.CheckShoppingCart(shopid))
			shopcart.SaveShoppingCart(entityList);
		// 保存或者更新成功
		String tempQtyAndPriceSum = shopcart.GetShoppingCartProductSum(
				shopent.getShopid(), userId);

		// The sum string reads "price_qty", so "25.50_3" shows quantity 3 and "￥25.50". A result
		// of "0" leaves the bar unchanged here, whereas the touch listener resets it.
		if (!tempQtyAndPriceSum.equals("0")) {
			SetProductCartQtyAndSum(tempQtyAndPriceSum.split("_")[1].toString(),
					"￥" + tempQtyAndPriceSum.split("_")[0].toString(),
					deliveryAmount);
		}
	}

	public View.OnTouchListener getCartTouchListener() {
		return listener;
	}

	/**
	 * Drives the minus/plus stepper on a row: a tap on the left half subtracts the product's
	 * Adding step, and a tap on the right half adds it.
	 */
	private View.OnTouchListener listener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only the lift of the finger that touched counts as a tap. The listener returns true for
			// every event, so the row never sees these touches.
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				// 判断用户是否已登录
				AccoutStroage accst = new AccoutStroage(context);
				Account at = accst.getAccount();
				// userId is refreshed only for a logged-in account; otherwise it keeps its
				// previous value.
				if (at != null && at.getUserId() != 0L) {
					userId = at.getUserId();
				}

				View parent = (View) v.getTag();

				ImageView view = (ImageView) parent
						.findViewById(R.id.imageCart);

				View frameLayout = parent.findViewById(R.id.frameLayout);
				ImageView imgAdd = (ImageView) parent
						.findViewById(R.id.ListImgAddCart);

				TextView view1 = (TextView) parent
						.findViewById(R.id.ProductQty);

				TextView productShopId = (TextView) parent
						.findViewById(R.id.ShopID);

				TextView productId = (TextView) parent
						.findViewById(R.id.ProductID);

				TextView productAdding = (TextView) parent
						.findViewById(R.id.Adding);
				TextView productLeastWeight = (TextView) parent
						.findViewById(R.id.LeastWeight);
				TextView textdeliveryAmount = (TextView) parent
						.findViewById(R.id.textDeliveryLimitAmt);

				TextView textpromotionquantity = (TextView) parent
						.findViewById(R.id.promotionquantity);
				TextView textptpromotionproduct = (TextView) parent
						.findViewById(R.id.promotionproduct);
				TextView promotionlimitbyday = (TextView) parent
						.findViewById(R.id.promotionlimitbyday);

				ShoppingCart shopcart = new ShoppingCart(v.getContext());
				Log.i("qty",
						String.valueOf(shopcart
								.CheckShoppingCartProduct(Long
										.parseLong((String) productId.getText()))));
				// 获取sum点击bor位置
				event.getX();
				event.getY();
				v.getWidth();
				Log.i("onTouch ",
						event.getX() + ", " + event.getY() + ", "
								+ v.getWidth());

				// 判断显示界面
				TextView textview = (TextView) parent
						.findViewById(R.id.cartSum);
				// Integer half-width split: with a width of 200, x = 80 is below 100, so the tap
				// decrements.
				if (event.getX() < v.getWidth() / 2) {
					// 获取当前step，从本地Sum-step
					BigDecimal strTemp = Util.stringToBigDecimal(
							textview.getText().toString()).subtract(
							Util.stringToBigDecimal(productAdding.getText()
									.toString()));

					// A result under LeastWeight removes the product. For example, with a minimum
					// of 1.0, a quantity of 1.0 and a step of 0.5, the result is 0.5, so the cart
					// line is deleted and the add button replaces the stepper.
					if (strTemp.compareTo(new BigDecimal(productLeastWeight
							.getText().toString())) < 0) {
						frameLayout.setVisibility(View.GONE);
						imgAdd.setVisibility(View.VISIBLE);
						// 清空购物车中当前productId
						shopcart.deleteShoppingCart(Long.parseLong(productId
								.getText().toString()));

						// 更新本地购物车数据
						String tempQtyAndPriceSum = shopcart
								.GetShoppingCartProductSum(
										Long.parseLong(productShopId.getText()
												.toString()), userId);
						// If the shop now has nothing in the cart, the bar is reset to zero. The
						// empty delivery amount is never parsed, because the price check in
						// SetProductCartQtyAndSum short-circuits on "0.00".
						if (!tempQtyAndPriceSum.equals("0")) {
							SetProductCartQtyAndSum(tempQtyAndPriceSum.split(
									"_")[1].toString(), "￥"
									+ tempQtyAndPriceSum.split("_")[0]
											.toString(),
									textdeliveryAmount.getText().toString());
						} else {
							SetProductCartQtyAndSum("0", "￥0.00", "");
						}
						Log.i("onTouch", "Left");
					} else {
						// Otherwise the reduced total is written back as the row's quantity and
						// saved.
						textview.setText(strTemp.toString());
						addShoppingCart(v, textview.getText().toString());
					}

				} else {
					// 获取当前step,将本地Sum-+step

					BigDecimal addTemp = Util.stringToBigDecimal(
							textview.getText().toString()).add(
							Util.stringToBigDecimal(productAdding.getText()
									.toString()));
					// Promotional products must stay within both the stock quantity and the daily
					// limit. compareTo == 1 rejects only values strictly above a limit: with a
					// limit of 3, 2.5 plus a step of 0.5 gives 3.0, which is accepted, while 3.5
					// is refused.
					if (!textptpromotionproduct.getText().equals("")
							&& textptpromotionproduct.getText().equals("true")) {
						// For promotional products, new BigDecimal throws NumberFormatException if
						// either limit field is empty.
						BigDecimal temp = new BigDecimal(textpromotionquantity
								.getText().toString());
						BigDecimal templimitbyday = new BigDecimal(
								promotionlimitbyday.getText().toString());

						if (addTemp.compareTo(temp) == 1) {
							Utils.alert(context, "亲 您所选购的特价菜品已经超出库存量！");
						} else if (addTemp.compareTo(templimitbyday) == 1) {
							// 限定每日购买的商品
							Utils.alert(context, "亲 您所选购的特价菜品已经超出限购数量 ！");
						} else {
							textview.setText(addTemp.toString());
							addShoppingCart(v, textview.getText().toString());
							Log.i("onTouch", "Right");
						}
					} else {
						textview.setText(addTemp.toString());
						addShoppingCart(v, textview.getText().toString());
						Log.i("onTouch", "Right");
					}

				}

			}
			return true;
		}

	};

	public View.OnClickListener getAddClickListener() {
		return addClickListener;
	}

	/**
	 * Handles the first add of a product: the quantity starts at LeastWeight, and the add button
	 * is swapped for the stepper frame.
	 */
	private View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("加入购物车", "11111111111111111111111111111111");
			View parent = (View) v.getTag();

			View frameLayout2 = parent.findViewById(R.id.frameLayout);
			ImageView imgAdd = (ImageView) parent
					.findViewById(R.id.ListImgAddCart);
			TextView textQty = (TextView) parent.findViewById(R.id.cartSum);

			TextView productLeastWeight = (TextView) parent
					.findViewById(R.id.LeastWeight);
			TextView promotionquantity = (TextView) parent
					.findViewById(R.id.promotionquantity);

			TextView promotionproduct = (TextView) parent
					.findViewById(R.id.promotionproduct);

			BigDecimal tempromotionquantity;
			// An empty promotion quantity counts as 0.00, so a promotional product with any
			// positive minimum is refused.
			if (promotionquantity.getText().toString().equals("")) {
				tempromotionquantity = new BigDecimal("0.00");
			} else {
				tempromotionquantity = new BigDecimal(promotionquantity
						.getText().toString());
			}
			BigDecimal temLeastWeight = new BigDecimal(productLeastWeight
					.getText().toString());
			if (promotionproduct.getText().toString().equals("true")) {

				// If the minimum order already exceeds the promotional stock, the user is alerted
				// and nothing is saved or shown.
				if (temLeastWeight.compareTo(tempromotionquantity) == 1) {
					Utils.alert(context, "亲 您所选购的特价菜品已经超出限购数量 ！");
				} else {
					textQty.setText(productLeastWeight.getText().toString());
					addShoppingCart(v, productLeastWeight.getText().toString());
					imgAdd.setVisibility(View.GONE);
					frameLayout2.setVisibility(View.VISIBLE);
				}
			} else {
				textQty.setText(productLeastWeight.getText().toString());
				addShoppingCart(v, productLeastWeight.getText().toString());
				imgAdd.setVisibility(View.GONE);
				frameLayout2.setVisibility(View.VISIBLE);
			}

		}
	};

	public View.OnClickListener getProductClickListener() {
		return ListenerImg;
	}

	/**
	 * Opens the product detail pager. The clicked view's tag must be "productId_qty"; for example,
	 * "42_2" gives pid 42 and pQty "2".
	 */
	private View.OnClickListener ListenerImg = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LayoutInflater inflater = LayoutInflater.from(v.getContext());
			View view = inflater.inflate(R.layout.shopproductdetailtip, null);

			awesomePager = (ViewPager) view.findViewById(R.id.awesomepager);

			pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, false);

			if (!pop.isShowing()) {
				// 点击图片显示图片
				String pQty = v.getTag().toString().split("_")[1].toString();
				long pid = Long.parseLong(v.getTag().toString().split("_")[0]
						.toString());
				// The index of the tapped product in listproduct, used so the pager opens on it.
				int itemsum = getItemSum(pid, listproduct);
				awesomeAdapter = new ProductDetailAdapter(context, pop, pQty,
						listproduct, itemsum);
				awesomePager.setAdapter(awesomeAdapter);
				awesomeAdapter.notifyDataSetChanged();
				// 循环的显示点击商品后的物品
				awesomePager.setCurrentItem(itemsum);

				Log.i("AAAAAA", listproduct.toString());
				// The popup is built at full parent size and anchored to the bottom centre of the
				// clicked view's window.
				pop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}

		}
	};

	/**
	 * Updates the cart bar in the activity and shows the minimum-delivery tip when the total is
	 * positive but below deliveryAmount. For example, "￥15.00" against "20" shows the tip with 20.
	 * The "0.00" test runs first, so deliveryAmount is parsed only for a non-zero total.
	 */
	public void SetProductCartQtyAndSum(String qty, String priceSum,
			String deliveryAmount) {
		TextView productSum = (TextView) context
				.findViewById(R.id.productPriceSum);
		TextView productQty = (TextView) context
				.findViewById(R.id.productQtySum);

		// 判断是否低于外送费金额
		TextView tipDeliverAmt = (TextView) context
				.findViewById(R.id.producttipmsg);
		LinearLayout LayoutZTTip = (LinearLayout) context
				.findViewById(R.id.ZTTip);
		if (!priceSum.replace("￥", "").equals("0.00")
				&& Float.parseFloat(priceSum.replace("￥", "")) < Float
						.parseFloat(deliveryAmount)) {
			tipDeliverAmt.setText(deliveryAmount);
			LayoutZTTip.setVisibility(View.VISIBLE);
		} else {
			LayoutZTTip.setVisibility(View.GONE);
		}
		productSum.setText(priceSum);
		productQty.setText(qty);
	}

	public void setPop(PopupWindow pop) {
		this.pop = pop;
	}

	public PopupWindow getPop() {
		return this.pop;
	}

	/**
	 * Linear search for the first product with this id. It returns 0 when none matches, so the
	 * pager then opens on the first product.
	 */
	private int getItemSum(long pid, List<Product> product) {
		int returmSumm = 0;
		for (int i = 0; i < product.size(); i++) {
			if (pid == product.get(i).getId()) {
				returmSumm = i;
				break;
			}
		}
		return returmSumm;
	}

	/**
	 * Loads a 300x300 cropped version of the product image into ImgProduct. A non-null drawable
	 * returned by loadDrawable is set at once. The callback sets the image when a load finishes,
	 * but only while the ImageView's tag still holds this URL, so a recycled row keeps its newer
	 * image.
	 */
	@SuppressWarnings("deprecation")
	private static void SetImgVliew(View view, String imgUrl) {
		final ImageView imgProduct = (ImageView) view
				.findViewById(R.id.ImgProduct);
		// 解析URl，裁剪成相应的子图
		String imgProductUrl = ImageUtils.cutToAppoint(imgUrl, 300, 300);
		imgProduct.setTag(imgProductUrl);

		defaultDrawable = view.getContext().getResources()
				.getDrawable(R.drawable.pic468x468);
		imageLoader = AsyncImageLoaderFactory.getImageLoader(view.getContext());
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageUrl.equals(imgProduct.getTag())) {
					imgProduct.setImageDrawable(imageDrawable);
				}
			}
		};

		Drawable drawable = imageLoader.loadDrawable(imgProductUrl, callback,
				defaultDrawable);

		if (drawable != null) {
			imgProduct.setImageDrawable(drawable);
		}
	}

	/**
	 * Removes all headers and products; getCount still reports 1 for the spacer.
	 */
	public void clear(){
		this.resultList.clear();
	}
}
