/*
 * Collects the four inputs of a red packet (total money, packet count, shop and a message to
 * shops) through child activities started for result, keeping each returned string in a field and
 * ticking a matching CheckBox as its completion flag. The count step first asks the server for the
 * largest allowed count for the current money and style. The shop step first downloads the user's
 * shop list. The send button needs all four ticks, asks for confirmation and posts everything; on
 * server status 200 it clears the fields and ticks. isPublicRed picks redstyle 1 or 2 in both the
 * count query and the send request.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.activity.SendRedHelpActivity;
import com.example.redpacket.activity.SendRedMActivity;
import com.example.redpacket.activity.SendRedNumActivity;
import com.example.redpacket.activity.SendRedShopInActivity;
import com.example.redpacket.activity.SendRedShoplistActivity;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every clickable view wired in init, dispatching by view id in
 * onClick.
 */
public class SendRedFragment extends Fragment implements View.OnClickListener {

	Button buSendRed;
	/**
	 * Each box is ticked only from onActivityResult when its field came back non-empty, and is
	 * unticked by a style switch or a successful send, so the ticks mirror which inputs are
	 * filled.
	 */
	private CheckBox cbMoney, cbRedNum, cbRedShop, cbShopIn;
	/**
	 * Rebuilt on each shop-list download and handed to the shop picker as an extra.
	 */
	List<Shop> list;
	// 输入的金额
	String Moeny;
	/**
	 * Set together with shopid on result 3 and used only in the confirmation message.
	 */
	String shopName;
	// 输入的个数
	String Num;
	// 商铺
	String shopid;
	// 想对哪种商铺说的话
	String shopin;
	/**
	 * Show the current packet style; tvTwo doubles as the style toggle.
	 */
	private TextView tvOne, tvTwo, tvThree;
	private RelativeLayout rlTotalMoney, rlRednum, rlRedShop, rlShopIn;
	LinearLayout llHelp;

	// true: 公众红包 (redstyle 1), false: 口令红包 (redstyle 2)
	private boolean isPublicRed = true;

	/**
	 * Inflates with attachToRoot false because the returned view is attached by the fragment
	 * framework.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_send_red, container, false);
		init(view);
		return view;
	}

	/**
	 * Clicks go to the four row layouts, not to the CheckBoxes, so the boxes change state only
	 * through code.
	 */
	private void init(View view) {
		// 设置前缀CheckBox
		cbMoney = (CheckBox) view.findViewById(R.id.usercb_money);
		cbRedNum = (CheckBox) view.findViewById(R.id.usercb_num);
		cbRedShop = (CheckBox) view.findViewById(R.id.usercb_sshop);
		cbShopIn = (CheckBox) view.findViewById(R.id.usercb_shopin);

		buSendRed = (Button) view.findViewById(R.id.bu_sendred_send);
		buSendRed.setOnClickListener(this);

		rlTotalMoney = (RelativeLayout) view.findViewById(R.id.rl_user_sendmoney);
		rlRednum = (RelativeLayout) view.findViewById(R.id.rl_user_sendrednum);
		rlRedShop = (RelativeLayout) view.findViewById(R.id.rl_user_selsetshop);
		rlShopIn = (RelativeLayout) view.findViewById(R.id.rl_user_sendredin);
		rlTotalMoney.setOnClickListener(this);
		rlRednum.setOnClickListener(this);
		rlRedShop.setOnClickListener(this);
		rlShopIn.setOnClickListener(this);

		tvOne = (TextView) view.findViewById(R.id.tv_f_sendred_one);
		tvTwo = (TextView) view.findViewById(R.id.tv_f_sendred_two);
		tvThree = (TextView) view.findViewById(R.id.tv_f_sendred_t);
		tvTwo.setOnClickListener(this);

		llHelp = (LinearLayout) view.findViewById(R.id.ll_sendredHelp);
		llHelp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.ll_sendredHelp:
			i = new Intent(SendRedFragment.this.getActivity(),
					SendRedHelpActivity.class);
			i.putExtra("path", "http://www.redpacket.example/shops_help/index_fhb.html");
			startActivity(i);
			break;

		// Passes the current amount as "Code" (empty if none) so the entry screen can prefill it;
		// request code 1.
		case R.id.rl_user_sendmoney:
			Intent iM = new Intent(getActivity(), SendRedMActivity.class);
			if (!TextUtils.isEmpty(Moeny)) {
				iM.putExtra("Code", Moeny);
			} else {
				iM.putExtra("Code", "");
			}
			iM.putExtra("code", "1");
			startActivityForResult(iM, 1);
			break;
		case R.id.rl_user_sendrednum:
			// The maximum-count query sends totalMoney, so the count row stays blocked until an
			// amount is ticked.
			if (cbMoney.isChecked()) {
				selectNum();
			} else {
				ToastShow.showMsg(getActivity(), "请先输入红包金额");
			}

			break;
		case R.id.rl_user_selsetshop:
			selectShopList();
			break;
		// Prefills the current message the same way as the money row; request code 4.
		case R.id.rl_user_sendredin:
			Intent iin = new Intent(getActivity(), SendRedShopInActivity.class);
			if (!TextUtils.isEmpty(shopin)) {
				iin.putExtra("Code", shopin);
			} else {
				iin.putExtra("Code", "");
			}
			startActivityForResult(iin, 4);
			break;
		case R.id.bu_sendred_send:
			// Any missing input fails the check, e.g. money and count ticked but no shop chosen
			// shows the error toast.
			if (cbMoney.isChecked() && cbShopIn.isChecked()
					&& cbRedShop.isChecked() && cbRedNum.isChecked()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						getActivity());
				// Confirmation shows shop, amount and count; the message text is sent but not
				// shown here.
				builder.setMessage("店铺：" + shopName + "\n" + "金额：" + Moeny
						+ "\n" + "红包个数：" + Num);
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// sendRed opens its own progress dialog, so this confirmation
								// dialog can be dismissed right after the call.
								sendRed();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				ToastShow.showMsg(getActivity(), "输入有误");
			}

			break;
		case R.id.tv_f_sendred_two:

			// The maximum count depends on redstyle, so switching style drops the chosen count
			// while the amount and the other inputs stay; the count must be picked again against
			// the new limit.
			cbRedNum.setChecked(false);
			Num = null;
			// Flips between the two styles and updates the labels; tvThree shows the per-packet
			// range, 0.2-5000 for public and 1-5000 for password packets.
			if (!isPublicRed) {
				tvOne.setText("发送公众红包,");
				tvTwo.setText("改为口令红包");
				tvThree.setText("单个红包金额:0.2-5000元");
				isPublicRed = true;
			} else {
				tvOne.setText("发送口令红包,");
				tvTwo.setText("改为公众红包");
				tvThree.setText("单个红包金额:1-5000元");
				isPublicRed = false;
			}
			break;

		}
	}

	/**
	 * Shows a non-cancelable progress dialog, then posts the four inputs plus the merchant
	 * identity from AppContext.buinfo; the count travels as totalMall and the message as
	 * ProLanguage.
	 */
	private void sendRed() {
		new MyProgressDialog(SendRedFragment.this.getActivity());
		MyProgressDialog.show(SendRedFragment.this.getActivity(), "发送中...",
				false, null);
		RequestParams p = new RequestParams();
		if (isPublicRed) {
			p.put("redstyle", 1);
		} else {
			p.put("redstyle", 2);
		}
		p.put("totalMoney", Moeny);
		p.put("merchantShopIdentity", shopid);
		p.put("totalMall", Num);
		p.put("merchantIdentity", AppContext.buinfo.getMerchantIdentity());
		p.put("ProLanguage", shopin);
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.SendRedterface, p,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Success is decided by the "status" field of the JSON body, not the
							// HTTP code; the server's "message" is toasted in both branches.
							int code = response.getInt("status");
							String msg = response.getString("message");
							if (code == 200) {
								ToastShow.showMsg(getActivity(), msg);
								MyProgressDialog.stopProgressDlg();
								// Clears every input and tick so the next packet must be entered
								// from scratch; shopName is left as is and is overwritten by the
								// next shop pick.
								Moeny = null;
								shopid = null;
								Num = null;
								shopin = null;
								cbMoney.setChecked(false);
								cbRedNum.setChecked(false);
								cbShopIn.setChecked(false);
								cbRedShop.setChecked(false);
							} else {
								MyProgressDialog.stopProgressDlg();
								ToastShow.showMsg(getActivity(), msg);
								return;
							}

						} catch (Exception e) {
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Reached on network or HTTP errors; the progress dialog is closed so the
						// screen does not stay blocked.
						ToastShow.showMsg(getActivity(), "网络不给力！请稍后再试");
						MyProgressDialog.stopProgressDlg();
					}

				});
	}

	/**
	 * Posts the user identity, and on status 200 turns show_data.list into Shop objects (name plus
	 * int identity) and opens the picker with request code 3; otherwise it toasts the server
	 * message.
	 */
	private void selectShopList() {
		new MyProgressDialog(SendRedFragment.this.getActivity());
		MyProgressDialog.show(SendRedFragment.this.getActivity(), "请稍后...",
				true, null);
		RequestParams p = new RequestParams();
		p.put("userIdentity", AppContext.userinfo.getIdentity());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.ShopListiterface, p,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int code = response.getInt("status");
							if (code == 200) {
								// A fresh list each call, so a second download replaces the
								// earlier shops instead of appending to them.
								list = new ArrayList<Shop>();
								JSONArray jsonArray = response.getJSONObject(
										"show_data").getJSONArray("list");
								list.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									Shop s = new Shop();
									JSONObject jb = jsonArray.getJSONObject(i);
									s.setShopName(jb.getString("shopName"));
									s.setIdentity(jb.getInt("identity"));
									list.add(s);
								}
								MyProgressDialog.stopProgressDlg();
								Intent i = new Intent(getActivity(),
										SendRedShoplistActivity.class);
								// The cast selects the Serializable overload of putExtra.
								i.putExtra("shoplist", (Serializable) list);
								startActivityForResult(i, 3);
							} else {
								ToastShow.showMsg(SendRedFragment.this
										.getActivity(),
										response.getString("message"));
								MyProgressDialog.stopProgressDlg();
							}

						} catch (Exception e) {

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastShow.showMsg(SendRedFragment.this.getActivity(),
								"网络连接超时");
						MyProgressDialog.stopProgressDlg();
					}
				});

	}

	/**
	 * Posts totalMoney and redstyle; on status 200 it reads show_data.num as a string and opens
	 * the count screen with it as "maxnum" and the current count as prefill, request code 2.
	 */
	private void selectNum() {
		new MyProgressDialog(SendRedFragment.this.getActivity());
		MyProgressDialog.show(SendRedFragment.this.getActivity(), "请稍候",
				false, null);
		RequestParams p = new RequestParams();
		p.put("totalMoney", Moeny);
		if (isPublicRed) {
			p.put("redstyle", 1);
		} else {
			p.put("redstyle", 2);
		}
		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.SelectMaxNumiterface, p,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int code = response.getInt("status");
							if (code == 200) {
								MyProgressDialog.stopProgressDlg();
								String MaxNum = response.getJSONObject(
										"show_data").getString("num");
								// 限制最大红包个数弹出框
								Intent i = new Intent(getActivity(),
										SendRedNumActivity.class);
								i.putExtra("maxnum", MaxNum);
								if (!TextUtils.isEmpty(Num)) {
									i.putExtra("Code", Num);
								} else {
									i.putExtra("Code", "");
								}
								startActivityForResult(i, 2);
							} else {
								MyProgressDialog.stopProgressDlg();
								return;
							}

						} catch (Exception e) {

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// The message asks for the amount again, since the count query depends on
						// it.
						ToastShow.showMsg(SendRedFragment.this.getActivity(),
								"网络连接超时,请重新输入金额");
						MyProgressDialog.stopProgressDlg();
					}
				});
	}

	/**
	 * Dispatches on resultCode, not requestCode, so each child screen must return result code 1 to
	 * 4 matching its field; Activity.RESULT_OK (-1) and RESULT_CANCELED (0) match no case and
	 * leave the fields unchanged. Each branch reads the "data" extra, and an empty or null value
	 * unticks the box.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			Moeny = data.getExtras().getString("data");
			if (!TextUtils.isEmpty(Moeny)) {
				cbMoney.setChecked(true);
			} else {
				cbMoney.setChecked(false);
			}
			break;
		case 2:
			Num = data.getExtras().getString("data");
			if (!TextUtils.isEmpty(Num)) {
				cbRedNum.setChecked(true);
			} else {
				cbRedNum.setChecked(false);
			}
			break;
		case 3:
			shopid = data.getExtras().getString("data");
			// Only the shop result carries a second extra, the display name used in the
			// confirmation dialog.
			shopName = data.getExtras().getString("shopname");
			if (!TextUtils.isEmpty(shopid)) {
				cbRedShop.setChecked(true);
			} else {
				cbRedShop.setChecked(false);
			}
			break;
		case 4:
			shopin = data.getExtras().getString("data");
			if (!TextUtils.isEmpty(shopin)) {
				cbShopIn.setChecked(true);
			} else {
				cbShopIn.setChecked(false);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
