/*
 * Carries a new nickname and avatar address for a profile update.
 */
package cn.raldavel.fresh.common.dto;

/**
 * 修改用户资料请求
 */
public class UserInfoRequest {

    private String nickName;   // 昵称
    private String avatar;   // 头像地址

    public UserInfoRequest() {
    }

    /**
     * Sets both fields together; a null argument leaves that field null.
     */
    public UserInfoRequest(String nickName, String avatar) {
        this.nickName = nickName;
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
