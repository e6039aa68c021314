/*
 * Gives the bar the full offered width and a fixed height, then splits it between two children.
 * onLayout also sets the background and turns drawing on, so the lines from onDraw appear only
 * once a layout pass has run. onLayout reads children 0 and 1 without checking the count.
 */
package cn.raldavel.fresh.user.plate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.raldavel.fresh.common.utils.ImageUtils;

/*
 * Title bar of a module: the first child takes the left half, the second
 * child the right half, with a line drawn along the top and bottom edges.
 */
public class ModuleTitle extends ViewGroup {

	public ModuleTitle(Context context) {
		super(context);
	}

	public ModuleTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ModuleTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs on every layout rather than in the constructors; without setWillNotDraw(false), a
		// ViewGroup skips onDraw.
		setBackgroundColor(0xfff1f1f1);
		setWillNotDraw(false);
		
		View child = getChildAt(0);
		// Child 0 starts 10 px in from the left; with fewer than two children, getChildAt returns
		// null here.
		child.layout(10,0, (r - l) / 2,  b - t);

		child =getChildAt(1);
		child.layout((r - l) / 2,0, r, b-t);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int w = MeasureSpec.getSize(widthMeasureSpec);		
		// Ignores the height spec: 40 dp converted to pixels through ImageUtils.dip2px.
		int h = ImageUtils.dip2px(this.getContext(), 40);
		setMeasuredDimension(w, h);

	}

	private Paint paint = new Paint();
	private Rect rect = new Rect();
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(2.0f);
        paint.setColor(0xffe6e6e6);
        int w = canvas.getWidth();
        canvas.drawLine(0, 0, w, 0, paint);
        int h = canvas.getHeight();
        // The 2 px stroke is centred on the line, so the top line at y = 0 is half clipped, while
        // the line at h - 1 lies fully inside.
        canvas.drawLine(0, h - 1, w, h - 1, paint);
    }
}
