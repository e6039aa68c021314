/*
 * Feeds an endlessly scrolling image banner. getCount reports Integer.MAX_VALUE, and getView maps
 * any position back onto the real list by taking it modulo the list size. init must run before the
 * first getView, because it sets homeimgdata and builds ids, one resized URL per home image.
 * getView then gives each SmartImageView its URL, its home link and the shared click listener.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.raldavel.fresh.common.entity.HomeImage;
import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.common.entity.Product;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.product.ProductService;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.image.SmartImageView;

import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class ImageAdapter extends BaseAdapter{
	private Context mContext;
	private View.OnClickListener listener;
    /**
     * Resized URLs in the same order as homeimgdata, so index i of each refers to the same image.
     */
    private String[] ids;
    private String[] linkIds;
    private List<HomeImage> homeimgdata;

    private Homelink hlk;
    private long shopid;
    
    private LayoutInflater mInflater;
    private float heightScale;
    
	public ImageAdapter(Context context,  View.OnClickListener listener) {
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A huge count makes the list practically endless; the real images repeat through the
		// modulo in getView.
		return Integer.MAX_VALUE;
	}

	/**
	 *
	 * @param homeimglist 首页图片列表
	 * @param w		   图片宽度
	 * @param heightScale  图片高度比例
	 */
	public void init(List<HomeImage> homeimglist,int w,float heightScale){
		this.heightScale = heightScale;
		homeimgdata = homeimglist;
        ids = new String[homeimglist.size()];
        // Example: w = 720 and heightScale = 0.333 ask cutToAppoint for 720 by 239, since the int
        // cast truncates 239.76.
        for(int i = 0;i != homeimglist.size();i++){
        	String imgUrl =homeimglist.get(i).getImageUrl();
        	ids[i] = ImageUtils.cutToAppoint(imgUrl, w, (int)(w*heightScale));
        }
	}

	public Homelink getHomeLink(){
		return hlk;
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.image_item, null);
		}

        SmartImageView image = (SmartImageView)convertView.findViewById(R.id.imgView);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // These guards skip the modulo when a list is empty, since position % 0 would throw
        // ArithmeticException. With three images, position 7 shows image 1.
        if(ids.length != 0){
        	image.setImageUrl(ids[position % ids.length], R.drawable.default_img,R.drawable.imageload);//设置图片的url
        }
        if(homeimgdata.size() != 0){
            image.setHomelink(homeimgdata.get(position % homeimgdata.size()).getHomeLink());
        }
        image.setOnClickListener(listener);
		return convertView;
	}
	
	private void getShopIdByproductId(View view,long pid){
		// On success, the product's shop id is stored in shopid; the error handler does nothing.
		ProductService prdsvc = ServiceUtils.getService(view.getContext(), ProductService.class);
		prdsvc.get(pid, new BussinessCallBack<Product>() {

			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<Product> responseInfo) {
				shopid = responseInfo.result.getShopId();
			}
		});
	}
}
