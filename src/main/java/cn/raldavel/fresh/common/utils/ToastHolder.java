/*
 * Pairs a Toast with the Context it was made for, so Utils.toast can reuse it.
 */
package cn.raldavel.fresh.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHolder {
	public Context ctx;
	public Toast toast;
}
