/*
 * Carries the old and new passwords for a signed-in user's password change; the class checks
 * neither of them.
 */
package cn.raldavel.fresh.common.dto;

/**
 * 修改密码请求(已登录用户)
 */
public class UpPasswordRequest {

    private String oldPassword;   // 原密码
    private String newPassword;   // 新密码

    public UpPasswordRequest() {
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
