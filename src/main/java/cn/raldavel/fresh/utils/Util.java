/*
 * Static helpers that turn delivery type codes into display text and strings into BigDecimal
 * amounts, falling back rather than throwing on null or bad input.
 */
package cn.raldavel.fresh.utils;

import cn.raldavel.fresh.common.utils.EnumConst;

import java.math.BigDecimal;

public class Util {

    /**
     * 配送方式代码（EnumConst.DeliverType 的名称）转为显示文字，如 "ONESELF" -> "自提"；
     * 未知代码原样返回，null 返回 ""
     */
    public static String getDeliveryType(String code) {
        if (code == null) {
            return "";
        }
        for (EnumConst.DeliverType type : EnumConst.DeliverType.values()) {
            // The code is trimmed before comparison, so " ONESELF " still matches, but case must
            // match the enum name exactly.
            if (type.name().equals(code.trim())) {
                return type.getText();
            }
        }
        return code;
    }

    /**
     * 字符串转 BigDecimal，null、空串或非数字时为 0
     */
    public static BigDecimal stringToBigDecimal(String value) {
        if (value == null || value.trim().length() == 0) {
            return BigDecimal.ZERO;
        }
        try {
            // Trimmed because the BigDecimal constructor rejects spaces, so " 12.50 " parses to
            // 12.50 instead of falling through to zero.
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
