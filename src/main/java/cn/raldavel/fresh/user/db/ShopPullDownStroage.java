/*
 * Stores which pull-down item is selected, as rows of item name, group number and status flag.
 * setItemStatus marks the matching name and group as selected and clears every row with a
 * different name. It adds a row when that name and group pair is not stored yet. getItemStatus
 * reads the flag of the first row with the given name, whatever its group. Database errors are
 * only printed.
 */
package cn.raldavel.fresh.user.db;

import android.content.Context;
import android.util.Log;

import cn.raldavel.fresh.common.ado.ShopPuDownItemDAO;
import cn.raldavel.fresh.common.utils.Databases;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 下拉项选中状态存储
 */
public class ShopPullDownStroage {
    private DbUtils db;

    public ShopPullDownStroage(Context context){
        db = Databases.create(context);
    }

    /**
     * Matches on the name alone, not the group. Returns false when no row matches or the query
     * fails.
     */
    public boolean getItemStatus(String itemName) {
        boolean status=false;
        try {
            ShopPuDownItemDAO item=db.findFirst(Selector.from(ShopPuDownItemDAO.class).where("item_name","=",itemName));
            if(item!=null){
                status=item.getStatus();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;
    }
    public void setItemStatus(String itemName,boolean status,int groupno) {
        try {
            List<ShopPuDownItemDAO> itemList=db.findAll(ShopPuDownItemDAO.class);
            ShopPuDownItemDAO item=null;
            if(itemList!=null){
                boolean hasItem=false;
                // Each row is written back immediately. With rows (A,1,true) and (B,1,false),
                // calling ("B", true, 1) sets A false and B true and inserts nothing.
                for (ShopPuDownItemDAO storedItem : itemList) {
                    // A matched row is always set true, whatever the status argument. A row with
                    // the same name but a different group is neither matched nor cleared.
                    if(storedItem.getItemName().equals(itemName)&&storedItem.getGroupno()==groupno){
                        hasItem=true;
                        storedItem.setStatus(true);
                        db.update(storedItem, "status");
                    }
                    if(!storedItem.getItemName().equals(itemName)){
                        Log.i(storedItem.getItemName(), "groupno:"+groupno+"status:"+storedItem.getStatus());
                        storedItem.setStatus(false);
                        db.update(storedItem, "status");
                    }
                }
                // When no row matched both name and group, a new row is saved with the given
                // status. Rows with other names have already been cleared above.
                if(!hasItem){
                    Log.i(itemName, itemName);
                    item=new ShopPuDownItemDAO();
                    item.setItemName(itemName);
                    item.setStatus(status);
                    item.setGroupno(groupno);
                    db.save(item);
                }
            }
            else{
                // When findAll returns null instead of a list, the item is saved directly without
                // touching other rows.
                item=new ShopPuDownItemDAO();
                item.setItemName(itemName);
                item.setStatus(status);
                item.setGroupno(groupno);
                db.save(item);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
