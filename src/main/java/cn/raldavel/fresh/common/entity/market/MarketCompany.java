/*
 * Describes a company or brand by id, name and logo address, and is Serializable so instances can
 * be written as Java object streams.
 */
package cn.raldavel.fresh.common.entity.market;

import java.io.Serializable;

/**
 * 厂家(品牌)
 */
public class MarketCompany implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable; changing it makes reading
     * them fail with InvalidClassException.
     */
    private static final long serialVersionUID = -1528034611207760542L;

    /**
     * A primitive long that reads 0 when unset.
     */
    private long id;   // 厂家id
    private String name;   // 厂家名称
    private String logoUrl;   // logo地址

    public MarketCompany() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
