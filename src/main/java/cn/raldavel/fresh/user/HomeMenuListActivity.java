/*
 * Shows the homemenulist layout and has no other behaviour.
 */
package cn.raldavel.fresh.user;

import android.app.Activity;
import android.os.Bundle;

public class HomeMenuListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homemenulist);
	}

}
