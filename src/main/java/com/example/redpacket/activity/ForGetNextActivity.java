/*
 * Second step of recovering the login password: it starts a 60-second resend countdown on open,
 * lets the user request another code for the phone passed in as "phone", and submits that phone,
 * the code and a new password. Two text watchers switch the confirm image between an enabled and a
 * disabled look, and the confirm button works only while it is clickable. On a 200 status it opens
 * LoginBeforeActivity and finishes itself.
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

import com.example.redpacket.BaseActivity;
import com.example.redpacket.LoginBeforeActivity;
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

/*
 * 忘记密码-下一页
 */
public class ForGetNextActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvTitle;//头标题
	private LinearLayout lltBack;//头部回退
	private TextView tvGetMsg;//获取验证码
	/**
	 * The countdown that stops the resend label from being tapped again while it runs.
	 */
	private TimeCount time;//内部类获取验证码
	private EditText etGetMsg;//验证码
	private EditText etGetNewpwd;//新密码
	/**
	 * An image used as the confirm button. The watchers change both its background and its
	 * clickability.
	 */
	private ImageView ivGetNewpwd;//确定按钮
	String phone;//电话号码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_get_next);
		phone=getIntent().getStringExtra("phone");
		time=new TimeCount(60000, 1000);
		init();
		
	}

	private void init() {
		lltBack=(LinearLayout) this.findViewById(R.id.ll_login_Back);
		tvTitle=(TextView) this.findViewById(R.id.tv_login_title);
		lltBack.setOnClickListener(this);
		tvTitle.setText("找回密码");
		tvGetMsg=(TextView) this.findViewById(R.id.tv_forgetpwd_msg);
		tvGetMsg.setOnClickListener(this);
		// Starting on open treats the code sent by the previous screen as the first send, so the
		// user cannot resend for 60 seconds.
		time.start();
		etGetMsg=(EditText) this.findViewById(R.id.et_forgetpwd_msg);
		etGetNewpwd=(EditText) this.findViewById(R.id.et_forget_newpwd);
		ivGetNewpwd=(ImageView) this.findViewById(R.id.iv_forget_getnewpwd);
		ivGetNewpwd.setOnClickListener(this);
		// Must follow setOnClickListener, because attaching a click listener makes a view
		// clickable again. Confirm therefore stays inert until a watcher enables it.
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
				int len1=s.toString().length();
				int len2=etGetNewpwd.getText().toString().trim().length();
				// Editing the code field requires at least 4 code characters (untrimmed) and at
				// least 6 trimmed password characters. For example, code "123" with password
				// "123456" stays disabled.
				if(len1>=4&&len2>=6){
					ivGetNewpwd.setBackgroundResource(R.mipmap.forget_sure_click);
					ivGetNewpwd.setClickable(true);
				}else{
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
				int len1=s.toString().length();
				int len2=etGetMsg.getText().toString().trim().length();
				// The password watcher is looser about the code and needs only 1 trimmed code
				// character. For example, code "12" with password "123456" becomes enabled, and a
				// later edit of the code to "123" disables it again through the other watcher.
				if(len1>=6&&len2>=1){
					ivGetNewpwd.setBackgroundResource(R.mipmap.forget_sure_click);
					ivGetNewpwd.setClickable(true);
				}else{
					ivGetNewpwd.setBackgroundResource(R.mipmap.foeget_sure);
					ivGetNewpwd.setClickable(false);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_login_Back:
			this.finish();
			break;
		case R.id.tv_forgetpwd_msg:
			// Restarts the 60-second lock before sending, and the tick makes the label unclickable
			// until onFinish runs.
			time.start();
			getMsg();
			break;
		case R.id.iv_forget_getnewpwd://确定修改密码
			getNewPwd();
			break;
		default:
			break;
		}		
	}

	/**
	 * 获取新的密码
	 */
	private void getNewPwd() {
		new MyProgressDialog(this);
		// Unlike the other screens, this progress dialog is shown with a true flag.
		MyProgressDialog.show(this, "请稍后...", true, null);
		RequestParams params=new RequestParams();
		// The account is identified by the phone extra from the previous screen, not by a
		// logged-in user.
		params.put("userName", phone);
		params.put("verificationCode", etGetMsg.getText().toString().trim());
		params.put("password", etGetNewpwd.getText().toString().trim());
		AsyncHttpClient client=AsynUtil.getClient();
		client.post(Constants.ForgetInterface, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String msg=response.getString("message");
					int status=response.getInt("status");
					if(status==200)
					{
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), msg);
						// After a successful reset the user is sent to the pre-login screen, and
						// this activity is finished so back does not return to the form.
						Intent intent=new Intent(getApplicationContext(), LoginBeforeActivity.class);
						startActivity(intent);
						ForGetNextActivity.this.finish();
					}else{
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), msg);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
				MyProgressDialog.stopProgressDlg();
			}
		});
	}
	/**
	 * 获取验证码
	 */
	private void getMsg() {
		// Resends the code to the same phone. The server's message is toasted whether or not the
		// status is 200.
		RequestParams p=new RequestParams();
		p.put("userName", phone);
		AsyncHttpClient c=AsynUtil.getClient();
		c.post(Constants.ForgetInterfaceMsg, p, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String msg=response.getString("message");
					int status=response.getInt("status");
					if(status==200)
					{
						ToastShow.showMsg(getApplicationContext(), msg);
					}else{
						ToastShow.showMsg(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
			}
		});
	}

	/*
     * 内部类实现获取验证码的几秒不可点击功能
     */
    class TimeCount extends CountDownTimer {     
	        public TimeCount( long millisInFuture, long countDownInterval)
	        {
	            super(millisInFuture, countDownInterval);
	        }      
	        @Override     
	        public void onFinish()
	        {
	        	tvGetMsg.setText("获取验证码");
	        	tvGetMsg.setClickable(true);
	        }     
	        @Override     
	        public void onTick( long millisUntilFinished)
	        {         
	        	tvGetMsg.setClickable(false);
	        	// Shows whole seconds left. For example, 30500 ms gives "30s".
	        	tvGetMsg.setText(millisUntilFinished / 1000 + "s");
	        }
	   }
}
