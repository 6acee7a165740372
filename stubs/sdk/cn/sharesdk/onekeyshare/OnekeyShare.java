/*
 * Stand-in for ShareSDK's OnekeyShare (the one-tap share panel to WeChat, QQ, Weibo...), a share service that is
 * not rebuilt: show() hands the share to the ShareSDK stand-in, which records what would be shared.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import java.util.LinkedHashMap;
import java.util.Map;

public class OnekeyShare {

	private final Map<String, String> fields = new LinkedHashMap<>();

	public void disableSSOWhenAuthorize() {
		fields.put("sso", "off");
	}

	public void setTitle(String title) {
		fields.put("title", title);
	}

	public void setText(String text) {
		fields.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		fields.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		fields.put("url", url);
	}

	public void setTitleUrl(String titleUrl) {
		fields.put("titleUrl", titleUrl);
	}

	public void show(Context context) {
		ShareSDK.share(context, new LinkedHashMap<>(fields));
	}
}
