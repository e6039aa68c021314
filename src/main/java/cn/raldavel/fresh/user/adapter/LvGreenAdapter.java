/*
 * Backs a list whose first row is a category menu and whose later rows each show up to two
 * products side by side. Callers feed products one at a time through addProduct, which fills the
 * open right slot of the last row or starts a new row. getView turns each GreensItem into either
 * the menu layout or the two-cell product layout. The one click listener is attached to every
 * category entry and to both product buttons, while setCurrentClassify and updateView change how
 * the next render highlights the menu and sizes images.
 */
package cn.raldavel.fresh.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 生鲜列表Adapter
 */
public class LvGreenAdapter extends BaseAdapter {

	private Context context;   
    private LayoutInflater mInflater;
    /**
     * Index into the category views built in getView; the entry at this index gets the highlight
     * color, so 0 highlights the first view found (tv_moret).
     */
    private int currentClassity = 0;
    /**
     * Row 0 is always the category item after construction, clearProducts or removeData; product
     * rows start at index 1.
     */
    private List<GreensItem> DataList = new ArrayList<LvGreenAdapter.GreensItem>();
    private AsyncImageLoader imageLoader = null;
    private View.OnClickListener onClickListener;
    /**
     * Overwritten at the start of each getView call and read throughout it, so it holds only the
     * row currently being bound.
     */
    private GreensItem gi;
    private Integer imageWidth = 0; // 0 until updateView gives the width
    
    /**
     * constructor  
     * @param Context mContext
     * @param OnClickListener mOnClickListener
     */
    public LvGreenAdapter(Context mContext,View.OnClickListener mOnClickListener){
    	context = mContext;
    	onClickListener = mOnClickListener;
    	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	imageLoader = AsyncImageLoaderFactory.getImageLoader(mContext);
    	//add第一项（生鲜分类）
        this.DataList.add(new LvGreenAdapter.GreensItem(true));
    }

    /**
     * add Product of item
     * @param Product mProduct 
     */
    public void addProduct(Product mProduct){
    	// The size>1 guard keeps products out of the category row, whose rightProduct is also
    	// null. Trace: from size 1, adding A makes a row [A, null], adding B fills it to [A, B],
    	// and adding C starts [C, null]. Nothing is notified here, so callers refresh the list
    	// themselves.
    	if(this.DataList.size()>1&&this.DataList.get(this.DataList.size()-1).rightProduct==null){
    		this.DataList.get(this.DataList.size()-1).rightProduct = mProduct;
    	}else{
    		GreensItem gi = new GreensItem();
    		gi.leftProduct = mProduct;
    		this.DataList.add(gi);
    	}
    }
    
    /**
     * clear data items
     */
    public void clearProducts(){
    	// Notifies after re-adding the category row, unlike removeData, which leaves the refresh
    	// to the caller.
    	this.DataList.clear();
    	//add分类项
        this.DataList.add(new LvGreenAdapter.GreensItem(true));
        this.notifyDataSetChanged();
    }
    
    /**
     * update imageWidth
     */
    public void updateView(Integer mWidth){
    	// The new width reaches image layout params and image URLs on the next getView pass, which
    	// notifyDataSetChanged triggers.
    	imageWidth = mWidth;
    	this.notifyDataSetChanged();
    }
    
    /**
     * Same reset as clearProducts but without notifying, so the list keeps showing old rows until
     * the caller refreshes it.
     */
    public void removeData(){
        this.DataList.clear();
        //add分类项
        this.DataList.add(new LvGreenAdapter.GreensItem(true));
    }
    
    public void setCurrentClassify(int i){
    	currentClassity = i;
    }
    
    /**
     * 获取数据列表开始位置
     * @return
     */
    public int getBeginRow(){
    	// Counts the products already held: each row after the category row holds two, minus one
    	// when the last right slot is empty. With 3 rows and the last one half full, (3-1)*2-1 =
    	// 3; with only the category row the result is 0.
    	int beginRow = 0;
    	if(this.DataList.size()!=1){
    		beginRow = (this.DataList.size()-1)*2;
    		if(this.DataList.get(this.DataList.size()-1).rightProduct==null)
    			beginRow--;
    	}
    	return beginRow;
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
        return position;
    }

    @SuppressLint("NewApi") 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        gi = (GreensItem) this.getItem(position);
        final View v;
        if (gi != null && gi.isFirst == true) {
        	// The two row types use different layouts, so each inflated root is tagged "menu" or
        	// "item", and a recycled view is reused only when its tag matches the row type;
        	// otherwise a fresh layout is inflated.
        	if (convertView != null && "menu".equals(convertView.getTag())) {
                v = convertView;
        	}else{
          	    v = mInflater.inflate(R.layout.green_classify, parent, false);
          	    v.setTag("menu");
        	}
        	// List order is the category index order: position i here matches currentClassity
        	// value i. The same listener receives clicks from all nine views, which differ only by
        	// the view passed to it.
        	List<View> lsClassifyView = new ArrayList<View>();
        	lsClassifyView.add(v.findViewById(R.id.tv_moret));
        	lsClassifyView.add(v.findViewById(R.id.llVe));
        	lsClassifyView.add(v.findViewById(R.id.llMeat));
        	lsClassifyView.add(v.findViewById(R.id.llFish));
        	lsClassifyView.add(v.findViewById(R.id.llFruit));
        	lsClassifyView.add(v.findViewById(R.id.llBean));
        	lsClassifyView.add(v.findViewById(R.id.llEgg));
        	lsClassifyView.add(v.findViewById(R.id.llOil));
        	lsClassifyView.add(v.findViewById(R.id.llOihua));
        	for(int i=0;i<lsClassifyView.size();i++){
        		lsClassifyView.get(i).setOnClickListener(onClickListener);
        		// Every entry is repainted on each pass, so a recycled menu view does not keep an
        		// old highlight.
        		if(currentClassity==i)
        			lsClassifyView.get(i).setBackgroundColor(Color.parseColor("#f1f5f3"));
        		else
        			lsClassifyView.get(i).setBackgroundColor(Color.parseColor("#ffffff"));
        	}
        }else {
        	if (convertView != null && "item".equals(convertView.getTag())) {
                v = convertView;
        	}else{
          	    v = mInflater.inflate(R.layout.green_item, parent, false);
          	    v.setTag("item");
        	}
            
            v.findViewById(R.id.btn_left).setOnClickListener(onClickListener);
            
            //imageView 左侧
        	final ImageView imageViewleft = (ImageView) v.findViewById(R.id.imgageView_left);
        	// Only a positive width resizes the image to a square; before that the image keeps the
        	// size from the layout.
        	if(imageWidth!=null&&imageWidth>0)
        		imageViewleft.setLayoutParams(new FrameLayout.LayoutParams(imageWidth,imageWidth));
        	// Every product row must have a left product: it is read here without a null check,
        	// and addProduct always sets it when starting a row.
        	String imgUrl = gi.leftProduct.getImgUrl();
        	String imageUrlLeft = ImageUtils.cutToSquare(imgUrl, imageWidth);
        	imageViewleft.setTag(gi.leftProduct);
        	// The requested URL is stored under a view-specific key so the async callback can
        	// check whether the view still wants this image.
        	imageViewleft.setTag(R.id.imgageView_left, imageUrlLeft);
        	imageLoader.loadDrawable(imageUrlLeft, new AsyncImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                	// If the view was recycled for another product before the load finished, its
                	// tag holds a different URL and the drawable is dropped; a null drawable also
                	// leaves the view unchanged.
                	if(imageUrl.equals(imageViewleft.getTag(R.id.imgageView_left))&&imageDrawable!=null){//防止错图
                		imageViewleft.setImageDrawable(imageDrawable);
                	}
                }
            }, context.getResources().getDrawable(R.drawable.no_pic_large));
            
            // The like badge is shown only when the count is nonzero.
            if(gi.leftProduct.getLikeCount()!=0){
              	FrameLayout lifelayout = (FrameLayout)v.findViewById(R.id.leftLayout);
              	TextView textleftzansum = (TextView)v.findViewById(R.id.textZanleftsum);
              	lifelayout.setVisibility(View.VISIBLE);
              	textleftzansum.setText(String.valueOf(gi.leftProduct.getLikeCount()));
              }else{
              	v.findViewById(R.id.leftLayout).setVisibility(View.GONE);
              }

            TextView left_product = (TextView)v.findViewById(R.id.tv_left_product);
            left_product.setText(gi.leftProduct.getName());
            
            TextView left_price = (TextView)v.findViewById(R.id.tv_left_price);
            // Shown as price, a slash and the unit text, so a price of 3.5 with unit "jin" reads
            // "3.5/jin".
            left_price.setText(gi.leftProduct.getUnitPrice().toString()+"/"+gi.leftProduct.getUnit());
            
            TextView left_shop = (TextView)v.findViewById(R.id.tv_left_shop);
            left_shop.setText(gi.leftProduct.getShopName());
            
            TextView left_distance = (TextView)v.findViewById(R.id.tv_left_distance);
            left_distance.setText(gi.leftProduct.getDistance());
            
            //imageView 右侧
            final ImageView imageViewRight = (ImageView) v.findViewById(R.id.imgageView_right);
            if(imageWidth!=null&&imageWidth>0)
            	imageViewRight.setLayoutParams(new FrameLayout.LayoutParams(imageWidth,imageWidth));
            /* 右侧有商品才加载数据，没有的话隐藏 */
            if(gi.rightProduct!=null){
            	String imageUrlRight = ImageUtils.cutToSquare(gi.rightProduct.getImgUrl(), ImageUtils.dip2px(context,imageWidth));
            	imageViewRight.setTag(gi.rightProduct);
            	imageViewRight.setTag(R.id.imgageView_right, imageUrlRight);
            	imageLoader.loadDrawable(imageUrlRight, new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    	// Same stale-URL check as the left image, keyed on the right image view's
                    	// own id.
                    	if(imageUrl.equals(imageViewRight.getTag(R.id.imgageView_right))&&imageDrawable!=null)//防止错图
                    		imageViewRight.setImageDrawable(imageDrawable);
                    }
                }, context.getResources().getDrawable(R.drawable.no_pic_large));
                
               if(gi.rightProduct.getLikeCount()!=0){
                  	FrameLayout lifelayout = (FrameLayout)v.findViewById(R.id.Layoutright);
                  	TextView textleftzansum = (TextView)v.findViewById(R.id.textZanrightsum);
                  	lifelayout.setVisibility(View.VISIBLE);
                  	textleftzansum.setText(String.valueOf(gi.rightProduct.getLikeCount()));
                  }else{
                  	v.findViewById(R.id.Layoutright).setVisibility(View.GONE);
                  }

                TextView right_product = (TextView)v.findViewById(R.id.tv_right_product);
                right_product.setText(gi.rightProduct.getName());
                
                TextView right_price = (TextView)v.findViewById(R.id.tv_right_price);
                right_price.setText(gi.rightProduct.getUnitPrice().toString()+"/"+gi.rightProduct.getUnit());
                
                TextView right_shop = (TextView)v.findViewById(R.id.tv_right_shop);
                right_shop.setText(gi.rightProduct.getShopName());
                
                TextView right_distance = (TextView)v.findViewById(R.id.tv_right_distance);
                right_distance.setText(gi.rightProduct.getDistance());
                
                v.findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
            }else{
            	// INVISIBLE rather than GONE keeps the empty right cell's space in the layout.
            	v.findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
            }
            // Set even when the right button is hidden, so a recycled row that later gets a right
            // product is already wired.
            v.findViewById(R.id.btn_right).setOnClickListener(onClickListener);
        }
        return v;
    }
    
    private void initLeftView(){
    	
    }
    
    /**
     * Inner (non-static) row holder; getView and addProduct read its package-private fields
     * directly rather than through the getters.
     */
    public class GreensItem{
        Product leftProduct;//每行的左
        Product rightProduct;//每行的右
        /**
         * True only for the category row at index 0; getView uses it to choose the menu layout.
         */
        private boolean isFirst = false;//是否为分类项
        
        public GreensItem(){
        	
        }
        public GreensItem(Product leftProduct, Product rightProduct) {
			super();
			this.leftProduct = leftProduct;
			this.rightProduct = rightProduct;
		}
        
        public GreensItem(boolean isFirst) {
			super();
			this.isFirst = isFirst;
		}
        
		public GreensItem(boolean isFirst,
				Product leftProduct, Product rightProduct) {
			super();
			this.isFirst = isFirst;
			this.leftProduct = leftProduct;
			this.rightProduct = rightProduct;
		}
		
		public Product getLeftProduct() {
			return leftProduct;
		}
		public void setLeftProduct(Product leftProduct) {
			this.leftProduct = leftProduct;
		}
		public Product getRightProduct() {
			return rightProduct;
		}
		public void setRightProduct(Product rightProduct) {
			this.rightProduct = rightProduct;
		}
		public boolean isFirst() {
			return isFirst;
		}
		public void setFirst(boolean isFirst) {
			this.isFirst = isFirst;
		}
		
    }
}
