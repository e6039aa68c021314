/*
 * Binds the day's special-price items to list rows and lets the user add one item to the shopping
 * cart from its row. getView fills each row's text and image, then decides whether the add-to-cart
 * button is enabled by checking the current user's cart for that shop. A click copies the item
 * into a ShoppingCartEntity, saves it when the cart check for its shop passes, disables the button
 * and opens ShopProductListActivity for that shop. userId is shared state: each cart check or
 * listener binding reloads it from AccoutStroage. The static image loader and placeholder are
 * reassigned on every image load.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.ado.ShoppingCartEntity;
import cn.raldavel.fresh.common.entity.SpecialPrice;
import cn.raldavel.fresh.common.shoppingcart.ShoppingCart;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.ShopProductListActivity;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.image.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 当日特卖的listView的适配器
 */
public class DaySaleAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read the stored account, open the cart and start the shop activity.
     */
    private Context context;
    /**
     * Static, so it is shared by all instances; SetImgVliew reloads it on every call.
     */
    private static Drawable defaultDrawable;
    /**
     * Static like defaultDrawable and fetched again from the factory on every SetImgVliew call.
     */
    private static AsyncImageLoader imageLoader;
    private LayoutInflater mInflater;
    /**
     * Overwritten on each add-to-cart click; only the entity built by the latest click is held
     * here.
     */
    private ShoppingCartEntity shopent;
    private ShoppingCart shoppingCart;
    /**
     * Holds the cart read by the latest checkShoppingCart call, for one shop and user.
     */
    private List<ShoppingCartEntity> cartlist;
    /**
     * Backing rows: addAll appends, clear empties, and getItem indexes into it by list position.
     */
    private List<SpecialPrice> listdata = null;
    /**
     * Starts at 0 and is set only when a stored account has a non-zero id, so once set it keeps
     * the last id read.
     */
    private long userId = 0;

    public DaySaleAdapter() {
    }

    public DaySaleAdapter(Context context) {
        this.context = context;
        this.listdata = new ArrayList<SpecialPrice>();
    }

    /**
     * Only changes the data; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void addAll(List<SpecialPrice> list) {
        this.listdata.addAll(list);
    }

    public void clear() {
        this.listdata.clear();
    }

    @Override
    public int getCount() {
        return this.listdata.size();
    }

    @Override
    public Object getItem(int i) {
        return this.listdata.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row's position doubles as its id, so ids are not stable across addAll or clear.
        return i;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        // Looked up on every call, not cached once in the constructor.
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as is; every field is set again below, so no text from a
        // previous item stays visible.
        if (contentView == null) {
            contentView = mInflater.inflate(R.layout.daysaleitem, null);
        }
        SpecialPrice sp = (SpecialPrice) getItem(position);
        ImageView imageproduct = (ImageView) contentView.findViewById(R.id.image_product);
        ImageView imgAddCart = (ImageView) contentView.findViewById(R.id.imagegwc);
        TextView textoriginalprice = (TextView) contentView.findViewById(R.id.text_original_price);
        TextView textPname = (TextView) contentView.findViewById(R.id.textPname);
        TextView text_price = (TextView) contentView.findViewById(R.id.text_price);
        TextView textJuli = (TextView) contentView.findViewById(R.id.textJuli);
        TextView textShopName = (TextView) contentView.findViewById(R.id.textShopname);
        TextView textoriginalunit = (TextView) contentView.findViewById(R.id.text_original_unit);

        // Draws the original price with a strike-through line beside the sale price.
        textoriginalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        textPname.setText(sp.getName());
        // Builds the unit suffix: a unit of "kg" gives "元/kg", and an empty unit leaves the label
        // blank.
        String s = "";
        if (!"".equals(sp.getUnit()))
            s = "元/" + sp.getUnit();
        text_price.setText(sp.getUnitPrice());
        textoriginalunit.setText(s);
        textoriginalprice.setText("原价：" + sp.getInitPrice());
        textJuli.setText(sp.getDistance());
        textShopName.setText(sp.getShopName());
        SetImgVliew(imageproduct, sp.getImgUrl());
        setImagAddcart(imgAddCart, sp);
        // The item travels on the button's tag so the click handler reads the item bound at click
        // time, not one captured when the recycled view was first bound.
        imgAddCart.setTag(sp);
        // Replaces the button's listener on each bind, which also reloads userId.
        bindAddcartEvent(contentView);
        contentView.setTag(sp);
        return contentView;
    }

    /**
     * The button is disabled when the promotion quantity is exactly the string "0.00" or when the
     * product is already in the user's cart for this shop; otherwise it is enabled. The cart is
     * read from storage on every row render.
     */
    private void setImagAddcart(ImageView imgAddCart, SpecialPrice sp) {
        if (sp.getPromotion_quantity().equals("0.00")) {
            imgAddCart.setImageResource(R.drawable.jiarugwcoff);
            imgAddCart.setEnabled(false);
        } else if (checkShoppingCart(sp.getId(), sp)) {
            imgAddCart.setImageResource(R.drawable.jiarugwcoff);
            imgAddCart.setEnabled(false);
        } else {
            imgAddCart.setImageResource(R.drawable.jiarugwcon);
            imgAddCart.setEnabled(true);
        }
    }

    private void bindAddcartEvent(View contentView) {
        //获得当前用户的UserId
        AccoutStroage accst = new AccoutStroage(context);
        if (accst.getAccount() != null && accst.getAccount().getUserId() != 0) {
            this.userId = accst.getAccount().getUserId();
        }

        // Same view as the clicked one, captured so the handler can disable it after adding.
        final ImageView imgproduct = (ImageView) contentView.findViewById(R.id.imagegwc);

        contentView.findViewById(R.id.imagegwc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialPrice sp = (SpecialPrice) v.getTag();
                if (sp.getPromotion_quantity().equals(0) || !imgproduct.isEnabled()) {
                    Utils.alert(context, "亲  该商品已加入购物车，请选择其他菜品加入!");
                } else { //加入购物车
                    // Copies the item into a new cart entry; the first quantity added is the
                    // item's least weight.
                    shopent = new ShoppingCartEntity();
                    shopent.setProductquantity(sp.getLeastWeight());
                    shopent.setProductid(sp.getId());
                    shopent.setShopid(sp.getShopId());
                    shopent.setProductname(sp.getName());
                    shopent.setProductprice(sp.getUnitPrice());
                    shopent.setProductUnit(sp.getUnit());
                    shopent.setProductImgUrl(sp.getImgUrl());
                    shopent.setUserid(userId);
                    shopent.setAddding(sp.getAdding());
                    shopent.setLeastWeight(sp.getLeastWeight());
                    shopent.setPromotionquantity(sp.getPromotion_quantity());
                    shopent.setPromotionproduct(sp.isPromotion_product());
                    shopent.setPromotionlimitbyday(sp.getPromotion_limit_by_day());

                    ShoppingCart shopcart = new ShoppingCart(context);
                    List<ShoppingCartEntity> entityList = new ArrayList<ShoppingCartEntity>();
                    entityList.add(shopent);

                    //购物车检查通过后才保存所选商品
                    if (shopcart.CheckShoppingCart(shopent.getShopid())) {
                        shopcart.SaveShoppingCart(entityList);
                    }
                    imgproduct.setImageResource(R.drawable.jiarugwcoff);
                    imgproduct.setEnabled(false);
                    // Opens the product list of this item's shop, passing its id under the
                    // "shopId" extra.
                    Intent leftIntent = new Intent(context, ShopProductListActivity.class);
                    Bundle ble = new Bundle();
                    ble.putLong("shopId", sp.getShopId());
                    leftIntent.putExtras(ble);
                    context.startActivity(leftIntent);
                }
            }
        });
    }

    /*
     *检查商品是否存在于购物车中
     */
    private boolean checkShoppingCart(long id, SpecialPrice sp) {
        // Loads the cart for the item's shop and the current user and scans it for a product id
        // equal to id. An empty cart or no match returns false; the first match stops the scan.
        boolean retBool = false;
        shoppingCart = new ShoppingCart(context);
        //获得当前用户的UserId
        AccoutStroage accst = new AccoutStroage(context);
        if (accst.getAccount() != null && accst.getAccount().getUserId() != 0) {
            this.userId = accst.getAccount().getUserId();
        }
        cartlist = shoppingCart.GetShoppingCart(sp.getShopId(), userId);
        for (ShoppingCartEntity ct : cartlist) {
            if (id == ct.getProductid()) {
                retBool = true;
                break;
            }
        }
        return retBool;
    }

    /**
     * 加载商品图片并做圆角处理
     */
    private void SetImgVliew(ImageView view, String imgUrl) {
        final ImageView imgProduct = view;
        // Requests a 180 by 180 version of the image, and that URL also becomes the view's tag.
        final String s = ImageUtils.cutToAppoint(imgUrl, 180, 180);
        imgProduct.setTag(s);
        defaultDrawable = context.getResources().getDrawable(
                R.drawable.pic468x468);

        imageLoader = AsyncImageLoaderFactory.getImageLoader(context);
        AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {

                // Drops a late result whose URL no longer matches the tag, which happens when the
                // row was recycled for another item before the load ended.
                if (imageUrl.equals(imgProduct.getTag())) {
                    // The cast assumes the loader delivers a BitmapDrawable.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) imageDrawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    // Rounds the bitmap's corners with ImageManager.fillet before showing it.
                    BitmapDrawable bbb = new BitmapDrawable(ImageManager.fillet(347120, bitmap, 10));
                    imgProduct.setImageDrawable(bbb);
                }
            }
        };
        // When loadDrawable returns a drawable right away, it is rounded and shown the same way;
        // otherwise only the callback sets the image.
        Drawable drawable = imageLoader.loadDrawable(s, callback, defaultDrawable);
        if (null != drawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            BitmapDrawable bbb = new BitmapDrawable(ImageManager.fillet(347120, bitmap, 10));
            imgProduct.setImageDrawable(bbb);

        }

    }
}
