/*
 * Binds a phone number to a WeChat login. The number is posted to the server, which answers with a
 * message, and on status 200 the number moves on to WXbindNextActivity and this screen closes. It
 * reuses the find-trade-password layout, so its view ids keep that screen's names.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 微信登录-绑定手机：输入手机号，发送验证码后进入下一页
 */
public class WXLoginBindPhoneActivity extends BaseActivity implements View.OnClickListener {

	private EditText etNo;//电话号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pay_pwd);
		((TextView) findViewById(R.id.title_dhttitle)).setText("绑定手机");
		findViewById(R.id.title_tBack).setOnClickListener(this);
		findViewById(R.id.bu_find_pay_next).setOnClickListener(this);
		etNo = (EditText) findViewById(R.id.et_find_pay_no);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bu_find_pay_next:
			// Final so the reply handler can pass the same number on as extra "phone".
			final String phone = etNo.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastShow.showMsg(getApplicationContext(), "请输入电话号码");
				return;
			}
			RequestParams p = new RequestParams();
			p.put("userName", phone);
			AsynUtil.getClient().post(Constants.ForgetWXInterfaceMsg, p, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// The message is shown before the status check, so it appears on failure
						// and on success.
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
						if (response.getInt("status") == 200) {
							Intent intent = new Intent(WXLoginBindPhoneActivity.this, WXbindNextActivity.class);
							intent.putExtra("phone", phone);
							startActivity(intent);
							finish();
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					ToastShow.showMsg(getApplicationContext(), "网络连接超时");
				}
			});
			break;
		case R.id.title_tBack:
			finish();
			break;
		default:
			break;
		}
	}
}
