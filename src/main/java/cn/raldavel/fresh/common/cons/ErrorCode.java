/*
 * Holds integer error code constants for business failures.
 */
package cn.raldavel.fresh.common.cons;

public class ErrorCode {
    /**
     * 未登录
     */
    public static final int NOT_LOGIN = 1001;
}
