/*
 * Sends a name card from three text inputs: the user enters totalMoney, totalMall and ProLanguage,
 * and the tap handler posts them with the logged-in user's identity to Constants.sendNameCard. A
 * JSON status of 200 toasts the server message and clears the inputs. Any other status closes the
 * progress dialog and offers a recharge dialog. The flow runs onCreateView, then init wiring the
 * send button, then onClick validating, then sendNameCard, then the response handler and possibly
 * show.
 */
package com.example.redpacket.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.activity.MoneyPersonRechargeActivity;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发送名片
 */
public class SendNameCFragment extends Fragment implements View.OnClickListener {
	/**
	 * Input fields, read only when the send button is tapped.
	 */
	EditText ettotalMoney,ettotalMall,etProLanguage;
	/**
	 * Trimmed copies taken in onClick just before sendNameCard reads them, so they always hold the
	 * values from the latest send tap.
	 */
	String totalMoney,totalMall,ProLanguage;
	Button buSend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the view is not attached to container here; the fragment
		// framework attaches the returned view.
		final View view = inflater.inflate(R.layout.f_send_namecard,null);
		init(view);
		return view;
	}

	private void init(View view) {
		etProLanguage = (EditText)view.findViewById(R.id.et_sc_pro);
		ettotalMoney = (EditText)view.findViewById(R.id.et_sc_money);
		ettotalMall = (EditText)view.findViewById(R.id.et_sc_sum);
		buSend = (Button)view.findViewById(R.id.bu_sendn_send);
		// Only this button is registered, so the bu_sendn_send case is the only one onClick
		// reaches in practice.
		buSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bu_sendn_send:
			totalMoney = ettotalMoney.getText().toString().trim();
			totalMall = ettotalMall.getText().toString().trim();
			ProLanguage = etProLanguage.getText().toString().trim();
			// All three must be non-empty after trimming, e.g. a money field of "  " becomes ""
			// and gives the error toast with no request; contents are not checked as numbers.
			if (!(TextUtils.isEmpty(totalMall)||TextUtils.isEmpty(totalMoney)||TextUtils.isEmpty(ProLanguage))) {
				sendNameCard();
			}else {
				ToastShow.showMsg(getActivity(), "输入有误");
			}
			break;

		default:
			break;
		}
	}
	
	private void sendNameCard(){
		// Shown before the request; every response branch below closes it through the static
		// stopProgressDlg.
		MyProgressDialog dialog = new MyProgressDialog(getActivity());
		dialog.show(getActivity(), "数据加载中", false, null);
		RequestParams p = new RequestParams();
		// AppContext.userinfo must already be set, since it is dereferenced here.
		p.put("userIdentity", AppContext.userinfo.getIdentity());
		p.put("totalMoney", totalMoney);
		p.put("totalMall", totalMall);
		p.put("ProLanguage", ProLanguage);
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.sendNameCard, p, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The body's own "status" field decides the branch, separately from the HTTP
					// statusCode.
					int code = response.getInt("status");
					// On success the inputs are cleared so the next send starts empty.
					if (code==200) {
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getActivity(), response.getString("message"));
						etProLanguage.setText("");
						ettotalMall.setText("");
						ettotalMoney.setText("");
					}else {
						// Every non-200 status, whatever its message, leads to the recharge
						// prompt.
						MyProgressDialog.stopProgressDlg();
						show();
					}
				} catch (Exception e) {
					// A missing or mistyped "status" or "message" key lands here and shows the
					// same timeout toast as a network failure.
					MyProgressDialog.stopProgressDlg();
					ToastShow.showMsg(getActivity(), "连接超时！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getActivity(), "连接超时！");
				MyProgressDialog.stopProgressDlg();
			}
		});
	}

	/**
	 * Builds the two-button prompt shown when the send is refused; the positive button opens
	 * recharge and the negative one only dismisses.
	 */
	private void show(){
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setMessage("余额不足，是否充值");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("充值", new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				Intent i = new Intent(getActivity(),MoneyPersonRechargeActivity.class);
				i.putExtra("min", "1");
				// Started from the fragment with request code 1, passing "min" as the string "1".
				startActivityForResult(i, 1);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
