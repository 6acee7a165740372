/*
 * Tops up the user's own balance in three server and payment steps: the typed amount creates an
 * order on orderUrl, the Alipay SDK's PayTask pays it on a worker thread, and the paid order
 * number is posted to recUrl, which returns the new balance. The fields orderNo, orderMoney and
 * paidNo carry one order across these steps and across taps, so a failed step can be retried
 * without ordering or paying twice. Subclasses swap the two URLs and override balance() and
 * recharged() to work on another balance.
 */
package com.example.redpacket.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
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
 * 个人充值：金额 -> 服务器下单(个人订单编号) -> 支付 -> 充值记录(用户充值创想币)增加余额
 */
public class MoneyPersonRechargeActivity extends BaseActivity implements View.OnClickListener {
	private EditText etMoney;
	private TextView tvBalance, tvState;
	private String min;// 最低充值金额
	/**
	 * Example: an order for "50" is paid, so paidNo equals orderNo, but the record post fails.
	 * Tapping again with "50" skips order() and payment and only resubmits the record. Typing
	 * "50.0" instead does not equal orderMoney, so a new order is created.
	 */
	private String orderNo, orderMoney, paidNo;// 当前订单及其金额，未支付时可再次支付；已支付的订单，充值记录未成功时只重交记录
	/**
	 * Protected and not final so a subclass can point both steps at other endpoints before any
	 * click reaches order() or pay().
	 */
	protected String orderUrl = Constants.OrderNumberInterfaceByPreson, recUrl = Constants.UserRec;// 下单、充值记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_person_recharge);
		min = getIntent().getStringExtra("min");
		((TextView) findViewById(R.id.tv_dhttitle)).setText("充值");
		findViewById(R.id.ll_tBack).setOnClickListener(this);
		findViewById(R.id.bu_recharge_pay).setOnClickListener(this);
		etMoney = (EditText) findViewById(R.id.et_recharge_money);
		tvBalance = (TextView) findViewById(R.id.tv_recharge_balance);
		tvState = (TextView) findViewById(R.id.tv_recharge_state);
		// Goes through the overridable balance(), so a subclass shows its own cached balance.
		tvBalance.setText("余额：" + balance());
		etMoney.setHint("最低充值" + min + "元");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_tBack) {
			finish();
			return;
		}
		String money = etMoney.getText().toString().trim();
		double amount;
		// An empty or non-numeric entry makes parseDouble throw, so it is reported as missing
		// input and nothing is sent.
		try {
			amount = Double.parseDouble(money);
		} catch (NumberFormatException e) {
			ToastShow.showMsg(this, "请输入金额");
			return;
		}
		// An absent or empty min skips the minimum check entirely.
		if (!TextUtils.isEmpty(min) && amount < Double.parseDouble(min)) {
			ToastShow.showMsg(this, "最低充值" + min + "元");
		} else if (orderNo != null && money.equals(orderMoney)) {
			pay();
		} else {
			order(money);
		}
	}

	/** 向服务器下单 */
	private void order(final String money) {
		new MyProgressDialog(this);
		// The dialog is stopped by Handler in both onSuccess and onFailure.
		MyProgressDialog.show(this, "下单中", false, null);
		RequestParams p = new RequestParams();
		p.put("userIdentity", AppContext.userinfo.getIdentity());
		p.put("money", money);
		AsynUtil.getClient().post(orderUrl, p, new Handler() {
			@Override
			void ok(JSONObject data) throws Exception {
				// getString runs first, so a reply without orderNumber throws into Handler's catch
				// and leaves the previous order untouched.
				orderNo = data.getString("orderNumber");
				orderMoney = money;
				pay();
			}
		});
	}

	/** 支付订单（支付在子线程中进行，已支付的订单不再支付），支付成功后提交充值记录 */
	private void pay() {
		// The first call for an order pays it; after a successful payment the method calls itself
		// and takes the record branch below.
		if (!orderNo.equals(paidNo)) {
			// Copied so the worker thread pays and reports this order even if orderNo is replaced
			// meanwhile.
			final String order = orderNo;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// payV2 blocks until the payment screen returns, so it must stay off the UI
					// thread; only a resultStatus of "9000" counts as paid.
					final boolean done = "9000".equals(new PayTask(MoneyPersonRechargeActivity.this).payV2(order, true).get("resultStatus"));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!done) {
								// The order stays current, so tapping again with the same amount
								// tries to pay it again.
								tvState.setText("订单" + order + "未支付，余额未变");
								return;
							}
							// Marking the order paid before re-entering pay() is what routes the
							// call to the record step instead of another payment.
							paidNo = order;
							pay();
						}
					});
				}
			}).start();
			return;
		}
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "充值中", false, null);
		RequestParams p = new RequestParams();
		p.put("userIdentity", AppContext.userinfo.getIdentity());
		p.put("orderNumber", orderNo);
		AsynUtil.getClient().post(recUrl, p, new Handler() {
			@Override
			void ok(JSONObject data) throws Exception {
				tvBalance.setText("余额：" + data.getString("sumMoney"));
				tvState.setText("充值成功");
				// Clearing the order makes the next tap create a new one.
				orderNo = null;
				recharged(data.getString("sumMoney"), orderMoney);
			}
		});
	}

	/** 当前余额 */
	protected String balance() {
		return AppContext.userinfo.getTotalamount();
	}

	/** 充值已入账：sum为新余额，money为本次金额 */
	protected void recharged(String sum, String money) {
		AppContext.userinfo.setTotalamount(sum);
		setResult(RESULT_OK);
	}

	/** 应答：200时处理show_data，否则提示message */
	private abstract class Handler extends JsonHttpResponseHandler {
		abstract void ok(JSONObject data) throws Exception;

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			MyProgressDialog.stopProgressDlg();
			try {
				if (response.getInt("status") == 200) {
					ok(response.getJSONObject("show_data"));
				} else {
					tvState.setText(response.getString("message"));
				}
			} catch (Exception e) {
				tvState.setText("数据有误");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			MyProgressDialog.stopProgressDlg();
			// A network failure leaves orderNo and paidNo as they were, so the same step can be
			// retried.
			ToastShow.showMsg(getApplicationContext(), "网络连接超时");
		}
	}
}
