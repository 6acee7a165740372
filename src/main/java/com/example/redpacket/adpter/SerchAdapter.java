/*
 * Row adapter for merchants found by the radar search: name and phone, plus a picture from the
 * server or a bundled default.
 */
package com.example.redpacket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
public class SerchAdapter extends ListAdpter<serchRed> {

	public SerchAdapter(Context context, List<serchRed> list) {
		super(context, list);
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
		// A null path gets the bundled image instead of a request to Constants.HTTP plus "null";
		// the image is set each time because rows are recycled.
		if (s.getMerchUrl() == null) {
			iv.setImageResource(R.mipmap.no_bun_def);
		} else {
			ImageLoader.getInstance().displayImage(Constants.HTTP + s.getMerchUrl(), iv);
		}
		return convertView;
	}
}
