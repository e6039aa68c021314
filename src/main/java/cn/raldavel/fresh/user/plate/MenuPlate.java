/*
 * Builds a three-item menu from a template and places it as icons over labels. init creates the
 * six views, tags each one with its entry's Homelink and gives them all one click listener, so the
 * listener can tell the items apart by tag. onMeasure and onLayout derive every size from the
 * width alone, with icons a tenth of it. onLayout reads children by index 0 to 5, so init must
 * have added them before the first layout pass.
 */
package cn.raldavel.fresh.user.plate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.HomeImage;
import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.common.entity.TemplateList;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.user.R;

/*
 * A row of three icons with a row of three labels below them.
 * Children 0-2 are the icons, children 3-5 the labels.
 * */
public class MenuPlate extends ViewGroup {

    private  int cols = 3;

    public Homelink getHomelink() {
		return homelink;
	}

	public void setHomelink(Homelink homelink) {
		this.homelink = homelink;
	}

	private HomeImage homeImage;
    public Homelink homelink;

    public HomeImage getHomeImage() {
		return homeImage;
	}

	private AsyncImageLoader        imageLoader;

    public MenuPlate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public MenuPlate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MenuPlate(Context context) {
        super(context);
    }

    
    

    /**
     * Does nothing unless the layout type is LAYOUT_BUTTONS and the text list holds the three
     * entries 0, 1 and 2 that it reads. Each call adds six more children.
     */
    public void init(TemplateList tl, android.view.View.OnClickListener l) {
    	// equals is called on the getter's result, so a null layout type throws. A size above 2
    	// means at least three entries, and any entries past index 2 are ignored.
    	if (tl.getLayoutType().equals("LAYOUT_BUTTONS")
				&& tl.getTextList().size() > 2) {
    		ImageView img0 = new ImageView(this.getContext());
    		TextView txtView0 = new TextView(this.getContext());
    		// Icons come from the fixed drawables d1 to d3, not from the template; only the text
    		// and the Homelink come from the entries.
    		img0.setImageResource(R.drawable.d1);
    		txtView0.setText(tl.getTextList().get(0).getText());
    		txtView0.setGravity(Gravity.CENTER);
    		
    		// An entry's icon and label carry the same tag, so a click on either one hands the
    		// listener the same Homelink.
    		img0.setTag(tl.getTextList().get(0).getHomelink());
    		txtView0.setTag(tl.getTextList().get(0).getHomelink());
    		ImageView img1 = new ImageView(this.getContext());
    		TextView txtView1 = new TextView(this.getContext());
    		img1.setImageResource(R.drawable.d2);
    		txtView1.setText(tl.getTextList().get(1).getText());
    		txtView1.setGravity(Gravity.CENTER);
    		img1.setTag(tl.getTextList().get(1).getHomelink());
    		txtView1.setTag(tl.getTextList().get(1).getHomelink());
    		ImageView img2 = new ImageView(this.getContext());
    		TextView txtView2 = new TextView(this.getContext());
    		img2.setImageResource(R.drawable.d3);
    		txtView2.setText(tl.getTextList().get(2).getText());
    		txtView2.setGravity(Gravity.CENTER);
    		img2.setTag(tl.getTextList().get(2).getHomelink());
    		txtView2.setTag(tl.getTextList().get(2).getHomelink());
    		
    		img0.setOnClickListener(l);
    		txtView0.setOnClickListener(l);
    		img1.setOnClickListener(l);
    		txtView1.setOnClickListener(l);
    		img2.setOnClickListener(l);
    		txtView2.setOnClickListener(l);
    		
    		
    		// Icons are added before labels because onLayout places children by index. A second
    		// init appends views at indices 6 to 11, which onLayout never positions.
    		this.addView(img0);
    		this.addView(img1);
    		this.addView(img2);
    		
    		this.addView(txtView0);
    		this.addView(txtView1);
    		this.addView(txtView2);
		}

        
    }

    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        // The same sizes as onMeasure. For w = 1000, iconSize is 100 and space is (1000 - 300) / 4
        // = 175. Icons start at 175, 450 and 725; the last ends at 825.
        int iconSize = (int)(w * 0.1f);
        int space = (w - iconSize * 3) / 4;
        int iconTop =   iconSize / 2;
        int txtTopSpace = iconSize / 4;
        int H = (int) (iconSize * 2.5f + txtTopSpace);
        
        // For w = 1000, labels run from y = 150 down to H = 100 * 2.5 + 25 = 275.
        int txtTop = (int)(iconSize * 1.5f);
        // Only indices 0 to 2 are placed here, whatever the child count.
        int c  = 3;
        for (int i = 0; i < c; i++) {
            int iconLeft = iconSize * i + (i + 1) * space;
            View child = getChildAt(i);
            // The top is a fixed 20 px while the bottom is iconTop + iconSize, so for w = 1000 the
            // icon box runs from y = 20 to y = 150.
            child.layout(iconLeft, 20, iconLeft + iconSize, iconTop + iconSize);
        }

        // For w = 1000, txtW is (1000 - 175) / 3 = 275, so labels start at 87, 362 and 637.
        int txtW = ( w - space) / 3;
        for(int i = 3; i < 6; i++){

            View child = getChildAt(i);
            int left = space / 2 + (i - 3) * txtW;
            child.layout(left, txtTop, left + txtW,H);
        }
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Repeats the onLayout formulas, so the measured height only matches where the labels end
        // while both use the same ratios.
        int iconSize = (int)(w * 0.1f);
        int space = (w - iconSize * 3) / 4;
        int iconTop =   iconSize / 2;
        int txtTopSpace = iconSize / 4;
        int H = (int) (iconSize * 2.5f + txtTopSpace);

        // The height spec is not read: the height is always H, for example 275 when w = 1000.
        setMeasuredDimension(w, H);
        // Writes both raw spec ints to standard output on every measure pass.
        System.out.println("widthMeasureSpec = " + widthMeasureSpec + ", heightMeasureSpec = " + heightMeasureSpec);
    }
}
