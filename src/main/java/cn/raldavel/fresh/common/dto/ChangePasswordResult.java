/*
 * Holds the single boolean outcome of a password change, which is false until it is set.
 */
package cn.raldavel.fresh.common.dto;

/**
 * 修改密码结果
 */
public class ChangePasswordResult {

    private boolean success;

    public ChangePasswordResult() {
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
