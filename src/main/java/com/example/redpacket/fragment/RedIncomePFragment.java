/*
 * Shows a static list of strings in a ListFragment. Subclasses choose which list by overriding
 * list(). The adapter is built once in onCreate, and whoever fills the list later calls refresh to
 * redraw it.
 */
package com.example.redpacket.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.example.redpacket.utils.Constants;

import java.util.ArrayList;

/*
 * 个人红包收入：我收到的红包（Constants.myGetReninfo，由RedPInComeActivity载入）
 */
public class RedIncomePFragment extends ListFragment {
	private ArrayAdapter<String> adapter;

	/** 收入列表，子类换成商家的 */
	ArrayList<String> list() {
		return Constants.myGetReninfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// list() is read once here, and the adapter keeps that same list object, so later
		// additions show after refresh.
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list());
		setListAdapter(adapter);
	}

	/** 数据载入后刷新 */
	public void refresh() {
		// Before onCreate there is no adapter, so refresh does nothing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
