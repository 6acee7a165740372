/*
 * Reuses the recharge popup layout from Paypopw to enter a number of red packets. Only a whole
 * number from 1 to maxNum is accepted; it is passed to the callback and the popup closes. Any
 * other input shows a toast and leaves the popup open.
 */
package com.example.redpacket.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.example.redpacket.R;

/**
 * 输入红包个数的弹窗：1到最多个数之间，确定后交给回调
 */
public class SendRedNumpop extends Paypopw {

	public SendRedNumpop(final Activity context, final String maxNum, final CallBack callBack) {
		super(context, context.getLayoutInflater().inflate(R.layout.rechargemoney, null), null);
		final EditText etNum = (EditText) getContentView().findViewById(R.id.et_rec_pop_money);
		// Switches the recharge money field to a number keyboard.
		etNum.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		etNum.setHint("最多" + maxNum + "个");
		getContentView().findViewById(R.id.iv_rec_pop_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = etNum.getText().toString().trim();
				try {
					// Example with maxNum "10": "0" and "11" are refused and "5" is accepted. An
					// empty maxNum refuses every input.
					if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(maxNum) && Integer.parseInt(num) >= 1
							&& Integer.parseInt(num) <= Integer.parseInt(maxNum)) {
						// The callback gets the trimmed text, not the parsed int.
						callBack.callBack(num);
						dismiss();
					} else {
						ToastShow.showMsg(context, "请输入区间内的红包个数");
					}
				} catch (NumberFormatException e) {//超出int范围的个数
					ToastShow.showMsg(context, "请输入区间内的红包个数");
				}
			}
		});
	}
}
