package cn.raldavel.fresh.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.raldavel.fresh.common.account.LoginService;
import cn.raldavel.fresh.common.cons.ErrorCode;
import cn.raldavel.fresh.common.dto.RegisterRequest;
import cn.raldavel.fresh.common.dto.SmsUpPasswordRequest;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.entity.SimpleOrderItem;
import cn.raldavel.fresh.common.entity.UserSmsVerificationRequest;
import cn.raldavel.fresh.common.entity.market.MarketCompany;
import cn.raldavel.fresh.common.entity.market.MarketRequest;
import cn.raldavel.fresh.common.entity.pay.PaymentChannel;
import cn.raldavel.fresh.common.entity.pay.PaymentRequest;
import cn.raldavel.fresh.common.dto.ChangePasswordResult;
import cn.raldavel.fresh.common.dto.LoginRequest;
import cn.raldavel.fresh.common.request.FavshopRequest;
import cn.raldavel.fresh.common.service.address.AddressService;
import cn.raldavel.fresh.common.service.address.CustomerAddress;
import cn.raldavel.fresh.common.service.market.MarketService;
import cn.raldavel.fresh.common.entity.OrderCancelResponse;
import cn.raldavel.fresh.common.service.order.OrderCreateRequest;
import cn.raldavel.fresh.common.service.order.OrderListRequest;
import cn.raldavel.fresh.common.service.order.OrderService;
import cn.raldavel.fresh.common.service.order.PaymentService;
import cn.raldavel.fresh.common.service.shop.ShopNearbyRequest;
import cn.raldavel.fresh.common.service.shop.ShopService;
import cn.raldavel.fresh.common.service.version.AppVersion;
import cn.raldavel.fresh.common.service.version.VersionService;
import cn.raldavel.fresh.common.utils.OrderStatus;
import cn.raldavel.fresh.TestBackend;
import server.BackendServer;

/** The backend stand-in, reached through the app's own service interfaces. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    private <S> S api(Class<S> type) {
        return ServiceUtils.getService(ctx, type);
    }

    private void login(String phone, String password) throws Exception {
        Answer<String> a = new Answer<String>() {};
        api(LoginApi.class).login(loginRequest(phone, password), a);
        Account account = com.alibaba.fastjson.JSON.parseObject(a.await().result, Account.class);
        LoginService.saveUserInfo(ctx, account);
    }

    private static LoginRequest loginRequest(String phone, String password) {
        LoginRequest r = new LoginRequest();
        r.setUserName(phone);
        r.setPassword(password);
        return r;
    }

    @Test
    public void registerAndChangePasswordBySmsCode() throws Exception {
        String phone = "13900000001";
        Answer<String> sms = new Answer<String>() {};
        String code = captureSms(phone, "REGISTER_USER", sms);
        assertEquals(0, sms.code);

        Answer<Account> wrong = new Answer<Account>() {};
        api(LoginApi.class).registerByPhone(new RegisterRequest(phone, "abc123", code.equals("000000") ? "111111" : "000000"), wrong);
        assertEquals(1004, wrong.await().code);

        Answer<Account> ok = new Answer<Account>() {};
        api(LoginApi.class).registerByPhone(new RegisterRequest(phone, "abc123", code), ok);
        assertNotNull(ok.await().result);
        assertFalse(ok.result.getToken().isEmpty());

        String reset = captureSms(phone, "GET_PASSWORD", new Answer<String>() {});
        Answer<ChangePasswordResult> changed = new Answer<ChangePasswordResult>() {};
        api(LoginApi.class).updatePasswordBySmsCode(new SmsUpPasswordRequest(phone, "new456", reset), changed);
        assertTrue(changed.await().result.getSuccess());

        Answer<String> old = new Answer<String>() {};
        api(LoginApi.class).login(loginRequest(phone, "abc123"), old);
        assertEquals(1005, old.await().code);
        Answer<String> empty = new Answer<String>() {};
        api(LoginApi.class).login(loginRequest(phone, ""), empty);
        assertEquals(1002, empty.await().code);
        login(phone, "new456");
        assertTrue(new LoginService(ctx).isLogin(ctx));
    }

    private String captureSms(String phone, String type, Answer<String> answer) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            api(LoginApi.class).getSmsCode(new UserSmsVerificationRequest(phone, "127.0.0.1", "imei", type), answer);
            answer.await();
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile(phone + "\\D+(\\d{4,6})").matcher(log.toString("UTF-8"));
        assertTrue(log.toString("UTF-8"), m.find());
        return m.group(1);
    }

    @Test
    public void userDataNeedsALogin() throws Exception {
        Answer<List<CustomerAddress>> a = new Answer<List<CustomerAddress>>() {};
        api(AddressService.class).list(a);
        assertEquals(ErrorCode.NOT_LOGIN, a.await().code);
    }

    @Test
    public void nearbyShopsAreSortedByDistanceAndPaged() throws Exception {
        ShopNearbyRequest req = new ShopNearbyRequest();
        req.setLatitude("31.2304");
        req.setLongitude("121.4737");
        req.setBeginRow(0);
        req.setPageSize(3);
        Answer<List<Shop>> first = new Answer<List<Shop>>() {};
        api(ShopService.class).nearby(req, first);
        assertEquals(3, first.await().result.size());
        req.setBeginRow(3);
        Answer<List<Shop>> next = new Answer<List<Shop>>() {};
        api(ShopService.class).nearby(req, next);
        assertFalse(next.await().result.get(0).getId().equals(first.result.get(0).getId()));
        assertTrue(meters(first.result.get(0)) <= meters(first.result.get(2)));
        assertTrue(meters(first.result.get(2)) <= meters(next.result.get(0)));
    }

    static double meters(Shop s) {
        String d = s.getDistance();
        return d.endsWith("km") ? Double.parseDouble(d.replace("km", "")) * 1000 : Double.parseDouble(d.replace("m", ""));
    }

    @Test
    public void brandsAndVersion() throws Exception {
        MarketRequest req = new MarketRequest();
        req.setPageSize(20);
        Answer<List<MarketCompany>> companies = new Answer<List<MarketCompany>>() {};
        api(MarketService.class).companies(req, companies);
        assertFalse(companies.await().result.isEmpty());
        Answer<AppVersion> version = new Answer<AppVersion>() {};
        api(VersionService.class).customerAppVersion(version);
        assertEquals(2102, version.await().result.getVersionCode());
    }

    @Test
    public void addressesKeepOneDefaultAndFavouritesFollowTheUser() throws Exception {
        login("13800000000", "123456");
        CustomerAddress address = new CustomerAddress();
        address.setContactName("李四");
        address.setPhone("13800000001");
        address.setAddress("上海市黄浦区南京东路1号");
        address.setDefaultSet(true);
        Answer<CustomerAddress> created = new Answer<CustomerAddress>() {};
        api(AddressService.class).create(address, created);
        long id = created.await().result.getId();
        Answer<List<CustomerAddress>> all = new Answer<List<CustomerAddress>>() {};
        api(AddressService.class).list(all);
        int defaults = 0;
        for (CustomerAddress a : all.await().result) defaults += a.isDefaultSet() ? 1 : 0;
        assertEquals(1, defaults);
        Answer<CustomerAddress> def = new Answer<CustomerAddress>() {};
        api(AddressService.class).getDefailtAddress(def);
        assertEquals(id, def.await().result.getId());

        FavshopRequest fav = new FavshopRequest();
        fav.setShopId(5L);
        Answer<Boolean> added = new Answer<Boolean>() {};
        api(ShopService.class).createfavshop(fav, added);
        assertTrue(added.await().result);
        FavshopRequest page = new FavshopRequest();
        page.setPageSize(20);
        Answer<List<Shop>> favs = new Answer<List<Shop>>() {};
        api(ShopService.class).getmyfavesList(page, favs);
        boolean found = false;
        for (Shop s : favs.await().result) found |= s.getId() == 5L;
        assertTrue(found);
    }

    @Test
    public void orderIsPricedByTheServerListedAndCancelled() throws Exception {
        login("13800000000", "123456");
        SimpleOrderItem item = new SimpleOrderItem();
        item.setProductId(102);
        item.setQuantity("10");
        OrderCreateRequest req = new OrderCreateRequest();
        req.setProducts(Arrays.asList(item));
        req.setDeliveryType("ONESELF");
        req.setPayType("ONLINE");
        Answer<Order> created = new Answer<Order>() {};
        api(OrderService.class).create(req, created);
        Order order = created.await().result;
        assertNotNull(created.message, order);
        assertEquals(OrderStatus.AWAIT_PAY.name(), order.getStatus());
        assertEquals(0, order.getShipFee().compareTo(BigDecimal.ZERO));
        assertEquals(0, order.getTotalPrice().compareTo(order.getItems().get(0).getSalesPrice().multiply(new BigDecimal("10"))));

        OrderListRequest list = new OrderListRequest();
        list.setOrderStatus(OrderStatus.AWAIT_PAY);
        list.setPageSize(20);
        Answer<List<Order>> waiting = new Answer<List<Order>>() {};
        api(OrderService.class).list(list, waiting);
        boolean listed = false;
        for (Order o : waiting.await().result) listed |= o.getId() == order.getId();
        assertTrue(listed);

        Answer<String> charge = new Answer<String>() {};
        api(PaymentService.class).charge(new PaymentRequest(order.getId(), "alipay", "127.0.0.1"), charge);
        assertTrue(charge.await().result.contains(order.getOrderNo()));

        Answer<OrderCancelResponse> cancelled = new Answer<OrderCancelResponse>() {};
        api(OrderService.class).cancelNew(order.getId(), cancelled);
        assertEquals(0, cancelled.await().code);
        Answer<Order> again = new Answer<Order>() {};
        api(OrderService.class).get(order.getId(), again);
        assertEquals(OrderStatus.CANCELLED.name(), again.await().result.getStatus());
    }
}
