/*
 * Builds the customer home screen from a menu grid, an auto-scrolling image banner and a list of
 * nearby shops for the stored map location. onCreate wires the adapters and click handlers, starts
 * the loading animation, then calls loadData. loadData sends the saved location to
 * HomePageService. Its callback removes the loading view, rebuilds the banner and refills the shop
 * adapter. A local broadcast with action "Selectamprefresh" reruns loadData, and onDestroy
 * unregisters that receiver. When no location is stored, an alert sends the user to
 * SelectAmapActivity instead of loading.
 */
package cn.raldavel.fresh.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.ado.MapLocationRecord;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.entity.HomeImage;
import cn.raldavel.fresh.common.request.HomePageRequest;
import cn.raldavel.fresh.common.response.HomePageResponse;
import cn.raldavel.fresh.common.response.ShopResponses;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.HomePageService;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.VersionUtils;
import cn.raldavel.fresh.user.adapter.HomeMenuAdapter;
import cn.raldavel.fresh.user.adapter.HomeShopListAdapter;
import cn.raldavel.fresh.user.adapter.ImageAdapter;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import cn.raldavel.fresh.user.homepage.HomeClickListener;
import cn.raldavel.fresh.widget.CircleFlowIndicator;
import cn.raldavel.fresh.widget.ViewFlow;

import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class HomeIndexActivity extends BaseActivity {

	private GridView mygrid;
	private MapLocationRecord location;
	private HomePageRequest request;
	private ListView listshopView;
	private Context context;
	private MapLoactionStroage mapStroage;
	private AccoutStroage accountStroage;
	private HomeShopListAdapter homeadapter;
	private ScrollView slv;
	private HomePageService hvc;
	private HomeMenuAdapter homemenulistadapter;
	// Banner
	private ViewFlow vf;
	private CircleFlowIndicator cf;
	private LinearLayout lly;
	private RelativeLayout rly;
	private FrameLayout fly;
	
	private android.view.View.OnClickListener viewOnClickListener;
	private ImageView imageView;
	private AnimationDrawable ad;
	private BroadcastReceiver refreshaddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeindexnew);
 
		context = this;
		mapStroage = new MapLoactionStroage(HomeIndexActivity.this);
		homeadapter = new HomeShopListAdapter(HomeIndexActivity.this); //附近的店铺
		accountStroage = new AccoutStroage(context); 	//用户
		// Must exist before loadData runs, because createBannerView passes it to every banner
		// ImageAdapter.
		viewOnClickListener = new HomeClickListener(); // 点击广告图片事件
		
		
		// 获取控件
		listshopView = (ListView) findViewById(R.id.listViewShop);  //店铺列表
		slv = (ScrollView) findViewById(R.id.scrollViewHome);
		mygrid = (GridView) findViewById(R.id.gridMenuView); // home菜单 
		hvc = ServiceUtils.getService(HomeIndexActivity.this,HomePageService.class);
		
		// 绑定数据
		listshopView.setAdapter(homeadapter);
		// Each row click opens that shop's product list; see setItemOnClick.
		setItemOnClick(listshopView);
		bindClickEvent();
		
		/**
		 * 绑定homemenu数据
		 */
		homemenulistadapter = new HomeMenuAdapter(HomeIndexActivity.this);
		mygrid.setAdapter(homemenulistadapter);
		homemenulistadapter.notifyDataSetChanged();
		
		// 加载框
		imageView = (ImageView)findViewById(R.id.lodingImg);
		// The loading image's drawable must be an AnimationDrawable or this cast fails. Both
		// callbacks later use ad.isRunning() as the sign that the loading view is still in place,
		// so it is removed only once across repeated loads.
		ad = (AnimationDrawable)imageView.getDrawable();
		ad.start();
		// The first load runs here; later loads come only from the refresh broadcast below.
		loadData();
		
		//注册广播，地址变更后刷新
		refreshaddress = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadData();
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Selectamprefresh");
		// The receiver stays registered until onDestroy, so an address change made on another
		// screen reloads this page.
		localBroadcastManager.registerReceiver(refreshaddress, intentFilter);
		
		//无数据显示
		ListView listTime = (ListView) findViewById(R.id.listViewShop); 
		TextView textNo = (TextView) findViewById(R.id.textNoMy);
		// This is the same ListView as listshopView. Once the adapter is cleared to zero rows,
		// textNo is shown in its place.
		listTime.setEmptyView(textNo);
		
		checkVersion();
	}
	
	/**
	 * 检查版本更新
	 */
	private void checkVersion() {
		VersionUtils.check(EnumConst.AppType.CUSTOMER, this);
	}

	private void loadData() {
		final TextView textAddress = (TextView) findViewById(R.id.textAddress); //附近的店铺地址
		final LinearLayout LayoutnearbyShop = (LinearLayout) findViewById(R.id.LayoutnearbyShop);
		
		// A null record means no location has been chosen yet, and the else branch handles that
		// case.
		location = mapStroage.getLocation(); //判断是否有定位
		if(location != null){
			textAddress.setText(location.getAddress());
			
			request = new HomePageRequest();
			request.setAddress(location.getAddress());
			// Always asks for the first page of ten shops, and no later page is requested here.
			// Each reload therefore replaces the list rather than appending to it.
			request.setBeginRow(0);
			request.setPageSize(10);
			request.setLongitude(location.getLongitude());
			request.setLatitude(location.getLatitude());
			request.setSort("DEFAULT");
			
			// The callback runs after the request completes, so the views it changes are looked up
			// again inside it.
			hvc.getHomePagelist(request, new BussinessCallBack<HomePageResponse>() {
				
				@Override
				public void onSuccess(ResponseInfo<HomePageResponse> response) {
					// The loading layout is taken out of homeGroupLayout and layoutBody is
					// revealed. The business-error path does the same.
					final ViewGroup parentGroup = (ViewGroup) HomeIndexActivity.this.findViewById(R.id.homeGroupLayout);
					LinearLayout imgLayout = (LinearLayout) HomeIndexActivity.this.findViewById(R.id.imgLayout);  
					LinearLayout layoutBody = (LinearLayout) HomeIndexActivity.this.findViewById(R.id.layoutBody);
					// 关闭效果
					if(ad.isRunning()){
						ad.stop();	
						parentGroup.removeView(imgLayout);
						layoutBody.setVisibility(View.VISIBLE);
					}
					
					// With an empty image list the banner is left as it was, so an earlier banner
					// stays on screen after a reload.
					if(response.result.getHomeImageList().size() > 0){
						createBannerView(response.result.getHomeImageList());
					}
					// A non-empty result replaces all rows. An empty result hides the nearby-shop
					// section and empties the list.
					if(response.result.getShopResponses().size() > 0){
						LayoutnearbyShop.setVisibility(View.VISIBLE);
						homeadapter.clear();
						homeadapter.addAll(response.result.getShopResponses());
						homeadapter.notifyDataSetChanged();
					}else{
						LayoutnearbyShop.setVisibility(View.GONE);
						homeadapter.clear();
						homeadapter.notifyDataSetChanged();
					}
				}

				// A business error is shown, and the loading animation gives way to the content.
				@Override
				public void onBussinessException(int errorCode, String errorMessage) {
					// The server's message is shown as is, and the shop list keeps whatever rows
					// it had.
					Utils.toast(HomeIndexActivity.this, errorMessage);
					if(ad.isRunning()){
						ad.stop();
						((ViewGroup) findViewById(R.id.homeGroupLayout)).removeView(findViewById(R.id.imgLayout));
						findViewById(R.id.layoutBody).setVisibility(View.VISIBLE);
					}
				}
			});
		}else{
			//没有定位
			Utils.alert(context, "提示", "亲  定位错误 请重新地图选址！", new Utils.AlertCallback() {
				
				@Override
				public void afterAlert() {
					// Once the user dismisses the alert, the map picker opens. A new selection
					// there can trigger the refresh broadcast.
					Intent leftIntent = new Intent(HomeIndexActivity.this,SelectAmapActivity.class);
					startActivity(leftIntent);
				}
			});
		}
		
	}
	
	/**
	 * 创建 Banner 广告
	 * 
	 * @param homeImages
	 * 1、设置容器           rly,lly  -->  容器
	 * 2、设置Banner        vf
	 * 3、设置指标           cf
	 * 4、上面三个放到 fly 容器中
	 */
	private void createBannerView(List<HomeImage> homeImages){
		// The banner is rebuilt from scratch on each call. removeAllViews below drops the previous
		// banner before the new one is added.
		ViewGroup viewgroup=(ViewGroup)findViewById(R.id.layoutBrand);
		
		rly = new RelativeLayout(context);// 容器
		fly = new FrameLayout(context);// 容器
		vf = new ViewFlow(context); // banner
		lly = new LinearLayout(context); // 指标容器
		cf = new CircleFlowIndicator(context); // 指标
		fly.setBackgroundColor(Color.CYAN);
		lly.setGravity(Gravity.CENTER);
		lly.setPadding(10, 10, 10, 10);
		cf.setPadding(0, 0, 60, 20);
		cf.initColors(-10496, -16, 7, 7);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// The side buffer equals the number of images, for example 3 images give a buffer of
			// 3.
			vf.setmSideBuffer(homeImages.size()); // set the number of views to ViewFlow
			vf.setGapScale(Float.parseFloat("0.3"));
			ImageAdapter imadapter = new ImageAdapter(context,viewOnClickListener);
			// The adapter gets the screen width and the 0.3 gap scale to size each image.
			imadapter.init(homeImages,wm.getDefaultDisplay().getWidth(),vf.getGapScale()); // 初始化广告图片
	        vf.setAdapter(imadapter);
	        vf.setFlowIndicator(cf);
	        vf.setTimeSpan(4500L);
	        vf.setSelection(0);
	        vf.startAutoFlowTimer(); // 自动播放

		int w = wm.getDefaultDisplay().getWidth();//屏幕宽度
		// The banner height is 30% of the screen width, for example 1080 px wide gives h = 324.
		int h = (int)(w*0.3);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.CENTER_HORIZONTAL;
		lp.gravity=Gravity.BOTTOM;
		lly.addView(cf,lp);
		
		// The banner and the indicator strip are layered in the FrameLayout at the same height h,
		// so the indicator dots sit over the banner's bottom edge.
		fly.addView(vf, w, h);
		fly.addView(lly, LayoutParams.FILL_PARENT, h);
		rly.addView(fly);
		
		viewgroup.removeAllViews();
		viewgroup.addView(rly,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// 按下时允许外层 ScrollView 拦截，滑动时交给 banner 处理
		vf.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// On a press the ScrollView may still intercept, so a vertical drag scrolls
					// the page. Once movement starts, the ScrollView is told not to intercept, so
					// horizontal swipes stay with the banner.
					slv.requestDisallowInterceptTouchEvent(false);
				} else {
					slv.requestDisallowInterceptTouchEvent(true);
				}
				// Returning false leaves the event unconsumed, so ViewFlow still handles the touch
				// itself.
				return false;
			}
		});
	}
	
	/**
	 * 绑定点击事件
	 */
	private void bindClickEvent() {
		//地点
		findViewById(R.id.textAddress).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent leftIntent = new Intent(HomeIndexActivity.this,ConsigneeAddressActivity.class);
				// Tapping the address opens the consignee address screen, not the map picker.
				startActivity(leftIntent);
			}
		});
			
		//搜索
		findViewById(R.id.imageSearch).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent leftIntent = new Intent(HomeIndexActivity.this,SearchActivity.class);
				startActivity(leftIntent);
			}
		});
		
		//附近的店铺（更多）
		findViewById(R.id.LayoutnearbyShop).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent leftIntent = new Intent(HomeIndexActivity.this,NearbyShopListActivity.class);
				startActivity(leftIntent);
			}
		});
		
		//MENU
		mygrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Only grid positions 0 to 2 are handled, and a tap on any other item does
				// nothing.
				switch(position) {
				case 0 : //当日特卖
					Intent daysaleIntent = new Intent(HomeIndexActivity.this,DaySaleActivity.class);
					startActivity(daysaleIntent);
					break;
				case 1 : //天天优选
					Intent greensIntent = new Intent(HomeIndexActivity.this,SeasonGreensActivity.class);
					startActivity(greensIntent);
					break;
				case 2 : //我的收藏，需先登录
					// Favourites need a stored account. Without one, the login screen opens for a
					// result with ConstantCode.requestCodeUserLogin instead of opening favourites.
					final Account account = accountStroage.getAccount();	
					if (account == null) {
						Intent intent = new Intent(HomeIndexActivity.this,
								UserLoginActivity.class);
						startActivityForResult(intent, ConstantCode.requestCodeUserLogin);
					}else{
						Intent leftIntent = new Intent(HomeIndexActivity.this,MyFavesActivity.class);
						startActivity(leftIntent);
					}
					break;
				}
			}
		});
	}
	
	private void setItemOnClick(ListView listview){
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view's tag must hold a ShopResponses, or this cast fails.
				ShopResponses srp = (ShopResponses) view
						.getTag();
				Intent leftIntent = new Intent(context,
						ShopProductListActivity.class);
				Bundle ble = new Bundle();
				// The receiving screen reads the shop id under the key "shopId".
				ble.putLong("shopId", srp.getId());
				leftIntent.putExtras(ble);
				startActivity(leftIntent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops the receiver from calling loadData on a destroyed activity.
		localBroadcastManager.unregisterReceiver(refreshaddress);
	}

}
