/*
 * Stand-in for the app's backend server, which is not to be had here (see README): part of a small
 * working replacement that answers the endpoints the app calls from seed data and in-memory state.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.BackendServer.ApiException;
import server.BackendServer.Call;
import server.Data.User;

/**
 * Backend stand-in: SMS codes (printed to stdout: the SMS gateway is not rebuilt), register,
 * login, passwords, profile, avatar upload, addresses and favourite shops.
 */
final class UserRoutes {

    private UserRoutes() {
    }

    static void register(BackendServer s) {
        s.api("POST /public/getsms_verification_code", UserRoutes::smsCode);
        s.api("POST /public/register_sms", UserRoutes::register);
        s.api("POST /public/register", UserRoutes::register);
        s.api("POST /public/login", UserRoutes::login);
        s.api("POST /public/oauth_login", UserRoutes::oauthLogin);
        s.login("POST /public/change_password", UserRoutes::changePassword);
        s.api("POST /public/changepwd_sms", UserRoutes::changePasswordBySms);
        s.login("POST /userinformation/edituser", UserRoutes::editUser);
        s.login("POST /image/upload", UserRoutes::upload);
        s.login("GET /address", c -> c.user().addresses);
        s.login("GET /address/getDefaultAddress", c -> c.data.defaultAddress(c.user()));
        s.login("GET /address/{id}", c -> address(c, c.var("id")));
        s.login("POST /address", UserRoutes::createAddress);
        s.login("PUT /address", UserRoutes::updateAddress);
        s.login("DELETE /address/{id}", UserRoutes::deleteAddress);
        s.login("POST /userinformation/favshops", UserRoutes::favourites);
        s.login("POST /userinformation/createfavshop", c -> c.user().favourites.add(ShopRoutes.shop(c.data, c.id("shopId", "店铺编号")).id) || true);
        s.login("POST /userinformation/deltefavshop", c -> c.user().favourites.remove(c.id("shopId", "店铺编号")) || true);
        s.login("POST /userinformation/deltefavshops", UserRoutes::deleteFavourites);
    }

    // ------------------------------------------------------------------ SMS, register, login

    static String phone(Call c, String key) {
        String phone = c.required(key, "手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiException(BackendServer.BAD_PARAM, "手机号格式不正确");
        }
        return phone;
    }

    static String password(Call c, String key) {
        String pwd = c.required(key, "密码");
        if (pwd.length() < 6) {
            throw new ApiException(BackendServer.BAD_PARAM, "密码至少6位");
        }
        return pwd;
    }

    /** smsType REGISTER_USER (phone not registered yet) or GET_PASSWORD (registered phone). */
    static Object smsCode(Call c) {
        String phone = phone(c, "phone"), type = c.required("smsType", "短信类型");
        User u = c.data.userByPhone(phone);
        if ("REGISTER_USER".equals(type)) {
            if (u != null) {
                throw new ApiException(BackendServer.ACCOUNT_EXISTS, "该手机号已注册，请直接登录");
            }
        } else if ("GET_PASSWORD".equals(type)) {
            if (u == null) {
                throw new ApiException(BackendServer.NOT_FOUND, "该手机号尚未注册");
            }
        } else {
            throw new ApiException(BackendServer.BAD_PARAM, "不支持的短信类型：" + type);
        }
        String code = String.format("%06d", c.data.random.nextInt(1000000));
        c.data.smsCodes.put(phone + "/" + type, new String[] {code, Long.toString(System.currentTimeMillis() + 10 * 60 * 1000L)});
        System.out.println("[短信] " + phone + " 的验证码：" + code + "（" + type + "，10分钟内有效）");
        return "验证码已发送";
    }

    static void checkSms(Call c, String phone, String type, String code) {
        String[] sent = c.data.smsCodes.get(phone + "/" + type);
        if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
            throw new ApiException(BackendServer.BAD_SMS_CODE, "验证码错误或已过期");
        }
        c.data.smsCodes.remove(phone + "/" + type);
    }

    /** RegisterRequest {userName = phone, password, smsCode} -> Account. */
    static Object register(Call c) {
        String phone = phone(c, "userName"), pwd = password(c, "password"), code = c.required("smsCode", "验证码");
        if (c.data.userByPhone(phone) != null) {
            throw new ApiException(BackendServer.ACCOUNT_EXISTS, "该手机号已注册，请直接登录");
        }
        checkSms(c, phone, "REGISTER_USER", code);
        User u = newUser(c.data, phone, "鲜友" + phone.substring(7));
        u.password = pwd;
        return c.data.accountJson(u, c.data.login(u));
    }

    static User newUser(Data d, String phone, String nickName) {
        User u = new User();
        u.id = d.nextUserId++;
        u.phone = phone;
        u.nickName = nickName;
        u.avatar = "/img/avatar_default.png";
        d.users.put(u.id, u);
        return u;
    }

    /** LoginRequest {userName = phone, password} -> Account (the app reads it as JSON text). */
    static Object login(Call c) {
        String phone = c.required("userName", "手机号"), pwd = c.required("password", "密码");
        User u = c.data.userByPhone(phone);
        if (u == null) {
            throw new ApiException(BackendServer.NOT_FOUND, "该手机号尚未注册");
        }
        if (!pwd.equals(u.password)) {
            throw new ApiException(BackendServer.BAD_PASSWORD, "密码错误");
        }
        return c.data.accountJson(u, c.data.login(u));
    }

    /** OauthloginRequest {source, openid, accessToken}: the user of that open id, made at the first login. */
    static Object oauthLogin(Call c) {
        String key = c.required("source", "登录来源") + ":" + c.required("openid", "openid");
        c.required("accessToken", "accessToken");
        User found = null;
        for (User u : c.data.users.values()) {
            found = key.equals(u.oauthKey) ? u : found;
        }
        if (found == null) {
            found = newUser(c.data, "", c.str("source") + "用户" + (c.data.nextUserId));
            found.oauthKey = key;
        }
        return c.data.accountJson(found, c.data.login(found));
    }

    static Object changePassword(Call c) {
        User u = c.user();
        if (!c.required("oldPassword", "原密码").equals(u.password)) {
            throw new ApiException(BackendServer.BAD_PASSWORD, "原密码错误");
        }
        u.password = password(c, "newPassword");
        return success();
    }

    /** SmsUpPasswordRequest {userName = phone, newPassword, smsRecordNum = the SMS code}. */
    static Object changePasswordBySms(Call c) {
        String phone = phone(c, "userName"), pwd = password(c, "newPassword"), code = c.required("smsRecordNum", "验证码");
        User u = c.data.userByPhone(phone);
        if (u == null) {
            throw new ApiException(BackendServer.NOT_FOUND, "该手机号尚未注册");
        }
        checkSms(c, phone, "GET_PASSWORD", code);
        u.password = pwd;
        return success();
    }

    static JSONObject success() {
        JSONObject j = new JSONObject();
        j.put("success", true);
        return j;
    }

    /** UserInfoRequest {nickName, avatar}; an empty avatar keeps the old one. */
    static Object editUser(Call c) {
        String nick = c.required("nickName", "昵称");
        if (nick.length() > 15) {
            throw new ApiException(BackendServer.BAD_PARAM, "昵称不能超过15个字");
        }
        c.user().nickName = nick;
        if (!c.str("avatar").isEmpty()) {
            c.user().avatar = c.str("avatar");
        }
        return true;
    }

    /** multipart/form-data with the file in part "file" and its suffix in part "suffix" -> ImageInfo. */
    static Object upload(Call c) {
        String type = c.headers.getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new ApiException(BackendServer.BAD_PARAM, "请以multipart/form-data上传图片");
        }
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        String suffix = "jpg";
        int pos = indexOf(c.body, delimiter, 0);
        while (pos >= 0) {
            int headEnd = indexOf(c.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = indexOf(c.body, delimiter, pos + delimiter.length);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(c.body, pos, headEnd - pos, StandardCharsets.UTF_8);
            byte[] part = java.util.Arrays.copyOfRange(c.body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            if (head.contains("name=\"file\"")) {
                file = part;
            } else if (head.contains("name=\"suffix\"") && part.length > 0) {
                suffix = new String(part, StandardCharsets.UTF_8).trim().replace(".", "");
            }
            pos = next;
        }
        if (file == null || file.length == 0) {
            throw new ApiException(BackendServer.BAD_PARAM, "没有收到图片文件");
        }
        int id = c.data.uploads.size() + 1;
        String name = c.user().id + "_" + id + "." + (suffix.matches("[A-Za-z0-9]{1,5}") ? suffix : "jpg");
        c.data.uploads.put(name, file);
        JSONObject j = new JSONObject(true);
        j.put("imgUrl", c.data.abs("/img/upload/" + name));
        j.put("imgServerId", id);
        return j;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ addresses

    static JSONObject address(Call c, long id) {
        JSONObject a = c.data.address(c.user(), id);
        if (a == null) {
            throw new ApiException(BackendServer.NOT_FOUND, "地址不存在：" + id);
        }
        return a;
    }

    /** Copies the posted fields; contact, phone and address must stay non-empty. */
    static void fill(Call c, JSONObject a, boolean isNew) {
        String[][] fields = {{"contactName", "联系人"}, {"phone", "联系电话"}, {"address", "详细地址"}};
        for (String[] f : fields) {
            if (isNew || c.json().containsKey(f[0])) {
                a.put(f[0], c.required(f[0], f[1]));
            }
        }
        for (String key : new String[] {"latitude", "longitude"}) {
            if (isNew || c.json().containsKey(key)) {
                a.put(key, c.str(key));
            }
        }
    }

    /** Exactly one default per user: the given one, else the current one, else the first. */
    static void setDefault(User u, JSONObject chosen) {
        JSONObject keep = chosen != null ? chosen : u.addresses.stream()
                .filter(a -> a.getBooleanValue("defaultSet")).findFirst().orElse(u.addresses.isEmpty() ? null : u.addresses.get(0));
        for (JSONObject a : u.addresses) {
            a.put("defaultSet", a == keep);
        }
    }

    static Object createAddress(Call c) {
        JSONObject a = new JSONObject(true);
        fill(c, a, true);
        a.put("id", c.data.nextAddressId++);
        a.put("defaultSet", false);
        c.user().addresses.add(a);
        setDefault(c.user(), "true".equals(c.str("defaultSet")) ? a : null);
        return a;
    }

    static Object updateAddress(Call c) {
        JSONObject a = address(c, c.id("id", "地址编号"));
        fill(c, a, false);
        setDefault(c.user(), "true".equals(c.str("defaultSet")) ? a : null);
        return a;
    }

    static Object deleteAddress(Call c) {
        c.user().addresses.remove(address(c, c.var("id")));
        setDefault(c.user(), null);
        return true;
    }

    // ------------------------------------------------------------------ favourites

    /** Favourite shops, the latest first. */
    static Object favourites(Call c) {
        List<Data.Shop> list = new ArrayList<>();
        for (Long id : c.user().favourites) {
            list.add(c.data.shops.get(id));
        }
        Collections.reverse(list);
        return c.data.shopsJson(c.page(list), c.user, null);
    }

    static Object deleteFavourites(Call c) {
        JSONArray ids = c.json().getJSONArray("shopIds");
        if (ids == null || ids.isEmpty()) {
            throw new ApiException(BackendServer.BAD_PARAM, "请选择要删除的店铺");
        }
        for (Object id : ids) {
            c.user().favourites.remove(Long.valueOf(id.toString()));
        }
        return true;
    }
}
