/*
 * Shows products two per list row, so a flat product list is laid out as a two-column grid.
 * getCount rounds half the product count up, and getView fills the row's left slot with product
 * 2·position and the right slot with 2·position+1. A slot with no product is made invisible and
 * unclickable. updateView stores a square image size and redraws all rows. Clicking a filled slot
 * opens ShopProductListActivity with that product's shop and product ids.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.Product;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.ShopProductListActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DoubleProductAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Flat product list; each list row consumes two consecutive entries.
     */
    private List<Product> list = new ArrayList<Product>();
    /**
     * Null until updateView is called; after that it is the side length of each product image.
     */
    private Integer imageWidth;

    private AsyncImageLoader imageLoader = null;

    public DoubleProductAdapter(Context context) {
        this.context = context;

        if (list == null)
            list = new ArrayList<Product>();
        inflater = LayoutInflater.from(context);
        this.imageLoader = AsyncImageLoaderFactory.getImageLoader(context);
    }

    /**
     * The given list is kept by reference, so addRows and clear change the caller's list too; null
     * becomes a new empty list.
     */
    public DoubleProductAdapter(Context context, List<Product> list) {
        this.context = context;

        this.list = list;
        if (list == null)
            this.list = new ArrayList<Product>();
        inflater = LayoutInflater.from(context);
        this.imageLoader = AsyncImageLoaderFactory.getImageLoader(context);
    }

    /**
     * Only appends; the caller must call notifyDataSetChanged to redraw.
     */
    public void addRows(Collection<Product> rows) {
        list.addAll(rows);
    }

    public void clear() {
        list.clear();
    }

    /**
     * Returns the number of products, not rows: with 5 products this gives 5 while getCount gives
     * 3.
     */
    public int getBeginRow() {
        return list.size();
    }

    @Override
    public int getCount() {

        // Ceiling of half the product count: 4 products give 2 rows, 5 give 5 / 2 + 1 = 3.
        return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
    }

    @Override
    public Object getItem(int position) {
        // Each row holds two products, so no single item or id is returned for a row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            // A recycled row is reused; both slots are filled or hidden again below.
            contentView = inflater.inflate(R.layout.item_double_product, null);
        }

        // 初始化视图数据(左边)
        initSingleView(contentView, position, true);
        // 初始化视图数据(右边)
        initSingleView(contentView, position, false);

        return contentView;
    }

    // 每行显示两个商品：左边取 position * 2，右边取 position * 2 + 1，没有数据的一侧隐藏
    private void initSingleView(View contentView, int position, boolean isLeft) {
        int newPosition;
        View view = null;
        if (isLeft){
            newPosition = position * 2;
            view = contentView.findViewById(R.id.leftView);
        }else {
            view = contentView.findViewById(R.id.rightView);
            newPosition = position * 2 + 1;
        }

        // For example, with 5 products, row 2 shows product 4 on the left, and the right slot's
        // index 5 is out of range so it is hidden.
        if (list.size() > newPosition) {
            final Product product = list.get(newPosition);

            view.setVisibility(View.VISIBLE);
            view.setClickable(true);
            final ImageView ivProductLogo = (ImageView) view.findViewById(R.id.ivProductLogo);
            FrameLayout layoutPraises = (FrameLayout) view.findViewById(R.id.layoutPraises);
            TextView tvPraiseNum = (TextView) view.findViewById(R.id.tvPraiseNum);
            TextView tvProductName = (TextView) view.findViewById(R.id.tvProductName);
            TextView tvProductPrice = (TextView) view.findViewById(R.id.tvProductPrice);
            TextView tvShopName = (TextView) view.findViewById(R.id.tvShopName);
            TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);

            if (imageWidth != null && imageWidth > 0) {
                // The same value is used for width and height, making the image square.
                ivProductLogo.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageWidth));
            }
            String newImageUrl = ImageUtils.cutToSquare(product.getImgUrl(), 168);
            // The tag lets the callback ignore an image that arrives after this slot was rebound
            // to another product.
            ivProductLogo.setTag(newImageUrl);
            imageLoader.loadDrawable(newImageUrl, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    if (imageUrl.equals(ivProductLogo.getTag()) && imageDrawable != null) {
                        ivProductLogo.setImageDrawable(imageDrawable);
                    }
                }
            }, context.getResources().getDrawable(R.drawable.no_pic_large));
            tvProductName.setText(product.getName());
            // Price and unit are joined with a slash, e.g. "12.5/kg".
            tvProductPrice.setText(product.getUnitPrice().toString() + "/" + product.getUnit());
            tvShopName.setText(product.getShopName());
            tvDistance.setText(product.getDistance());

            int likeCount = product.getLikeCount();
            // The like badge appears only for a positive count and is hidden otherwise, so a
            // reused slot never keeps an old count.
            if (likeCount > 0) {
                layoutPraises.setVisibility(View.VISIBLE);
                tvPraiseNum.setText("" + likeCount);
            } else {
                layoutPraises.setVisibility(View.GONE);
            }
            // A new listener per bind, holding the product currently shown in this slot.
            view.setOnClickListener(new MyOnClickListener(context, product));
        } else {
            // INVISIBLE instead of GONE keeps the empty slot's space in the row.
            view.setVisibility(View.INVISIBLE);
            view.setClickable(false);
        }

    }

    /**
     * 更新左右两个view
     * @param imageWidth 使用图片的宽度
     */
    public void updateView(int imageWidth) {
        // Read by initSingleView on the next bind of each row.
        this.imageWidth = imageWidth;

        notifyDataSetChanged();
    }

    // 菜品点击事件
    private class MyOnClickListener implements View.OnClickListener {
        private Context context;
        private Product product;

        public MyOnClickListener(Context context, Product product) {
            this.context = context;
            this.product = product;
        }

        @Override
        public void onClick(View v) {
            // A null product shows a toast that the recommended item does not exist instead of
            // opening the shop page.
            if (product != null) {
                Intent intent = new Intent(context, ShopProductListActivity.class);
                intent.putExtra("shopId", product.getShopId());
                intent.putExtra("productId", product.getId());
                context.startActivity(intent);
            }else {
                Utils.toast(context, "此推荐商品不存在 ");
            }
        }

    }

}
