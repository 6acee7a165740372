/*
 * Edits a single text field for ApplayForActivity. The Intent supplies a title ("hint"), a
 * character limit ("max", a decimal string), a field number ("code") and the current value
 * ("Code"). A TextWatcher keeps a "typed/max" counter and trims input that goes over the limit.
 * Confirming returns the trimmed text under "data" with the field number as the result code, which
 * tells the caller which field to fill.
 */
package com.example.redpacket.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;

/***
 * 编辑商家申请界面
 *
 */
public class BUNACtivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llBack;
	private TextView tvHintTltle, tvMaxInput;
	Button buSure;
	RelativeLayout rlSqxx;
	private EditText edData;
	String hint;
	String max;
	int code;
	String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bunactivity);
		hint = getIntent().getStringExtra("hint");
		max = getIntent().getStringExtra("max");
		// parseInt throws if "code" is missing or not numeric, so every caller must send it as a
		// digit string.
		code = Integer.parseInt(getIntent().getStringExtra("code"));
		text = getIntent().getStringExtra("Code");
		init();
	}

	/** 控件初始化 */
	private void init() {
		tvHintTltle = (TextView) findViewById(R.id.tv_hint_total);
		tvHintTltle.setText(hint);
		llBack = (LinearLayout) findViewById(R.id.ll_bun_tBack);
		buSure = (Button) findViewById(R.id.bu_bunwc);
		buSure.setOnClickListener(this);
		edData = (EditText) findViewById(R.id.et_bun_data);
		if (!TextUtils.isEmpty(text)) {
			// Prefill runs before the watcher is attached and before tvMaxInput is looked up, so
			// afterTextChanged never fires while the counter view is still null.
			edData.setText(text);
		} else {
			edData.setHint("请输入" + hint);
		}
		edData.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				temp = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = Integer.parseInt(max) - s.length();
				// max minus number is the current length: with max 11 and 4 characters, number is
				// 7 and the label reads "4/11".
				tvMaxInput.setText(Integer.parseInt(max) - number + "/" + max);
				selectionStart = edData.getSelectionStart();
				selectionEnd = edData.getSelectionEnd();
				// Past the limit, the character just before the cursor is deleted, the text is
				// reset and the cursor is placed back at its earlier index.
				if (temp.length() > Integer.parseInt(max)) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					edData.setText(s);
					edData.setSelection(tempSelection);
				}
			}
		});
		rlSqxx = (RelativeLayout) findViewById(R.id.rl_sqxx);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(rlSqxx, InputMethodManager.SHOW_FORCED);
		llBack.setOnClickListener(this);
		tvMaxInput = (TextView) findViewById(R.id.inputmax);
		tvMaxInput.setText("0/" + max);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bun_tBack:
			// RESULT_OK is -1, which matches none of the caller's field cases, so backing out
			// leaves the caller's stored value unchanged.
			setResult(RESULT_OK, null);
			finish();
			break;
		case R.id.bu_bunwc:

			Intent i = new Intent();
			i.putExtra("data", edData.getText().toString().trim());
			setResult(code, i);
			finish();
			break;

		default:
			break;
		}
	}

}
