/*
 * Lets the user open one activity red packet whose details sit in the static Constants.aCRed,
 * which must be set before this screen starts. onCreate prepares the image loader for the shop
 * avatar, and init fills in the shop name and avatar. A tap on the packet image posts an open
 * request, and a status 200 reply hides the packet and shows the amount won. Every reply path
 * stops the progress dialog.
 */
package com.example.redpacket.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 开启红包
 * 
 */
public class OpenACRedActivity extends BaseActivity {

	// 设置标题栏
	private LinearLayout llBack;
	private TextView tvTitle;

	private TextView shopIn;
	private TextView oPenMoney;
	/** 经销商头像 **/
	ImageView shopUrl;
	/** 红包 */
	private ImageView ivOpenacRed;

	// 控制器
	private ImageLoader mImageLoader;
	/**
	 * Used for the avatar load: shop_mybg is shown while loading, for an empty URI and on failure.
	 * Images are cached in memory and on disk and decoded as RGB_565, at two bytes per pixel.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_acred);

		// 1、初始化图片加载器
		AppContext.initImageLoader(this);
		// 2、获得图片加载器实例
		mImageLoader = ImageLoader.getInstance();
		// 3、图片显示选项的设置
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.shop_mybg)
				.showImageForEmptyUri(R.mipmap.shop_mybg)
				.showImageOnFail(R.mipmap.shop_mybg)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// Runs after the loader and options are ready, because init starts the avatar load right
		// away.
		init();
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.ll_tBack);
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
		tvTitle.setText("活动红包");

		shopIn = (TextView) findViewById(R.id.openac_red_in);
		shopUrl = (ImageView) findViewById(R.id.openac_red_shopurl);
		ivOpenacRed = (ImageView) findViewById(R.id.openac_red);
		oPenMoney = (TextView) findViewById(R.id.openac_red_money);

		// The shop image path from aCRed is joined to Constants.HTTP to form the full address.
		mImageLoader.displayImage(Constants.HTTP + Constants.aCRed.getShopUrl(), shopUrl, options);

		shopIn.setText(Constants.aCRed.getShopName());
		ivOpenacRed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openacRed();
			}
		});

	}

	// 开启红包
	private void openacRed() {
		new MyProgressDialog(OpenACRedActivity.this);
		MyProgressDialog.show(OpenACRedActivity.this, "", true, null);
		// Sends the user's identity together with the packet's identity and table, all read from
		// Constants.aCRed.
		RequestParams params = new RequestParams();
		params.put("uidentity", AppContext.userinfo.getIdentity());
		params.put("redPacketsIdentity", Constants.aCRed.getRedPacketsIdentity());
		params.put("table", Constants.aCRed.getTable());
		params.put("remove", 1);

		AsyncHttpClient clien = AsynUtil.getClient();
		clien.post(Constants.OpenACRedcterface, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("status") == 200) {
						MyProgressDialog.stopProgressDlg();
						((View) ivOpenacRed.getParent()).setVisibility(View.INVISIBLE);
						oPenMoney.setVisibility(View.VISIBLE);
						oPenMoney.setText(response.getJSONObject("show_data").getString("money") + "元");
					} else if (response.getInt("status") == 400) {

						MyProgressDialog.stopProgressDlg();
					} else {

						MyProgressDialog.stopProgressDlg();
					}

				} catch (Exception e) {
					// Any parse failure, such as a 200 reply without show_data or money, is
					// reported with the same timeout toast as a network failure.
					MyProgressDialog.stopProgressDlg();
					ToastShow.showMsg(getApplicationContext(), "网络连接超时");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");

			}
		});

	}

}
