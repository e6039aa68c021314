/*
 * Edits one value for a caller that passes title, inputType, value, viewId and an optional
 * maxLength as extras. Saving returns the trimmed text and the same viewId with RESULT_OK. In
 * decimal mode a TextWatcher toggles tvWarning on each edit, and saving re-checks the format and
 * toasts instead of finishing when it fails.
 */
package cn.raldavel.fresh.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.raldavel.fresh.common.utils.Utils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_input)
public class InputActivity extends BaseActivity {

	private String tag="信息编辑";
	@ViewInject(R.id.textTitle)
	private TextView textTitle;
	@ViewInject(R.id.editValue)
	private EditText editValue;
	private int inputType;
	private boolean isRightful = true;
	@ViewInject(R.id.tvWarning)
	private TextView tvWarning;
	private int viewId ;
	private Integer maxLength = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		String title=getIntent().getStringExtra("title");
		textTitle.setText(title);
		tag = title;
		super.initHeader(tag, null);
		
		TextView mButton = (TextView) findViewById(R.id.btnRight);
		mButton.setText("保存");
		
		// 当键盘包含为小数时，增加键盘变更事件
		inputType = getIntent().getIntExtra("inputType", InputType.TYPE_CLASS_TEXT);
		// This is an exact equality test. A value such as TYPE_CLASS_NUMBER |
		// TYPE_NUMBER_FLAG_DECIMAL does not match, so it is applied as the input type without the
		// watcher.
		if(inputType == InputType.TYPE_NUMBER_FLAG_DECIMAL){
			editValue.addTextChangedListener(textWatcher);
		}else{
			editValue.setInputType(inputType);
		}
		
		
		String value = getIntent().getStringExtra("value");	
		if(value==null){
			value = "";
		}
		editValue.setText(value);
		// Puts the cursor after the existing text; a missing value becomes "" and the cursor goes
		// to position 0.
		editValue.setSelection(value.length());
		viewId=getIntent().getIntExtra("viewId",0);
		
		// 设置最大的输入长度
		maxLength = (Integer) getIntent().getSerializableExtra("maxLength");

		if (null != maxLength) {
			editValue.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(maxLength) });
		}
	}

	@OnClick(R.id.btnRight)
	public void clickSave(View view){
		switch(view.getId()){
		case R.id.btnRight:
			if(inputType == InputType.TYPE_NUMBER_FLAG_DECIMAL && !Utils.isRightFormat(editValue.getText().toString().trim())){
				Utils.toast(InputActivity.this, "只能输入一位小数");
			}else{
				String value = editValue.getText().toString().trim();
				Intent data = new Intent(this, UserInfoActivity.class);
				data.putExtra("value",value);
				// viewId tells the caller which field to update; it is 0 when the extra was
				// absent.
				data.putExtra("viewId",viewId);
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// A null Editable is checked as "". The warning shows whenever the current text fails
			// the format check.
			isRightful = Utils.isRightFormat(s==null?"":s.toString());
			if (!isRightful) { //只能小数点后一位
				tvWarning.setVisibility(View.VISIBLE);
			} else {
				tvWarning.setVisibility(View.GONE);
			}
		}
	};
}
