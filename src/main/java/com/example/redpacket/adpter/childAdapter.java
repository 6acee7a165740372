/*
 * Lists a shop's sub-accounts by nickname in the platform's one-line row.
 */
package com.example.redpacket.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.redpacket.entity.Child;

import java.util.List;

/**
 * 店铺的子帐号（显示昵称）
 */
public class childAdapter extends ListAdpter<Child> {

	public childAdapter(Context context, List<Child> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getNickName());
		return convertView;
	}
}
