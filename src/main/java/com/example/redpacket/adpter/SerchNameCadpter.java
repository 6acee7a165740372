package com.example.redpacket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.redpacket.R;
import com.example.redpacket.entity.Userinfo;

import java.util.List;

/*
 * 摇到的名片列表：姓名、职位和公司
 */
public class SerchNameCadpter extends BaseAdapter {
	private Context context;
	private List<Userinfo> list;

	public SerchNameCadpter(Context context, List<Userinfo> list) {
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
		Userinfo u = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_namec_name)).setText(u.getFullName() + "  " + u.getPosition());
		((TextView) convertView.findViewById(R.id.tv_item_namec_company)).setText(u.getCompany());
		return convertView;
	}
}
