/*
 * Wraps a caller-supplied view in a popup sized to four fifths of the screen width and half its
 * height, with a transparent background and the shared popup animation. Taps on the confirm image
 * go straight to the listener passed in, so reading the amount and acting on it is left to the
 * caller.
 */
package com.example.redpacket.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.example.redpacket.R;

//充值弹窗
public class Paypopw extends PopupWindow {
	private Context context;
	private View v;
	private View mMenuView;
	private ImageView ivRecsure;
	private EditText etMoney;
	String edText,hint;
	/**
	 * The view must contain et_rec_pop_money, iv_rec_pop_sure and ll_arc_pop, since each is looked
	 * up and used without a null check.
	 */
	public Paypopw(Activity context,View v,
			View.OnClickListener itemonclick) {
		super(context);
		this.context = context;
		this.v = v;
		mMenuView=v;
		etMoney=(EditText)mMenuView.findViewById(R.id.et_rec_pop_money);
		ivRecsure=(ImageView)mMenuView.findViewById(R.id.iv_rec_pop_sure);
		ivRecsure.setOnClickListener(itemonclick);
		// 获取屏幕的宽高
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(width*4/5);
		// 设置弹出窗体的高
		this.setHeight(height*1/2);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A release above the top of ll_arc_pop closes the popup; all touches on the root
				// are consumed.
				int height = mMenuView.findViewById(R.id.ll_arc_pop)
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
				// Back closes the popup and consumes the key; any other key is left for the system
				// to handle.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					flag = true;
				}
				return flag;
			}
		});

	}

	public interface CallBack{
		public void callBack(String Money);
	}
}
