/*
 * Reuses the personal income list screen but swaps in Constants.bunGetReninfo through list().
 */
package com.example.redpacket.fragment;

import com.example.redpacket.utils.Constants;

import java.util.ArrayList;

/*
 * 商家红包收支（Constants.bunGetReninfo，由RedPInComeActivity载入），仅商家可见
 */
public class RedIncomeMFragment extends RedIncomePFragment {

	@Override
	ArrayList<String> list() {
		return Constants.bunGetReninfo;
	}
}
