/*
 * Lists payment channels with one extra row, a layout offering other ways to pay, placed at
 * position 1. Positions map to channels as 0 → channel 0 and p ≥ 2 → channel p − 1, and getCount,
 * getItem and getView all apply the same shift. One selected row is kept as an adapter position in
 * checkedPosition: check stores it and refreshes, and getView shows a ticked checkbox only on that
 * row.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.pay.PaymentChannel;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentChannelAdapter extends BaseAdapter {

    private List<PaymentChannel> paymentChannels = new ArrayList<PaymentChannel>();
    private LayoutInflater inflater;
    /**
     * This is the adapter position of the selected row, not a channel index; -1 matches no row, so
     * nothing starts checked.
     */
    private int checkedPosition = -1;
    private Context context;
    private AsyncImageLoader asyncImageLoader;

    public PaymentChannelAdapter(Context context) {
        this.context = context;
        asyncImageLoader = AsyncImageLoaderFactory.getImageLoader(context);
        inflater = LayoutInflater.from(context);
        if (paymentChannels == null) {
            paymentChannels = new ArrayList<PaymentChannel>();
        }
    }

    /**
     * The given list itself becomes the data source, replacing the empty one made by the other
     * constructor.
     */
    public PaymentChannelAdapter(Context context, List<PaymentChannel> paymentChannels) {
        this(context);
        this.paymentChannels = paymentChannels;
    }

    /**
     * @return the paymentChannels
     */
    public List<PaymentChannel> getPaymentChannels() {
        return paymentChannels;
    }

    /**
     * @param paymentChannels the paymentChannels to set
     */
    public void setPaymentChannels(List<PaymentChannel> paymentChannels) {
        // Does not notify the view, so call notifyDataSetChanged afterwards.
        this.paymentChannels = paymentChannels;
    }

    @Override
    public int getCount() {
        // The extra row adds one to the count, so 3 channels give 4 rows. When Utils.listIsValid
        // rejects the list no rows show at all, not even the extra one.
        return Utils.listIsValid(paymentChannels) ? paymentChannels.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // 第二个显示其他支付方式
        Object object = null;
        // Position 1 is the extra row and yields null; an index past the list is caught, printed,
        // and also yields null.
        if (position != 1) {

            try {
                if (position < 1) {
                    object = paymentChannels.get(position);
                } else {
                    object = paymentChannels.get(position - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is never reused, so the two row
        // layouts cannot get mixed.
        if (position == 1) {
            convertView = inflater.inflate(R.layout.layout_other_pay_way, null);

        } else {
            convertView = inflater.inflate(R.layout.item_pay_way, null);
            PaymentChannel row = null;
            // This uses the same mapping as getItem: with 3 channels, positions 0, 2 and 3 show
            // channels 0, 1 and 2.
            if (position < 1) {
                row = paymentChannels.get(position);
            } else {
                row = paymentChannels.get(position - 1);
            }
            if (row != null) {
                final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
                TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
                TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
                CheckBox cbPay = (CheckBox) convertView.findViewById(R.id.cbPay);
                tvName.setText(row.getName());
                
                // 加载图片
                ivImage.setTag(row.getImageUrl());
                // The URL tag lets the callback skip an image view that has since been given
                // another URL.
                asyncImageLoader.loadDrawable(row.getImageUrl(), new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        if (imageUrl.equals(ivImage.getTag()) && imageDrawable != null) {
                            ivImage.setImageDrawable(imageDrawable);
                        }
                    }
                }, context.getResources().getDrawable(R.drawable.no_pic_small));
                
                // The checkbox is shown and ticked only on the selected row. Elsewhere it is
                // unticked and made INVISIBLE rather than GONE, so its space in the row stays.
                if (checkedPosition == position) {
                    cbPay.setVisibility(View.VISIBLE);
                    cbPay.setChecked(true);
                } else {
                    cbPay.setChecked(false);
                    cbPay.setVisibility(View.INVISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * Takes an adapter position as getView sees it, so selecting channel 1 means passing 2.
     */
    public void check(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }
}
