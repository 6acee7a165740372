package com.example.redpacket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.redpacket.entity.Shop;

import java.util.List;

/*
 * 参加活动时选择店铺的下拉列表：店铺名称
 */
public class joinAcshopAdapter extends BaseAdapter {
	private Context context;
	private List<Shop> list;

	public joinAcshopAdapter(Context context, List<Shop> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.simple_spinner_dropdown_item, null);
		}
		((TextView) convertView).setText(list.get(position).getShopName());
		return convertView;
	}
}
