/*
 * Stores the logged-in user in an xUtils table: the local id is the primary key, while userId,
 * name, token and avatar come from the login result. The login result and the stored row are the
 * same type, so a result can be saved directly.
 */
package cn.raldavel.fresh.common.entity;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 登录用户，登录结果同时作为本地唯一一条记录保存
 */
@Table(name = "account")
public class Account {

    private int id;   // 表id
    /**
     * Boxed Long, so it can be null, unlike the int table id.
     */
    private Long userId;   // 用户id
    private String userName;   // 用户名/昵称
    /**
     * This is the credential string returned at login.
     */
    private String token;   // 认证令牌
    private String avatar;   // 头像地址

    public Account() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
