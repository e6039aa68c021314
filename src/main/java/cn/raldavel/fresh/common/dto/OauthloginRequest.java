/*
 * Carries a third-party login: which source it comes from, plus an openid and an access token held
 * as opaque strings. The class only stores them and does not validate them.
 */
package cn.raldavel.fresh.common.dto;

/**
 * 第三方登录请求
 */
public class OauthloginRequest {

    private String source;   // 第三方来源
    private String openid;
    private String accessToken;

    public OauthloginRequest() {
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
