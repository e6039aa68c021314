/*
 * Groups recommendations as two independent lists, one of MarketCompany and one of DetailedShop.
 * Each list is stored and returned as given, and either may be null until it is set.
 */
package cn.raldavel.fresh.common.entity;

import cn.raldavel.fresh.common.entity.market.MarketCompany;

import java.util.List;

public class RecommendBrands {
    private List<MarketCompany> recommendCompanies;
    private List<DetailedShop> recommendShops;

    public List<MarketCompany> getRecommendCompanies() {
        return recommendCompanies;
    }

    public void setRecommendCompanies(List<MarketCompany> recommendCompanies) {
        this.recommendCompanies = recommendCompanies;
    }

    public List<DetailedShop> getRecommendShops() {
        return recommendShops;
    }

    public void setRecommendShops(List<DetailedShop> recommendShops) {
        this.recommendShops = recommendShops;
    }
}
