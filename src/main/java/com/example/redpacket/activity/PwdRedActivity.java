/*
 * Detail screen for an unopened code red packet, received as a NoOpenRed under "redonopen" in the
 * Intent extras. init fills the shop text views from it and wires the back bar, the collect bar
 * and the confirm button to onClick. Confirming with a non-empty code runs ChaiRed, which posts to
 * Constants.OpenRedterface with remove=1; on status 200 it swaps the background image and reveals
 * the amount. Collecting posts to the same endpoint with remove=2 and sets the collection icon.
 * seleRed reads a packet by id from a different endpoint and refreshes the text views.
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
import com.example.redpacket.entity.NoOpenRed;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class PwdRedActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llBack, llSc;
	private TextView tvTitle, tvAdd, tvIn, tvNo, tvName, tvOpenAfterMoeny;
	private int id;
	private EditText edGetpsw;
	private ImageView ivSure,iscimage;
	private NoOpenRed red;
	String table;
	ImageView ivnoMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_red);
		init();
	}

	private void init() {
		tvOpenAfterMoeny =(TextView) findViewById(R.id.pwdxq_money);
		ivnoMoney = (ImageView)findViewById(R.id.pwdxq);
		// getExtras() returns null when the Intent has no extras, so this line needs the
		// "redonopen" entry to be present.
		red = (NoOpenRed) getIntent().getExtras().getSerializable("redonopen");
		llBack = (LinearLayout) findViewById(R.id.ll_pwd_red);
		llBack.setOnClickListener(this);
		llSc = (LinearLayout) findViewById(R.id.ll_pwd_redsc);
		llSc.setOnClickListener(this);
		iscimage = (ImageView) findViewById(R.id.red_image);
		tvAdd = (TextView) findViewById(R.id.tv_pwd_red_add);
		tvIn = (TextView) findViewById(R.id.tv_pwd_red_in);
		tvNo = (TextView) findViewById(R.id.tv_pwd_red_phone);
		tvName = (TextView) findViewById(R.id.tv_pwd_red_name);

		ivSure = (ImageView) findViewById(R.id.iv_pwd_red_sure);
		edGetpsw = (EditText) findViewById(R.id.et_pwd_red_pwd);
		ivSure.setOnClickListener(this);

		tvAdd.setText(red.getShopAddress());
		tvIn.setText(red.getProLanguage());
		tvName.setText(red.getShopName());
		tvNo.setText(red.getContactPhone());
	}

	/**
	 * On status 200 this overwrites the intro, name and address from show_data key "0" and leaves
	 * the phone view as it is. Parse errors are swallowed without any message.
	 */
	private void seleRed() {
		RequestParams p = new RequestParams();
		p.put("identity", id);
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.OpenPwdafterRedterface, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("status") == 200) {
						JSONObject j = response.getJSONObject("show_data")
								.getJSONObject("0");
						tvIn.setText(j.getString("ProLanguage"));
						tvName.setText(j.getString("shopName"));
						tvAdd.setText(j.getString("shopAddress"));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplicationContext(), "连接超时，请稍后再试！");
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_pwd_red:
			finish();
			break;
		case R.id.ll_pwd_redsc:
			collectRed();
			break;
		case R.id.iv_pwd_red_sure:
			// The text is trimmed before the check, so a code of only spaces counts as empty and
			// no request is sent.
			if(TextUtils.isEmpty(edGetpsw.getText().toString().trim())){
				ToastShow.showMsg(this, "请输入密码!");
				return ;
			}
			ChaiRed();
		default:
			break;
		}
	}

	private void collectRed() {
		RequestParams p = new RequestParams();
		p.put("identity", AppContext.userinfo.getIdentity());
		p.put("tableIdentity", red.getEnvelopeIdentity());
		p.put("table", red.getTable());
		// remove=2 asks this endpoint to collect the packet; ChaiRed sends the same identity and
		// table with 1 to open it.
		p.put("remove", 2);
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.OpenRedterface, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("status") == 200) {
						ToastShow.showMsg(getApplicationContext(), "收藏成功");
						// Both the success and non-200 branches set the collection icon; only the
						// toast text differs.
						iscimage.setImageResource(R.mipmap.collection);
					} else {
						iscimage.setImageResource(R.mipmap.collection);
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplicationContext(), "连接超时");
			}
		});
	}
	private void ChaiRed() {
		MyProgressDialog pg = new MyProgressDialog(this);
		pg.show(this, "拆开中...", false, null);
		RequestParams p = new RequestParams();
		p.put("identity", AppContext.userinfo.getIdentity());
		p.put("tableIdentity", red.getEnvelopeIdentity());
		p.put("table", red.getTable());
		p.put("remove", 1);
		// The typed code is trimmed, matching the empty check in onClick.
		p.put("verificationCode", edGetpsw.getText().toString().trim());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.OpenRedterface, p, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.getInt("status")==200){
						JSONObject j = response.getJSONObject("show_data")
								.getJSONObject("0");
						// On success the background changes and the amount view, hidden until now,
						// is shown with the money value plus "元".
						ivnoMoney.setBackgroundResource(R.mipmap.noopen_d_mc);
						tvOpenAfterMoeny.setVisibility(View.VISIBLE);
						tvOpenAfterMoeny.setText(j.getString("money") + "元");
						pg.stopProgressDlg();
					}else{
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
						pg.stopProgressDlg();
					}
					
				} catch (Exception e) {
					pg.stopProgressDlg();
					ToastShow.showMsg(getApplicationContext(), "网络连接超时");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pg.stopProgressDlg();
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
			}
		});
	}

}
