/*
 * Adapter for cards found by shaking, built from Userinfo.
 */
package com.example.redpacket.adpter;

import android.content.Context;

import com.example.redpacket.entity.Userinfo;

import java.util.List;

/*
 * 摇到的名片列表
 */
public class SerchNameCadpter extends CardRowAdpter<Userinfo> {

	public SerchNameCadpter(Context context, List<Userinfo> list) {
		super(context, list);
	}

	@Override
	String name(Userinfo u) {
		// Full name and position joined by two spaces, as in the card holder.
		return u.getFullName() + "  " + u.getPosition();
	}

	@Override
	String company(Userinfo u) {
		return u.getCompany();
	}
}
