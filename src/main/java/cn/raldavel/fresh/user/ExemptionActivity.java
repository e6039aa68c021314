/*
 * Shows the disclaimer layout under the title "免责声明", with a back arrow that finishes the
 * activity.
 */
package cn.raldavel.fresh.user;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ExemptionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exemption);
		((TextView) this.findViewById(R.id.tvTitle)).setText("免责声明");
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ExemptionActivity.this.finish();
			}
		});
	}
}
