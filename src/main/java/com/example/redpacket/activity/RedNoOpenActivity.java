/*
 * Shows the signed-in user's unopened red packets as a pull-to-refresh list backed by the shared
 * Constants.item list. onCreate starts a high-accuracy AMap location request. The first successful
 * fix stores longitude and latitude as strings and stops locating; if Constants.item is still
 * empty, it then loads page 1. selectNoopenRed posts the user identity, coordinates and page
 * number, then replaces the list for page 1 or appends for later pages, and notifies the adapter.
 * Pulling down restarts at page 1 and pulling up advances the page, while failed or empty
 * responses step the page back. Tapping a row copies its fields into a redinfo and opens
 * OpenDirActivity.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.adpter.NoPenListAdapter;
import com.example.redpacket.entity.NoOpenRed;
import com.example.redpacket.entity.redinfo;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.ToastShow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RedNoOpenActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout llBack;
	private TextView tvTitle;
	private PullToRefreshListView listnoOpenRed;
	private NoPenListAdapter mAdpter;
	/**
	 * Next page to request: it starts at 1, rises on pull-up, resets on pull-down, and steps back
	 * on a no-data message, a non-200 status or a network failure.
	 */
	int page = 1;
	/**
	 * Holder reused while parsing responses; each row gets a fresh NoOpenRed before it is added to
	 * the list.
	 */
	NoOpenRed no;
	// 主线程的handler
	private Handler mHandler;
	LinearLayout llHelp;
	/**
	 * Set only by a successful location fix and null until then; selectNoopenRed sends these as
	 * the longitude and latitude parameters.
	 */
	String Longitude;
	String Latitude;
	AMapLocationClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_no_open);
		// 参数为Context
		client = new AMapLocationClient(this);
		// 设置定位回调监听
		client.setLocationListener(new AMapLocationListener() {
			// 定位监听
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				// Results with a non-zero error code are ignored, so the client keeps locating
				// until a good fix arrives.
				if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {// 定位失败时经纬度是0，继续定位
					// 接收到定位结果，拿到经纬度后停止定位
					Longitude = String.valueOf(aMapLocation.getLongitude());
					Latitude = String.valueOf(aMapLocation.getLatitude());
					if (!TextUtils.isEmpty(Longitude)) {
						// Stopping here means one fix is used; the coordinates are not refreshed
						// while this screen stays open.
						client.stopLocation();
						// The first load is skipped when the shared list already holds rows, so
						// those rows stay on screen until the user pulls to refresh.
						if (Constants.item.size() <= 0) {
							selectNoopenRed(page);
						}
					}
				}

			}
		});
		// 初始化定位参数，高精度定位
		AMapLocationClientOption opt = new AMapLocationClientOption()
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位参数
		client.setLocationOption(opt);

		client.startLocation();

		init();
	}

	private void init() {

		llHelp = (LinearLayout) findViewById(R.id.ll_sendredHelp);
		llBack = (LinearLayout) findViewById(R.id.ll_tBack);
		tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
		tvTitle.setText("我的钱罐");
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplication(),
						RedNoOpenHelpActivity.class);
				startActivity(i);
			}
		});

		// The back view and title are looked up again; this title text replaces the one set above,
		// and setOnClickListener(this) replaces the anonymous back listener with onClick, which
		// also finishes.
		llBack = (LinearLayout) findViewById(R.id.ll_tBack);
		tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
		tvTitle.setText("未拆红包");
		llBack.setOnClickListener(this);
		listnoOpenRed = (PullToRefreshListView) findViewById(R.id.list_noopen_redlist);
		listnoOpenRed.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Builds the pull header's "last updated" label from the current time, showing
				// date and time with abbreviated names.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down always restarts at page 1, which makes selectNoopenRed clear
				// Constants.item before adding rows.
				page = 1;
				selectNoopenRed(page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request; e.g. from page 2 a pull-up asks for
				// page 3, and if that fails page drops back to 2.
				page++;
				selectNoopenRed(page);
			}

		});

		// The adapter is given Constants.item itself, so changes to that list followed by
		// notifyDataSetChanged update the rows.
		mAdpter = new NoPenListAdapter(RedNoOpenActivity.this, Constants.item);
		listnoOpenRed.setAdapter(mAdpter);

		listnoOpenRed
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes Constants.item directly; the copied fields travel in a
						// serializable redinfo under the "redinfoo" key. ShopIntroduction and
						// ProLanguage both take the row's proLanguage, and ShopTopic takes its
						// userUrl.
						Intent mIntent = new Intent(getApplication(),
								OpenDirActivity.class);
						Bundle mBundle = new Bundle();
						redinfo red = new redinfo();
						red.setShopName(Constants.item.get(position)
								.getShopName());
						red.setShopIntroduction(Constants.item
								.get(position).getProLanguage());
						red.setIdentity(Constants.item.get(position)
								.getEnvelopeIdentity());
						red.setTable(Constants.item.get(position)
								.getTable());
						red.setContactPhone(Constants.item.get(position)
								.getContactPhone());
						red.setDpUrl(Constants.item.get(position)
								.getShopUrl());
						red.setShopAddress(Constants.item.get(position)
								.getShopAddress());
						red.setShopTopic(Constants.item.get(position)
								.getUserUrl());
						red.setProLanguage(Constants.item.get(position)
								.getProLanguage());
						mBundle.putSerializable("redinfoo", red);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					}
				});

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Posts one page request. k is the page asked for and decides replace versus append, while the
	 * page field is what the handlers step back.
	 */
	private void selectNoopenRed(final int k) {
		RequestParams params = new RequestParams();
		// 获得用户数据
		params.put("uidentity", AppContext.userinfo.getIdentity());
		params.put("longitude", Longitude);
		params.put("latitude", Latitude);
		params.put("page", k);
		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.SelectNoopenRedterface, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.e("select", response.toString());
						try {
							int code = response.getInt("status");
							String s = response.getString("message");
							// A 200 status with the no-data message steps page back, so the next
							// pull-up retries the same page; e.g. an empty page 4 leaves page at
							// 3, and the next pull-up asks for 4 again.
							if ("没有数据".equals(s) && code == 200) {// 不是200时在下面回退页码
								page--;
							}

							if (code == 200) {
								JSONArray j = response
										.getJSONArray("show_data");
								// Page 1 clears and refills the shared list; any other page
								// appends. Every field is read with getString or getInt, so a
								// missing key throws JSONException, which the catch below handles.
								if (k == 1) {
									Constants.item.clear();
									for (int i = 0; i < j.length(); i++) {
										no = new NoOpenRed();
										no.setContactPhone(j.getJSONObject(i)
												.getString("contactPhone"));
										no.setEnvelopeIdentity(j.getJSONObject(
												i)
												.getInt("envelopeIdentity"));
										no.setTable(j.getJSONObject(i).getString(
												"table"));
										no.setShopAddress(j.getJSONObject(i)
												.getString("shopAddress"));
										no.setShopName(j.getJSONObject(i)
												.getString("shopName"));
										no.setProLanguage(j.getJSONObject(i)
												.getString("proLanguage"));
										no.setDistanceStr(j.getJSONObject(i)
												.getString("distanceStr"));
										no.setShopUrl(j.getJSONObject(i)
												.getString("shopUrl"));
										no.setEndDate(j.getJSONObject(i)
												.getString("endDate"));
										no.setUserUrl(j.getJSONObject(i)
												.getString("userUrl"));
										Constants.item.add(no);
									}
									mAdpter.notifyDataSetChanged();
								} else {
									for (int i = 0; i < j.length(); i++) {
										no = new NoOpenRed();
										no.setContactPhone(j.getJSONObject(i).getString("contactPhone"));
										no.setEnvelopeIdentity(j.getJSONObject(
												i)
												.getInt("envelopeIdentity"));
										no.setTable(j.getJSONObject(i).getString(
												"table"));
										no.setShopAddress(j.getJSONObject(i)
												.getString("shopAddress"));
										no.setShopName(j.getJSONObject(i)
												.getString("shopName"));
										no.setProLanguage(j.getJSONObject(i)
												.getString("proLanguage"));
										no.setDistanceStr(j.getJSONObject(i)
												.getString("distanceStr"));
										no.setShopUrl(j.getJSONObject(i)
												.getString("shopUrl"));
										no.setEndDate(j.getJSONObject(i)
												.getString("endDate"));
										no.setUserUrl(j.getJSONObject(i)
												.getString("userUrl"));
										Constants.item.add(no);
									}
									mAdpter.notifyDataSetChanged();
								}
								// onRefreshComplete is reached on every path (success, non-200
								// status, parse error, network failure), so the pull header always
								// stops its animation.
								listnoOpenRed.onRefreshComplete();

							} else {
								// Any non-200 status undoes the page step so that page can be
								// requested again.
								page--;
								listnoOpenRed.onRefreshComplete();

							}
						} catch (Exception e) {
							// A parse error ends the refresh but leaves page where it was.
							e.printStackTrace();
							listnoOpenRed.onRefreshComplete();

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// A network failure shows a timeout toast and undoes the page step made by
						// pull-up.
						ToastShow.showMsg(getApplicationContext(), "网络连接超时");
						listnoOpenRed.onRefreshComplete();
						page--;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.ll_tBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location client when the screen closes, which matters if no successful fix had
		// stopped it yet.
		client.stopLocation();
	}
}
