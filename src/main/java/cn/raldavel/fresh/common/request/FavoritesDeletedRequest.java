/*
 * Request body carrying one user id and an array of shop ids whose favourites are to be removed.
 */
package cn.raldavel.fresh.common.request;

import java.util.Arrays;

public class FavoritesDeletedRequest {

    /**
     * 用户id
     */
    public long userId;

    /**
     * 店铺id
     */
    public long[] shopIds;
    
    public FavoritesDeletedRequest(){}

    /**
     * Stores the caller's array reference, so later changes to that array show up in this request.
     */
    public FavoritesDeletedRequest(long userId, long[] shopIds) {
        this.userId = userId;
        this.shopIds = shopIds;
    }

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long[] getShopIds() {
		return shopIds;
	}

	public void setShopIds(long[] shopIds) {
		this.shopIds = shopIds;
	}

	@Override
	public String toString() {
		// Arrays.toString lists each shop id, or prints null when shopIds is null.
		return "FavoriteShopsDeletedRequest [userId=" + userId + ", shopIds="
				+ Arrays.toString(shopIds) + "]";
	}
}
