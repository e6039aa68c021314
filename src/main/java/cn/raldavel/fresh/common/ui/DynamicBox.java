/*
 * Wraps a target view so that loading, failure, no-data or caller-added overlay layouts can be
 * shown in its place. Both constructors require the context to be an Activity, since they cast it
 * to get its inflater. The target's simple class name, or its direct superclass's name, picks one
 * of two setups. A list or grid makes the overlay container its empty view. A layout or scroll
 * view is swapped in its parent for a ViewSwitcher, with the container at child 0 and the target
 * at child 1. show(tag) makes only the overlay whose tag matches visible, and hideAll hides every
 * overlay.
 */
package cn.raldavel.fresh.common.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.raldavel.fresh.common.R;
import cn.raldavel.fresh.common.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class DynamicBox {
	private LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * Each default layout is tagged with one of these strings, and show(String) picks overlays by
	 * comparing against view tags, so custom tags should not reuse them.
	 */
	private final String TAG_FAILURE = "FAILURE";
	private final String TAG_LOADING= "LOADING";
	private final String TAG_NO_DATA = "NO_DATA";
	private final String TAG_HIDE_ALL = "HIDE_ALL";
	
	public String currTag = TAG_HIDE_ALL;
	
	/**
	 * Filled by setDefaultViews in fixed order: 0 is failure, 1 is loading, 2 is no data; the
	 * setters and update methods read by these indices.
	 */
	private ArrayList<View> mDefaultViews;
	private ArrayList<View> mCustomViews;
	private RelativeLayout mContainer;
	private View mTargetView;
	
	/**
	 * Only created in the layout setup; it stays null for list and grid targets, so show and
	 * hideAll only flip it when present.
	 */
	private ViewSwitcher mSwitcher ;

	
	private View.OnClickListener mNoDataClickListener;
	private View.OnClickListener mFailClickListener;

	public DynamicBox(Context context,int viewID) {
		this.mContext = context;
		mInflater = ((Activity)mContext).getLayoutInflater();
		mTargetView = mInflater.inflate(viewID,null,false);
		this.mContainer = new RelativeLayout(mContext);
		mCustomViews = new ArrayList<View>();
		mDefaultViews = new ArrayList<View>();
		checkSupportedViewType();
	}

	public DynamicBox(Context context,View targetView) {
		this.mContext = context;
		mInflater = ((Activity)mContext).getLayoutInflater();
		mTargetView =targetView;
		this.mContainer = new RelativeLayout(mContext);
		
		mCustomViews = new ArrayList<View>();
		mDefaultViews = new ArrayList<View>();
		
		checkSupportedViewType();
		
	}
	
	private void checkSupportedViewType(){
		Class viewClass = mTargetView.getClass();
		Class superViewClass = viewClass.getSuperclass();
		
		// Lower-cased simple names, for example android.widget.ListView gives "listview"; checking
		// the superclass also accepts a direct subclass of a supported type, but not one two
		// levels down.
		String viewType = viewClass.getName().substring(viewClass.getName().lastIndexOf('.') + 1).toLowerCase(Locale.getDefault());
		String superViewType = superViewClass.getName().substring(superViewClass.getName().lastIndexOf('.') + 1).toLowerCase(Locale.getDefault());
		if(Arrays.asList(mSupportedAbsListViews).contains(viewType) || Arrays.asList(mSupportedAbsListViews).contains(superViewType)){
			initializeAbsListView();
		}else if(Arrays.asList(mSupportedViews).contains(viewType) || Arrays.asList(mSupportedViews).contains(superViewType)){
			initializeViewContainer();
		}else{ 
			// The message names the superclass's type, not the target's own class.
			throw new IllegalArgumentException("TargetView type ["+superViewType+"] is not supported !"); 
		}
	}
	

	private void initializeViewContainer() {
		setDefaultViews();
		
		mSwitcher = new ViewSwitcher(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSwitcher.setLayoutParams(params);
		  
		ViewGroup parent = (ViewGroup) mTargetView.getParent();
		int index = 0;
	    // Removing the target before adding it to the switcher is needed because a view can have
	    // only one parent.
	    Clonner target = new Clonner(mTargetView);
		if (parent != null) {
			// Remembering the index puts the switcher back at the target's old position among its
			// siblings.
			index = parent.indexOfChild(mTargetView);
			parent.removeView(mTargetView);
        }
		
		mSwitcher.addView(mContainer, 0);
		mSwitcher.addView(target.getmView(), 1);

		// Starts on the target itself, so no overlay shows until a show method is called.
		mSwitcher.setDisplayedChild(1);

		if (parent != null) {
			parent.addView(mSwitcher, index);
		} else {
			((Activity) mContext).setContentView(mSwitcher);
		}
	}

	private void setDefaultViews() {
        View mLayoutFailure = initView(R.layout.view_failure,TAG_FAILURE);
        View mLayoutLoading = initView(R.layout.view_loading,TAG_LOADING);
        ImageView ivLoading = (ImageView) mLayoutLoading.findViewById(R.id.ivLoading);
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLoading.getDrawable();
        // The loading animation is started once here and keeps running; visibility alone decides
        // when it is seen.
        animationDrawable.start();
        View mLayoutNoData = initView( R.layout.view_no_data,TAG_NO_DATA);
        mDefaultViews.add(0, mLayoutFailure);
        mDefaultViews.add(1, mLayoutLoading);
        mDefaultViews.add(2, mLayoutNoData);

		mLayoutFailure.setVisibility(View.GONE);
		mLayoutLoading.setVisibility(View.GONE);
		mLayoutNoData.setVisibility(View.GONE);

		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		containerParams.addRule(RelativeLayout.CENTER_VERTICAL);

		mContainer.setLayoutParams(containerParams);
		// Child order in the container does not matter much, since show keeps at most one overlay
		// visible unless two share a tag.
		mContainer.addView(mLayoutLoading);
		mContainer.addView(mLayoutFailure);
		mContainer.addView(mLayoutNoData);
	}
	
	private class Clonner{
		private View mView;

		public Clonner(View view){
			setmView(view);
		}
		
		public View getmView() {
			return mView;
		}

		public void setmView(View mView) {
			this.mView = mView;
		}
	}

	/**
	 * Matched against lower-cased simple class names in checkSupportedViewType; list types are
	 * checked first.
	 */
	private final String[] mSupportedAbsListViews = { "listview", "gridview", "expandablelistview" };
	private final String[] mSupportedViews = { "linearlayout", "relativelayout", "framelayout", "scrollview" };

	private void initializeAbsListView() {
		setDefaultViews();
		
		AbsListView abslistview = (AbsListView) mTargetView;
		// Once the container is the empty view, the list's own empty-view handling decides whether
		// the list or the container is shown, based on whether its adapter is empty.
		abslistview.setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) abslistview.getParent();
		if(mContainer == null){
			throw new IllegalArgumentException("mContainer is null !");
		}
		// The container is added as a sibling of the list in the list's parent.
		parent.addView(mContainer);
		abslistview.setEmptyView(mContainer);
	}

	/* API */
	public void showLoadingLayout() {
		show(TAG_LOADING);

	}

	public void showFailureLayout() {
		show(TAG_FAILURE);

	}
	
	public void showNoDataLayout() {
		show(TAG_NO_DATA);
	}

	public void showCustomView(String customViewTag) {
		show(customViewTag);
	}

	/*
	 * hide all views / dialogs / layouts (to show the target view)
	 */
	public void hideAll() {
		// Custom views are included so that any overlay added with addCustomView is hidden too.
		ArrayList<View> views = new ArrayList<View>(mDefaultViews);
		views.addAll(mCustomViews);
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
		if(mSwitcher != null){
			// Child 1 is the wrapped target, so the target becomes visible again.
			mSwitcher.setDisplayedChild(1);
		}
	}

	private void show( String tag) {
		
		ArrayList<View> views = new ArrayList<View>(mDefaultViews);
		views.addAll(mCustomViews);
		
		for (View view : views) {
			// Tags are compared as strings; with duplicate tags, every view carrying that tag
			// becomes visible together.
			if(view.getTag() != null && view.getTag().toString().equals(tag)){
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
			}
		}
		
		// In switcher mode a tag with no match hides every overlay but still switches away from
		// the target.
		if(mSwitcher != null && mSwitcher.getDisplayedChild() != 0){
			mSwitcher.setDisplayedChild(0);
		}
	}

	private View initView(int layout,String tag) {
		// Inflating against mContainer without attaching gives the view RelativeLayout params from
		// its XML; setDefaultViews adds it to the container later.
		View view = mInflater.inflate(layout, mContainer, false);
		view.setTag(tag);
		view.setVisibility(View.GONE);
		try{
			// Each layout is searched for tvNoDataDesc, and its text is set only when the layout
			// has one, with the message chosen by the tag.
			View resultView = view.findViewById(R.id.tvNoDataDesc);
			if (resultView != null && resultView instanceof TextView) {
				if(TAG_FAILURE.equals(tag)){
					((TextView) resultView).setText(mContext.getString(R.string.dynamicbox_failure_desc));
				}else if(TAG_LOADING.equals(tag)){
					((TextView) resultView).setText(mContext.getString(R.string.dynamicbox_loading_message));
				}else if(TAG_NO_DATA.equals(tag)){
					((TextView) resultView).setText(mContext.getString(R.string.dynamicbox_no_data_desc));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}

	public void setLoadingMessage(String message) {
		((TextView) (mDefaultViews.get(1).findViewById(R.id.tvLoading))).setText(message);
	}

	public void setFailureMessage(String message) {
		((TextView) (mDefaultViews.get(0).findViewById(R.id.tvFailureDesc))).setText(message);
	}
	
	public void setNoDataMessage(String message) {
		((TextView) (mDefaultViews.get(2).findViewById(R.id.tvNoDataDesc))).setText(message);
	}

	/**
	//bgDrawableId 也可以传0来表示不使用背景
	 * @param imgId		图片Id，不需要使用使用null
	 * @param desc			描述
	 * @param buttonName 按钮文字
	 * @param buttonBgDrawableId 按钮显示背景，不需要使用使用0
	 * @param buttonTextColor 按钮文字颜色，不设置使用null默认值
	 * @param clickListener 点击事件处理
	 */
	public void updateFailureView(Integer imgId, String desc,String buttonName,Integer buttonBgDrawableId, Integer buttonTextColor, View.OnClickListener clickListener) {
		// Index 0 is the failure layout; any exception inside the try is printed and swallowed, so
		// steps after a failing one are skipped.
		View failureView = mDefaultViews.get(0);
		ImageView ivFailureImg = (ImageView) failureView.findViewById(R.id.ivFailureImg);
		TextView tvFailureDesc = (TextView) failureView.findViewById(R.id.tvFailureDesc);
		Button btnFailureAction = (Button) failureView.findViewById(R.id.btnFailureAction);
		
		try{
			// A null imgId keeps the layout's current image.
			if(imgId != null){
				ivFailureImg.setImageResource(imgId);
			}
			// Falls back to the default failure text whenever Utils.stringIsValid rejects desc;
			// the button falls back to the retry text the same way.
			tvFailureDesc.setText(Utils.stringIsValid(desc) ? desc : mContext.getResources().getString(R.string.dynamicbox_failure_desc));
			btnFailureAction.setText(Utils.stringIsValid(buttonName) ? buttonName:mContext.getResources().getString(R.string.dynamicbox_retry) );
			
			if(buttonBgDrawableId != null){
				btnFailureAction.setBackgroundResource(buttonBgDrawableId);
			}
			// A null color resets the button to importance_text_color rather than leaving it
			// unchanged.
			if(buttonTextColor == null){
				btnFailureAction.setTextColor(mContext.getResources().getColor(R.color.importance_text_color));
			}else{
				btnFailureAction.setTextColor(buttonTextColor);
			}
			if(clickListener != null){
				btnFailureAction.setOnClickListener(clickListener);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param imgId		图片Id
	 * @param desc			描述
	 * @param buttonName 按钮文字
	 * @param buttonBgDrawableId 按钮显示背景，不需要使用使用0
	 * @param buttonTextColor 按钮文字颜色，不设置使用null默认值
	 * @param clickListener 点击事件处理
	 */
	public void updateNoDataView(Integer imgId, String desc,String buttonName,Integer buttonBgDrawableId, Integer buttonTextColor, View.OnClickListener clickListener) {
		// Index 2 is the no-data layout.
		View nodataView = mDefaultViews.get(2);
		ImageView ivNoDataImg = (ImageView) nodataView.findViewById(R.id.ivNoDataImg);
		TextView tvNoDataDesc = (TextView) nodataView.findViewById(R.id.tvNoDataDesc);
		Button btnNoDataAction = (Button) nodataView.findViewById(R.id.btnNoDataAction);
		
		try{
			if(imgId != null){
				ivNoDataImg.setImageResource(imgId);
				ivNoDataImg.setVisibility(View.VISIBLE);
			}else{
				// Unlike the failure view, a null imgId here hides the image, using INVISIBLE so
				// its space stays reserved.
				ivNoDataImg.setVisibility(View.INVISIBLE);
			}
			tvNoDataDesc.setText(Utils.stringIsValid(desc) ? desc : mContext.getResources().getString(R.string.dynamicbox_no_data_desc));
			btnNoDataAction.setText(Utils.stringIsValid(buttonName) ? buttonName : mContext.getResources().getString(R.string.dynamicbox_retry));
			
			if(buttonBgDrawableId != null){
				btnNoDataAction.setBackgroundResource(buttonBgDrawableId);
			}
			if(buttonTextColor == null){
				btnNoDataAction.setTextColor(mContext.getResources().getColor(R.color.importance_text_color));
			}else{
				btnNoDataAction.setTextColor(buttonTextColor);
			}
			if(clickListener != null){
				btnNoDataAction.setOnClickListener(clickListener);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setNoDataClickListener(View.OnClickListener mNoDataClickListener){
		this.mNoDataClickListener = mNoDataClickListener;
		for(View view:mDefaultViews){
			// Searches every default layout, so the listener is set on each one that contains a
			// btnNoDataAction button.
			View buttonView = view.findViewById(R.id.btnNoDataAction);
			if(buttonView != null){
				buttonView.setOnClickListener(this.mNoDataClickListener);
			}
		}
	}
	
	public void setFailClickListener(View.OnClickListener mNoDataClickListener){
	}
	
	public void addCustomView(View customView , String tag){
		// The tag is what showCustomView later matches; the view starts hidden and joins the same
		// show and hideAll cycle as the defaults.
		customView.setTag(tag);
		customView.setVisibility(View.GONE);
		mCustomViews.add(customView);
		mContainer.addView(customView);
	}
	
	public void show(int dataSize, boolean hasLoad){
		// For example, (0, false) shows loading, (0, true) shows no data, and (5, either) hides
		// all overlays to reveal the target.
		if(dataSize <= 0){
			if(hasLoad){
		    	showNoDataLayout();
		    }else{
		    	showLoadingLayout();
		    }
		}else{
			hideAll();
		}
	}
}
