/*
 * Stand-in for ShareSDK's WeChat callback activity (cn.sharesdk.wechat.utils, not served by any registry):
 * the app's wxapi.WXEntryActivity extends it. WeChat itself is not rebuilt; messages from WeChat never come.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
