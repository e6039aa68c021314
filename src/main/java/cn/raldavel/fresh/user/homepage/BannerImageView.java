/*
 * Shows a home-page banner image that is loaded in the background at the size the view is laid out
 * at. init stores the HomeImage and the loader, shows the placeholder and sets the click listener.
 * Each onLayout then asks ImageUtils.cutToAppoint for a URL sized to the laid-out bounds, tags the
 * view with that URL and starts the load. init must run before the first layout, because onLayout
 * reads homeImage and imageLoader without checks.
 */
package cn.raldavel.fresh.user.homepage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.raldavel.fresh.common.entity.HomeImage;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.user.R;

public class BannerImageView extends ImageView {

    private HomeImage homeImage;

    private AsyncImageLoader imageLoader;

    private AsyncImageLoader.ImageCallback imageCallback;

    public BannerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerImageView(Context context) {
        super(context);
    }

    public HomeImage getHomeImage(){
        return homeImage;
    }

    public void init(HomeImage homeImage, AsyncImageLoader imageLoader, View.OnClickListener listener){
        // FIT_XY stretches whatever drawable arrives to fill the bounds, which pairs with the
        // size-specific URL requested in onLayout.
        this.setScaleType(ScaleType.FIT_XY);
        this.homeImage = homeImage;
        this.setImageResource(R.drawable.default_img);
        this.imageLoader = imageLoader;
        this.setOnClickListener(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = right - left;
        int h = bottom - top;
        Drawable defaultDrawable = getContext().getResources().getDrawable(R.drawable.default_img);
        final String imgUrl = ImageUtils.cutToAppoint(homeImage.getImageUrl(), w, h);
        // The tag is set before the load starts, so even a callback that fires at once finds the
        // current URL in it.
        setTag(imgUrl);
        imageLoader.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // Ignore results for an image this view no longer shows
                if(imageUrl.equals(getTag())){
                    setImageDrawable(imageDrawable);
                }
            }
        }, defaultDrawable);
    }

}
