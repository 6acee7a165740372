package com.example.redpacket.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.example.redpacket.entity.Shop;

import java.util.List;

/**
 * 选择店铺列表：已选的店铺打勾
 */
public class Shopsetlistadpter extends BaseAdapter {
	private final Context context;
	private final List<Shop> list;
	private int shopId = -1;// 已选店铺的identity，-1为未选

	public Shopsetlistadpter(Context context, List<Shop> list) {
		this.context = context;
		this.list = list;
	}

	/** 标记已选的店铺 */
	public void setShop(int shopId) {
		this.shopId = shopId;
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView tv = (CheckedTextView) convertView;
		tv.setText(list.get(position).getShopName());
		tv.setChecked(list.get(position).getIdentity() == shopId);
		return tv;
	}
}
