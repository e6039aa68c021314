/*
 * Shows the app's about screen: the installed version name, tappable rows and a check against the
 * newest version the server reports. onCreate reads the package info into a field and builds one
 * dial intent that two rows share, then calls getVersion. getVersion asks VersionService for the
 * latest version; its callback compares that answer with the stored version name and sets up the
 * update row. Every screen change, including the dialer, goes through BaseActivity.startActivity.
 */
package cn.raldavel.fresh.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.version.AppVersion;
import cn.raldavel.fresh.common.service.version.VersionService;

import com.lidroid.xutils.http.ResponseInfo;

public class AboutItemActivity extends BaseActivity {

	/**
	 * Dial intent built once in onCreate and started by both the service row and the zhaoshang
	 * row.
	 */
	private Intent intent;
	private VersionService vsvc;
	private Context context;
	/**
	 * Filled in onCreate and read later in the getVersion callback, so it must be set before the
	 * server answers.
	 */
	private android.content.pm.PackageInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_item);
		
		context = this;
		TextView txtTitle =  (TextView)findViewById(R.id.tvTitle);
		txtTitle.setText("菜籽");
		try {
			// Version 0 flags ask for the basic package info, which is all that is needed here,
			// since only versionName is used.
			info = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			TextView txtvsNO = (TextView)findViewById(R.id.textVSNO);
			txtvsNO.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 打开系统拨号界面并填入客服电话
		intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + "000-00000000"));
		// The flag makes the dialer start in a new task rather than on top of this activity's
		// task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		findViewById(R.id.layout_Service).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(intent);
				
			}
		});
		// Reuses the same dial intent, so this row opens the same number as the service row.
		findViewById(R.id.layout_zhaoshang).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(intent);
				
			}
		});
		
		// Called after info has been set, because the success callback compares against
		// info.versionName.
		getVersion();
		
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() { //返回
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
		findViewById(R.id.LayoutMzSm).setOnClickListener(new View.OnClickListener() {//免责声明
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AboutItemActivity.this, ExemptionActivity.class);
						startActivity(intent);
						
					}
				});
		ImageView imgIcon = (ImageView)findViewById(R.id.imageIcon);
		imgIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon300));
		
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about_item, menu);
		return true;
	}

	
	/**
	 * Looks up the views for the update row and requests the server's latest version; what the row
	 * shows and does on click depends on the answer.
	 */
	private void getVersion(){
		final TextView textNewVNo = (TextView)findViewById(R.id.textVNewNo);
		final ImageView imgvNo = (ImageView)findViewById(R.id.imageVNo);
		final ImageView imgNew = (ImageView)findViewById(R.id.imageNew);
		final LinearLayout layUp = (LinearLayout)findViewById(R.id.layout_Update);
		vsvc = ServiceUtils.getService(context, VersionService.class);
		vsvc.customerAppVersion(new BussinessCallBack<AppVersion>() {
			
			@Override
			public void onSuccess(final ResponseInfo<AppVersion> response) {
				// Plain string equality, so installed "1.2" against server "1.3" goes to the else
				// branch and shows "最新版本1.3", and "1.2" against "1.2.0" also counts as different.
				if (info.versionName.equals(response.result.getVersion())) {
					textNewVNo.setText("已是最新版本");
					imgNew.setVisibility(View.INVISIBLE);
					imgvNo.setVisibility(View.INVISIBLE);
					// An empty listener replaces any earlier one, so tapping the row does nothing
					// once the app is up to date.
					layUp.setOnClickListener(new View.OnClickListener() {
					     @Override 
						 public void onClick(View v) { 
						  
						 } 
	    		   	}); 
					
				}else{
					textNewVNo.setText("最新版本"+response.result.getVersion());
					imgNew.setVisibility(View.VISIBLE);
					imgvNo.setVisibility(View.VISIBLE);
					layUp.setOnClickListener(new View.OnClickListener() {
						  
					     @Override 
						 public void onClick(View v) { 
						  // The download address comes from the same response that supplied the
						  // version, and ACTION_VIEW lets the system choose an app to open it.
						  Uri uri = Uri.parse(response.result.getUrl().toString()); 
						  Intent it = new Intent(Intent.ACTION_VIEW, uri); 
						  startActivity(it); 
						 } 
		    		   	}); 
				}
				
				
			}
			
			// Nothing is done on error, so the update row keeps its layout defaults.
			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				 
			}
		});
	}
	
}
