/*
 * Shared row for name-card lists: subclasses turn an item into a name line and a company line, and
 * this class places them in item_name_card.
 */
package com.example.redpacket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.redpacket.R;

import java.util.List;

/*
 * 名片列表的一行：姓名和职位、公司
 */
public abstract class CardRowAdpter<T> extends ListAdpter<T> {

	public CardRowAdpter(Context context, List<T> list) {
		super(context, list);
	}

	/**
	 * Package-private, so only adapters in this package can implement these.
	 */
	abstract String name(T card);

	abstract String company(T card);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_name_card, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_namec_name)).setText(name(list.get(position)));
		((TextView) convertView.findViewById(R.id.tv_item_namec_company)).setText(company(list.get(position)));
		return convertView;
	}
}
