/*
 * Row adapter for the merchant's own shops: name, address and photo. The photo is loaded from
 * Constants.HTTP plus shopUrl, and the shopdet placeholder is shown when the address is empty or
 * loading fails.
 */
package com.example.redpacket.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的店铺列表：店铺照片、名称、地址
 */
public class ShopSetListAdapter extends ListAdpter<Shop> {
	/**
	 * One options object for all rows; cacheInMemory keeps loaded photos for fast scrolling.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.shopdet).showImageOnFail(R.mipmap.shopdet)
			.cacheInMemory(true).build();

	public ShopSetListAdapter(Context context, List<Shop> list) {
		super(context, list);
		// Runs in the constructor, so the loader is set up before the first getView calls
		// ImageLoader.getInstance().
		AppContext.initImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_set_list, parent, false);
		}
		Shop shop = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_shopname)).setText(shop.getShopName());
		((TextView) convertView.findViewById(R.id.tv_item_shopadd)).setText(shop.getShopAddress());
		ImageLoader.getInstance().displayImage(Constants.HTTP + shop.getShopUrl(),
				(ImageView) convertView.findViewById(R.id.iv_item_shoppic), options);
		return convertView;
	}
}
