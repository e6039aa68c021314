/*
 * Declares the account calls: registration, login, third-party login, token check, password
 * changes and SMS codes. Each method takes a request object, except checkToken, plus a callback
 * typed with its expected result. Every call uses POST, either by the Api default or written out
 * explicitly.
 */
package cn.raldavel.fresh.common.service;

import cn.raldavel.fresh.common.dto.ChangePasswordResult;
import cn.raldavel.fresh.common.dto.LoginRequest;
import cn.raldavel.fresh.common.dto.OauthloginRequest;
import cn.raldavel.fresh.common.dto.RegisterRequest;
import cn.raldavel.fresh.common.dto.SmsUpPasswordRequest;
import cn.raldavel.fresh.common.dto.UpPasswordRequest;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.entity.UserSmsVerificationRequest;

import com.lidroid.xutils.http.client.HttpRequest;

public interface LoginApi {
    @Api(value = "/public/register")
    void register(RegisterRequest request, BussinessCallBack<Account> callBack);

    /**
     * login and shopLogin take the same LoginRequest and both return a String. They differ only in
     * their path.
     */
    @Api(value = "/public/login")
    void login(LoginRequest request, BussinessCallBack<String> callBack);

    @Api(value = "/shopadmin/login")
    void shopLogin(LoginRequest request, BussinessCallBack<String> callBack);

    @Api(value = "/public/oauth_login")
    void oauthlogin(OauthloginRequest request, BussinessCallBack<String> callBack);

    /**
     * Sends no request object; only the callback is passed.
     */
    @Api(value = "/public/check_token")
    void checkToken(BussinessCallBack<ChangePasswordResult> callBack);

    /**
     * Takes the same RegisterRequest and returns the same Account result as register, but goes to
     * the SMS registration path.
     */
    @Api(method = HttpRequest.HttpMethod.POST, value = "/public/register_sms")
    void registerByPhone(RegisterRequest request, BussinessCallBack<Account> callBack);

    /**
     * uppassword and updatePasswordBySmsCode both return ChangePasswordResult but take different
     * request types.
     */
    @Api(method = HttpRequest.HttpMethod.POST, value = "/public/change_password")
    void uppassword(UpPasswordRequest request, BussinessCallBack<ChangePasswordResult> callBack);

    @Api(method = HttpRequest.HttpMethod.POST, value = "/public/changepwd_sms")
    void updatePasswordBySmsCode(SmsUpPasswordRequest request, BussinessCallBack<ChangePasswordResult> callBack);

    /**
     * Requests an SMS verification code and gets the answer back as a String.
     */
    @Api(method = HttpRequest.HttpMethod.POST, value = "/public/getsms_verification_code")
    void getSmsCode(UserSmsVerificationRequest request, BussinessCallBack<String> callBack);

}
