/*
 * Shows a merchant's totals and a paged income list, and routes the user to withdrawal or account
 * binding. The totals come from the cached merchant info in AppContext when the screen is built.
 * seleBunGetInfo fills the list: a pull-down fetches page 1 and a pull-up fetches the next page.
 * It writes into three parallel lists in Constants that the adapter also reads. curPage is the
 * shared page cursor: it moves before a request and steps back when a later page fails. seleBind
 * is static so another screen can run the same account check, and onActivityResult adds a returned
 * amount to the shown profit.
 */
package com.example.redpacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.adpter.InComeDetAdapter;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BunIncomeActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout lltBack;// 后退
	private TextView tvTitle;// 标题
	private LinearLayout llHelp2;// 帮助入口
	private TextView tvPNum;
	private TextView tvredNum;
	Button buRecharge;
	private PullToRefreshListView lvBunIncomeInfo;// 收入列表
	/**
	 * Page cursor, starting at 1. A pull-down resets it and a pull-up increments it before the
	 * request is made.
	 */
	int curPage = 1;
	/**
	 * Last amount string returned to onActivityResult.
	 */
	String Moeny;
	private TextView tvBunmoney;// 收益金额
	InComeDetAdapter adapter;// 收入的适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bun_income);
		init();
	}

	private void init() {
		lltBack = (LinearLayout) findViewById(R.id.title_tBack);
		tvTitle = (TextView) findViewById(R.id.title_dhttitle);
		lltBack.setOnClickListener(this);
		tvTitle.setText("我的钱罐");
		tvBunmoney = (TextView) findViewById(R.id.tv_income_bun_bunmoney);
		llHelp2 = (LinearLayout) findViewById(R.id.ll_help2);
		llHelp2.setOnClickListener(this);
		tvPNum = (TextView) findViewById(R.id.bun_income_pnum);
		tvredNum = (TextView) findViewById(R.id.bun_income_rednum);
		lvBunIncomeInfo = (PullToRefreshListView) findViewById(R.id.lv_income_bun);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page) on the same list.
		lvBunIncomeInfo.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter is built over the three shared lists in Constants that seleBunGetInfo fills,
		// and it is told to redraw after they change.
		adapter = new InComeDetAdapter(BunIncomeActivity.this,
				Constants.bunGetReninfo, Constants.bunGetReninfoMoney,
				Constants.bunGetReninfoMoneyDate);
		lvBunIncomeInfo.setAdapter(adapter);
		lvBunIncomeInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Stamps the current date and time, abbreviated, as the last-updated label before
				// the reload starts.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				curPage = 1;
				seleBunGetInfo(curPage);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				curPage++;
				seleBunGetInfo(curPage);
			}
		});
		// These figures are read once from AppContext.buinfo. Only the profit text is changed
		// later, by onActivityResult.
		tvredNum.setText(String.valueOf(AppContext.buinfo.getTotalamount()));
		tvPNum.setText(String.valueOf(AppContext.buinfo.getBindingNum()));
		tvBunmoney.setText(String.valueOf(AppContext.buinfo.getAmountProfit()));
		buRecharge = (Button) findViewById(R.id.bu_gotorecharge);
		buRecharge.setOnClickListener(this);
	}

	/**
	 * Requests one page of income entries for the merchant. page is final so the callbacks can
	 * tell whether to replace or append.
	 */
	private void seleBunGetInfo(final int page) {
		RequestParams p = new RequestParams();
		p.put("merchantIdentity", AppContext.buinfo.getMerchantIdentity());
		p.put("page", page);
		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.GetBunGetInfo, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					if (status == 200) {
						JSONObject j = response.getJSONObject("show_data");
						// Page 1 clears the three lists first, so a pull-down replaces the
						// content. If infoList is null the list ends up empty and is still
						// redrawn.
						if (page == 1) {
							Constants.bunGetReninfo.clear();
							Constants.bunGetReninfoMoney.clear();
							Constants.bunGetReninfoMoneyDate.clear();
							if (!j.isNull("infoList")) {
								JSONArray ja = j.getJSONArray("infoList");
								JSONArray jam = j.getJSONArray("infoMoneyList");
								JSONArray jadate = j
										.getJSONArray("infoDateList");
								// The three arrays are read in step by index, so entry i of the
								// text, money and date lists describe the same record. The loop
								// length comes from infoList.
								for (int i = 0; i < ja.length(); i++) {
									Constants.bunGetReninfo.add(ja.getString(i));
									Constants.bunGetReninfoMoney.add(jam
											.getString(i));
									Constants.bunGetReninfoMoneyDate
											.add(jadate.getString(i));
								}
							}
							adapter.notifyDataSetChanged();
						} else {
							// Later pages only append. A null infoList adds nothing and leaves
							// curPage advanced.
							if (!j.isNull("infoList")) {
								JSONArray ja = j.getJSONArray("infoList");
								JSONArray jam = j.getJSONArray("infoMoneyList");
								JSONArray jamDate = j
										.getJSONArray("infoDateList");

								for (int i = 0; i < ja.length(); i++) {
									Constants.bunGetReninfo.add(ja.getString(i));
									Constants.bunGetReninfoMoney.add(jam
											.getString(i));
									Constants.bunGetReninfoMoneyDate
											.add(jamDate.getString(i));
								}
								adapter.notifyDataSetChanged();
							}
						}
						lvBunIncomeInfo.onRefreshComplete();
					} else {
						// A rejected page is stepped back so the next pull-up asks for it again.
						// For example, if page 3 fails, curPage drops to 2 and the next pull-up
						// sends 3 again. Page 1 is not decremented, so the cursor stays at 1 or
						// more.
						if (page > 1) curPage--;
						lvBunIncomeInfo.onRefreshComplete();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplication(), "连接超时");
				lvBunIncomeInfo.onRefreshComplete();
				// Applies the same step-back as a rejected reply, so a failed pull-up can be
				// retried.
				if (page > 1) curPage--;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_tBack:
			finish();
			break;
		case R.id.ll_help2:
			// 帮助页面
			Intent ibunHelp = new Intent(BunIncomeActivity.this,
					SendRedHelpActivity.class);
			// Opens the help screen with the merchant help page address in the "path" extra.
			ibunHelp.putExtra("path", "http://www.app-help.example/shops_help/index.html");
			startActivity(ibunHelp);
			break;
		case R.id.bu_gotorecharge:
			// 到提现页面
			seleBind(this, "bun");
			break;
		}
	}

	/** 查绑定的提现账户：有则去提现(sf="bun"商家，null个人)，无则去绑定支付宝；IncomMyActivity也用 */
	static void seleBind(final Activity a, final String sf) {
		// The account lookup uses the app user's identity even in this merchant flow. The dialog
		// is shown on the caller a and is closed in every response branch and in the catch.
		MyProgressDialog dlg = new MyProgressDialog(a);
		dlg.show(a, "", false, null);
		RequestParams p = new RequestParams();
		p.put("appuserIdentity", AppContext.userinfo.getIdentity());
		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.BindAlipayList, p, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					// On 200, the first entry of show_data.list supplies the card. An empty list
					// throws, and the catch then only closes the dialog.
					if (status == 200) {
						MyProgressDialog.stopProgressDlg();
						Intent i = new Intent(a,
								MoneyWithdrawalActivity.class);

						String card = response.getJSONObject("show_data")
								.getJSONArray("list").getJSONObject(0)
								.getString("alipayCard");
						i.putExtra("card", card);
						i.putExtra("sf", sf);
						a.startActivity(i);
					} else if (status == 500) {
						// A 500 reply opens BindAlipayActivity with no extras.
						MyProgressDialog.stopProgressDlg();
						Intent i = new Intent(a,
								BindAlipayActivity.class);
						a.startActivity(i);
					} else {
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(a.getApplicationContext(), response.getString("message"));
					}
				} catch (Exception e) {
					MyProgressDialog.stopProgressDlg();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(a.getApplicationContext(), "连接超时");
				MyProgressDialog.stopProgressDlg();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so any child returning result code 1 triggers
		// the addition. The returned data must then carry a "data" string extra.
		switch (resultCode) {
		case 1:
			Moeny = data.getExtras().getString("data");
			// Both strings must parse as numbers. For example, a shown "10.5" plus a returned "2"
			// gives 12.5, which replaces the profit text and is stored as the cached totalamount.
			Double m = Double.valueOf(tvBunmoney.getText().toString().trim())
					+ Double.valueOf(Moeny);
			tvBunmoney.setText(String.valueOf(m));
			AppContext.buinfo.setTotalamount(m);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the minimum amount from the server, then opens the recharge screen with it in "min"
	 * using request code 1. onActivityResult handles the reply.
	 */
	private void selectMinMoney() {
		MyProgressDialog dlg = new MyProgressDialog(this);
		dlg.show(this, "", false, null);
		RequestParams p = new RequestParams();
		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.SelectMinM, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					// Only 200 carries show_data.minMoney. Any other status shows a generic error
					// toast and opens nothing.
					if (status == 200) {
						MyProgressDialog.stopProgressDlg();
						String min = response.getJSONObject("show_data")
								.getString("minMoney");
						Intent i = new Intent(getApplicationContext(),
								MoneyRechargeActivity.class);
						i.putExtra("min", min);
						startActivityForResult(i, 1);
					} else {
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), "未知错误");
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
			}
		});
	}
}
