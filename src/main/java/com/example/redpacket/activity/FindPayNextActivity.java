/*
 * Drives the second step of recovering the payment password: it starts a 60-second resend
 * countdown as soon as the screen opens, lets the user request another code, and submits the code
 * with a new six-character password. The phone number comes in as the "phone" extra and is used
 * only for resending the code. The change request itself identifies the user through
 * AppContext.userinfo. On success it opens MoneyWithdrawalActivity, passes along every extra this
 * screen received, and closes itself.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

/*
 * 找回支付密码
 */
public class FindPayNextActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout lltBack;//头回退button
	private TextView tvTitle;//标题
	private TextView tvGetMsg;//获取验证码
	/**
	 * One countdown is shared by the first-open start and every resend tap, and it drives both the
	 * label text and the clickability of tvGetMsg.
	 */
	private TimeCount time;//时间
	/**
	 * Phone number from the previous screen's "phone" extra, sent as userName when a code is
	 * requested again.
	 */
	String phone;//账号
	EditText etMsg;//验证码
	EditText etNewPwd;//新密码
	Button buChange;//修改button
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pay_next);
		phone=getIntent().getStringExtra("phone");
		// 60000 ms total with a 1000 ms tick gives a countdown shown from 59s down to 0s.
		time=new TimeCount(60000, 1000);
		init();
	}
	
	private void init() {
		lltBack=(LinearLayout) this.findViewById(R.id.ll_login_Back);
		tvTitle=(TextView) this.findViewById(R.id.tv_login_title);
		lltBack.setOnClickListener(this);
		tvTitle.setText("找回密码");
		tvGetMsg=(TextView) this.findViewById(R.id.tv_payget_msg);
		// The countdown starts on open with no request sent from here, so the code sent by the
		// previous screen is treated as the first one.
		time.start();
		tvGetMsg.setOnClickListener(this);
		etMsg=(EditText) this.findViewById(R.id.et_paypwd_msg);
		etNewPwd=(EditText) this.findViewById(R.id.et_pay_newpwd);
		buChange=(Button) this.findViewById(R.id.bu_payget_getnewpwd);
		buChange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_payget_msg://获取验证码
			// The timer restarts before the request goes out, and its tick makes the label
			// unclickable, which blocks repeat taps until onFinish runs.
			time.start();
			getMsg();
			break;
		case R.id.bu_payget_getnewpwd://修改密码按钮
			// Accepts only a non-empty code and a new password of exactly six characters. For
			// example, "12345" is rejected with a toast and no request is made.
			if(TextUtils.isEmpty(etMsg.getText())||TextUtils.isEmpty(etNewPwd.getText())||etNewPwd.getText().length()!=6){
				ToastShow.showMsg(getApplicationContext(), "输入有误");
			}else{
				setNewPwd();
			}
			break;
		case R.id.ll_login_Back://头回退
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * 修改新密码
	 */
	private void setNewPwd() {
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "", false, null);
		RequestParams p=new RequestParams();
		// The user is identified by the logged-in identity, not by the phone extra, so
		// AppContext.userinfo must already be set when this screen is used.
		p.put("appuserIdentity",AppContext.userinfo.getIdentity());
		p.put("passwords", etNewPwd.getText().toString().trim());
		// Fixed flag sent with every change request.
		p.put("defaultEmploy", 1);
		p.put("verificationCode", etMsg.getText().toString().trim());
		AsyncHttpClient c=AsynUtil.getClient();
		c.post(Constants.ChangePayNewPwd, p, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status=response.getInt("status");
					// Only a body status of 200 counts as success. Any other status shows the
					// server's message and leaves the user on this screen to retry.
					if(status==200)
					{
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
						Intent i=new Intent(getApplicationContext(), MoneyWithdrawalActivity.class);
						// Copies every extra this activity was started with into the next intent,
						// so data passed along the recovery chain reaches MoneyWithdrawalActivity.
						i.putExtras(getIntent());
						startActivity(i);
						FindPayNextActivity.this.finish();
					}else{
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
						MyProgressDialog.stopProgressDlg();
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
			}
		});
	}

	/**
	 * Asks the server to resend the code to the same phone number. The server's message is shown
	 * whatever status comes back.
	 */
	private void getMsg() {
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
	        	// Integer division truncates to whole seconds. For example, 59999 ms left shows
	        	// "59s".
	        	tvGetMsg.setText(millisUntilFinished / 1000 + "s");
	        }
	   }
	
}
