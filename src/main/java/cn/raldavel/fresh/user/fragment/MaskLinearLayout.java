/*
 * Provides a LinearLayout that can be dimmed with a translucent overlay and, while dimmed, takes
 * every touch for itself. enableMask switches the overlay and redraws. While the mask is on, draw
 * covers the children and onInterceptTouchEvent keeps touches from them. onTouchEvent then clears
 * the flag and clicks the btn_menu button found inside this layout.
 */
package cn.raldavel.fresh.user.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.raldavel.fresh.user.R;

public class MaskLinearLayout extends LinearLayout {

	private boolean maskOn = false;// 蒙板是否开启
	private Paint paint = new Paint();
	private Rect r;
	private Shader mShader;
	/**
	 * Width in pixels of the gradient strip at the left edge.
	 */
	private int shadeWidth;
	private int count;

	/**
	 * All three constructors set up the same paint, shader and strip width.
	 */
	public MaskLinearLayout(Context context) {
		super(context);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1f);
		paint.setARGB(128, 0, 0, 0);
		r = new Rect();
		count = 0;
		shadeWidth = 20;
		// Fades horizontally from alpha 192 at x = 0 to fully transparent at x = 20.
		mShader = new LinearGradient(0, 0, shadeWidth, 0, new int[] {
				Color.argb(192, 0, 0, 0), Color.argb(0, 0, 0, 0) }, null,
				Shader.TileMode.REPEAT);
		// Needed so that draw runs for this layout even though it has no background of its own.
		setWillNotDraw(false);
	}

	public MaskLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1f);
		paint.setARGB(128, 0, 0, 0);
		r = new Rect();
		count = 0;
		shadeWidth = 20;
		mShader = new LinearGradient(0, 0, shadeWidth, 0, new int[] {
				Color.argb(192, 0, 0, 0), Color.argb(0, 0, 0, 0) }, null,
				Shader.TileMode.REPEAT);
		setWillNotDraw(false);
	}

	public MaskLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1f);
		paint.setARGB(128, 0, 0, 0);
		r = new Rect();
		count = 0;
		shadeWidth = 20;
		mShader = new LinearGradient(0, 0, shadeWidth, 0, new int[] {
				Color.argb(192, 0, 0, 0), Color.argb(0, 0, 0, 0) }, null,
				Shader.TileMode.REPEAT);
		setWillNotDraw(false);
	}

	public void enableMask(boolean enabled) {
		maskOn = enabled;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// The mask is painted after the children so it covers them.
		super.draw(canvas);
		if (maskOn) {
			this.r.top = 0;
			this.r.left = 0;
			this.r.bottom = canvas.getHeight();

			// The gradient strip is drawn first; the full-width flat layer at alpha 128 then also
			// covers the strip, so the left 20 px come out darker.
			paint.setShader(mShader);
			this.r.right = shadeWidth;
			canvas.drawRect(this.r, paint);

			this.r.right = canvas.getWidth();
			paint.setShader(null);
			canvas.drawRect(this.r, paint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the mask is on, every touch is routed to this layout's onTouchEvent instead of to
		// the children.
		return (maskOn ? true : super.onInterceptTouchEvent(ev));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (maskOn) {
			// Any event, including the first down, clears the flag and clicks btn_menu.
			// findViewById searches this layout and its descendants, so btn_menu must be inside
			// it.
			maskOn = false;
			Button slide = (Button) this.findViewById(R.id.btn_menu);
			slide.performClick();
			ret = true;
		} else
			ret = super.onTouchEvent(event);

		return ret;
	}
}
