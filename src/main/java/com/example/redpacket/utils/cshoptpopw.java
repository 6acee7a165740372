/*
 * Popup holding a full-width ListView of shops drawn by Shopsetlistadpter. Tapping a row hands
 * that Shop to the callback and closes the popup. The height wraps the list's content.
 */
package com.example.redpacket.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.redpacket.adpter.Shopsetlistadpter;
import com.example.redpacket.entity.Shop;

import java.util.List;

/**
 * 选择店铺的弹窗：点一个店铺，交给回调
 */
public class cshoptpopw extends PopupWindow {

	public cshoptpopw(Activity context, final List<Shop> list, final CallBack callBack) {
		super(context);
		ListView lvShop = new ListView(context);
		// The white list background is what shows, since the popup's own background is
		// transparent.
		lvShop.setBackgroundColor(0xffffffff);
		lvShop.setAdapter(new Shopsetlistadpter(context, list));
		lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the same list the adapter shows, so that list must not change
				// while the popup is open.
				callBack.callBack(list.get(position));
				dismiss();
			}
		});
		setContentView(lvShop);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives touches and key presses.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public interface CallBack {
		void callBack(Shop shop);
	}
}
