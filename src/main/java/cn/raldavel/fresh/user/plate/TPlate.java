/*
 * Places exactly three children: a square on the left and two pieces stacked on the right. init
 * parses the gap from the template's border string. onMeasure turns it into gapSize and the square
 * side size, both stored in fields, and onLayout reads those fields, so layout depends on a
 * measure pass after init.
 */
package cn.raldavel.fresh.user.plate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.raldavel.fresh.common.entity.TemplateList;

/*
 * One large square child on the left, two children stacked on the right.
 * The border value of the template is the gap in pixels.
 * */
public class TPlate extends ViewGroup {

	private TemplateList        templateList;

    public TPlate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0xffcccccc);
    }


    public TPlate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xffcccccc);
    }


    public TPlate(Context context) {
        super(context);
        setBackgroundColor(0xffcccccc);
    }

    private float gapScale = 0.0f;
    
    public void init(TemplateList tl) {
        templateList = tl;
        try{
        	// A border that is null or not a number is caught here and leaves gapScale at its
        	// current value, 0 at first, so the pieces then sit flush.
        	gapScale = Float.parseFloat(tl.getBorder());
        }
        catch(Exception e){
        	
        }

    }

    private int gapSize;
    private int size;
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        
        child.layout(0, 0, this.size, this.size);
        // For size 498 and gap 4, the top-right child is 247 tall; the bottom one starts at 251
        // and runs to the bottom edge.
        int childHeight = (this.size - this.gapSize)/2;
        
        child = getChildAt(1);
        child.layout(this.size + this.gapSize , 0, r - l, childHeight);
        

        child = getChildAt(2);
        child.layout(this.size + this.gapSize , childHeight + this.gapSize, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        
        // Here the border is a pixel count, truncated, so 4.7 gives a 4 px gap.
        this.gapSize = (int)(this.gapScale );
        // For w = 1000 and gap 4, size is 498; the right column then spans 502 to 1000, and the
        // height equals size.
        this.size = (w - this.gapSize) /2 ;
        int h =this.size ;
        
        
        super.setMeasuredDimension(w, h);
    }
}
