/*
 * Shows a pager of product detail pages inside a popup, one page per product in the list given to
 * the constructor. instantiateItem takes a spare view from the stack or inflates a new one, then
 * writes the product's fields into its TextViews. The add-to-cart click handler later reads those
 * TextViews back, so they are the only record of which product a page shows. destroyItem moves a
 * page's view from the used map back onto the stack. Adding to the cart saves the entry, updates
 * the activity's footer totals, broadcasts "refproduct" and dismisses the popup.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.raldavel.fresh.common.ado.ShoppingCartEntity;
import cn.raldavel.fresh.common.entity.Product;
import cn.raldavel.fresh.common.shoppingcart.ShoppingCart;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.ShopProductListActivity;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.utils.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProductDetailAdapter extends PagerAdapter{
	private ProductDetailAdapter awesomeAdapter;
	private ViewPager awesomePager;

	private List<Product> myList = new ArrayList<Product>();
	private Context cxt;
	private List<View> mListViews;
	/**
	 * Static, so all adapter instances share them; SetImgVliew reassigns both on every call.
	 */
	private static AsyncImageLoader imageLoader = null;
	private static Drawable defaultDrawable = null;
	private int createCount;
	private String pQty;
	private PopupWindow pwind;
	private LayoutInflater mInflater;
	private long userId=0;
	private ShopProductListActivity context;  //上下文
	private int positionSet = 0;
	 /**
	  * Views detached by destroyItem wait here until instantiateItem pops them for reuse.
	  */
	 private LinkedList<View> stack = new LinkedList<View>();
	 /**
	  * Maps each page position to the view currently attached for it, so destroyItem can find what
	  * to detach.
	  */
	 private SparseArray<View> used = new SparseArray<View>();
	//构造函数 
	public ProductDetailAdapter(ShopProductListActivity context,PopupWindow pop,String Qty,List<Product> listpt,int positionSet){
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.pwind = pop;
		pQty = Qty ;
		// The caller's list is kept by reference, so clear() empties the caller's list as well.
		this.myList = listpt;
		this.positionSet = positionSet;
		// 获取用户id
		AccoutStroage accst = new AccoutStroage(context);
		// userId falls back to 0 when there is no stored account or its id is 0; SaveShoppingCart
		// passes it when reading the cart totals.
		if (accst.getAccount() != null
				&& accst.getAccount().getUserId() != 0) {
			userId = accst.getAccount().getUserId();
		} else {
			userId = 0;
		}
		
		Log.i("ProductDetailAdapter", "size = " + myList.size());
	}
	
	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return view == object;
	}
	

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		Log.i("BBBBB", "instantiateItem position = " + position);
		final View view;
		// A reused view still holds the previous product's text and listeners; every field and
		// both listeners below are set again, so nothing stale survives.
		if (stack.isEmpty()) {
			Log.i("BBBBB", "instantiateItem Create");
            view = mInflater.inflate(R.layout.shopproductdetail,null);
        } else {
        	Log.i("BBBBB", "instantiateItem reuse");
            view = stack.pop();
        }
		// The close image only dismisses the popup; its listener is set near the end of this
		// method.
		ImageView imgview = (ImageView) view.findViewById(R.id.ColseImg);
		
		
		if(myList!=null && myList.size()!=0)
		{
			Product p = myList.get(position);
				SetImgVliew(view,p.getImgUrl());
				TextView pName = (TextView) view.findViewById(R.id.ProductName);
				TextView pPrice = (TextView) view.findViewById(R.id.productPrice);
				TextView pDescription = (TextView) view.findViewById(R.id.ProductDescription);
				TextView productQty = (TextView) view.findViewById(R.id.ProductQty);
				TextView productId = (TextView) view.findViewById(R.id.ProductID);
				TextView shopId = (TextView) view.findViewById(R.id.ShopID);
				TextView productUnit = (TextView) view.findViewById(R.id.productUnit);
				TextView productImgurl = (TextView) view.findViewById(R.id.productImgUrl);
				TextView productadding  = (TextView) view.findViewById(R.id.Adding);
				TextView productlw = (TextView) view.findViewById(R.id.LeastWeight);
				TextView promotionquantity=(TextView) view.findViewById(R.id.promotionquantity);
				TextView promotionproduct=(TextView) view.findViewById(R.id.promotionproduct);
				pName.setText(p.getName());
				promotionquantity.setText(p.getPromotion_quantity());
				promotionproduct.setText(p.isPromotion_product()?"true":"false");
				// Price text becomes, for example, "￥12.5/kg"; the click handler later splits this
				// same text to recover the price.
				pPrice.setText("￥"+p.getUnitPrice().toString()+"/"+p.getUnit().toString());
				pDescription.setText(p.getDesc());
				// Every page gets the same quantity pQty from the constructor, not a value from
				// the product.
				productQty.setText(pQty);
				productId.setText(String.valueOf(p.getId()));
				shopId.setText(String.valueOf(p.getShopId()));
				productUnit.setText(p.getUnit());
				productImgurl.setText(p.getImgUrl());
				// 设置增加量
				if(p.getAdding() != null){
					productadding.setText(p.getAdding().toString());
				}else{
					productadding.setText("");
				}
				// 设置起订量
				if(p.getLeastWeight() != null){
					productlw.setText(p.getLeastWeight().toString());
				}else{
					productlw.setText("");
				}
				this.positionSet=0;
			
			
		}
		ImageView imgAddCart = (ImageView) view.findViewById(R.id.imageAddCart);  //XML中的添加按钮
	
		final		View view1  =view;
		// setOnClickListener replaces any listener left on a reused view, and the handler reads
		// view1's current text, so it always acts on the product now shown.
		imgAddCart.setOnClickListener(new View.OnClickListener() {
				// 添加购物车Event
				public void onClick(View v) {
		
					ShoppingCart shopcart = new ShoppingCart(context);
					// 获取ui对象
					TextView productQty = (TextView) view1.findViewById(R.id.ProductQty);
					TextView productId = (TextView) view1.findViewById(R.id.ProductID);
					TextView shopId = (TextView) view1.findViewById(R.id.ShopID);
					TextView productName = (TextView) view1.findViewById(R.id.ProductName);
					TextView productImg=(TextView) view1.findViewById(R.id.productImgUrl);
					TextView textProductPrice = (TextView) view1.findViewById(R.id.productPrice);
					TextView textProductUnit = (TextView) view1.findViewById(R.id.productUnit);
					TextView productadding  = (TextView) view1.findViewById(R.id.Adding);
					TextView productlw = (TextView) view1.findViewById(R.id.LeastWeight);
					TextView promotionquantity=(TextView) view1.findViewById(R.id.promotionquantity);
					TextView promotionproduct=(TextView) view1.findViewById(R.id.promotionproduct);
					BigDecimal tempromotionquantity;
					// An empty promotion limit counts as 0.00, so any positive quantity on a
					// promotion product is then over the limit.
					if(promotionquantity.getText().toString().equals(""))
					{
						tempromotionquantity = new BigDecimal("0.00");
					}
					else
					{
						tempromotionquantity = 
								new BigDecimal(promotionquantity.getText().toString());
					}
					
					// The quantity text must be a decimal string, or BigDecimal throws
					// NumberFormatException before anything is saved.
					BigDecimal temproductQty = new BigDecimal(productQty.getText().toString());
					// The text "true" here was written from isPromotion_product(); any other value
					// takes the unrestricted path.
					if(!(promotionproduct.getText().toString().equals("true")))//  将数量加入购物车
					{
						// 设置购物车数据
						String[] strtemp = shopcart
								.getShoppingCartQtyById(Long.parseLong(productId.getText()
										.toString())).split("_");
						// ==== 添加购物至购物车Start
						ShoppingCartEntity shopent = new ShoppingCartEntity();
						shopent.setProductname(productName.getText().toString());
						// "￥12.5/kg" splits to "￥12.5", and removing "￥" leaves "12.5".
						shopent.setProductprice(textProductPrice.getText().toString().split("/")[0].toString().replace("￥", "")); 
						shopent.setProductUnit(textProductUnit.getText().toString());
						shopent.setProductImgUrl(productImg.getText().toString());
						
						// 获取用户id
						AccoutStroage accst = new AccoutStroage(v.getContext());
						if (accst.getAccount() != null) {
							shopent.setUserid(accst.getAccount().getUserId());
						};
						
						shopent.setProductid(Long.parseLong((productId.getText()
								.toString())));
						shopent.setShopid(Long.parseLong(shopId.getText()
								.toString()));
						// 设置增加量
						shopent.setAddding(productadding.getText().toString());
						// 设置起订量
						shopent.setLeastWeight(productlw.getText().toString());
						
						// The cart lookup gives "quantity_id". If the id matches this product, the
						// increment (Adding) is added, otherwise the minimum order (LeastWeight).
						// Example: "2_15" for product 15 with increment "0.5" gives 2.5; with a
						// different id and minimum "1" it would give 3.
						BigDecimal tempQtyAndPriceSum = new BigDecimal(strtemp[0]);
						BigDecimal strSum = BigDecimal.ZERO;
						if(strtemp[1].equals(productId.getText().toString()))
						{
							strSum = tempQtyAndPriceSum.add(Util
									.stringToBigDecimal(productadding.getText().toString()));
						}
						else
							strSum = tempQtyAndPriceSum.add(Util
									.stringToBigDecimal(productlw.getText().toString()));
						shopent.setProductquantity(strSum.toString());
						SaveShoppingCart(shopent, v, Long.parseLong(shopId
								.getText().toString()));
						// The broadcast goes out only after the entry is saved, so the receiver
						// sees the new cart state; the popup then closes.
						Intent intent = new Intent(); 
						intent.setAction("refproduct"); // action与接收器相同     
						context.localBroadcastManager.sendBroadcast(intent);
						pwind.dismiss();	// 销毁
					}
					else
					{
						   // compareTo returns 1 only when the chosen quantity is greater than the
						   // limit; in that case nothing is saved and the popup stays open.
						   if(temproductQty.compareTo(tempromotionquantity)==1)
						   {  
							   // 弹出提示框
								Utils.alert(ProductDetailAdapter.this.context, "亲 您所选购的特价菜品已经超出限购数量 ！");
						   }
						   else
						   {
							// 设置购物车数据
								String[] strtemp = shopcart
										.getShoppingCartQtyById(Long.parseLong(productId.getText()
												.toString())).split("_");
								// ==== 添加购物至购物车Start
								ShoppingCartEntity shopent = new ShoppingCartEntity();
								shopent.setProductname(productName.getText().toString());
								shopent.setProductprice(textProductPrice.getText().toString().split("/")[0].toString().replace("￥", "")); 
								shopent.setProductUnit(textProductUnit.getText().toString());
								shopent.setProductImgUrl(productImg.getText().toString());
								
								// 获取用户id
								AccoutStroage accst = new AccoutStroage(v.getContext());
								if (accst.getAccount() != null) {
									shopent.setUserid(accst.getAccount().getUserId());
								};
								
								shopent.setProductid(Long.parseLong((productId.getText()
										.toString())));
								shopent.setShopid(Long.parseLong(shopId.getText()
										.toString()));
								
								// 设置增加量
								shopent.setAddding(productadding.getText().toString());
								// 设置起订量
								shopent.setLeastWeight(productlw.getText().toString());
								// Same quantity rule as the non-promotion path: increment when the
								// product is already in the cart, minimum order when it is not.
								BigDecimal tempQtyAndPriceSum = new BigDecimal(strtemp[0]);
								BigDecimal strSum = BigDecimal.ZERO;
								if(strtemp[1].equals(productId.getText().toString()))
								{
									strSum = tempQtyAndPriceSum.add(Util
											.stringToBigDecimal(productadding.getText().toString()));
								}
								else
									strSum = tempQtyAndPriceSum.add(Util
											.stringToBigDecimal(productlw.getText().toString()));
								shopent.setProductquantity(strSum.toString());
								SaveShoppingCart(shopent, v, Long.parseLong(shopId
										.getText().toString()));
								Intent intent = new Intent(); 
								intent.setAction("refproduct"); // action与接收器相同     
								context.localBroadcastManager.sendBroadcast(intent);
								pwind.dismiss();	// 销毁
						   }
					}
				}
		});
		
		
		
					imgview.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							pwind.dismiss();
						}
					});

				// Recording the view by position is what lets destroyItem find and recycle it
				// later.
				container.addView(view);
				used.put(position, view);
		
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		
		Log.i("MyPageAdapter", "destroyItem : position = " + position);
		// Only positions that instantiateItem recorded are recycled; the view is pushed onto the
		// stack before being detached from the pager.
		if (used.get(position) != null) {
			View v = used.get(position);
			used.remove(position);
			stack.push(v);
			container.removeView(v);
			
		}
		
	}
	
	
	// 更新商品数量及总金额外观
	public void SetProductCartQtyAndSum(String qty,String priceSum)
	{
		// These views are looked up in the activity's own layout, not in the pager page.
		TextView productSum = (TextView) context.findViewById(R.id.productPriceSum);
		TextView productQty = (TextView) context.findViewById(R.id.productQtySum);
		// 商品总金额
		productSum.setText(priceSum);
		// 商品总数量
		productQty.setText(qty);
	}

	private void SaveShoppingCart(ShoppingCartEntity shopent, View view, long shopid) {
		View tag = (View) view.getTag();
		ShoppingCart shopcart = new ShoppingCart(view.getContext());
		
		List<ShoppingCartEntity> entityList = new ArrayList<ShoppingCartEntity>();
		entityList.add(shopent);
		// 更新商品种类
		if (shopcart.CheckShoppingCart(shopid)) {
			// The entry is written only when CheckShoppingCart returns true for this shop; the
			// footer update below runs either way.
			shopcart.SaveShoppingCart(entityList);
		}
		
		
		// The result has the form "priceSum_quantity"; the shop id and the stored userId choose
		// which totals are read.
		String tempQtyAndPriceSum = shopcart.GetShoppingCartProductSum(shopent.getShopid(), userId);
		
		// The footer is updated only when the quantity is not 0.
		if(!(tempQtyAndPriceSum.endsWith("_0")))
		{
			// Example: "36.50_3" sets the quantity to "3" and the sum to "￥36.50".
			SetProductCartQtyAndSum(tempQtyAndPriceSum.split("_")[1].toString(), "￥"+tempQtyAndPriceSum.split("_")[0].toString());
		}
		
	}

	private static void SetImgVliew(final View view, String imgUrl) {
		final ImageView imgProduct=(ImageView) view.findViewById(R.id.ImgProduct);
		String imageUrl = ImageUtils.cutToSquare(imgUrl,
				ImageUtils.dip2px(view.getContext(), 266));// 266是图片的大小
		// The tag records which URL this ImageView is waiting for, so a late callback can tell
		// whether the view has since been reused.
		imgProduct.setTag(imageUrl);
		defaultDrawable = view.getContext().getResources().getDrawable(R.drawable.pic468x468);
		imageLoader = AsyncImageLoaderFactory.getImageLoader(view.getContext());
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
  			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// A recycled page may already carry another product's URL; in that case the late
				// image is dropped.
				if (imageUrl.equals(imgProduct.getTag())) {
					imgProduct.setImageDrawable(imageDrawable);
				}
			}
		};
		
		Drawable drawable = imageLoader.loadDrawable(imageUrl, callback,
				defaultDrawable);
		
		// A non-null return is shown at once; otherwise the image is set later by the callback.
		if (drawable != null) {
			imgProduct.setImageDrawable(drawable);
		}
	}
	
	public void clear(){
		// Empties the caller's list too, since myList is that same object; getCount then returns
		// 0.
		this.myList.clear();
	}

}
