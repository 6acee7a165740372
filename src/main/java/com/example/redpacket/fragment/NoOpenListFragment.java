/*
 * Inflates a layout holding a ListView and fills a field with five sample NoOpenList entries. It
 * extends the framework android.app.Fragment rather than the support-library Fragment.
 */
package com.example.redpacket.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.redpacket.R;
import com.example.redpacket.entity.NoOpenList;

import java.util.ArrayList;
import java.util.List;

public class NoOpenListFragment extends Fragment {
	List<NoOpenList> list;
	private ListView lvNoOpenList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_no_open_list, null);
		init(view);
		// Runs after init, once per view creation, so the list is rebuilt each time the view is
		// created.
		getdata();
		return view;
	}

	private void getdata() {
		// Each pass replaces the list with five entries that share the same picture. Entry i has i
		// appended to each label, so the first shop label is 商家名称0 and the last is 商家名称4.
		list = new ArrayList<NoOpenList>();
		for (int i = 0; i < 5; i++) {
			NoOpenList openList = new NoOpenList();
			openList.setPic(R.mipmap.noopen_list);
			openList.setAd("广告语" + i);
			openList.setAddress("地址" + i);
			openList.setDistance("距离" + i);
			openList.setShop("商家名称" + i);
			list.add(openList);
		}
	}

	private void init(View v) {
		lvNoOpenList = (ListView) v.findViewById(R.id.lv_namecard_file);
	}
}
