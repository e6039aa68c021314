/*
 * Describes one payment option: an id, an int logo resource id and a PayChannel value from
 * EnumConst. It is Serializable, with a fixed serialVersionUID so that the stream version stays
 * stable.
 */
package cn.raldavel.fresh.common.entity.pay;

import cn.raldavel.fresh.common.utils.EnumConst;

import java.io.Serializable;

public class PayWay implements Serializable {

    private static final long serialVersionUID = 5578986110120292196L;
    private long id;
    private int logoResId;
    private EnumConst.PayChannel channel;

    public PayWay() {

    }

    /**
     * Stores logoResId and channel; id stays 0 until setId is called.
     */
    public PayWay(int logoResId, String name, String desc, EnumConst.PayChannel channel) {
        this.logoResId = logoResId;
        this.channel = channel;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }

    public EnumConst.PayChannel getChannel() {
        return channel;
    }

    public void setChannel(EnumConst.PayChannel channel) {
        this.channel = channel;
    }
}
