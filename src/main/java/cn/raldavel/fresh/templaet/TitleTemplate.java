/*
 * For a LAYOUT_TITLE entry, puts two HomeTextViews into a ModuleTitle group. The first holds the
 * first text in larger type. The second is optional, right-aligned, in smaller type, and is the
 * one handed the click listener. Other entries go to the next handler.
 */
package cn.raldavel.fresh.templaet;

import android.content.Context;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ScrollView;

import cn.raldavel.fresh.common.entity.TemplateList;
import cn.raldavel.fresh.user.homepage.HomeTextView;
import cn.raldavel.fresh.user.plate.ModuleTitle;

//创建模块标题
public class TitleTemplate implements CreateTemplate {

	private CreateTemplate next = null;

	public TitleTemplate(CreateTemplate next) {
		this.next = next;
	}

	@Override
	public void CreateTemplaet(Context context, TemplateList tl, ViewGroup viewgroup,OnClickListener Listener,ScrollView scrollview) {
		if (tl.getLayoutType().equals("LAYOUT_TITLE")) {
			ViewGroup groupT = new ModuleTitle(context);
			HomeTextView textv = new HomeTextView(context);
			// The text list must hold at least one element, or get(0) throws.
			textv.initText(tl.getTextList().get(0), null, null);
			textv.setTextSize(18);
			textv.setTextColor(0xffffa500);
			
			HomeTextView textv1 = new HomeTextView(context);
			// With a single text the second view is still added to the group, just without being
			// initialized or styled.
			if(tl.getTextList().size()>1){
				textv1.initText(tl.getTextList().get(1), null,Listener);
				textv1.setGravity(Gravity.RIGHT);
				textv1.setTextSize(12);
				textv1.setTextColor(0xff666666);
			}
			groupT.addView(textv);
			groupT.addView(textv1);
			viewgroup.addView(groupT,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		} else if (next != null) {
			next.CreateTemplaet(context, tl, viewgroup, Listener,scrollview);
		}
	}

}
