/*
 * Shows red-packet income in two tabs, personal and merchant, each a fragment in one container.
 * onCreate adds the personal fragment, and init fires two independent requests. Their results fill
 * the shared Constants.myGetReninfo and Constants.bunGetReninfo lists before the matching
 * fragment's refresh is called. The radio buttons swap fragments by hiding the current one and
 * adding or showing the other, with mTempFragment tracking which is shown. The merchant tab is
 * allowed only when the user's isMerchant value is 2; otherwise the selection goes back to
 * personal.
 */
package com.example.redpacket.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseFragmentActivity;
import com.example.redpacket.R;
import com.example.redpacket.fragment.RedIncomeMFragment;
import com.example.redpacket.fragment.RedIncomePFragment;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RedPInComeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private LinearLayout llBack;
	private TextView tvTitle;
	private RadioButton rbM; // 商家
	private RadioButton rbP; // 个人

	/**
	 * The fragment currently shown; switchFragment compares against it and hides it before showing
	 * another.
	 */
	private Fragment mTempFragment;
	private RedIncomePFragment personalFragment;
	private RedIncomeMFragment merchantFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_pin_come);
		personalFragment = new RedIncomePFragment();
		merchantFragment = new RedIncomeMFragment();
		mTempFragment = personalFragment;
		// Only the personal fragment is added here; the merchant fragment is added on the first
		// switch to it.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.ll_income_f_two, personalFragment).commit();

		init();
	}

	private void init() {
		// Both requests start before the views are looked up; their responses arrive later through
		// the JSON handlers.
		getMyincomedata();
		getBunIncomedata();
		llBack = (LinearLayout) findViewById(R.id.ll_tBack);
		llBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
		tvTitle.setText("红包收入详情");
		rbM = (RadioButton) findViewById(R.id.rb_income_m);
		rbP = (RadioButton) findViewById(R.id.rb_income_p);
		rbP.setOnClickListener(this);
		rbM.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.ll_tBack:
			finish();
			break;
		// 个人红包
		case R.id.rb_income_p:
			switchFragment(personalFragment);
			break;
		// 商家红包
		case R.id.rb_income_m:
			// Only a value of 2 opens the merchant tab; any other value shows a no-permission
			// toast and re-checks the personal button, leaving the personal fragment visible.
			if (AppContext.userinfo.getIsMerchant() != 2) {
				ToastShow.showMsg(this, "对不起，您无此权限");
				rbM.setChecked(false);
				rbP.setChecked(true);
			} else {
				switchFragment(merchantFragment);
			}
			break;
		default:
			break;
		}
	}

	// 我的收入
	private void getMyincomedata() {
		RequestParams params = new RequestParams();
		// 获得用户数据
		params.put("uidentity", AppContext.userinfo.getIdentity());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.RedIncomeMyterface, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int code = response.getInt("status");
							if (code == 200) {
								MyProgressDialog.stopProgressDlg();
								// Reads show_data.infoList as an array of strings. The shared list
								// is cleared first, so each load replaces the previous one. Parse
								// errors are swallowed, leaving the list and fragment unchanged.
								JSONArray jsonArray = response.getJSONObject(
										"show_data").getJSONArray("infoList");
								Constants.myGetReninfo.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									Constants.myGetReninfo.add(jsonArray
											.getString(i));
								}
								// refresh is called only after the list has been refilled.
								personalFragment.refresh();
								MyProgressDialog.stopProgressDlg();
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
						MyProgressDialog.stopProgressDlg();
					}
				});
	}

	// 拔货的收入
	private void getBunIncomedata() {
		RequestParams params = new RequestParams();
		// 获得用户数据
		params.put("uidentity", AppContext.userinfo.getIdentity());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.RedIncomeBunterface, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int code = response.getInt("status");
							if (code == 200) {
								// Same shape as the personal request, but it fills
								// Constants.bunGetReninfo and refreshes the merchant fragment.
								JSONArray jsonArray = response.getJSONObject(
										"show_data").getJSONArray("infoList");
								Constants.bunGetReninfo.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									Constants.bunGetReninfo.add(jsonArray
											.getString(i));
								}
								merchantFragment.refresh();
								MyProgressDialog.stopProgressDlg();
							}
						} catch (Exception e) {
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
						MyProgressDialog.stopProgressDlg();
					}
				});
	}

	/**
	 * 切换Fragment
	 */
	private void switchFragment(Fragment fragment) {
		// Switching to the tab already shown does nothing. A fragment not yet added is added after
		// the current one is hidden, while one added earlier is just shown again, keeping its
		// state.
		if (fragment != mTempFragment) {
			if (!fragment.isAdded()) {
				getSupportFragmentManager().beginTransaction()
						.hide(mTempFragment)
						.add(R.id.ll_income_f_two, fragment).commit();
			} else {
				getSupportFragmentManager().beginTransaction()
						.hide(mTempFragment).show(fragment).commit();
			}
			// Updated after the commit so the next switch hides the fragment that is really on
			// screen.
			mTempFragment = fragment;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replaces the content view with R.layout.view_null after the superclass's onDestroy.
		setContentView(R.layout.view_null);
	}
}
