/*
 * Lays out children in a fixed grid of rows by cols cells, filled row by row, with gap pixels
 * around every cell. Rows, cols and gap come from XML attributes, with defaults of 2, 4 and 1; the
 * plain constructor sets 2 by 4 and keeps the gap at 1.
 */
package cn.raldavel.fresh.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.raldavel.fresh.common.R;

public class GapGridLayout extends ViewGroup {
	private int gap = 1;
	private int rows = 3;
	private int cols = 3;
	
	public GapGridLayout(Context context) {
		super(context);
		rows = 2;
		cols = 4;
	}

	public GapGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(attrs);
	}

	public GapGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(attrs);
	}

	protected void initLayout(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.GapGridLayout);
		gap = ta.getInteger(R.styleable.GapGridLayout_gap, 1);
		rows = ta.getInteger(R.styleable.GapGridLayout_rows, 2);
		cols = ta.getInteger(R.styleable.GapGridLayout_cols, 4);
		ta.recycle();
		Log.i("GapGridLayout", "gap = " + gap + ", rows = " + rows + ", cols = " + cols);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		// For example, width 400, gap 1 and 4 columns give (399 / 4) - 1 = 98, so cells start at x
		// = 1, 100, 199 and 298.
		final int itemW = ((r - l - gap) / cols) - gap;
		final int itemH = ((b - t - gap) / rows) - gap;
		int col = 0;
		int row = 0;
		
		for (int i = 0; i < count; i++) {
			int itemL = gap + (gap + itemW) * col;
			int itemT = gap + (gap + itemH) * row;
			int itemR = itemL + itemW;
			int itemB = itemT + itemH;
			
			// The last column and row stretch to the far edge minus the gap, absorbing the
			// integer-division remainder; in the example the last cell ends at 399 instead of 396.
			if (col == cols - 1) {
				itemR = r - l - gap;
			}
			if (row == rows - 1) {
				itemB = b - t - gap;
			}
			
			View child = getChildAt(i);
			child.layout(itemL, itemT, itemR, itemB);
			
			col++;
			// Children beyond rows * cols continue on row indices past the last row, so they are
			// laid out below the layout's bottom edge.
			if (col == cols) {
				col = 0;
				row++;
			}
		}
	}

}
