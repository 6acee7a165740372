/*
 * Sets a new password for the account whose user name arrives in the "no" extra. The two password
 * fields must both be non-empty and equal after trimming before anything is sent. On status 200
 * the user is sent to the login screen and this screen finishes; otherwise the server's message is
 * shown and the form stays.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.LoginActivity;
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

public class ChangePwdActivity extends BaseActivity {

	// 新密码
	private EditText etPwd;
	// 二次密码
	private EditText etCpwd;
	// 提交密码
	ImageView ivCommit;
	// 接受数据
	String PhoneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout is set; if the extra is absent PhoneNo is null, and that is what
		// is posted as userName.
		PhoneNo = getIntent().getStringExtra("no");
		setContentView(R.layout.activity_change_pwd);
		init();
	}

	private void init() {
		etPwd = (EditText) findViewById(R.id.et_change_pwd);
		etCpwd = (EditText) findViewById(R.id.et_change_cpwd);
		ivCommit = (ImageView) findViewById(R.id.iv_change_pwd);
		ivCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty fields are rejected first, and the equality check runs only when both
				// fields have text.
				if (!TextUtils.isEmpty(etCpwd.getText()) && !TextUtils.isEmpty(etPwd.getText())) {
					// The comparison uses trimmed text, so "abc " and "abc" count as equal and
					// "abc" is what gets sent.
					if (!etPwd.getText().toString().trim().equals(etCpwd.getText().toString().trim()))
						ToastShow.showMsg(getApplicationContext(), "两次密码输入不一致");
					else {
						new MyProgressDialog(ChangePwdActivity.this);
						// This dialog is cancelable (true), so the user may dismiss it before the
						// request returns.
						MyProgressDialog.show(ChangePwdActivity.this, "密码修改中...", true,null);
						// 调用网络接口重新设置密码
						RequestParams params = new RequestParams();
						params.put("userName", PhoneNo);
						// The confirm field is sent; by this point it equals the first field after
						// trimming.
						params.put("password", etCpwd.getText().toString().trim());
						AsyncHttpClient client = AsynUtil.getClient();
						client.post(Constants.ChangePwdnterfaceMsg, params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									String msg = response.getString("message");
									int code = response.getInt("status");
									if (code == 200) {
										MyProgressDialog.stopProgressDlg();
										ToastShow.showMsg(getApplicationContext(), msg);
										// Opens login and then finishes, so pressing back from
										// login does not return to this form.
										Intent i = new Intent(ChangePwdActivity.this, LoginActivity.class);
										startActivity(i);
										finish();
									} else {
										MyProgressDialog.stopProgressDlg();
										ToastShow.showMsg(getApplicationContext(), msg);
									}
								} catch (Exception e) {

								}

							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								MyProgressDialog.stopProgressDlg();
								// On failure the dialog is closed and a fixed failure message is
								// shown; the typed passwords remain for retry.
								ToastShow.showMsg(getApplicationContext(), "密码修改失败");
							}

						});

					}

				} else {
					ToastShow.showMsg(getApplication(), "输入不能为空");
				}
			}
		});
	}

}
