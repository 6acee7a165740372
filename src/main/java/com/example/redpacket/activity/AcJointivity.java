/*
 * Collects three inputs for a merchant's joint sponsorship of an event (an amount, a red-packet
 * count and a shop) and posts them to the server. Each input is picked in another activity started
 * for a result. onActivityResult stores the returned string in a field and ticks the matching
 * CheckBox, so the boxes act as the completion flags that onClick checks. The count can be
 * requested only after the amount box is ticked, because selectNum sends the amount to the server
 * to get the largest allowed count. Submitting runs sponsor only when all three boxes are ticked.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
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
 * 联合赞助
 * 
 */
public class AcJointivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout llBack;
	private TextView tvTitle;
	
	/**
	 * These boxes are not used as direct input; onActivityResult ticks or clears them to mark
	 * whether the matching value has come back.
	 */
	CheckBox cbMoney;
	CheckBox cbShop;
	CheckBox cbNum;
	
	RelativeLayout rlShop;
	RelativeLayout rlMoney;
	RelativeLayout rlNum;
	
	Button buzz;
	
	/**
	 * Amount string returned with result code 1; it is sent both to selectNum and as sponsorMoney.
	 */
	String Moeny;
	/**
	 * Count string returned with result code 2; it is sent as redEnvelopeNumber.
	 */
	String Num;
	
	/**
	 * Shop identity, as a string, returned from the shop picker with result code 3; it is sent as
	 * merchantShopIdentity.
	 */
	String shopid;
	
	String shopin;
	
	String shopName;
	/**
	 * Rebuilt on each successful shop-list load and passed, serialized, to the picker.
	 */
	List<Shop> list;
	
	int eventId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_jointivity);
		// The launching intent carries the event id as a string extra. Integer.parseInt throws if
		// that extra is absent or is not a decimal integer.
		eventId=Integer.parseInt(getIntent().getStringExtra("id"));
		init();
	}
	/**
	 * 初始化数据
	 */
	private void init() {
		llBack=(LinearLayout)findViewById(R.id.ll_tBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle=(TextView)findViewById(R.id.tv_dhttitle);
		tvTitle.setText("商家赞助");
		rlShop=(RelativeLayout)findViewById(R.id.rl_bun_seleshop);
		rlMoney=(RelativeLayout)findViewById(R.id.rl_bun_money);
		rlNum=(RelativeLayout)findViewById(R.id.rl_bun_num);
		
		// The three rows and the submit button share this activity's onClick, which dispatches on
		// the view id.
		rlNum.setOnClickListener(this);
		rlMoney.setOnClickListener(this);
		rlShop.setOnClickListener(this);
		
		cbMoney=(CheckBox)findViewById(R.id.buncb_moeny);
		cbShop=(CheckBox)findViewById(R.id.buncb_shop);
		cbNum=(CheckBox)findViewById(R.id.buncb_num);
		
		buzz=(Button)findViewById(R.id.bu_ac_zz);
		
		buzz.setOnClickListener(this);
	}
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bun_seleshop://选择商家列表 
			selectShopList();
			break;
		case R.id.rl_bun_money://输入联合赞助金额
			Intent iM=new Intent(AcJointivity.this, SendRedMActivity.class);
			// Opens the amount editor; onActivityResult reads its answer under result code 1.
			iM.putExtra("code", "1");
			startActivityForResult(iM, 1);
			break;
		case R.id.rl_bun_num://求输入最大个数
			// The count lookup needs Moeny, so it stays blocked until an amount has come back and
			// ticked cbMoney.
			if(!cbMoney.isChecked()){
				ToastShow.showMsg(AcJointivity.this, "请先输入红包金额");
			}else{
				selectNum();
			}
			
			break;
		case R.id.bu_ac_zz:
			// All three flags must be set; otherwise nothing is sent and a toast is shown instead.
			if(cbMoney.isChecked()&&cbNum.isChecked()&&cbShop.isChecked()){
				sponsor();
			}else{
				ToastShow.showMsg(AcJointivity.this, "输入有误");
			}
			break;
		}
	}
	/**
	 * 联合赞助
	 */
	private void sponsor() {
		new MyProgressDialog(AcJointivity.this);
		// The progress dialog is shown through static calls, and each callback branch below closes
		// it with stopProgressDlg.
		MyProgressDialog.show(AcJointivity.this, null, false, null);
		RequestParams p=new RequestParams();
		// The merchant identity comes from the app-wide AppContext.buinfo; the other values come
		// from this screen's fields.
		p.put("eventIdentity", eventId);
		p.put("merchantIdentity", AppContext.buinfo.getMerchantIdentity());
		p.put("merchantShopIdentity", shopid);
		p.put("sponsorMoney", Moeny);
		p.put("redEnvelopeNumber", Num);
		
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.ACSZZIcterface, p, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The HTTP call can succeed while the body's status reports a failure. Only
					// status 200 closes the screen; any other status shows the server message and
					// keeps the inputs for another try.
					if(response.getInt("status")==200){
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
						MyProgressDialog.stopProgressDlg();
						finish();
					}else{
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
						MyProgressDialog.stopProgressDlg();
					}
				} catch (Exception e) {
					// A body without status or message lands here and is reported the same way as
					// a network error.
					MyProgressDialog.stopProgressDlg();
					ToastShow.showMsg(getApplicationContext(), "网络错误，请稍后再试");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(getApplicationContext(), "网络错误，请稍后再试");
			}
		});
		
	}
	/**
	 * 选择商家列表
	 */
	private void selectShopList() {
		new MyProgressDialog(AcJointivity.this);
		MyProgressDialog.show(AcJointivity.this, "请稍后...", true, null);
		RequestParams p=new RequestParams();
		
		// The shop list is requested for the logged-in user taken from AppContext.userinfo.
		p.put("userIdentity", AppContext.userinfo.getIdentity());
		
		AsyncHttpClient client=AsynUtil.getClient();
		client.post(Constants.ShopListiterface, p, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.getInt("status")==200){
						// A fresh list is created for each response, so shops from an earlier load
						// never carry over.
						list=new ArrayList<Shop>();
						JSONObject jo=response.getJSONObject("show_data");
						JSONArray jsonArray = jo.getJSONArray("list");
						list.clear();
						
						// Each JSON item keeps only shopName and identity. For example,
						// {"shopName":"A","identity":7} becomes a Shop named A with identity 7.
						for (int i = 0; i < jsonArray.length(); i++) {
							Shop s=null;
							s=new Shop();
							JSONObject jb=jsonArray.getJSONObject(i);
							
							s.setShopName(jb.getString("shopName"));
							s.setIdentity(jb.getInt("identity"));
							list.add(s);
						}
						MyProgressDialog.stopProgressDlg();
						Intent i=new Intent(getApplicationContext(), SendRedShoplistActivity.class);
						i.putExtra("shoplist", (Serializable)list);
						// Request code 3; the chosen shop comes back with result code 3 in
						// onActivityResult.
						startActivityForResult(i, 3);
					}else{
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
						MyProgressDialog.stopProgressDlg();
					}
				} catch (Exception e) {
					ToastShow.showMsg(getApplicationContext(), "网络连接超时");
					MyProgressDialog.stopProgressDlg();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
				MyProgressDialog.stopProgressDlg();
			}
		});
		
	}
	
	/**
	 * 按金额查询红包最大个数
	 */
	private void selectNum() {
		new MyProgressDialog(AcJointivity.this);
		MyProgressDialog.show(AcJointivity.this, "请稍候", false, null);
		RequestParams p=new RequestParams();
		// Asks the server for the largest number of packets the entered amount allows; redstyle is
		// always sent as 1.
		p.put("totalMoney", Moeny);
		p.put("redstyle", 1);
		
		AsyncHttpClient c=AsynUtil.getClient();
		c.post(Constants.SelectMaxNumiterface, p, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				try {
					if(response.getInt("status")==200){
						MyProgressDialog.stopProgressDlg();
						
						JSONObject jo=response.getJSONObject("show_data");
						// The count is read as a string and handed on as the maxnum extra without
						// parsing.
						String MaxNum = jo.getString("num");
						
						Intent i=new Intent(getApplication(), SendRedNumActivity.class);
						i.putExtra("maxnum", MaxNum);
						
						startActivityForResult(i, 2);
						
					}else{
						MyProgressDialog.stopProgressDlg();
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplication(), "网络连接超时,请重新输入金额");
				MyProgressDialog.stopProgressDlg();
			}
		});
	}
	
	/**
	 * 接收金额、数量、商家三个选择结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on resultCode, not requestCode, so the child screens must return 1, 2 or 3
		// as their result code. Any other code leaves all fields unchanged, including the
		// framework's cancel and OK codes.
		switch (resultCode) {
		case 1://金额
			Moeny = data.getExtras().getString("data");
			// An empty or null string clears the flag, so returning nothing from the editor blocks
			// both the count lookup and submission.
			if(!TextUtils.isEmpty(Moeny)){
				cbMoney.setChecked(true);
			}else{
				cbMoney.setChecked(false);
			}
			break;
		case 2://数量
			Num = data.getExtras().getString("data");
			if(!TextUtils.isEmpty(Num)){
				cbNum.setChecked(true);
			}else{
				cbNum.setChecked(false);
			}
			break;
		case 3://商家
			shopid = data.getExtras().getString("data");
			shopName=data.getExtras().getString("shopname");
			// The shop flag depends only on shopid.
			if(!TextUtils.isEmpty(shopid)){
				cbShop.setChecked(true);
			}else{
				cbShop.setChecked(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
