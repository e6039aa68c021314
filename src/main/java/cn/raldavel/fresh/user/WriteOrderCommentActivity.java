/*
 * Shows a screen where the user rates a finished order and sends the rating. The order arrives as
 * a serializable intent extra and fills the title, shop name and product list, while the shop's
 * logo and address load later from ShopService. Touches on seven star views set the star score, a
 * radio group sets service satisfaction, and the product adapter's praised items become liked
 * product ids. On publish these values become one PublishCommentRequest; the button stays disabled
 * and a progress dialog shows until the request finishes.
 */
package cn.raldavel.fresh.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.raldavel.fresh.common.dto.PublishCommentRequest;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.OrderCommentResponse;
import cn.raldavel.fresh.common.entity.OrderItem;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.shop.ShopService;
import cn.raldavel.fresh.common.ui.CircleImageView;
import cn.raldavel.fresh.common.ui.NoScrollListView;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.adapter.PraiseProductAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_write_order_comment)
public class WriteOrderCommentActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener {
	@ViewInject(R.id.listViewProducts)
	private NoScrollListView listViewProducts;// 产品List表
	private Intent intent = null;
	private Order order = null;
	@ViewInject(R.id.etComment)
	private EditText etComment;// 订单评论
	@ViewInject(R.id.radioGroupGood)
	private RadioGroup radioGroupGood;
	@ViewInject(R.id.rbGood)
	private RadioButton rbGood;
	@ViewInject(R.id.rbNormal)
	private RadioButton rbNormal;
	@ViewInject(R.id.rbBad)
	private RadioButton rbBad;
	@ViewInject(R.id.llChooseStar)
	private LinearLayout llChooseStar;
	@ViewInject(R.id.tvStar1)
	private TextView tvStar1;
	@ViewInject(R.id.tvStar2)
	private TextView tvStar2;
	@ViewInject(R.id.tvStar3)
	private TextView tvStar3;
	@ViewInject(R.id.tvStar4)
	private TextView tvStar4;
	@ViewInject(R.id.tvStar5)
	private TextView tvStar5;
	@ViewInject(R.id.tvStar0)
	private TextView tvStar0;
	@ViewInject(R.id.tvStar6)
	private TextView tvStar6;
	@ViewInject(R.id.btnPublishComment)
	private Button btnPublishComment;
	/**
	 * Set to false when publish is tapped and back to true in the request's onFinish, so only one
	 * request can be in flight at a time.
	 */
	private boolean clickable = false;
	@ViewInject(R.id.ivShopLogo)
	private CircleImageView ivShopLogo;// 店铺logo
	private AsyncImageLoader imageLoader = null;
	@ViewInject(R.id.tvShopName)
	private TextView tvShopName;// 店名
	@ViewInject(R.id.tvOrderAddress)
	private TextView tvOrderAddress;// 地址
	private List<OrderItem> orderItemList;
	private PraiseProductAdapter adapter;
	private PublishCommentRequest commentRequest;
	private ShopService shopService;
	private Shop shop;
	@ViewInject(R.id.tvScore)
	private TextView tvScore;// 分数
	/**
	 * Filled in initViewByData so that index i holds tvStar i; setStarScoreByIndex walks it by
	 * index.
	 */
	private TextView[] tvStarts = new TextView[7];
	private ProgressDialog progressDialog;
	/**
	 * 星级评价分数
	 */
	private int starIndex = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before the content view is set, which happens
		// during injection below; that is why it comes ahead of ViewUtils.inject.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		progressDialog = Utils.createProgressDialog(this, "发表评论中......");

		// Injection sets the @ContentView layout and the @ViewInject fields, so every view field
		// is null until this line runs.
		ViewUtils.inject(this);
		initLayoutAndData();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so the keyboard hides once per tap. The event is then
		// passed on either way, so the tapped view still gets it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 * 
	 * @param v
	 * @param ev
	 * @return
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		// Returns false when the focused view is null or not an EditText. Because the comparison
		// is strict, a touch exactly on an edge counts as outside. For example, with left=20,
		// top=300 and a 400x100 field, (50,350) keeps the keyboard and (50,400) hides it.
		boolean ret = false;
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top
					+ v.getHeight(), right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param token
	 */
	private void HideSoftInput(IBinder token) {
		// A null token means there is no window to detach the keyboard from, so nothing is done.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initLayoutAndData() {
		imageLoader = AsyncImageLoaderFactory.getImageLoader(this);
		intent = this.getIntent();
		// Expects the extras bundle to exist. A missing "Order" entry gives null, which
		// initViewByData handles with a generic title.
		order = (Order) intent.getExtras().getSerializable("Order");
		initViewByData(order);
	}

	@OnClick(R.id.btnBack)
	private void back(View view) {
		this.finish();
	}

	/**
	 * 初始化视图页面
	 */
	private void initViewByData(Order order) {
		if (order != null) {
			((TextView) findViewById(R.id.tvTitle)).setText("订单 "
					+ order.getOrderNo());
			tvShopName.setText(order.getShopName());

			tvStar1.setOnTouchListener(this);
			tvStar2.setOnTouchListener(this);
			tvStar3.setOnTouchListener(this);
			tvStar4.setOnTouchListener(this);
			tvStar5.setOnTouchListener(this);
			tvStar0.setOnTouchListener(this);
			tvStar6.setOnTouchListener(this);

			tvStarts[0] = tvStar0;
			tvStarts[1] = tvStar1;
			tvStarts[2] = tvStar2;
			tvStarts[3] = tvStar3;
			tvStarts[4] = tvStar4;
			tvStarts[5] = tvStar5;
			tvStarts[6] = tvStar6;

			// 选择按钮颜色改变
			radioGroupGood.setOnCheckedChangeListener(this);
			// Checked after the listener is attached, so onCheckedChanged runs once and sets the
			// initial text colours. With no other radio checked, the default satisfaction sent is
			// 3.
			rbGood.setChecked(true);

			btnPublishComment.setOnClickListener(this);

			shopService = ServiceUtils.getService(this, ShopService.class);
			if (shopService != null) {
				// Asynchronous: shop and the logo/address views stay empty until onSuccess. Errors
				// are ignored, so those views simply stay blank.
				shopService.getShopById(order.getShopId(),
						new BussinessCallBack<Shop>() {

							@Override
							public void onSuccess(ResponseInfo<Shop> response) {
								shop = response.result;
								if (shop != null) {
									initShopInfo(shop);
								}
							}

							@Override
							public void onBussinessException(int errorCode,
									String errorMessage) {
							}
						});
			}
			orderItemList = order.getItems();
			if (orderItemList != null) {
				// The adapter shares orderItemList. getPraiseProductIdList later reads the praised
				// flags back from it.
				adapter = new PraiseProductAdapter(this, orderItemList);
				listViewProducts.setAdapter(adapter);
			}
		} else {
			((TextView) findViewById(R.id.tvTitle)).setText("订单评价");
		}
	}

	/**
	 * 初始化店铺信息
	 * 
	 * @param shop
	 */
	private void initShopInfo(Shop shop) {
		String imageUrl = ImageUtils.cutToSquare(shop.getImgUrl(), 100);
		// The tag records which URL the view is waiting for, so a late callback for a different
		// URL cannot overwrite the logo.
		ivShopLogo.setTag(imageUrl);
		imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageUrl.equals(ivShopLogo.getTag()) && imageDrawable != null) {
					ivShopLogo.setImageDrawable(imageDrawable);
				}

			}
		}, null);

		// Starts empty so the address view is cleared if reading the address throws.
		String orderAddress = "";
		try {
			orderAddress = shop.getAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvOrderAddress.setText(orderAddress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPublishComment:// 留评论
			// The button is disabled before the request goes out, so repeated taps cannot send
			// duplicate comments. It is enabled again only in the request callback's onFinish.
			clickable = false;
			btnPublishComment.setClickable(clickable);
			publishComment();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据给定的索引设置给位评分
	 * 
	 * @param starIndex
	 */
	private void setStarScoreByIndex(int starIndex) {
		// Only indices 2 to 5 switch between star and staroff; views 0, 1 and 6 keep their
		// drawable. For example, starIndex 3 lights tvStarts[2] and [3] and turns off [4] and [5].
		for (int i = 0; i < tvStarts.length; i++) {
			if (i <= starIndex) {
				if (i > 1 && i < 6) {
					tvStarts[i].setBackgroundResource(R.drawable.star);
				}
			} else {
				if (i > 1 && i < 6) {
					tvStarts[i].setBackgroundResource(R.drawable.staroff);
				}
			}
		}
		// Clamps only the local parameter, which shadows the field, so the displayed score is
		// always 1 to 5 while the field stays as it was set.
		if (starIndex < 1) {
			starIndex = 1;
		} else if (starIndex > 5) {
			starIndex = 5;
		}
		tvScore.setText(starIndex + "分");
	}

	/**
	 * 发表订单评论
	 */
	private void publishComment() {
		String commentContent = etComment.getText().toString().trim();
		commentRequest = new PublishCommentRequest();
		commentRequest.setOrderId(order.getId());
		commentRequest.setComment(commentContent);
		// Taken from the field, which keeps its value of 5 until a star view is touched.
		commentRequest.setStar(starIndex);
		int serviceScore = -1;
		if (rbGood.isChecked()) {
			serviceScore = 3;
		} else if (rbNormal.isChecked()) {
			serviceScore = 2;
		} else if (rbBad.isChecked()) {
			serviceScore = 1;
		}
		// If no radio is checked, satisfied is left unset instead of sending -1.
		if (serviceScore != -1) {
			commentRequest.setSatisfied(serviceScore);
		}
		// 点赞的产品标识
		commentRequest.setLikedProducts(getPraiseProductIdList());
		sendPublishCommentRequest(commentRequest);
	}

	/**
	 * 发表评论请求
	 * 
	 * @param commentRequest
	 */
	private void sendPublishCommentRequest(PublishCommentRequest commentRequest) {
		// Dismissed in onFinish, which runs after both success and business errors.
		progressDialog.show();
		shopService.publishOrderComment(commentRequest,
				new BussinessCallBack<OrderCommentResponse>() {

					@Override
					public void onBussinessException(int errorCode,
							String errorMessage) {
						Utils.toast(WriteOrderCommentActivity.this, errorMessage);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progressDialog.dismiss();
						clickable = true;
						btnPublishComment.setClickable(clickable);
					}

					@Override
					public void onSuccess(
							ResponseInfo<OrderCommentResponse> response) {
						// The default reads as a failure. If result is null, the null check below
						// shows the failure toast.
						OrderCommentResponse commentResponse = new OrderCommentResponse(
								false);
						try {
							commentResponse = response.result;
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (commentResponse != null) {
							boolean success = commentResponse.isSuccess();
							if (success) {
								Utils.toast(WriteOrderCommentActivity.this,
										"评论成功！");
								// The activity finishes before the broadcast is sent; the
								// broadcast goes through the inherited localBroadcastManager so
								// the order list can refresh.
								finish();
								localBroadcastManager.sendBroadcast(new Intent(
										"refresh_user_order_list"));
							} else {
								Utils.toast(WriteOrderCommentActivity.this,
										"评论失败！");
							}
						} else {
							Utils.toast(WriteOrderCommentActivity.this,
									"评论失败！");
						}

					}
				});

	}

	/**
	 * 遍历产品适配器获取赞成的产品的id
	 * 
	 * @return
	 */
	private List<Long> getPraiseProductIdList() {
		// Returns an empty list, never null, when there is no adapter or no items. Null items and
		// items that are not praised are skipped.
		List<Long> list = new ArrayList<Long>();
		if (adapter != null) {
			// Reassigns the field to the adapter's current list, so later reads see the adapter's
			// copy.
			orderItemList = adapter.getOrderItemList();
			if (orderItemList != null && orderItemList.size() > 0) {
				for (OrderItem orderItem : orderItemList) {
					if (orderItem != null && orderItem.isPraised()) {
						list.add(orderItem.getProductId());
					}
				}
			}
		}
		return list;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The selected option turns white and the other two turn grey; an unknown id changes
		// nothing.
		switch (checkedId) {
		case R.id.rbGood:
			rbGood.setTextColor(Color.WHITE);
			rbNormal.setTextColor(Color.parseColor("#9a9a9a"));
			rbBad.setTextColor(Color.parseColor("#9a9a9a"));
			break;
		case R.id.rbNormal:
			rbGood.setTextColor(Color.parseColor("#9a9a9a"));
			rbNormal.setTextColor(Color.WHITE);
			rbBad.setTextColor(Color.parseColor("#9a9a9a"));
			break;
		case R.id.rbBad:
			rbGood.setTextColor(Color.parseColor("#9a9a9a"));
			rbNormal.setTextColor(Color.parseColor("#9a9a9a"));
			rbBad.setTextColor(Color.WHITE);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The action is not checked, so each touch event (down, move, up) sets the score again.
		// The outer views 0 and 6 map to 1 and 5, so edge taps clamp to the range.
		switch (v.getId()) {
		case R.id.tvStar1:
			starIndex = 1;
			setStarScoreByIndex(starIndex);
			break;
		case R.id.tvStar2:
			starIndex = 2;
			setStarScoreByIndex(starIndex);
			break;
		case R.id.tvStar3:
			starIndex = 3;
			setStarScoreByIndex(starIndex);
			break;
		case R.id.tvStar4:
			starIndex = 4;
			setStarScoreByIndex(starIndex);
			break;
		case R.id.tvStar5:
			starIndex = 5;
			setStarScoreByIndex(starIndex);
			break;
		case R.id.tvStar0:
			starIndex = 1;
			setStarScoreByIndex(starIndex);
			break;
		case R.id.tvStar6:
			starIndex = 5;
			setStarScoreByIndex(starIndex);
			break;
		default:
			break;
		}

		// Returning false leaves the event unconsumed, so the view's normal touch handling still
		// runs.
		return false;
	}
}
