/*
 * Asks the server for the latest build number and, if it is newer, offers a download link in a
 * dialog. check picks the customer or shop endpoint by app type; other types do nothing. Both
 * paths read the installed versionCode, query VersionService asynchronously and show a dialog only
 * when the server's code is strictly higher. A forced update gets a dialog that cannot be
 * cancelled, and request errors are shown through Utils.alert.
 */
package cn.raldavel.fresh.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.version.AppVersion;
import cn.raldavel.fresh.common.service.version.VersionService;

import com.lidroid.xutils.http.ResponseInfo;

import java.lang.reflect.Field;

public class VersionUtils {
	public static void check(EnumConst.AppType appType, final Context ctx) {
		try {
			switch (appType) {
			case CUSTOMER:
				updateVersionForCustomer(ctx);
				break;
			case SHOP:
				updateVersionForShop(ctx);
				break;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Thrown only if this package's own info can't be found; it is printed and no check
			// runs.
			e.printStackTrace();
		}
	}

	private static void updateVersionForCustomer(final Context ctx)
			throws PackageManager.NameNotFoundException {
		final PackageInfo info = ctx.getPackageManager().getPackageInfo(
				ctx.getPackageName(), 0);
		// The installed code is read before the async call, so the callback compares against the
		// build that is running.
		final int versionCode = info.versionCode;
		VersionService service = ServiceUtils.getService(ctx, VersionService.class);
		service.customerAppVersion(new BussinessCallBack<AppVersion>() {

			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				Utils.alert(ctx, errorMessage);
			}

			@Override
			public void onSuccess(ResponseInfo<AppVersion> responseInfo) {
				int newVerCode = responseInfo.result.getVersionCode();
				Log.i("VersionUtils", "The newest version is " + newVerCode
						+ ", current version is " + versionCode);
				// Forced and newer: a dialog with only the 是 button that neither the back key nor
				// an outside tap can close. Newer but not forced: the next branch offers 是 and 否.
				// An equal or older server code shows nothing.
				if (responseInfo.result.isForceUpdate() && versionCode < newVerCode) {
					final String downloadUrl = responseInfo.result.getUrl();
					AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle("有新版本啦")
							.setMessage("是否立刻更新？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
				
									// Opens the download URL with ACTION_VIEW.
									Intent it = new Intent(Intent.ACTION_VIEW,
											Uri.parse(downloadUrl));
									ctx.startActivity(it);
								}
							}).create();
					dialog.setCanceledOnTouchOutside(false);
								dialog.setCancelable(false);
								dialog.show();
								try {
									// AlertDialog's superclass is Dialog. Clearing its private
									// mShowing flag after show() makes the dismiss that follows a
									// button click find nothing showing, so the dialog stays up
									// after 是 opens the link. If the field is missing, the error
									// is printed and the dialog behaves normally.
									Field field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (NoSuchFieldException | IllegalAccessException
										| IllegalArgumentException e) {
									e.printStackTrace();
								}
				} else if (versionCode < newVerCode) {
					final String downloadUrl = responseInfo.result.getUrl();
					AlertDialog dialog = new AlertDialog.Builder(ctx)
							.setTitle("有新版本啦")
							.setMessage("是否立刻更新？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
				
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
				
											Intent it = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(downloadUrl));
											ctx.startActivity(it);
				
										}
									}).setNegativeButton("否", null).create();
					dialog.show();
				}
			}
		});
	}

	private static void updateVersionForShop(final Context ctx)
			throws PackageManager.NameNotFoundException {
		final PackageInfo info = ctx.getPackageManager().getPackageInfo(
				ctx.getPackageName(), 0);
		final int versionCode = info.versionCode;
		VersionService service = ServiceUtils.getService(ctx, VersionService.class);
		service.shopAppVersion(new BussinessCallBack<AppVersion>() {

			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				Utils.alert(ctx, errorMessage);
			}

			@Override
			public void onSuccess(ResponseInfo<AppVersion> responseInfo) {
				int newVerCode = responseInfo.result.getVersionCode();
				Log.i("VersionUtils", "The newest version is " + newVerCode
						+ ", current version is " + versionCode);
				// Unlike the customer path, the shop dialog always has a 否 button. A forced update
				// only adds non-cancellation and the same mShowing trick.
				if (versionCode < newVerCode) {
					final String downloadUrl = responseInfo.result.getUrl();
					AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle("有新版本啦")
							.setMessage("是否立刻更新？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
				
									Intent it = new Intent(Intent.ACTION_VIEW,
											Uri.parse(downloadUrl));
									ctx.startActivity(it);
								}
							}).setNegativeButton("否", null).create();
					if(!responseInfo.result.isForceUpdate()){
						dialog.show();
					}else{
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.show();
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
						} catch (NoSuchFieldException | IllegalAccessException
								| IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
}
