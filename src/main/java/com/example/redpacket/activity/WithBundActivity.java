/*
 * Collects an Alipay account and name and posts them with the user identity and defaultEmploy set
 * to 1 to the card-binding endpoint. The server's message is shown as a toast, and the screen
 * stays open whatever the result.
 */
package com.example.redpacket.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
 * <p>描述：绑定支付宝活动</p>
 */
public class WithBundActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llBack;
	private TextView tvTitle;
	private EditText etBunAccont;
	private EditText etBunAName;
	ImageView ivBunASure;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_bund);
		init();
	}
	private void init() {
		llBack=(LinearLayout)findViewById(R.id.ll_tBack);
		tvTitle = (TextView)findViewById(R.id.tv_dhttitle);
		tvTitle.setText("绑定支付宝");
		llBack.setOnClickListener(this);
		etBunAccont = (EditText)findViewById(R.id.et_bun_alipay_account);
		etBunAName = (EditText)findViewById(R.id.et_bun_alipay_name);
		ivBunASure = (ImageView)findViewById(R.id.iv_bun_alipay_sure);
		// The confirm image has its own listener, so onClick below only handles the back area.
		ivBunASure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//绑定支付宝
				bunAlipay();	
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tBack:
			finish();
		default:
			break;
		}

	}
	private void bunAlipay(){
		// Both fields must be non-empty; otherwise only a toast is shown and no request is made.
		if(TextUtils.isEmpty(etBunAName.getText())||
			TextUtils.isEmpty(etBunAccont.getText())){
			ToastShow.showMsg(getApplicationContext(), "输入有误");
		}else{
			new MyProgressDialog(WithBundActivity.this);
			MyProgressDialog.show(WithBundActivity.this, "绑定中...", true, null);
			RequestParams params = new RequestParams();
			params.put("appuserIdentity", AppContext.userinfo.getIdentity());
			params.put("alipayName", etBunAName.getText().toString().trim());
			params.put("alipayCard", etBunAccont.getText().toString().trim());
			// Every bind made from this screen sends defaultEmploy as 1.
			params.put("defaultEmploy", 1);
			AsyncHttpClient client = AsynUtil.getClient();
			client.post(Constants.BunCardIterface, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						int code = response.getInt("status");
						String msg = response.getString("message");
						// Success is judged by the status field in the body. Both branches dismiss
						// the dialog and show the server message, so the user stays on this screen
						// even after a successful bind.
						if (code == 200) {
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getApplicationContext(), msg);
						}
						else {
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getApplicationContext(), msg);
						}
					} catch (Exception e) {
						// A body without status or message ends here and is reported with the same
						// text as a network failure.
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), "网络连接超时");
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					MyProgressDialog.stopProgressDlg();
					ToastShow.showMsg(getApplicationContext(), "网络连接超时");
				}	
			});	
		}
		
	}
}
