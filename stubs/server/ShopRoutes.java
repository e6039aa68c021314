/*
 * Stand-in for the app's backend server, which is not to be had here (see README): part of a small
 * working replacement that answers the endpoints the app calls from seed data and in-memory state.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.ApiException;
import server.BackendServer.Call;
import server.Data.Product;
import server.Data.Shop;

/**
 * Backend stand-in: home page, templates, version, usage log, crash files, shops, products, comments, brands
 * (/market/...) and search.
 */
final class ShopRoutes {

    private ShopRoutes() {
    }

    static void register(BackendServer s) {
        s.api("POST /public/homepage", ShopRoutes::homepage);
        s.api("GET /homelayout/getnewest", c -> template(c, "HOME"));
        s.api("GET /homelayout/get/{channelName}", c -> template(c, c.vars.get("channelName")));
        s.api("GET /ver/customer", ShopRoutes::version);
        s.api("POST /appused/create", ShopRoutes::usedLog);
        s.api("POST /crash/upload", ShopRoutes::crashLog);
        s.api("POST /shop/nearby", ShopRoutes::nearbyShops);
        s.api("GET /shop/{id}", c -> c.data.shopJson(shop(c.data, c.var("id")), c.user, null));
        s.api("GET /shop/detail/{id}", ShopRoutes::shopDetail);
        s.api("POST /shop/products", ShopRoutes::shopProducts);
        s.api("POST /comment/list", ShopRoutes::comments);
        s.api("POST /product/nearby", ShopRoutes::nearbyProducts);
        s.api("POST /product/nearbyspecialprice", ShopRoutes::specialPrices);
        s.api("GET /product/{id}", c -> c.data.productJson(product(c.data, c.var("id")), null));
        s.api("POST /productInformation/getproductdetaillist", ShopRoutes::productDetail);
        s.api("GET /public/timefresh", ShopRoutes::seasonGreens);
        s.api("POST /market/list/companies", ShopRoutes::companies);
        s.api("POST /market/list/shops", c -> companyShops(c, null));
        s.api("POST /market/list/shopList", c -> companyShops(c, c.location()));
        s.api("POST /market/rec/shopList", ShopRoutes::recommendedShops);
        s.api("POST /market/rec/brandsInfo", ShopRoutes::brandsInfo);
        s.api("POST /search/like_keywords", ShopRoutes::keywords);
        s.api("POST /shop/likeBySort", ShopRoutes::searchShops);
    }

    static Shop shop(Data d, long id) {
        Shop s = d.shops.get(id);
        if (s == null) {
            throw new ApiException(BackendServer.NOT_FOUND, "店铺不存在：" + id);
        }
        return s;
    }

    static Product product(Data d, long id) {
        Product p = d.products.get(id);
        if (p == null) {
            throw new ApiException(BackendServer.NOT_FOUND, "商品不存在：" + id);
        }
        return p;
    }

    /** Turns the image paths of seed JSON (templates, banners) into URLs of this server. */
    static Object withUrls(Data d, Object o) {
        if (o instanceof JSONObject) {
            JSONObject j = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                boolean image = e.getKey().equals("imageUrl") && e.getValue() instanceof String;
                j.put(e.getKey(), image ? d.abs((String) e.getValue()) : withUrls(d, e.getValue()));
            }
            return j;
        }
        if (o instanceof JSONArray) {
            JSONArray a = new JSONArray();
            for (Object x : (JSONArray) o) {
                a.add(withUrls(d, x));
            }
            return a;
        }
        return o;
    }

    // ------------------------------------------------------------------ home, templates, misc

    static Object homepage(Call c) {
        double[] at = c.location();
        JSONObject j = new JSONObject(true);
        j.put("homeImageList", withUrls(c.data, c.data.seed.getJSONArray("homeImages")));
        List<Shop> shops = c.data.sortedShops(s -> true, c.str("sort"), at);
        j.put("shopResponses", c.data.shopsJson(c.page(shops), c.user, at));
        return j;
    }

    static Object template(Call c, String name) {
        for (JSONObject t : c.data.objects("templates")) {
            if (t.getString("name").equalsIgnoreCase(name)) {
                JSONObject j = new JSONObject(true);
                j.put("templateName", t.getString("name"));
                j.put("templateTitle", t.getString("templateTitle"));
                j.put("templateList", withUrls(c.data, t.getJSONArray("templateList")));
                return j;
            }
        }
        throw new ApiException(BackendServer.NOT_FOUND, "频道不存在：" + name);
    }

    static Object version(Call c) {
        JSONObject v = c.data.seed.getJSONObject("appVersion").clone();
        v.put("url", c.data.abs(v.getString("url")));
        return v;
    }

    static Object usedLog(Call c) {
        JSONObject log = new JSONObject(true);
        log.put("id", (long) c.data.usedLogs.size() + 1);
        log.putAll(c.json());
        log.put("imeiHeader", c.headers.getFirst("imei"));
        log.put("userId", c.user == null ? null : c.user.id);
        log.put("time", System.currentTimeMillis());
        c.data.usedLogs.add(log);
        return log.getLong("id");
    }

    /** multipart/form-data: the crash file in part "file", the app type in part "appType" -> id. */
    static Object crashLog(Call c) {
        String type = c.headers.getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new ApiException(BackendServer.BAD_PARAM, "请以multipart/form-data上传文件");
        }
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        JSONObject log = new JSONObject(true);
        int pos = UserRoutes.indexOf(c.body, delimiter, 0);
        while (pos >= 0) {
            int headEnd = UserRoutes.indexOf(c.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = UserRoutes.indexOf(c.body, delimiter, pos + delimiter.length);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(c.body, pos, headEnd - pos, StandardCharsets.UTF_8);
            String part = new String(c.body, headEnd + 4, Math.max(0, next - 2 - headEnd - 4), StandardCharsets.UTF_8);
            if (head.contains("name=\"file\"")) {
                log.put("content", part);
            } else if (head.contains("name=\"appType\"")) {
                log.put("appType", part.trim());
            }
            pos = next;
        }
        if (log.getString("content") == null) {
            throw new ApiException(BackendServer.BAD_PARAM, "没有收到文件");
        }
        log.put("id", (long) c.data.crashLogs.size() + 1);
        log.put("time", System.currentTimeMillis());
        c.data.crashLogs.add(log);
        return log.getLong("id");
    }

    // ------------------------------------------------------------------ shops

    /** deliveryInfo 1 = any fee, 2 = no delivery fee, 3 = no minimum order; sortValue = radius in metres (0 = all). */
    static Object nearbyShops(Call c) {
        double[] at = c.location();
        int radius = c.integer("sortValue", 0), delivery = c.integer("deliveryInfo", 1);
        List<Shop> list = c.data.sortedShops(s -> (radius <= 0 || at == null || Data.meters(s, at) <= radius)
                && (delivery != 2 || s.deliveryFee.signum() == 0)
                && (delivery != 3 || s.deliveryLimitFee.signum() == 0), c.str("sort"), at);
        return c.data.shopsJson(c.page(list), c.user, at);
    }

    static Object shopDetail(Call c) {
        Shop s = shop(c.data, c.var("id"));
        JSONObject j = c.data.shopJson(s, c.user, null);
        int[] satisfied = new int[4];
        List<Data.Comment> all = c.data.commentsOf(s.id);
        for (Data.Comment m : all) {
            satisfied[Math.max(1, Math.min(3, m.satisfied))]++;
        }
        j.put("verySatisfied", satisfied[3]);
        j.put("generalSatisfied", satisfied[2]);
        j.put("dissatisfied", satisfied[1]);
        j.put("commentCount", all.size());
        JSONArray latest = new JSONArray();
        for (Data.Comment m : Data.page(all, 0, 2)) {
            latest.add(Data.commentJson(m));
        }
        j.put("comments", latest);
        return j;
    }

    /** The shop's menu: hours, fees, its categories and all its products. */
    static Object shopProducts(Call c) {
        Shop s = shop(c.data, c.id("id", "店铺编号"));
        JSONObject j = c.data.shopJson(s, c.user, c.location());
        j.put("openingStart", s.openingStart + ":00"); // ShopProductsResult's hours are read as HH:mm:ss (ConfirmOrderActivity)
        j.put("openingEnd", s.openingEnd + ":00");
        Map<Integer, JSONObject> categories = new LinkedHashMap<>();
        List<Product> list = new ArrayList<>();
        for (Product p : c.data.products.values()) {
            if (p.shopId == s.id) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingInt((Product p) -> p.categoryId).thenComparingLong(p -> p.id));
        for (Product p : list) {
            JSONObject cat = categories.computeIfAbsent(p.categoryId, id -> {
                JSONObject x = new JSONObject(true);
                x.put("id", id);
                x.put("name", c.data.categories.get(id));
                x.put("productCount", 0);
                return x;
            });
            cat.put("productCount", cat.getIntValue("productCount") + 1);
        }
        j.put("categories", new ArrayList<>(categories.values()));
        j.put("products", c.data.productsJson(list, null));
        return j;
    }

    static Object comments(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (Data.Comment m : c.page(c.data.commentsOf(shop(c.data, c.id("shopId", "店铺编号")).id))) {
            out.add(Data.commentJson(m));
        }
        return out;
    }

    // ------------------------------------------------------------------ products

    /** Products of the shops, nearest shop first. */
    static List<Product> nearbyProducts(Data d, double[] at, java.util.function.Predicate<Product> filter) {
        List<Product> list = new ArrayList<>();
        for (Product p : d.products.values()) {
            if (filter.test(p)) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingDouble((Product p) -> Data.meters(d.shops.get(p.shopId), at)).thenComparingLong(p -> p.id));
        return list;
    }

    /** categoryId 0 = all categories. */
    static Object nearbyProducts(Call c) {
        double[] at = c.location();
        int category = c.integer("categoryId", 0);
        return c.data.productsJson(c.page(nearbyProducts(c.data, at, p -> category == 0 || p.categoryId == category)), at);
    }

    static Object specialPrices(Call c) {
        double[] at = c.location();
        return c.data.productsJson(c.page(nearbyProducts(c.data, at, c.data::promoActive)), at);
    }

    static Object productDetail(Call c) {
        Product p = product(c.data, c.id("productId", "商品编号"));
        Shop s = c.data.shops.get(p.shopId);
        JSONObject detail = c.data.productJson(p, null);
        detail.put("openTime", s.openingStart);
        detail.put("closeTime", s.openingEnd);
        detail.put("deliveryFee", s.deliveryFee.toPlainString());
        detail.put("deliveryLimitamount", s.deliveryLimitFee.toPlainString());
        JSONArray images = new JSONArray();
        for (String img : p.images) {
            JSONObject i = new JSONObject();
            i.put("imagepath", c.data.abs(img));
            images.add(i);
        }
        JSONArray params = new JSONArray();
        for (Map.Entry<String, String> e : p.params.entrySet()) {
            JSONObject i = new JSONObject(true);
            i.put("productKey", e.getKey());
            i.put("productValue", e.getValue());
            params.add(i);
        }
        JSONObject j = new JSONObject(true);
        j.put("productdetail", detail);
        j.put("productimagelist", images);
        j.put("productInformations", params);
        return j;
    }

    /** Seasonal greens, each with the number of products on sale under its name. */
    static Object seasonGreens(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : c.data.objects("seasonGreens")) {
            int n = 0;
            for (Product p : c.data.products.values()) {
                n += Data.contains(p.name, g.getString("name")) ? 1 : 0;
            }
            JSONObject j = new JSONObject(true);
            j.put("name", g.getString("name"));
            j.put("imageUrl", c.data.abs(g.getString("image")));
            j.put("productCount", n);
            out.add(j);
        }
        return out;
    }

    // ------------------------------------------------------------------ brands

    static JSONObject companyJson(Data d, JSONObject co) {
        JSONObject j = new JSONObject(true);
        j.put("id", co.getLongValue("id"));
        j.put("name", co.getString("name"));
        j.put("logoUrl", d.abs(co.getString("logo")));
        int n = 0;
        for (Shop s : d.shops.values()) {
            n += s.companyId == co.getLongValue("id") ? 1 : 0;
        }
        j.put("shopCount", n);
        return j;
    }

    /** companyId 0 = all brands. */
    static Object companies(Call c) {
        long id = c.integer("companyId", 0);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject co : c.data.companies.values()) {
            if (id == 0 || co.getLongValue("id") == id) {
                out.add(companyJson(c.data, co));
            }
        }
        return c.page(out);
    }

    static Object companyShops(Call c, double[] at) {
        long id = c.id("companyId", "品牌编号");
        if (!c.data.companies.containsKey(id)) {
            throw new ApiException(BackendServer.NOT_FOUND, "品牌不存在：" + id);
        }
        return c.data.shopsJson(c.page(c.data.sortedShops(s -> s.companyId == id, "", at)), c.user, at);
    }

    static List<Shop> recommended(Call c, double[] at) {
        int company = c.integer("companyId", 0);
        return c.data.sortedShops(s -> s.recommend && (company == 0 || s.companyId == company), c.str("sort"), at);
    }

    static Object recommendedShops(Call c) {
        double[] at = c.location();
        return c.data.shopsJson(c.page(recommended(c, at)), c.user, at);
    }

    static Object brandsInfo(Call c) {
        double[] at = c.location();
        List<JSONObject> companies = new ArrayList<>();
        for (JSONObject co : c.data.companies.values()) {
            if (co.getBooleanValue("recommend")) {
                companies.add(companyJson(c.data, co));
            }
        }
        JSONObject j = new JSONObject(true);
        j.put("recommendCompanies", companies);
        j.put("recommendShops", c.data.shopsJson(c.page(recommended(c, at)), c.user, at));
        return j;
    }

    // ------------------------------------------------------------------ search

    /** Empty keyword: hot words; else suggestions from hot words, products, shops and brands. */
    static Object keywords(Call c) {
        String kw = c.str("keyword");
        Map<String, Integer> found = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : c.data.hotWords.entrySet()) {
            if (kw.isEmpty() || Data.contains(e.getKey(), kw)) {
                found.put(e.getKey(), e.getValue());
            }
        }
        if (!kw.isEmpty()) {
            for (Product p : c.data.products.values()) {
                if (Data.contains(p.name, kw)) {
                    found.merge(p.name, p.sales / 10, Math::max);
                }
            }
            for (Shop s : c.data.shops.values()) {
                if (Data.contains(s.name, kw)) {
                    found.merge(s.name, 0, Math::max);
                }
            }
            for (JSONObject co : c.data.companies.values()) {
                if (Data.contains(co.getString("name"), kw)) {
                    found.merge(co.getString("name"), 0, Math::max);
                }
            }
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(found.entrySet());
        list.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        List<String> marketing = new ArrayList<>();
        for (JSONObject h : c.data.objects("hotWords")) {
            if (h.getBooleanValue("marketing")) {
                marketing.add(h.getString("keyword"));
            }
        }
        JSONArray words = new JSONArray();
        long id = 1;
        for (Map.Entry<String, Integer> e : c.page(list)) {
            JSONObject w = new JSONObject(true);
            w.put("id", id++);
            w.put("keyword", e.getKey());
            w.put("searchCount", e.getValue());
            w.put("marketing", marketing.contains(e.getKey()));
            words.add(w);
        }
        JSONObject j = new JSONObject(true);
        j.put("searchWord", kw);
        j.put("keywords", words);
        return j;
    }

    /** searchType COMPANY_SHOP: shop or brand names; SHOP_PRODUCT: shop or product names; ALL: any. */
    static Object searchShops(Call c) {
        String kw = c.str("keyword"), type = c.str("searchType");
        double[] at = c.location();
        if (!kw.isEmpty()) {
            c.data.hotWords.merge(kw, 1, Integer::sum);
        }
        List<Shop> list = c.data.sortedShops(s -> {
            if (kw.isEmpty() || Data.contains(s.name, kw)) {
                return true;
            }
            JSONObject co = c.data.companies.get(s.companyId);
            boolean brand = co != null && Data.contains(co.getString("name"), kw);
            boolean product = false;
            for (Product p : c.data.products.values()) {
                product |= p.shopId == s.id && Data.contains(p.name, kw);
            }
            return "COMPANY_SHOP".equals(type) ? brand : "SHOP_PRODUCT".equals(type) ? product : brand || product;
        }, c.str("sort"), at);
        return c.data.shopsJson(c.page(list), c.user, at);
    }
}
