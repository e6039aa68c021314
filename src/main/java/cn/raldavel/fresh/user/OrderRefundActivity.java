/*
 * Shows the refund request form: views for the total, receive status, reason, photos, description
 * and commit button are injected and the header title is set, but no listeners or data are wired
 * up here.
 */
package cn.raldavel.fresh.user;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.ui.NoScrollGridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 申请退款
 */
@ContentView(R.layout.activity_order_refund)
public class OrderRefundActivity extends BaseActivity {
    public final String tag = "申请退款";
    @ViewInject(R.id.tvTotalPrice)
    private TextView tvTotalPrice;
    @ViewInject(R.id.tvReceive)
    private TextView tvReceive;
    @ViewInject(R.id.tvReason)
    private TextView tvReason;

    @ViewInject(R.id.gvRefundPhotos)
    private NoScrollGridView gvRefundPhotos;
    @ViewInject(R.id.ivAddPhoto)
    private ImageView ivAddPhoto;
    @ViewInject(R.id.etDesc)
    private EditText etDesc;
    @ViewInject(R.id.btnCommit)
    private Button btnCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window pans rather than resizes when the keyboard
        // covers etDesc.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        super.initHeader(tag);
    }
}
