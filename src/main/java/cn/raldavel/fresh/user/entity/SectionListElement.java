/*
 * A section heading row in the product list, showing a text and carrying a category id; it reuses
 * only views it tagged itself.
 */
package cn.raldavel.fresh.user.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.raldavel.fresh.user.R;

public class SectionListElement implements ListElement {
	private String text;
	/**
	 * Category id kept with the heading; only the accessors touch it, and it is not shown in the
	 * view.
	 */
	private long CategoryId;   // 类目ID

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_shop_product_list_title;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	public String getText() {
		return text;
	}

	@Override
	public View getViewForListElement(LayoutInflater layoutInflater,
			Context context, View view, ViewGroup parent) {
		// The "dd" tag marks header views; a view tagged otherwise, such as a product row tagged
		// "ww", is replaced by a freshly inflated header.
		if (view == null || !"dd".equals(view.getTag())) {
			view = layoutInflater.inflate(getLayoutId(), parent, false);
			view.setTag("dd");
		}

		TextView textView = (TextView) view.findViewById(R.id.section_title);
		textView.setText(text);
		return view;
	}

	@Override
	public int getHeight() {
		// Always reports a height of 0.
		return 0;
	}

	public long getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(long categoryId) {
		CategoryId = categoryId;
	}
		
}
