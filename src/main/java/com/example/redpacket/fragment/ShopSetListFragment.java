/*
 * Shows a paged list of shops that pulls down to reload and pulls up to load more, and opens a
 * detail screen when a row is tapped. Shops are kept in the shared static Constants.shoplist,
 * which the adapter is built over, so every load changes that list and then notifies the adapter.
 * getdata posts the user identity, page size and page number, and parses the JSON reply into Shop
 * objects. A failed or rejected request steps currentPage back so the same page is asked for again
 * next time.
 */
package com.example.redpacket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.activity.ShopDetActivity;
import com.example.redpacket.adpter.ShopSetListAdapter;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopSetListFragment extends Fragment {

	private PullToRefreshListView lvShoplist;
	ShopSetListAdapter mAdpter;
	List<Shop> list;
	List<Shop> alist;
	/**
	 * Page last requested, starting at 1. It is moved forward before a pull-up request and moved
	 * back when that request fails.
	 */
	int currentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_set_list, container,
				false);
		init(view);
		return view;
	}

	private void init(View view) {
		// Fetches only when the shared list is empty, so recreating the view reuses shops that are
		// already loaded.
		if (Constants.shoplist.size() <= 0) {
			getdata(currentPage);
		}
		lvShoplist = (PullToRefreshListView) view
				.findViewById(R.id.lv_shopsetList);

		// The adapter reads Constants.shoplist, so every change to that list must be followed by
		// notifyDataSetChanged.
		mAdpter = new ShopSetListAdapter(getActivity(), Constants.shoplist);
		lvShoplist.setAdapter(mAdpter);

		lvShoplist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Clearing and notifying first removes the old rows at once. The page-1 reply
				// clears the list again before it fills it.
				Constants.shoplist.clear();
				mAdpter.notifyDataSetChanged();
				currentPage = 1;
				getdata(currentPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				currentPage++;
				// For example, from page 2 this asks for p=3. If that fails, currentPage goes back
				// to 2, so the next pull-up asks for 3 again.
				getdata(currentPage);
			}

		});

		lvShoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(getActivity(), ShopDetActivity.class);
				// The tapped position is passed as text under the "po" extra.
				i.putExtra("po", String.valueOf(position));
				startActivity(i);
			}
		});

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again and the shared list has been emptied elsewhere, it
		// reloads from page 1. The assignment inside the call also resets currentPage.
		if (!hidden && Constants.shoplist.size() <= 0) {// 添加店铺后重新加载
			mAdpter.notifyDataSetChanged();
			getdata(currentPage = 1);
		}
	}

	private void getdata(final int page) {
		new MyProgressDialog(getActivity());
		MyProgressDialog.show(getActivity(), "数据加载中", false, null);
		RequestParams params = new RequestParams();
		params.put("userIdentity", AppContext.userinfo.getIdentity());
		// Five shops per page, with the page number sent as "p".
		params.put("page_size", 5);
		params.put("p", page);
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.ShopListiterface, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Only a status of 200 is taken as data. Any other status stops the
							// dialog and rolls the page back.
							if (response.getInt("status") == 200) {
								MyProgressDialog.stopProgressDlg();
								JSONObject showData = response
										.getJSONObject("show_data");
								// Page 1 replaces the whole list, and later pages append to it.
								if (page == 1) {
									Constants.shoplist.clear();
									lvShoplist.onRefreshComplete();
									// A missing or null "list" leaves the shop list unchanged
									// without raising an error, so page 1 then shows empty.
									if (!showData.isNull("list")) {
										JSONArray jsonArray = showData
												.getJSONArray("list");

										for (int i = 0; i < jsonArray
												.length(); i++) {
											Shop shop = new Shop();
											JSONObject jsonShop = jsonArray
													.getJSONObject(i);
											shop.setShopName(jsonShop
													.getString("shopName"));
											shop.setIdentity(jsonShop
													.getInt("identity"));
											shop.setShopUrl(jsonShop
													.getString("shopUrl"));
											shop.setShopIntroduction(jsonShop
													.getString("shopIntroduction"));
											shop.setShopAddress(jsonShop
													.getString("shopAddress"));
											shop.setContactPhone(jsonShop
													.getString("contactPhone"));
											Constants.shoplist.add(shop);
										}
									}
								} else {
									lvShoplist.onRefreshComplete();
									if (!showData.isNull("list")) {
										JSONArray jsonArray = showData
												.getJSONArray("list");

										for (int i = 0; i < jsonArray
												.length(); i++) {
											Shop shop = new Shop();
											JSONObject jsonShop = jsonArray
													.getJSONObject(i);
											shop.setShopName(jsonShop
													.getString("shopName"));
											shop.setIdentity(jsonShop
													.getInt("identity"));
											shop.setShopUrl(jsonShop
													.getString("shopUrl"));
											shop.setShopIntroduction(jsonShop
													.getString("shopIntroduction"));
											shop.setShopAddress(jsonShop
													.getString("shopAddress"));
											shop.setContactPhone(jsonShop
													.getString("contactPhone"));
											Constants.shoplist.add(shop);
										}
									}
									lvShoplist.onRefreshComplete();
								}
								mAdpter.notifyDataSetChanged();
							} else {
								MyProgressDialog.stopProgressDlg();
								currentPage--;
								lvShoplist.onRefreshComplete();
							}
						} catch (Exception e) {
							// Any exception lands here, including a JSONException from a missing
							// key. It gets the same toast and page rollback as a network failure,
							// and any shops added before the error stay in the list.
							ToastShow.showMsg(getActivity(), "连接超时！");
							currentPage--;
							lvShoplist.onRefreshComplete();
							MyProgressDialog.stopProgressDlg();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastShow.showMsg(getActivity(), "连接超时！");
						// Undoes the currentPage++ or reset done before the request, so the next
						// pull asks for the same page.
						currentPage--;
						lvShoplist.onRefreshComplete();
						MyProgressDialog.stopProgressDlg();
					}
				});
	}

}
