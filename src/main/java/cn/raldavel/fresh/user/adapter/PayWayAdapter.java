/*
 * Fills one row of a payment-channel list with the channel's name, its image loaded
 * asynchronously, and whether its checkbox can be clicked.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.pay.PaymentChannel;
import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;

/**
 * 支付方式
 */
public class PayWayAdapter extends AbstractItemAdapter<PaymentChannel> {

    private Context context;
    private AsyncImageLoader asyncImageLoader;

    public PayWayAdapter(Context context, int viewResourceId) {
        super(context, viewResourceId);
        this.context = context;
        asyncImageLoader = AsyncImageLoaderFactory.getImageLoader(context);
    }

    @Override
    protected void fillInView(int position, View convertView, PaymentChannel row) {
        final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
        CheckBox cbPay = (CheckBox) convertView.findViewById(R.id.cbPay);
        tvName.setText(row.getName());
        // 缓存的处理
        ivImage.setTag(row.getImageUrl());
        // The URL is stored as the image view's tag before loading. If the row is reused for
        // another channel before the image arrives, the callback sees a different tag and leaves
        // the view alone, and a null drawable is ignored as well. The no_pic_small drawable is
        // passed to the loader along with the callback.
        asyncImageLoader.loadDrawable(row.getImageUrl(), new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                if (imageUrl.equals(ivImage.getTag()) && imageDrawable != null) {
                    ivImage.setImageDrawable(imageDrawable);
                }
            }
        }, context.getResources().getDrawable(R.drawable.no_pic_small));
        
        // A disabled channel's checkbox ignores clicks, and an enabled one is made clickable
        // again, which matters when a row is reused.
        if(row.isEnable()) {
            cbPay.setClickable(true);
        }else {
            cbPay.setClickable(false);
        }

    }
}
