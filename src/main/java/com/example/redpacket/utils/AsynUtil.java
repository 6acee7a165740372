/*
 * Creates one shared AsyncHttpClient on first use and hands the same instance to every caller.
 */
package com.example.redpacket.utils;

import com.loopj.android.http.AsyncHttpClient;

/*
 * 网络请求客户端
 */
public class AsynUtil {

	private static AsyncHttpClient client;

	public static AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			// 15000 ms, a 15-second timeout, applies to every request made through this client.
			client.setTimeout(15000);
		}
		return client;
	}
}
