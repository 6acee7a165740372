/*
 * Lists name cards fetched from the server for the current user in a pull-to-refresh list. The
 * cards live in the static Constants.namecarelist. The adapter, the item-click handler and the
 * fetch in getdata all read or fill that one list. Each resume and each pull-down empties the
 * list, tells the adapter, then calls getdata, which appends the parsed cards and ends the refresh
 * indicator. Tapping a row opens NameFilectivity with that row's card in the extras under
 * "NameCard".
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
import com.example.redpacket.activity.NameFilectivity;
import com.example.redpacket.adpter.NameFileadpter;
import com.example.redpacket.entity.NameCard;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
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

public class SendNameCFileFragment extends Fragment{

	private PullToRefreshListView lvNameCardFile;
	/**
	 * Wraps the shared static list, so clearing or adding to Constants.namecarelist must be
	 * followed by notifyDataSetChanged.
	 */
	NameFileadpter adapter ;
	/**
	 * Holds the last card parsed by getdata. Each loop pass builds a new object, so earlier list
	 * entries are not overwritten.
	 */
	NameCard nameCard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_no_open_list, null);
		init(view);
		return view;
	}

	private void init(View view) {
		lvNameCardFile = (PullToRefreshListView) view.findViewById(R.id.lv_namecard_file);
		lvNameCardFile.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 数据的清空
				Constants.namecarelist.clear();
				// The adapter is told the list is now empty before the async fetch starts, so the
				// ListView never holds a row count larger than the list.
				adapter.notifyDataSetChanged();
				// 加载数据
				getdata();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up loads nothing more. It only ends the refresh animation.
				lvNameCardFile.onRefreshComplete();
			}
		});
		adapter = new NameFileadpter(getActivity(), Constants.namecarelist);
		lvNameCardFile.setAdapter(adapter);
		
		lvNameCardFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转页面携带数据
				Intent mIntent=new Intent(getActivity(),NameFilectivity.class);
				Bundle mBundle=new Bundle();
				// The click position is used directly as an index into the shared list.
				mBundle.putSerializable("NameCard", Constants.namecarelist.get(position));
			    mIntent.putExtras(mBundle);
				startActivity(mIntent);
				
			}
		});
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// size() is never negative, so every resume clears the list and fetches again.
		if(Constants.namecarelist.size()>=0){
			Constants.namecarelist.clear();
			adapter.notifyDataSetChanged();
			getdata();
		}	
		LogUtils.e("sssssssssssssssssss", "onResume: ");
	}
	
	public void getdata(){
		
		// show is called before the request, and stopProgressDlg is called in each branch of both
		// overridden callbacks.
		new MyProgressDialog(getActivity());
		MyProgressDialog.show(getActivity(), "数据加载中", false, null);
		RequestParams p = new RequestParams();
		// Requires AppContext.userinfo to be set; the server is asked for that identity's cards.
		p.put("userIdentity", AppContext.userinfo.getIdentity());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.nameCardFile, p, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					LogUtils.e("name", response.toString());
					// Any status other than 200 adds nothing and only stops the dialog and
					// refresh.
					if (response.getInt("status") == 200) {
						// A status-200 reply without show_data leaves the list empty.
						if(response.isNull("show_data")){
							MyProgressDialog.stopProgressDlg();
						}else{
							JSONArray jsonArray = response.getJSONArray("show_data");
							// Cards are appended in response order. A show_data of three entries
							// adds three NameCards.
							for (int i = 0; i < jsonArray.length(); i++) {
								nameCard = new NameCard();
								JSONObject jo = jsonArray.getJSONObject(i);
								nameCard.setExchangeName(jo.getString("exchangeName"));
								nameCard.setExchangePhone(jo.getString("exchangePhone"));
								nameCard.setExchangePosition(jo.getString("exchangePosition"));
								nameCard.setExchangeCompany(jo.getString("exchangeCompany"));
								// A missing or non-numeric field makes getString or getInt throw.
								// The catch below handles it, and cards parsed earlier in the loop
								// stay in the list.
								nameCard.setIdentity(jo.getInt("identity"));
								Constants.namecarelist.add(nameCard);
							}
							MyProgressDialog.stopProgressDlg();
						}
						// Runs for both the empty and the filled 200 reply, so the list view
						// reflects whatever was appended.
						adapter.notifyDataSetChanged();
						lvNameCardFile.onRefreshComplete();
					} else {
						MyProgressDialog.stopProgressDlg();
						lvNameCardFile.onRefreshComplete();
					}
				} catch (Exception e) {
					// Parse errors show the same toast as a network failure.
					LogUtils.e("name", ""+e);
					ToastShow.showMsg(getActivity(), "连接超时！");
					MyProgressDialog.stopProgressDlg();
					lvNameCardFile.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Network or HTTP errors leave the list as cleared before the request, so the view
				// stays empty until the next fetch.
				ToastShow.showMsg(getActivity(), "连接超时！");
				MyProgressDialog.stopProgressDlg();
				lvNameCardFile.onRefreshComplete();
			}
			
		});
	}

}
