/*
 * Assembles the template handler chain once and routes each TemplateList through it, so at most
 * one handler builds views for a given entry.
 */
package cn.raldavel.fresh.templaet;

import android.content.Context;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.raldavel.fresh.common.entity.TemplateList;

//模板工厂
public class TemplaetFactory {

	private CreateTemplate next;// 责任链的概念

	/**
	 * Each handler wraps the previous one, so checks run Plate3, Plate2, PlateT, Title, Buttons,
	 * Banner; a type none of them matches adds nothing.
	 */
	public TemplaetFactory() {
		next = new BannerTemplate(null);
		next = new ButtonsTemplate(next);
		next = new TitleTemplate(next);
		next = new PlatetTemplate(next);
		next = new Plate2Template(next);
		next = new Plate3Template(next);
	}

	public void CreateTemplaet(Context context, TemplateList tl,
			ViewGroup viewgroup,OnClickListener listenter,ScrollView scrollview) {
		next.CreateTemplaet(context, tl, viewgroup,listenter,scrollview);
	}
}
