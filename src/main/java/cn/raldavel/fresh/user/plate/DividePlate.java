/*
 * Derives the height from the width alone in onMeasure, then places each child into a grid cell in
 * onLayout. Both methods compute the same cell side, (w - 2) / 2, each on its own, so a change to
 * one must be made in the other too.
 */
package cn.raldavel.fresh.user.plate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/*
 * Lays children out as squares in two columns separated by a 1px gap.
 * */
public class DividePlate extends ViewGroup {

	
	private int cols = 2;


	public DividePlate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DividePlate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DividePlate(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int gap = 1;
		// For w = 1000, size is 499; the columns start at x = 1 and x = 501, and the second ends
		// at 1000.
		int size = (w - 2) / 2;
		int c = getChildCount();
		for (int i = 0; i < c; i++) {
			int row = i / cols;
			int col = i % cols;

			View child = getChildAt(i);
			int cl = gap + (size + gap) * col;
			int ct = gap + (size + gap) * row;
			child.layout(cl, ct, cl + size, ct + size);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// Height covers one row and one gap, for example 501 when w = 1000, whatever the child
		// count; children are measured as exact squares of the same side.
		int h = w / 2 + 1;
		int size = MeasureSpec.makeMeasureSpec((w - 2) / 2, MeasureSpec.EXACTLY);
		measureChildren(size, size);
		super.setMeasuredDimension(w, h);
	}
}
