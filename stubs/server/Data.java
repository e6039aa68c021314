/*
 * Stand-in for the app's backend server, which is not to be had here (see README): part of a small
 * working replacement that answers the endpoints the app calls from seed data and in-memory state.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend: the data of the server. Loaded from seed.json, then kept in
 * memory (users, tokens, SMS codes, addresses, favourites, orders, comments, declines, logs,
 * uploaded images). Also holds the JSON views of the data as the app's beans read them, and the
 * pricing rules shared by /promo/new and /order/create.
 */
final class Data {

    static final long DAY = 24L * 3600 * 1000;
    static final String[] SATISFIED = {"", "不满意", "一般满意", "非常满意"};

    static final class Shop {
        long id, companyId;
        String name, address, logo, phone, notice, openingStart, openingEnd, status;
        double lat, lon;
        BigDecimal deliveryFee, deliveryLimitFee, baseStar;
        boolean supportDelivery, recommend;
        int sales, baseFav;
    }

    static final class Product {
        long id, shopId;
        int categoryId, likeCount, sales;
        String name, unit, desc, img;
        List<String> images = new ArrayList<>();
        Map<String, String> params = new LinkedHashMap<>();
        BigDecimal unitPrice, leastWeight, adding;
        BigDecimal promoPrice, promoStock, promoLimit; // null = no special price
    }

    static final class User {
        long id;
        String phone, password, nickName, avatar, oauthKey;
        List<JSONObject> addresses = new ArrayList<>(); // CustomerAddress JSON
        Set<Long> favourites = new LinkedHashSet<>();
    }

    static final class Line {
        Product product;
        BigDecimal qty, price;
        boolean special;
    }

    static final class Comment {
        long shopId, orderId, date;
        String user, text;
        int star, satisfied;
        List<String> products = new ArrayList<>();
    }

    static final class Order {
        long id, userId, shopId, date, timeBegin, timeEnd;
        String orderNo, status, paymentType, deliveryType, remark = "", refundStatus = "NotYet", chargeId;
        boolean paid, deleted;
        JSONObject address;
        List<Line> lines = new ArrayList<>();
        BigDecimal subtotal, shipFee, discount;
        List<String> promotionNames = new ArrayList<>(), couponNames = new ArrayList<>();
        Comment comment;
        JSONObject decline; // PaymentDecline JSON
        Set<Long> liked = new LinkedHashSet<>();
    }

    final String base; // http://127.0.0.1:<port>
    final JSONObject seed;
    final Map<Integer, String> categories = new LinkedHashMap<>();
    final Map<Long, JSONObject> companies = new LinkedHashMap<>();
    final Map<Long, Shop> shops = new LinkedHashMap<>();
    final Map<Long, Product> products = new LinkedHashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> {code, type, expiry}
    final List<Comment> comments = new ArrayList<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final List<JSONObject> usedLogs = new ArrayList<>();
    final List<JSONObject> crashLogs = new ArrayList<>(); // uploaded crash files
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, Integer> hotWords = new LinkedHashMap<>();
    final SecureRandom random = new SecureRandom();
    long nextUserId = 1, nextAddressId = 1, nextOrderId = 1, nextDeclineId = 1;

    Data(Path seedFile, int port) throws IOException {
        base = "http://127.0.0.1:" + port;
        seed = JSON.parseObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Feature.OrderedField);
        long now = System.currentTimeMillis();
        for (JSONObject c : objects("categories")) {
            categories.put(c.getIntValue("id"), c.getString("name"));
        }
        for (JSONObject c : objects("companies")) {
            companies.put(c.getLongValue("id"), c);
        }
        for (JSONObject j : objects("shops")) {
            Shop s = new Shop();
            s.id = j.getLongValue("id");
            s.companyId = j.getLongValue("companyId");
            s.name = j.getString("name");
            s.address = j.getString("address");
            s.logo = j.getString("logo");
            s.phone = j.getString("phone");
            s.notice = j.getString("notice");
            s.openingStart = j.getString("openingStart");
            s.openingEnd = j.getString("openingEnd");
            s.status = j.getString("status");
            s.lat = j.getDoubleValue("latitude");
            s.lon = j.getDoubleValue("longitude");
            s.deliveryFee = money(j.getBigDecimal("deliveryFee"));
            s.deliveryLimitFee = money(j.getBigDecimal("deliveryLimitFee"));
            s.baseStar = j.getBigDecimal("star");
            s.supportDelivery = j.getBooleanValue("supportDelivery");
            s.recommend = j.getBooleanValue("recommend");
            s.sales = j.getIntValue("sales");
            s.baseFav = j.getIntValue("favednum");
            shops.put(s.id, s);
        }
        for (JSONObject j : objects("products")) {
            Product p = new Product();
            p.id = j.getLongValue("id");
            p.shopId = j.getLongValue("shopId");
            p.categoryId = j.getIntValue("categoryId");
            p.name = j.getString("name");
            p.unit = j.getString("unit");
            p.desc = j.getString("desc");
            p.img = j.getString("img");
            p.likeCount = j.getIntValue("likeCount");
            p.sales = j.getIntValue("sales");
            p.unitPrice = money(j.getBigDecimal("unitPrice"));
            p.leastWeight = j.getBigDecimal("leastWeight");
            p.adding = j.getBigDecimal("adding");
            p.images.addAll(j.containsKey("images") ? j.getJSONArray("images").toJavaList(String.class) : List.of(p.img));
            JSONObject params = j.getJSONObject("params");
            if (params != null) {
                for (String k : params.keySet()) {
                    p.params.put(k, params.getString(k));
                }
            }
            JSONObject promo = j.getJSONObject("promotion");
            if (promo != null) {
                p.promoPrice = money(promo.getBigDecimal("price"));
                p.promoStock = promo.getBigDecimal("quantity");
                p.promoLimit = promo.getBigDecimal("limitByDay");
            }
            products.put(p.id, p);
        }
        for (JSONObject j : objects("hotWords")) {
            hotWords.put(j.getString("keyword"), j.getIntValue("count"));
        }
        for (JSONObject j : objects("comments")) {
            Comment c = new Comment();
            c.shopId = j.getLongValue("shopId");
            c.user = j.getString("user");
            c.star = j.getIntValue("star");
            c.satisfied = j.getIntValue("satisfied");
            c.text = j.getString("text");
            c.date = now - j.getIntValue("daysAgo") * DAY;
            c.products.addAll(j.getJSONArray("products").toJavaList(String.class));
            comments.add(c);
        }
        for (JSONObject j : objects("users")) {
            User u = new User();
            u.id = j.getLongValue("id");
            u.phone = j.getString("phone");
            u.password = j.getString("password");
            u.nickName = j.getString("nickName");
            u.avatar = j.getString("avatar");
            u.favourites.addAll(j.getJSONArray("favourites").toJavaList(Long.class));
            for (JSONObject a : j.getJSONArray("addresses").toJavaList(JSONObject.class)) {
                u.addresses.add(a);
                nextAddressId = Math.max(nextAddressId, a.getLongValue("id") + 1);
            }
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (JSONObject j : objects("orders")) {
            seedOrder(j, now);
        }
    }

    private void seedOrder(JSONObject j, long now) {
        User u = users.get(j.getLongValue("userId"));
        Shop s = shops.get(j.getLongValue("shopId"));
        Order o = new Order();
        o.id = j.getLongValue("id");
        nextOrderId = Math.max(nextOrderId, o.id + 1);
        o.userId = u.id;
        o.shopId = s.id;
        o.date = now - j.getIntValue("daysAgo") * DAY - 2 * 3600 * 1000L;
        o.timeBegin = o.date + 3600 * 1000L;
        o.timeEnd = o.date + 2 * 3600 * 1000L;
        o.orderNo = orderNo(o.date, o.id);
        o.status = j.getString("status");
        o.paymentType = j.getString("paymentType");
        o.paid = j.getBooleanValue("paid");
        o.deliveryType = j.getString("deliveryType");
        o.remark = j.getString("remark");
        o.address = orderAddress(u, j.getLongValue("addressId"));
        for (JSONArray item : j.getJSONArray("items").toJavaList(JSONArray.class)) {
            Line l = new Line();
            l.product = products.get(item.getLong(0));
            l.qty = item.getBigDecimal(1);
            l.price = l.product.unitPrice;
            o.lines.add(l);
        }
        o.subtotal = subtotal(o.lines);
        o.shipFee = "HOME_DELIVERY".equals(o.deliveryType) ? s.deliveryFee : money(BigDecimal.ZERO);
        o.discount = money(BigDecimal.ZERO);
        JSONObject c = j.getJSONObject("comment");
        if (c != null) {
            o.liked.addAll(c.getJSONArray("liked").toJavaList(Long.class));
            o.comment = comment(o, u, c.getIntValue("star"), c.getIntValue("satisfied"), c.getString("text"), o.date + DAY / 2);
        }
        JSONObject d = j.getJSONObject("decline");
        if (d != null) {
            o.decline = decline(o, d.getString("reason"), d.getString("status"), o.date + DAY / 2);
            if (o.paid) {
                o.refundStatus = "Approve".equals(d.getString("status")) ? "Done" : "New";
            }
        }
        orders.put(o.id, o);
    }

    List<JSONObject> objects(String key) {
        JSONArray a = seed.getJSONArray(key);
        return a == null ? new ArrayList<>() : a.toJavaList(JSONObject.class);
    }

    // ------------------------------------------------------------------ helpers

    static BigDecimal money(BigDecimal v) {
        return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal qty(BigDecimal v) {
        BigDecimal s = v.stripTrailingZeros();
        return s.scale() < 0 ? s.setScale(0) : s;
    }

    static String orderNo(long date, long id) {
        return String.format("%tY%<tm%<td%<tH%<tM%<tS%04d", date, id);
    }

    String abs(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Parses a posted position; null when it is missing or not a real place. */
    static double[] location(String lat, String lon) {
        try {
            double a = Double.parseDouble(lat.trim()), o = Double.parseDouble(lon.trim());
            if (Math.abs(a) < 0.0001 && Math.abs(o) < 0.0001 || Math.abs(a) > 90 || Math.abs(o) > 180) {
                return null;
            }
            return new double[] {a, o};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in metres (haversine). */
    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static double meters(Shop s, double[] at) {
        return at == null ? Double.MAX_VALUE : meters(at[0], at[1], s.lat, s.lon);
    }

    static String distanceText(Shop s, double[] at) {
        if (at == null) {
            return "";
        }
        double m = meters(s, at);
        return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
    }

    static <T> List<T> page(List<T> all, int beginRow, int pageSize) {
        int from = Math.max(0, beginRow), size = pageSize > 0 ? pageSize : 10;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }

    // ------------------------------------------------------------------ shops

    List<Comment> commentsOf(long shopId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.shopId == shopId) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong((Comment c) -> c.date).reversed());
        return list;
    }

    /** Average of the shop's comment stars, one decimal. */
    /** Stars in half steps ("4.5"), as the app's star rows show them. */
    BigDecimal star(Shop s) {
        List<Comment> list = commentsOf(s.id);
        BigDecimal star;
        if (list.isEmpty()) {
            star = s.baseStar == null ? new BigDecimal("5.0") : s.baseStar;
        } else {
            int sum = 0;
            for (Comment c : list) {
                sum += c.star;
            }
            star = BigDecimal.valueOf(sum).divide(BigDecimal.valueOf(list.size()), 3, RoundingMode.HALF_UP);
        }
        return star.multiply(BigDecimal.valueOf(2)).setScale(0, RoundingMode.HALF_UP).divide(BigDecimal.valueOf(2), 1, RoundingMode.UNNECESSARY);
    }

    int favedNum(Shop s) {
        int n = s.baseFav;
        for (User u : users.values()) {
            if (u.favourites.contains(s.id)) {
                n++;
            }
        }
        return n;
    }

    int saleAmount(Shop s) {
        int n = s.sales;
        for (Order o : orders.values()) {
            if (o.shopId == s.id && !"CANCELLED".equals(o.status)) {
                n++;
            }
        }
        return n;
    }

    /** Shop / DetailedShop / ShopResponses as the app reads them. */
    JSONObject shopJson(Shop s, User u, double[] at) {
        JSONObject j = new JSONObject(true);
        j.put("id", s.id);
        j.put("companyId", s.companyId);
        JSONObject company = companies.get(s.companyId);
        j.put("companyName", company == null ? "" : company.getString("name"));
        j.put("name", s.name);
        j.put("address", s.address);
        j.put("imgUrl", abs(s.logo));
        j.put("contactPhone", s.phone);
        j.put("notice", s.notice);
        j.put("latitude", s.lat);
        j.put("longitude", s.lon);
        j.put("distance", distanceText(s, at));
        j.put("openingStart", s.openingStart);
        j.put("openingEnd", s.openingEnd);
        j.put("deliveryFee", s.deliveryFee);
        j.put("deliveryLimitFee", s.deliveryLimitFee);
        j.put("supportDelivery", s.supportDelivery);
        j.put("star", star(s));
        j.put("status", s.status);
        j.put("totalSaleAmount", saleAmount(s));
        j.put("favednum", favedNum(s));
        j.put("favByCurUser", u != null && u.favourites.contains(s.id));
        return j;
    }

    List<JSONObject> shopsJson(List<Shop> list, User u, double[] at) {
        List<JSONObject> out = new ArrayList<>();
        for (Shop s : list) {
            out.add(shopJson(s, u, at));
        }
        return out;
    }

    /** Shops that pass the filter, ordered by the app's sort name (DEFAULT = nearest first). */
    List<Shop> sortedShops(Predicate<Shop> filter, String sort, double[] at) {
        List<Shop> list = new ArrayList<>();
        for (Shop s : shops.values()) {
            if (filter.test(s)) {
                list.add(s);
            }
        }
        Comparator<Shop> near = Comparator.comparingDouble((Shop s) -> meters(s, at)).thenComparingLong(s -> s.id);
        String key = sort == null ? "" : sort;
        switch (key) {
            case "BY_STAR":
            case "By_LIKED":
                list.sort(Comparator.comparing((Shop s) -> star(s)).reversed()
                        .thenComparing(Comparator.comparingInt((Shop s) -> favedNum(s)).reversed()).thenComparing(near));
                break;
            case "BY_SALES":
                list.sort(Comparator.comparingInt((Shop s) -> saleAmount(s)).reversed().thenComparing(near));
                break;
            default:
                list.sort(near);
        }
        return list;
    }

    // ------------------------------------------------------------------ products

    boolean promoActive(Product p) {
        return p.promoPrice != null && p.promoStock.signum() > 0;
    }

    /** Product (and the fields of SpecialPrice) as the app reads them. */
    JSONObject productJson(Product p, double[] at) {
        Shop s = shops.get(p.shopId);
        boolean promo = promoActive(p);
        JSONObject j = new JSONObject(true);
        j.put("id", p.id);
        j.put("shopId", p.shopId);
        j.put("shopName", s.name);
        j.put("categoryId", p.categoryId);
        j.put("categoryName", categories.get(p.categoryId));
        j.put("name", p.name);
        j.put("desc", p.desc);
        j.put("imgUrl", abs(p.img));
        j.put("unit", p.unit);
        j.put("unitPrice", promo ? p.promoPrice : p.unitPrice);
        j.put("initPrice", p.unitPrice);
        j.put("leastWeight", qty(p.leastWeight));
        j.put("adding", qty(p.adding));
        j.put("distance", distanceText(s, at));
        j.put("likeCount", p.likeCount);
        j.put("sales", p.sales);
        j.put("promotion_product", promo);
        j.put("promotion_quantity", promo ? qty(p.promoStock).toPlainString() : "0");
        j.put("promotion_limit_by_day", promo ? qty(p.promoLimit).toPlainString() : "0");
        j.put("deliveryLimitAmount", s.deliveryLimitFee.toPlainString());
        return j;
    }

    List<JSONObject> productsJson(List<Product> list, double[] at) {
        List<JSONObject> out = new ArrayList<>();
        for (Product p : list) {
            out.add(productJson(p, at));
        }
        return out;
    }

    // ------------------------------------------------------------------ pricing

    /** Quantity of a product this user bought today at its special price (cancelled orders aside). */
    BigDecimal boughtTodayAtSpecial(User u, Product p) {
        BigDecimal n = BigDecimal.ZERO;
        if (u == null) {
            return n;
        }
        long today = startOfToday();
        for (Order o : orders.values()) {
            if (o.userId == u.id && o.date >= today && !"CANCELLED".equals(o.status)) {
                for (Line l : o.lines) {
                    if (l.special && l.product.id == p.id) {
                        n = n.add(l.qty);
                    }
                }
            }
        }
        return n;
    }

    /**
     * Prices one cart line from the server's products: the special price applies up to the
     * remaining special stock and the per-day limit, the rest at the normal price.
     */
    List<Line> price(Product p, BigDecimal qty, User u) {
        List<Line> out = new ArrayList<>();
        BigDecimal special = BigDecimal.ZERO;
        if (promoActive(p)) {
            BigDecimal allowed = p.promoLimit.subtract(boughtTodayAtSpecial(u, p)).min(p.promoStock).max(BigDecimal.ZERO);
            special = qty.min(allowed);
        }
        if (special.signum() > 0) {
            out.add(line(p, special, p.promoPrice, true));
        }
        if (qty.compareTo(special) > 0) {
            out.add(line(p, qty.subtract(special), p.unitPrice, false));
        }
        return out;
    }

    private static Line line(Product p, BigDecimal qty, BigDecimal price, boolean special) {
        Line l = new Line();
        l.product = p;
        l.qty = qty;
        l.price = price;
        l.special = special;
        return l;
    }

    static BigDecimal subtotal(List<Line> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Line l : lines) {
            sum = sum.add(l.price.multiply(l.qty));
        }
        return money(sum);
    }

    /** Promotions of the seed that a cart of this shop with this subtotal and payment type may use, best first. */
    List<JSONObject> promotionsFor(long shopId, BigDecimal subtotal, String paymentType) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : objects("promotions")) {
            JSONArray shopIds = p.getJSONArray("shopIds");
            String pay = p.getString("paymentType");
            if (subtotal.compareTo(p.getBigDecimal("orderTotalAmount")) >= 0
                    && (shopIds == null || shopIds.contains((int) shopId) || shopIds.contains(shopId))
                    && (pay == null || pay.equals(paymentType))) {
                JSONObject j = new JSONObject(true);
                j.put("id", p.getLongValue("id"));
                j.put("displayName", p.getString("displayName"));
                j.put("orderTotalAmount", money(p.getBigDecimal("orderTotalAmount")));
                j.put("discountTotalAmount", money(p.getBigDecimal("discountTotalAmount")));
                out.add(j);
            }
        }
        out.sort(Comparator.comparing((JSONObject j) -> j.getBigDecimal("discountTotalAmount")).reversed());
        return out;
    }

    // ------------------------------------------------------------------ users, orders, comments

    JSONObject accountJson(User u, String token) {
        JSONObject j = new JSONObject(true);
        j.put("userId", u.id);
        j.put("userName", u.nickName);
        j.put("phone", u.phone);
        j.put("avatar", abs(u.avatar));
        j.put("token", token);
        return j;
    }

    String login(User u) {
        String token = newToken();
        tokens.put(token, u.id);
        return token;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    JSONObject defaultAddress(User u) {
        for (JSONObject a : u.addresses) {
            if (a.getBooleanValue("defaultSet")) {
                return a;
            }
        }
        return null;
    }

    JSONObject address(User u, long id) {
        for (JSONObject a : u.addresses) {
            if (a.getLongValue("id") == id) {
                return a;
            }
        }
        return null;
    }

    /** The consignee kept with an order: the address itself, or the user (empty address) for a pickup. */
    JSONObject orderAddress(User u, long addressId) {
        JSONObject a = address(u, addressId);
        JSONObject j = new JSONObject(true);
        j.put("id", a == null ? 0 : a.getLongValue("id"));
        j.put("defaultSet", false);
        j.put("contactName", a == null ? u.nickName : a.getString("contactName"));
        j.put("phone", a == null ? u.phone : a.getString("phone"));
        j.put("address", a == null ? "" : a.getString("address"));
        j.put("latitude", a == null ? "" : a.getString("latitude"));
        j.put("longitude", a == null ? "" : a.getString("longitude"));
        return j;
    }

    Comment comment(Order o, User u, int star, int satisfied, String text, long date) {
        Comment c = new Comment();
        c.shopId = o.shopId;
        c.orderId = o.id;
        c.user = mask(u);
        c.star = star;
        c.satisfied = satisfied;
        c.text = text;
        c.date = date;
        for (Line l : o.lines) {
            if (o.liked.contains(l.product.id) && !c.products.contains(l.product.name)) {
                c.products.add(l.product.name);
            }
        }
        comments.add(c);
        return c;
    }

    JSONObject decline(Order o, String reason, String status, long date) {
        JSONObject d = new JSONObject(true);
        d.put("id", nextDeclineId++);
        d.put("orderId", o.id);
        d.put("declineReason", reason);
        d.put("declineStatus", status);
        d.put("createDate", date);
        return d;
    }

    static String mask(User u) {
        String n = u.nickName == null || u.nickName.isEmpty() ? u.phone : u.nickName;
        return n.length() <= 1 ? n + "**" : n.charAt(0) + "**";
    }

    /** Comments / CommentResponseDTO as the app reads them. */
    static JSONObject commentJson(Comment c) {
        JSONObject j = new JSONObject(true);
        j.put("commentUser", c.user);
        j.put("star", c.star);
        j.put("satisfied", SATISFIED[Math.max(0, Math.min(3, c.satisfied))]);
        j.put("comment", c.text);
        j.put("commentDate", c.date);
        j.put("products", c.products);
        return j;
    }

    /** Order as the app reads it. */
    JSONObject orderJson(Order o) {
        Shop s = shops.get(o.shopId);
        JSONObject j = new JSONObject(true);
        j.put("id", o.id);
        j.put("orderNo", o.orderNo);
        j.put("orderDate", o.date);
        j.put("status", o.status);
        j.put("paymentType", o.paymentType);
        j.put("paid", o.paid);
        j.put("deliveryType", o.deliveryType);
        j.put("deliveryTimeBegin", o.timeBegin);
        j.put("deliveryTimeEnd", o.timeEnd);
        j.put("shopId", o.shopId);
        j.put("shopName", s.name);
        j.put("shopPhone", s.phone);
        j.put("address", o.address);
        j.put("comments", o.remark);
        j.put("commentsInfo", o.comment == null ? null : commentJson(o.comment));
        JSONArray items = new JSONArray();
        for (Line l : o.lines) {
            JSONObject i = new JSONObject(true);
            i.put("productId", l.product.id);
            i.put("productName", l.special ? l.product.name + "(特价)" : l.product.name);
            i.put("productPackage", l.product.unit);
            i.put("imgUrl", abs(l.product.img));
            i.put("salesPrice", l.price);
            i.put("orderQty", qty(l.qty));
            i.put("praised", o.liked.contains(l.product.id));
            items.add(i);
        }
        j.put("items", items);
        j.put("totalPrice", money(o.subtotal.add(o.shipFee)));
        j.put("shipFee", o.shipFee);
        j.put("discount", o.discount);
        j.put("payPrice", money(o.subtotal.add(o.shipFee).subtract(o.discount).max(BigDecimal.ZERO)));
        j.put("promotionNameList", o.promotionNames);
        j.put("promotionCouponNameList", o.couponNames);
        j.put("refundStatus", o.refundStatus);
        return j;
    }
}
