/*
 * Drop-down rows naming shops, used when joining an activity.
 */
package com.example.redpacket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.redpacket.entity.Shop;

import java.util.List;

/*
 * 参加活动时选择店铺的下拉列表：店铺名称
 */
public class joinAcshopAdapter extends ListAdpter<Shop> {

	public joinAcshopAdapter(Context context, List<Shop> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform's spinner drop-down row is itself a TextView, so the cast below is
			// valid.
			convertView = View.inflate(context, android.R.layout.simple_spinner_dropdown_item, null);
		}
		((TextView) convertView).setText(list.get(position).getShopName());
		return convertView;
	}
}
