/*
 * Stand-in for the WeChat sign-in service (a sign-in service is not rebuilt). Like WeChat, it answers a sign-in by
 * opening the app's wxapi.WXEntryActivity, with the openid of the WeChat user signed in on this phone in the extra
 * "openid". That user is one per install unless a test's own call sets another.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class WechatSignIn {

	public static String openid = "wx" + UUID.randomUUID().toString().replace("-", "");

	public static void signIn(Activity from) {
		Intent intent = new Intent();
		intent.setClassName(from, from.getPackageName() + ".wxapi.WXEntryActivity");
		intent.putExtra("openid", openid);
		from.startActivity(intent);
	}
}
