/*
 * Shows a full-screen, dimmed popup for one red packet, with the shop's image and name, and lets
 * the user open it. The constructor loads the shop picture through ImageLoader, builds a looping
 * coin animation and wires the close area and the open image. Tapping the open image starts the
 * animation and calls openRed, which posts the user id and the packet's table keys. On a status of
 * 200 it stores the returned money in the packet and hands the packet to OpenDirActivity before
 * closing. Other outcomes stop the animation and re-enable the open image.
 */
package com.example.redpacket.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.activity.OpenDirActivity;
import com.example.redpacket.entity.redinfo;
import com.example.redpacket.view.CircleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;
import org.json.JSONObject;

//打开红包弹窗
public class OpenPPopw extends PopupWindow implements View.OnClickListener {
	private Context context;
	private View mMenuView;
	private  CallBack callBack;
	CircleImageView toppic;
	LinearLayout llClear;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	/**
	 * Packet shown by the popup; openRed reads its identity and table and writes the returned
	 * money back into it before passing it on.
	 */
	redinfo red;
	TextView tvShopName;
	ImageView ivcha;
	AnimationDrawable frameAnim;
	RotateAnimation animation;
	public OpenPPopw(Activity context,redinfo red,
			 CallBack callBack) {
		super(context);
		this.context = context;
		this.red=red;
		this.callBack = callBack;
		AppContext.initImageLoader(context);
		mImageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.no_bun_def)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.no_bun_def)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.no_bun_def)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.build(); // 创建配置过得DisplayImageOption对象
		
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.open_pred_popw, null);
		ivcha=(ImageView) mMenuView.findViewById(R.id.iv_chai);
		llClear=(LinearLayout)mMenuView.findViewById(R.id.ll_pop_clear);
		toppic=(CircleImageView)mMenuView.findViewById(R.id.iv_pop_shoptop);
		tvShopName=(TextView) mMenuView.findViewById(R.id.tv_pop_shopname);
		// The shop topic from the packet is appended to Constants.HTTP to form the image address.
		mImageLoader.displayImage(Constants.HTTP + red.getShopTopic(), toppic, options);
		tvShopName.setText(red.getShopName());
		llClear.setOnClickListener(this);
		ivcha.setOnClickListener(this);
		
		// Six frames of 200 ms each make a 1.2 s cycle that repeats, because of setOneShot(false),
		// until a response handler calls stop.
		frameAnim = new AnimationDrawable();

		frameAnim.addFrame(context.getResources().getDrawable(R.mipmap.coinpin1), 200);
		frameAnim.addFrame(context.getResources().getDrawable(R.mipmap.coinpin2), 200);
		frameAnim.addFrame(context.getResources().getDrawable(R.mipmap.coinpin3), 200);
		frameAnim.addFrame(context.getResources().getDrawable(R.mipmap.coinpin4), 200);
		frameAnim.addFrame(context.getResources().getDrawable(R.mipmap.coinpin5), 200);
		frameAnim.addFrame(context.getResources().getDrawable(R.mipmap.coinpin6), 200);
		frameAnim.setOneShot(false);
		// 获取屏幕的宽高
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		 // The popup takes the full screen size, and the 0xb0000000 background set below is black
		 // at alpha 0xb0, 176 of 255, which dims whatever lies behind it.
		 int width = wm.getDefaultDisplay().getWidth();
		 int height = wm.getDefaultDisplay().getHeight();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(width);
		// 设置弹出窗体的高
		this.setHeight(height);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Only releases above the top of lladd_child dismiss; every touch is consumed by
				// returning true.
				int height = mMenuView.findViewById(R.id.lladd_child)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		mMenuView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Back closes the popup and consumes the key; other keys are left unhandled.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					flag = true;
				}
				return flag;
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_pop_clear:
			dismiss();
			break;
		case R.id.iv_chai:
			Log.e("aa", "aa");
			 // The animation is set as the image's background before start so its frames are drawn
			 // on that view.
			 ivcha.setBackgroundDrawable(frameAnim);
			frameAnim.start();
			openRed();
			break;
		default:
			break;
		}
	}
	/**
	 * Declares a callback taking shop name, amount and count; the constructor stores one in
	 * callBack.
	 */
	public interface CallBack{
		public void callBack(String shopname,String Money,String sum);
	}
	//打开红包
	private void openRed() {
		// Disabling the open image blocks repeat taps while the request is in flight; every
		// response path turns it back on.
		ivcha.setEnabled(false);
		RequestParams p = new RequestParams();
		// 用户编号
		p.put("identity",AppContext.userinfo.getIdentity());
		// 红包头部表主键
		p.put("tableIdentity", red.getIdentity());
		// 红包所在表
		p.put("table", red.getTable());
		p.put("remove", 1);
		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.OpenRedterface, p,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
						try {
							int status = response.getInt("status");
							if (status == 200) {
								ivcha.setEnabled(true);
								frameAnim.stop();
								// The amount is read from show_data, key "0", field money; a
								// missing key throws and falls into the catch below.
								JSONObject j=response.getJSONObject("show_data").getJSONObject("0");
								String money=j.getString("money");
								red.setMoney(money);
							// red, now holding the money, goes to OpenDirActivity as a
							// Serializable extra under the key "redinfoo".
							Intent	mIntent = new Intent(context, OpenDirActivity.class);
							Bundle	mBundle = new Bundle();
							mBundle.putSerializable("redinfoo", red);
							mIntent.putExtras(mBundle);	
							context.startActivity(mIntent);
							// The popup closes only after the activity has been started.
							dismiss();
							} else {
								// Any other status stops the animation, closes the popup and shows
								// the server's message.
								frameAnim.stop();
								dismiss();
									ivcha.setEnabled(true);
							ToastShow.showMsg(context,response.getString("message"));
								MyProgressDialog.stopProgressDlg();
							}
						} catch (Exception e) {
							// Parse errors keep the popup open with the open image enabled, so the
							// user can tap again.
							frameAnim.stop();
							ivcha.setEnabled(true);
							ToastShow.showMsg(context, "网络连接超时");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// Network failures also leave the popup open and re-enable the open image
						// for another try.
						frameAnim.stop();
						ivcha.setEnabled(true);
						ToastShow.showMsg(context,
								"网络连接超时");
					}
				});
	}
}
