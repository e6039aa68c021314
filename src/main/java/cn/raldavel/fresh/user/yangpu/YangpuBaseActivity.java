/*
 * Base activity whose onCreate shows the layout id returned by getContetViewId, so that abstract
 * method runs during onCreate before any subclass code that follows super.
 */
package cn.raldavel.fresh.user.yangpu;

import android.app.Activity;
import android.os.Bundle;

/**
 * 频道页面基类：onCreate 中设置子类给出的布局，子类在 super.onCreate 之后即可 findViewById。
 */
public abstract class YangpuBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContetViewId());
	}

	/**
	 * @return 页面布局 id
	 */
	protected abstract int getContetViewId();
}
