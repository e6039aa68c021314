/*
 * Popup with a single-choice list of labels. Taps go to the adapter, which tracks a checked
 * position. The finish button copies the checked label into clickView's text and the value at the
 * same index into clickView's tag, then dismisses. A null or empty items array shows a warning in
 * place of the list.
 */
package cn.raldavel.fresh.common.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.raldavel.fresh.common.R;
import cn.raldavel.fresh.common.utils.adapter.DialogItemAdapter;

public class SelectedItemsPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener {
	private View contentView;
	
	private TextView tvTypeName;
	private TextView tvFinish;
	private TextView tvWarning;
	private ListView listViewItems;
	private Context context;
	private String[] items;
	/**
	 * Parallel to items: the entry at the checked position becomes clickView's tag, so it is
	 * expected to be at least as long as items when non-empty.
	 */
	private Object[] values;
	private DialogItemAdapter dialogItemAdapter = null;
	
	// 某某所属的TextView对象
	private TextView clickView;
	
	public SelectedItemsPopupWindow() {
		super();
	}
	
	public SelectedItemsPopupWindow(Context context, String[] items, Object[] values, TextView clickView) {
		super(context);
		this.context = context;
		// A null array is replaced by an empty one, so length checks and the adapter never see
		// null.
		this.items = items==null?new String[0]:items;
		this.values = values;
		this.clickView = clickView;
		initContainerView();
	}
	
	public void initContainerView() {
		// Needs the context given to the four-argument constructor; the no-argument constructor
		// never calls this.
		contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_select_items, null);
		tvTypeName = (TextView) contentView.findViewById(R.id.tvTypeName);
		tvFinish = (TextView) contentView.findViewById(R.id.tvFinish);
		tvWarning = (TextView) contentView.findViewById(R.id.tvWarning);
		listViewItems = (ListView) contentView.findViewById(R.id.listViewItems);
		dialogItemAdapter = new DialogItemAdapter(context, items);
		listViewItems.setAdapter(dialogItemAdapter);
		listViewItems.setOnItemClickListener(this);
		// With no items the list is replaced by the warning text, and the finish button only
		// dismisses.
		if(items.length <= 0) {
			listViewItems.setVisibility(View.GONE);
			tvWarning.setVisibility(View.VISIBLE);
		} 
		tvFinish.setOnClickListener(this);
		
		//setting content
		setContentView(contentView);
		
		//set the width and height
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		ColorDrawable dw = new ColorDrawable(0xff00ffff);
		// 如果没有下面的这句话，则popwindow点击外部,popwindow不会消失,虽然有background的存在
		setBackgroundDrawable(dw);
		// 设置popwindow可获得焦点
		setFocusable(true);
		// 设置popwindow点击外部，popwindow消失
		setOutsideTouchable(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only records the tapped position in the adapter; nothing is written back to clickView
		// until finish is pressed.
		dialogItemAdapter.updateViewByChecked(position);
	}

	@Override
	public void onClick(View v) {
		// -1 means no item has been checked, and the popup then closes without changing clickView.
		if(dialogItemAdapter.getCheckedPosition() != -1) {
			if(values != null && values.length > 0) {
				// With null or empty values the tag is left as it was and only the text is set.
				clickView.setTag(values[dialogItemAdapter.getCheckedPosition()]);
			}
			clickView.setText(items[dialogItemAdapter.getCheckedPosition()]);
		}
		dismiss();
	}
	
}
