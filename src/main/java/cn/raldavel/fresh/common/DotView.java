/*
 * Custom view that draws a red dashed line along its top edge, using the full canvas width.
 */
package cn.raldavel.fresh.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotView extends View {

	private Paint red = new Paint();
	private Paint green;
	
	public DotView(Context context) {
		super(context);
		
		red.setColor(Color.RED);
		
		green = new Paint();
		green.setColor(Color.GREEN);
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);

		red.setColor(Color.RED);
		
		green = new Paint();
		green.setColor(Color.GREEN);
	}

	public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		red.setColor(Color.RED);
		
		green = new Paint();
		green.setColor(Color.GREEN);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		int w = canvas.getWidth();
		
		int gap = 10;
		
		// Draws dashes 10 px long every 20 px. For a width of 100, the loop runs i = 0 to 5,
		// drawing 0–10, 20–30 and so on up to 100–110; the part past the edge is clipped.
		for (int i=0; i<=w/gap/2; i++) {
			canvas.drawLine(i*gap*2, 0, i*gap*2+gap, 0, red);
		}
	}
}
