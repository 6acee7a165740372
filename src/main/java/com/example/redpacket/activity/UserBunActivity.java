/*
 * Shows the merchant center: onCreate fills the header from the global AppContext.userinfo and
 * AppContext.buinfo, and init wires each row to onClick. Most rows open another screen. The
 * password and income rows first post a request with AsyncHttpClient, parse the JSON reply and
 * only then move on; both use the static MyProgressDialog, which each branch of the handler must
 * stop. The income reply is written into AppContext.buinfo and three static lists on Constants
 * before the income screen is opened. ShareSDK is started in onCreate and stopped in onDestroy,
 * covering the share dialog's lifetime.
 */
package com.example.redpacket.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.LoginBeforeActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.entity.Userinfo;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CircleImageView;
import com.example.redpacket.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商户中心
 */
public class UserBunActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shops parsed from the latest successful shop-list reply; rebuilt on each request and handed
	 * to the shop list screen as an extra.
	 */
	List<Shop> list;
	private TextView tvTitle;
	private LinearLayout llBack;
	private LinearLayout llBunSet;
	CircleImageView circleImageView;
	private TextView tvNikeName;
	private TextView tvUserName;
	RelativeLayout rlIncome;
	RelativeLayout rlShoopSet;
	RelativeLayout rlShare;
	RelativeLayout rlHelps;
	RelativeLayout rlBind;
	TextView tvSendRed;
	TextView tvGetPwd;

	/**
	 * Only assigned when the user has an avatar path, so it stays null otherwise.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_bun);
		AppContext.initImageLoader(this);
		init();
		// With a path, the image address is Constants.HTTP plus that path, and the same
		// placeholder covers loading, an empty address and failure. With no path, the placeholder
		// is set as the view background instead.
		if (AppContext.userinfo.getUserUrl() != null) {
			mImageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.mipmap.user_topxing)
					// 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.mipmap.user_topxing)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.mipmap.user_topxing)
					// 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)
					// 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();
			mImageLoader.displayImage(Constants.HTTP
					+ AppContext.userinfo.getUserUrl(), circleImageView,
					options);
		} else {
			circleImageView.setBackgroundResource(R.mipmap.user_topxing);
		}
		// Paired with stopSDK in onDestroy so the share dialog can run while this screen is alive.
		ShareSDK.initSDK(this);
	}
	
	private void init() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_logout).setOnClickListener(this);

		llBunSet = (LinearLayout) findViewById(R.id.ll_user_bunset);
		llBunSet.setOnClickListener(this);
		circleImageView = (CircleImageView) findViewById(R.id.user_head_uportrait);
		tvNikeName = (TextView) findViewById(R.id.userp_nikename);
		tvUserName = (TextView) findViewById(R.id.userp_username);
		// Draws a grade badge to the right of the nickname; an unmatched grade gets no badge. The
		// grade name must not be null, because a switch on a null String throws
		// NullPointerException.
		switch (AppContext.buinfo.getGradeName()) {
		case "小红商":
			tvNikeName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.bun_min), null);
			break;

		case "小东家":
			tvNikeName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.bun_mid), null);
			break;

		case "大东家":
			tvNikeName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.bun_max), null);
			break;

		default:
			break;
		}
		
		// Empty values leave whatever text the layout supplies.
		if (!TextUtils.isEmpty(AppContext.userinfo.getNickName())) {
			tvNikeName.setText(AppContext.userinfo
					.getNickName());
		}
		if (!TextUtils.isEmpty(AppContext.userinfo.getUserName())) {
			tvUserName.setText("帐号:" + AppContext.userinfo.getUserName());
		}
		rlIncome = (RelativeLayout) findViewById(R.id.rl_user_income);
		rlShoopSet = (RelativeLayout) findViewById(R.id.rl_user_shopset);
		rlShare = (RelativeLayout) findViewById(R.id.rl_user_myshare);
		rlBind = (RelativeLayout) findViewById(R.id.rl_user_bind);
		rlBind.setOnClickListener(this);
		rlHelps = (RelativeLayout) findViewById(R.id.rl_user_helps);
		rlIncome.setOnClickListener(this);
		rlShoopSet.setOnClickListener(this);
		rlShare.setOnClickListener(this);
		rlHelps.setOnClickListener(this);
		
		tvSendRed = (TextView) findViewById(R.id.tv_sendred);
		tvGetPwd = (TextView) findViewById(R.id.tv_getpwd);
		tvSendRed.setOnClickListener(this);
		tvGetPwd.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_back:
			finish();
			break;
		// 退出登陆
		case R.id.tv_logout:
			CustomDialog customDialog = new CustomDialog.Builder(this)
					.setTitle("提示").setMessage("是否退出？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logout replaces both global objects with fresh empty ones and wipes
							// the saved settings, so the next launch finds no stored session.
							AppContext.userinfo=new Userinfo();
							AppContext.buinfo=new com.example.redpacket.entity.Buinfo();
							SharedPreferences sharedPreferences=getSharedPreferences("SETTING_Infos",0);
							sharedPreferences.edit().clear().apply();
							// The login entry screen is started before this one finishes, so the
							// task never lands back on the merchant center.
							startActivity(new Intent(UserBunActivity.this, LoginBeforeActivity.class));
							finish();
						}
					}).create();
			customDialog.show();

			break;
		// 商户设置
		case R.id.ll_user_bunset:
			Intent ibecombu=new Intent(this,BuSetActivity.class);
			startActivity(ibecombu);
			break;
			
		case R.id.tv_sendred:
			startActivity(new Intent(this, BunSendActivity.class));
			break;
			
		case R.id.tv_getpwd:
			// Fetches the merchant's shops first; navigation happens only in the response handler.
			selectShopList();
			break;
		// 账户收益
		case R.id.rl_user_income:
			// Loads the income figures, then opens the income screen from the handler.
			getBunIncomedata();
			break;
		// 我的绑定
		case R.id.rl_user_bind:
			Intent icxb=new Intent(this,BunBindListActivity.class);
			startActivity(icxb);
			break;
		// 店铺设置
		case R.id.rl_user_shopset:
			Intent iShopSet=new Intent(this,ShopSetActivity.class);
			startActivity(iShopSet);
			break;
		// 分享我的链接
		case R.id.rl_user_myshare:
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// Title, text, image and link are fixed; nothing user-specific is shared.
			oks.setTitle("全民摇红包");

			oks.setText("全民红包，等你参与~http://www.app-home.example/");

			oks.setImageUrl("http://img.app-home.example/images/hongbao.png");
			oks.setUrl("http://www.app-home.example/");
			oks.setTitleUrl("http://www.app-home.example/");
			// 启动分享GUI
			oks.show(this);
			break;
		// 帮助
		case R.id.rl_user_helps:
			Intent i = new Intent(UserBunActivity.this, HelpSuActivity.class);
			// Passes on the help address this screen itself received, or null if none was given.
			i.putExtra("helpurl", getIntent().getStringExtra("helpurl"));
			startActivity(i);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	private void selectShopList() {
		// The dialog is opened before the post and must be stopped in every branch below,
		// including the catch.
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "请稍后...", true, null);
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
							// Only status 200 is success; for example {status:200,
							// show_data:{list:[{shopName:"A",identity:3}]}} gives one Shop named A
							// with identity 3. Any other status shows the server's message.
							if (response.getInt("status") == 200) {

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
								Intent i = new Intent(UserBunActivity.this,PwdShoplistActivity.class);
								// The list is passed as a Serializable extra; isShow false is sent
								// along to the shop list screen.
								i.putExtra("shoplist", (Serializable) list);
								i.putExtra("isShow", false);
								startActivity(i);
							} else {
								ToastShow.showMsg(getApplication(),
										response.getString("message"));
								MyProgressDialog.stopProgressDlg();
							}
						} catch (Exception e) {
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getApplication(), "网络连接超时");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastShow.showMsg(getApplication(), "网络连接超时");
						MyProgressDialog.stopProgressDlg();
					}

				});

	}

	/** 商家收益 */
	private void getBunIncomedata() {
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "数据加载中...", false, null);
		RequestParams params = new RequestParams();
		params.put("uidentity", AppContext.userinfo.getIdentity());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.RedIncomeBunterface, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.e("income", response.toString());
						try {
							// The dialog is stopped before parsing, so the catch below stops it
							// again if parsing then fails.
							if (response.getInt("status") == 200) {
								MyProgressDialog.stopProgressDlg();
								if (!response.isNull("show_data")) {
									JSONObject j = response.getJSONObject("show_data");
									// The four numeric fields are required; a missing one throws
									// and skips both the list refill and the navigation.
									AppContext.buinfo.setRedEnvelopeNum(j.getInt("redEnvelopeNum"));
									AppContext.buinfo.setBindingNum(j.getInt("bindingNum"));
									AppContext.buinfo.setAmountProfit(j.getDouble("amountProfit"));
									AppContext.buinfo.setTotalamount(j.getDouble("totalamount"));

									// The three static lists are emptied before refilling so
									// repeated visits don't append onto old entries.
									Constants.bunGetReninfo.clear();
									Constants.bunGetReninfoMoney.clear();
									Constants.bunGetReninfoMoneyDate.clear();
									// Each array is optional; when it is absent or null its list
									// stays empty.
									if (!j.isNull("infoList")) {
										JSONArray jsonArray = response.getJSONObject("show_data").getJSONArray("infoList");
										for (int i = 0; i < jsonArray.length(); i++) {
											Constants.bunGetReninfo.add(jsonArray.getString(i));
										}
									}
									
									if (!j.isNull("infoMoneyList")) {
										JSONArray jso = response.getJSONObject("show_data").getJSONArray("infoMoneyList");
										for (int i = 0; i < jso.length(); i++) {
											Constants.bunGetReninfoMoney.add(jso.getString(i));
										}
									}
									
									if (!j.isNull("infoDateList")) {
										JSONArray jso = response.getJSONObject("show_data").getJSONArray("infoDateList");
										for (int i = 0; i < jso.length(); i++) {
											Constants.bunGetReninfoMoneyDate.add(jso.getString(i));
										}
									}

								}
								// Opened for every 200 reply, even one without show_data, in which
								// case buinfo keeps its earlier values.
								Intent intent=new Intent(UserBunActivity.this,BunIncomeActivity.class);
								startActivity(intent);
							} else {
								ToastShow.showMsg(getApplication(),
										response.getString("message"));
								MyProgressDialog.stopProgressDlg();
							}
						} catch (Exception e) {
							LogUtils.e("income", ""+e);
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
						MyProgressDialog.stopProgressDlg();
					}
				});
	}
}
