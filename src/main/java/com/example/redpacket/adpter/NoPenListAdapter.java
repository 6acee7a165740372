package com.example.redpacket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.redpacket.R;
import com.example.redpacket.entity.NoOpenRed;
import com.example.redpacket.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
 * 未拆红包：店铺图片、店名、口令、到期日、距离
 */
public class NoPenListAdapter extends BaseAdapter {
	private Context context;
	private List<NoOpenRed> list;

	public NoPenListAdapter(Context context, List<NoOpenRed> list) {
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
			convertView = View.inflate(context, R.layout.item_no_open_red, null);
		}
		NoOpenRed red = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_noopen_item_name)).setText(red.getShopName());
		((TextView) convertView.findViewById(R.id.tv_noopen_item_in)).setText(red.getProLanguage());
		((TextView) convertView.findViewById(R.id.tv_noopen_item_date)).setText(red.getEndDate());
		((TextView) convertView.findViewById(R.id.tv_noopen_item_distance)).setText(red.getDistanceStr());
		ImageLoader.getInstance().displayImage(Constants.HTTP + red.getShopUrl(),
				(ImageView) convertView.findViewById(R.id.iv_noopen_item_url));
		return convertView;
	}
}
