/*
 * Lists events page by page with pull-to-refresh, and shows one event's details in a panel that
 * takes the list's place. The list, the current page, the selected event and its sponsor lists are
 * static fields of Constants, so the adapter, the refresh callbacks and the detail buttons all
 * read the same shared data. Pulling down reloads page 1 and clears the list. Pulling up requests
 * the next page and appends it, and the page number is rolled back if that request fails. The
 * detail buttons act on Constants.acinfo, which is set by selectDet, so they depend on a detail
 * having loaded.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.adpter.ListAdpter;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.entity.acInfo;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.JoinPopWimdow;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动：活动列表（分页）和活动详情
 */
public class AcActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The list is hidden while llDet is shown, and the back button switches between the two.
	 */
	private PullToRefreshListView lvAc;
	private LinearLayout llDet;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac);
		findViewById(R.id.ll_tBack).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_dhttitle)).setText("活动");
		llDet = (LinearLayout) findViewById(R.id.ll_ac_det);
		findViewById(R.id.bu_ac_shake).setOnClickListener(this);
		findViewById(R.id.bu_ac_join).setOnClickListener(this);
		findViewById(R.id.bu_ac_sponsor).setOnClickListener(this);
		lvAc = (PullToRefreshListView) findViewById(R.id.lv_ac_list);
		lvAc.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter reads Constants.aclist directly, so any change to that list needs
		// notifyDataSetChanged before it appears.
		adapter = new ListAdpter<acInfo>(this, Constants.aclist) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// A recycled row view is reused, and only its two texts are reset for each
					// position.
					convertView = View.inflate(AcActivity.this, android.R.layout.simple_list_item_2, null);
				}
				acInfo a = Constants.aclist.get(position);
				((TextView) convertView.findViewById(android.R.id.text1)).setText(a.getEventName());
				((TextView) convertView.findViewById(android.R.id.text2)).setText(a.getStartTime() + " 至 " + a.getEndTime());
				return convertView;
			}
		};
		lvAc.setAdapter(adapter);
		lvAc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Details are looked up by the event's identity, and the list stays behind the
				// detail panel until Back is pressed.
				selectDet(Constants.aclist.get(position).getIdentity());
			}
		});
		lvAc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is reset before the request because selectList clears the list only
				// when the page is 1.
				Constants.acpage = 1;
				selectList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is incremented before the request; if it fails, selectList decrements
				// it again so the next pull asks for the same page.
				Constants.acpage++;
				selectList();
			}
		});
		// acpage is static and keeps the last page from an earlier visit, so it is reset here
		// before the first load.
		Constants.acpage = 1;
		selectList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tBack:
			// Back first closes the detail panel and returns to the list; a second Back leaves the
			// screen.
			if (llDet.getVisibility() == View.VISIBLE) {
				llDet.setVisibility(View.GONE);
				lvAc.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			break;
		case R.id.bu_ac_shake:
			Intent i = new Intent(AcActivity.this, SharkACredActivity.class);
			// The event identity is passed as a string extra taken from the last loaded detail.
			i.putExtra("acid", String.valueOf(Constants.acinfo.getIdentity()));
			startActivity(i);
			break;
		case R.id.bu_ac_join:
			screening();
			break;
		case R.id.bu_ac_sponsor:
			Intent iZz = new Intent(AcActivity.this, AcJointivity.class);
			iZz.putExtra("id", String.valueOf(Constants.acinfo.getIdentity()));
			startActivity(iZz);
			break;
		}
	}

	/**
	 * 判断条件是否符合筛选条件：符合时得到可赞助的店铺，弹出参加活动的窗口
	 */
	private void screening() {
		new MyProgressDialog(AcActivity.this);
		MyProgressDialog.show(AcActivity.this, "请稍候", true, null);
		RequestParams p = new RequestParams();
		p.put("eventIdentity", Constants.acinfo.getIdentity());
		// The merchant identity is read from AppContext.buinfo, so merchant information must
		// already be loaded.
		p.put("merchantIdentity", AppContext.buinfo.getMerchantIdentity());
		AsynUtil.getClient().post(Constants.ACScreeningIcterface, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				MyProgressDialog.stopProgressDlg();
				try {
					if (response.getInt("status") == 200) {
						// Each entry becomes a Shop with a name and an identity, and these are the
						// shops offered in the join window.
						JSONArray j = response.getJSONObject("show_data").getJSONArray("list");
						List<Shop> shops = new ArrayList<Shop>();
						for (int i = 0; i < j.length(); i++) {
							Shop s = new Shop();
							s.setShopName(j.getJSONObject(i).getString("shopName"));
							s.setIdentity(j.getJSONObject(i).getInt("identity"));
							shops.add(s);
						}
						new JoinPopWimdow(AcActivity.this, Constants.acinfo.getIdentity(), shops, new JoinPopWimdow.CallBack() {
							@Override
							public void callBack(String shopname, String Money, String sum) {
								// The callback's arguments are not used; details are fetched again
								// using the same identity.
								selectDet(Constants.acinfo.getIdentity());//刷新剩余红包和赞助商家
							}
						}).showAtLocation(llDet, Gravity.CENTER, 0, 0);
					} else {
						ToastShow.showMsg(AcActivity.this, response.getString("message"));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(AcActivity.this, "网络连接超时");
			}
		});
	}

	/**
	 * 活动列表，第Constants.acpage页
	 */
	private void selectList() {
		RequestParams p = new RequestParams();
		p.put("page", Constants.acpage);
		AsynUtil.getClient().post(Constants.ACListIcterface, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// This is called first so the refresh indicator stops whatever the outcome.
				lvAc.onRefreshComplete();
				try {
					if (response.getInt("status") == 200) {
						// For example, page 1 replaces the list, while page 3 appends to the rows
						// already loaded from pages 1 and 2.
						if (Constants.acpage == 1) {
							Constants.aclist.clear();
						}
						JSONArray j = response.getJSONArray("show_data");
						for (int i = 0; i < j.length(); i++) {
							acInfo a = new acInfo();
							a.setIdentity(j.getJSONObject(i).getInt("identity"));
							a.setEventName(j.getJSONObject(i).getString("eventName"));
							a.setStartTime(j.getJSONObject(i).getString("startTime"));
							a.setEndTime(j.getJSONObject(i).getString("endTime"));
							Constants.aclist.add(a);
						}
						adapter.notifyDataSetChanged();
					} else {
						// For example, a pull-up moves the page from 2 to 3 and an error status
						// brings it back to 2, but a failed page 1 stays at 1.
						if (Constants.acpage > 1) {
							Constants.acpage--;
						}
						ToastShow.showMsg(AcActivity.this, response.getString("message"));
					}
				} catch (Exception e) {
					if (Constants.acpage > 1) {
						Constants.acpage--;
					}
					ToastShow.showMsg(AcActivity.this, "网络连接超时");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				lvAc.onRefreshComplete();
				if (Constants.acpage > 1) {
					Constants.acpage--;
				}
				ToastShow.showMsg(AcActivity.this, "网络连接超时");
			}
		});
	}

	/**
	 * 活动详情：介绍、剩余红包和赞助商家
	 */
	private void selectDet(int id) {
		new MyProgressDialog(AcActivity.this);
		MyProgressDialog.show(AcActivity.this, "正在加载...", true, null);
		RequestParams p = new RequestParams();
		p.put("eventIdentity", id);
		AsynUtil.getClient().post(Constants.ACLDetcterface, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				MyProgressDialog.stopProgressDlg();
				try {
					if (response.getInt("status") == 200) {
						JSONObject j = response.getJSONObject("show_data");
						Constants.acinfo = new acInfo();
						Constants.acinfo.setIdentity(j.getInt("identity"));
						Constants.acinfo.setEventName(j.getString("eventName"));
						Constants.acinfo.setStartTime(j.getString("startTime"));
						Constants.acinfo.setEndTime(j.getString("endTime"));
						Constants.acinfo.setRedCount(j.getInt("redCount"));
						Constants.acxq = j.getString("eventText");
						// Both lists are cleared before filling so they stay index-aligned: entry
						// i of aclistzz and entry i of aclistzzje belong to the same sponsor.
						Constants.aclistzz.clear();
						Constants.aclistzzje.clear();
						JSONArray s = j.getJSONArray("sponsorList");
						StringBuilder zz = new StringBuilder("赞助商家：");
						for (int i = 0; i < s.length(); i++) {
							Constants.aclistzz.add(s.getJSONObject(i).getString("shopName"));
							Constants.aclistzzje.add(s.getJSONObject(i).getString("sponsorMoney"));
							// For example, two sponsors produce "赞助商家：\nA 100元\nB 50元".
							zz.append("\n" + Constants.aclistzz.get(i) + " " + Constants.aclistzzje.get(i) + "元");
						}
						((TextView) findViewById(R.id.tv_ac_name)).setText(Constants.acinfo.getEventName());
						((TextView) findViewById(R.id.tv_ac_time)).setText(Constants.acinfo.getStartTime() + " 至 " + Constants.acinfo.getEndTime());
						((TextView) findViewById(R.id.tv_ac_text)).setText(Constants.acxq);
						((TextView) findViewById(R.id.tv_ac_count)).setText("剩余红包" + Constants.acinfo.getRedCount() + "个");
						((TextView) findViewById(R.id.tv_ac_sponsors)).setText(zz.toString());
						// The panel replaces the list only after every field has parsed; on an
						// error the empty catch leaves the list visible and shows nothing.
						lvAc.setVisibility(View.GONE);
						llDet.setVisibility(View.VISIBLE);
					} else {
						ToastShow.showMsg(AcActivity.this, response.getString("message"));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(AcActivity.this, "网络连接超时");
			}
		});
	}
}
