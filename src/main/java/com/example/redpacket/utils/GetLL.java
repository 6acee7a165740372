/*
 * Starts high-accuracy AMap positioning when this activity is created and keeps the latest fix in
 * two static strings shared by every caller. Each location callback overwrites both values, and
 * getll copies them into a new list on demand.
 */
package com.example.redpacket.utils;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.redpacket.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GetLL extends BaseActivity {
    static String Longitude;
    static String Latitude;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AMapLocationClient locationClient = new AMapLocationClient(this);
        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation amapLocation) {
                if (amapLocation != null) {
                    Longitude = String.valueOf(amapLocation.getLongitude());
                     Latitude = String.valueOf(amapLocation.getLatitude());
                }
            }
        };
//设置定位监听
        locationClient.setLocationListener(locationListener);
//设置为高精度定位模式
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
//启动定位
        locationClient.startLocation();
    }

    /**
     * Returns longitude first, then latitude; both are null until a non-null location has arrived
     * after some instance's onCreate, and each call builds a fresh list.
     */
    public static List<String> getll(){
        List<String> listll = new ArrayList<String>();
        listll.add(Longitude);
        listll.add(Latitude);
        return listll;
    }
}
