/*
 * Stand-in for the app's backend server, which is not to be had here (see README): part of a small
 * working replacement that answers the endpoints the app calls from seed data and in-memory state.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.ApiException;
import server.BackendServer.Call;
import server.Data.Line;
import server.Data.Order;
import server.Data.Product;
import server.Data.Shop;
import server.Data.User;

/**
 * Backend stand-in: promotions for a cart, orders and their state changes, declines, comments,
 * refunds, payment channels and charges. No call marks an order paid: the payment service is not
 * rebuilt (seed orders carry their "paid" flag).
 */
final class OrderRoutes {

    static final Map<String, String> STATUS_TEXT = Map.of("AWAIT_PAY", "待支付", "AWAIT_SHIPPED", "待发货",
            "SHIPPED", "已发货", "COMMENTED", "已评论", "CANCELLED", "已取消", "DECLINEING", "拒收中", "DECLINECLOSE", "拒收关闭");

    private OrderRoutes() {
    }

    static void register(BackendServer s) {
        s.api("POST /promo/new", OrderRoutes::promotions);
        s.login("POST /order/create", OrderRoutes::create);
        s.login("POST /order/list", OrderRoutes::list);
        s.login("GET /order/get/{id}", c -> c.data.orderJson(order(c, c.var("id"))));
        s.login("DELETE /order/cancel/{id}", OrderRoutes::cancel);
        s.login("DELETE /order/deleteOrder/{id}", OrderRoutes::delete);
        s.login("POST /payment/createPaymentDecline", OrderRoutes::decline);
        s.login("GET /payment/getPaymentDeclineByOrderId/{orderid}", c -> order(c, c.var("orderid")).decline);
        s.login("GET /payment/getRefundStatus/{orderid}", c -> order(c, c.var("orderid")).refundStatus);
        s.login("POST /comment/publish", OrderRoutes::comment);
        s.api("GET /payment/channels", OrderRoutes::channels);
        s.login("POST /payment/getcharge", OrderRoutes::charge);
    }

    static Order order(Call c, long id) {
        Order o = c.data.orders.get(id);
        if (o == null || o.deleted || o.userId != c.user().id) {
            throw new ApiException(BackendServer.NOT_FOUND, "订单不存在：" + id);
        }
        return o;
    }

    static void requireStatus(Order o, String action, String... allowed) {
        for (String s : allowed) {
            if (s.equals(o.status)) {
                return;
            }
        }
        throw new ApiException(BackendServer.BAD_STATE, "订单" + STATUS_TEXT.get(o.status) + "，不能" + action);
    }

    // ------------------------------------------------------------------ cart pricing

    static final class Cart {
        Shop shop;
        List<Line> lines = new ArrayList<>();
        BigDecimal subtotal;
    }

    /**
     * Prices posted cart lines ({productId, quantity}) from the server's products: one shop only,
     * at least the least weight of each product, special prices within their limits.
     */
    static Cart cart(Call c, JSONArray items) {
        if (items == null || items.isEmpty()) {
            throw new ApiException(BackendServer.BAD_PARAM, "购物车是空的");
        }
        Map<Product, BigDecimal> quantities = new LinkedHashMap<>();
        Cart cart = new Cart();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            Product p = ShopRoutes.product(c.data, item.getLongValue("productId"));
            BigDecimal q;
            try {
                q = new BigDecimal(item.getString("quantity").trim());
            } catch (RuntimeException e) {
                throw new ApiException(BackendServer.BAD_PARAM, p.name + "的数量不正确");
            }
            if (cart.shop != null && cart.shop.id != p.shopId) {
                throw new ApiException(BackendServer.ORDER_RULE, "一个订单只能包含同一店铺的商品");
            }
            cart.shop = c.data.shops.get(p.shopId);
            quantities.merge(p, q, BigDecimal::add);
        }
        for (Map.Entry<Product, BigDecimal> e : quantities.entrySet()) {
            Product p = e.getKey();
            if (e.getValue().compareTo(p.leastWeight) < 0) {
                throw new ApiException(BackendServer.ORDER_RULE,
                        p.name + "最少购买" + Data.qty(p.leastWeight).toPlainString() + p.unit);
            }
            cart.lines.addAll(c.data.price(p, e.getValue(), c.user));
        }
        cart.subtotal = Data.subtotal(cart.lines);
        return cart;
    }

    /** RequestShopCartItem {shopCartItems, deliverType, paymentType} -> UserPromotion {promotion, coupon}. */
    static Object promotions(Call c) {
        JSONArray items = c.json().getJSONArray("shopCartItems");
        JSONObject j = new JSONObject(true);
        if (items == null || items.isEmpty()) {
            j.put("subtotal", Data.money(BigDecimal.ZERO));
            j.put("promotion", new JSONArray());
        } else {
            Cart cart = cart(c, items);
            j.put("subtotal", cart.subtotal);
            j.put("promotion", c.data.promotionsFor(cart.shop.id, cart.subtotal, c.str("paymentType")));
        }
        j.put("coupon", new JSONArray()); // no coupons are issued
        return j;
    }

    // ------------------------------------------------------------------ orders

    /**
     * OrderCreateRequest -> Order. Home delivery needs a shop that delivers, a subtotal above its
     * delivery limit and an address of the user, and costs the delivery fee; self pickup is free.
     * ONLINE orders wait for payment, COD orders for shipment.
     */
    static Object create(Call c) {
        User u = c.user();
        Cart cart = cart(c, c.json().getJSONArray("products"));
        Shop s = cart.shop;
        if (!"OPENING".equals(s.status)) {
            throw new ApiException(BackendServer.ORDER_RULE, s.name + "休息中，暂不接单");
        }
        String delivery = c.required("deliveryType", "配送方式"), pay = c.required("payType", "支付方式");
        if (!delivery.equals("HOME_DELIVERY") && !delivery.equals("ONESELF")) {
            throw new ApiException(BackendServer.BAD_PARAM, "不支持的配送方式：" + delivery);
        }
        if (!pay.equals("ONLINE") && !pay.equals("COD")) {
            throw new ApiException(BackendServer.BAD_PARAM, "不支持的支付方式：" + pay);
        }
        long addressId = c.json().getLongValue("addressId");
        Order o = new Order();
        if (delivery.equals("HOME_DELIVERY")) {
            if (!s.supportDelivery) {
                throw new ApiException(BackendServer.ORDER_RULE, s.name + "不支持送货上门，请选择自提");
            }
            if (cart.subtotal.compareTo(s.deliveryLimitFee) <= 0) {
                throw new ApiException(BackendServer.ORDER_RULE, "商品金额需超过起送金额￥" + s.deliveryLimitFee + "才能送货上门，请选择自提");
            }
            if (addressId == 0) {
                throw new ApiException(BackendServer.BAD_PARAM, "收货地址不能为空");
            }
            if (c.data.address(u, addressId) == null) {
                throw new ApiException(BackendServer.NOT_FOUND, "收货地址不存在：" + addressId);
            }
            o.shipFee = s.deliveryFee;
        } else {
            o.shipFee = Data.money(BigDecimal.ZERO);
        }
        o.discount = Data.money(BigDecimal.ZERO);
        JSONArray promoIds = c.json().getJSONArray("promotionId");
        List<JSONObject> usable = c.data.promotionsFor(s.id, cart.subtotal, pay);
        for (int i = 0; promoIds != null && i < promoIds.size(); i++) {
            JSONObject promo = null;
            for (JSONObject p : usable) {
                promo = p.getLongValue("id") == promoIds.getLongValue(i) ? p : promo;
            }
            if (promo == null) {
                throw new ApiException(BackendServer.ORDER_RULE, "所选优惠活动不满足使用条件");
            }
            o.discount = o.discount.add(promo.getBigDecimal("discountTotalAmount"));
            o.promotionNames.add(promo.getString("displayName"));
        }
        JSONArray couponIds = c.json().getJSONArray("promotioncouponId");
        if (couponIds != null && !couponIds.isEmpty()) {
            throw new ApiException(BackendServer.NOT_FOUND, "优惠券不存在或已使用");
        }
        o.discount = o.discount.min(cart.subtotal);
        o.id = c.data.nextOrderId++;
        o.userId = u.id;
        o.shopId = s.id;
        o.date = System.currentTimeMillis();
        o.orderNo = Data.orderNo(o.date, o.id);
        o.timeBegin = time(c, "deliveryTimeBegin", o.date + 3600 * 1000L);
        o.timeEnd = time(c, "deliveryTimeEnd", o.timeBegin + 3600 * 1000L);
        if (o.timeEnd < o.timeBegin) {
            throw new ApiException(BackendServer.BAD_PARAM, "送达时间不正确");
        }
        o.status = pay.equals("ONLINE") ? "AWAIT_PAY" : "AWAIT_SHIPPED";
        o.paymentType = pay;
        o.deliveryType = delivery;
        o.remark = c.str("remark");
        o.address = c.data.orderAddress(u, addressId);
        o.lines = cart.lines;
        o.subtotal = cart.subtotal;
        for (Line l : o.lines) {
            if (l.special) {
                l.product.promoStock = l.product.promoStock.subtract(l.qty);
            }
            l.product.sales++;
        }
        c.data.orders.put(o.id, o);
        return c.data.orderJson(o);
    }

    static long time(Call c, String key, long def) {
        Object v = c.json().get(key);
        Date d = v == null || "".equals(v) ? null : TypeUtils.castToDate(v);
        return d == null ? def : d.getTime();
    }

    /** OrderListRequest {orderStatus (empty = all), beginTime (orders since), beginRow, pageSize}, newest first. */
    static Object list(Call c) {
        String status = c.str("orderStatus");
        long since = time(c, "beginTime", 0);
        List<Order> list = new ArrayList<>();
        for (Order o : c.data.orders.values()) {
            if (o.userId == c.user().id && !o.deleted && (status.isEmpty() || status.equals(o.status)) && o.date >= since) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparingLong((Order o) -> o.date).thenComparingLong(o -> o.id).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (Order o : c.page(list)) {
            out.add(c.data.orderJson(o));
        }
        return out;
    }

    /** An unpaid order is just cancelled; a paid one is cancelled with a refund -> OrderCancelResponse. */
    static Object cancel(Call c) {
        Order o = order(c, c.var("id"));
        requireStatus(o, "取消", "AWAIT_PAY", "AWAIT_SHIPPED");
        o.status = "CANCELLED";
        for (Line l : o.lines) {
            if (l.special) {
                l.product.promoStock = l.product.promoStock.add(l.qty);
            }
        }
        JSONObject j = new JSONObject(true);
        j.put("success", true);
        j.put("orderStatus", o.status);
        if (o.paid) {
            o.refundStatus = "UNDERWAY";
            BigDecimal paid = c.data.orderJson(o).getBigDecimal("payPrice");
            j.put("refundTimeLimited", 3);
            j.put("refundDesc", "订单" + o.orderNo + "已取消，退款￥" + paid + "将在3个工作日内原路退回");
        } else {
            j.put("refundTimeLimited", 0);
            j.put("refundDesc", "");
        }
        return j;
    }

    static Object delete(Call c) {
        Order o = order(c, c.var("id"));
        if (!"CANCELLED".equals(o.status)) {
            throw new ApiException(BackendServer.BAD_STATE, "只能删除已取消的订单");
        }
        o.deleted = true;
        return true;
    }

    /** PaymentDeclineRequest {orderId, declineReason}: a shipped order becomes DECLINEING. */
    static Object decline(Call c) {
        Order o = order(c, c.id("orderId", "订单编号"));
        requireStatus(o, "拒收", "SHIPPED");
        o.decline = c.data.decline(o, c.required("declineReason", "拒收原因"), "New", System.currentTimeMillis());
        o.status = "DECLINEING";
        if (o.paid) {
            o.refundStatus = "New";
        }
        return true;
    }

    /** PublishCommentRequest {orderId, star 1-5, satisfied 3/2/1, comment, likedProducts}: SHIPPED -> COMMENTED. */
    static Object comment(Call c) {
        Order o = order(c, c.id("orderId", "订单编号"));
        requireStatus(o, "评价", "SHIPPED");
        int star = c.integer("star", 0), satisfied = c.integer("satisfied", 0);
        if (star < 1 || star > 5) {
            throw new ApiException(BackendServer.BAD_PARAM, "请为店铺打分（1-5星）");
        }
        if (satisfied < 1 || satisfied > 3) {
            throw new ApiException(BackendServer.BAD_PARAM, "请选择服务满意度");
        }
        String text = c.required("comment", "评价内容");
        JSONArray liked = c.json().getJSONArray("likedProducts");
        for (int i = 0; liked != null && i < liked.size(); i++) {
            for (Line l : o.lines) {
                if (l.product.id == liked.getLongValue(i)) {
                    o.liked.add(l.product.id);
                    l.product.likeCount++;
                }
            }
        }
        o.comment = c.data.comment(o, c.user(), star, satisfied, text, System.currentTimeMillis());
        o.status = "COMMENTED";
        JSONObject j = new JSONObject();
        j.put("success", true);
        return j;
    }

    // ------------------------------------------------------------------ payment

    static Object channels(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject ch : c.data.objects("paymentChannels")) {
            JSONObject j = new JSONObject(true);
            j.put("code", ch.getString("code"));
            j.put("name", ch.getString("name"));
            j.put("imageUrl", c.data.abs(ch.getString("image")));
            j.put("enable", ch.getBooleanValue("enable"));
            out.add(j);
        }
        return out;
    }

    /** PaymentRequest {orderId, channel, clientIp} -> the charge (JSON text) the payment SDK takes. */
    static Object charge(Call c) {
        Order o = order(c, c.id("orderId", "订单编号"));
        String channel = c.required("channel", "支付渠道");
        if (!"ONLINE".equals(o.paymentType)) {
            throw new ApiException(BackendServer.BAD_STATE, "货到付款的订单无需在线支付");
        }
        requireStatus(o, "支付", "AWAIT_PAY");
        JSONObject ch = null;
        for (JSONObject x : c.data.objects("paymentChannels")) {
            ch = x.getString("code").equals(channel) ? x : ch;
        }
        if (ch == null) {
            throw new ApiException(BackendServer.BAD_PARAM, "不支持的支付渠道：" + channel);
        }
        if (!ch.getBooleanValue("enable")) {
            throw new ApiException(BackendServer.BAD_STATE, ch.getString("name") + "暂不可用，请选择其他支付方式");
        }
        BigDecimal amount = c.data.orderJson(o).getBigDecimal("payPrice");
        long now = System.currentTimeMillis() / 1000;
        o.chargeId = "ch_" + c.data.newToken().substring(0, 24);
        JSONObject j = new JSONObject(true);
        j.put("id", o.chargeId);
        j.put("object", "charge");
        j.put("created", now);
        j.put("livemode", false);
        j.put("paid", false);
        j.put("channel", channel);
        j.put("order_no", o.orderNo);
        j.put("client_ip", c.str("clientIp"));
        j.put("amount", amount.movePointRight(2).intValueExact());
        j.put("currency", "cny");
        j.put("subject", c.data.shops.get(o.shopId).name);
        j.put("body", "订单" + o.orderNo);
        j.put("time_expire", now + 2 * 3600);
        return JSON.toJSONString(j);
    }
}
