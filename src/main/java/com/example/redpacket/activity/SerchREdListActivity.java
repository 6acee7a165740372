/*
 * Shows the search results held in the shared Constants.serchList and, when a row is tapped, posts
 * that row's shopid to the search endpoint as "identity". The response handler reads only the
 * first entry of show_data.list and copies its fields into a new redinfo. That object goes into
 * Constants.sharkredlistp when redstyle is 1 and into Constants.sharkredlisto otherwise, and then
 * SharkGetActivity is started. Both lists are cleared before each request. A progress dialog
 * covers the request and is stopped on the success, non-200, exception and failure paths.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.adpter.SerchAdapter;
import com.example.redpacket.entity.redinfo;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SerchREdListActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llBack;
	TextView tvTitle;
	ListView lvSerchList;
	/**
	 * Holds the entry parsed from the latest response; it is replaced on every successful parse,
	 * not updated in place.
	 */
	redinfo red;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serch_red_list);
		init();
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.ll_sendred_back);
		llBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_sendred_midt);
		tvTitle.setText("红包列表");
		lvSerchList = (ListView) findViewById(R.id.lv_serchred_list);
		// The adapter is built from the same shared list that onItemClick indexes, so a row
		// position is also a valid index into Constants.serchList.
		lvSerchList.setAdapter(new SerchAdapter(this, Constants.serchList));

		lvSerchList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						// Position i maps straight to the list entry, e.g. tapping the third row
						// sends the shopid of Constants.serchList.get(2).
						selectRed(Constants.serchList.get(i).getShopid());
					}
				});
	}

	private void selectRed(int id) {
		// Both result lists are emptied first, so SharkGetActivity finds only the entry added by
		// this response and nothing left over from an earlier tap.
		Constants.sharkredlisto.clear();
		Constants.sharkredlistp.clear();
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "查询中", false, null);
		RequestParams params = new RequestParams();
		params.put("identity", id);
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.SearchClickeRedterface, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A reply whose body status is not 200 only closes the dialog; no
							// message is shown and no screen is opened.
							if (response.getInt("status") == 200) {
								JSONObject jd = response
										.getJSONObject("show_data");
								JSONArray ja = jd.getJSONArray("list");
								// Only index 0 is read. An empty list makes getJSONObject(0)
								// throw, which lands in the catch below and shows the timeout
								// toast.
								if (ja.getJSONObject(0).getInt("redstyle") == 1) {
									red = new redinfo();
									ArrayList<String>  bunurl =new ArrayList<String>();
									red.setIdentity(ja.getJSONObject(0).getInt(
											"identity"));
									red.setRedstyle(ja.getJSONObject(0).getInt(
											"redstyle"));
									red.setRemove(ja.getJSONObject(0).getInt(
											"remove"));
									red.setTable(ja.getJSONObject(0).getString(
											"table"));
									red.setShopName(ja.getJSONObject(0)
											.getString("shopName"));
									red.setShopAddress(ja.getJSONObject(0)
											.getString("shopAddress"));
									red.setContactPhone(ja.getJSONObject(0)
											.getString("contactPhone"));
									red.setShopIntroduction(ja.getJSONObject(0)
											.getString("shopIntroduction"));
									red.setShopTopic(ja.getJSONObject(0)
											.getString("userUrl"));
									red.setMerchantAppellation(ja.getJSONObject(
											0).getString("merchantAppellation"));
									red.setMerchantphone(ja.getJSONObject(0)
											.getString("merchantphone"));
									red.setDetailedAddress(ja.getJSONObject(0)
											.getString("detailedAddress"));
									red.setMerchantText(ja.getJSONObject(0)
											.getString("merchantText"));
									// The JSON "shopUrl" value is stored through setDpUrl, while
									// setShopUrl further down receives the list built from
									// merchantUrl1 to merchantUrl3.
									red.setDpUrl(ja.getJSONObject(0).getString(
											"shopUrl"));
									// Only non-empty merchantUrl values are kept, so the list
									// holds 0 to 3 entries. For example, if only merchantUrl2 is
									// non-empty, the list holds that one URL at index 0. A missing
									// key makes getString throw and ends in the catch.
									if (!TextUtils.isEmpty(ja.getJSONObject(0)
											.getString("merchantUrl1"))) {
										bunurl.add(ja.getJSONObject(0)
												.getString("merchantUrl1"));
									}
									if (!TextUtils.isEmpty(ja.getJSONObject(0)
											.getString("merchantUrl2"))) {
										bunurl.add(ja.getJSONObject(0)
												.getString("merchantUrl2"));
									}
									if (!TextUtils.isEmpty(ja.getJSONObject(0)
											.getString("merchantUrl3"))) {
										bunurl.add(ja.getJSONObject(0)
												.getString("merchantUrl3"));
									}

                                    red.setShopUrl(bunurl);
									red.setProLanguage(ja.getJSONObject(0)
											.getString("ProLanguage"));
									Constants.sharkredlistp.add(red);
								} else {
									// Same field mapping as the redstyle 1 branch; the only
									// difference is that the result goes into
									// Constants.sharkredlisto.
									ArrayList<String> urls = new ArrayList<String>();
									red = new redinfo();
									red.setIdentity(ja.getJSONObject(0).getInt(
											"identity"));
									red.setRedstyle(ja.getJSONObject(0).getInt(
											"redstyle"));
									red.setRemove(ja.getJSONObject(0).getInt(
											"remove"));
									red.setTable(ja.getJSONObject(0).getString(
											"table"));
									red.setShopName(ja.getJSONObject(0)
											.getString("shopName"));
									red.setShopAddress(ja.getJSONObject(0)
											.getString("shopAddress"));
									red.setContactPhone(ja.getJSONObject(0)
											.getString("contactPhone"));
									red.setShopIntroduction(ja.getJSONObject(0)
											.getString("shopIntroduction"));
									red.setShopTopic(ja.getJSONObject(0)
											.getString("userUrl"));
									red.setMerchantAppellation(ja.getJSONObject(
											0).getString("merchantAppellation"));
									red.setMerchantphone(ja.getJSONObject(0)
											.getString("merchantphone"));
									red.setDetailedAddress(ja.getJSONObject(0)
											.getString("detailedAddress"));
									red.setMerchantText(ja.getJSONObject(0)
											.getString("merchantText"));
									red.setDpUrl(ja.getJSONObject(0).getString(
											"shopUrl"));
									if (!TextUtils.isEmpty(ja.getJSONObject(0)
											.getString("merchantUrl1"))) {
										urls.add(ja.getJSONObject(0)
												.getString("merchantUrl1"));
									}
									if (!TextUtils.isEmpty(ja.getJSONObject(0)
											.getString("merchantUrl2"))) {
										urls.add(ja.getJSONObject(0)
												.getString("merchantUrl2"));
									}
									if (!TextUtils.isEmpty(ja.getJSONObject(0)
											.getString("merchantUrl3"))) {
										urls.add(ja.getJSONObject(0)
												.getString("merchantUrl3"));
									}
									red.setProLanguage(ja.getJSONObject(0)
											.getString("ProLanguage"));
									red.setShopUrl(urls);
									Constants.sharkredlisto.add(red);
								}
								// The entry is added to its shared list before this Intent is
								// sent, so the next screen sees it when it starts.
								Intent i = new Intent(
										getApplicationContext(),
										SharkGetActivity.class);
								startActivity(i);
                                MyProgressDialog.stopProgressDlg();
							}else{
                                MyProgressDialog.stopProgressDlg();
                            }
						} catch (Exception e) {
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getApplicationContext(), "网络连接超时！");
						}
					}

					// Transport or HTTP failures close the dialog and show the timeout toast;
					// nothing is added to either list.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastShow
								.showMsg(getApplicationContext(), "网络连接超时！");
                        MyProgressDialog.stopProgressDlg();
					}
				});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_sendred_back:
			finish();
			break;

		default:
			break;
		}
	}

}
