/*
 * Carries the user name, password and SMS code for registration.
 */
package cn.raldavel.fresh.common.dto;

/**
 * 注册请求
 */
public class RegisterRequest {

    private String userName;   // 用户名(手机号)
    private String password;   // 密码
    private String smsCode;   // 短信验证码

    public RegisterRequest() {
    }

    /**
     * Fills all three fields in one step; the no-argument constructor is there for code that
     * builds the object field by field.
     */
    public RegisterRequest(String userName, String password, String smsCode) {
        this.userName = userName;
        this.password = password;
        this.smsCode = smsCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
