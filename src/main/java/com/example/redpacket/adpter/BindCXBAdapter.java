/*
 * List adapter for device numbers a shop can bind, with tap-to-toggle multiple choice. The checked
 * set holds row positions, not ids, so it is valid only for the list it was built from.
 */
package com.example.redpacket.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * 店铺可绑定的设备号：点一行选中或取消
 */
public class BindCXBAdapter extends ListAdpter<String> {
	/**
	 * A TreeSet keeps positions sorted ascending and free of duplicates for callers of
	 * getCheckList.
	 */
	private final TreeSet<Integer> checkList = new TreeSet<>();// 选中的行

	public BindCXBAdapter(Context context, ArrayList<String> list) {
		super(context, list);
	}

	/** 选中已选的设备号（以","分隔，可为空） */
	public void setCheckList(String cxbid) {
		checkList.clear();
		if (!TextUtils.isEmpty(cxbid)) {
			// Example: "A,C" against list [A, B, C] checks positions 0 and 2.
			List<String> ids = Arrays.asList(cxbid.split(","));
			for (int i = 0; i < list.size(); i++) {
				if (ids.contains(list.get(i))) {
					checkList.add(i);
				}
			}
		}
		notifyDataSetChanged();
	}

	public TreeSet<Integer> getCheckList() {
		return checkList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		CheckedTextView tv = (CheckedTextView) convertView;
		tv.setText(list.get(position));
		// Recycled rows must be reset every time, or a row would keep an old check mark.
		tv.setChecked(checkList.contains(position));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns false when the position was not checked, so one call toggles the
				// row either way.
				if (!checkList.remove(position)) {
					checkList.add(position);
				}
				notifyDataSetChanged();
			}
		});
		return tv;
	}
}
