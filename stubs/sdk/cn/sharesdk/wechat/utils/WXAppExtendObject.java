/*
 * Stand-in for ShareSDK's WeChat app-extend message body (cn.sharesdk.wechat.utils): only what WXEntryActivity reads.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

	public String extInfo;
}
