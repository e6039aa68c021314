/*
 * Gives ListView-style adapters a list-backed base where subclasses supply only fillInView to bind
 * one item into an inflated row. getView inflates viewResourceId when no recycled view is passed,
 * otherwise reuses the recycled one, then hands the position, view and item to fillInView. The
 * mutators edit the backing list directly and never call notifyDataSetChanged, so callers must do
 * that themselves for the view to refresh.
 */
package cn.raldavel.fresh.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractItemAdapter<T> extends BaseAdapter {
	private LayoutInflater mInflater;

	private int viewResourceId;

	private List<T> data;

	public AbstractItemAdapter(Context context, int viewResourceId) {
		// Starts with an empty ArrayList, so the add, insert and remove methods work.
		this(context, viewResourceId,
				new ArrayList<T>());
	}

	public AbstractItemAdapter(Context context,
			int viewResourceId, List<T> data) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.viewResourceId = viewResourceId;
		// Stores the caller's list reference, so outside changes to that list also change what the
		// adapter shows.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			// Passing false inflates with the parent's layout params without attaching, as the
			// adapter's host adds the row itself.
			v = mInflater.inflate(viewResourceId, parent, false);
		} else {
			v = convertView;
		}

		T row = getItem(position);
		fillInView(position, v, row);

		return v;
	}

	public void addRow(T row) {
		data.add(row);
	}

	public void addRows(Collection<T> rows) {
		data.addAll(rows);
	}

	public void addFirstRow(T row) {
		data.add(0, row);
	}

	public void insertRow(T row, int location) {
		data.add(location, row);
	}

	public void clear() {
		data.clear();
	}

	/**
	 * Removes the first element equal to row; an int argument selects the index overload on the
	 * next method instead.
	 */
	public void remove(T row) {
		data.remove(row);
	}

	public void remove(int location) {
		data.remove(location);
	}

	public void addFirstRows(Collection<T> rows) {
		data.addAll(0, rows);
	}

	abstract protected void fillInView(int position, View v, T data);
}
