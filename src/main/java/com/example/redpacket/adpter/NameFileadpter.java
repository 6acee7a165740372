/*
 * Card-holder adapter for saved NameCard items.
 */
package com.example.redpacket.adpter;

import android.content.Context;

import com.example.redpacket.entity.NameCard;

import java.util.List;

/*
 * 名片夹
 */
public class NameFileadpter extends CardRowAdpter<NameCard> {

	public NameFileadpter(Context context, List<NameCard> list) {
		super(context, list);
	}

	@Override
	String name(NameCard c) {
		// Name and position joined by two spaces, e.g. X and Y give "X  Y".
		return c.getExchangeName() + "  " + c.getExchangePosition();
	}

	@Override
	String company(NameCard c) {
		return c.getExchangeCompany();
	}
}
