/*
 * First step of recovering the payment password: it takes a phone number, asks the server to send
 * a verification code to it, and on a 200 status opens FindPayNextActivity. That next screen
 * receives the trimmed number as "phone" plus every extra this screen was launched with. This
 * screen is not finished, so pressing back from the next step returns here.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 找回支付密码
 */
public class FindPayPwdActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvTitle;//头标题
	private LinearLayout lltBack;//头回退
	/**
	 * The phone number entered by the user. It is sent trimmed both to the server and to the next
	 * screen.
	 */
	EditText etNo;//电话号码
	Button buNext;//获取验证码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pay_pwd);
		init();
	}
	
	private void init() {
		lltBack=(LinearLayout) this.findViewById(R.id.title_tBack);
		tvTitle=(TextView) this.findViewById(R.id.title_dhttitle);
		lltBack.setOnClickListener(this);
		tvTitle.setText("找回交易密码");
		etNo=(EditText) this.findViewById(R.id.et_find_pay_no);
		buNext=(Button) this.findViewById(R.id.bu_find_pay_next);
		buNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bu_find_pay_next:
			// Only emptiness is checked here, and any format check is left to the server's
			// response.
			if(TextUtils.isEmpty(etNo.getText()))
			{
				ToastShow.showMsg(getApplicationContext(), "请输入电话号码");
			}else{
				getMsg();
			}
			break;
		case R.id.title_tBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 *获取验证码
	 */
	private void getMsg() {
		RequestParams p=new RequestParams();
		// Trimmed so that leading or trailing spaces do not reach the server or the next screen.
		p.put("userName", etNo.getText().toString().trim());
		AsyncHttpClient client=AsynUtil.getClient();
		client.post(Constants.ForgetInterfaceMsg, p, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String msg=response.getString("message");
					int status=response.getInt("status");
					// The next step opens only when the body status is 200. The server's message
					// is shown as a toast in both branches.
					if(status==200)
					{
						ToastShow.showMsg(getApplicationContext(), msg);
						Intent intent=new Intent(FindPayPwdActivity.this, FindPayNextActivity.class);
						intent.putExtra("phone", etNo.getText().toString().trim());
						// Forwards this activity's own extras so that values from earlier screens
						// travel on to the following steps.
						intent.putExtras(getIntent());
						startActivity(intent);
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

}
