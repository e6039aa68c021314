/*
 * Keeps the shopping cart in a local SQLite table through xUtils DbUtils, with rows keyed by
 * product id and filtered by shop id and user id. Writes go through save, delete and update
 * helpers, and reads build Selector or WhereBuilder filters. GetShoppingCartProductSum and
 * getShoppingCartQtyById pack their results into underscore-joined strings that callers must
 * split. Every DbException is caught and printed, so callers get a fallback value ("", 0,
 * "0.00_0", an empty list or false) instead of an exception.
 */
package cn.raldavel.fresh.common.shoppingcart;

import android.content.Context;
import android.util.Log;

import cn.raldavel.fresh.common.ado.ShoppingCartEntity;
import cn.raldavel.fresh.common.utils.Databases;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShoppingCart {
	/**
	 * Created once per instance from Databases.create and shared by every method.
	 */
	private DbUtils db;

	public ShoppingCart(Context ctx) {
		this.db = Databases.create(ctx);
	}

	/**
	 * @描述 删除不属于该商店的购物车商品，数据库出错时返回 false
	 **/

	public boolean CheckShoppingCart(long shopid) {
		// Returns false only if the lookup or delete throws; finding no foreign rows still yields
		// true.
		boolean result = true;
		Selector selector = Selector.from(ShoppingCartEntity.class);
		selector.where("shopid", "!=", shopid);
		try {
			List<ShoppingCartEntity> shoppingCarts = db.findAll(selector);
			if (shoppingCarts != null && !shoppingCarts.isEmpty()) {
				db.deleteAll(shoppingCarts);
			}
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
		return result;

	}

	/**
	 * @描述 保存商品到购物车
	 **/

	public void SaveShoppingCart(List<ShoppingCartEntity> shopet) {
		if (shopet != null) {
			try {

				// CheckShoppingCartProduct returns the same "" literal when no row matches, so the
				// identity test takes the insert branch; otherwise every row for that product id
				// is deleted before the entity is saved, leaving one row per product.
				for (ShoppingCartEntity entity : shopet) {
					String quantity = CheckShoppingCartProduct(entity
							.getProductid());
					if (quantity == "") {
						db.save(entity);
					} else {
						WhereBuilder where = WhereBuilder.b("productId", "=",
								entity.getProductid());
						db.delete(ShoppingCartEntity.class, where);

						if (quantity != "") {
							db.save(entity);
						}

					}
				}

			} catch (DbException e) {
				// An exception stops the loop, so entities after the failing one are not written.
				e.printStackTrace();
			}

			if (!shopet.isEmpty()) {
				Log.i("SaveShoppingCart",
						"ShopID" + String.valueOf(shopet.get(0).getShopid()));
			}
		}

	}

	/**
	 * @描述 删除购物车的某个商品
	 **/
	public void deleteShoppingCart(long productID) {

		WhereBuilder where = WhereBuilder.b("productId", "=", productID);
		try {
			db.delete(ShoppingCartEntity.class, where);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @描述 更新购物车商品
	 **/

	public void UpdateShoppingCart(ShoppingCartEntity shoppingEnt) {
		// Copies the stored row id onto the entity, or 0 if the product has no row, because the
		// update matches by id and writes only the productquantity column.
		shoppingEnt.setId(GetShoppingCartId(shoppingEnt.getProductid()));
		try {
			db.update(shoppingEnt, "productquantity");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @描述 更新购物车的userId
	 **/

	public void UpdateShoppingCartUserID(Long uaerid) {
		try {
			// Reassigns every row whose userId is 0 to the given user; the id is concatenated
			// straight into the SQL text.
			String sql = "update shoppingcart set userId = " + uaerid
					+ " where userId = 0";
			db.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteShoppinCart(ShoppingCartEntity shoppingEnt) {

		try {
			db.deleteById(ShoppingCartEntity.class, shoppingEnt.getId());
		} catch (DbException e) {

			e.printStackTrace();
		}

	}

	/**
	 * @描述 删除购物车的所有商品
	 **/
	public void deleteAllShopingCart(Long userId) {

		try {
			// Clears both the given user's rows and the rows stored with userid 0.
			WhereBuilder where = WhereBuilder.b("userid", "=", userId).or(
					"userid", "=", 0);
			db.delete(ShoppingCartEntity.class, where);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @描述 获取要更新的购物车商品Id
	 **/

	public int GetShoppingCartId(long productid) {
		// Returns the id of the first matching row, or 0 when none matches or the query fails.
		int id = 0;
		Selector selector = Selector.from(ShoppingCartEntity.class);
		selector.where("productid", "=", productid);

		try {
			List<ShoppingCartEntity> shoppingCarts = db.findAll(selector);
			if (shoppingCarts != null && !shoppingCarts.isEmpty()) {
				id = shoppingCarts.get(0).getId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * @描述 检测一个商品是否已经添加到购物车
	 **/

	public String CheckShoppingCartProduct(long productId) {
		// Returns the first matching row's quantity string, and "" both when nothing matches and
		// on a database error.
		String quantity = "";
		Selector selector = Selector.from(ShoppingCartEntity.class);
		selector.where("productid", "=", productId);
		try {
			List<ShoppingCartEntity> shoppingCarts = db.findAll(selector);
			if (shoppingCarts != null && !shoppingCarts.isEmpty()) {
				quantity = shoppingCarts.get(0).getProductquantity();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return quantity;

	}

	/**
	 * @描述 获取购物车的一些简单信息
	 **/

	public String GetShoppingCartProductSum(long shopID, long userid) {

		// Result format is "total_quantity". For example, price "3.50/500g" and quantity "2" give
		// 7.00 and 2.0, so the method returns "7.00_2.0"; with no rows it stays "0.00_0".
		String strReturn = "0.00_0";
		Selector selector = Selector.from(ShoppingCartEntity.class);
		WhereBuilder where = WhereBuilder.b("userid", "=",
				userid).and("shopid", "=", shopID);
		selector.where(where);

		try {
			List<ShoppingCartEntity> shoppingCarts = db.findAll(selector);
			if (shoppingCarts != null && !shoppingCarts.isEmpty()) {
				BigDecimal tempsum = new BigDecimal(0);
				BigDecimal tempqty = new BigDecimal(0);
				for (ShoppingCartEntity e : shoppingCarts) {

					String tempPic = e.getProductprice().split("/")[0]
							.toString().replace("\uffe5", "");
					BigDecimal price = new BigDecimal(tempPic);
					// Rows with an empty quantity are skipped for both the total and the count.
					if (!e.getProductquantity().equals("")) {
						tempsum = tempsum
								.add((new BigDecimal(e.getProductquantity()))
										.multiply(price));
						tempqty = tempqty
								.add(this.stringToBigDecimal(e
										.getProductquantity()));
					}
				}
				if (tempsum.compareTo(BigDecimal.ZERO) == 0
						&& tempqty.compareTo(BigDecimal.ZERO) == 0) {
					strReturn = "0.00_0";
				} else {
					// The total is rounded half-up to two decimals; the count keeps the
					// one-decimal scale from stringToBigDecimal.
					tempsum = tempsum.setScale(2, BigDecimal.ROUND_HALF_UP);
					strReturn = tempsum.toString() + "_" + tempqty.toString();
				}

			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return strReturn;

	}

	/**
	 * Rounds half-up to one decimal place, for example "1.25" becomes 1.3 and "2" becomes 2.0.
	 */
	public BigDecimal stringToBigDecimal(String toStr) {
		return (new BigDecimal(toStr)).setScale(1,
				BigDecimal.ROUND_HALF_UP);
	}

	/** 获取 购物车里具体的某一种商品数量和商品Id */
	public String getShoppingCartQtyById(long productID) {
		// Returns "quantity_productId" taken from the last matching row, "0_0" when none matches,
		// and "" if the query fails.
		String strRet = "";
		long pid = 0;
		String tempQty = "";
		Selector selector = Selector.from(ShoppingCartEntity.class);
		selector.where("productid", "=", productID);
		try {
			List<ShoppingCartEntity> shoppingCarts = db.findAll(selector);
			if (shoppingCarts != null && !shoppingCarts.isEmpty()) {
				for (ShoppingCartEntity e : shoppingCarts) {
					tempQty = e.getProductquantity();
					pid = e.getProductid();
				}
				strRet = tempQty.toString() + "_" + String.valueOf(pid);
			} else {
				strRet = "0_0";
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return strRet;
	}

	/**
	 * Returns copies of the matching rows, so edits to the result do not touch DbUtils' own
	 * objects; when nothing is found or the query fails, it returns the immutable
	 * Collections.emptyList.
	 */
	public List<ShoppingCartEntity> GetShoppingCart(long shopid, long userid) {
		List<ShoppingCartEntity> listsce = new ArrayList<ShoppingCartEntity>();
		Selector selector = Selector.from(ShoppingCartEntity.class);

		WhereBuilder where = WhereBuilder
				.b("userid", "=", userid).and(
						"shopid", "=", shopid);
		// Prints the built where clause to standard output.
		System.out.println(where);
		selector.where(where);

		try {
			List<ShoppingCartEntity> shoppingCarts = db.findAll(selector);
			if (shoppingCarts != null && !shoppingCarts.isEmpty()) {
				for (ShoppingCartEntity e : shoppingCarts) {
					ShoppingCartEntity shopent = new ShoppingCartEntity();
					shopent.setId(e.getId());
					shopent.setProductid(e.getProductid());
					shopent.setProductImgUrl(e.getProductImgUrl());
					shopent.setProductname(e.getProductname());
					shopent.setProductprice(e.getProductprice());
					shopent.setProductquantity(e.getProductquantity());
					shopent.setProductUnit(e.getProductUnit());
					shopent.setShopid(e.getShopid());
					shopent.setUserid(e.getUserid());
					shopent.setAddding(e.getAddding());
					shopent.setLeastWeight(e.getLeastWeight());
					shopent.setPromotionquantity(e.getPromotionquantity());
					shopent.setPromotionproduct(e.isPromotionproduct());
					shopent.setPromotionlimitbyday(e.getPromotionlimitbyday());
					listsce.add(shopent);
				}
			}

			else {
				listsce = Collections.emptyList();
			}
			return listsce;
		} catch (DbException e) {
			e.printStackTrace();
			listsce = Collections.emptyList();
			return listsce;
		}

	}
}
