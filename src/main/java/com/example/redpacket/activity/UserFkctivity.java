/*
 * Collects a feedback message of at most 100 characters and posts it with the user's identity. A
 * TextWatcher keeps a count label in step with the text and cuts input past the limit. The submit
 * button checks the field is not empty before fk sends the request. The shared progress dialog
 * opens before the post and every reply path closes it; only a 200 status finishes the screen, so
 * any other result leaves the text in place for a retry.
 */
package com.example.redpacket.activity;

import android.content.Context;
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

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户反馈的界面
 */
public class UserFkctivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llBack;
	Button buSure;
	RelativeLayout rlSqxx;
	private EditText edData;
	String hint, max, Code;
	int code;
	private TextView tvHintTltle;
	private TextView tvMaxInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_fkctivity);
		init();
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.ll_userfk_tBack);
		buSure = (Button) findViewById(R.id.bu_user_fk);
		buSure.setOnClickListener(this);
		edData = (EditText) findViewById(R.id.et_user_fk);
		edData.setHint("请输入反馈信息");
		// tvMaxInput is looked up at the end of init, before any typing, so the watcher can use it
		// on the first change.
		edData.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// number is how many characters remain, so the label shows the current length: 30
				// characters gives number 70 and "30/100".
				int number = 100 - s.length();
				tvMaxInput.setText(100 - number + "/100");
				selectionStart = edData.getSelectionStart();
				selectionEnd = edData.getSelectionEnd();
				// 超过100字时删除光标前多出的字符
				if (temp.length() > 100) {
					s.delete(selectionStart + number, selectionEnd);
					int tempSelection = selectionStart + number;
					// setText runs the watcher again, but the length is then 100, so no second cut
					// happens.
					edData.setText(s);
					edData.setSelection(tempSelection);
				}
			}
		});
		rlSqxx = (RelativeLayout) findViewById(R.id.rl_sqxx);
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks for the soft keyboard as soon as the form opens.
		imm.showSoftInput(rlSqxx, InputMethodManager.SHOW_FORCED); // 显示软键盘
		// 返回
		llBack.setOnClickListener(this);
		// 字数
		tvMaxInput = (TextView) findViewById(R.id.user_inputmax);
		tvMaxInput.setText("0/100");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.ll_userfk_tBack:
			finish();
			break;
		case R.id.bu_user_fk:
			// Only an empty field is blocked; the text is trimmed later, when it is sent.
			if (!TextUtils.isEmpty(edData.getText())) {
				fk();
			} else {
				ToastShow.showMsg(UserFkctivity.this, "请输入反馈信息");
			}
			break;
		}
	}

	/** 反馈 */
	private void fk() {
		new MyProgressDialog(this);
		MyProgressDialog.show(UserFkctivity.this, "", false, null);
		RequestParams params = new RequestParams();
		params.put("uidentity", AppContext.userinfo.getIdentity());
		params.put("feedbackContent", edData.getText().toString().trim());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.Userfk, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any status other than 200 keeps the screen open and shows the server's
					// message.
					if (response.getInt("status") == 200) {
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplication(),"反馈成功");
						finish();
					} else {
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplication(),
								response.getString("message"));
					}
				} catch (Exception e) {
					MyProgressDialog.stopProgressDlg();
					ToastShow.showMsg(getApplication(), "网络超时");
				}
			}

			// Two failure overloads handle a JSON error body and a non-JSON string body; both
			// close the dialog and show the same message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(getApplication(), "网络超时");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(getApplication(), "网络超时");
			}
		});
	}

}
