package com.example.redpacket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.redpacket.R;
import com.example.redpacket.entity.serchRed;
import com.example.redpacket.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
 * 雷达找到的有红包的商家：商家图片、称呼、电话
 */
public class SerchAdapter extends BaseAdapter {
	private Context context;
	private List<serchRed> list;

	public SerchAdapter(Context context, List<serchRed> list) {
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
			convertView = View.inflate(context, R.layout.item_serch_red, null);
		}
		serchRed s = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_serch_item_name)).setText(s.getMerchantAppellation());
		((TextView) convertView.findViewById(R.id.tv_serch_item_phone)).setText(s.getMerchantphone());
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_serch_item_url);
		if (s.getMerchUrlList() == null) {
			iv.setImageResource(R.mipmap.no_bun_def);
		} else {
			ImageLoader.getInstance().displayImage(Constants.HTTP + s.getMerchUrlList(), iv);
		}
		return convertView;
	}
}
