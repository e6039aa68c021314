/*
 * Response holder for the home page call, carrying the carousel images and a list of
 * ShopResponses. Both fields are public and also exposed through getters and setters.
 */
package cn.raldavel.fresh.common.response;

import cn.raldavel.fresh.common.entity.HomeImage;

import java.util.List;

public class HomePageResponse {
   //轮播图
	public List<HomeImage> homeImageList;
	
	public List<HomeImage> getHomeImageList() {
		return homeImageList;
	}

	public void setHomeImageList(List<HomeImage> homeImageList) {
		this.homeImageList = homeImageList;
	}
	
	
	/**
	 * The field shares its name with its element type ShopResponses; in the setter the bare name
	 * refers to this field.
	 */
	public List<ShopResponses> ShopResponses;


	public List<ShopResponses> getShopResponses() {
		return ShopResponses;
	}

	public void setShopResponses(List<ShopResponses> shopResponses) {
		ShopResponses = shopResponses;
	}
	

}
