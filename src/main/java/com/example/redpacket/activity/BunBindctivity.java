/*
 * Lets a merchant bind a device by entering a serial, major and minor. These are posted with the
 * merchant identity and a device name from the launching intent. The flow matches the other
 * binding screen but has three required fields, uses the merchantIndentity key and posts to a
 * different endpoint. Here a reply that cannot be parsed also closes the dialog and shows the
 * timeout message.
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

public class BunBindctivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llBack;
	private TextView tvTitle;
	Button buBind;
	TextView tvCxbName;
	EditText etId, etMa, etMi;// 传播吧ID,
	/**
	 * Read from the "po" extra in init and shown in tvCxbName before any input is taken.
	 */
	String cxbName;// 传递的传播名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bun_bindctivity);
		init();
	}

	private void init() {
		cxbName = getIntent().getStringExtra("po");
		llBack = (LinearLayout) findViewById(R.id.ll_sendred_back);
		llBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_sendred_midt);
		tvTitle.setText("绑定设备");
		buBind = (Button) findViewById(R.id.bu_bunbind_bind);
		buBind.setOnClickListener(this);
		tvCxbName = (TextView) findViewById(R.id.tv_bunbindcxb_name);
		tvCxbName.setText(cxbName);
		etMa = (EditText) findViewById(R.id.et_bunbind_ma);
		etMi = (EditText) findViewById(R.id.et_bunbind_mi);
		etId = (EditText) findViewById(R.id.et_bunbind_Id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All three trimmed fields must be non-empty. Otherwise an input-error toast is shown and
		// no request is made.
		case R.id.bu_bunbind_bind:
			// 绑定
			if (!TextUtils.isEmpty(etId.getText().toString().trim())
					&& !TextUtils.isEmpty(etMa.getText().toString().trim())
					&& !TextUtils.isEmpty(etMi.getText().toString().trim())) {
				bind();
			}else{
				ToastShow.showMsg(getApplicationContext(), "输入有误");
			}
			break;
		case R.id.ll_sendred_back:
			// 返回
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 商家绑定设备
	 */
	private void bind() {
		MyProgressDialog dlg = new MyProgressDialog(this);
		dlg.show(this, "绑定中", false, null);
		RequestParams p = new RequestParams();
		// The merchant identity is read from AppContext.buinfo, so the merchant info must be
		// loaded before this screen starts.
		p.put("merchantIndentity", AppContext.buinfo.getMerchantIdentity());
		p.put("equipmentSerialNumber", etId.getText().toString().trim());
		p.put("major", etMa.getText().toString().trim());
		p.put("minor", etMi.getText().toString().trim());
		// The name passed in by the caller is sent as equipmentNumber alongside the typed values.
		p.put("equipmentNumber", cxbName);
		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.BindBerface, p, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					// Status 200 shows the server message and finishes the screen. Other statuses
					// show the message but keep the entries so they can be sent again.
					if (status == 200) {
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
						MyProgressDialog.stopProgressDlg();
						finish();
					}else{
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
						MyProgressDialog.stopProgressDlg();
					}
				} catch (Exception e) {
					// Reached when status or message is missing from the JSON. The dialog is still
					// closed here, and the user sees the timeout text.
					MyProgressDialog.stopProgressDlg();
					ToastShow.showMsg(getApplicationContext(), "网络连接超时");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
				MyProgressDialog.stopProgressDlg();
			}
		});
	}
}
