/*
 * Holds process-wide state that every screen shares: the logged-in user and merchant records, the
 * list of open activities, and paths for temporary images. Starting the application initialises
 * the universal image loader, so later image loads can rely on it being ready.
 */
package com.example.redpacket;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.example.redpacket.entity.Buinfo;
import com.example.redpacket.entity.Userinfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/*
 * 应用：全局的用户、商家信息和打开的界面
 */
public class AppContext extends Application {

	public static Userinfo userinfo = new Userinfo();
	public static Buinfo buinfo = new Buinfo();
	/**
	 * BaseActivity and BaseFragmentActivity add entries here in onCreate and remove them in
	 * onDestroy.
	 */
	public static List<Activity> acActivityList = new ArrayList<Activity>();//打开的界面，退出登录时全部关闭
	public static String TEMP_DIR = Environment.getExternalStorageDirectory() + "/hdtx/temp";
	public static String PHOTO_TEMP = TEMP_DIR + "/photo_temp.jpg";//裁剪后的头像

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(this);
	}

	/**
	 * The isInited guard means a second call does nothing, and passing the application context
	 * keeps the loader from holding on to an activity.
	 */
	public static void initImageLoader(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build());
		}
	}
}
