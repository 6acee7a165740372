/*
 * Screen for opening red packets in two ways: tapping iv_open_pp opens a public packet, and a
 * PwdRedFragment placed into ll_open_down handles code packets. The public path reads the shared
 * list Constants.sharkredlistp and always uses its first entry. openRed posts that entry's
 * identity and table with remove=1; on status 200 it copies the result fields into fields and
 * extras and starts OpenPctivity, otherwise it toasts the server message. isopen records whether
 * the last request came back with a parsed success.
 */
package com.example.redpacket.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseFragmentActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.redinfo;
import com.example.redpacket.fragment.PwdRedFragment;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OpenPorOActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private LinearLayout llBack, llDown, llPchange;
	private TextView tvTitle;
	private ImageView ivP;
	List<redinfo> redlist;
	String money,shopName , mLation,url;
	Boolean isopen = false;
	ArrayList olist,plist;

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_por_o);
		init();
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.ll_tBack);
		tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
		llPchange = (LinearLayout) findViewById(R.id.ll_open_red_change);
		
		tvTitle.setText("拆红包");
		ivP = (ImageView) findViewById(R.id.iv_open_pp);
		llDown = (LinearLayout) findViewById(R.id.ll_down);

		llBack.setOnClickListener(this);
		ivP.setOnClickListener(this);

		// The fragment is added by replace, so whatever was in ll_open_down is dropped; commit
		// schedules the change rather than running it at once.
		PwdRedFragment p = new PwdRedFragment();
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.ll_open_down, p);
		t.commit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tBack:
			finish();
			break;

		case R.id.iv_open_pp:
			// This guard is needed because openRed calls get(0) on the list; an empty list toasts
			// and returns before any request is made.
			if(Constants.sharkredlistp.size() <= 0){
				ToastShow.showMsg(this, "没有公众红包，请拆下面口令红包");
				return;
			}else{
				openRed();
			}
			break;
		default:
			break;
		}

	}

	Bundle bundle;

	private void openRed() {
		MyProgressDialog pg = new MyProgressDialog(this);
		pg.show(this, "拆开中...", false, null);
		RequestParams p = new RequestParams();
		p.put("identity", AppContext.userinfo.getIdentity());
		// Nothing here removes entries from the list, so repeated taps keep sending the same first
		// packet.
		p.put("tableIdentity", Constants.sharkredlistp.get(0).getIdentity());
		p.put("table", Constants.sharkredlistp.get(0).getTable());
		// remove=1 is the value this endpoint is sent for opening; PwdRedActivity sends 2 for
		// collecting.
		p.put("remove", 1);

		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.OpenRedterface, p, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("status") == 200) {
						isopen = true;
						JSONObject j = response.getJSONObject("show_data")
								.getJSONObject("0");
						money = j.getString("money");
						shopName =j.getString("shopName");
						mLation = j.getString("merchantAppellation");
						url = j.getString("shopUrl");
						// The extra keys must match what OpenPctivity reads: merchantAppellation
						// travels as "mLation" and shopIntroduction as "js".
						Intent i = new Intent(OpenPorOActivity.this,OpenPctivity.class);
						i.putExtra("money", money);
						i.putExtra("shopName", shopName);
						i.putExtra("mLation", mLation);
						i.putExtra("url", url);
						i.putExtra("js", j.getString("shopIntroduction"));
						startActivity(i);
						pg.stopProgressDlg();
					} else {
						ToastShow.showMsg(getApplicationContext(),
								response.getString("message"));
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
				isopen = false;
			}
		});
	}
}
