/*
 * Base for list adapters in this package: it holds the context and the caller's list, and answers
 * count, item and id from it, leaving getView to subclasses.
 */
package com.example.redpacket.adpter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/*
 * 列表适配器的共同部分：一行对应list中的一项
 */
public abstract class ListAdpter<T> extends BaseAdapter {
	protected final Context context;
	protected final List<T> list;

	public ListAdpter(Context context, List<T> list) {
		this.context = context;
		// The caller's list itself is kept, so changes to it show after notifyDataSetChanged.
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
		// The id is the position, so ids change when rows are added or removed.
		return position;
	}
}
