/*
 * Rebinds the user's Alipay account. The user enters the new account and a password, both fields
 * must be non-empty, and changePay posts them. On status 200 the server message is shown and the
 * screen closes; any other status shows the message and keeps the form open for correction.
 */
package com.example.redpacket.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 重新绑定支付宝账号
 */
public class ChangeBindpayActivity extends BaseActivity implements View.OnClickListener {

	// 支付宝账号
	EditText etPay;
	// 密码
	EditText etPwd;
	// 提交修改
	Button buChangepay;
	// 标题
	private LinearLayout lltBack;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_change_bindpay);
		init();
	}

	private void init() {
		lltBack = (LinearLayout) findViewById(R.id.title_tBack);
		tvTitle = (TextView) findViewById(R.id.title_dhttitle);
		// Back and submit both go through onClick on this activity.
		lltBack.setOnClickListener(this);
		tvTitle.setText("修改支付宝");
		etPwd = (EditText) findViewById(R.id.et_pay_pwd);
		etPay = (EditText) findViewById(R.id.et_new_pay);
		buChangepay = (Button) findViewById(R.id.bu_pay_sure);
		buChangepay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_tBack:
			// 返回
			finish();
			break;
		// Both the account and the password must contain text; otherwise only a toast is shown and
		// no request is made.
		case R.id.bu_pay_sure:
			// 提交修改
			if (TextUtils.isEmpty(etPay.getText()) || TextUtils.isEmpty(etPwd.getText())) {
				ToastShow.showMsg(getApplicationContext(), "输入有误");
			} else
				changePay();
			break;
		default:
			break;
		}
	}

	// 调用接口
	private void changePay() {
		// The non-cancelable dialog stays up until a callback closes it.
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "修改中", false, null);
		RequestParams params = new RequestParams();
		params.put("appuserIdentity", AppContext.userinfo.getIdentity());
		// Both inputs are trimmed before sending, so stray spaces typed around the account or
		// password are not included.
		params.put("alipayCard", etPay.getText().toString().trim());
		// defaultEmploy is sent as the constant 1 on every request.
		params.put("defaultEmploy", 1);
		params.put("passwords", etPwd.getText().toString().trim());
		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.ChangePayNewCard, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("status");
					// Only status 200 closes the screen; other statuses show the server's message
					// and leave the inputs for another try.
					if (code == 200) {
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
						finish();
					} else {
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A transport or HTTP failure closes the dialog and shows a timeout message; the
				// inputs are kept.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
			}

		});
	}
}
