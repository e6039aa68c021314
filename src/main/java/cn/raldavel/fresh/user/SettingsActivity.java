/*
 * Settings screen with a single change-password row, whose tap opens UpPasswordActivity; the
 * header is initialised with the tag string as its title.
 */
package cn.raldavel.fresh.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.utils.Utils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity implements OnClickListener {
	private final String tag = "设置";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initLayout, whose findViewById calls need the layout that this call sets
		// from @ContentView.
		ViewUtils.inject(this);
		super.initHeader(tag);

		initLayout();
	}

	private void initLayout() {
		//修改密码
		LinearLayout layoutUpdatePwd = (LinearLayout) findViewById(R.id.layoutUpdatePwd);
		((TextView)layoutUpdatePwd.findViewById(R.id.tvMenuName)).setText("修改密码");
		layoutUpdatePwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutUpdatePwd:
			Utils.startActivity(this, UpPasswordActivity.class);
			break;
		}
	}
}
