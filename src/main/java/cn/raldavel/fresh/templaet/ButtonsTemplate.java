/*
 * Adds a MenuPlate built from the template entry and click listener when the layout type is
 * LAYOUT_BUTTONS, and otherwise forwards the call unchanged to the next handler, if any.
 */
package cn.raldavel.fresh.templaet;

import android.content.Context;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ScrollView;

import cn.raldavel.fresh.common.entity.TemplateList;
import cn.raldavel.fresh.user.plate.MenuPlate;

//创建button活动图标
public class ButtonsTemplate implements CreateTemplate {

	private CreateTemplate next = null;

	public ButtonsTemplate(CreateTemplate next) {
		this.next = next;
	}

	@Override
	public void CreateTemplaet(Context context, TemplateList tl,
			ViewGroup viewgroup, OnClickListener Listener,ScrollView slv) {
		if (tl.getLayoutType().equals("LAYOUT_BUTTONS")) {
			MenuPlate menup = new MenuPlate(context);
			menup.init(tl,Listener);
			// The plate spans the parent's width and takes its own content height.
			viewgroup.addView(menup,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		} else if (next != null) {
			next.CreateTemplaet(context, tl, viewgroup, Listener,slv);
		}
	}

}
