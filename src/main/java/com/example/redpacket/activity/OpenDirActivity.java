/*
 * Shows the details of one red packet passed in the launching Intent and lets the user open it by
 * typing a code. onCreate builds the image options, then init reads the redinfo, fills the shop
 * views, loads two images and attaches a watcher to the code field. Once the field holds six or
 * more characters while still enabled, openOred posts the code to Constants.OpenRedterface. On
 * status 200 the field is disabled and shows the amount; otherwise the server message is toasted
 * and the field cleared so the user can retype.
 */
package com.example.redpacket.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.redinfo;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CircleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;
import org.json.JSONObject;

public class OpenDirActivity extends BaseActivity {
	private LinearLayout llBack;
	private TextView tvTitle, tvIn, tvShopname, tvPhone,tvAddress;
	CircleImageView toPic;
	ImageView ivShopUrl;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	redinfo red;
	/**
	 * Copied from red.getRedstyle() in init; the value 1 makes the code field a read-only display
	 * of the stored amount.
	 */
	int style = 0;
	EditText etGetPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_dir);
		mImageLoader = ImageLoader.getInstance();
		// The stub, empty-URI and failure cases all show R.mipmap.icon; RGB_565 uses two bytes per
		// pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.icon)
				.showImageForEmptyUri(R.mipmap.icon)
				.showImageOnFail(R.mipmap.icon).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		init();
	}

	private void init() {
		// The Intent must carry a redinfo under "redinfoo"; without it red is null and the next
		// line throws.
		red = (redinfo) getIntent().getSerializableExtra("redinfoo");
		style = red.getRedstyle();
		llBack = (LinearLayout) findViewById(R.id.ll_tBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
		tvTitle.setText("红包详情");
		etGetPwd = (EditText) findViewById(R.id.et_dir_getpwd);
		tvShopname = (TextView) findViewById(R.id.open_dir_shopname);
		tvIn = (TextView) findViewById(R.id.open_dir_in);
		tvPhone = (TextView) findViewById(R.id.open_dir_phone);
		tvAddress = (TextView) findViewById(R.id.open_dir_address);
		// This runs before the watcher is attached, so this setText never triggers an open, and
		// the disabled field blocks any later typing.
		if (style == 1) {
			etGetPwd.setText(red.getMoney() + "元");
			etGetPwd.setEnabled(false);
		}
		toPic = (CircleImageView) findViewById(R.id.open_dir_topic);
		ivShopUrl = (ImageView) findViewById(R.id.open_dir_shopurl);
		// The redinfo holds relative paths, so Constants.HTTP is prefixed to build each image URL.
		mImageLoader.displayImage(Constants.HTTP + red.getShopTopic(), toPic, options);
		mImageLoader.displayImage(Constants.HTTP + red.getDpUrl(), ivShopUrl, options);
		tvShopname.setText(red.getShopName());
		tvIn.setText(red.getProLanguage());
		tvAddress.setText(red.getShopAddress());
		tvPhone.setText(red.getContactPhone());

		// Opens the red packet automatically once a full code has been typed
		etGetPwd.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// This checks on every edit, so typing a seventh character posts again while the
				// field is still enabled. The length counts spaces but the sent code is trimmed:
				// "12345 " passes here and sends "12345".
				if(s.length() >= 6 && etGetPwd.isEnabled()){
					openOred();
				}
			}
		});
	}

	private void openOred() {
		MyProgressDialog pg = new MyProgressDialog(this);
		pg.show(this, "拆开中...", false, null);
		RequestParams p = new RequestParams();
		p.put("identity", AppContext.userinfo.getIdentity());
		p.put("tableIdentity", red.getIdentity());
		p.put("table", red.getTable());
		p.put("remove", 1);
		p.put("verificationCode", etGetPwd.getText().toString().trim());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.OpenRedterface, p, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The result is read from the object under key "0" inside show_data.
					if(response.getInt("status")==200){
						JSONObject j = response.getJSONObject("show_data")
								.getJSONObject("0");
						// Disabling comes before setText because setText fires afterTextChanged
						// again; the disabled state stops that call from posting a second request.
						etGetPwd.setEnabled(false);
						etGetPwd.setText(j.getString("money") + "元");
						pg.stopProgressDlg();
					}else{
						ToastShow.showMsg(getApplicationContext(), response.getString("message"));
						pg.stopProgressDlg();
						// Clearing fires the watcher with length 0, which does not post, so the
						// user can type a new code.
						etGetPwd.setText("");
					}
					
				} catch (Exception e) {
					pg.stopProgressDlg();
					ToastShow.showMsg(getApplicationContext(), "网络连接超时");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pg.stopProgressDlg();
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
			}
		});
	}

}
