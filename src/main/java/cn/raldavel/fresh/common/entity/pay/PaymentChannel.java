/*
 * Describes one payment channel offered to the user: its code, display name, icon address and an
 * enabled flag.
 */
package cn.raldavel.fresh.common.entity.pay;

/**
 * 支付渠道
 */
public class PaymentChannel {

    /**
     * The code is stored as a String, so a channel enum must be mapped through its code and back
     * again; nothing here validates the value.
     */
    private String code;   // 渠道代码 EnumConst.PayChannel.getCode()
    private String name;   // 渠道名称
    private String imageUrl;   // 图标地址
    /**
     * A primitive boolean, so a channel whose flag was never set reads as disabled.
     */
    private boolean enable;   // 是否可用

    public PaymentChannel() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
