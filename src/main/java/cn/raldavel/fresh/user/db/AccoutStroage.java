/*
 * Keeps the signed-in account as a single Account row in the local database opened by
 * Databases.create. saveAccount replaces all rows with the given account, getAccount reads back
 * the last row listed, and loginOut turns push off and then deletes the rows. Database errors are
 * printed and turned into false or null instead of being thrown.
 */
package cn.raldavel.fresh.user.db;

import android.content.Context;

import cn.raldavel.fresh.common.CustomerPushUtils;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.utils.Databases;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 用户信息存储类
 */
public class AccoutStroage {

    private DbUtils db;

    private Context context;

    public AccoutStroage(Context context) {
        this.context = context;
        db = Databases.create(context);
    }
    public DbUtils getDb() {
        return db;
    }
    public boolean saveAccount(Account account){
        try {
            // Deleting first keeps at most one account row. If the save then fails, the table is
            // left empty and false is returned.
            db.deleteAll(Account.class);
            db.save(account);
            return true;
        } catch (DbException e) {
            //异常处理
            e.printStackTrace();
            return false;
        }
    }
    public Account getAccount(){
        Account account=null;
        try {
            List<Account> accountList=db.findAll(Account.class);
            // Returns null when there are no rows or the query fails. The loop keeps the last
            // element listed.
            if(accountList!=null){
                // 取最后一条记录
                for (Account a : accountList) {
                    account=a;
                }
            }
        } catch (DbException e) {
            //异常处理
            e.printStackTrace();
        }
       return account;
    }
    public boolean loginOut(){
    	boolean isclear=false;
        //注销推送
        try {
        	// Push is switched off before the rows are deleted, so if deleteAll fails, false is
        	// returned even though push is already off.
        	new CustomerPushUtils(context).initPushConfig(false);
            db.deleteAll(Account.class);
            isclear=true;
        } catch (DbException e) {
            //异常处理
        	e.printStackTrace();
        }
        return isclear;
    }
}
