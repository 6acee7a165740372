/*
 * Logs in with a phone number and password, pre-filling both fields from the "SETTING_Infos"
 * preferences. On success it copies the server's user fields into AppContext.userinfo, saves the
 * credentials and replaces itself with MainActivity. The "auto" extra makes onCreate submit the
 * saved credentials at once, which lets the launch screen skip manual login. The
 * forgotten-password link asks the server to send a code for the typed phone number, and it opens
 * the next step only when the server returns status 200.
 */
package com.example.redpacket;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.redpacket.activity.ForGetNextActivity;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone;//手机号
	private EditText etPwd;//密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.tv_login_title)).setText("登录");
		findViewById(R.id.ll_login_Back).setOnClickListener(this);
		findViewById(R.id.bu_login).setOnClickListener(this);
		findViewById(R.id.tv_login_forget).setOnClickListener(this);
		etPhone = (EditText) findViewById(R.id.et_login_phone);
		etPwd = (EditText) findViewById(R.id.et_login_pwd);
		// The empty defaults mean a first launch shows blank fields.
		SharedPreferences sp = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		etPhone.setText(sp.getString("userName", ""));
		etPwd.setText(sp.getString("password", ""));
		// This runs after the fields are filled, so login() reads the saved values; if those
		// values are empty it only shows the empty-input toast.
		if (getIntent().getBooleanExtra("auto", false)) {
			login();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_login_Back:
			finish();
			break;
		case R.id.bu_login:
			login();
			break;
		case R.id.tv_login_forget://忘记密码：发送验证码后进入下一页
			getForgetMsg();
			break;
		default:
			break;
		}
	}

	private void login() {
		final String phone = etPhone.getText().toString().trim();
		final String pwd = etPwd.getText().toString().trim();
		// The check runs on trimmed values, so input made only of whitespace counts as empty.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
			ToastShow.showMsg(getApplicationContext(), "输入不能为空");
			return;
		}
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "登录中...", true, null);
		RequestParams params = new RequestParams();
		params.put("userName", phone);
		params.put("password", pwd);
		AsynUtil.getClient().post(Constants.LogonInterface, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				MyProgressDialog.stopProgressDlg();
				try {
					if (response.getInt("status") == 200) {
						JSONObject data = response.getJSONObject("show_data");
						// A missing or mistyped field throws JSONException and jumps to the catch,
						// so credentials are saved and MainActivity is started only after every
						// field has been read.
						AppContext.userinfo.setIdentity(data.getInt("identity"));
						AppContext.userinfo.setUserName(data.getString("userName"));
						AppContext.userinfo.setNickName(data.getString("nickName"));
						AppContext.userinfo.setTotalamount(data.getString("totalamount"));
						AppContext.userinfo.setUserUrl(data.getString("userUrl"));
						AppContext.userinfo.setIsMerchant(data.getInt("isMerchant"));
						// Credentials are written only after a successful login, and
						// LoginBeforeActivity checks this "password" key to decide whether to log
						// in automatically.
						getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit()
								.putString("userName", phone).putString("password", pwd).apply();
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						// Finishing removes the login screen from the back stack, so Back from
						// MainActivity does not return here.
						finish();
					} else {
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
					}
				} catch (Exception e) {
					ToastShow.showMsg(getApplicationContext(), "网络连接超时");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
			}
		});
	}

	/**
	 * No progress dialog is shown here, and only the phone number is required.
	 */
	private void getForgetMsg() {
		final String phone = etPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastShow.showMsg(getApplicationContext(), "请输入手机号");
			return;
		}
		RequestParams p = new RequestParams();
		p.put("userName", phone);
		AsynUtil.getClient().post(Constants.ForgetInterfaceMsg, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// The message is shown before the status check, so the server's text appears
					// whether or not the code was sent.
					ToastShow.showMsg(getApplicationContext(), response.getString("message"));
					if (response.getInt("status") == 200) {
						Intent intent = new Intent(LoginActivity.this, ForGetNextActivity.class);
						// The trimmed phone number is passed on so the next step knows which
						// account to reset.
						intent.putExtra("phone", phone);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
			}
		});
	}
}
