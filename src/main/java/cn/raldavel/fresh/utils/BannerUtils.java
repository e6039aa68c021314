/*
 * Builds the auto-scrolling banner at the top of a page. A RelativeLayout holds a FrameLayout that
 * stacks the ViewFlow images under a row containing the dot indicator. Everything is built inside
 * the constructor and then put into the given ViewGroup, replacing what it held. The no-argument
 * constructor builds nothing and leaves every field null.
 */
package cn.raldavel.fresh.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.raldavel.fresh.common.entity.HomeImage;
import cn.raldavel.fresh.user.BaseActivity;
import cn.raldavel.fresh.user.adapter.ImageAdapter;
import cn.raldavel.fresh.widget.CircleFlowIndicator;
import cn.raldavel.fresh.widget.ViewFlow;

import java.util.List;

/**
 *  处理页面顶部广告内容的工具类
 */
public class BannerUtils extends BaseActivity{
    private RelativeLayout rly;//底层布局
    private FrameLayout fly;//用来存放广告滚动图和圆点
    private ViewFlow vf;//广告滚动图控件
    private LinearLayout lly;//底层存放圆点的布局
    private CircleFlowIndicator cf;//圆点
    private Context context;
    
    public BannerUtils(){
    	
    }
    
    public BannerUtils(Context context,List<HomeImage> tl,ScrollView slv,ViewGroup myviewgroup,
    		View.OnClickListener clicklistener) {//在json封装为对象后使用
    	rly = new RelativeLayout(context);
    	fly = new FrameLayout(context);
    	vf = new ViewFlow(context);
    	lly = new LinearLayout(context);
    	cf = new CircleFlowIndicator(context);
    	// The context has to be stored before createBannerView runs, because that method reads it
    	// to get the WindowManager.
    	this.context = context;
    	createBannerView(tl,slv,myviewgroup,clicklistener);
    }
    
    private void createBannerView(List<HomeImage> tl,ScrollView slv,ViewGroup myviewgroup,
    		View.OnClickListener clicklistener){//在json封装为对象后使用
    	ViewGroup viewgroup = myviewgroup;
		fly.setBackgroundColor(Color.CYAN);//底层布局背景颜色
		
		
		lly.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		lly.setPadding(10, 10, 10, 10);
	
		cf.setPadding(0, 0, 60, 20);//设置填充距离
		cf.initColors(0xffffd700, 0xfffffff0, 7, 7);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		// The side buffer is set to the number of images in tl.
		vf.setmSideBuffer(tl.size());// 实际图片数量  
		
		vf.setGapScale(Float.parseFloat("0.3"));
		ImageAdapter imadapter = new ImageAdapter(context,clicklistener);
		// The adapter gets the screen width and the same gap scale that the ViewFlow uses.
		imadapter.init(tl,wm.getDefaultDisplay().getWidth(),vf.getGapScale());
		vf.setAdapter(imadapter);
		vf.setFlowIndicator(cf);
		vf.setTimeSpan(4500);
		vf.setSelection(0);
		// The timer is started only after the adapter, the indicator, the time span and the first
		// selection are set.
		vf.startAutoFlowTimer();
		
		
		int w = wm.getDefaultDisplay().getWidth();
		// The banner height is 30% of the screen width, so a width of 1080 gives 324.
		int h = (int)(w*0.3);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, 
                        LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		// This assignment overwrites the one above, so only BOTTOM takes effect.
		lp.gravity = Gravity.BOTTOM;
		lly.addView(cf,lp);
		fly.addView(vf,w,h);
		// The dot row gets the same height h as the images. Since a FrameLayout stacks its
		// children, the dots are drawn over the pictures.
		fly.addView(lly,LinearLayout.LayoutParams.MATCH_PARENT,h);
		rly.addView(fly);
		
		// Existing children are removed first, so building another banner into the same group
		// replaces the old one.
		viewgroup.removeAllViews();
		viewgroup.addView(rly,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		if(null != slv){
			vf.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On a down event the ScrollView may intercept again. Every later event in the
					// gesture stops it from intercepting, so horizontal swipes stay with the
					// banner. Returning false lets the ViewFlow still handle each event.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						slv.requestDisallowInterceptTouchEvent(false);
					}else{
						slv.requestDisallowInterceptTouchEvent(true);
					}
					return false;
				}
				
			});
		}
		
    }
}
