/*
 * Merchant top-up that reuses the personal flow unchanged, swapping in merchant endpoints and
 * keeping the balance in AppContext.buinfo. It returns result code 1 with the amount in "data".
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;

import com.example.redpacket.AppContext;
import com.example.redpacket.utils.Constants;

/**
 * 商家充值：同个人充值，金额 -> 服务器下单(商家订单编号) -> 支付 -> 充值记录(商家充值创想币)增加商家余额，
 * 结果1带回充值金额"data"
 */
public class MoneyRechargeActivity extends MoneyPersonRechargeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so both endpoints are in place before any tap can reach
		// order() or pay().
		orderUrl = Constants.OrderNumberInterfaceByBusiness;
		recUrl = Constants.BusinessRec;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String balance() {
		// String.valueOf of the stored number, e.g. 12.5 shows as "12.5".
		return String.valueOf(AppContext.buinfo.getTotalamount());
	}

	@Override
	protected void recharged(String sum, String money) {
		AppContext.buinfo.setTotalamount(Double.valueOf(sum));
		Intent i = new Intent();
		i.putExtra("data", money);
		setResult(1, i);
	}
}
