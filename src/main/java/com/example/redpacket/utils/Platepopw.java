/*
 * Popup listing six business-card templates, numbered 2 to 7, with the current one marked
 * selected. Tapping one posts the user's identity and the number to the template endpoint. On
 * status 200 it stores the template in AppContext.userinfo, calls the callback and closes.
 * Otherwise it shows the server's message or a timeout toast and stays open.
 */
package com.example.redpacket.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 选择名片模板弹窗：选中的模板(2-7)保存到服务器(选择模板)后回调
 */
public class Platepopw extends PopupWindow implements View.OnClickListener {

	public interface CallBack {
		void callBack(int template);
	}

	/**
	 * Entry i stands for template i + 2, so this order must match the entries in the layout.
	 */
	private static final int[] IDS = { R.id.tv_plate_2, R.id.tv_plate_3, R.id.tv_plate_4, R.id.tv_plate_5, R.id.tv_plate_6, R.id.tv_plate_7 };
	private Activity context;
	private CallBack callBack;

	public Platepopw(Activity context, int template, CallBack callBack) {
		// The last argument makes the popup focusable.
		super(View.inflate(context, R.layout.pop_plate, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		this.callBack = callBack;
		for (int i = 0; i < IDS.length; i++) {
			TextView tv = (TextView) getContentView().findViewById(IDS[i]);
			// The tag carries the template number that onClick reads back.
			tv.setTag(i + 2);
			// Template 1 marks the first entry; a value outside 1 to 7 marks none.
			tv.setSelected(i + 2 == template || (template == 1 && i == 0));//模板1与模板2同样式
			tv.setOnClickListener(this);
		}
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Lets a touch outside the popup close it, set together with the background drawable.
		setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		// Declared final so the response handler can use it after the request returns.
		final int template = (Integer) v.getTag();
		RequestParams p = new RequestParams();
		p.put("identity", AppContext.userinfo.getIdentity());
		p.put("template", template);
		AsynUtil.getClient().post(Constants.userNameCardTemplate, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("status") == 200) {
						// The user's template changes only after the server accepts it, and before
						// the callback so the callback sees the new value.
						AppContext.userinfo.setTemplate(template);
						callBack.callBack(template);
						dismiss();
					} else {
						ToastShow.showMsg(context, response.getString("message"));
					}
				} catch (Exception e) {
					// Parse errors are logged and the popup stays open.
					LogUtils.e("Platepopw", "" + e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(context, "网络连接超时");
			}
		});
	}
}
