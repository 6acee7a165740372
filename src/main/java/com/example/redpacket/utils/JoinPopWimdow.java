/*
 * Shows a popup in which the user picks a shop from the spinner, types a sponsor amount and a
 * red-packet count, and submits them for the activity id given to the constructor. The constructor
 * inflates the layout, wires the spinner and the submit image, and sizes the window from the
 * screen. Spinner selections record shopid and shopName in fields. A tap on the submit image reads
 * both text fields into Money and Sum and, when both are non-empty, submitSponsor posts
 * everything. On a status of 200 the popup closes and CallBack receives the shop name, amount and
 * count.
 */
package com.example.redpacket.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.adpter.joinAcshopAdapter;
import com.example.redpacket.entity.Shop;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

//参加活动时的弹窗

public class JoinPopWimdow extends PopupWindow implements View.OnClickListener {
	private Context context;
	private View mMenuView;
	/**
	 * Shops backing the spinner; a selected position indexes this same list, so it must line up
	 * with the rows the adapter shows.
	 */
	List<Shop> list;
	private  CallBack callBack;
	int acId;
	ImageView ivNowSponsor;
	private Spinner spinnerBu;
	private joinAcshopAdapter adapter;
	/**
	 * Id of the last selected shop; it stays 0 until the spinner reports a selection.
	 */
	int shopid;
	/**
	 * Money and Sum are filled by onClick just before submitSponsor runs, then read again by the
	 * response handler for the callback.
	 */
	String Money,Sum,shopName;
	private EditText etSponsor,etNum;
	public JoinPopWimdow(Activity context, int acId,
			List<Shop> list,CallBack  callBack) {
		super(context);
		this.context=context;
		this.list=list;
		this.callBack=callBack;
		this.acId=acId;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_join_ac, null);
		etSponsor=(EditText) mMenuView.findViewById(R.id.et_pop_sponsor_money);
		etNum=(EditText) mMenuView.findViewById(R.id.et_pop_sponsor_num);
		ivNowSponsor=(ImageView) mMenuView.findViewById(R.id.tv_pop_now_sponsor);
		ivNowSponsor.setOnClickListener(this);
		spinnerBu = (Spinner) mMenuView.findViewById(R.id.pop_sp_bu);
		//参加时候的爆点商家列表
		adapter = new joinAcshopAdapter(context,
				list);
		spinnerBu.setAdapter(adapter);
		// 添加事件Spinner事件监听
		spinnerBu.setOnItemSelectedListener(new SpinnerSelectedListener());

		spinnerBu.setVisibility(View.VISIBLE);
		// 获取屏幕的宽高
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Sizes come from the default display; on a 1080x1920 screen the window is 1080*4/5 = 864
		// wide and 1920*1/2 = 960 high, multiplied before the integer division.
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

				// Releases above the top edge of ll_pop_ac close the popup; for a top of 120 px,
				// lifting at y = 80 dismisses while y = 200 does not.
				int height = mMenuView.findViewById(R.id.ll_pop_ac)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including ones that do not
				// dismiss.
				return true;
			}
		});
		mMenuView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Back closes the popup and consumes the key; other keys pass through unhandled.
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
		case R.id.tv_pop_now_sponsor:
			Money=etSponsor.getText().toString();
			Sum=etNum.getText().toString();
			//点击立即赞助时
			Log.e("shoplist", "id="+shopid+"money="+Money+"geshu="+Sum);
			// Only emptiness is checked; the two strings are sent as typed.
			if (!TextUtils.isEmpty(Money)&&!TextUtils.isEmpty(Sum)) {
				submitSponsor();
			}else{
				ToastShow.showMsg(context, "输入有误");
			}
			break;

		default:
			break;
		}
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * The position is looked up in list, so each adapter row must match the list entry at the
		 * same index.
		 */
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			//记录选择的爆点商家id
			shopid=list.get(position).getIdentity();
			shopName=list.get(position).getShopName();
			Log.e("shoplist", shopid+"id");
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
	/**
	 * Receives the chosen shop name and the entered amount and count after the server answers with
	 * status 200.
	 */
	public interface CallBack{
		public void callBack(String shopname,String Money,String sum);
	}
	//赞助
	private void submitSponsor() {
		// The dialog is closed through the static stopProgressDlg in each response path.
		MyProgressDialog mMyProgressDialog = new MyProgressDialog(context);
		mMyProgressDialog.show(context, null, false, null);
		RequestParams params = new RequestParams();
		//活动id
		params.put("eventIdentity", acId);
		// The merchant id is read from AppContext.buinfo when the request is built.
		params.put("merchantIdentity", AppContext.buinfo.getMerchantIdentity());
		Log.e("shoplist", AppContext.buinfo.getMerchantIdentity()+"=id");
		//爆店id
		params.put("merchantShopIdentity", shopid);
		//赞助金额
		params.put("sponsorMoney", Money);
		//红包数量
		params.put("redEnvelopeNumber", Sum);
		AsyncHttpClient mAsyncHttpClient = AsynUtil.getClient();
		mAsyncHttpClient.post(Constants.ACSZZIcterface, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("shoplist", response.toString());
				try {
					int status = response.getInt("status");
					// Only status 200 triggers the callback; the popup is dismissed first, then
					// the caller is told.
					if (status == 200) {
						dismiss();
						callBack.callBack(shopName, Money, Sum);
						ToastShow.showMsg(context, response.getString("message"));
						MyProgressDialog.stopProgressDlg();
					} else {
						// Any other status shows the server message and closes the popup without
						// calling back.
						ToastShow.showMsg(context,response.getString("message"));
						dismiss();
						MyProgressDialog.stopProgressDlg();
					}
				} catch (Exception e) {
					// A missing status or message lands here; the popup stays open so the user can
					// submit again.
					MyProgressDialog.stopProgressDlg();
					ToastShow.showMsg(context,
							"网络错误，请稍后再试");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Transport or HTTP failures leave the popup open with the typed values still in
				// place.
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(context,
						"网络错误，请稍后再试");
			}
		});
	}
}
