/*
 * Collects the inputs for a public red packet (amount, count, slogan, shop) through popups, then
 * posts them to the server when the send button is tapped. Confirming an amount starts a chain:
 * selectBalance posts it, and on status 200 selectNum fetches the maximum packet count into
 * MaxNum, which the count popup later receives. Popup callbacks write the string fields that
 * sendRed checks and sends. One popupWindow field holds whichever popup is current, and changeW
 * dims the activity while it is shown and restores the dim level on dismiss. The count popup
 * refuses to open until an amount has been entered.
 */
package com.example.redpacket.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.Paypopw;
import com.example.redpacket.utils.SendRedNumpop;
import com.example.redpacket.utils.ShenRedpopw;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.utils.cshoptpopw;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendPublicFragment extends Fragment implements OnClickListener{

	private TextView tvsendMoney,tvNum,tvAdv,tvsend,tvshopName;
	/**
	 * Filled by popup callbacks and server responses; sendRed needs sendMoney, shopId, totalMall
	 * and ProLanguage to be non-empty, while MaxNum is only passed on to the count popup.
	 */
	String  MaxNum,totalMall,ProLanguage,shopId,sendMoney;
	/**
	 * Replaced each time a popup opens, so changeW must run after the assignment or the dismiss
	 * listener would attach to the previous popup.
	 */
	PopupWindow popupWindow;
	/**
	 * Rebuilt by each successful shop list response and handed to showPop.
	 */
	private  ArrayList<Shop> list;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_send_public,null);
		init(view);
		return view;
	}
	private void init(View view) {
		tvsendMoney=(TextView)view.findViewById(R.id.tv_send_p_moeny);
		tvNum=(TextView)view.findViewById(R.id.tv_send_p_num);
		tvAdv=(TextView)view.findViewById(R.id.tv_send_p_adv);
		tvshopName=(TextView)view.findViewById(R.id.tv_send_p_shop);
		tvsend=(TextView)view.findViewById(R.id.tv_send_p_send);
		tvsend.setOnClickListener(this);
		tvshopName.setOnClickListener(this);
		tvsendMoney.setOnClickListener(this);
		tvAdv.setOnClickListener(this);
		tvNum.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each tappable field opens its own popup, except the shop field, which first loads the
		// shop list, and the send button, which posts the form.
		switch (v.getId()) {
		case R.id.tv_send_p_moeny:
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View mMenuView = inflater.inflate(R.layout.rechargemoney, null);
			popupWindow = new Paypopw(getActivity(), mMenuView, new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.iv_rec_pop_sure:
						EditText e = (EditText) mMenuView
								.findViewById(R.id.et_rec_pop_money);
						// An empty amount shows a toast and returns before dismiss, so the popup
						// stays open for another try.
						sendMoney=e.getText().toString().trim();
						if(TextUtils.isEmpty(sendMoney)){
							ToastShow.showMsg(getActivity(), "请输入金额");
							return;
						}
						// The balance request runs asynchronously; the popup is dismissed at once,
						// and its dismiss listener from changeW restores the window alpha.
						selectBalance();
						popupWindow.dismiss();
						break;
					}
				}
			});
			// All popups are anchored to the rl_sendred_p view of the host activity and centered
			// on it.
			popupWindow.showAtLocation((View) getActivity().findViewById(R.id.rl_sendred_p), Gravity.CENTER, 0, 0);
			changeW();
			break;
			
		case R.id.tv_send_p_num:
			// Only sendMoney is checked here; MaxNum holds whatever the last successful selectNum
			// stored.
			if(TextUtils.isEmpty(sendMoney)){
				ToastShow.showMsg(getActivity(), "请先输入红包金额");
				return;
			}
			popupWindow = new SendRedNumpop(getActivity(), MaxNum,
					new SendRedNumpop.CallBack() {

						@Override
						public void callBack(String sendNum) {
							totalMall=sendNum;
						}
					});
			popupWindow.showAtLocation((View) getActivity().findViewById(R.id.rl_sendred_p), Gravity.CENTER, 0, 0);
			changeW();
			break;
			
		case R.id.tv_send_p_shop:
			// getdata opens the shop popup itself once the response arrives; its return value is
			// not used here.
			getdata();
			break;
			
		case R.id.tv_send_p_adv:
			popupWindow = new ShenRedpopw(getActivity(), "请输入宣传语",
					new ShenRedpopw.CallBack() {
						@Override
						public void callBack(String edText) {
							ProLanguage=edText;
						}
					});
			popupWindow.showAtLocation((View) getActivity().findViewById(R.id.rl_sendred_p), Gravity.CENTER, 0, 0);
			changeW();
			break;
		case R.id.tv_send_p_send:
			sendRed();
			break;
		}
	}
	private void sendRed() {
		// MaxNum is not checked; any of the four fields still null or empty blocks the request.
		if(TextUtils.isEmpty(sendMoney)||TextUtils.isEmpty(shopId)||TextUtils.isEmpty(totalMall)||TextUtils.isEmpty(ProLanguage)){
			ToastShow.showMsg(getActivity(), "输入不合规范！");
			return;
		}
		MyProgressDialog dlg = new MyProgressDialog(getActivity());
		dlg.show(getActivity(), "发送中...", false, null);
		RequestParams p=new RequestParams();
		p.put("redstyle", 1);
		p.put("totalMoney", sendMoney);
		p.put("merchantShopIdentity", shopId);
		p.put("totalMall", totalMall);
		// The merchant identity comes from the shared AppContext.buinfo, not from this form.
		p.put("merchantIdentity", AppContext.buinfo.getMerchantIdentity());
		p.put("ProLanguage", ProLanguage);
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.SendRedterface, p, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code=response.getInt("status");
					String msg=response.getString("message");
					// Both branches show the server message and close the progress dialog; only
					// the order of the two calls differs.
					if(code==200){
						ToastShow.showMsg(getActivity(), msg);
						MyProgressDialog.stopProgressDlg();
					}else{
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getActivity(), msg);
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getActivity(), "网络不给力！请稍后再试");
				MyProgressDialog.stopProgressDlg();
			}
			
		});
	}
	//请求服态二，选择余额要用多少红包
		private void selectBalance() {
			// On status 200 this dialog is not closed here; it stays up until selectNum's response
			// closes it.
			MyProgressDialog dlg = new MyProgressDialog(getActivity());
			dlg.show(getActivity(), "请稍后...", false, null);
			RequestParams p=new RequestParams();
			p.put("userIdentity", AppContext.userinfo.getIdentity());
			p.put("totalMoney", sendMoney);
			AsyncHttpClient client = AsynUtil.getClient();
			client.post(Constants.SelectBalanceiterface, p, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						int code=response.getInt("status");
						String msg=response.getString("message");
						if(code==200){
							ToastShow.showMsg(getActivity(), msg);
							// Chains the max-count request only after the balance check succeeds,
							// so MaxNum is refreshed only for an accepted amount.
							selectNum();
						}else{
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getActivity(), msg);
						}
					} catch (Exception e) {
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					ToastShow.showMsg(getActivity(), "网络不给力！请稍后再试");
					MyProgressDialog.stopProgressDlg();
				}
			});
		}
	//请求状态三根据输入金额获取最大红包数请求接口
	private void selectNum() {
		// No dialog is shown here; this relies on the dialog opened by selectBalance and stops it
		// in every handler branch.
		RequestParams p=new RequestParams();
		p.put("totalMoney", sendMoney);
		AsyncHttpClient  c=AsynUtil.getClient();
		c.post(Constants.SelectMaxNumiterface, p, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code=response.getInt("status");
					if(code==200){
						MyProgressDialog.stopProgressDlg();
						JSONObject j=response.getJSONObject("show_data");
						// Stored as a string, exactly as the server sends it, for SendRedNumpop.
						MaxNum=j.getString("num");
					}else{
						MyProgressDialog.stopProgressDlg();
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getActivity(), "网络连接超时,请重新输入金额");
				MyProgressDialog.stopProgressDlg();
			}
		});
	}
	/**
	 * Sets the activity window alpha to 0.3 while the current popup is visible and back to 1 when
	 * it is dismissed.
	 */
	private void changeW() {
		android.view.WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = 0.3f;
		getActivity().getWindow().setAttributes(lp);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				android.view.WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
	}
	//店铺列表接口
	private List<Shop> getdata() {
		MyProgressDialog dlg = new MyProgressDialog(getActivity());
		dlg.show(getActivity(), "请稍后...", true, null);
		RequestParams p=new RequestParams();
		p.put("userIdentity", AppContext.userinfo.getIdentity());
		// Only the first page of up to 10 shops is requested, so the popup can list no more than
		// 10.
		p.put("page_size", 10);
		p.put("p", 1);
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.ShopListiterface, p, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code=response.getInt("status");
					if(code==200){
						// A fresh list is built on every success, so shops from earlier responses
						// never remain.
						list = new ArrayList<Shop>();
						JSONObject j=response.getJSONObject("show_data");
						JSONArray jsonArray=j.getJSONArray("list");
						list.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							Shop s = new Shop();
							JSONObject jb = jsonArray.getJSONObject(i);
							s.setShopName(jb.getString("shopName"));
							// Identity is read as an int; showPop's callback turns it into the
							// string kept in shopId.
							s.setIdentity(jb.getInt("identity"));
							list.add(s);
						}
						// The popup is built from the list just filled, before the progress dialog
						// is stopped.
						showPop();
						MyProgressDialog.stopProgressDlg();
					}else{
						ToastShow.showMsg(getActivity(), response.getString("message"));
						MyProgressDialog.stopProgressDlg();
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getActivity(), "网络连接超时");
				MyProgressDialog.stopProgressDlg();
			}
		});
		// Returns as soon as the request is queued, before any response, so the value is the list
		// from an earlier successful call, or null on the first call.
		return list;
	}
	public void showPop(){
		popupWindow = new cshoptpopw(getActivity(),list,
				new cshoptpopw.CallBack() {
					@Override
					public void callBack(Shop shop) {
						// Turns the int identity into its decimal string, for example 42 becomes
						// "42", which sendRed posts as merchantShopIdentity.
						shopId=shop.getIdentity()+"";
					}

				});
		popupWindow.showAtLocation((View) getActivity().findViewById(R.id.rl_sendred_p), Gravity.CENTER, 0, 0);
		changeW();
	}
	
	}
