/*
 * Reports a payment outcome as a PayResultType plus an error message and an extra message. The
 * values are set only through the constructor.
 */
package cn.raldavel.fresh.common.entity.pay;

import cn.raldavel.fresh.common.utils.EnumConst;

/**
 * 支付结果
 */
public class PayResult {

    private EnumConst.PayResultType type;   // 支付结果
    private String errorMsg;   // 错误信息
    private String extraMsg;   // 附加信息

    /**
     * This is the only constructor, and it has no setters to go with it. Either message may be
     * passed as null.
     */
    public PayResult(EnumConst.PayResultType type, String errorMsg, String extraMsg) {
        this.type = type;
        this.errorMsg = errorMsg;
        this.extraMsg = extraMsg;
    }

    public EnumConst.PayResultType getType() {
        return type;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getExtraMsg() {
        return extraMsg;
    }
}
