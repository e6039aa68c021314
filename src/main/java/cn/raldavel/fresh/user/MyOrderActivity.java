package cn.raldavel.fresh.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.OrderCancelResponse;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.order.OrderListRequest;
import cn.raldavel.fresh.common.service.order.OrderService;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.ui.PullToRefreshView.FreshActionType;
import cn.raldavel.fresh.common.ui.PullToRefreshView.OnFooterRefreshListener;
import cn.raldavel.fresh.common.ui.PullToRefreshView.OnHeaderRefreshListener;
import cn.raldavel.fresh.common.utils.EnumConst.PaymentType;
import cn.raldavel.fresh.common.utils.OrderStatus;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.MyOrderAdapter;
import cn.raldavel.fresh.user.ping.PayChooseActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements OnHeaderRefreshListener, OnFooterRefreshListener, OnCheckedChangeListener {
    private Intent intent;
    private ProgressDialog progressDialog;
    private String tag = "我的订单";
    private ListView lvMyOrder;

    private String progressDialogMsg = "加载中......";
    private boolean bLoad = true;

    private boolean allOrder = true;
    private boolean canLoad = true;
    
    

    @ViewInject(R.id.refreshView)
    private PullToRefreshView refreshView;
    @ViewInject(R.id.rbAll)
    private RadioButton rbAll;
    @ViewInject(R.id.rbToday)
    private RadioButton rbToday;
    @ViewInject(R.id.rbAwaitPay)
    private RadioButton rbAwaitPay;
    @ViewInject(R.id.rbAwaitShopped)
    private RadioButton rbAwaitShopped;
    @ViewInject(R.id.rbShopped)
    private RadioButton rbShopped;
    @ViewInject(R.id.rbDeclining)
    private RadioButton rbDeclining;
    @ViewInject(R.id.rbDeclineClose)
    private RadioButton rbDeclineClose;
    @ViewInject(R.id.rbCommented)
    private RadioButton rbCommented;
    @ViewInject(R.id.rbCancelled)
    private RadioButton rbCancelled;
    
    private MyOrderAdapter myOrederAdapter;

    @ViewInject(R.id.rgOrderStatus)
    private RadioGroup rgOrderStatus;

    private OrderStatus orderStatus = null;
    private Order order;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_list);
        progressDialog = Utils.createProgressDialog(this, progressDialogMsg);
        ((TextView) findViewById(R.id.tvTitle)).setText("我的订单");
        ViewUtils.inject(this);

        TextView view = ((TextView) MyOrderActivity.this.findViewById(R.id.noOrderMsg));

        this.myOrederAdapter = new MyOrderAdapter(this, onClickListener);

        lvMyOrder = (ListView) findViewById(R.id.lv_my_order);
        lvMyOrder.setAdapter(this.myOrederAdapter);

       
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        rgOrderStatus.setOnCheckedChangeListener(this);
        refreshView.revert(FreshActionType.NONE);

       
        loadData(FreshActionType.NONE);

        //  更新订单列表
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("reforderlist");
        //订单相关
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().toString();
                switch (action) {

                    case "reforderlist":
                        Log.i("通知执行", "执行开始");
                        myOrederAdapter.replaceItem((Order) intent.getSerializableExtra("Order"));
                        myOrederAdapter.notifyDataSetChanged();

                        Log.i("通知执行", "执行结束");
                        break;
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, intentFilter);

       // 更新订单
        super.registerNewReceiver(refreshBroadcastReceiver, "refresh_user_order_list");

    }

    private BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(FreshActionType.REFRESH);
        }
    };

    private void initOrderStatusRequest(OrderStatus orderStatus, boolean isAll) {
        myOrederAdapter.clear();
        myOrederAdapter.notifyDataSetChanged();

        if (isAll) {
            allOrder = true;
        } else {
            allOrder = false;
        }
        this.orderStatus = orderStatus;
        loadData(FreshActionType.REFRESH);
    }

    @OnClick(R.id.ib_payment_back)
    public void btnBackClick(View view) {
        if (isPushActivity && (this) instanceof MyOrderActivity) {
            Intent intent = new Intent(this, HomeIndexActivity.class);
            intent.putExtra("isPushActivity", Boolean.TRUE.toString());
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            localBroadcastManager.unregisterReceiver(receiver);
            super.unregisterReceiver(refreshBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiver = null;

        super.onDestroy();
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            order = (Order) v.getTag();
            OrderStatus orderStatus = OrderStatus.valueOf(order.getStatus().trim());
            PaymentType paymentType = PaymentType.valueOf(order.getPaymentType().trim());

            switch (v.getId()) {
                case R.id.ll_my_order_item_container:
                    intent = new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Order", order);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.btnOrderManager:// 点击订单操作按钮

                    if (orderStatus == OrderStatus.AWAIT_PAY && paymentType == PaymentType.ONLINE) {
                        // 如果为待支付状态去支付
                        if (order != null && order.getId() > 0) {
                            Intent intent = new Intent(MyOrderActivity.this, PayChooseActivity.class);
                            intent.putExtra("order", order);
                            startActivity(intent);
                        } else {
                        	Utils.toast(MyOrderActivity.this, "订单不存在");
                        }
                    } else if (orderStatus == OrderStatus.SHIPPED) {

                        //去评论
                        intent = new Intent(MyOrderActivity.this, WriteOrderCommentActivity.class);
                        intent.putExtra("Order", order);
                        startActivity(intent);
                    } else {
                        //如果不是上面两种情况
                        Toast.makeText(MyOrderActivity.this, "操作失败！", 2000).show();
                    }
                    break;

                case R.id.btnOrderReject:// 点击拒收按钮
                    //确保只有在已发货时才能拒收
                    if (orderStatus == OrderStatus.SHIPPED) {
                        intent = new Intent(MyOrderActivity.this, OrderDeclineActivity.class);
                        intent.putExtra("order", order);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MyOrderActivity.this, "非发货状态不能拒收", 2000).show();
                    }

                    break;
                case R.id.btn_my_order_cancle:
                    AlertDialog dialog = new AlertDialog.Builder(MyOrderActivity.this).setTitle("提示").setMessage("你确定取消此订单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (orderStatus == OrderStatus.AWAIT_PAY || orderStatus == OrderStatus.AWAIT_SHIPPED) {
                                cancelOrder(order);
                            } else {
                                Utils.toast(MyOrderActivity.this, "你的订单不是待支付或待发货状态,不能取消订单");
                            }
                        }
                    }).setNegativeButton("再想想", null).create();
                    dialog.show();

                    break;
                case R.id.btn_my_order_delete:// 删除订单
                    deleteOrder(order.getId());
                    break;
            }
        }
    };

    private void loadData(final FreshActionType action) {
        if (!canLoad) {
        	Utils.toast(MyOrderActivity.this, "还在加载中...");
            return;
        }
        OrderService oSvc = ServiceUtils.getService(this, OrderService.class);
        OrderListRequest req = new OrderListRequest();
        //获取今天信息
        if (!allOrder) {
            Date d = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            req.setBeginTime(cal.getTime());
        }

        if (orderStatus != null) {
            req.setOrderStatus(orderStatus);
        }
        if (action == FreshActionType.REFRESH) {
            req.setBeginRow(0);
        } else if (action == FreshActionType.LOAD_MORE) {
            req.setBeginRow(myOrederAdapter.getCount());
        }
        req.setPageSize(10);
        progressDialog.show();
        canLoad = false;
        Utils.controlRadioStatus(rgOrderStatus, false);
        
        oSvc.list(req, new BussinessCallBack<List<Order>>() {
            @Override
            public void onBussinessException(int errorCode, String errorMessage) {
            	Utils.toast(MyOrderActivity.this, errorMessage);
                Utils.controlRadioStatus(rgOrderStatus, true);

            }

            @Override
            public void onSuccess(ResponseInfo<List<Order>> responseInfo) {

                if (action == FreshActionType.REFRESH) {
                    myOrederAdapter.clear();
                }
                if (responseInfo.result != null) {
                    for (Order order : responseInfo.result) {
                        myOrederAdapter.addData(order);
                    }
                }
                myOrederAdapter.notifyDataSetChanged();

                bLoad = responseInfo.result != null && responseInfo.result.size() > 0;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshView.revert(action);
                progressDialog.dismiss();
                canLoad = true;
                Utils.controlRadioStatus(rgOrderStatus, true);
                if ((myOrederAdapter!=null && myOrederAdapter.getCount() > 0)) {
                    findViewById(R.id.noOrderMsg).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.noOrderMsg).setVisibility(View.VISIBLE);
                }
            }

        });
    }

    private void cancelOrder(final Order order) {
        final OrderStatus status = OrderStatus.valueOf(order.getStatus());
        if (status != OrderStatus.AWAIT_PAY && status != OrderStatus.AWAIT_SHIPPED) {
            Utils.alert(this, "只有待发货或待支付订单可以取消");
            return;
        }
        OrderService oSvc = ServiceUtils.getService(this, OrderService.class);
        oSvc.cancelNew(order.getId(), new BussinessCallBack<OrderCancelResponse>() {
          
            @Override
            public void onSuccess(ResponseInfo<OrderCancelResponse> responseInfo) {
                if (responseInfo.result != null && responseInfo.result.isSuccess()) {
                    order.setStatus(OrderStatus.CANCELLED.name());
                    myOrederAdapter.notifyDataSetChanged();
                    if (PaymentType.ONLINE.name().equals(order.getPaymentType())
                            && OrderStatus.AWAIT_SHIPPED == status) {
                        Intent intent = new Intent(MyOrderActivity.this, //
                                ReimburseSucceedActivity.class);
                        intent.putExtra("orderCancelResponse", //
                                responseInfo.result);
                        startActivity(intent);
                        finish();
                    } else {
                        loadData(FreshActionType.REFRESH);
                    }
                } else {
                	Utils.alert(MyOrderActivity.this, "取消订单失败") ;
                    return;
                }

            }

            @Override
            public void onBussinessException(int errorCode, String errorMessage) {
            	Utils.toast(MyOrderActivity.this, errorMessage);
            }
        });
    }

    private void deleteOrder(long orderId) {
        OrderService oSvc = ServiceUtils.getService(this, OrderService.class);
        oSvc.deleteOrder(orderId, new BussinessCallBack<Boolean>() {
            @Override
            public void onBussinessException(int errorCode, String errorMessage) {
                Utils.alert(MyOrderActivity.this, errorMessage);
            }

            @Override
            public void onSuccess(ResponseInfo<Boolean> responseInfo) {
                if (responseInfo.result.booleanValue()) {
                    loadData(FreshActionType.REFRESH);
                    Utils.alert(MyOrderActivity.this, "删除成功！");
                }
            }
        });
    }

    // 刷新
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // 重新加载
        loadData(FreshActionType.REFRESH);
    }

    // 加载更多
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadData(FreshActionType.LOAD_MORE);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        RadioButton[] radioButtons = {rbAll, rbToday, rbAwaitPay, rbAwaitShopped, rbShopped,
                rbDeclining, rbDeclineClose, rbCommented, rbCancelled};
        switch (checkId) {
            case R.id.rbAll:
                initOrderStatusRequest(null, true);
                break;
            case R.id.rbToday:
                initOrderStatusRequest(null, false);
                break;
            case R.id.rbAwaitPay:
                initOrderStatusRequest(OrderStatus.AWAIT_PAY, true);
                break;
            case R.id.rbAwaitShopped:
                initOrderStatusRequest(OrderStatus.AWAIT_SHIPPED, true);
                break;
            case R.id.rbShopped:
                initOrderStatusRequest(OrderStatus.SHIPPED, true);
                break;
            case R.id.rbDeclining:
                initOrderStatusRequest(OrderStatus.DECLINEING, true);
                break;
            case R.id.rbDeclineClose:
                initOrderStatusRequest(OrderStatus.DECLINECLOSE, true);
                break;
            case R.id.rbCommented:
                initOrderStatusRequest(OrderStatus.COMMENTED, true);
                break;
            case R.id.rbCancelled:
                initOrderStatusRequest(OrderStatus.CANCELLED, true);
                break;

        }
        for (RadioButton radioButton : radioButtons) {
            if (radioButton != null && radioButton.getId() == checkId) {
                radioButton.setTextColor(Color.parseColor("#ff6529"));
            } else {
                radioButton.setTextColor(Color.parseColor("#666666"));
            }
        }
    }

}
