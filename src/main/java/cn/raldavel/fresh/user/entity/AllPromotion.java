/*
 * Merges promotions and user coupons into one list of display rows, each tagged "Promotion" or
 * "UserCoupon" by source, then sorts them so the largest discount amount comes first.
 */
package cn.raldavel.fresh.user.entity;

import cn.raldavel.fresh.common.entity.Promotion;
import cn.raldavel.fresh.common.entity.UserCoupon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllPromotion {    
	public List<PromotionlistEntity> createPromotionEntity(List<Promotion> listp,List<UserCoupon> listc ){
		List<PromotionlistEntity>	returnlist = new ArrayList<PromotionlistEntity>();
		// Promotions are added before coupons, and Collections.sort is stable, so a promotion and
		// a coupon with equal discounts keep the promotion first.
		for(Promotion pm : listp){
			PromotionlistEntity pt = new PromotionlistEntity();
			pt.setId(pm.getId());
			pt.setName(pm.getDisplayName());
			pt.setPromotiontype("Promotion");
			pt.setPromotionprice(pm.getDiscountTotalAmount());
			returnlist.add(pt);
		}
		for(UserCoupon up : listc){
			PromotionlistEntity pt = new PromotionlistEntity();
			pt.setId(up.getId());
			pt.setName(up.getDisplayName());
			pt.setPromotiontype("UserCoupon");
			pt.setPromotionprice(up.getDiscountTotalAmount());
			returnlist.add(pt);
		}
		Collections.sort(returnlist, new Comparator<PromotionlistEntity>() {
	           public int compare(PromotionlistEntity lhs, PromotionlistEntity rhs) {
	               // Reversed order: a larger lhs returns -1, so amounts 5, 10, 8 end up as 10, 8,
	               // 5.
	               return lhs.getPromotionprice().compareTo(rhs.getPromotionprice()) > 0 ? - 1 : lhs.getPromotionprice().compareTo(rhs.getPromotionprice()) < 0 ? 1 : 0;
	           }
	       });
		return returnlist;
	}
}
