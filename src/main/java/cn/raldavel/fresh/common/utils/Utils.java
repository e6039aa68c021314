/*
 * Shared UI and data helpers: alert and single-choice dialogs, a reused toast, progress dialogs,
 * emptiness checks, decimal-format checks, usage-log reporting, local broadcast registration and
 * removal of stored records. The alert overloads all funnel into the four-argument form, and
 * several helpers here call toast or stringIsValid. The only shared state is the soft-referenced
 * ToastHolder, which lets repeated toasts on one Activity update a single Toast instead of
 * stacking new ones.
 */
package cn.raldavel.fresh.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldavel.fresh.common.R;
import cn.raldavel.fresh.common.ado.DefaultLocationRecord;
import cn.raldavel.fresh.common.ado.MapLocationRecord;
import cn.raldavel.fresh.common.cons.BoardcastAction;
import cn.raldavel.fresh.common.dto.AppUsedLogRequest;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.common.OtherService;
import cn.raldavel.fresh.common.ui.PullToRefreshView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

	/**
	 * The last Toast shown and its Activity, held softly so the system may reclaim it; once
	 * cleared, the next toast simply builds a new one.
	 */
	private static SoftReference<ToastHolder> toastRef;

	public static interface AlertCallback {
		public void afterAlert();
	}

	/**
	 * Shows a title and message with one OK button. The callback runs after OK and also after the
	 * dialog is cancelled, so callers get it either way. Any exception while building or showing
	 * is printed and swallowed.
	 */
	public static void alert(Context ctx, CharSequence title,
			CharSequence msg, final AlertCallback callback) {
		try {
			new AlertDialog.Builder(ctx).setTitle(title)
					.setMessage(msg)
					.setPositiveButton(R.string.btn_ok_title, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							if (callback != null) {
								callback.afterAlert();
							}
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (callback != null) {
								callback.afterAlert();
							}
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The title is the R.string.info resource.
	 */
	public static void alert(Context ctx, CharSequence msg, final AlertCallback callback) {
		String title = ctx.getResources().getString(R.string.info);
		alert(ctx, title, msg, callback);
	}

	public static void alert(Context ctx, CharSequence msg) {
		alert(ctx, msg, null);
	}

	public static void alert(Context ctx, int resId) {
		String s = ctx.getString(resId);
		alert(ctx, s);
	}

	/**
	 * Only Activity contexts produce a toast; a null or non-Activity context is silently ignored.
	 */
	public static void toast(Context ctx, CharSequence msg) {
		if(ctx!=null && ctx instanceof Activity){
			ToastHolder holder = null;
			if (toastRef != null) {
				holder = toastRef.get();
			}
			Toast toast;
			// For the same Activity as last time, the stored Toast is reused and only its text
			// changes, so rapid calls replace the message instead of queuing several toasts.
			if (holder != null && holder.ctx == ctx) {
				toast = holder.toast;
				toast.setText(msg);
			} else {
				toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
			}
			toast.show();
	
			// A holder is reused only for the same Activity, and each call stores a fresh
			// SoftReference to it.
			if (holder == null || holder.ctx != ctx) {
				holder = new ToastHolder();
			}
			holder.ctx = ctx;
			holder.toast = toast;
			toastRef = new SoftReference<ToastHolder>(holder);
		}
	}

	public static void singleChoiceDialog(final Context ctx, final String[] items, final TextView view,final boolean allowEmpty) {
		singleChoiceDialog(ctx, items, null, view, allowEmpty);
	}

	/**
	 * Turns a TextView into a picker: tapping it opens a single-choice list of items. When values
	 * is given it must line up index for index with items; the chosen value goes into the view's
	 * tag and the label into its text.
	 */
	public static void singleChoiceDialog(final Context ctx,
			final String[] items, final Object[] values, final TextView view,
			final boolean allowEmpty) {
		view.setClickable(true);
		view.setFocusable(false);
		Log.i("singleChoiceDialog", "初始化 tag = " + view.getTag());
		// Sets the starting label from an existing tag by finding the matching value. For example,
		// tag 2 with values {1,2} shows items[1]; if nothing matches, the text is left unchanged.
		if (view.getTag() != null && values != null) {
			for (int index = 0; index < values.length; index++) {
				if (view.getTag().equals(values[index])) {
					view.setText(items[index]);
					break;
				}
			}
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				// The checked row is found by comparing the current text with the items; -1 means
				// no row is checked.
				String currentValue = view.getText().toString();
				int whichSelect = -1;
				for (int i = 0; i < items.length; i++) {
					if (currentValue.equals(items[i])) {
						whichSelect = i;
						break;
					}
				}
				builder.setSingleChoiceItems(items, whichSelect,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								view.setText(items[which]);
								if (values != null) {
									view.setTag(values[which]);
								}
								dialog.dismiss();
							}
						});
				// With allowEmpty, the 清空 button clears the text and, when values are in use, also
				// the tag.
				if (allowEmpty) {
					builder.setNegativeButton("清空",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									view.setText("");
									if (values != null) {
										view.setTag(null);
									}
								}
							});
				}
				builder.create().show();
			}
		});
	}

	/**
	 * Does nothing for null; an IOException from close is printed and not rethrown.
	 */
	public static void safeClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only for a non-null, non-empty string; whitespace alone still counts as content.
	 */
	public static boolean stringIsValid(String str) {
		boolean flag = false;
		if (str != null && !"".equals(str)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * True only for a non-null array with at least one element.
	 */
	public static boolean arrayIsValid(Object[] Objects) {
		boolean flag = false;
		if (Objects != null && Objects.length > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * True only for a non-null list with at least one element.
	 */
	public static boolean listIsValid(List<?> list) {
		boolean flag = false;
		if (list != null && list.size() > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Spinner dialog that both the back key and a tap outside can cancel.
	 */
	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCancelable(true);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return dialog;
	}

	/**
	 * The same spinner, except that a tap outside no longer cancels it; the back key still does.
	 */
	public static ProgressDialog createNotCanceledDialog(Context context, String message){
		ProgressDialog progressDialog = createProgressDialog(context, message);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}

	/**
	 * isShowing is checked first, so asking to show a visible dialog or hide a hidden one does
	 * nothing. A null dialog is replaced by a new one that exists only within this call. Errors
	 * from show or dismiss are logged and swallowed.
	 */
	public static void showOrDismissProgressDialog(Context context,
			ProgressDialog progressDialog, boolean shown) {
		if (progressDialog == null) {
			progressDialog = createProgressDialog(context, "加载中......");
		}
		try {
			if (shown) {// 加载时，需要显示加载对话框
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			} else {// 加载完毕，需要隐藏对话框
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			Log.e("Utils", "showOrDismissProgressDialog 显示/隐藏对话框出错");
			e.printStackTrace();
		}
	}

	/**
	 * 根据给定时间获取字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String getStringTimeByDate(Date date) {
		// The pattern puts two spaces between the date and the time. A new formatter is built on
		// each call, so no formatter state is shared between callers.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss",
				Locale.getDefault());
		String currentTime = sdf.format(date);
		return currentTime;
	}

	/**
	 * 判断是否已经准备好进行网络请求
	 * 
	 * @param context
	 *            上下文
	 * @param netWorkType
	 *            当前的网络状态
	 * @param canLoad
	 *            input是否合法
	 * @param progressDialogMsg
	 *            加载中提示对话框消息内容
	 * @return
	 */
	public static boolean isPreparedToRequestData(Context context,
			int netWorkType, boolean canLoad, String progressDialogMsg) {
		// The result simply equals canLoad. When it is false, the message is toasted, or 加载中... if
		// the message is empty.
		boolean isPrepared = true;
		if (!canLoad) {
			toast(context, !stringIsValid(progressDialogMsg) ? "加载中..."
					: progressDialogMsg);
			isPrepared = false;
		}
		return isPrepared;
	}
	
	public static void startService(Context context, Class<? extends Service> clazz){
		Intent intent = new Intent(context, clazz);
		context.startService(intent);
	}
	
	public static void startActivity(Context context, Class<? extends Activity> clazz){
		Intent intent = new Intent(context, clazz);
		context.startActivity(intent);
	}
	
	/**
	 * 提交App使用情况日志
	 * */
	public static void commitAppUsedLog(Context context,AppUsedLogRequest logDTO){
		OtherService otherService = ServiceUtils.getService(context, OtherService.class);
		// The log is sent asynchronously and the outcome is only printed. A returned id above zero
		// counts as success; a null or non-positive id counts as failure.
		otherService.createUsedLog(logDTO, new BussinessCallBack<Long>() {
			@Override
			public void onSuccess(ResponseInfo<Long> responseInfo) {
				Long id = responseInfo.result;
				if(id != null && id > 0){
					System.out.println("统计成功,此次统计的id："+id);
				}else{
					System.out.println("统计失败");
				}
			}
			@Override
			public void onBussinessException(int status, String message) {
				System.out.println(message);
			}
		});
	}

	/**
	 * 创建App使用情况日志DTO
	 * */
	public static AppUsedLogRequest createLogDTO(Context context,EnumConst.AppType appType){
		// Fills a start-action log with the app version, device IDs and model. The OS field is the
		// literal Andriod followed directly by the release, so release 9 gives Andriod9.
		AppUsedLogRequest logDTO = new AppUsedLogRequest();
		logDTO.setActionType(EnumConst.ActionType.Start);// 行为类型
		logDTO.setAppType(appType); // App类型
		logDTO.setAppVersion(DeviceUtils.getCurrVersionName(context)); // App版本
		logDTO.setIemi(DeviceUtils.getIMEI(context));// 手机IMEI号
		logDTO.setPhoneNumber(DeviceUtils.getDeviceMobilePhoneNumber(context)); // 手机号码
		logDTO.setOsVersion("Andriod" + Build.VERSION.RELEASE); // 操作系统版本
		logDTO.setModel(Build.MODEL); // 手机型号
		return logDTO;
	}

	/**
	 * 判断字符串包含小数点后是否一位
	 * @param str
	 * @return
	 */
	public static boolean isRightFormat(String str){
		// Null or empty input counts as well-formed. The string is split on a literal dot: 12.5
		// gives [12, 5] and passes, 12.55 fails on the two-digit part, 1.2.3 gives three parts and
		// fails, and 12. passes because split drops the trailing empty part.
		boolean isRight = true;
		if(stringIsValid(str)){
			String[] strings = str.split("\\.");
			isRight = strings.length <= 1 || (strings.length == 2 &&
					strings[strings.length-1].length() <= 1);
		}
		return isRight;
	}

	/**
	 * 判断字符串包含小数点后是否一位
	 * @param str
	 * @return
	 */
	public static BigDecimal isRight(String str){
		// Returns null for null input or for a string that fails the same dot check, zero for an
		// empty string, and otherwise the parsed value; so 3.5 gives 3.5 and 3.55 gives null. Text
		// that passes the dot check but is not numeric, such as abc, makes the BigDecimal
		// constructor throw NumberFormatException.
		BigDecimal bigDecimal = null;
		if(str!=null){
			if("".equals(str)){
				bigDecimal = new BigDecimal(0);
			}
			else{
				String[] strings = str.split("\\.");
				if(strings.length <= 1 || (strings.length == 2 &&
						strings[strings.length-1].length() <= 1)){
					bigDecimal =  new BigDecimal(str);
				}
			}

		}
		return bigDecimal;
	}

	/**
	 * 清楚老版本的信息
	 * @param
	 */
	public static void clearOldInfo(Context context, LocalBroadcastManager localBroadcastManager,
									Boolean isClearAccount,Boolean isClearMapLocation,Boolean isClearDefaultLocation){
		// Each flag acts only when it is non-null and true. A failed delete is printed and skips
		// the deletes after it, but the location request broadcast below is sent in every case.
		DbUtils db = Databases.create(context);
		try {
			if(isClearAccount!=null && isClearAccount){
				db.deleteAll(Account.class);// 让所有的都重新登录
			}
			if(isClearMapLocation!=null && isClearMapLocation){
				db.deleteAll(MapLocationRecord.class);// 清除所有地图上的位置记录
			}
			if(isClearDefaultLocation!=null && isClearDefaultLocation) {
				db.deleteAll(DefaultLocationRecord.class);// 清除所有默认的位置记录
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		localBroadcastManager.sendBroadcast(new Intent(BoardcastAction.REQUEST_LOCATION_ACTION));// 请求重新设置地址信息
	}


	/**
	 * 在配置fragment
	 * @param fragmentActivity
	 * @param replaceLayoutId
	 * @param fragment
	 */
	public static void setFragment(FragmentActivity fragmentActivity,int replaceLayoutId,Fragment fragment){
		// A null fragment leaves the container untouched; otherwise it replaces whatever fragment
		// occupies replaceLayoutId.
		if(fragment!=null){
			FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(replaceLayoutId, fragment).commit();
		}
	}


	/**
	 * 判断是否包含某个数字
	 * @param checkedNumber
	 * @param array
	 * @return
	 */
	public static <T extends Number> boolean numberIsContained(T checkedNumber,T[] array){
		// Matching uses equals, so boxed values of different Number types never match; for
		// example, Integer 1 is not found in an array holding Long 1. Null elements are skipped.
		boolean isContained = false;
		if(checkedNumber != null && array != null && array.length > 0){
			for (T t : array) {
				if(t!=null && t.equals(checkedNumber)){
					isContained = true;
					break;
				}

			}
		}
		return isContained;
	}

	/**
	 * 创建空View
	 * @param context
	 * @return
	 */
	public static View createEmptyView(Context context){
		// The view is inflated without a parent, so it is not attached anywhere and its root
		// layout parameters are not applied until a parent adds it.
		View emptyView =  LayoutInflater.from(context).inflate(R.layout.layout_empty, null);
		return emptyView;
	}

	/**
	 * 注册广播接收
	 * @param context
	 * @param receiver
	 * @param action
     */
	public static void registerNewReceiver(Context context,BroadcastReceiver receiver,String action){
		// A null receiver or an empty action registers nothing. The receiver is registered with
		// the app-local LocalBroadcastManager, so only broadcasts sent through it reach the
		// receiver.
		if(receiver!=null && stringIsValid(action)){
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			localBroadcastManager.registerReceiver(receiver, intentFilter);
		}

	}

	/**
	 * 取消注册广播
	 * @param context
	 * @param receiver
     */
	public static void unregisterReceiver(Context context,BroadcastReceiver receiver){
		// A null receiver is ignored.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		if(receiver!=null){
			localBroadcastManager.unregisterReceiver(receiver);
		}

	}

	/**
	 * 判断某个activity是否在栈的顶端
	 * @param activity
	 * @return
	 */
	public static boolean activityIsTopOfTrack(Activity activity){
		boolean isShown = false;
		try {
			ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most one task, the most recent, and compares its top activity with this
			// one; any exception leaves the result false.
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
			if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
				for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
					if (activity.getComponentName().equals(taskInfo.topActivity)) {
						isShown =  true;
						break;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isShown;
	}

	/**
	 * 根据刷新的状态进行提示
	 * @param
	 */
	public static void  toastByFreshActionType(Context context, PullToRefreshView.FreshActionType freshActionType){
		if(context!=null){
			// Picks the failure message by refresh kind; a null context shows nothing.
			switch (freshActionType) {
				case REFRESH:
					toast(context, "亲,刷新失败");
					break;
				case LOAD_MORE:
					toast(context, "亲,没有加载到更多");
					break;
				case NONE:
					toast(context, "亲,没有加载到数据");
				default:
					break;
			}
		}

	}

    /**
     * 设置单选组控件状态
     * @param radioGroup
     * @param radioEnabled
     */
    public static void controlRadioStatus(RadioGroup radioGroup, boolean radioEnabled){
        if(radioGroup == null){
            System.out.println("单选group为空");
        }else{
            // setEnabled on a ViewGroup does not reach its children, so each radio button is set
            // as well.
            radioGroup.setEnabled(radioEnabled);
            for(int index = 0 ; index < radioGroup.getChildCount() ; index++){
                radioGroup.getChildAt(index).setEnabled(radioEnabled);
            }
        }
    }
}
