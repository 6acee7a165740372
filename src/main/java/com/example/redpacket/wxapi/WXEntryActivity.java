/*
 * Handles WeChat callbacks through ShareSDK's WechatHandlerActivity and finishes a WeChat login.
 * When the launching intent carries an openid extra, onCreate stores it on the shared
 * AppContext.userinfo and LoginWX posts it to the server. The response sends the user either to
 * phone binding or, after user fields are copied into userinfo, to the main screen; the activity
 * then finishes. Messages opened from WeChat either relaunch the app through its launcher intent
 * or show their extInfo as a toast.
 */
package com.example.redpacket.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.example.redpacket.AppContext;
import com.example.redpacket.MainActivity;
import com.example.redpacket.activity.WXLoginBindPhoneActivity;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.apache.http.Header;
import org.json.JSONObject;

public class WXEntryActivity extends WechatHandlerActivity{
    private  IWXAPI api;

    String APP_ID = "YOUR_WECHAT_APP_ID";
    String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login runs only when the openid extra is present. The id must be stored first because
        // LoginWX reads it back from userinfo rather than taking a parameter.
        if (getIntent().getStringExtra("openid") != null) {//微信登录返回
            AppContext.userinfo.setWxId(getIntent().getStringExtra("openid"));
            LoginWX();
        }
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // Brings the app forward through its launcher intent; the message content is not used.
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);

    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {

        // Only app-extension messages are shown; null messages or other media types are ignored,
        // and the instanceof check guards the cast.
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Later getIntent calls see the newest intent; the openid check in onCreate is not
        // repeated for it.
        setIntent(intent);
    }

    String Token;

    /**
     * The request is asynchronous, so the activity stays open until one of the handlers below
     * finishes it.
     */
    private void LoginWX(){
        RequestParams params  = new RequestParams();
        params.put("AppOpenID",AppContext.userinfo.getWxId());
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.WXLogonInterface,
                params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try{
                            Log.e("codea", response.toString());
                            if(statusCode == 200){
                                // An IsOpenId of 1 goes to phone binding without reading
                                // show_data. Any other value expects show_data with all six
                                // fields; a missing or mistyped field throws into the catch below.
                                int isOpenId = response.getInt("IsOpenId");
                                if(isOpenId ==1){
                                    Intent i = new Intent(getApplicationContext(), WXLoginBindPhoneActivity.class);
                                    startActivity(i);
                                }else{
                                    JSONObject data = response.getJSONObject("show_data");
                                    AppContext.userinfo.setIdentity(data.getInt("identity"));
                                    AppContext.userinfo.setUserName(data.getString("userName"));
                                    AppContext.userinfo.setNickName(data.getString("nickName"));
                                    AppContext.userinfo.setTotalamount(data.getString("totalamount"));
                                    AppContext.userinfo.setUserUrl(data.getString("userUrl"));
                                    AppContext.userinfo.setIsMerchant(data.getInt("isMerchant"));
                                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(i);
                                }
                                // Reached only for status 200, after the next screen has been
                                // started.
                                finish();
                            }

                        }catch (Exception e){
                            // A parse error gets the same toast as a network failure, and the
                            // activity closes with no new screen.
                            Toast.makeText(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // A failed request shows the toast and closes the activity, leaving
                        // userinfo holding only the stored WeChat id.
                        Toast.makeText(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                });
    }}
