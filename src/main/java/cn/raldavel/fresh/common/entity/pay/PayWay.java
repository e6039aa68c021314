package cn.raldavel.fresh.common.entity.pay;

import cn.raldavel.fresh.common.utils.EnumConst;

import java.io.Serializable;

public class PayWay implements Serializable {

    /**
     * Fixed so serialized instances stay readable; changing it breaks deserializing earlier data.
     */
    private static final long serialVersionUID = 5578986110120292196L;
    private long id;
    private int logoUrl;
    private EnumConst.PayChannel channel;

    public PayWay() {

    }

    /**
     * id stays 0 until setId is called.
     */
    public PayWay(int logoUrl, String name, String desc, EnumConst.PayChannel channel) {
        this.logoUrl = logoUrl;
        this.channel = channel;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(int logoUrl) {
        this.logoUrl = logoUrl;
    }

    public EnumConst.PayChannel getChannel() {
        return channel;
    }

    public void setChannel(EnumConst.PayChannel channel) {
        this.channel = channel;
    }
}
