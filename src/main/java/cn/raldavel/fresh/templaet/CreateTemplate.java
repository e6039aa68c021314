/*
 * One link of a chain: each implementation either builds views for a TemplateList into the
 * ViewGroup or forwards the call.
 */
package cn.raldavel.fresh.templaet;

import android.content.Context;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.raldavel.fresh.common.entity.TemplateList;

public interface CreateTemplate {
	public void CreateTemplaet(Context c, TemplateList tl, ViewGroup vg,OnClickListener Listener,ScrollView scrollview);
}
