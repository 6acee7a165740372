package com.example.redpacket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.redpacket.R;
import com.example.redpacket.entity.NameCard;

import java.util.List;

/*
 * 名片夹：姓名、职位和公司
 */
public class NameFileadpter extends BaseAdapter {
	private Context context;
	private List<NameCard> list;

	public NameFileadpter(Context context, List<NameCard> list) {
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
			convertView = View.inflate(context, R.layout.item_name_card, null);
		}
		NameCard u = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_namec_name)).setText(u.getExchangeName() + "  " + u.getExchangePosition());
		((TextView) convertView.findViewById(R.id.tv_item_namec_company)).setText(u.getExchangeCompany());
		return convertView;
	}
}
