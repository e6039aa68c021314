/*
 * Carries the user name and password for a login call as plain strings, with no checks in this
 * class.
 */
package cn.raldavel.fresh.common.dto;

/**
 * 登录请求
 */
public class LoginRequest {

    private String userName;   // 用户名
    private String password;   // 密码

    public LoginRequest() {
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
}
