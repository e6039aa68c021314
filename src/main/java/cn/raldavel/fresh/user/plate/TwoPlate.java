/*
 * Lays out a grid of equal squares, two per row, separated by a gap. init stores the parsed
 * fraction. onMeasure and onLayout each recompute the gap and the square side from the width with
 * matching formulas, and onMeasure sizes the height to fit every row. Both passes also print their
 * values to standard output.
 */
package cn.raldavel.fresh.user.plate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.raldavel.fresh.common.entity.TemplateList;

/*
 * Lays children out as squares in two columns; the border value of the
 * template is the gap as a fraction of the width.
 * */
public class TwoPlate extends ViewGroup {

	private TemplateList        templateList;

    private   float gapScale = 0.0f;

    private  int cols = 2;

    public TwoPlate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public TwoPlate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public TwoPlate(Context context) {
        super(context);
    }

    public void init(TemplateList tl) {
        templateList = tl;
        try{
        	// A null or non-numeric border is caught and leaves gapScale at 0, so the squares
        	// touch.
        	gapScale = Float.parseFloat(tl.getBorder());
        }
        catch(Exception e){
        	
        }

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int gap = (int)(w * gapScale);
        // Three gaps: left, middle and right. For w = 1000 and border 0.02, gap is 20 and size is
        // (1000 - 60) / 2 = 470, so the columns start at 20 and 510.
        int size = (w - gap*3) / 2;
        int c  = getChildCount();
        for(int i = 0; i < c; i++){
            int row = i / cols;
            int col = i % cols;

            View child = getChildAt(i);
            int cl = gap + (size + gap) * col;
            int ct = gap + (size + gap) * row;
            child.layout(cl, ct, cl + size,  ct + size);
            
            // Prints each child's cell bounds to standard output on every layout pass.
            System.out.println("i = " + i + ", row = " + row + ", col = " + col + ","
            		+ "cl = " + cl + ", ct = " + ct + ", cl + size = " + (cl + size) + ", ct + size = " + (ct + size));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // A partial last row counts too: three children take two rows.
        int row = (getChildCount() + cols - 1) / cols;
        int gap = (int)(w * gapScale);
        int size = (w - gap * 3) / 2;
        // One gap above each row plus one at the bottom: two rows with gap 20 and size 470 give 60
        // + 940 = 1000, a square plate.
        int h = (row + 1) *gap + size * row;
        setMeasuredDimension(w, h);
        // Prints the raw spec ints on every measure pass.
        System.out.println("widthMeasureSpec = " + widthMeasureSpec + ", heightMeasureSpec = " + heightMeasureSpec);
    }
}
