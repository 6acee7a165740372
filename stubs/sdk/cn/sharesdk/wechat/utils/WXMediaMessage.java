/*
 * Stand-in for ShareSDK's WeChat message (cn.sharesdk.wechat.utils): only what WXEntryActivity reads.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	public Object mediaObject;
}
