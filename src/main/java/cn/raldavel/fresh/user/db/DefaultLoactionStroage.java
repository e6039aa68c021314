/*
 * Keeps one default location record in the local database. setLocation replaces every row with the
 * given record, getLocation returns the first row listed, and deleteDefaultLocation removes them
 * all. getDefaultAddress sends a request to AddressService through a callback. Database errors are
 * only printed.
 */
package cn.raldavel.fresh.user.db;

import android.content.Context;

import cn.raldavel.fresh.common.ado.DefaultLocationRecord;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.address.AddressService;
import cn.raldavel.fresh.common.service.address.CustomerAddress;
import cn.raldavel.fresh.common.utils.Databases;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

/**
 * 默认位置存储
 */
public class DefaultLoactionStroage {

    private DbUtils db;

    public DefaultLoactionStroage(Context context){
        db = Databases.create(context);
    }

    public void setLocation(DefaultLocationRecord defaultLocation){
        try {
            // Clearing the table before saving keeps at most one default location row.
            db.deleteAll(DefaultLocationRecord.class);
            db.save(defaultLocation);
        } catch (DbException e) {
            //异常处理
            e.printStackTrace();
        }
    }
    
    /**
     * 获取默认地址
     */
    public void getDefaultAddress(Context context){
    	// The service is looked up on each call, using the context passed in rather than one
    	// stored in this class.
    	AddressService asvc = ServiceUtils.getService(context, AddressService.class);
    	asvc.getDefailtAddress(new BussinessCallBack<CustomerAddress>() {
			@Override
			public void onBussinessException(int code, String message) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<CustomerAddress> response) {
				CustomerAddress result = response.result;
			}
    	});
    }

    public DefaultLocationRecord getLocation(){
        DefaultLocationRecord defaultLocation=null;
        try {
            List<DefaultLocationRecord> listLocation=db.findAll(DefaultLocationRecord.class);
            // The loop breaks on its first pass, so the result is the first row listed. It is null
            // when there are no rows or the query throws.
            if(listLocation!=null){
            	for (DefaultLocationRecord location : listLocation) {
            		defaultLocation = location;
					break;
				}
            }
        } catch (DbException e) {
            //异常处理
            e.printStackTrace();
        }
        return defaultLocation;
    }
    
    /**
     * Removes every default location row. A failure is printed, and the caller is not told about
     * it.
     */
    public void deleteDefaultLocation(){
        try {
            db.deleteAll(DefaultLocationRecord.class);
        } catch (DbException e) {
            //异常处理
            e.printStackTrace();
        }
    }
}
