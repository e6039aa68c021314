/*
 * A contract for rows in a list that mixes element types: each element supplies its layout,
 * clickability and height, and binds its own view, reusing the one passed in when suitable.
 */
package cn.raldavel.fresh.user.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ListElement {
	public int getLayoutId();

	public boolean isClickable();

	/**
	 * 绘制/更新列表中的View。
	 * 
	 * @param view null 表示首次绘制该列表元素。
	 */
	public View getViewForListElement(LayoutInflater layoutInflater, Context context, View view, ViewGroup parent);

	public int getHeight();
}
