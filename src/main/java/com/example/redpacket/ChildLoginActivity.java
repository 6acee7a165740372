/*
 * Shows the nickname, user name and password of each sub-account of one shop, fetched from the
 * server each time the screen resumes. The shop id arrives as a string extra and is kept in a Shop
 * object. That object also receives the shop name from the response and is passed to the
 * add-account screen. The list view reads the accounts list through an ArrayAdapter, so each
 * refresh refills that list in place and then notifies the adapter.
 */
package com.example.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.redpacket.activity.AddChildAccountActivity;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 店铺子帐号的帐号和密码（商家查询），可进入子帐号管理
 */
public class ChildLoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * This is the adapter's backing list, so it is cleared and refilled but never replaced by a
	 * new list.
	 */
	private final ArrayList<String> accounts = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	private final Shop shop = new Shop();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_login);
		// Integer.parseInt throws if the "shopid" extra is missing or not numeric, so callers must
		// always pass it as a numeric string.
		shop.setIdentity(Integer.parseInt(getIntent().getStringExtra("shopid")));
		((TextView) findViewById(R.id.tv_dhttitle)).setText("子帐号密码");
		findViewById(R.id.ll_tBack).setOnClickListener(this);
		findViewById(R.id.bu_childlogin_add).setOnClickListener(this);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, accounts);
		((ListView) findViewById(R.id.lv_childlogin)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate means that returning from the add-account
		// screen shows the new account.
		selectPwd();
	}

	/**
	 * 查询店铺子帐号的帐号和密码
	 */
	private void selectPwd() {
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "数据加载中...", false, null);
		RequestParams r = new RequestParams();
		r.put("merchantShopIndentity", shop.getIdentity());
		AsynUtil.getClient().post(Constants.GetPwdpwd, r, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				MyProgressDialog.stopProgressDlg();
				try {
					if (response.getInt("status") == 200) {
						JSONObject data = response.getJSONObject("show_data");
						shop.setShopName(data.getString("shopName"));
						JSONArray list = data.getJSONArray("list");
						// The list is cleared only after a 200 status, so an error status leaves
						// the previous rows on screen.
						accounts.clear();
						for (int i = 0; i < list.length(); i++) {
							JSONObject c = list.getJSONObject(i);
							// Each row is a single display string; for example nickname A, user
							// name 138 and password 1 give "A  帐号：138  密码：1".
							accounts.add(c.getString("nickName") + "  帐号：" + c.getString("userName") + "  密码："
									+ c.getString("password"));
						}
						adapter.notifyDataSetChanged();
					} else {
						ToastShow.showMsg(ChildLoginActivity.this, response.getString("message"));
					}
				} catch (Exception e) {
					// A parse error partway through the loop keeps the rows added so far, and this
					// call displays that partial list.
					adapter.notifyDataSetChanged();
					ToastShow.showMsg(ChildLoginActivity.this, "网络连接超时");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(ChildLoginActivity.this, "网络连接超时");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tBack:
			finish();
			break;
		case R.id.bu_childlogin_add:
			Intent i = new Intent(this, AddChildAccountActivity.class);
			i.putExtra("addshop", shop);
			startActivity(i);
			break;
		}
	}
}
