/*
 * Stores one map location per location type in the local database. The static mapLocationType
 * chooses which type setLocation replaces and which type getLocation reads. That field is shared
 * by every instance, so callers set it before calling these methods. Database errors are printed,
 * and getLocation then returns null.
 */
package cn.raldavel.fresh.user.db;

import android.content.Context;

import cn.raldavel.fresh.common.ado.MapLocationRecord;
import cn.raldavel.fresh.common.utils.Databases;
import cn.raldavel.fresh.common.utils.EnumConst;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 地图位置存储
 */
public class MapLoactionStroage {

    private DbUtils db;

    /**
     * Static and shared: changing it affects all instances, and it starts as CURRENT.
     */
    public static EnumConst.MapLocationType mapLocationType = EnumConst.MapLocationType.CURRENT;

    public MapLoactionStroage(Context context){
        db = Databases.create(context);
    }

    public void setLocation(String latitude,String longitude,String address){
        try {
        	MapLocationRecord lastLocation = new MapLocationRecord();
        	lastLocation.setLatitude(latitude);
        	lastLocation.setLongitude(longitude);
        	lastLocation.setAddress(address);
        	lastLocation.setType(mapLocationType.getCode());
        	// Removes only the rows of the current type before saving, so each type keeps at most
        	// one row and the other types are untouched.
        	db.delete(MapLocationRecord.class, WhereBuilder.b("type", "=", mapLocationType.getCode()));
            db.save(lastLocation);
        } catch (DbException e) {
            //异常处理
            e.printStackTrace();
        }
    }
    public MapLocationRecord getLocation(){
    	MapLocationRecord lastLocation=null;
    	try {
    		List<MapLocationRecord> listLocation=db.findAll(MapLocationRecord.class);
    		if(listLocation!=null){
    			for (MapLocationRecord location : listLocation) {
    				if (location != null) {
    					// Returns the first row whose type matches the current type, or null if
    					// none does.
    					if (location.getType() == mapLocationType.getCode()) {
    						lastLocation = location;
    						break;
    					}
    				}
    			}
    		}
    	} catch (DbException e) {
    		//异常处理
    		e.printStackTrace();
    	}
    	return lastLocation;
    }
}
