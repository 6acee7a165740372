/*
 * Reuses the recharge popup layout as a single-line text entry. A non-blank trimmed text goes to
 * the callback and the popup closes; blank input shows the hint as a toast.
 */
package com.example.redpacket.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.example.redpacket.R;

/**
 * 输入一段文字的弹窗（宣传语）：同充值弹窗的样子，确定后交给回调
 */
public class ShenRedpopw extends Paypopw {

	public ShenRedpopw(final Activity context, final String hint, final CallBack callBack) {
		super(context, context.getLayoutInflater().inflate(R.layout.rechargemoney, null), null);
		final EditText etText = (EditText) getContentView().findViewById(R.id.et_rec_pop_money);
		etText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
		etText.setHint(hint);
		getContentView().findViewById(R.id.iv_rec_pop_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty after trim.
				if (TextUtils.isEmpty(etText.getText().toString().trim())) {
					// The hint doubles as the error message.
					ToastShow.showMsg(context, hint);
				} else {
					callBack.callBack(etText.getText().toString().trim());
					dismiss();
				}
			}
		});
	}
}
