/*
 * Base callback for service calls on top of the xUtils RequestCallBack. It logs when a call
 * finishes, ignores transport failures unless overridden, and makes subclasses handle business
 * error codes.
 */
package cn.raldavel.fresh.common.service;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;

public abstract class BussinessCallBack<T> extends RequestCallBack<T>
{
	public void onFinish()
	{
		Log.d(BussinessCallBack.class.getSimpleName(),getClass().getName()+" onFinish()");
	}
	
	public void onFailure(HttpException error, String msg)
	{
	}
	
	public abstract void onBussinessException(int bussinessCode, String message);

	/**
	 * For an anonymous new BussinessCallBack<Account>(){...}, this returns the parameterized type
	 * BussinessCallBack<Account>, so the expected response type can be read at runtime.
	 */
	public Type getGenericType()
	{
		return this.getClass().getGenericSuperclass();
	}

}
