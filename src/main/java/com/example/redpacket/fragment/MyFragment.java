/*
 * Runs two actions from this screen: one image opens the personal page, and the other checks the
 * user's merchant status with the server. The merchant check posts the user's identity to an audit
 * endpoint. Depending on the reply, it shows a toast, opens the application screen, offers an
 * application dialog, or chains into selectBun. selectBun loads merchant details into
 * AppContext.buinfo and then opens the merchant page. A progress dialog is shown when the first
 * request starts, and the reply branches below stop it. Both requests also write shared static
 * state in Constants.mysetone and in AppContext.userinfo or buinfo.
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
import android.widget.ImageView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.activity.ApplayForActivity;
import com.example.redpacket.activity.UserBunActivity;
import com.example.redpacket.activity.UserPersonActivity;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {
	ImageView ivBun, ivPerson;
	/**
	 * Audit state string from the last status-200 audit reply, compared against "1", "2" and "3"
	 * inside the callback.
	 */
	String auditState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, null);
		init(view);
		return view;
	}

	/**
	 * Both images report to this fragment's onClick, which picks the action by view id.
	 */
	private void init(View view) {
		ivBun = (ImageView) view.findViewById(R.id.iv_userf_bun);
		ivPerson = (ImageView) view.findViewById(R.id.iv_userf_persion);
		ivPerson.setOnClickListener(this);
		ivBun.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_userf_persion:
			Intent i = new Intent(getActivity(), UserPersonActivity.class);
			// The opened screen receives a help page address under the extra key helpurl.
			i.putExtra("helpurl", "http://www.app-help.example/personal_help/index.html");
			startActivity(i);

			break;

		case R.id.iv_userf_bun:
			seletBecomBu();

			break;
		}

	}

	/**
	 * The progress dialog shown here stays up across the request and, for state "1", across the
	 * chained selectBun request as well.
	 */
	private void seletBecomBu() {
		new MyProgressDialog(getActivity());
		MyProgressDialog
				.show(getActivity(), "", false, null);
		RequestParams p = new RequestParams();
		// The audit endpoint takes the identity under userId, while selectBun sends the same value
		// under userIdentity.
		p.put("userId", AppContext.userinfo.getIdentity());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.BecomeBuSeIterface, p,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							LogUtils.e("select", response.toString());
							// Only a status of 200 reads audit data; any other status goes to the
							// else branch below, which offers the application notice dialog.
							if (response.getInt("status") == 200) {
								Constants.mysetone=false;
								JSONObject j=response.getJSONObject("show_data");
								// Reads show_data.isAuditing.isAuditing as a string; a missing key
								// throws JSONException, which the catch below turns into the
								// failure toast.
								auditState =j.getJSONObject("isAuditing").getString("isAuditing");
								
								if ("3".equals(auditState)) {
									ToastShow.showMsg(getActivity(), "正在处理...");
									 MyProgressDialog.stopProgressDlg();

								} else if("2".equals(auditState)){
									Intent ibun = new Intent(getActivity(),
											ApplayForActivity.class);
									startActivity(ibun);
									 MyProgressDialog.stopProgressDlg();

								}else if("1".equals(auditState)){
									// State "1" marks the user as merchant level 2 locally and
									// leaves the progress dialog up, because selectBun stops it in
									// every one of its outcomes.
									AppContext.userinfo.setIsMerchant(2);
									selectBun();
								}
							} else {

								 MyProgressDialog.stopProgressDlg();
								// mysetone becomes true on this branch and on network failure, and
								// false on a status-200 reply.
								Constants.mysetone=true;
								CustomDialog.Builder builder = new CustomDialog.Builder(
										getActivity());
								// Tells the user that after becoming a merchant the first recharge
								// may not be below 500 yuan, and asks whether to continue.
								builder.setMessage("申请成为商家后，首次充值金额不得低于\n500元\n"
										+ "是否继续申请");
								builder.setTitle("申请需知");

								// Confirming opens the application screen; cancelling only closes
								// the dialog.
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												Intent ibun = new Intent(
														getActivity(),
														ApplayForActivity.class);
												startActivity(ibun);
												dialog.dismiss();
											}
										});

								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();

											}
										});
								builder.create().show();
							}
						} catch (Exception e) {
							// Any exception from reading the reply lands here, so the dialog is
							// stopped and the failure toast shown.
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getActivity(), "查询失败，稍后再试！");
							
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// A network or HTTP error sets the same flag as the non-200 branch, then
						// stops the dialog and shows the failure toast.
						Constants.mysetone=true;
						 MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getActivity(), "查询失败，稍后再试！");
						
					}

				});

	}

	/**
	 * Loads the merchant record for the current identity and opens the merchant page; every path
	 * below stops the progress dialog started in seletBecomBu.
	 */
	private void selectBun() {
		RequestParams p = new RequestParams();
		p.put("userIdentity", AppContext.userinfo.getIdentity());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.SelectBunInfoterface, p,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int code = response.getInt("status");
							LogUtils.e("aaaa", response.toString());
							if (code == 200) {
								// isNull is true both for an absent list key and for a JSON null,
								// and either case falls to the failure toast.
								if(!response.getJSONObject("show_data").isNull("list")){
								JSONObject jsonObject = response
										.getJSONObject("show_data").getJSONObject("list");
								
									// Fields are copied one at a time; if a later getInt,
									// getString or getDouble throws, the values already written to
									// AppContext.buinfo stay changed.
									AppContext.buinfo.setMerchantIdentity(jsonObject
											.getInt("identity"));
									AppContext.buinfo.setMerchantName(jsonObject
											.getString("merchantName"));
									AppContext.buinfo
											.setMerchantAppellation(jsonObject
													.getString("merchantAppellation"));
									AppContext.buinfo
											.setMerchantPhone(jsonObject
													.getString("merchantphone"));
									AppContext.buinfo
											.setDetailedAddress(jsonObject
													.getString("detailedAddress"));

									AppContext.buinfo
											.setTotalamount(jsonObject
													.getDouble("Totalamount"));
									AppContext.buinfo
											.setMerchantText(jsonObject
													.getString("merchantText"));
									AppContext.buinfo.setGradeName(jsonObject.getString("gradeName"));
									
									// Empty image URLs are skipped and order is kept, so if only
									// merchantUrl1 and merchantUrl3 are set the list is [url1,
									// url3], holding 0 to 3 entries.
									final ArrayList<String> url=new ArrayList<String>();
									if(!TextUtils.isEmpty(jsonObject.getString("merchantUrl1"))){
										url.add(jsonObject.getString("merchantUrl1"));
									}
									if(!TextUtils.isEmpty(jsonObject.getString("merchantUrl2"))){
										url.add(jsonObject.getString("merchantUrl2"));
									}
									if(!TextUtils.isEmpty(jsonObject.getString("merchantUrl3"))){
										url.add(jsonObject.getString("merchantUrl3"));
									}
									AppContext.buinfo.setUrlList(url);
									// The dialog is stopped before the merchant page starts, and
									// that page also gets a helpurl extra.
									MyProgressDialog.stopProgressDlg();
									Intent ibecombu = new Intent(getActivity(),
											UserBunActivity.class);
									ibecombu.putExtra("helpurl", "http://www.app-help.example/shops_help/index.html");
									startActivity(ibecombu);

								
								}else{
									MyProgressDialog.stopProgressDlg();
									ToastShow.showMsg(getActivity(), "查询失败，稍后再试！");
								}

							} else {
								 // A non-200 status only closes the dialog, with no message shown.
								 MyProgressDialog.stopProgressDlg();
							}
						} catch (Exception e) {
							 MyProgressDialog.stopProgressDlg();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Unlike the audit request, a failure here shows a timeout message rather
						// than the retry message.
						ToastShow.showMsg(getActivity(), "网络连接超时");
						 MyProgressDialog.stopProgressDlg();
					}

				});
	}
}
