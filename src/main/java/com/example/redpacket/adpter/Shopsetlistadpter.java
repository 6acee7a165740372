/*
 * Single-choice shop list where the row whose identity equals the chosen shop id is checked. The
 * choice is set from outside through setShop.
 */
package com.example.redpacket.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.example.redpacket.entity.Shop;

import java.util.List;

/**
 * 选择店铺列表：已选的店铺打勾
 */
public class Shopsetlistadpter extends ListAdpter<Shop> {
	private int shopId = -1;// 已选店铺的identity，-1为未选

	public Shopsetlistadpter(Context context, List<Shop> list) {
		super(context, list);
	}

	/** 标记已选的店铺 */
	public void setShop(int shopId) {
		this.shopId = shopId;
		// Redraws so the check mark moves to the new row.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView tv = (CheckedTextView) convertView;
		tv.setText(list.get(position).getShopName());
		// Set on every call because rows are recycled; no row matches while shopId is -1.
		tv.setChecked(list.get(position).getIdentity() == shopId);
		return tv;
	}
}
