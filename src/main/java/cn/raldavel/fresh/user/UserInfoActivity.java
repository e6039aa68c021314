/*
 * Shows the user-centre screen: a header with avatar and nickname that reflects the stored
 * Account, menu rows that open other screens, and a logout row. Login state is read from
 * AccoutStroage whenever it matters, and checkAccount redraws the header; it runs at start, after
 * logout and on each login_success broadcast. A nickname edit goes to InputActivity and returns
 * through onActivityResult into updateUserInfo. A new avatar is picked or cropped, uploaded by
 * saveUserLogo, and its returned URL is then sent through updateUserInfo. A successful update
 * writes the values back to storage and to the header via refreshUserInfo, and one progress
 * dialog, with its message swapped, covers both upload and update.
 */
package cn.raldavel.fresh.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.dto.UserInfoRequest;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.entity.ImageInfo;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.user.UserInfoService;
import cn.raldavel.fresh.common.ui.CircleImageView;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.db.AccoutStroage;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;

import java.io.File;

/**
 * Listens to view clicks on the header and menu rows, and to item clicks on the avatar source
 * dialog built in clickImage.
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Header avatar; after a local image is chosen its tag holds that image's path.
	 */
	private CircleImageView civUserLogo;
	private TextView tvUserName;
	private ImageView ivEditUserName;
	private LinearLayout layoutExit;
	private LinearLayout layoutBindPhone;
	
	private TextView tvToBindPhone;
	private TextView tvExit;
	/**
	 * Obtained in onCreate and used only by loadUserLogo.
	 */
	private AsyncImageLoader imageLoader;
	
	/**
	 * 选择并裁剪后的图片临时存放文件
	 */
	private File sdcardTempFile;
	
	private final String progressDialogMsg = "修改中...";
	private final String progressDialogMsgUpload = "图片上传中...";
	/**
	 * Created once in onCreate and reused; each caller sets its message before show.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Passed to InputActivity as the maxLength extra for the nickname.
	 */
	private final int maxLengthOfNickname = 15;
	
	/**
	 * Created lazily by whichever of hasLogined, checkAccount or logout runs first; onCreate calls
	 * checkAccount, so it is non-null afterwards, which refreshUserInfo and onActivityResult rely
	 * on.
	 */
	protected AccoutStroage accountStroage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the layout named by @ContentView, so it must precede any findViewById in
		// initLayout.
		ViewUtils.inject(this);
		
		progressDialog = Utils.createNotCanceledDialog(this, progressDialogMsg);
    	imageLoader = AsyncImageLoaderFactory.getImageLoader(this);
		
		// Lets a login elsewhere refresh this header; the receiver is unregistered in onDestroy.
		super.registerNewReceiver(loginSuccessReceiver, "login_success");
		
		initLayout();
		// Must follow initLayout, because checkAccount writes to the header views found there.
		checkAccount();
	}
	
	private void initLayout(){
		initMenuItems();
	}
	
	 
	/**
	 * Every menu row reuses one row layout with tvMenuName and ivMenuIcon, so each row's label and
	 * icon are looked up inside that row, not the activity.
	 */
	private void initMenuItems(){
		
    	civUserLogo = (CircleImageView)findViewById(R.id.civUserLogo);
    	tvUserName = (TextView)findViewById(R.id.tvUserName);
		ivEditUserName = (ImageView)findViewById(R.id.ivEditUserName);
		
    	civUserLogo.setOnClickListener(this);
    	tvUserName.setOnClickListener(this);
		ivEditUserName.setOnClickListener(this);
    	
    	layoutExit = (LinearLayout) findViewById(R.id.layoutExit);
    	tvExit = (TextView)findViewById(R.id.tvExit);
    	tvExit.setOnClickListener(this);
    	
    	LinearLayout layoutMyOrders = (LinearLayout) findViewById(R.id.layoutMyOrders);
    	final TextView tvMyOrders = (TextView)layoutMyOrders.findViewById(R.id.tvMenuName);
		tvMyOrders.setText("我的订单");
		ImageView ivMyOrders = (ImageView) layoutMyOrders.findViewById(R.id.ivMenuIcon);
		ivMyOrders.setImageResource(R.drawable.icon_menu_my_orders);
		layoutMyOrders.setOnClickListener(this);
    	
    	LinearLayout layoutAddressManager = (LinearLayout) findViewById(R.id.layoutAddressManager);
    	final TextView tvAddressManager = (TextView)layoutAddressManager.findViewById(R.id.tvMenuName);
		tvAddressManager.setText("地址管理");
		ImageView ivAddressManager = (ImageView) layoutAddressManager.findViewById(R.id.ivMenuIcon);
		ivAddressManager.setImageResource(R.drawable.icon_menu_address_manager);
		layoutAddressManager.setOnClickListener(this);
		
    	LinearLayout layoutPromotions = (LinearLayout) findViewById(R.id.layoutPromotions);
    	final TextView tvPromotions = (TextView)layoutPromotions.findViewById(R.id.tvMenuName);
		tvPromotions.setText("我的优惠券");
		ImageView ivPromotions = (ImageView) layoutPromotions.findViewById(R.id.ivMenuIcon);
		ivPromotions.setImageResource(R.drawable.icon_menu_promotion);
		layoutPromotions.setOnClickListener(this);
		
		LinearLayout layoutCollections = (LinearLayout) findViewById(R.id.layoutCollections);
		final TextView tvCollection = (TextView)layoutCollections.findViewById(R.id.tvMenuName);
		tvCollection.setText("我的收藏");
		ImageView ivCollection = (ImageView) layoutCollections.findViewById(R.id.ivMenuIcon);
		ivCollection.setImageResource(R.drawable.icon_menu_collections);
		layoutCollections.setOnClickListener(this);
		
		layoutBindPhone = (LinearLayout) findViewById(R.id.layoutBindPhone);
		final TextView tvBindPhone = (TextView)layoutBindPhone.findViewById(R.id.tvMenuName);
		tvBindPhone.setText("绑定手机");
		// The bind-phone row also shows its tvMenuOther text, which is hidden unless made visible
		// here.
		tvToBindPhone= (TextView)layoutBindPhone.findViewById(R.id.tvMenuOther);
		tvToBindPhone.setText("立即绑定");
		tvToBindPhone.setVisibility(View.VISIBLE);
		ImageView ivBindPhone = (ImageView) layoutBindPhone.findViewById(R.id.ivMenuIcon);
		ivBindPhone.setImageResource(R.drawable.icon_menu_bind_phone);
		
		tvToBindPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		LinearLayout layoutSettings = (LinearLayout) findViewById(R.id.layoutSettings);
		final TextView layoutSettingsText = (TextView)layoutSettings.findViewById(R.id.tvMenuName);
		layoutSettingsText.setText("设置");
		ImageView ivSettings = (ImageView) layoutSettings.findViewById(R.id.ivMenuIcon);
		ivSettings.setImageResource(R.drawable.icon_menu_setting);
		layoutSettings.setOnClickListener(this);
		
		LinearLayout layoutAbout = (LinearLayout) findViewById(R.id.layoutAbout);
		final TextView layoutAboutText = (TextView)layoutAbout.findViewById(R.id.tvMenuName);
		layoutAboutText.setText("关于");
		ImageView ivAbout = (ImageView) layoutAbout.findViewById(R.id.ivMenuIcon);
		ivAbout.setImageResource(R.drawable.icon_menu_about);
		layoutAbout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Menu rows other than About go through hasLogined, which alerts and opens login when
		// logged out; header taps use checkAccount instead and open login with no alert.
		switch (v.getId()) {
		case R.id.layoutMyOrders:
			if(hasLogined()){
				Utils.startActivity(this, MyOrderActivity.class);
			}
			break;
		case R.id.layoutAddressManager:
			if(hasLogined()){
				Utils.startActivity(this, UserAddressListActivity.class);
			}
			break;
		case R.id.layoutPromotions:
			if(hasLogined()){
			}
			break;
		case R.id.layoutCollections:
			if(hasLogined()){
				Utils.startActivity(this, MyCollectionsActivity.class);
			}
			break;
		case R.id.layoutSettings:
			if(hasLogined()){
				Utils.startActivity(this, SettingsActivity.class);
			}
			break;
		case R.id.layoutAbout:
			Utils.startActivity(this, AboutItemActivity.class);
			break;
		case R.id.tvExit: {
			if (hasLogined()) {
				// Logout only runs when logged in; checkAccount afterwards redraws the header as
				// logged-out and hides the exit row.
				if (accountStroage == null) {
					accountStroage = new AccoutStroage(this);
				}
				if (accountStroage.loginOut()) {
					Utils.toast(this, "已退出");
				}
				checkAccount();
			}
		}
			break;
		case R.id.civUserLogo: {
			if(!checkAccount()){
				Utils.startActivity(this, UserLoginActivity.class);
			}else{
				clickImage();
			}
		}
			break;
		case R.id.tvUserName:
		case R.id.ivEditUserName: {
			if(!checkAccount()){
				Utils.startActivity(this, UserLoginActivity.class);
			}else{
				// The view id travels with the request so onActivityResult can tell the returned
				// value belongs to this edit.
				editValue(R.id.tvUserName, R.string.str_to_update_user_name, InputType.TYPE_CLASS_TEXT, maxLengthOfNickname);
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查是否已登录
	 * @return
	 */
	private boolean hasLogined(){
		boolean result = true;
		if (accountStroage == null) {
			accountStroage = new AccoutStroage(this);
		}
		// On a null account the alert's callback opens the login screen, and false is returned at
		// once without waiting for it.
		Account account = accountStroage.getAccount();
		if (account == null) {
			Utils.alert(this, "亲，你还未登录哦...", new Utils.AlertCallback() {
				@Override
				public void afterAlert() {
					Utils.startActivity(UserInfoActivity.this, UserLoginActivity.class);
				}
			});
			result = false;
		}
		return result;
	}
	
	/**
	 * 检查是否已登录
	 * true=已登录，false=未登录
	 */
	private boolean checkAccount(){
		boolean result = false;
		if (accountStroage == null) {
			accountStroage = new AccoutStroage(this);
		}
		// Returns true exactly when an Account is stored, e.g. after logout getAccount is null,
		// the default logo and login prompt show, and false is returned.
		Account account = accountStroage.getAccount();
		if (account == null) {
			civUserLogo.setImageResource(R.drawable.icon_user_default_logo);
			tvUserName.setText(getResources().getString(R.string.str_to_login));
			ivEditUserName.setVisibility(View.GONE);
			layoutExit.setVisibility(View.GONE);
		} else {
			loadUserLogo(account.getAvatar());
			tvUserName.setText(account.getUserName());
			ivEditUserName.setVisibility(View.VISIBLE);
			layoutExit.setVisibility(View.VISIBLE);
		}
		return account != null ? true : result;
	}
	
	/**
	 * Rebuilds the header from storage when a login_success broadcast arrives.
	 */
	private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			checkAccount();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 super.unregisterReceiver(loginSuccessReceiver);
	}
	
	/**
	 * Checked by updateUserInfo and saveUserLogo before starting a request; set back to true in
	 * the update callback's onFinish.
	 */
	private boolean canUpdate = true;
	
	/**
	 * 更新用户信息
	 */
	private void updateUserInfo(final UserInfoRequest req){
		if(!canUpdate){
			Utils.toast(this, "修改中，请稍后... ");
			return;
		}
		// The request always carries a non-null avatar, since a null one is replaced with an empty
		// string.
		if(req.getAvatar() == null){
			req.setAvatar("");
		}
		progressDialog.setMessage(progressDialogMsg);
		progressDialog.show();
		UserInfoService userInfoService = ServiceUtils.getService(this, UserInfoService.class);
		userInfoService.updateUserInfo(req, new BussinessCallBack<Boolean>() {
			@Override
			public void onSuccess(ResponseInfo<Boolean> responseInfo) {
				// A null result is treated the same as false, so only an explicit true refreshes
				// the header.
				if(responseInfo.result != null && responseInfo.result){
					refreshUserInfo(req);
					Utils.alert(UserInfoActivity.this, "亲，修改成功");
				}else{
					Utils.alert(UserInfoActivity.this, "亲，修改失败");
				}
			}
			
			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				Utils.alert(UserInfoActivity.this, errorMessage);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or a business error, so the flag and dialog are reset on both
				// paths.
				canUpdate = true;
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * 更新完用户资料后，刷新界面显示
	 * @param req
	 */
	private void refreshUserInfo(UserInfoRequest req) {
		// Both avatar and nickname are overwritten from the request, so callers pass the unchanged
		// value too: the upload passes the current user name, the nickname edit the current
		// avatar.
		Account account = accountStroage.getAccount();
		if (account != null) {
			account.setAvatar(req.getAvatar());
			account.setUserName(req.getNickName());
			accountStroage.saveAccount(account);
			loadUserLogo(account.getAvatar());
			tvUserName.setText(account.getUserName());
		}
	}
	
	/**
	 * 编辑输入项
	 * @param viewId
	 * @param titleResId
	 * @param inputType
	 * @param maxLength
	 */
	private void editValue(int viewId, int titleResId, int inputType, Integer maxLength){
		TextView tv = (TextView)findViewById(viewId);
		String title = getString(titleResId);
		
		// InputActivity gets the title, current text, view id, input type and max length;
		// onActivityResult reads back the viewId and value extras.
		Intent intent = new Intent(this, InputActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("value", tv.getText().toString());
		intent.putExtra("viewId", viewId);
		intent.putExtra("inputType", inputType);
		intent.putExtra("maxLength", maxLength);
		startActivityForResult(intent, 15);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 is the gallery pick with crop started from the dialog; the crop result is
		// read from sdcardTempFile rather than from data.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				if (sdcardTempFile != null && sdcardTempFile.isFile() && sdcardTempFile.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
					if (bmp != null) {
						civUserLogo.setImageBitmap(bmp);
						civUserLogo.setTag(sdcardTempFile.toString());
						saveUserLogo(sdcardTempFile.toString());
					} else {
						Utils.toast(this, "获取图片失败！");
					}
				} else {
					Utils.toast(this, "获取图片失败！");
				}
			}
		} else if (requestCode == 30 && resultCode == 31) {
			// Request 30 answered with result code 31 carries an imgUri extra; the image is
			// cropped square to the avatar view's width, shown, then uploaded from its path.
			Uri imgUri = data.getParcelableExtra("imgUri");
			int w = civUserLogo.getWidth();
			civUserLogo.getHeight();
			Bitmap bmp = ImageUtils.cropSquare(imgUri.getPath(), w);
			civUserLogo.setImageBitmap(bmp);
			civUserLogo.setTag(imgUri.getPath());
			saveUserLogo(imgUri.getPath());
		} else {
			// Any other result, including request 15 from editValue, is handled here and must
			// carry a positive viewId extra and RESULT_OK.
			if(data == null || data.getExtras() == null){
				return;
			}
			int viewId = data.getExtras().getInt("viewId", 0);
			if (viewId > 0 && resultCode == RESULT_OK) {
				String newNickName = data.getStringExtra("value");
				// An invalid nickname only raises an alert and nothing is sent.
				if(Utils.stringIsValid(newNickName)){
					Account account = accountStroage.getAccount();
					if(account != null){
						updateUserInfo(new UserInfoRequest(newNickName, account.getAvatar()));
					}
				}else{
					Utils.alert(this, "昵称不能为空 ");
				}
			}
		}
	}
	
	private Intent intent = null;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Item indexes follow the array in clickImage: 0 camera, 1 picture; index 2, cancel, falls
		// to default and does nothing.
		switch (which) {
		case 0: // 相机
			ImageUtils.selectPhoto(this);
			break;
		case 1: // 图片
			// A fixed file name, so each pick overwrites the previous temp image.
			sdcardTempFile = new File(Environment.getExternalStorageDirectory(), "tmp_user_pic.jpg");
			intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			intent.putExtra("output", Uri.fromFile(sdcardTempFile));
			// Asks the picker to crop to a 1:1 ratio and write the result to the output file.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			startActivityForResult(intent, 101);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 加载用户头像
	 * @param imageUrl
	 */
	private void loadUserLogo(String imageUrl){
		// An invalid URL leaves the current avatar as it is; otherwise the default logo is passed
		// to the loader as its fallback drawable.
		if(Utils.stringIsValid(imageUrl)){
			imageLoader.loadDrawable(ImageUtils.cutToSquare(imageUrl, 500), new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						civUserLogo.setImageDrawable(imageDrawable);
					}
				}
			}, getResources().getDrawable(R.drawable.icon_user_default_logo));
		}
	}
	
	/**
	 * 保存用户头像
	 * @param imagePath 本地图片路径
	 */
	private void saveUserLogo(String imagePath){
		// While blocked it returns before showing the upload dialog.
		if(!canUpdate){
			Utils.toast(this, "修改中，请稍后... ");
			return;
		}
		progressDialog.setMessage(progressDialogMsgUpload);
		progressDialog.show();
		File file = new File(imagePath);
		if(file != null && file.exists()){
			// The upload is sent with a .jpg extension whatever the source file's format.
			ImageUtils.upload(this, file, ".jpg", new BussinessCallBack<ImageInfo>() {
				private long uploadedBytes;
				private long time;
				@Override
				public void onBussinessException(int errorCode, String errorMessage) {
					progressDialog.dismiss();
					Utils.alert(UserInfoActivity.this, "图片上传失败 ");
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// Network failures take the same path as business errors: dismiss the dialog
					// and alert.
					onBussinessException(0, msg);
				}
				@Override
				public void onSuccess(ResponseInfo<ImageInfo> responseInfo) {
					// On a usable URL the dialog stays up, since updateUserInfo shows it again
					// with its own message and dismisses it in onFinish.
					if(responseInfo.result != null && Utils.stringIsValid(responseInfo.result.getImgUrl())){
						Account account = accountStroage.getAccount();
						if(account != null){
							updateUserInfo(new UserInfoRequest(account.getUserName(), responseInfo.result.getImgUrl()));
						}
					}else{
						progressDialog.dismiss();
						Utils.alert(UserInfoActivity.this, "图片上传失败 ");
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
				@Override
			    public void onLoading(long total, long current, boolean isUploading) {
			        if (isUploading) {
			            // Time is zero only before the first uploading callback, which is logged;
			            // each uploading callback then records the current time and byte count.
			            if (time == 0) {
			                Log.i("UserInfoActivity", "onLoading total = " + total + ", current = " + current + ", isUploading = " + isUploading);
			            } else {
			                long speed = 0;
			                if (System.currentTimeMillis() - time > 0) {
			                    speed = (1000 * (current - uploadedBytes)) / (System.currentTimeMillis() - time);
			                }
			            }
			            time = System.currentTimeMillis();
			            uploadedBytes = current;
			        }
			        super.onLoading(total, current, isUploading);
			    }
			});
			
		}else{
			progressDialog.dismiss();
			Utils.toast(UserInfoActivity.this, "图片不存在 ");
		}
	}
	
	private void clickImage(){
		// Item order fixes the which values handled in onClick(DialogInterface, int).
		new AlertDialog.Builder(this)
			.setItems(new String[] { "\n\t相\t机\n", "\n\t图\t片\n", "\n\t取\t消\n" }, this)
			.create().show();
	}
}
