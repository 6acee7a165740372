/*
 * Result screen for an opened red packet, built only from the string extras "money", "shopName",
 * "mLation", "url" and "js" of the launching Intent. onCreate calls AppContext.initImageLoader
 * before taking the shared ImageLoader instance, then init fills the views and loads the shop
 * image.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class OpenPctivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llBack;
	private TextView tvTitle, tvMoeny, tvShopName, tvLation, tvIntro;
	private ImageView ivUrl;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_pctivity);
		AppContext.initImageLoader(this);
		mImageLoader = ImageLoader.getInstance();
		// R.mipmap.no_bun_def stands in while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.no_bun_def)
				.showImageForEmptyUri(R.mipmap.no_bun_def)
				.showImageOnFail(R.mipmap.no_bun_def).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		init();

	}

	private void init() {
		Intent i = getIntent();
		ivUrl = (ImageView) findViewById(R.id.iv_open_p_url);
		tvMoeny = (TextView) findViewById(R.id.tv_openafter_money);
		tvShopName = (TextView) findViewById(R.id.tv_open_after_shopname);
		tvLation = (TextView) findViewById(R.id.tv_openafter_in);
		tvIntro = (TextView) findViewById(R.id.tv_openafter_i);

		// getStringExtra returns null for a missing key, and string concatenation would then show
		// "null元".
		tvMoeny.setText(i.getStringExtra("money") + "元");
		tvShopName.setText("由" + i.getStringExtra("shopName") + "提供");
		tvLation.setText(i.getStringExtra("mLation"));
		// The url extra is a relative path, so Constants.HTTP is prefixed to it.
		mImageLoader.displayImage(Constants.HTTP + i.getStringExtra("url"), ivUrl,
				options);
		tvIntro.setText(i.getStringExtra("js"));
		llBack = (LinearLayout) findViewById(R.id.ll_tBack);
		tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
		tvTitle.setText("拆红包");
		llBack.setOnClickListener(this);
	}

	/**
	 * Only the back bar is registered with this listener, so ll_tBack is the only id that reaches
	 * this switch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tBack:
			finish();
			break;

		default:
			break;
		}
	}

}
