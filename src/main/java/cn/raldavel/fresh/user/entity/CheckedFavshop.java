/*
 * A Shop that also carries a checked flag, built empty or by copying a Shop's fields one setter at
 * a time.
 */
package cn.raldavel.fresh.user.entity;

import cn.raldavel.fresh.common.entity.Shop;

public class CheckedFavshop extends Shop {

	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public CheckedFavshop(){
		
	}
	
	/**
	 * Copies eleven properties through setters; checked is not taken from the source and starts
	 * false.
	 */
	public CheckedFavshop(Shop shop){
		this.setDeliveryFee(shop.getDeliveryFee());
		this.setDeliveryLimitFee(shop.getDeliveryLimitFee());
		this.setId(shop.getId());
		this.setImgUrl(shop.getImgUrl());
		this.setName(shop.getName());
		this.setStatus(shop.getStatus());
		this.setAddress(shop.getAddress());
		this.setSupportDelivery(shop.isSupportDelivery());
		this.setFavednum(shop.getFavednum());
		this.setOpeningStart(shop.getOpeningStart());
		this.setOpeningEnd(shop.getOpeningEnd());
	}
}
