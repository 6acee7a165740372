/*
 * Income and expense row built from three parallel lists. names is the base list, so it sets the
 * row count, and money and dates are read at the same index; both must be at least as long as
 * names.
 */
package com.example.redpacket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.redpacket.R;

import java.util.ArrayList;

/*
 * 收支记录的一行：说明、金额、日期
 */
public class InComeDetAdapter extends ListAdpter<String> {
	private ArrayList<String> money, dates;

	public InComeDetAdapter(Context context, ArrayList<String> names, ArrayList<String> money, ArrayList<String> dates) {
		super(context, names);
		this.money = money;
		this.dates = dates;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_income, null);
		}
		((TextView) convertView.findViewById(R.id.tv_income_what)).setText(list.get(position));
		((TextView) convertView.findViewById(R.id.tv_income_money)).setText(money.get(position));
		((TextView) convertView.findViewById(R.id.tv_income_date)).setText(dates.get(position));
		return convertView;
	}
}
