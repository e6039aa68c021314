/*
 * Gives entity-specific database helpers the common xUtils operations, working out the entity
 * class from the subclass's type argument. Each operation catches DbException, prints it and
 * reports failure through its return value: false for writes and deletes, null for reads.
 */
package cn.raldavel.fresh.common.db;

import android.content.Context;

import cn.raldavel.fresh.common.utils.Databases;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public abstract class DbManager<T> {

	/**
	 * Public so subclasses can run their own queries, as SearchKeywordDbManager does.
	 */
	public DbUtils dbUtils;

	private final Class<T> type;

	public DbManager(Context context) {
		this.dbUtils = Databases.create(context);

		// 从子类声明的泛型参数中取得实体类型
		Type t = getClass().getGenericSuperclass();
		ParameterizedType pt = (ParameterizedType) t;
		Type[] args = pt.getActualTypeArguments();
		if (args == null || args.length == 0) {
			throw new RuntimeException("不允许在" + getClass().getName() + "中调用此方法");
		}
		type = (Class<T>) args[0];
	}


	public boolean saveOrUpdate(T t) {
		boolean result = false;
		try {
			dbUtils.saveOrUpdate(t);
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}


	public T find(long id) {
		T t = null;
		try {
			t = dbUtils.findById(type, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return t;
	}


	public boolean remove(long id) {
		boolean result = false;
		try {
			dbUtils.deleteById(type, id);
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}


	public boolean removeAll() {
		boolean result = false;
		try {
			dbUtils.deleteAll(type);
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}


	public List<T> findAll() {
		List<T> list = null;
		try {
			list = dbUtils.findAll(type);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
}
