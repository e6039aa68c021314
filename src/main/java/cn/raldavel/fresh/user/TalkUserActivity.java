/*
 * Shows the customer service agreement without a title bar; xUtils binds the back button to
 * finish.
 */
package cn.raldavel.fresh.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TalkUserActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_user);
		TextView tvTitle = ((TextView) findViewById(R.id.tvTitle));
		tvTitle.setText("客户服务协议");
		// Injection runs after setContentView so backBtn exists when the @OnClick handler is
		// bound.
		ViewUtils.inject(this);
	}

	@OnClick(R.id.backBtn)
	public void backEvent(View v) {
		finish();
	}
}
