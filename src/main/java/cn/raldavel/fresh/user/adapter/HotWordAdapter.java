/*
 * Binds search keywords to a row layout given by resource id, writing each keyword's text into
 * tvHotWord; the rest of the adapter work comes from AbstractItemAdapter.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.search.SearchKeyword;
import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.user.R;

public class HotWordAdapter extends AbstractItemAdapter<SearchKeyword> {

	public HotWordAdapter(Context context, int viewResourceId) {
		super(context, viewResourceId);
	}

	@Override
	protected void fillInView(int position, View convertView, SearchKeyword row) {
		TextView tvHotWord = (TextView) convertView.findViewById(R.id.tvHotWord);
		// A null row leaves the label with whatever text a reused view last had.
		if (row != null) {
			tvHotWord.setText(row.getKeyword());
		}

	}

}
