/*
 * Shows one shop from Constants.shoplist, chosen by the index string passed in the "po" extra. The
 * fields are refilled in onResume, so changes made on the edit screen appear on return. The
 * buttons open ShopSetChangeActivity with the same index and ChildLoginActivity with the shop's
 * identity.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.ChildLoginActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ShopDetActivity extends BaseActivity implements OnClickListener {
	private LinearLayout llBack, llChangeshop;
	private ImageView shopPic;
	private TextView tvBushpname, tvBuin, tvBuno, tvTitle, tvBuadd;
	Button buGetPwd;
	/**
	 * Kept as the string received and parsed on each use. A missing or non-numeric extra makes
	 * Integer.parseInt throw as soon as onResume runs.
	 */
	String shopPosition;// 店铺在列表中的位置
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopdet_det);
		AppContext.initImageLoader(this);
		mImageLoader = ImageLoader.getInstance();
		// The shopdet image is used as the placeholder while loading, for an empty URI and on
		// failure.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.shopdet)
				.showImageForEmptyUri(R.mipmap.shopdet)
				.showImageOnFail(R.mipmap.shopdet).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		init();
	}

	private void init() {
		shopPic = (ImageView) findViewById(R.id.iv_shopdet_pic);
		llBack = (LinearLayout) findViewById(R.id.ll_shopdet_c);
		llChangeshop = (LinearLayout) findViewById(R.id.ll_change_shopdet);
		llChangeshop.setOnClickListener(this);
		llBack.setOnClickListener(this);

		shopPosition = getIntent().getStringExtra("po");
		tvBushpname = (TextView) findViewById(R.id.shopsetdet_name);
		tvBuno = (TextView) findViewById(R.id.shopsetdet_phone);
		tvBuadd = (TextView) findViewById(R.id.shopsetdet_add);
		tvBuin = (TextView) findViewById(R.id.shopsetdet_in);
		buGetPwd = (Button) findViewById(R.id.bu_getpwd);
		buGetPwd.setOnClickListener(this);
	}

	/**
	 * Runs on first display and again on each return, for example after editing in
	 * ShopSetChangeActivity. Every field is re-read from the shared list entry at that index.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tvBuin.setText(Constants.shoplist
				.get(Integer.parseInt(shopPosition)).getShopIntroduction());
		tvBuadd.setText(Constants.shoplist
				.get(Integer.parseInt(shopPosition)).getShopAddress());
		tvBuno.setText(Constants.shoplist
				.get(Integer.parseInt(shopPosition)).getContactPhone());
		tvBushpname.setText(Constants.shoplist
				.get(Integer.parseInt(shopPosition)).getShopName());
		mImageLoader.displayImage(Constants.HTTP
				+ Constants.shoplist
						.get(Integer.parseInt(shopPosition)).getShopUrl(),
				shopPic, options);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_shopdet_c:
			this.finish();
			break;
		case R.id.ll_change_shopdet:
			Intent i = new Intent(ShopDetActivity.this,
					ShopSetChangeActivity.class);
			// Passes the same index string onward, but under the key "pos" rather than "po".
			i.putExtra("pos", shopPosition);
			startActivity(i);
			break;
		case R.id.bu_getpwd:
			Intent ipwd = new Intent(ShopDetActivity.this,
					ChildLoginActivity.class);
			// The shop identity is sent as a string, through String.valueOf, under "shopid".
			ipwd.putExtra("shopid",
					String.valueOf(Constants.shoplist
							.get(Integer.parseInt(shopPosition)).getIdentity()));
			startActivity(ipwd);
			break;
		default:
			break;
		}
	}
}
