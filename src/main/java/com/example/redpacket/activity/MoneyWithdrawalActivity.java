/*
 * Withdraws a typed amount after checking the trade password, from the merchant balance when extra
 * sf is "bun" and from the personal one otherwise. The cached balance in AppContext, which this
 * screen shows, is replaced with the server's totalamount after a successful withdrawal. The
 * change and forgot-password links open other screens and close this one.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 提现：到绑定的支付宝(card)，sf="bun"为商家余额，否则为个人余额；可修改支付宝、找回交易密码
 */
public class MoneyWithdrawalActivity extends BaseActivity implements View.OnClickListener {
	private EditText etMoney, etPwd;
	private TextView tvBalance;
	private boolean bun;// 商家提现

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_withdrawal);
		bun = "bun".equals(getIntent().getStringExtra("sf"));
		((TextView) findViewById(R.id.tv_dhttitle)).setText("提现");
		((TextView) findViewById(R.id.tv_withdrawal_card)).setText("提现到支付宝：" + getIntent().getStringExtra("card"));
		tvBalance = (TextView) findViewById(R.id.tv_withdrawal_balance);
		// The merchant balance is numeric and formatted to two places, e.g. 12.5 shows as "12.50";
		// the personal one is shown as stored text.
		showBalance(bun ? String.format("%.2f", AppContext.buinfo.getTotalamount()) : AppContext.userinfo.getTotalamount());
		etMoney = (EditText) findViewById(R.id.et_withdrawal_money);
		etPwd = (EditText) findViewById(R.id.et_withdrawal_pwd);
		findViewById(R.id.ll_tBack).setOnClickListener(this);
		findViewById(R.id.bu_withdrawal_sure).setOnClickListener(this);
		findViewById(R.id.tv_withdrawal_change).setOnClickListener(this);
		findViewById(R.id.tv_withdrawal_forget).setOnClickListener(this);
	}

	private void showBalance(String balance) {
		tvBalance.setText("可提现余额：" + balance + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tBack:
			finish();
			break;
		case R.id.tv_withdrawal_change:// 修改支付宝
			startActivity(new Intent(this, ChangeBindpayActivity.class));
			finish();
			break;
		case R.id.tv_withdrawal_forget:// 找回交易密码，之后回到本页
			// Forwards this screen's extras, such as sf and card, to the next screen.
			startActivity(new Intent(this, FindPayPwdActivity.class).putExtras(getIntent()));
			finish();
			break;
		case R.id.bu_withdrawal_sure:
			// Only emptiness is checked here; amount and password are validated by the server.
			if (TextUtils.isEmpty(etMoney.getText()) || TextUtils.isEmpty(etPwd.getText())) {
				ToastShow.showMsg(getApplicationContext(), "输入有误");
			} else {
				withdraw();
			}
			break;
		}
	}

	private void withdraw() {
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "提现中", false, null);
		RequestParams p = new RequestParams();
		// Both endpoints get the same parameters, with the user's identity even for a merchant
		// withdrawal.
		p.put("appuserIdentity", AppContext.userinfo.getIdentity());
		p.put("money", etMoney.getText().toString().trim());
		p.put("passwords", etPwd.getText().toString().trim());
		AsynUtil.getClient().post(bun ? Constants.BunMoneyTx : Constants.MoneyTx, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				MyProgressDialog.stopProgressDlg();
				try {
					// On status 200 the server's totalamount replaces the cached balance that
					// matches bun, and both inputs are cleared for the next withdrawal.
					if (response.getInt("status") == 200) {
						String balance = response.getJSONObject("show_data").getString("totalamount");
						if (bun) {
							AppContext.buinfo.setTotalamount(Double.valueOf(balance));
						} else {
							AppContext.userinfo.setTotalamount(balance);
						}
						showBalance(balance);
						etMoney.setText("");
						etPwd.setText("");
					}
					// The server's message is shown for every status, both success and refusal.
					ToastShow.showMsg(getApplicationContext(), response.getString("message"));
				} catch (Exception e) {
					// Reached when status, show_data, totalamount or message is missing, or the
					// merchant balance text is not a number.
					ToastShow.showMsg(getApplicationContext(), "提现失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
			}
		});
	}
}
