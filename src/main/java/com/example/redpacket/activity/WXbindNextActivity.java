/*
 * Binds the phone number passed as the intent extra "phone" to the WeChat id held in
 * AppContext.userinfo. The user types the SMS code and a password, and the confirm image posts
 * them with the phone and WeChat id. A 60-second TimeCount starts as soon as the screen opens and
 * restarts on each resend tap, locking the resend label while it runs. Two text watchers keep the
 * confirm image greyed and unclickable until both fields look filled in. A status of 200 hands
 * over to WXEntryActivity with the same WeChat id and closes this screen.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.MainActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.wxapi.WXEntryActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class WXbindNextActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout lltBack;
	private TextView tvTitle;
	private TextView tvGetMsg;
	private EditText etGetMsg;
	private ImageView ivGetNewpwd;
	private EditText etGetNewpwd;
	private TimeCount time;
	String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_get_next);
		// getStringExtra gives null when the extra is absent; the value is sent unchanged as
		// userName by both requests.
		phone=getIntent().getStringExtra("phone");
		// Sixty seconds in one-second ticks. It is created before init() because init() calls
		// time.start() and would otherwise hit a null field.
		time=new TimeCount(60000, 1000);
		init();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forgetpwd_msg:
			// The countdown is restarted before the request goes out, so its ticks keep the label
			// disabled while a code is pending.
			time.start();
			getMsg();
			
			break;
		case R.id.iv_forget_getnewpwd:
			Bund();
			break;
		case R.id.ll_login_Back:
			finish();
			break;

		default:
			break;
		}

	}
	
	private void init() {
		lltBack = (LinearLayout)findViewById(R.id.ll_login_Back);
		tvTitle = (TextView)findViewById(R.id.tv_login_title);
		
		lltBack.setOnClickListener(this);
		
		tvTitle.setText("绑定手机");
		
		// tvGetMsg has to be assigned before time.start(), because TimeCount's callbacks write to
		// it.
		tvGetMsg = (TextView)findViewById(R.id.tv_forgetpwd_msg);
		tvGetMsg.setOnClickListener(this);
		time.start();
		
		etGetMsg = (EditText)findViewById(R.id.et_forgetpwd_msg);
		etGetNewpwd = (EditText)findViewById(R.id.et_forget_newpwd);
		ivGetNewpwd = (ImageView)findViewById(R.id.iv_forget_getnewpwd);
		ivGetNewpwd.setOnClickListener(this);
		// setOnClickListener marks a view clickable, so disabling must come after it; the image
		// stays inactive until a watcher enables it.
		ivGetNewpwd.setClickable(false);
		
		etGetMsg.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The code is counted untrimmed and must reach 4 characters, and the trimmed
				// password must reach 6; e.g. code "1234" with password "abcdef" enables the
				// image, while code "123" disables it.
				if (s.toString().length()>=4&&etGetNewpwd.getText().toString().trim().length()>=6) {
					ivGetNewpwd.setBackgroundResource(R.mipmap.forget_sure_click);
					ivGetNewpwd.setClickable(true);
				}else {
					ivGetNewpwd.setBackgroundResource(R.mipmap.foeget_sure);
					ivGetNewpwd.setClickable(false);
				}

			}
		});
		etGetNewpwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This watcher asks less of the code: a trimmed length of 1 is enough once the
				// untrimmed password reaches 6. So with code "12", typing the sixth password
				// character enables the image, and it stays enabled until the code field is edited
				// again.
				if (s.toString().length()>=6&&etGetMsg.getText().toString().trim().length()>=1) {
					ivGetNewpwd.setBackgroundResource(R.mipmap.forget_sure_click);
					ivGetNewpwd.setClickable(true);
				}else {
					ivGetNewpwd.setBackgroundResource(R.mipmap.foeget_sure);
					ivGetNewpwd.setClickable(false);
				}
			}
		});
		
	}
	/**
	 * Posts the WeChat id, phone, code and password behind the progress dialog. The status field
	 * in the JSON body, not the HTTP code, decides success.
	 */
	private void Bund(){
		
			new MyProgressDialog(WXbindNextActivity.this);
			MyProgressDialog.show(WXbindNextActivity.this, "绑定中", true, null);
			RequestParams params = new RequestParams();
			params.put("AppOpenID", AppContext.userinfo.getWxId());
			params.put("userName", phone);
			params.put("verificationCode", etGetMsg.getText().toString().trim());
			params.put("password", etGetNewpwd.getText().toString().trim());
			AsyncHttpClient client = AsynUtil.getClient();
			client.post(Constants.WXLogoBindPhonenInterface, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					try {
						String msg = response.getString("message");
						int code = response.getInt("status");
						// Only status 200 leaves this screen, passing the WeChat id on as
						// "openid". Any other status just shows the server message so the user can
						// try again.
						if (code == 200) {
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getApplication(), msg);
							startActivity(new Intent(getApplicationContext(), WXEntryActivity.class).putExtra("openid", AppContext.userinfo.getWxId()));
							finish();
						}
						else {
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getApplicationContext(), msg);
						}
					} catch (Exception e) {
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					// Handles transport errors and failed HTTP replies; the dialog is dismissed so
					// the screen can be used again.
					super.onFailure(statusCode, headers, throwable, errorResponse);
					ToastShow.showMsg(getApplicationContext(), "网络连接超时");
					MyProgressDialog.stopProgressDlg();
				}
			});
		
	}
	private void LoginWX(){
		RequestParams params = new RequestParams();
		params.put("AppOpenID", AppContext.userinfo.getWxId());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.WXLogonInterface, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {

						if(response.getInt("IsOpenId")==2){//登陆成功

							JSONObject j=response.getJSONObject("show_data");
							AppContext.userinfo.setIdentity(j.getInt("identity"));
							AppContext.userinfo.setUserName(j.getString("userName"));
							AppContext.userinfo.setNickName(j.getString("nickName"));
							AppContext.userinfo.setTotalamount(j.getString("totalamount"));
							AppContext.userinfo.setUserUrl(j.getString("userUrl"));
							AppContext.userinfo.setIsMerchant(j.getInt("isMerchant"));
							Intent i = new Intent(getApplicationContext(),MainActivity.class);
							startActivity(i);
							finish();

						}

					} catch (Exception e) {
					}
				}
			}
		});
	
	}
	/**
	 * Asks the server to send a code to phone and shows its message whatever the status. The
	 * countdown keeps running on failure, so resend stays locked until it ends.
	 */
	private void getMsg(){
		RequestParams p = new RequestParams();
		p.put("userName", phone);
		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.ForgetWXInterfaceMsg, p, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String msg = response.getString("message");
					int code = response.getInt("status");
					if (code == 200) {
						ToastShow.showMsg(getApplicationContext(), msg);
					}
					else {
						ToastShow.showMsg(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
			}
		});
	}
	/**
	 * Each tick disables the resend label and shows the whole seconds left; finishing restores the
	 * label text and makes it clickable again.
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tvGetMsg.setText("获取验证码");
			tvGetMsg.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			tvGetMsg.setClickable(false);
			// Integer division truncates, e.g. 59,990 ms left shows "59s".
			tvGetMsg.setText(millisUntilFinished /1000+"s");

		}

	}
}
