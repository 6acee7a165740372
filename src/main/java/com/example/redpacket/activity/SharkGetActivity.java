/*
 * Shows the shop behind a red packet found by shaking, taking the first record of
 * Constants.sharkredlistp or Constants.sharkredlisto, and lets the user open or collect it. init()
 * picks one of three layouts by which of the two static lists has entries. It fills the shop
 * fields and five avatars, then inflates a matching packet view into lladd. A tap on the
 * sharkredlistp packet opens an OpenPPopw popup. A tap on the sharkredlisto packet calls
 * collectRed(), which posts to the server and, on a status of 200 in the response body, opens
 * OpenDirActivity with that record.
 */
package com.example.redpacket.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.redinfo;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.OpenPPopw;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CircleImageView;
import com.example.redpacket.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;
import org.json.JSONObject;

public class SharkGetActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout llBack;
	private RelativeLayout lladd;
	private ImageView ivshopUrl;
	private TextView tvshopName, tvTitle, tvShopAdd, tvIn, tvShopNo;
	CircleImageView userPic1,userPic2,userPic3,userPic4,userPic5,userPic6;
	CircleImageView addPic1,addPic2;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private LinearLayout llRadarAddView;
	OpenPPopw popWindow;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shark_get);
		AppContext.initImageLoader(this);
		mImageLoader = ImageLoader.getInstance();
		// Every image load uses the same placeholder while loading, for an empty URI and on
		// failure. Bitmaps are cached in memory and on disk, and RGB_565 uses two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.no_bun_def)
				.showImageForEmptyUri(R.mipmap.no_bun_def)
				.showImageOnFail(R.mipmap.no_bun_def).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		init();
	}

	/**
	 * Binds the views and fills them from whichever list has entries; both lists must be filled
	 * before this activity starts, since only index 0 of each is read.
	 */
	private void init() {
		ivshopUrl = (ImageView) findViewById(R.id.iv_sharkget_shopurl);
		tvshopName = (TextView) findViewById(R.id.tv_sharkget_shopname);
		tvIn = (TextView) findViewById(R.id.tv_sharkget_shopin);
		tvShopNo = (TextView) findViewById(R.id.tv_sharkget_shopno);
		tvShopAdd = (TextView) findViewById(R.id.tv_sharkget_shopaddress);
		userPic1=(CircleImageView) findViewById(R.id.getpic1);
		userPic2=(CircleImageView) findViewById(R.id.getpic2);
		userPic3=(CircleImageView) findViewById(R.id.getpic3);
		userPic4=(CircleImageView) findViewById(R.id.getpic4);
		userPic5=(CircleImageView) findViewById(R.id.getpic5);
		lladd=(RelativeLayout) findViewById(R.id.rl_addview_p);
		
		// Both lists have entries: the shop details come from the sharkredlistp record, and the
		// view with both packets is added.
		if (Constants.sharkredlistp.size()>0&&Constants.sharkredlisto.size()>0) {
     		tvIn
    		.setText(Constants.sharkredlistp
    				.get(0).getShopIntroduction());
		tvShopAdd.setText("我的地址:"
				+ Constants.sharkredlistp.get(0)
						.getShopAddress());
		tvShopNo.setText("我的电话:"
				+ Constants.sharkredlistp.get(0)
						.getContactPhone());
		// The tap-to-dial dialog is wired only in this branch. The dialog title is the phone
		// number, and confirming opens the dialer with a tel: URI through ACTION_DIAL, which fills
		// in the number without placing the call.
		tvShopNo.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(SharkGetActivity.this);
				   
		        builder.setMessage("");
		        builder.setTitle(Constants.sharkredlistp
		        		.get(0).getContactPhone());
		        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public 	void onClick(DialogInterface dialog, int which) {
		                Intent intent = new Intent(Intent.ACTION_DIAL);
	        			Uri data = Uri.parse("tel:"
	        					+Constants.sharkredlistp
				        				.get(0).getContactPhone());
	        			intent.setData(data);
	        			startActivity(intent);		            
		                dialog.dismiss();
		            }
		        });
		        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
		        builder.create().show();
			}
		});
		tvshopName.setText("您好，我是"
				+ Constants.sharkredlistp
						.get(0).getShopName());
		// Stored image paths are relative, so each URL is Constants.HTTP followed by the record's
		// path.
		mImageLoader.displayImage(Constants.HTTP
				+ Constants.sharkredlistp
						.get(0).getDpUrl(),
		       ivshopUrl, options);
		// With a shop topic image, the same URL fills all five avatars; with none, each avatar
		// gets the fixed user_topxing background instead.
		if (!(Constants.sharkredlistp
				.get(0).getShopTopic()==null)) {
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlistp
							.get(0).getShopTopic(),
					userPic1, options);
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlistp
							.get(0).getShopTopic(),
					userPic2, options);
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlistp
							.get(0).getShopTopic(),
					userPic3, options);
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlistp
							.get(0).getShopTopic(),
					userPic4, options);
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlistp
							.get(0).getShopTopic(),
					userPic5, options);
		}else {
			userPic1.setBackgroundResource(R.mipmap.user_topxing);
			userPic2.setBackgroundResource(R.mipmap.user_topxing);
			userPic3.setBackgroundResource(R.mipmap.user_topxing);
			userPic4.setBackgroundResource(R.mipmap.user_topxing);
			userPic5.setBackgroundResource(R.mipmap.user_topxing);
		}
		addviewPO();
		}else if (Constants.sharkredlistp.size()>0&&Constants.sharkredlisto.size()<=0) {
     		tvIn
    		.setText(Constants.sharkredlistp
    				.get(0).getShopIntroduction());
		tvShopAdd.setText("我的地址:"
				+ Constants.sharkredlistp.get(0)
						.getShopAddress());
		tvShopNo.setText("我的电话:"
				+ Constants.sharkredlistp.get(0)
						.getContactPhone());
		tvshopName.setText("您好，我是"
				+ Constants.sharkredlistp
						.get(0).getShopName());
		mImageLoader.displayImage(Constants.HTTP
				+ Constants.sharkredlistp
						.get(0).getDpUrl(),
		       ivshopUrl, options);
		if (!(Constants.sharkredlistp
				.get(0).getShopTopic()==null)) {
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlistp
							.get(0).getShopTopic(),
					userPic1, options);
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlistp
							.get(0).getShopTopic(),
					userPic2, options);
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlistp
							.get(0).getShopTopic(),
					userPic3, options);
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlistp
							.get(0).getShopTopic(),
					userPic4, options);
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlistp
							.get(0).getShopTopic(),
					userPic5, options);
		}else {
			userPic1.setBackgroundResource(R.mipmap.user_topxing);
			userPic2.setBackgroundResource(R.mipmap.user_topxing);
			userPic3.setBackgroundResource(R.mipmap.user_topxing);
			userPic4.setBackgroundResource(R.mipmap.user_topxing);
			userPic5.setBackgroundResource(R.mipmap.user_topxing);
		}
		addviewP();
		}else if (Constants.sharkredlistp.size()<=0&&Constants.sharkredlisto.size()>0) {
		mImageLoader.displayImage(Constants.HTTP
		+ Constants.sharkredlisto
				.get(0).getDpUrl(),
       ivshopUrl, options);
		tvIn
		.setText(Constants.sharkredlisto
				.get(0).getShopIntroduction());
		tvShopAdd.setText("我的地址:"
				+ Constants.sharkredlisto.get(0)
						.getShopAddress());
		tvShopNo.setText("我的电话:"
				+ Constants.sharkredlisto.get(0)
						.getContactPhone());
		tvshopName.setText("您好，我是"
				+ Constants.sharkredlisto
						.get(0).getShopName());
		if (!(Constants.sharkredlisto
				.get(0).getShopTopic()==null)) {
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlisto
							.get(0).getShopTopic(),
					userPic1, options);
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlisto
							.get(0).getShopTopic(),
					userPic2, options);
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlisto
							.get(0).getShopTopic(),
					userPic3, options);
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlisto
							.get(0).getShopTopic(),
					userPic4, options);
			mImageLoader.displayImage(Constants.HTTP
					+ Constants.sharkredlisto
							.get(0).getShopTopic(),
					userPic5, options);
		}else {
			userPic1.setBackgroundResource(R.mipmap.user_topxing);
			userPic2.setBackgroundResource(R.mipmap.user_topxing);
			userPic3.setBackgroundResource(R.mipmap.user_topxing);
			userPic4.setBackgroundResource(R.mipmap.user_topxing);
			userPic5.setBackgroundResource(R.mipmap.user_topxing);
		}
		addviewO();
		
		}
		// The title and the back button are set up for every case, including when both lists are
		// empty.
		llBack = (LinearLayout) findViewById(R.id.ll_tBack);
		tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
		tvTitle.setText("摇红包");

		llBack.setOnClickListener(this);
	}
	/**
	 * Inflates the addo layout with no parent, so the RelativeLayout params are set by hand before
	 * adding it to lladd. Its packet image calls collectRed(), and its avatar loads the
	 * sharkredlisto record's topic image.
	 */
	private void addviewO() {
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(
				R.layout.addo, null);
		CircleImageView addo = (CircleImageView) view.findViewById(R.id.getpic2);
		ImageView view1 = (ImageView) view.findViewById(R.id.iv_sharkget_o);
		view1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				collectRed();
			}
		});
		mImageLoader.displayImage(Constants.HTTP 
				+ Constants.sharkredlisto.get(0)
						.getShopTopic(),addo, options);
		view.setLayoutParams(lp);
		lladd.addView(view);
	}
	/**
	 * Adds the addp view, whose packet image opens an OpenPPopw for the first sharkredlistp
	 * record. The popup is centred over ll_getred.
	 */
	private void addviewP() {
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(
				R.layout.addp, null);
		addPic1=(CircleImageView) view.findViewById(R.id.addview1);
		ImageView view1 = (ImageView) view.findViewById(R.id.iv_sharkget_p);
		view1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow = new OpenPPopw(SharkGetActivity.this,
						Constants.sharkredlistp
				  		.get(0), null);
				// 显示窗口
				popWindow.showAtLocation(
						(View) findViewById(R.id.ll_getred), Gravity.CENTER, 0,
						0); // 设置layout在PopupWindow中显示的位置

			}				
		});
		mImageLoader.displayImage(Constants.HTTP 
				+ Constants.sharkredlistp.get(0)
						.getShopTopic(),addPic1, options);
		view.setLayoutParams(lp);
		lladd.addView(view);
	}
	/**
	 * Adds the addpando view holding both packets. The first packet opens the popup like addviewP,
	 * and the second collects like addviewO.
	 */
	private void addviewPO() {
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(
				R.layout.addpando, null);
		ImageView view1 = (ImageView) view.findViewById(R.id.iv_sharkget_pred);
		ImageView view2 = (ImageView) view.findViewById(R.id.iv_sharkget_ored);
		CircleImageView addp = (CircleImageView) view.findViewById(R.id.getpic1);
		CircleImageView addo = (CircleImageView) view.findViewById(R.id.getpic2);
		view1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow = new OpenPPopw(SharkGetActivity.this,
						Constants.sharkredlistp
				  		.get(0), null);
				// 显示窗口
				popWindow.showAtLocation(
						(View) findViewById(R.id.ll_getred), Gravity.CENTER, 0,
						0); // 设置layout在PopupWindow中显示的位置

			}				
		});
		view2.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				collectRed();				
			}
		});
		mImageLoader.displayImage(Constants.HTTP 
				+ Constants.sharkredlistp.get(0)
						.getShopTopic(),addp, options);
		mImageLoader.displayImage(Constants.HTTP 
				+ Constants.sharkredlistp.get(0)
						.getShopTopic(),addo, options);
		view.setLayoutParams(lp);
		lladd.addView(view);
	}
	/**
	 * Only the back button is registered with this listener; the packet views use their own
	 * anonymous listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tBack:
			this.finish();
			break;
		default:
			break;
		}	
	}
	/**
	 * Reached only from views built when sharkredlisto has entries, so get(0) has a record.
	 * AppContext.userinfo must be set, because its identity goes into the request.
	 */
	private void collectRed() {
		new MyProgressDialog(SharkGetActivity.this);
		MyProgressDialog.show(SharkGetActivity.this,
				"", false, null); 
		RequestParams params = new RequestParams();
		params.put("identity", AppContext.userinfo.getIdentity());
		params.put("tableIdentity",
				Constants.sharkredlisto.get(0)
				.getIdentity());
		params.put("table",
				Constants.sharkredlisto.get(0)
				.getTable());
		params.put("remove",2);			

		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.OpenRedterface,
				params, new JsonHttpResponseHandler() {
					// 成功的回调
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// The outcome comes from the "status" field in the JSON body, not from
							// the HTTP status code.
							int status = response.getInt("status");
							if (status == 200) {
								MyProgressDialog.stopProgressDlg();
								redinfo redinfo = Constants.sharkredlisto
										.get(0);
								// The record travels as a Serializable extra under the key
								// "redinfoo". The receiving screen must read that same key.
								Intent mIntent = new Intent(getApplication(),
										OpenDirActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("redinfoo", redinfo);
								mIntent.putExtras(mBundle);
								startActivity(mIntent);								
							} else {
								// On any other status, the server's "message" text is shown as a
								// toast after the progress dialog closes.
								MyProgressDialog.stopProgressDlg();
								ToastShow.showMsg(getApplicationContext(),
										response.getString("message"));
							}
						} catch (Exception e) {
						}
					}

					/*
					 * 失败的回调
					 * 
					 * @see
					 * com.loopj.android.http.JsonHttpResponseHandler#onFailure
					 * (int, org.apache.http.Header[], java.lang.Throwable,
					 * org.json.JSONObject)
					 */
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Runs when the request fails, for example on a timeout. It shows a fixed
						// message and closes the progress dialog opened at the start of
						// collectRed().
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastShow.showMsg(getApplicationContext(), "连接超时");
						MyProgressDialog.stopProgressDlg();
					}

				});		
	}

	/**
	 * Does nothing beyond the base class.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
