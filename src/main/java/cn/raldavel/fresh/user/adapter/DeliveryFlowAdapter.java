/*
 * List adapter for the delivery steps of an order. Each row shows the step title and time, plus an
 * optional block of deliverer lines. Rows are coloured by position: the top row is green and the
 * rest are grey. The folded flag is read by getCount, so while folded only the first step is
 * listed.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.DeliveryFlow;
import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.utils.ValueConst;

import java.util.List;

/**
 * 配送流程展示用的列数据adapter
 */
public class DeliveryFlowAdapter extends AbstractItemAdapter<DeliveryFlow> {
    /**
     * Starts folded. Flipping it changes only what getCount reports, not the underlying data.
     */
    private boolean isFolded = true;
    private Context context;
    /**
     * One buffer is shared by every row and cleared before each use, instead of building a new
     * string per row.
     */
    private StringBuffer delivererInfoBuffer = new StringBuffer();

    public DeliveryFlowAdapter(Context context, int viewResourceId, List<DeliveryFlow> data) {
        super(context, viewResourceId, data);
        this.context = context;
    }

    /**
     * 填充view
     * 最上面一行的circle/line为绿色，其余行为灰色，最下面一行没有line
     */
    @Override
    protected void fillInView(int position, View convertView, DeliveryFlow row) {
        TextView tvCircle = (TextView) convertView.findViewById(R.id.tvCircle);
        TextView tvLine = (TextView) convertView.findViewById(R.id.tvLine);
        TextView tvFlowDesc = (TextView) convertView.findViewById(R.id.tvFlowDesc);
        TextView tvFlowTime = (TextView) convertView.findViewById(R.id.tvFlowTime);
        TextView tvDeliveryInfo = (TextView) convertView.findViewById(R.id.tvDeliveryInfo);

        // With a null row, the description and time views are left as they were.
        if (null != row) {
            tvFlowDesc.setText(row.getTitle());
            tvFlowTime.setText(ValueConst.fullDateFormat.format(row.getOpDate()));
        }
        if (null != row && Utils.listIsValid(row.getListInfos())) {
            delivererInfoBuffer.setLength(0);
            for (int i = 0; i < row.getListInfos().size(); i++) {
                // Entries of getListInfos must be Strings, or reading them throws.
                String str = row.getListInfos().get(i);
                if (Utils.stringIsValid(str)) {
                    // A newline is added only when the entry is not at the last index, and invalid
                    // entries are skipped. So ["A","B",""] gives "A\nB\n", and ["A","","C"] gives
                    // "A\nC".
                    if (i < row.getListInfos().size() - 1) {
                        delivererInfoBuffer.append(str + "\n");
                    } else {
                        delivererInfoBuffer.append(str);
                    }
                }
            }
            tvDeliveryInfo.setText(delivererInfoBuffer.toString());
            //显示配送人员信息
            tvDeliveryInfo.setVisibility(View.VISIBLE);
        } else {
            //隐藏配送人员信息
            tvDeliveryInfo.setVisibility(View.GONE);
        }

        // super.getCount() is the full data size even while folded. With zero or one step, the
        // only row is green and has no connecting line. This case must come first, because
        // position 0 is then also the last row.
        if (super.getCount() <= 1) {
            tvCircle.setBackgroundResource(R.drawable.bg_deliver_circle);
            tvLine.setVisibility(View.INVISIBLE);
            tvFlowDesc.setTextColor(context.getResources().getColor(R.color.color_delivery_circle));
            tvFlowTime.setTextColor(context.getResources().getColor(R.color.color_delivery_circle));
            tvDeliveryInfo.setTextColor(context.getResources().getColor(R.color.color_delivery_circle));
        } else if (position == super.getCount() - 1) { //最下面一行为灰色，且没有line
            tvLine.setVisibility(View.INVISIBLE);
            tvCircle.setBackgroundResource(R.drawable.bg_deliver_gray_circle);
            tvFlowDesc.setTextColor(context.getResources().getColor(R.color.content_text_color));
            tvFlowTime.setTextColor(context.getResources().getColor(R.color.content_text_color));
            tvDeliveryInfo.setTextColor(context.getResources().getColor(R.color.content_text_color));
        } else if (position == 0) {//所有的流程中 最上端应该是绿色
            tvLine.setVisibility(View.VISIBLE);
            tvLine.setBackgroundColor(context.getResources().getColor(R.color.color_delivery_circle));
            tvCircle.setBackgroundResource(R.drawable.bg_deliver_circle);
            tvFlowDesc.setTextColor(context.getResources().getColor(R.color.color_delivery_circle));
            tvFlowTime.setTextColor(context.getResources().getColor(R.color.color_delivery_circle));
            tvDeliveryInfo.setTextColor(context.getResources().getColor(R.color.color_delivery_circle));
        } else {
            tvLine.setVisibility(View.VISIBLE);
            tvLine.setBackgroundColor(context.getResources().getColor(R.color.content_text_color));
            tvCircle.setBackgroundResource(R.drawable.bg_deliver_gray_circle);
            tvFlowDesc.setTextColor(context.getResources().getColor(R.color.content_text_color));
            tvFlowTime.setTextColor(context.getResources().getColor(R.color.content_text_color));
            tvDeliveryInfo.setTextColor(context.getResources().getColor(R.color.content_text_color));
        }
    }

    @Override
    public int getCount() {
        // Folded returns 0 for empty data and 1 otherwise, so 5 steps give 1 when folded and 5
        // when unfolded.
        return isFolded ? (super.getCount() <= 0 ? 0 : 1) : super.getCount();
    }

    public boolean isFolded() {
        return isFolded;
    }

    public void setFolded(boolean isFolded) {
        this.isFolded = isFolded;
    }
}
