/*
 * A product row in the shop's product list. getViewForListElement inflates or reuses a row view
 * and fills its visible name, price and unit. It also writes ids, image URL and promotion data
 * into the row's own TextViews. It switches between the add button and the quantity area depending
 * on productQty. The product image loads asynchronously, and the view tag guards against stale
 * loads. The touch and click listeners passed to the constructor are attached on each bind, with
 * the row view or a product key string as their tags.
 */
package cn.raldavel.fresh.user.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;

import java.math.BigDecimal;

public class ContentListElement implements ListElement {
	
	private long CategoryId;      // 类目ID
	private boolean display;      // 是否具备显示条件
	private String greensName;    // 商品名称
	private String greensType;    // 商品类型
	private String greensPric;    // 商品价格
	private String greensUnit;    // 商品单位
	private String greensSellNum; // 商品月销售量
	private String ImgUrl;        // 商品图片
	private long productId;            // 商品ID
	private long shopId;               // 商家ID
	private String deliveryLimitAmount;// 配送金额
	private String productQty;         // 购买分量
	private String promotionquantity;  // 促销要求分量
	private boolean promotionproduct;  // 活动商品 true 是 false 不是
	/**
	 * Defaults to ONE; the setter accepts null, and getAdding then falls back to ONE.
	 */
	private BigDecimal adding = BigDecimal.ONE;        // 最低购买分量
	/**
	 * Defaults to ONE and is written into the row as leastWeight.toString() with no null fallback.
	 */
	private BigDecimal leastWeight = BigDecimal.ONE;   // 最低购买重量
	private String promotionlimitbyday;  // 限时数量
	
	private int height;
	/**
	 * Static, so shared by every instance; both fields are reassigned on each bind from the
	 * current context.
	 */
	private static Drawable defaultDrawable;
	private static AsyncImageLoader imageLoader;
	
	private View.OnTouchListener   cartTouchListener;
	private View.OnClickListener   addClickListener;
	private View.OnClickListener   productClickListener;
	
	
	public ContentListElement(View.OnTouchListener cartTouchListener, View.OnClickListener addClickListener,View.OnClickListener productClickListener){
		this.cartTouchListener = cartTouchListener;
		this.addClickListener = addClickListener;
		this.productClickListener = productClickListener;
	}
	
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_shop_product_item;
	}

	@Override
	public boolean isClickable() {
		// The row itself is not clickable; interaction goes through the listeners attached to the
		// cart icon, the add button and the image area.
		return false;
	}

	@Override
	public View getViewForListElement(LayoutInflater layoutInflater,
			Context context, View view, ViewGroup parent) {
		// 只复用本类型的列表项
		if (view == null || !"ww".equals(view.getTag())) {
			view = layoutInflater.inflate(getLayoutId(), parent, false);
			// The "ww" tag marks product rows; section headers use "dd", so a recycled header view
			// is never filled as a product row.
			view.setTag("ww");
		}
		// 标题
		TextView textGreebsName = (TextView)view.findViewById(R.id.textView4);
		textGreebsName.setText(greensName);
		//描述
		TextView textGreebsPric = (TextView)view.findViewById(R.id.textView5);
		// Price and unit are joined with a slash, e.g. "12.50" and "kg" give "12.50/kg".
		textGreebsPric.setText(greensPric+"/"+greensUnit);
		//销售（不显示月销售额）
		TextView textGreensSellNum = (TextView)view.findViewById(R.id.textView6);
		textGreensSellNum.setText("");
		
		//购物车图标
		ImageView img = (ImageView)view.findViewById(R.id.imageCart);
		View frameLayout = view.findViewById(R.id.frameLayout);
		//加入购物车按钮
		ImageView imgAdd = (ImageView)view.findViewById(R.id.ListImgAddCart);
		//产品图片
		final ImageView imgProduct =(ImageView)view.findViewById(R.id.imageView2);   
		LinearLayout layou2 = (LinearLayout)view.findViewById(R.id.imageProduct);
		//商品购买数量
		TextView textCartSum = (TextView)view.findViewById(R.id.cartSum);
		// 商品ID
		TextView textProductId = (TextView)view.findViewById(R.id.ProductID);
		// 商家ID
		TextView textShopId = (TextView)view.findViewById(R.id.ShopID);
		// 图片URL
		TextView textImgUrl = (TextView)view.findViewById(R.id.productImgUrl);
		// 价格
		TextView textProductPrice = (TextView)view.findViewById(R.id.greensPric);
		// 单位
		TextView textProductUnit = (TextView)view.findViewById(R.id.greensUnit);
		//最小购买分量
		TextView textproductAdding = (TextView)view.findViewById(R.id.Adding);
		//最小购买重量
		TextView textptLeastWeight = (TextView)view.findViewById(R.id.LeastWeight);
		//配单金额
		TextView textDeliveryLimitAmt = (TextView)view.findViewById(R.id.textDeliveryLimitAmt);
		//促销要求分量
		TextView textpromotionquantity =(TextView)view.findViewById(R.id.promotionquantity);
		//是否活动商品
		TextView textptpromotionproduct =(TextView)view.findViewById(R.id.promotionproduct);
		// 促销限时
		TextView textpromotionlimitbyday =(TextView)view.findViewById(R.id.promotionlimitbyday);
		//判断购物车数量
		if(productQty==null||productQty.equals("")){
			textCartSum.setText("1");
		}else{
			 textCartSum.setText(productQty);
		}
		// 商品ID
		textProductId.setText(Long.toString(productId));
		// 商家ID
		textShopId.setText(Long.toString(shopId));
		// 图片URL
		textImgUrl.setText(ImgUrl);
		// 商品价格
		textProductPrice.setText(greensPric);
		// 商品单位
		textProductUnit.setText(greensUnit);
		//商品最小购买份量
		textproductAdding.setText(getAdding().toString());
		// 最低购买重量
		textptLeastWeight.setText(leastWeight.toString());
		//起送金额
		textDeliveryLimitAmt.setText(deliveryLimitAmount);
		//促销要求分量
		textpromotionquantity.setText(promotionquantity);
		//是否参与此活动
		textptpromotionproduct.setText(promotionproduct?"true":"false");
		//限时数量
		textpromotionlimitbyday.setText(promotionlimitbyday);
		
		
		
		// 购物车按钮控制
		if (productQty == null || productQty.equals("0")) {// 无数量的情况
			frameLayout.setVisibility(View.GONE);
			imgAdd.setVisibility(View.VISIBLE);
		} else {// 有数量的情况
			frameLayout.setVisibility(View.VISIBLE);
			imgAdd.setVisibility(View.GONE);
		}
		
		// 产品图片显示
		String imgUrl = ImgUrl;
		// The URL is rewritten for a square 56dp image in pixels, and the result serves as both
		// the load key and the view tag.
		imgUrl = ImageUtils.cutToSquare(imgUrl, ImageUtils.dip2px(view.getContext(), 56));
		// When a recycled view is bound to another product, its tag changes, so a late callback
		// for the old URL is ignored.
		imgProduct.setTag(imgUrl); // 给加载的图片进行标识
		defaultDrawable = context.getResources().getDrawable(R.drawable.pic468x468);
		imageLoader = AsyncImageLoaderFactory.getImageLoader(context);
		// 异步加载完成后，仅当图片标识未变时才显示
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageUrl.equals(imgProduct.getTag())) {
					imgProduct.setImageDrawable(imageDrawable);
				}
			}
		};
		// A non-null result is shown at once; otherwise the image is set only when the callback
		// fires and the tag still matches.
		Drawable cachedImage = imageLoader.loadDrawable(imgUrl, callback, defaultDrawable);
		//图片加载和图片延迟加载
		if (cachedImage != null) {
			imgProduct.setImageDrawable(cachedImage);
		}
		//加入购物车点击动画
		img.setOnTouchListener(cartTouchListener);
		// The cart icon and add button get the row view as their tag, so their listeners can reach
		// the row's stored TextViews.
		img.setTag(view);
		//加入购物车增加产品
		imgAdd.setOnClickListener(addClickListener);
		imgAdd.setTag(view);
		//照片控制
		String strTemp =Long.toString(productId)+"_"+textCartSum.getText().toString()+"_"+Long.toString(shopId);
		layou2.setOnClickListener(productClickListener);
		layou2.setTag(strTemp);
		
		return view;
	}

	public String getGreensName() {
		return greensName;
	}
	public void setGreensName(String greensName) {
		this.greensName = greensName;
	}
	public String getGreensType() {
		return greensType;
	}
	public void setGreensType(String greensType) {
		this.greensType = greensType;
	}
	public String getGreensPric() {
		return greensPric;
	}
	public void setGreensPric(String greensPric) {
		this.greensPric = greensPric;
	}
	public String getGreensUnit() {
		return greensUnit;
	}
	public void setGreensUnit(String greensUnit) {
		this.greensUnit = greensUnit;
	}
	public String getGreensSellNum() {
		return greensSellNum;
	}
	public void setGreensSellNum(String greensSellNum) {
		this.greensSellNum = greensSellNum;
	}
	@Override
	public int getHeight() {
		return height;
	}
	public String getImgUrl() {
		return ImgUrl;
	}
	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}
	public long getProductId() {
		return productId;
	}
	public void setProductId(long productId) {
		this.productId = productId;
	}
	public long getShopId() {
		return shopId;
	}
	public void setShopId(long shopId) {
		this.shopId = shopId;
	}
	
	public String getDeliveryLimitAmount() {
		return deliveryLimitAmount;
	}

	public void setDeliveryLimitAmount(String deliveryLimitAmount) {
		this.deliveryLimitAmount = deliveryLimitAmount;
	}
	
	public long getCategoryId() {
		return CategoryId;
	}


	public void setCategoryId(long categoryId) {
		CategoryId = categoryId;
	}


	public boolean isDisplay() {
		return display;
	}


	public void setDisplay(boolean display) {
		this.display = display;
	}
	
	public String getProductQty() {
		return productQty;
	}


	public void setProductQty(String productQty) {
		this.productQty = productQty;
	}	
	public String getPromotionquantity() {
		return promotionquantity;
	}
	public void setPromotionquantity(String promotionquantity) {
		this.promotionquantity = promotionquantity;
	}
	
	public boolean isPromotionproduct() {
		return promotionproduct;
	}

	public void setPromotionproduct(boolean promotionproduct) {
		this.promotionproduct = promotionproduct;
	}

	public BigDecimal getAdding() {
		// Returns ONE whenever adding has been set to null.
		return adding == null ? BigDecimal.ONE : adding;
	}


	public void setAdding(BigDecimal adding) {
		this.adding = adding;
	}

	
	public String getPromotionlimitbyday() {
		return promotionlimitbyday;
	}


	public void setPromotionlimitbyday(String promotionlimitbyday) {
		this.promotionlimitbyday = promotionlimitbyday;
	}

	public BigDecimal getLeastWeight() {
		return leastWeight;
	}


	public void setLeastWeight(BigDecimal leastWeight) {
		this.leastWeight = leastWeight;
	}

	interface AddToCartCallback{
		void onAdd(String productKey,String quantity);
	}
}
