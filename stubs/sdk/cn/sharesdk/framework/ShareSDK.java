/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), the share service behind OnekeyShare (a share service is
 * not rebuilt). It keeps the shares made while it runs: OnekeyShare.show() records there what would be shared.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareSDK {

	/** What was shared, oldest first: each share's fields (title, text, imageUrl, url, titleUrl). */
	public static final List<Map<String, String>> shared = new ArrayList<>();
	private static Context context;

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	public static void stopSDK(Context c) {
		context = null;
	}

	/** Shares through the running service, starting it first as the SDK does when the app has not. */
	public static void share(Context c, Map<String, String> fields) {
		if (context == null) {
			initSDK(c);
		}
		shared.add(fields);
	}
}
