/*
 * Confirms an order for one shop's cart. It lists the cart rows stored on the device for the shop
 * and user, lets the user change quantities, and switches between home delivery and self pickup
 * and between online payment and cash on delivery. It asks the server for promotions that apply
 * and shows subtotal, total and amount due, then submits the order with a chosen delivery time
 * bucket. onCreate reads the shop id and the "IsZiti" flag from the intent, loads the shop's fee
 * settings into shopfee, and starts three asynchronous requests: default address, promotions
 * (through showShopCart and showCharge) and shop opening hours. The current delivery type is kept
 * as the text of the textSaveShType view together with the IsDelType flag, and every price
 * recomputation reads both.
 */
package cn.raldavel.fresh.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.ado.ShopFee;
import cn.raldavel.fresh.common.ado.ShoppingCartEntity;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.RequestShopCartItem;
import cn.raldavel.fresh.common.entity.ShopCartItems;
import cn.raldavel.fresh.common.entity.SimpleOrderItem;
import cn.raldavel.fresh.common.entity.UserPromotion;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.address.AddressService;
import cn.raldavel.fresh.common.service.address.CustomerAddress;
import cn.raldavel.fresh.common.service.order.OrderCreateRequest;
import cn.raldavel.fresh.common.service.order.OrderService;
import cn.raldavel.fresh.common.service.shop.ShopFeeService;
import cn.raldavel.fresh.common.service.shop.ShopProductsRequest;
import cn.raldavel.fresh.common.service.shop.ShopProductsResult;
import cn.raldavel.fresh.common.service.shop.ShopService;
import cn.raldavel.fresh.common.shoppingcart.ShoppingCart;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.ConfirmOrderAdapter;
import cn.raldavel.fresh.user.adapter.PromotionAdapter;
import cn.raldavel.fresh.user.adapter.TimeBucketsAdapter;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.db.DefaultLoactionStroage;
import cn.raldavel.fresh.user.entity.AllPromotion;
import cn.raldavel.fresh.user.entity.Bucket;
import cn.raldavel.fresh.user.entity.PromotionlistEntity;
import cn.raldavel.fresh.utils.Util;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConfirmOrderActivity extends BaseActivity {

    /**
     * Lists the cart rows; each row's plus and minus buttons report to onClickListener with the
     * row's ShoppingCartEntity as the view tag.
     */
    private ConfirmOrderAdapter confirmOrderAdapter;
    private PopupWindow popWindow;
    private TimeBucketsAdapter timeBucketsAdapter;
    /**
     * Built anew on each successful promotion reply in showCharge and stays null until the first
     * one; the promotion popup shows an empty list while it is null.
     */
    private PromotionAdapter promotionadapter;
    /**
     * Cart store used to read, update and delete rows. The separate shopcart field below is the
     * instance used for product sums in YesEvent, NoEvent and setDelivery.
     */
    private ShoppingCart shoppingCratStorge;
    private AccoutStroage accountStroage = null;
    private OrderService service;
    private ShopService shopsvc;
    private BigDecimal promAmout = BigDecimal.ZERO;
    private DefaultLoactionStroage defalutLocationStroage;
    private ShoppingCart shopcart;
    private Context context;
    /**
     * Guards submitOrder against a second submission. It is cleared when a submission starts and
     * set again by the create call's onFinish, or when the missing address alert is dismissed.
     */
    private boolean cansubmit = true;
    /**
     * The promotion or coupon currently applied. showCharge sets it to the first entry of the
     * server reply, and the promotion popup replaces it with the user's pick. Its price is
     * subtracted from the amounts and its id is sent with the order.
     */
    private PromotionlistEntity PromotionList = null;
    private ShopFeeService shopf;

    /**
     * "True" means self pickup was preset by the intent extra "IsZiti". setDelivery sets it back
     * to "False" when the subtotal passes the delivery limit. The amount code checks this flag
     * before it looks at the delivery label.
     */
    private String IsDelType = "False";
    /**
     * Fee settings for the shop named by the intent's "shopId": delivery fee, free delivery limit
     * and shop id. Almost every method takes the shop id from here, so it must be loaded before
     * showShopCart runs.
     */
    private ShopFee shopfee;

    /**
     * 0 when no account is stored or the stored account has id 0. Together with the shop id it
     * selects which cart rows belong to this screen.
     */
    private long userId = 0;
    /**
     * Defaults to online payment; clickToPayType switches it. It is sent with both the promotion
     * request and the order, and a null value falls back to ONLINE in both places.
     */
    private EnumConst.PaymentType paymentType = EnumConst.PaymentType.ONLINE;

    /**
     * 当前订单的配送地址，暂定为用户的默认地址
     */
    private CustomerAddress defaultAddress = null;

    /**
     * Handles a row's minus and plus buttons. Minus lowers the quantity by the row's step
     * (getAddding) while it is above the least weight; otherwise it deletes the row. Plus raises
     * it by the step; promotion items are first checked against stock and the daily limit.
     * Example: quantity 1.5, least weight 0.5, step 0.5: minus gives 1.0, and at 0.5 minus removes
     * the row.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShoppingCartEntity entity = (ShoppingCartEntity) v.getTag();
            BigDecimal tempb = Util.stringToBigDecimal(entity.getProductquantity());
            switch (v.getId()) {
                case R.id.btn_sub:
                    // The test is strictly greater, so a row sitting exactly at its least weight
                    // is deleted rather than reduced below it.
                    if (tempb.compareTo(new BigDecimal(entity.getLeastWeight())) > 0) {
                        entity.setProductquantity(tempb.subtract(new BigDecimal(entity.getAddding())).toString());
                        shoppingCratStorge.UpdateShoppingCart(entity);

                    } else {
                        shoppingCratStorge.deleteShoppinCart(entity);
                    }
                    //配送方式改变

                    setDelivery();
                    break;

                case R.id.btn_add:

                    // Both checks use the quantity before the step is added, and an equal value
                    // already blocks. With stock 3 and daily limit 2, quantity 2 is refused by the
                    // limit check, while quantity 1.5 with step 0.5 is raised to 2.0.
                    if (entity.isPromotionproduct()) {
                        BigDecimal procuctquantity = new BigDecimal(entity.getProductquantity());  //购物数量
                        BigDecimal promotionquantity = new BigDecimal(entity.getPromotionquantity()); //库存数量
                        BigDecimal promotionlimitbyday = new BigDecimal(entity.getPromotionlimitbyday()); //限购数量
                        //商品数量和库存数量进行比较
                        if (procuctquantity.compareTo(promotionquantity) == 1 || procuctquantity.compareTo(promotionquantity) == 0) {

                            Utils.alert(context, "亲 您所选购的特价菜品已经超出库存数量 ！");

                        } else if (procuctquantity.compareTo(promotionlimitbyday) >= 0) {  //商品数量和限购数量比较

                            Utils.alert(context, "亲 您所选购的特价菜品已经超出限购数量 ！");

                        } else {
                            // The same steps run here and in the non-promotion branch: update the
                            // row, refresh the list, store it, then re-check the delivery choice.
                            entity.setProductquantity(tempb.add(new BigDecimal(entity.getAddding())).toString());
                            confirmOrderAdapter.notifyDataSetChanged();
                            shoppingCratStorge.UpdateShoppingCart(entity);
                            setDelivery();
                        }
                    } else {
                        entity.setProductquantity(tempb.add(new BigDecimal(entity.getAddding())).toString());
                        confirmOrderAdapter.notifyDataSetChanged();
                        shoppingCratStorge.UpdateShoppingCart(entity);
                        setDelivery();
                    }
                    break;
            }
            // Runs for both buttons, even when an alert blocked the change. It reloads rows from
            // the store and recomputes amounts, which also sends a new promotion request.
            showShopCart();
        }
    };

    /**
     * Builds the screen from the intent extras and starts the asynchronous loads. The submit
     * button is disabled here and only re-enabled by the promotion callback in showCharge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the window feature to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_order);

        //标题修改
        TextView tv_Title = (TextView) findViewById(R.id.tvTitle);
        tv_Title.setText("确认订单");

        // xUtils binds the @OnClick methods of this class to their views here; the handlers do
        // nothing until this call has run.
        ViewUtils.inject(this);
        context = this;
        AccoutStroage accst = new AccoutStroage(context);
        // The account is read twice: once for the null check and once for the id. A stored account
        // with id 0 is treated like no account.
        if (accst.getAccount() == null || accst.getAccount().getUserId() == 0) {
            userId = 0;
        } else {
            userId = accst.getAccount().getUserId();
        }
        Button btnok = (Button) this.findViewById(R.id.btn_order_submit);
        btnok.setEnabled(false);
        defalutLocationStroage = new DefaultLoactionStroage(this);
        shopcart = new ShoppingCart(this);
        shopsvc = ServiceUtils.getService(context, ShopService.class);

        service = ServiceUtils.getService(this, OrderService.class);
        shopf = new ShopFeeService(this);
        // The launching intent must carry extras with "shopId"; the fee settings fetched for that
        // shop drive the rest of the screen.
        shopfee = shopf.GetShopFee(getIntent().getExtras().getLong("shopId"));
        Log.i("TAG", "1111111111111111111111");
        // Only the exact string "True" presets self pickup. Any other value, or a missing extra,
        // leaves home delivery in place.
        IsDelType = getIntent().getExtras().getString("IsZiti");

        Log.i("TAG", "222222222222222222222");

        shoppingCratStorge = new ShoppingCart(this);
        accountStroage = new AccoutStroage(this);
        confirmOrderAdapter = new ConfirmOrderAdapter(this, onClickListener);

        // Self pickup preset: hides the home delivery choice, the fee label and the fee amount,
        // marks pickup as chosen and sets the delivery label to "ONESELF".
        if ("True".equals(IsDelType)) {
            ImageView imgyes = (ImageView) this.findViewById(R.id.imageYes);
            ImageView imgno = (ImageView) this.findViewById(R.id.imageNO);
            TextView textyes = (TextView) this.findViewById(R.id.textYes);
            TextView textno = (TextView) this.findViewById(R.id.textNo);
            TextView textDelType = (TextView) this.findViewById(R.id.textSaveShType);
            TextView textyhq = (TextView) this.findViewById(R.id.textShopFee);
            TextView textsendcost = (TextView) this.findViewById(R.id.tv_sendcost);
            TextView textSum = (TextView) this.findViewById(R.id.tv_total);
            // Strips "￥" from the current total text and subtracts the delivery fee; for example
            // "￥25.00" with fee 5 becomes "20.00". The promotion callback in showCharge later
            // overwrites this total.
            BigDecimal shopFee = new BigDecimal(shopfee.getDeliveryFee());
            textSum.setText(new BigDecimal(textSum.getText().toString().replace("￥", "")).subtract(shopFee).toString());
            imgyes.setVisibility(View.GONE);
            textyes.setVisibility(View.GONE);
            textyhq.setVisibility(View.GONE);
            textsendcost.setVisibility(View.GONE);
            imgno.setImageResource(R.drawable.yes);
            textno.setTextColor(0xff508d0e);
            textDelType.setText("ONESELF");
        }

        ListView lvOrder = (ListView) findViewById(R.id.lv_order);
        lvOrder.setAdapter(confirmOrderAdapter);

        // Both calls start network requests whose replies may arrive in either order. showViewData
        // fills the address and fee, and showShopCart fills the rows and triggers the promotion
        // request.
        showViewData();
        showShopCart();

        // The shop id comes from shopfee rather than from the intent; the reply's opening start
        // and end times become the bounds of the delivery time buckets.
        ShopProductsRequest shopReq = new ShopProductsRequest();
        long shopid = shopfee.getShopId();
        shopReq.setId(shopid);
        // The time bucket adapter is only created here, once the shop's opening hours arrive.
        // Until then the field is null and btnSubmitClick shows no time buckets. A business
        // exception leaves it unset.
        shopsvc.products(shopReq, new BussinessCallBack<ShopProductsResult>() {
            @Override
            public void onBussinessException(int errorCode, String errorMessage) {

            }

            @Override
            public void onSuccess(ResponseInfo<ShopProductsResult> response) {
                // StrToDate returns null for a time it cannot parse, and that null is passed
                // straight to the adapter.
                timeBucketsAdapter = new TimeBucketsAdapter(ConfirmOrderActivity.this,
                        StrToDate(response.result.getOpeningStart()), StrToDate(response.result.getOpeningEnd()));
            }
        });
    }

    /**
     * Parses a time of day in "HH:mm:ss" form, for example "08:30:00", into a Date whose time part
     * is 08:30; the date part carries no meaning. A malformed string prints the stack trace and
     * returns null.
     */
    public Date StrToDate(String str) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 初始化页面的数据视图，通过远程调用获取默认收货地址并显示配送费
     */
    private void showViewData() {

        // Loads the default delivery address from the server and fills the contact name, address
        // and phone views.
        AddressService asvc = ServiceUtils.getService(this, AddressService.class);
        asvc.getDefailtAddress(new BussinessCallBack<CustomerAddress>() {
            @Override
            public void onBussinessException(int errorCode, String errorMessage) {

            }

            @Override
            public void onSuccess(ResponseInfo<CustomerAddress> response) {
                // A non-null result becomes defaultAddress. Otherwise the fields are cleared and
                // the address line asks the user to fill one in.
                if (response.result != null && !"".equals(response.result)) {
                    defaultAddress = response.result;
                    TextView tv_user = (TextView) findViewById(R.id.tv_order_user);
                    tv_user.setText(response.result.getContactName());
                    TextView tv_address = (TextView) findViewById(R.id.tv_order_adderss);
                    tv_address.setText(response.result.getAddress());
                    TextView tv_phone = (TextView) findViewById(R.id.tv_order_phone);
                    tv_phone.setText(response.result.getPhone());
                } else {
                    // submitOrder reads a null defaultAddress as no address and refuses home
                    // delivery until one is entered.
                    defaultAddress = null;
                    TextView tv_user = (TextView) findViewById(R.id.tv_order_user);
                    tv_user.setText("");
                    TextView tv_address = (TextView) findViewById(R.id.tv_order_adderss);
                    tv_address.setText("未填写收货地址信息");
                    TextView tv_phone = (TextView) findViewById(R.id.tv_order_phone);
                    tv_phone.setText("");
                }

                // The delivery fee label is only filled on a successful reply; a business
                // exception leaves both the address and the fee views untouched.
                TextView tv_sendCost = (TextView) findViewById(R.id.tv_sendcost);
                tv_sendCost.setText("￥" + shopfee.getDeliveryFee());


            }
        });
    }

    /**
     * 显示菜品列表和金额
     */
    private void showShopCart() {

        TextView tvSubtotal = (TextView) findViewById(R.id.tv_subtotal);
        TextView tvTotal = (TextView) findViewById(R.id.tv_total);
        TextView tv_youhuiAmout = (TextView) findViewById(R.id.tv_youhuiAmout);
        TextView textyouhuiquan = (TextView) findViewById(R.id.textyouhuiquan);
        TextView textYouhuiName = (TextView) findViewById(R.id.textYouhui);
        TextView tv_yingfuAmout = (TextView) findViewById(R.id.tv_yingfuAmout);
        // Reads the rows for the current shop and user; both the list and the amounts are rebuilt
        // from the store each time, so they follow every update made elsewhere on the screen.
        List<ShoppingCartEntity> ls = shoppingCratStorge.GetShoppingCart(shopfee.getShopId(), userId);
        if (ls.size() > 0) {
            // The adapter is cleared and refilled, so rows that were deleted in the store
            // disappear from the list.
            confirmOrderAdapter.clearData();
            BigDecimal subtotal = BigDecimal.ZERO;
            for (ShoppingCartEntity entity : ls) {
                subtotal = subtotal.add((new BigDecimal(entity.getProductprice())).multiply(new BigDecimal(entity.getProductquantity())));
                confirmOrderAdapter.addData(entity);
            }
            confirmOrderAdapter.notifyDataSetChanged();
            // The amounts shown come from showCharge, which takes the subtotal from the store's
            // product sum.
            showCharge();
        } else {
            // An empty cart zeroes every amount and hides the promotion views without asking the
            // server. The submit button is not re-enabled on this path.
            confirmOrderAdapter.clearData();
            confirmOrderAdapter.notifyDataSetChanged();
            tvSubtotal.setText("￥0.00");
            tvTotal.setText("￥0.00");
            tv_yingfuAmout.setText("￥0.00");
            tv_youhuiAmout.setVisibility(View.GONE);
            textyouhuiquan.setVisibility(View.GONE);
            textYouhuiName.setVisibility(View.GONE);
        }
    }

    /**
     * 确认订单时候的收费视图
     */
    private void showCharge() {

        // userId is read again here because showCharge can run long after onCreate, and it uses
        // the current account when selecting cart rows.
        AccoutStroage accst = new AccoutStroage(context);
        if (accst.getAccount() == null || accst.getAccount().getUserId() == 0) {
            userId = 0;
        } else {
            userId = accst.getAccount().getUserId();
        }

        ShoppingCart shopcart = new ShoppingCart(this);
        // Only the part of the sum string before the first underscore is read as the subtotal, so
        // "35.5_2" gives 35.5.
        final String tempSum = shopcart.GetShoppingCartProductSum(shopfee.getShopId(), userId);
        final BigDecimal subtotal = new BigDecimal(tempSum.split("_")[0]);
        TextView tvSubtotal = (TextView) findViewById(R.id.tv_subtotal);
        TextView tvTotal = (TextView) findViewById(R.id.tv_total);
        TextView textStype = (TextView) findViewById(R.id.textSaveShType);
        TextView textYouhuiName = (TextView) findViewById(R.id.textYouhui);
        TextView textyouhuiquan = (TextView) findViewById(R.id.textyouhuiquan);
        TextView tv_youhuiAmout = (TextView) findViewById(R.id.tv_youhuiAmout);
        TextView tv_yingfuAmout = (TextView) findViewById(R.id.tv_yingfuAmout);
        TextView textDelType = (TextView) findViewById(R.id.textSaveShType);
        List<ShoppingCartEntity> ls = shoppingCratStorge.GetShoppingCart(shopfee.getShopId(), userId);

        // Builds the promotion request from the stored rows. Each item gets its current price and
        // quantity, original price 0, promotion id 0 and in stock true, and carries the row's own
        // shop id.
        RequestShopCartItem listshopcart = new RequestShopCartItem();
        ShopCartItems reqshopcart;
        List<ShopCartItems> lshopcart = new ArrayList<ShopCartItems>();
        if (ls.size() > 0) {
            for (ShoppingCartEntity shopcat : ls) {
                reqshopcart = new ShopCartItems();
                reqshopcart.setProductId(shopcat.getProductid());
                reqshopcart.setProductName(shopcat.getProductname());
                reqshopcart.setQuantity(shopcat.getProductquantity());
                reqshopcart.setHasStock(true);
                reqshopcart.setOriginalPrice(new BigDecimal(0.0));
                reqshopcart.setCurrentPrice(new BigDecimal(shopcat.getProductprice()));
                reqshopcart.setLastUpdateDate(new Date(System.currentTimeMillis()));
                reqshopcart.setPromotionId(Long.parseLong("0"));
                reqshopcart.setShopId(shopcat.getShopid());
                lshopcart.add(reqshopcart);
            }
            listshopcart.setShopCartItems(lshopcart);
            // The request carries the delivery label and payment type as they are now, so the
            // promotions offered depend on them. This is why the payment and delivery handlers
            // call showShopCart again.
            listshopcart.setDeliverType(textDelType.getText().toString());
            listshopcart.setPaymentType((paymentType == null ? EnumConst.PaymentType.ONLINE : paymentType).name());
            // The subtotal and the views are captured as finals when the request is sent, and the
            // callback fills them in when the reply arrives.
            service.getPromotion(listshopcart, new BussinessCallBack<UserPromotion>() {
                // The discount for this reply; it stays zero when the reply has no promotion.
                BigDecimal yhsum = BigDecimal.ZERO;

                @Override
                public void onBussinessException(int errorCode, String errorMessage) {
                    // A failed promotion request still enables submit, so the order can be placed
                    // without any promotion.
                    Button btnok = (Button) ConfirmOrderActivity.this.findViewById(R.id.btn_order_submit);
                    btnok.setEnabled(true);
                }

                @Override
                public void onSuccess(ResponseInfo<UserPromotion> response) {
                    Button btnok = (Button) ConfirmOrderActivity.this.findViewById(R.id.btn_order_submit);
                    btnok.setEnabled(true);
                    // The cart is read again because it may have been emptied while the request
                    // was in flight; in that case nothing is updated.
                    if (shoppingCratStorge.GetShoppingCart(shopfee.getShopId(), userId).size() > 0) {
                        if (response.result != null) {
                            AllPromotion ap = new AllPromotion();
                            // Promotions and coupons from the reply are merged into one list. The
                            // first entry is applied automatically, and an empty list hides the
                            // discount views.
                            List<PromotionlistEntity> listpromotion = ap.createPromotionEntity(response.result
                                    .getPromotion(), response.result.getCoupon());
                            promotionadapter = new PromotionAdapter(context, listpromotion);
                            PromotionList = (listpromotion.size() > 0 ? listpromotion.get(0) : null);
                            yhsum = (PromotionList == null ? BigDecimal.ZERO : PromotionList.getPromotionprice());

                            if (PromotionList != null) {
                                textYouhuiName.setText(PromotionList.getName());
                                tv_youhuiAmout.setText("￥-" + PromotionList.getPromotionprice().toString());
                                textYouhuiName.setVisibility(View.VISIBLE);
                                textyouhuiquan.setVisibility(View.VISIBLE);
                                tv_youhuiAmout.setVisibility(View.VISIBLE);
                            } else {
                                textYouhuiName.setVisibility(View.GONE);
                                textyouhuiquan.setVisibility(View.GONE);
                                tv_youhuiAmout.setVisibility(View.GONE);
                            }
                        }
                        // Three cases. With IsDelType "True" the total is the subtotal and the
                        // amount due is subtotal minus discount; if the discount reaches the
                        // subtotal, both show 0.00. With the label "HOME_DELIVERY" the total is
                        // subtotal plus fee and the amount due is total minus discount, with no
                        // floor. Otherwise the total stays at the subtotal and only the amount due
                        // drops to 0.00. Example: subtotal 30, fee 5, discount 8 gives 35.00 and
                        // 27.00 for home delivery, and 30.00 and 22.00 for pickup.
                        if (subtotal.compareTo(BigDecimal.ZERO) != 0) {
                            if ("True".equals(IsDelType)) {
                                tvTotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                if (subtotal.subtract(yhsum).compareTo(BigDecimal.ZERO) > 0) {
                                    tvSubtotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                    tv_yingfuAmout.setText("￥" + subtotal.subtract(yhsum).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                } else {
                                    tvSubtotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                    tvTotal.setText("￥0.00");
                                    tv_yingfuAmout.setText("￥0.00");
                                }
                            } else {
                                // The home delivery case is recognised by the label text that
                                // YesEvent, NoEvent and setDelivery write.
                                if (textStype.getText().toString().equals("HOME_DELIVERY")) {
                                    tvSubtotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                    tvTotal.setText("￥" + (subtotal.add(new BigDecimal(shopfee.getDeliveryFee())))
                                            .setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                    tv_yingfuAmout.setText("￥" + (subtotal.add(new BigDecimal(shopfee.getDeliveryFee())))
                                            .subtract(yhsum).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                } else {
                                    tvTotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                    if (subtotal.subtract(yhsum).compareTo(BigDecimal.ZERO) > 0) {
                                        tvSubtotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                        tv_yingfuAmout.setText("￥" + subtotal.subtract(yhsum).setScale(2,
                                                BigDecimal.ROUND_HALF_UP).toString());
                                    } else {
                                        tvSubtotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                        tv_yingfuAmout.setText("￥0.00");
                                    }
                                }
                            }
                        } else {
                            // A zero subtotal shows zeros and hides the discount even when the
                            // reply held a promotion; PromotionList still keeps that promotion.
                            tvSubtotal.setText("￥0.00");
                            tvTotal.setText("￥0.00");
                            tv_yingfuAmout.setText("￥0.00");

                            textYouhuiName.setVisibility(View.GONE);
                            textyouhuiquan.setVisibility(View.GONE);
                            tv_youhuiAmout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            // Reached when the cart has no rows; no request is sent, so the submit button keeps
            // its current state.
            tvSubtotal.setText("￥0.00");
            tvTotal.setText("￥0.00");
            tv_yingfuAmout.setText("￥0.00");

            textYouhuiName.setVisibility(View.GONE);
            textyouhuiquan.setVisibility(View.GONE);
            tv_youhuiAmout.setVisibility(View.GONE);
        }

    }

    /**
     * Applies a promotion the user picked in the popup with the same amount arithmetic as the
     * showCharge callback, but with no server request. Changes to that arithmetic must be made in
     * both places.
     */
    private void selectPromotionCount(PromotionlistEntity pmlist) {
        BigDecimal yhsum = BigDecimal.ZERO;
        ShoppingCart shopcart = new ShoppingCart(this);
        // The subtotal is read from the store again, so quantity changes made since the last
        // promotion reply are included.
        final String tempSum = shopcart.GetShoppingCartProductSum(shopfee.getShopId(), userId);
        final BigDecimal subtotal = new BigDecimal(tempSum.split("_")[0]);
        TextView tvSubtotal = (TextView) findViewById(R.id.tv_subtotal);
        TextView tvTotal = (TextView) findViewById(R.id.tv_total);
        TextView textStype = (TextView) findViewById(R.id.textSaveShType);
        TextView textYouhuiName = (TextView) findViewById(R.id.textYouhui);
        TextView textyouhuiquan = (TextView) findViewById(R.id.textyouhuiquan);
        TextView tv_youhuiAmout = (TextView) findViewById(R.id.tv_youhuiAmout);
        TextView tv_yingfuAmout = (TextView) findViewById(R.id.tv_yingfuAmout);

        // Storing the pick in PromotionList is what makes submitOrder send its id with the order.
        PromotionList = pmlist;
        if (PromotionList != null) {
            yhsum = pmlist.getPromotionprice();
            textYouhuiName.setText(PromotionList.getName());
            tv_youhuiAmout.setText("￥-" + PromotionList.getPromotionprice().toString());
        }
        // The discount views are made visible even when pmlist is null; the name and amount then
        // keep their earlier text.
        textYouhuiName.setVisibility(View.VISIBLE);
        textyouhuiquan.setVisibility(View.VISIBLE);
        tv_youhuiAmout.setVisibility(View.VISIBLE);

        // Same three delivery cases and the same 0.00 floors as in showCharge, here with the
        // picked discount.
        if (subtotal.compareTo(BigDecimal.ZERO) != 0) {
            if ("True".equals(IsDelType)) {
                tvTotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                if (subtotal.subtract(yhsum).compareTo(BigDecimal.ZERO) > 0) {
                    tvSubtotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    tv_yingfuAmout.setText("￥" + subtotal.subtract(yhsum).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

                } else {
                    tvSubtotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    tvTotal.setText("￥0.00");
                    tv_yingfuAmout.setText("￥0.00");
                }
            } else {
                if (textStype.getText().toString().equals("HOME_DELIVERY")) {
                    tvSubtotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    tvTotal.setText("￥" + (subtotal.add(new BigDecimal(shopfee.getDeliveryFee())))
                            .setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    tv_yingfuAmout.setText("￥" + (subtotal.add(new BigDecimal(shopfee.getDeliveryFee())))
                            .subtract(yhsum)
                            .setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                } else {
                    tvTotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    if (subtotal.subtract(yhsum).compareTo(BigDecimal.ZERO) > 0) {
                        tvSubtotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                        tv_yingfuAmout.setText("￥" + subtotal.subtract(yhsum).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    } else {
                        tvSubtotal.setText("￥" + subtotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                        tv_yingfuAmout.setText("￥0.00");
                    }
                }
            }
        } else {
            tvSubtotal.setText("￥0.00");
            tvTotal.setText("￥0.00");
            tv_yingfuAmout.setText("￥0.00");

            textYouhuiName.setVisibility(View.GONE);
            textyouhuiquan.setVisibility(View.GONE);
            tv_youhuiAmout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between online payment and cash on delivery. The chosen option gets the green "yes"
     * icon and text, the other the grey "no" ones.
     */
    @OnClick({R.id.imageOnelineYes, R.id.textOnelineYes, R.id.imageCodNO, R.id.textCodNo})
    public void clickToPayType(View v) {
        ImageView imageOnelineYes = (ImageView) findViewById(R.id.imageOnelineYes);
        TextView textOnelineYes = (TextView) findViewById(R.id.textOnelineYes);
        ImageView imageCodNO = (ImageView) findViewById(R.id.imageCodNO);
        TextView textCodNo = (TextView) findViewById(R.id.textCodNo);

        // These are the same colour values used for the delivery choice elsewhere in this class.
        int checkedColor = 0xff508d0e;  //选中时的文字颜色
        int nocheckColor = 0xff999999;   //未选中时的文字颜色
        if (v.getId() == R.id.imageOnelineYes || v.getId() == R.id.textOnelineYes) {
            imageOnelineYes.setImageResource(R.drawable.yes);
            textOnelineYes.setTextColor(checkedColor);
            imageCodNO.setImageResource(R.drawable.no);
            textCodNo.setTextColor(nocheckColor);
            //设置支付方式为在线支付
            paymentType = EnumConst.PaymentType.ONLINE;
            // Promotions depend on the payment type, so the cart and the promotion request are
            // refreshed after each switch.
            showShopCart();
        } else {
            imageOnelineYes.setImageResource(R.drawable.no);
            textOnelineYes.setTextColor(nocheckColor);
            imageCodNO.setImageResource(R.drawable.yes);
            textCodNo.setTextColor(checkedColor);
            //设置支付方式为货到付款
            paymentType = EnumConst.PaymentType.COD;
            showShopCart();
        }
    }

    /**
     * Selects home delivery: shows the fee views, marks the choice and sets the label to
     * "HOME_DELIVERY". IsDelType is not changed here, and the amount code checks it before the
     * label.
     */
    private void YesEvent() {
        ImageView imgyes = (ImageView) ConfirmOrderActivity.this.findViewById(R.id.imageYes);
        ImageView imgno = (ImageView) ConfirmOrderActivity.this.findViewById(R.id.imageNO);
        TextView textyes = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textYes);
        TextView textno = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textNo);
        TextView textDelType = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textSaveShType);
        TextView textyhq = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textShopFee);
        TextView textSendc = (TextView) this.findViewById(R.id.tv_sendcost);
        TextView textSum = (TextView) this.findViewById(R.id.tv_total);
        // The total is first set to sum plus fee, unformatted: sum 30 and fee 5 give "35". The
        // showCharge callback started by showShopCart then replaces it with the formatted amount.
        BigDecimal shopFee = new BigDecimal(shopfee.getDeliveryFee());
        String tempSum = shopcart.GetShoppingCartProductSum(shopfee.getShopId(), userId);
        BigDecimal shopSum = new BigDecimal(tempSum.split("_")[0]);
        textSum.setText(shopSum.add(shopFee).toString());
        textyhq.setVisibility(View.VISIBLE);
        textSendc.setVisibility(View.VISIBLE);
        imgyes.setImageResource(R.drawable.yes);
        imgno.setImageResource(R.drawable.no);
        textyes.setTextColor(0xff508d0e);
        textno.setTextColor(0xff999999);
        textDelType.setText("HOME_DELIVERY");
        // Refreshing is needed because the promotion request carries the delivery type.
        showShopCart();
    }

    /**
     * Selects self pickup: hides the fee views, marks pickup and sets the label to "ONESELF", then
     * refreshes the cart and promotions.
     */
    private void NoEvent() {
        ImageView imgyes = (ImageView) ConfirmOrderActivity.this.findViewById(R.id.imageYes);
        ImageView imgno = (ImageView) ConfirmOrderActivity.this.findViewById(R.id.imageNO);
        TextView textyes = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textYes);
        TextView textno = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textNo);
        TextView textDelType = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textSaveShType);
        TextView textSum = (TextView) this.findViewById(R.id.tv_total);
        TextView textyhq = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textShopFee);
        TextView textSendc = (TextView) this.findViewById(R.id.tv_sendcost);
        String tempSum = shopcart.GetShoppingCartProductSum(shopfee.getShopId(), userId);
        BigDecimal shopSum = new BigDecimal(tempSum.split("_")[0]);
        // The bare sum without the fee is shown until the promotion callback writes the formatted
        // total.
        textSum.setText(shopSum.toString());
        textyhq.setVisibility(View.GONE);
        textSendc.setVisibility(View.GONE);
        imgyes.setImageResource(R.drawable.no);
        imgno.setImageResource(R.drawable.yes);
        textyes.setTextColor(0xff999999);
        textno.setTextColor(0xff508d0e);
        textDelType.setText("ONESELF");
        showShopCart();
    }

    /**
     * The icon and the text of the home delivery option both lead to YesEvent.
     */
    @OnClick({R.id.imageYes, R.id.textYes})
    public void ImagesYesClick(View view) {
        YesEvent();
    }

    /**
     * The icon and the text of the self pickup option both lead to NoEvent.
     */
    @OnClick({R.id.imageNO, R.id.textNo})
    public void ImagesNoClick(View view) {
        NoEvent();
    }

    /**
     * 编辑订单地址
     *
     * @param v
     */
    @OnClick(R.id.btnEditAddress)
    public void btnEditAddressClick(View v) {
        // When an address is known, its id is passed as the string extra "add_id". In both
        // branches the result returns to onActivityResult, which reloads the default address when
        // the result code is resultCodeUserAddress.
        if (defaultAddress != null) {
            Intent intent = new Intent(this, SelectDefaultAddressActivity.class);
            Bundle bundle = new Bundle();

            bundle.putString("add_id", String.valueOf(defaultAddress.getId()));
            intent.putExtras(bundle);

            startActivityForResult(intent, ConstantCode.requestCodeUserAddress);
        } else {
            Intent intent = new Intent(this, SelectDefaultAddressActivity.class);

            startActivityForResult(intent, ConstantCode.requestCodeUserAddress);
        }
    }

    /**
     * The popup field is shared with the time bucket popup. It is set to null whenever the popup
     * is closed, also by an outside touch, so the next open inflates the right layout. Without a
     * promotion reply the adapter is null and the list stays empty.
     */
    @OnClick({R.id.textSelct, R.id.imageSeclect})
    public void btnPtestClick(View v) {
        // The popup is sized to the whole display, using the display's width and height.
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // An existing popup is reused; otherwise the promotion layout is inflated.
        if (popWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.selectpromotion, null);
            popWindow = new PopupWindow(view, width, height);
        }
        // Focusable plus outside touchable lets a touch outside the popup close it, and closing
        // runs the dismiss listener set below.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.showAsDropDown(v, 0, -456);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindow = null;
            }
        });
        View popview = popWindow.getContentView();

        ListView lvBuckets = (ListView) popview.findViewById(R.id.lv_buckets);
        // Before the first promotion reply no adapter is set, so the list has no rows.
        if (promotionadapter != null) {
            lvBuckets.setAdapter(promotionadapter);
        }

        popview.findViewById(R.id.btn_select_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popWindow != null) {
                    popWindow.dismiss();
                    popWindow = null;
                }
            }
        });

        // Each row's tag is its PromotionlistEntity. Picking one marks it selected, applies it
        // locally through selectPromotionCount and closes the popup.
        lvBuckets.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // restData runs before the tapped entity is marked, and the list is redrawn so the
                // selection shows.
                promotionadapter.restData();
                PromotionlistEntity bucket = (PromotionlistEntity) view.getTag();
                bucket.setSelectd(true);
                promotionadapter.notifyDataSetChanged();
                selectPromotionCount(bucket);
                if (popWindow != null) {
                    popWindow.dismiss();
                    popWindow = null;
                }
            }
        });
    }

    @OnClick(R.id.btn_order_submit)
    public void btnSubmitClick(View v) {
        // Submission is only offered when the store holds rows for this shop and user.
        List<ShoppingCartEntity> ls = shoppingCratStorge.GetShoppingCart(shopfee.getShopId(), userId);
        if (ls == null || ls.size() == 0) {
            // An empty cart shows a dialog. Its button sends the "refproduct" broadcast and closes
            // this screen, the same broadcast the back paths send.
            new AlertDialog.Builder(this).setTitle("提示信息")
                    .setMessage("您的菜篮子还是空的哦，请先挑选心仪菜品吧!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent();
                            intent.setAction("refproduct");
                            localBroadcastManager.sendBroadcast(intent);
                            ConfirmOrderActivity.this.finish();
                        }
                    }).show();
        } else {
            // Shows the delivery time bucket popup across the full display. The order is placed
            // only from its confirm button.
            WindowManager wm = this.getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            if (popWindow == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.time_buckets, null);
                popWindow = new PopupWindow(view, width, height);
            }
            popWindow.setFocusable(true);
            popWindow.setOutsideTouchable(true);
            popWindow.setBackgroundDrawable(new BitmapDrawable());
            // The submit button is hidden while the popup is open; the dismiss listener shows it
            // again.
            v.setVisibility(View.GONE);
            popWindow.showAsDropDown(v, 0, -30);
            View popview = popWindow.getContentView();
            final Button btnSelectOk = (Button) popview.findViewById(R.id.btn_select_ok);
            Button button = (Button) popview.findViewById(R.id.btn_select_cancel);
            ListView listTime = (ListView) popview.findViewById(R.id.lv_buckets);
            TextView textNo = (TextView) popview.findViewById(R.id.textNoMy);
            // With no rows, the list shows the "textNoMy" view in place of items.
            listTime.setEmptyView(textNo);
            // The confirm button is hidden when the opening hours have not arrived or produce no
            // buckets, so no order can be sent without a time.
            if (timeBucketsAdapter == null || timeBucketsAdapter.getCount() == 0) {
                Button btnok = (Button) popview.findViewById(R.id.btn_select_ok);
                btnok.setVisibility(View.GONE);
            }
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @SuppressLint("NewApi")
                @Override
                public void onDismiss() {
                    // Dismissing clears the chosen bucket and greys the confirm button, and drops
                    // the popup, so reopening starts with no selection and the right layout.
                    if (timeBucketsAdapter != null)
                        timeBucketsAdapter.restData();
                    popWindow = null;
                    btnSelectOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_disabled));
                    findViewById(R.id.btn_order_submit).setVisibility(View.VISIBLE);
                }
            });
            // The confirm button takes its Bucket from its own tag, which a row tap fills in.
            popview.findViewById(R.id.btn_select_ok).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bucket bucket = (Bucket) v.getTag();
                    submitOrder(bucket);
                }
            });

            popview.findViewById(R.id.btn_select_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (popWindow != null) {
                        popWindow.dismiss();
                        popWindow = null;
                    }
                }
            });

            // The adapter may still be null here if the opening hours request failed or has not
            // returned.
            ListView lvBuckets = (ListView) popview.findViewById(R.id.lv_buckets);
            lvBuckets.setAdapter(timeBucketsAdapter);
            lvBuckets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap marks the tapped Bucket as selected and stores it on the confirm
                    // button, which is then enabled and given its active background.
                    timeBucketsAdapter.restData();
                    Bucket bucket = (Bucket) view.getTag();
                    bucket.setSelectd(true);
                    timeBucketsAdapter.notifyDataSetChanged();
                    btnSelectOk.setTag(view.getTag());
                    btnSelectOk.setEnabled(true);
                    btnSelectOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_go_buy));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {

        // Dismisses an open popup before the activity goes away, since Android reports a leaked
        // window for a popup still showing at that point.
        if (popWindow != null)
            popWindow.dismiss();
        super.onDestroy();
    }

    /**
     * 提交订单信息
     *
     * @param bucket 选中的配送时间段
     */
    private void submitOrder(Bucket bucket) {
        // The guard is cleared before any checks. The empty cart return below leaves it cleared,
        // and the missing address path sets it again once its alert is dismissed.
        if (!cansubmit) {
            return;
        } else {
            cansubmit = false;
        }
        List<ShoppingCartEntity> ls = shoppingCratStorge.GetShoppingCart(shopfee.getShopId(), userId);

        if (ls == null || ls.size() == 0) {
            return;
        }


        final TextView textDelType = (TextView) findViewById(R.id.textSaveShType);

        // Home delivery needs an address; only the label "ONESELF" allows an order without one.
        if (defaultAddress == null && !textDelType.getText().equals("ONESELF")) {
            if (popWindow != null) {
                popWindow.dismiss();
                popWindow = null;
            }
            // The popup is closed first. After the alert, submission is allowed again and the user
            // is sent to enter an address, whose result reloads the default address through
            // onActivityResult.
            Utils.alert(this, "亲 您的送货地址还未填写哦 现在就去填写", new Utils.AlertCallback() {

                @Override
                public void afterAlert() {
                    cansubmit = true;
                    Intent intent = new Intent(ConfirmOrderActivity.this, UserAddressActivity.class);
                    startActivityForResult(intent, ConstantCode.requestCodeUserAddress);

                }
            });

        } else {

            // The default address is requested again, but the order request below is built right
            // away from the current defaultAddress and does not wait for this reply.
            AddressService asvc = ServiceUtils.getService(this, AddressService.class);
            asvc.getDefailtAddress(new BussinessCallBack<CustomerAddress>() {
                @Override
                public void onBussinessException(int errorCode, String errorMessage) {

                }

                @Override
                public void onSuccess(ResponseInfo<CustomerAddress> response) {
                    if (response.result != null && !"".equals(response.result)) {
                        defaultAddress = response.result;
                    }
                }
            });

            OrderService service = ServiceUtils.getService(this, OrderService.class);
            OrderCreateRequest req = new OrderCreateRequest();

            // With no address the id sent is 0, which is the self pickup case.
            req.setAddressId(Long.valueOf(defaultAddress == null ? 0L : defaultAddress.getId()));
            // The delivery window comes from the Bucket picked in the popup.
            req.setDeliveryTimeBegin(bucket.getsTime());
            req.setDeliveryTimeEnd(bucket.geteTime());
            // Payment and delivery type are taken from the current screen state, as in the
            // promotion request.
            req.setPayType((paymentType == null ? EnumConst.PaymentType.ONLINE : paymentType).name());
            req.setDeliveryType(textDelType.getText().toString());

            EditText tvRemark = (EditText) findViewById(R.id.et_order_remark);
            req.setRemark(tvRemark.getText().toString());

            // Only product id and quantity go with each item; prices are not sent.
            List<SimpleOrderItem> lsOrderItem = new ArrayList<SimpleOrderItem>();
            for (ShoppingCartEntity entity : ls) {
                SimpleOrderItem item = new SimpleOrderItem();
                item.setProductId(entity.getProductid());
                item.setQuantity(entity.getProductquantity());
                lsOrderItem.add(item);
            }
            req.setProducts(lsOrderItem);
            // Exactly one of the two lists is set. A type of "Promotion" fills the promotion id
            // list, and any other type fills the coupon id list. With no promotion applied, both
            // are left as the request's defaults.
            if (PromotionList != null) {
                List<Long> listlo = new ArrayList<Long>();
                if (PromotionList.getPromotiontype().equals("Promotion")) {
                    listlo.add(Long.valueOf(PromotionList.getId()));
                    req.setPromotionId(listlo);
                    req.setPromotioncouponId(null);
                } else {
                    listlo.add(Long.valueOf(PromotionList.getId()));
                    req.setPromotionId(null);
                    req.setPromotioncouponId(listlo);
                }
            }
            // onFinish clears the submission guard so a new attempt is possible after the reply.
            service.create(req, new BussinessCallBack<Order>() {
                @Override
                public void onFinish() {
                    ConfirmOrderActivity.this.cansubmit = true;
                }

                @Override
                public void onBussinessException(int errorCode, String errorMessage) {
                    // On a business error the message is shown, the screen switches to self pickup
                    // and the amounts are recomputed. IsDelType keeps its value.
                    Utils.alert(ConfirmOrderActivity.this, errorMessage);

                    ImageView imgyes = (ImageView) ConfirmOrderActivity.this.findViewById(R.id.imageYes);
                    ImageView imgno = (ImageView) ConfirmOrderActivity.this.findViewById(R.id.imageNO);
                    TextView textyes = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textYes);
                    TextView textno = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textNo);
                    TextView textDelType = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textSaveShType);
                    TextView textyhq = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textShopFee);
                    TextView textSendc = (TextView) ConfirmOrderActivity.this.findViewById(R.id.tv_sendcost);
                    imgyes.setImageResource(R.drawable.no);
                    imgno.setImageResource(R.drawable.yes);
                    textyes.setTextColor(0xff999999);
                    textno.setTextColor(0xff508d0e);
                    textDelType.setText("ONESELF");
                    textyhq.setVisibility(View.GONE);
                    textSendc.setVisibility(View.GONE);
                    // showCharge sends a new promotion request with the "ONESELF" label just set.
                    showCharge();
                    if (popWindow != null) {
                        popWindow.dismiss();
                        popWindow = null;
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<Order> response) {
                    // The stored account's user id is used to clear the cart rows after the order
                    // is created.
                    Account account = accountStroage.getAccount();

                    shoppingCratStorge.deleteAllShopingCart(account.getUserId());
                    confirmOrderAdapter.clearData();
                    confirmOrderAdapter.notifyDataSetChanged();

                    // The created Order is passed to the success screen as a serializable extra.
                    Intent intent = new Intent(ConfirmOrderActivity.this, OrderSuccessActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Order", response.result);
                    intent.putExtras(bundle);

                    startActivityForResult(intent, ConstantCode.requestCodeOrderSuccess);

                    // The result code tells the screen that opened this one that an order was
                    // placed; this screen then finishes.
                    setResult(ConstantCode.resultCodeConfirmOrder);
                    ConfirmOrderActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Decisions are made on the result code only, not the request code. A finished order is
        // passed on to the caller, and a changed address reloads the default address.
        if (resultCode == ConstantCode.resultCodeOrderSuccess) {
            setResult(ConstantCode.resultCodeConfirmOrder);
            finish();
        }
        if (resultCode == ConstantCode.resultCodeUserAddress) {
            showViewData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.a_img_back)
    public void ConfirmOrderBackClick(View v) {
        // The back arrow and the system back both send the "refproduct" local broadcast before
        // closing this screen.
        Intent intent = new Intent();
        intent.setAction("refproduct");
        localBroadcastManager.sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setAction("refproduct");
        localBroadcastManager.sendBroadcast(intent);
        super.onBackPressed();
    }

    /**
     * 根据订单金额，设置页面上的配送方式，即是否自提
     */
    private void setDelivery() {

        ImageView imgyes = (ImageView) ConfirmOrderActivity.this.findViewById(R.id.imageYes);
        ImageView imgno = (ImageView) ConfirmOrderActivity.this.findViewById(R.id.imageNO);
        TextView textyes = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textYes);
        TextView textno = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textNo);
        TextView textFee = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textShopFee);
        TextView textsendcost = (TextView) this.findViewById(R.id.tv_sendcost);
        TextView textDelType = (TextView) ConfirmOrderActivity.this.findViewById(R.id.textSaveShType);

        // The sum is read from the store after the quantity change, using the part before the
        // first underscore.
        String tempSum = shopcart.GetShoppingCartProductSum(shopfee.getShopId(), userId);
        BigDecimal shopSum = new BigDecimal(tempSum.split("_")[0]);
        // Home delivery is offered only when the sum is strictly above the limit. With a limit of
        // 20, a sum of 20 allows pickup only, while 20.01 selects home delivery.
        if (shopSum.compareTo(new BigDecimal(shopfee.getDeliveryLimitAmount())) > 0) {
            imgyes.setVisibility(View.VISIBLE);
            textyes.setVisibility(View.VISIBLE);
            imgyes.setImageResource(R.drawable.yes);
            textyes.setTextColor(0xff508d0e);

            imgno.setImageResource(R.drawable.no);
            textno.setTextColor(0xff999999);
            textDelType.setText("HOME_DELIVERY");
            textFee.setVisibility(View.VISIBLE);
            textsendcost.setVisibility(View.VISIBLE);
            // Crossing the limit also clears the pickup preset, so the amount code then follows
            // the delivery label.
            IsDelType = "False";
        } else {
            // Below or at the limit the home delivery choice is hidden and pickup is selected.
            // IsDelType keeps its value here.
            imgyes.setVisibility(View.GONE);
            imgno.setImageResource(R.drawable.yes);
            textyes.setVisibility(View.GONE);
            textno.setTextColor(0xff508d0e);
            textDelType.setText("ONESELF");
            textFee.setVisibility(View.GONE);
            textsendcost.setVisibility(View.GONE);
        }

    }
}
