/*
 * Keeps one ShopFee per shop in a local database obtained through Databases.create. SaveShopFee
 * replaces any stored rows for the fee's shopId, and GetShopFee reads the first row for a given
 * id. Database errors are printed and swallowed rather than thrown.
 */
package cn.raldavel.fresh.common.service.shop;

import android.content.Context;

import cn.raldavel.fresh.common.ado.ShopFee;
import cn.raldavel.fresh.common.utils.Databases;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class ShopFeeService {
    /**
     * Created once in the constructor and shared by both methods for the life of this service.
     */
    private DbUtils db;

    public ShopFeeService(Context ctx) {
        db = Databases.create(ctx);
    }

    /**
     * Deleting before saving means that saving fees for shop 7 twice leaves one row for 7, not
     * two. If the delete or the save throws, the exception is printed and the method returns
     * normally.
     */
    public void SaveShopFee(ShopFee shf) {
        WhereBuilder where = WhereBuilder.b("shopId", "=", shf.getShopId());
        try {
            db.delete(ShopFee.class, where);
            db.save(shf);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row matches the id and when the query throws, so the two cases
     * look alike to the caller.
     */
    public ShopFee GetShopFee(long shipId) {
        Selector selector = Selector.from(ShopFee.class);
        selector.where("shopId", "=", shipId);
        ShopFee shopfee = null;
        try {
            shopfee = db.findFirst(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return shopfee;
    }
}
