/*
 * Registers an account from a phone number, an SMS code and a password. Both the code request and
 * the registration go through post(), which shows the server's message. Only the registration
 * call, flagged by isReg, moves on to LoginActivity when the status is 200. The progress dialog is
 * opened only for registration, but post() stops it after either request.
 */
package com.example.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone;//手机号
	private EditText etMsg;//验证码
	private EditText etPwd;//密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		((TextView) findViewById(R.id.tv_login_title)).setText("注册");
		findViewById(R.id.ll_login_Back).setOnClickListener(this);
		findViewById(R.id.tv_reg_msg).setOnClickListener(this);
		findViewById(R.id.bu_reg).setOnClickListener(this);
		etPhone = (EditText) findViewById(R.id.et_reg_phone);
		etMsg = (EditText) findViewById(R.id.et_reg_msg);
		etPwd = (EditText) findViewById(R.id.et_reg_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_login_Back:
			finish();
			break;
		case R.id.tv_reg_msg://获取验证码
			// Only the phone number is required here; the code and password fields may still be
			// empty.
			if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
				ToastShow.showMsg(getApplicationContext(), "请输入手机号");
			} else {
				RequestParams p = new RequestParams();
				p.put("userName", etPhone.getText().toString().trim());
				post(Constants.MsgInterface, p, false);
			}
			break;
		case R.id.bu_reg:
			// All three fields must be non-empty after trimming before the registration request is
			// sent.
			if (TextUtils.isEmpty(etPhone.getText().toString().trim()) || TextUtils.isEmpty(etMsg.getText().toString().trim())
					|| TextUtils.isEmpty(etPwd.getText().toString().trim())) {
				ToastShow.showMsg(getApplicationContext(), "输入不能为空");
			} else {
				new MyProgressDialog(this);
				MyProgressDialog.show(this, "注册中...", true, null);
				RequestParams params = new RequestParams();
				params.put("userName", etPhone.getText().toString().trim());
				params.put("verificationCode", etMsg.getText().toString().trim());
				params.put("password", etPwd.getText().toString().trim());
				post(Constants.RegInterface, params, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送请求并提示结果；注册成功后去登录
	 */
	private void post(String url, RequestParams params, final boolean isReg) {
		// isReg is captured by the anonymous handler; for code requests it is false, so a success
		// only shows the message.
		AsynUtil.getClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				MyProgressDialog.stopProgressDlg();
				// Parse errors are swallowed, so a response missing message or status shows
				// nothing at all.
				try {
					ToastShow.showMsg(getApplicationContext(), response.getString("message"));
					if (isReg && response.getInt("status") == 200) {
						// This opens a fresh LoginActivity with no extras, so its fields come from
						// any previously saved credentials rather than the ones just registered.
						startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
						finish();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
			}
		});
	}
}
