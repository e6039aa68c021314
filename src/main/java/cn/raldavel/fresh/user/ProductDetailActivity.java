/*
 * Shows one product's details, fetched by the id in the "productID" intent extra, and lets the
 * user add it to the cart or go straight to ordering it. onCreate binds the buttons and starts the
 * request. The success callback stores the product in pdtl, fills the name, price, parameter rows
 * and image list, then saves the shop's fee data. The shop icon, the go-order button and addCart
 * each return at once while pdtl is still null, because they read the product's fields. Two tabs
 * switch between the image list and the parameter list.
 */
package cn.raldavel.fresh.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.ado.ShopFee;
import cn.raldavel.fresh.common.ado.ShoppingCartEntity;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.entity.ProductImageList;
import cn.raldavel.fresh.common.entity.ProductInfomation;
import cn.raldavel.fresh.common.entity.ProductInformationRequest;
import cn.raldavel.fresh.common.entity.ProductdetailDTO;
import cn.raldavel.fresh.common.entity.productdetail;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.product.ProductService;
import cn.raldavel.fresh.common.service.shop.ShopFeeService;
import cn.raldavel.fresh.common.shoppingcart.ShoppingCart;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.db.AccoutStroage;

import com.lidroid.xutils.http.ResponseInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends Activity {

	/**
	 * Reloaded from AccoutStroage on every add-cart or go-order tap; null means no user is logged
	 * in.
	 */
	private Account account;
	private long userId = 0;
	private ProductService prdsvc;
	private LayoutInflater mInflater;

	/**
	 * Stays null until the product request succeeds, so every handler that reads it checks for
	 * null first.
	 */
	private productdetail pdtl;

	/**
	 * Used only to read the screen width when resizing loaded list images.
	 */
	private WindowManager wm;
	/**
	 * Static, so shared by all instances of this activity and reassigned on every image load in
	 * both image methods.
	 */
	private static Drawable defaultDrawable;
	private static AsyncImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before setContentView, or Android rejects the window feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// 设置为竖屏，0横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		wm = (WindowManager) this
				.getSystemService(getApplication().WINDOW_SERVICE);
		TextView textTitle = (TextView) this.findViewById(R.id.tvTitle);
		ImageView imageShop = (ImageView) this.findViewById(R.id.imageShop);
		imageShop.setVisibility(View.VISIBLE);
		// Opens the detail page of the shop that sells this product, passing its id as "ShopId".
		imageShop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pdtl == null) // the product has not come (yet)
					return;
				Intent inet = new Intent(ProductDetailActivity.this,
						ShopDatileMainActivity.class);
				inet.putExtra("ShopId", pdtl.getShopId());
				startActivity(inet);
			}

		});

		// Must be set before lodData, which sends its request through this service.
		prdsvc = ServiceUtils.getService(ProductDetailActivity.this,
				ProductService.class);
		textTitle.setText("商品详情");
		// 绑定按钮
		btnClicklistener();
		// 设置数据
		lodData();

	}

	private void lodData() {
		final LinearLayout layoutProdctParameter = (LinearLayout) this
				.findViewById(R.id.layoutProdctParameter);
		final TextView textProductName = (TextView) this
				.findViewById(R.id.textProductName);
		final TextView textFeeTip = (TextView) this
				.findViewById(R.id.textFeeTip);

		ProductInformationRequest req = new ProductInformationRequest();
		// getLong gives 0 if the extra is missing.
		long productId = getIntent().getExtras().getLong("productID");
		req.setProductId(productId);
		prdsvc.getproductinformation(req,
				new BussinessCallBack<ProductdetailDTO>() {

					@Override
					public void onBussinessException(int errorCode,
							String errorMessage) {
						Utils.toast(ProductDetailActivity.this, errorMessage);
					}

					@Override
					public void onSuccess(ResponseInfo<ProductdetailDTO> response) {
						if (response.result != null) {
							// Assigned before anything else so the click handlers can use the
							// product as soon as it arrives.
							pdtl = response.result.getProductdetail();
							setImagView(response.result.getProductdetail()
									.getImgUrl());
							textProductName.setText(response.result
									.getProductdetail().getName());
							// For a unit price of 12.50 and a unit of kg this shows "￥12.50/kg".
							textFeeTip.setText("￥"
									+ response.result.getProductdetail()
											.getUnitPrice().toString() + "/"
									+ response.result.getProductdetail()
											.getUnit());// 单位

							// Adds one key/value row per product parameter to the layout shown by
							// the parameter tab.
							for (ProductInfomation ls : response.result
									.getProductInformations()) {

								View view = mInflater.inflate(
										R.layout.productparameteritem, null);// 获取信息

								TextView textName = (TextView) view
										.findViewById(R.id.textPname);
								TextView textValue = (TextView) view
										.findViewById(R.id.textPvalue);
								textName.setText(ls.getProductKey());
								textValue.setText(ls.getProductValue());

								layoutProdctParameter.addView(view);

							}

							/* 商品图片循环 */
							for (ProductImageList imgurl : response.result
									.getProductimagelist()) {
								// Each inflated item is handed to SetImgVliewList, which adds it
								// to the image tab and starts its download.
								View v = mInflater.inflate(
										R.layout.productparameterimgitem, null);
								SetImgVliewList(v, imgurl.getImagepath());
							}
							// Reads pdtl, so it must come after pdtl is assigned above.
							SaveShopFee();
						}
					}
				});

	}

	/**
	 * Binds the two tabs, the back button, add-to-cart and go-to-order.
	 */
	private void btnClicklistener() {
		final TextView textPtReferral = (TextView) this
				.findViewById(R.id.textPtReferral);
		final TextView textPtParameter = (TextView) this
				.findViewById(R.id.textPtParameter);
		final LinearLayout layoutProdctImg = (LinearLayout) this
				.findViewById(R.id.layoutProdctImg);
		final LinearLayout layoutProdctParameter = (LinearLayout) this
				.findViewById(R.id.layoutProdctParameter);
		final View viewxt1 = this.findViewById(R.id.viewXt1);
		final View viewxt2 = this.findViewById(R.id.viewXt2);

		this.findViewById(R.id.llPtReferral).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Highlights the image tab and shows its underline; INVISIBLE rather than
						// GONE keeps the other underline's space, so the tab row does not shift.
						textPtReferral.setTextColor(0xffe44623);
						textPtParameter.setTextColor(0xff666666);
						layoutProdctImg.setVisibility(View.VISIBLE);
						viewxt1.setVisibility(View.VISIBLE);
						layoutProdctParameter.setVisibility(View.GONE);
						viewxt2.setVisibility(View.INVISIBLE);
					}

				});

		this.findViewById(R.id.llPtParameter).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						textPtReferral.setTextColor(0xff666666);
						textPtParameter.setTextColor(0xffe44623);
						layoutProdctImg.setVisibility(View.GONE);
						viewxt1.setVisibility(View.INVISIBLE);
						layoutProdctParameter.setVisibility(View.VISIBLE);
						viewxt2.setVisibility(View.VISIBLE);
					}

				});

		this.findViewById(R.id.ivBack).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ProductDetailActivity.this.finish();// 关闭商品详情页面
					}

				});

		// 按钮添加到购物车
		this.findViewById(R.id.btnAddCart).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Passing "True" makes addCart show the success dialog.
						account = new AccoutStroage(ProductDetailActivity.this)
								.getAccount();
						addCart("True");
					}
				});

		// 按钮去订货
		this.findViewById(R.id.btnGoOrder).setOnClickListener(
				new OnClickListener() {
					private AlertDialog show;
					final ShoppingCart shopcart = new ShoppingCart(ProductDetailActivity.this);

					@Override
					public void onClick(View v) {
						if (pdtl == null) // the product has not come (yet)
							return;

						((Button) ProductDetailActivity.this
								.findViewById(R.id.btnGoOrder)).setEnabled(false);

						account = new AccoutStroage(ProductDetailActivity.this)
								.getAccount();
						if (account == null) {
						Intent intent = new Intent(ProductDetailActivity.this,
									UserLoginActivity.class);
							startActivityForResult(intent, ConstantCode.requestCodeUserLogin);
							v.setEnabled(true);// 登录回来后还能再点去订货
							return;
						} else {

							String tempQty = "";

							// An empty answer means the product is not in the cart and is treated
							// as quantity "0".
							if ("".equals(shopcart.CheckShoppingCartProduct(pdtl.getId())))
								tempQty = "0";
							else
								tempQty = shopcart.CheckShoppingCartProduct(pdtl.getId());

							// The product is added silently, at its least weight, only when
							// absent. Going to order never raises the quantity of an item already
							// in the cart.
							if (tempQty.equals("0")) {
								addCart("False");
							}

							// The order page is opened for this product's shop, and this page is
							// closed.
							Intent intent = new Intent(
									ProductDetailActivity.this,
									ConfirmOrderActivity.class);
							intent.putExtra("shopId", pdtl.getShopId());
							startActivity(intent);
							ProductDetailActivity.this.finish();// 关闭商品详情页面
						}
					}
				});
	}

	// 订单保存商铺信息
	private void SaveShopFee() {
		// Copies the shop's delivery fee, delivery limit amount and opening hours from pdtl and
		// stores them through ShopFeeService.
		ShopFee shopfee = new ShopFee();
		ShopFeeService shopf = new ShopFeeService(ProductDetailActivity.this);
		shopfee.setShopId(pdtl.getShopId());
		shopfee.setDeliveryFee(pdtl.getDeliveryFee());
		shopfee.setDeliveryLimitAmount(pdtl.getDeliveryLimitamount());
		shopfee.setOpenTime(pdtl.getOpenTime());
		shopfee.setCloseTime(pdtl.getCloseTime());
		shopf.SaveShopFee(shopfee);
	}

	// 设置View的长和宽
	private void SetImgVliewList(final View view, String imgUrl) {
		// Each item is first added at a fixed 200x200 size and resized once its image has loaded.
		final LinearLayout layoutProdctImg = (LinearLayout) this
				.findViewById(R.id.layoutProdctImg);
		layoutProdctImg.addView(view, new LinearLayout.LayoutParams(200, 200));

		// 设置图片
		final ImageView imgProduct = (ImageView) view.findViewById(R.id.ptimageView);
		// The tag holds the requested URL, so the callback can tell whether the view still wants
		// this image.
		final String s = ImageUtils.cutToWidth(imgUrl, 500);
		imgProduct.setTag(s);
		defaultDrawable = view.getContext().getResources()
				.getDrawable(R.drawable.pic468x468);
		imageLoader = AsyncImageLoaderFactory.getImageLoader(view.getContext());
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {// 为ImageView的图像加载准备了一个回调接口

			// 实现回调接口
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Ignores images that arrive for a URL this view no longer carries.
				if (imageUrl.equals(imgProduct.getTag())) {
					imgProduct.setImageDrawable(imageDrawable);
					imgProduct.setScaleType(ScaleType.FIT_XY);
					// Keeps the image's aspect ratio at full screen width. A 500x750 image gives
					// scale 1.5, so on a 1080-pixel-wide screen the item becomes 1080x1620.
					int w = imageDrawable.getIntrinsicWidth();
					float scale = (1.0f * imageDrawable.getIntrinsicHeight())
							/ w;

					int screenW = wm.getDefaultDisplay().getWidth();
					int screenH = (int) (screenW * scale);
					ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
							screenW, screenH);
					layoutProdctImg.updateViewLayout(view, lp);
				}

			}
		};
		imageLoader.loadDrawable(s, callback, defaultDrawable);// 尝试加载图片
	}

	private void setImagView(String imgUrl) {

		final ImageView imgProduct = (ImageView) this
				.findViewById(R.id.imageProduct);
		final LinearLayout layoutimg = (LinearLayout) this
				.findViewById(R.id.layoutImg);
		// Requests the image cut to the view's current width on both sides, then sets the view's
		// height to half its width, e.g. 720 wide becomes 720x360.
		final String s = ImageUtils.cutToAppoint(imgUrl, imgProduct.getWidth(),
				imgProduct.getWidth());

		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
				imgProduct.getWidth(), imgProduct.getWidth() / 2);// 设置长宽
		layoutimg.updateViewLayout(imgProduct, lp);
		imgProduct.setTag(s);
		defaultDrawable = this.getResources().getDrawable(R.drawable.pic468x468);
		imageLoader = AsyncImageLoaderFactory.getImageLoader(this);
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {// 为ImageView的图像加载准备了一个回调接口

			// 实现回调接口
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Same tag check as the list images: a late image for a replaced URL is dropped.
				if (imageUrl.equals(imgProduct.getTag())) {
					imgProduct.setImageDrawable(imageDrawable);
				}
			}
		};
		imageLoader.loadDrawable(s, callback, defaultDrawable);
	}

	/**
	 * Any value other than "True" adds the item without the confirmation dialog.
	 */
	private void addCart(String isShowMsg) {
		if (pdtl == null) // the product has not come (yet)
			return;

		final ShoppingCart shopcart = new ShoppingCart(ProductDetailActivity.this);
		String tempQty = "";

		if ("".equals(shopcart.CheckShoppingCartProduct(pdtl.getId())))
			tempQty = "0";
		else
			tempQty = shopcart.CheckShoppingCartProduct(pdtl.getId());

		ShoppingCartEntity shopent = new ShoppingCartEntity();

		// A product not yet in the cart goes in at leastWeight. One already there gets adding on
		// top of the cart quantity: with adding 0.5 and 0.5 in the cart, the tap stores 1.0.
		if (tempQty.equals("0")) {
			shopent.setProductquantity(pdtl.getLeastWeight().toString());
		} else
			shopent.setProductquantity(pdtl.getAdding()
					.add(new BigDecimal(tempQty)).toString());

		// A guest cart entry gets user id 0.
		Account at = new AccoutStroage(ProductDetailActivity.this).getAccount();

		shopent.setProductid(pdtl.getId());
		shopent.setShopid(pdtl.getShopId());
		shopent.setProductname(pdtl.getName());
		shopent.setProductprice(pdtl.getUnitPrice().toString());
		shopent.setProductUnit(pdtl.getUnit());
		shopent.setProductImgUrl(pdtl.getImgUrl());
		if (at != null)
			shopent.setUserid(at.getUserId());
		else
			shopent.setUserid(0L);

		shopent.setAddding(pdtl.getAdding().toString());
		shopent.setLeastWeight(pdtl.getLeastWeight().toString());

		// SaveShoppingCart takes a list, so the single entry is wrapped in one.
		List<ShoppingCartEntity> entityList = new ArrayList<ShoppingCartEntity>();
		entityList.add(shopent);

		// The entry is saved only when CheckShoppingCart accepts this shop id. Otherwise nothing
		// is stored and no message appears.
		if (shopcart.CheckShoppingCart(shopent.getShopid())) {
			shopcart.SaveShoppingCart(entityList);

			if (isShowMsg.equals("True")) {
				Dialog alertDialog = new AlertDialog.Builder(
						ProductDetailActivity.this)
						.setTitle("提示信息")
						.setMessage("加入成功！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Confirming the dialog moves to the shop's product list
										// and closes this page. Cancelling only closes the dialog.
										Intent intent = new Intent(
												ProductDetailActivity.this,
												ShopProductListActivity.class);
										intent.putExtra("shopId",
												pdtl.getShopId());
										startActivity(intent);

										ProductDetailActivity.this.finish();// 关闭商品详情页面

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				alertDialog.show();
			}
		}
	}

}
