/*
 * Shows one shop's products grouped by category: a menu on the left, a sectioned list on the
 * right, and a cart bar and pop-up kept in step with ShoppingCart. Control runs from onCreate to
 * loadShop, then on success to loadProducts and showProducts, which build the adapters, compute
 * the totals and optionally scroll to productId. Cart changes from the pop-up's touch handler and
 * the REFPRODUCT broadcast all end in refresh, which redraws the list, recomputes the totals and
 * refills or closes the pop-up. Checkout goes through goToOrder, which may detour through login
 * and then resume in onActivityResult. shop, listAdapter and cartPop stay null until loaded or
 * opened, and userId is 0 while logged out.
 */
package cn.raldavel.fresh.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.ado.ShopFee;
import cn.raldavel.fresh.common.ado.ShoppingCartEntity;
import cn.raldavel.fresh.common.cons.BoardcastAction;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.entity.Product;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.shop.ShopFeeService;
import cn.raldavel.fresh.common.service.shop.ShopProductsRequest;
import cn.raldavel.fresh.common.service.shop.ShopProductsResult;
import cn.raldavel.fresh.common.service.shop.ShopService;
import cn.raldavel.fresh.common.shoppingcart.ShoppingCart;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.CustomerListAdapter;
import cn.raldavel.fresh.user.adapter.ShopListMenuAdapter;
import cn.raldavel.fresh.user.adapter.ShoppingCartAdapter;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.entity.ContentListElement;
import cn.raldavel.fresh.user.entity.ListElement;
import cn.raldavel.fresh.user.entity.SectionListElement;
import cn.raldavel.fresh.user.entity.ShopProductListMenuItem;
import cn.raldavel.fresh.utils.Util;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺商品列表：左侧类目菜单，右侧分类商品列表（CustomerListAdapter），底部购物车栏。
 * extras: long "shopId"；long "productId"（0 = 无，否则定位到该商品）。
 * 购物车只放一个店铺的商品（ShoppingCart.CheckShoppingCart），收到 "refproduct" 广播时刷新列表和合计。
 */
@ContentView(R.layout.activity_shop_product_list)
public class ShopProductListActivity extends BaseActivity {

    @ViewInject(R.id.listMenu)
    private ListView listMenu;
    @ViewInject(R.id.listProduct)
    private ListView listProduct;
    @ViewInject(R.id.textShowFee)
    private TextView textShowFee;
    @ViewInject(R.id.llBottom)
    private View llBottom;

    private long shopId;
    private long productId;
    /**
     * userId selects whose cart rows are queried and summed; it is read at start-up and read again
     * after login.
     */
    private long userId = 0;

    /**
     * shop stays null until getShopById succeeds; until then deliveryLimit and deliveryFee report
     * "0".
     */
    private Shop shop;
    private ShoppingCart shopcart;
    private ShopService shopService;

    private ShopListMenuAdapter menuAdapter;
    private CustomerListAdapter listAdapter;
    private ShoppingCartAdapter cartAdapter;
    /**
     * cartPop is created on the first cart tap, so refresh and onDestroy both check it for null.
     */
    private PopupWindow cartPop;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initHeader("店铺商品");

        Bundle bundle = getIntent().getExtras();
        shopId = bundle.getLong("shopId");
        // getLong returns 0 for a missing key, so without a "productId" extra nothing is scrolled
        // to.
        productId = bundle.getLong("productId");
        userId = currentUserId();

        shopcart = new ShoppingCart(this);
        shopService = ServiceUtils.getService(this, ShopService.class);

        menuAdapter = new ShopListMenuAdapter(this);
        listMenu.setAdapter(menuAdapter);
        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMenu(position);
                // A menu tap highlights that entry and scrolls to the category's section header;
                // before products are loaded, sectionPosition returns 0.
                listProduct.setSelection(sectionPosition(menuAdapter.getItem(position).getMenuId()));
            }
        });

        // The receiver is registered before loading starts. A broadcast that arrives early only
        // updates what exists, since refresh skips the list work while listAdapter is null.
        registerNewReceiver(refreshReceiver, BoardcastAction.REFPRODUCT);
        loadShop();
    }

    @Override
    protected void onDestroy() {
        // A pop-up still showing is dismissed here, so its window does not outlive the activity.
        unregisterReceiver(refreshReceiver);
        if (cartPop != null) {
            cartPop.dismiss();
        }
        super.onDestroy();
    }

    /** 当前登录用户的 userId，未登录为 0 */
    private long currentUserId() {
        Account account = new AccoutStroage(this).getAccount();
        // getUserId() is a boxed value and is unboxed only after the null check.
        if (account != null && account.getUserId() != null) {
            return account.getUserId();
        }
        return 0;
    }

    /** 先取店铺（名称、起送金额、配送费、营业时间），再取商品 */
    private void loadShop() {
        // The shop is fetched before the products because each product row copies deliveryLimit()
        // when it is created. Loading in this order gives the rows the real limit instead of the
        // fallback "0".
        shopService.getShopById(shopId, new BussinessCallBack<Shop>() {
            @Override
            public void onBussinessException(int bussinessCode, String message) {
                Utils.toast(ShopProductListActivity.this, message);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.toast(ShopProductListActivity.this, "网络连接失败，请稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<Shop> response) {
                shop = response.result;
                // With a null shop, loading stops here and the products are never requested.
                if (shop == null) {
                    return;
                }
                ((TextView) findViewById(R.id.tvTitle)).setText(shop.getName());
                // toPlainString avoids exponent notation, so a limit stored as 2E+1 displays as
                // "20".
                textShowFee.setText("起送￥" + deliveryLimit() + "  配送费￥" + deliveryFee()
                        + "  营业时间 " + shop.getOpeningStart() + "-" + shop.getOpeningEnd());
                loadProducts();
            }
        });
    }

    private void loadProducts() {
        ShopProductsRequest request = new ShopProductsRequest();
        request.setId(shopId);
        shopService.products(request, new BussinessCallBack<ShopProductsResult>() {
            @Override
            public void onBussinessException(int bussinessCode, String message) {
                Utils.toast(ShopProductListActivity.this, message);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.toast(ShopProductListActivity.this, "网络连接失败，请稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<ShopProductsResult> response) {
                // A null or empty product list only shows a toast; the menu and the list stay as
                // they were.
                if (response.result == null || response.result.getProducts() == null
                        || response.result.getProducts().isEmpty()) {
                    Utils.toast(ShopProductListActivity.this, "该店铺暂无商品");
                    return;
                }
                showProducts(response.result.getProducts());
            }
        });
    }

    /** 按类目分组：每个类目一个菜单项、一个分组标题，其下是该类目的商品 */
    private void showProducts(List<Product> products) {
        // LinkedHashMap keeps categories in the order they first appear. Products in categories A,
        // B, A give A:[p1,p3] and B:[p2], so the menu shows A and then B.
        Map<Long, List<Product>> groups = new LinkedHashMap<Long, List<Product>>();
        Map<Long, String> names = new LinkedHashMap<Long, String>();
        for (Product p : products) {
            long categoryId = p.getCategoryId();
            if (!groups.containsKey(categoryId)) {
                groups.put(categoryId, new ArrayList<Product>());
                names.put(categoryId, p.getCategoryName());
            }
            groups.get(categoryId).add(p);
        }
        // 商品详情弹窗按此顺序翻页，与列表顺序一致
        List<Product> ordered = new ArrayList<Product>();
        for (List<Product> group : groups.values()) {
            ordered.addAll(group);
        }

        listAdapter = new CustomerListAdapter(this, ordered);
        // The menu is rebuilt from scratch, so a second successful load does not add duplicate
        // entries.
        menuAdapter.clear();
        for (Map.Entry<Long, List<Product>> group : groups.entrySet()) {
            ShopProductListMenuItem menu = new ShopProductListMenuItem();
            menu.setMenuId(group.getKey());
            menu.setMenuName(names.get(group.getKey()));
            // The first menu entry added is the only one marked with setNo1(true).
            menu.setNo1(menuAdapter.getCount() == 0);
            menuAdapter.addRow(menu);

            // Each group adds its header and then its rows. In the example the positions are
            // header A 0, p1 1, p3 2, header B 3, p2 4.
            listAdapter.addSectionHeaderItem(group.getKey(), names.get(group.getKey()));
            for (Product p : group.getValue()) {
                listAdapter.add(createElement(p, group.getKey()));
            }
        }
        menuAdapter.notifyDataSetChanged();
        listProduct.setAdapter(listAdapter);
        // The totals are computed only after listAdapter exists, because refreshSums does nothing
        // while it is null.
        refreshSums();

        // 从商品进入时定位到该商品
        if (productId != 0) {
            // The first row whose product id matches scrolls the list and highlights its category;
            // if none matches, nothing changes.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                ListElement e = listAdapter.getItem(i);
                if (e instanceof ContentListElement && ((ContentListElement) e).getProductId() == productId) {
                    listProduct.setSelection(i);
                    selectMenu(menuPosition(((ContentListElement) e).getCategoryId()));
                    break;
                }
            }
        }
    }

    private ContentListElement createElement(Product p, long categoryId) {
        // 每次绘制前从购物车读取数量，行被复用或购物车改动后显示的仍是当前数量
        ContentListElement e = new ContentListElement(listAdapter.getCartTouchListener(), listAdapter.getAddClickListener(),
                listAdapter.getProductClickListener()) {
            @Override
            public View getViewForListElement(LayoutInflater layoutInflater, Context context,
                    View view, ViewGroup parent) {
                setProductQty(cartQuantity(getProductId()));
                return super.getViewForListElement(layoutInflater, context, view, parent);
            }
        };
        e.setCategoryId(categoryId);
        e.setProductId(p.getId());
        e.setShopId(shopId);
        e.setGreensName(p.getName());
        // A product with no unit price is shown with the price "0".
        e.setGreensPric(p.getUnitPrice() == null ? "0" : p.getUnitPrice().toPlainString());
        e.setGreensUnit(p.getUnit());
        e.setImgUrl(p.getImgUrl());
        // The shop's delivery limit is copied into each row when it is created, which is why the
        // shop has to load first.
        e.setDeliveryLimitAmount(deliveryLimit());
        // Adding and leastWeight are set only when present; otherwise the element keeps its own
        // defaults.
        if (p.getAdding() != null) {
            e.setAdding(p.getAdding());
        }
        if (p.getLeastWeight() != null) {
            e.setLeastWeight(p.getLeastWeight());
        }
        e.setPromotionproduct(p.isPromotion_product());
        e.setPromotionquantity(p.getPromotion_quantity());
        e.setPromotionlimitbyday(p.getPromotion_limit_by_day());
        return e;
    }

    /** 购物车中该商品的数量，不在购物车时为 null */
    private String cartQuantity(long pid) {
        String qty = shopcart.CheckShoppingCartProduct(pid);
        // An empty string from the cart is how an absent product is reported here, and it is
        // mapped to null.
        return "".equals(qty) ? null : qty;
    }

    private String deliveryLimit() {
        return shop == null || shop.getDeliveryLimitFee() == null ? "0"
                : shop.getDeliveryLimitFee().toPlainString();
    }

    private String deliveryFee() {
        return shop == null || shop.getDeliveryFee() == null ? "0"
                : shop.getDeliveryFee().toPlainString();
    }

    /** 高亮第 position 个类目菜单 */
    private void selectMenu(int position) {
        for (int i = 0; i < menuAdapter.getCount(); i++) {
            // setNo1 is cleared on every entry, so the initial first-entry marker is dropped once
            // any menu is chosen; an out-of-range position highlights nothing.
            menuAdapter.getItem(i).setNo1(false);
            menuAdapter.getItem(i).setHigh(i == position);
        }
        menuAdapter.notifyDataSetChanged();
    }

    private int menuPosition(long categoryId) {
        for (int i = 0; i < menuAdapter.getCount(); i++) {
            if (menuAdapter.getItem(i).getMenuId() == categoryId) {
                return i;
            }
        }
        // An unknown category falls back to the first menu entry.
        return 0;
    }

    /** 类目分组标题在商品列表中的位置 */
    private int sectionPosition(long categoryId) {
        if (listAdapter == null) {
            return 0;
        }
        for (int i = 0; i < listAdapter.getCount(); i++) {
            ListElement e = listAdapter.getItem(i);
            if (e instanceof SectionListElement && ((SectionListElement) e).getCategoryId() == categoryId) {
                return i;
            }
        }
        // Without a matching header the list jumps to the top.
        return 0;
    }

    /** 底部购物车栏：数量、金额、未达起送金额的自提提示 */
    private void refreshSums() {
        if (listAdapter == null) {
            return;
        }
        // The sum string is split on "_"; [0] is the amount and [1] the quantity. For example,
        // "35.5_3" shows quantity "3" and amount "￥35.5".
        String[] sum = shopcart.GetShoppingCartProductSum(shopId, userId).split("_");
        listAdapter.SetProductCartQtyAndSum(sum[1], "￥" + sum[0], deliveryLimit());
    }

    /** 购物车改变后刷新商品列表、合计和购物车弹窗 */
    private void refresh() {
        if (listAdapter != null) {
            // Redrawing makes each visible row re-read its cart quantity through the override in
            // createElement.
            listAdapter.notifyDataSetChanged();
        }
        refreshSums();
        if (cartPop != null && cartPop.isShowing()) {
            // An open pop-up is refilled in place, or closed once the cart has become empty.
            if (!fillCart()) {
                cartPop.dismiss();
            }
        }
    }

    /** 填充购物车弹窗，购物车为空时返回 false */
    private boolean fillCart() {
        List<ShoppingCartEntity> items = shopcart.GetShoppingCart(shopId, userId);
        // cartAdapter exists whenever this runs, because cartClick creates it before cartPop, and
        // refresh only calls this while cartPop is showing.
        cartAdapter.clear();
        for (ShoppingCartEntity item : items) {
            cartAdapter.add(item);
        }
        cartAdapter.notifyDataSetChanged();
        return !items.isEmpty();
    }

    /** 购物车图标：弹出购物车 */
    @OnClick(R.id.AddCartImg)
    public void cartClick(View v) {
        // With an empty cart, only a toast is shown and no pop-up appears.
        if (shopcart.GetShoppingCart(shopId, userId).isEmpty()) {
            Utils.toast(this, "购物车是空的，请先挑选商品");
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.shoptipcart, null);
        ListView listCart = (ListView) view.findViewById(R.id.listshoppingcart);
        // Each opening builds a fresh adapter and pop-up; the earlier ones are replaced.
        cartAdapter = new ShoppingCartAdapter(this, cartItemTouchListener);
        listCart.setAdapter(cartAdapter);
        fillCart();
        view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop-up is dismissed before refresh, so refresh updates the list and totals
                // without refilling a closed pop-up.
                shopcart.deleteAllShopingCart(userId);
                cartPop.dismiss();
                refresh();
            }
        });

        cartPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that touches outside the pop-up can dismiss it.
        cartPop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        cartPop.setOutsideTouchable(true);
        // Gravity BOTTOM with a y offset equal to the bar's height places the pop-up just above
        // the bottom bar.
        cartPop.showAtLocation(llBottom, Gravity.BOTTOM, 0, llBottom.getHeight());
    }

    /**
     * 购物车弹窗每行的数量控件：点左半边减一个增量（低于起订量则移出购物车），点右半边加一个增量。
     * 控件的 tag 是整行 View。
     */
    private View.OnTouchListener cartItemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                // Other actions are consumed so that the gesture continues and ACTION_UP is
                // delivered to this listener.
                return true;
            }
            View row = (View) v.getTag();
            // The control's tag must be its row View, whose pt_productID text is a parseable long
            // id.
            long pid = Long.parseLong(((TextView) row.findViewById(R.id.pt_productID)).getText().toString());
            ShoppingCartEntity entity = null;
            // If several entries share the id, the last one wins; no match means the tap is
            // ignored.
            for (ShoppingCartEntity item : shopcart.GetShoppingCart(shopId, userId)) {
                if (item.getProductid() == pid) {
                    entity = item;
                }
            }
            if (entity == null) {
                return true;
            }
            BigDecimal qty = Util.stringToBigDecimal(entity.getProductquantity());
            BigDecimal adding = Util.stringToBigDecimal(entity.getAddding());
            // A tap on the left half subtracts one step. With qty 1.5, step 0.5 and least weight
            // 1.0, the result 1.0 is kept; the next tap gives 0.5, which is below 1.0, so the item
            // is removed.
            if (event.getX() < v.getWidth() / 2) {
                qty = qty.subtract(adding);
                if (qty.compareTo(Util.stringToBigDecimal(entity.getLeastWeight())) < 0) {
                    shopcart.deleteShoppinCart(entity);
                } else {
                    entity.setProductquantity(qty.toString());
                    shopcart.UpdateShoppingCart(entity);
                }
            } else {
                qty = qty.add(adding);
                // Promotion products are checked against both the stock and the daily limit. With
                // a limit of 2, qty 2 and step 1, the result 3 exceeds it, so an alert is shown
                // and the quantity stays unchanged.
                if (entity.isPromotionproduct()
                        && qty.compareTo(Util.stringToBigDecimal(entity.getPromotionquantity())) > 0) {
                    Utils.alert(ShopProductListActivity.this, "亲 您所选购的特价菜品已经超出库存量！");
                    return true;
                }
                if (entity.isPromotionproduct()
                        && qty.compareTo(Util.stringToBigDecimal(entity.getPromotionlimitbyday())) > 0) {
                    Utils.alert(ShopProductListActivity.this, "亲 您所选购的特价菜品已经超出限购数量 ！");
                    return true;
                }
                entity.setProductquantity(qty.toString());
                shopcart.UpdateShoppingCart(entity);
            }
            // Every change that gets here redraws the list, the totals and the pop-up.
            refresh();
            return true;
        }
    };

    /** 去结算：空购物车不处理；未登录先登录；保存店铺费用后进入确认订单 */
    @OnClick(R.id.btnGoOrder)
    public void goOrderClick(View v) {
        goToOrder();
    }

    private void goToOrder() {
        // The checks run in order: cart not empty, shop loaded, user logged in. The first failing
        // check stops the checkout.
        if (shopcart.GetShoppingCart(shopId, userId).isEmpty()) {
            Utils.toast(this, "购物车是空的，请先挑选商品");
            return;
        }
        if (shop == null) {
            Utils.toast(this, "店铺信息加载中，请稍候");
            return;
        }
        if (new AccoutStroage(this).getAccount() == null) {
            // A successful login comes back through onActivityResult, which calls goToOrder again.
            startActivityForResult(new Intent(this, UserLoginActivity.class),
                    ConstantCode.requestCodeUserLogin);
            return;
        }

        // The shop's fees and opening hours are saved before ConfirmOrderActivity starts; its
        // intent carries only shopId and IsZiti.
        ShopFee shopFee = new ShopFee();
        shopFee.setShopId(shopId);
        shopFee.setDeliveryFee(deliveryFee());
        shopFee.setDeliveryLimitAmount(deliveryLimit());
        shopFee.setOpenTime(shop.getOpeningStart());
        shopFee.setCloseTime(shop.getOpeningEnd());
        new ShopFeeService(this).SaveShopFee(shopFee);

        // 金额未超过起送金额时只能自提（与确认订单页的配送规则一致）
        BigDecimal sum = new BigDecimal(shopcart.GetShoppingCartProductSum(shopId, userId).split("_")[0]);
        // The comparison is <=, so equal counts as pickup only: a sum of 20 with limit 20 gives
        // true, while 20.01 gives false.
        boolean ziti = sum.compareTo(new BigDecimal(deliveryLimit())) <= 0;

        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        intent.putExtra("shopId", shopId);
        // IsZiti is passed as the string "True" or "False", not as a boolean.
        intent.putExtra("IsZiti", ziti ? "True" : "False");
        startActivityForResult(intent, ConstantCode.requestCodeConfirmOrder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConstantCode.requestCodeUserLogin
                && resultCode == ConstantCode.resultCodeUserLoginSucceed) {
            // 登录后购物车归到该用户名下
            userId = currentUserId();
            refresh();
            goToOrder();
        } else if (resultCode == ConstantCode.resultCodeConfirmOrder) {
            // 下单完成，返回上一页
            finish();
        }
    }
}
