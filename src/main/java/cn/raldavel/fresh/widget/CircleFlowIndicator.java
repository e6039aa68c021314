/*
 * Draws one dot per page in a row and highlights the current one, sizing everything from a
 * density-scaled radius and gap. ViewFlow pushes the current page and the page count through
 * setCurrent. A count change requests a new layout so onMeasure can resize the view, and every
 * call redraws. initColors sets the color and the fill or stroke style of the two paints.
 */
package cn.raldavel.fresh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * ViewFlow 的页码圆点：一页一个点，当前页用 activeColor 画。
 * 页数和当前页由 ViewFlow 通过 setCurrent 告诉它。
 */
public class CircleFlowIndicator extends View {

    /** 点的样式：空心圆圈；其它值都画实心点 */
    public static final int STYLE_STROKE = 0;
    public static final int STYLE_FILL = 1;

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    /** 相邻两点之间的空隙 */
    private final float gap;

    private int current;
    private int count;

    public CircleFlowIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 each dot is 8 px in radius, 16 px across, with 12 px between dots.
        radius = 4 * density;
        gap = 6 * density;
        initColors(Color.WHITE, Color.GRAY, STYLE_FILL, STYLE_FILL);
    }

    /**
     * @param activeColor   当前页圆点的颜色
     * @param inactiveColor 其它页圆点的颜色
     * @param activeType    当前页圆点的样式（STYLE_STROKE 空心，其它实心）
     * @param inactiveType  其它页圆点的样式
     */
    public void initColors(int activeColor, int inactiveColor, int activeType, int inactiveType) {
        setPaint(activePaint, activeColor, activeType);
        setPaint(inactivePaint, inactiveColor, inactiveType);
        invalidate();
    }

    private static void setPaint(Paint paint, int color, int type) {
        paint.setColor(color);
        paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
    }

    /** ViewFlow 换页时调用：current 为当前页（0 起），count 为总页数 */
    public void setCurrent(int current, int count) {
        this.current = current;
        // Only the count affects the width, so layout is requested only when it changes; a page
        // change needs just a redraw.
        if (this.count != count) {
            this.count = count;
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: count 3, radius 8, gap 12 gives 3*16 + 2*12 = 72 px plus padding. Count 0 gives
        // 0 because the gap term is clamped at zero.
        int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(count * 2 * radius + Math.max(count - 1, 0) * gap);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            // Each dot advances by one diameter plus a gap. With radius 8 and gap 12 the centres
            // sit at 8, 36 and 64 px after the left padding.
            float cx = getPaddingLeft() + radius + i * (2 * radius + gap);
            // If current lies outside 0..count-1, every dot is drawn with the inactive paint.
            canvas.drawCircle(cx, cy, radius, i == current ? activePaint : inactivePaint);
        }
    }
}
