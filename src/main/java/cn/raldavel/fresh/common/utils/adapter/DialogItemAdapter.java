/*
 * Backs a single-choice list. getView puts items[position] in one TextView and a check mark in
 * tvValue only on the row at checkedPosition. updateViewByChecked moves that position and asks the
 * list to redraw.
 */
package cn.raldavel.fresh.common.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.raldavel.fresh.common.R;

/**
 * 单选列表的适配器：每行一个文字，选中的那行在 tvValue 里打勾。
 */
public class DialogItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The array is kept as passed in; getCount and getItem read it directly.
     */
    private String[] items;
    /** 选中的行，-1 表示还没有选 */
    private int checkedPosition = -1;

    public DialogItemAdapter(Context context, String[] items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /** 选中 position 这一行（其它行取消），并刷新列表 */
    public void updateViewByChecked(int position) {
        // Any int is accepted; -1 or an out-of-range value simply leaves every row unchecked.
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field below must be set on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_dialog_item, parent, false);
        }
        TextView textview = (TextView) convertView.findViewById(R.id.textview);
        TextView tvValue = (TextView) convertView.findViewById(R.id.tvValue);
        textview.setText(items[position]);
        // The empty string is written explicitly so that a recycled row that was checked before
        // loses its mark.
        tvValue.setText(position == checkedPosition ? "✓" : "");
        return convertView;
    }
}
