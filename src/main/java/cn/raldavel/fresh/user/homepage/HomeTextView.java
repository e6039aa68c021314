/*
 * Draws a single line of text itself instead of using TextView's own drawing. The text is centred
 * vertically from the font ascent measured at layout. It is drawn at the left edge, or, with RIGHT
 * gravity, 10dp in from the right edge. initText binds a TextList, whose link HomeClickListener
 * reads through getHomeLink.
 */
package cn.raldavel.fresh.user.homepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.common.entity.TextList;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;

public class HomeTextView extends TextView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect rect = new Rect();

    private TextList listT;

    private int fontHeight;

    public HomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        paint.setTextSize(this.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Only the ascent is kept, and onDraw treats it as the whole text height, leaving descent
        // out.
        fontHeight = (int)Math.abs(fm.ascent);
        System.out.println("字体高度 = " + fontHeight);
    }

    public void initText(TextList templist, AsyncImageLoader imageLoader, View.OnClickListener listener){
        listT = templist;
        setText(templist.getText());
        this.setOnClickListener(listener);
        this.setClickable(true);
    }

    public Homelink getHomeLink(){
        return listT.getHomelink();
    }

    /**
     * super.onDraw is never called, so only the text drawn here appears. As an example, a 100 px
     * tall canvas with fontHeight 30 gives a baseline at 65, which puts the 30 px ascent between
     * 35 and 65.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Center the text vertically using the ascent measured in onLayout
        int bottom = (canvas.getHeight()+fontHeight)/2;
        paint.setColor(this.getCurrentTextColor());
        String txt = getText().toString();
        // Gravity.END contains RIGHT's bits, so it also takes this branch; CENTER_HORIZONTAL does
        // not.
        if((getGravity()&Gravity.RIGHT) == Gravity.RIGHT){
            float txtW = paint.measureText(txt);
            float rightSpace = ImageUtils.dip2px(getContext(), 10);
            // For example, a width of 720, a text width of 200 and a 30 px margin start the text
            // at x 490.
            canvas.drawText(txt, canvas.getWidth()-txtW-rightSpace, bottom, paint);
        }else{
            canvas.drawText(txt, 0, bottom, paint);
        }
    }

}
