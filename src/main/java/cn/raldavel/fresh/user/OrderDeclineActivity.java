/*
 * Lets the user submit a refusal of an order, taking the order from the "order" extra and the
 * reason from etDesc. Tapping commit checks the reason and asks for confirmation in an
 * AlertDialog. The dialog's positive button calls createRejection, which sends a
 * PaymentDeclineRequest through OrderService. canLoad blocks new submissions while a request is in
 * flight. On success, the user order list is told to refresh over a local broadcast and the screen
 * closes.
 */
package cn.raldavel.fresh.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cn.raldavel.fresh.common.dto.PaymentDeclineRequest;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.PaymentDecline;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.order.OrderService;
import cn.raldavel.fresh.common.utils.Utils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 申请拒收
 */
@ContentView(R.layout.activity_order_decline)
public class OrderDeclineActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {
    private final String tag = "拒收说明";
    private String progressDialogMsg = "拒收申请提交中...";
    /**
     * Created in onCreate with progressDialogMsg, shown by createRejection and dismissed in the
     * callback's onFinish.
     */
    private ProgressDialog progressDialog = null;
    @ViewInject(R.id.gvRefundPhotos)
    private GridView gvRefundPhotos;
    @ViewInject(R.id.ivAddPhoto)
    private ImageView ivAddPhoto;
    @ViewInject(R.id.etDesc)
    private EditText etDesc;
    @ViewInject(R.id.btnCommit)
    private Button btnCommit;

    /**
     * Stays null if reading the extra throws, since parseIntent only prints the exception.
     */
    private Order order;
    private PaymentDeclineRequest declineReq;
    private PaymentDecline currDecline;
    //防止多次点击
    private boolean canLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window pans instead of resizing when the keyboard opens
        // over etDesc.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        this.initHeader(tag);
        progressDialog = Utils.createProgressDialog(this, progressDialogMsg);
        init();
    }

    private void init() {
        parseIntent();
        btnCommit.setOnClickListener(this);
    }

    private void parseIntent() {
        try {
            order = (Order) getIntent().getExtras().getSerializable("order");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap while a request is running only repeats the progress message.
        if (!canLoad) {
            progressDialog.dismiss();
            Utils.toast(this, progressDialogMsg);
            return;
        }
        String reason = etDesc.getText().toString().trim();
        // Length counts characters of the trimmed text: 19 characters is refused, and 20 passes to
        // the confirmation dialog.
        if (!Utils.stringIsValid(reason) || reason.length() < 20) {
            Utils.toast(this, "拒收原因不能为空且不少于20个字");
            return;
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("\n\t你确定提交拒收申请吗？\t\n")
                    .setPositiveButton("提交", this)
                    .setNegativeButton("再想想", null)
                    .create()
                    .show();
        }

    }

    private void createRejection(PaymentDeclineRequest req) {
        progressDialog.show();
        OrderService orderService = ServiceUtils.getService(this, OrderService.class);
        // Cleared after the dialog shows and before the call, and restored only in onFinish, so it
        // spans the whole request.
        canLoad = false;
        orderService.createDecline(req, new BussinessCallBack<Boolean>() {
            @Override
            public void onSuccess(ResponseInfo<Boolean> response) {
                // A null result counts as failure, as does false; only true finishes the screen.
                if (response.result == null || response.result.booleanValue()
                        != true) {
                    Utils.toast(OrderDeclineActivity.this, "创建拒收申请失败!");
                } else {
                    Utils.toast(OrderDeclineActivity.this, "成功创建拒收申请");
                    localBroadcastManager.sendBroadcast(new Intent(
                            "refresh_user_order_list"));
                    OrderDeclineActivity.this.finish();
                }
            }

            @Override
            public void onBussinessException(int errorCode, String errorMessage) {

                Utils.toast(OrderDeclineActivity.this, errorMessage);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                canLoad = true;
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts. The reason is read again from etDesc, so the text sent is
        // what the field holds when the user confirms.
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE: {
                String reason = etDesc.getText().toString().trim();
                createRejection(new PaymentDeclineRequest(order.getId(), reason));
            }
            break;
            default:
                break;
        }
    }
}
