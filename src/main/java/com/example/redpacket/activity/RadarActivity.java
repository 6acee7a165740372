/*
 * Radar search screen: it waits for one high-accuracy fix from the AMap location client, posts the
 * coordinates to Constants.SearchRedterface, fills the shared Constants.serchList with the shops
 * returned and opens SerchREdListActivity. A rotating radar image and the user's avatar are shown
 * while it waits. The shared flag Constants.serchtone lets only the first successful fix start a
 * search; a 200 reply clears it, and after that searches come only from onRestart, 4 seconds
 * later. The destroyed flag stops a late reply from opening the list after this screen is
 * destroyed.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.redinfo;
import com.example.redpacket.entity.serchRed;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CircleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RadarActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout llRadarBack;
    ImageView ivr;
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private TextView tvSerch;
    /**
     * Last record built by selectRed; the same object is also added to one of the shared
     * sharkredlist lists.
     */
    redinfo red;
    private CircleImageView circleImageView;
    /**
     * Location client; the listener stops it after the first fix with error code 0, and onDestroy
     * stops it again.
     */
    AMapLocationClient client;

    /**
     * Coordinates of the last good fix, kept as strings because they are sent as request
     * parameters; both stay null until a fix arrives.
     */
    String Longitude;
    String Latitude;
    LinearLayout llAddView;
    /**
     * Set in onDestroy and checked in searchRed's callback, so a reply that arrives after
     * destruction does not start the list screen.
     */
    boolean destroyed=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        // Reset on every create, so the first good fix in this instance runs a search even if an
        // earlier screen cleared the flag.
        Constants.serchtone = true;
        client = new AMapLocationClient(this);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {

                if (aMapLocation != null) {

                    // Only error code 0 stops the client; any other code leaves it running, so the
                    // listener is called again with a new attempt.
                    if (aMapLocation.getErrorCode() == 0) {//定位失败时经纬度是0，继续定位
                        client.stopLocation();
                        Longitude = String.valueOf(aMapLocation.getLongitude());
                        Latitude = String.valueOf(aMapLocation.getLatitude());
                        // searchRed clears serchtone on a 200 reply, so later fixes do not search
                        // again.
                        if (Constants.serchtone) {
                            searchRed();
                        }
                    }
                }
            }
        });
        client.setLocationOption(new AMapLocationClientOption()
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy));
        client.startLocation();

        AppContext.initImageLoader(this);
        mImageLoader = ImageLoader.getInstance();
        // One placeholder drawable covers loading, an empty URL and a failed load; RGB_565 stores
        // two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.user_topxing)
                .showImageForEmptyUri(R.mipmap.user_topxing).showImageOnFail(R.mipmap.user_topxing).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
        init();
        ivr = (ImageView) findViewById(R.id.iv_radar_s);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.radar);
        LinearInterpolator lin = new LinearInterpolator();
        if (operatingAnim != null) {
            ivr.startAnimation(operatingAnim);
            // Drawable alpha runs from 0 to 255, so 100 leaves the radar background partly
            // transparent.
            ivr.getBackground().setAlpha(100);
        }
        operatingAnim.setInterpolator(lin);



    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On returning to this screen, another search runs 4000 ms later with the coordinates kept
        // from the last fix, without waiting for a new location; the Handler posts the runnable to
        // the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchRed();
            }
        },4000);


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Posts the longitude and latitude. On status 200 it rebuilds Constants.serchList from
     * show_data.list and opens SerchREdListActivity; any other status does nothing, and onFailure
     * adds no handling of its own.
     */
    private void searchRed() {
        RequestParams params = new RequestParams();
        params.put("longitude", Longitude);
        params.put("latitude", Latitude);
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.SearchRedterface, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        Constants.serchtone = false;
                        // The shared list is cleared before it is refilled, so results from an
                        // earlier search never mix with these; an empty list still opens the list
                        // screen.
                        Constants.serchList.clear();
                        JSONArray show_data = response.getJSONObject("show_data").getJSONArray("list");
                        for (int i = 0; i < show_data.length(); i++) {
                            serchRed serchItem = new serchRed();
                            serchItem.setMerchantAppellation(show_data.getJSONObject(i).getString("merchantAppellation"));
                            serchItem.setMerchantphone(show_data.getJSONObject(i).getString("merchantphone"));
                            serchItem.setShopid(show_data.getJSONObject(i).getInt("identity"));
                            // Img is optional: when present only its first URL is kept, and when
                            // null the item's URL is not set.
                            if (!show_data.getJSONObject(i).isNull("Img"))
                                serchItem.setMerchUrl(show_data.getJSONObject(i).getJSONArray("Img").getString(0));
                            Constants.serchList.add(serchItem);
                        }
                        if(!destroyed){
                            Intent i = new Intent(getApplicationContext(), SerchREdListActivity.class);
                            startActivity(i);
                        }
                    }

                } catch (Exception e) {
                    ToastShow.showMsg(getApplicationContext(), "网络连接超时！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }
        });
    }


    /**
     * Asks for the red-packet detail of one shop identity and opens SharkGetActivity.
     * Constants.serching is false while the request is in flight; the 200 branch, the non-200
     * branch and onFailure set it back to true, while the catch block leaves it unchanged.
     */
    private void selectRed(int shopid) {
        Constants.serching = false;
        RequestParams params = new RequestParams();
        params.put("identity", shopid);
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.SearchClickeRedterface, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        // Both shared lists are cleared, so after this reply only one of them
                        // holds the single new record.
                        Constants.sharkredlisto.clear();
                        Constants.sharkredlistp.clear();
                        JSONArray show_data = response.getJSONObject("show_data").getJSONArray("list");
                        // Only the first entry of list is read: redstyle 1 puts the record in
                        // sharkredlistp, and any other value puts it in sharkredlisto, with the
                        // same fields copied either way.
                        int redstyle = show_data.getJSONObject(0).getInt("redstyle");
                        if (redstyle == 1) {
                            red = new redinfo();
                            red.setIdentity(show_data.getJSONObject(0).getInt("identity"));
                            red.setRedstyle(show_data.getJSONObject(0).getInt("redstyle"));
                            red.setRemove(show_data.getJSONObject(0).getInt("remove"));
                            red.setTable(show_data.getJSONObject(0).getString("table"));
                            red.setShopName(show_data.getJSONObject(0).getString("shopName"));
                            red.setShopAddress(show_data.getJSONObject(0).getString("shopAddress"));
                            red.setContactPhone(show_data.getJSONObject(0).getString("contactPhone"));
                            red.setShopIntroduction(show_data.getJSONObject(0).getString("shopIntroduction"));
                            ArrayList<String> sUrl = new ArrayList<>();
                            // The three merchant image URLs are kept in order, so index 0 of the
                            // shop URL list is merchantUrl1.
                            sUrl.add(show_data.getJSONObject(0).getString("merchantUrl1"));
                            sUrl.add(show_data.getJSONObject(0).getString("merchantUrl2"));
                            sUrl.add(show_data.getJSONObject(0).getString("merchantUrl3"));
                            red.setShopUrl(sUrl);
                            Constants.sharkredlistp.add(red);
                        }else{
                            red = new redinfo();
                            red.setIdentity(show_data.getJSONObject(0).getInt("identity"));
                            red.setRedstyle(show_data.getJSONObject(0).getInt("redstyle"));
                            red.setRemove(show_data.getJSONObject(0).getInt("remove"));
                            red.setTable(show_data.getJSONObject(0).getString("table"));
                            red.setShopName(show_data.getJSONObject(0).getString("shopName"));
                            red.setShopAddress(show_data.getJSONObject(0).getString("shopAddress"));
                            red.setContactPhone(show_data.getJSONObject(0).getString("contactPhone"));
                            red.setShopIntroduction(show_data.getJSONObject(0).getString("shopIntroduction"));
                            ArrayList<String> sUrl = new ArrayList<>();
                            sUrl.add(show_data.getJSONObject(0).getString("merchantUrl1"));
                            sUrl.add(show_data.getJSONObject(0).getString("merchantUrl2"));
                            sUrl.add(show_data.getJSONObject(0).getString("merchantUrl3"));
                            red.setShopUrl(sUrl);
                            Constants.sharkredlisto.add(red);

                        }


                        Intent i = new Intent(getApplicationContext(), SharkGetActivity.class);
                        startActivity(i);
                        Constants.serching = true;
                    }else{
                        Constants.serching = true;
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastShow.showMsg(getApplicationContext(), "网络连接超时！");
                Constants.serching = true;
            }
        });
    }

    private void init() {
        llRadarBack = (LinearLayout) findViewById(R.id.ll_radar_back);
        llRadarBack.setOnClickListener(this);
        circleImageView = (CircleImageView) findViewById(R.id.myc_radar);
        // The avatar URL is Constants.HTTP followed by the user's path from AppContext.userinfo,
        // so userinfo must already be set when this screen opens.
        mImageLoader.displayImage(Constants.HTTP + AppContext.userinfo.getUserUrl(), circleImageView, options);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_radar_back:
                // Stops the radar rotation before closing.
                ivr.clearAnimation();
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates are also stopped here, because the listener stops the client only after
        // a fix with error code 0.
        ivr.clearAnimation();
        if (client != null)
            client.stopLocation();
        destroyed=true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
