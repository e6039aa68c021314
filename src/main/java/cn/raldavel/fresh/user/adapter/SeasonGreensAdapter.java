/*
 * Backs a list of seasonal greens, showing each item's name and a loaded image. Callers fill the
 * adapter with addAll and empty it with clear. Neither method calls notifyDataSetChanged, so the
 * caller must do that after changing the data. The list then calls getCount, getItem and getView.
 * getView reuses or inflates a row and hands the image work to SetImgVliew. SetImgVliew tags the
 * ImageView with the URL it asked for, so an image that arrives late is drawn only if the view
 * still shows that URL.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.response.FreshGreensResponse;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.image.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 时令蔬菜
 */

public class SeasonGreensAdapter extends BaseAdapter{
	/**
	 * Used by getView to get the inflater and by SetImgVliew to get resources and the loader.
	 */
	private Context context;
	private List<FreshGreensResponse> listData;// 逻辑数据
	private LayoutInflater mInflater;// 解析器

	/**
	 * Static, so every instance shares these two fields, and each image bind assigns them again.
	 */
	private static AsyncImageLoader imageLoader;// 异步图片加载器
	private static Drawable defaultDrawable;// 默认图片

	/**
	 * 无参构造函数
	 */
	public SeasonGreensAdapter() {
		// On this path context and listData stay null, so only the Context constructor leaves the
		// adapter ready for addAll, getCount and getView.
		super();
	}

	/**
	 * 含参构造函数
	 *
	 * @param context 上下文
	 */
	public SeasonGreensAdapter(Context context) {
		super();
		this.context = context;
		listData = new ArrayList<>();
	}

	/**
	 * 添加蔬菜列表
	 */
	public void addAll(List<FreshGreensResponse> list) {
		// Appends after any existing items. Call clear first to replace the contents.
		listData.addAll(list);
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		listData.clear();
	}

	/**
	 * 数据项数量
	 */
	@Override
	public int getCount() {
		return listData.size();
	}

	/**
	 * 获取某个数据项
	 */
	@Override
	public Object getItem(int position) {
		// Delegates to List.get, so a position outside 0..getCount()-1 throws
		// IndexOutOfBoundsException.
		return listData.get(position);
	}

	/**
	 * 获取某个数据项 Id
	 */
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are cleared or added in front.
		return position;
	}

	/**
	 * 重写getView方法 修改布局
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates only when the list offers no recycled row. A reused row keeps its old views,
		// which the lines below overwrite.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.seasongreensitem, null);
		}
		final FreshGreensResponse fg = (FreshGreensResponse) getItem(position);
		ImageView imageGreens = (ImageView) convertView.findViewById(R.id.imageGreens);
		TextView textGreensName = (TextView) convertView.findViewById(R.id.textGreensName);
		SetImgVliew(imageGreens, fg.getImageUrl());
		textGreensName.setText(fg.getName());
		// The row's tag is the data item, so a click handler can get the greens entry back from
		// the view.
		convertView.setTag(fg);
		return convertView;
	}

	/**
	 * 设置某个ImageView视图的图片
	 */
	private void SetImgVliew(ImageView view, String imgUrl) {
		final ImageView imgProduct = view;
		// Builds the URL that is actually loaded from ImageUtils.cutToAppoint with 150 and 150.
		// That URL is the key for both the loader and the tag check.
		String url = ImageUtils.cutToAppoint(imgUrl, 150, 150);
		// Suppose a reused row was bound to url1 and is now bound to url2. Its tag is now url2, so
		// when url1's download finishes the callback sees a mismatch and ignores it.
		imgProduct.setTag(url);
		defaultDrawable = context.getResources().getDrawable(R.drawable.pic468x468);
		imageLoader = AsyncImageLoaderFactory.getImageLoader(this.context);
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Compares the loaded URL with the view's current tag. Only the most recent bind
				// of this view may set its image.
				if (imageUrl.equals(imgProduct.getTag())) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) imageDrawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					BitmapDrawable bbb = new BitmapDrawable(ImageManager.fillet(347120, bitmap, 10));
					imgProduct.setImageDrawable(bbb);
				}
			}
		};
		// If the loader returns a drawable right away, it is drawn here at once. Otherwise the
		// view keeps what it showed until the callback fires.
		Drawable drawable = imageLoader.loadDrawable(url, callback,defaultDrawable);
		if (drawable != null) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			BitmapDrawable bbb = new BitmapDrawable(ImageManager.fillet(347120, bitmap, 10));
			imgProduct.setImageDrawable(bbb);
		}
	}
}
