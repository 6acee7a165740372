/*
 * Screen offering two server actions for the current user identity: tapping the wish image posts a
 * sign-in, and shaking the phone posts a shake request. Accelerometer samples are taken at most
 * every 70 ms and turned into a speed from the change since the previous sample. A speed of 1000
 * or more vibrates the phone and, unless a shake request is already pending, sends one. A shake
 * reply with status 200 is parsed into a redinfo and stored in Constants.sharkredlistp before
 * SharkGetActivity opens.
 */
package com.example.redpacket.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.redinfo;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WishTreeActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {
	LinearLayout llback;
	ImageView ivWish;
	//该变量用于控制频率
	private static final int UPTATE_INTERVAL_TIME = 70;
	//手机上一个位置时重力感应坐标
	private float lastX;
	/**
	 * These start at 0, as does lastUpdateTime, so the first sample's interval is the whole epoch
	 * time and its speed is tiny; that sample only seeds the stored values.
	 */
	private float lastY;
	private float lastZ;
	//上次检测时间
	private long lastUpdateTime;
	//传感器管理器
	private SensorManager mSensorManager;
	//手机震动
	private Vibrator vibrator;
	private final static int SENSOR_SHAKE = 10;
	List<String> cxbID=new ArrayList<String>();
	BluetoothAdapter mAdapter;
	private final static int SPEED_SHRESHOLD = 1000;
	StringBuffer s;
	redinfo red;
	/**
	 * True from the start of sharek() until its reply is handled, so repeated shakes during one
	 * request send nothing more; each handler in sharek() sets it back to false.
	 */
	Boolean sharkBusy=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wish_tree);
		init();
	}

	private void init() {
		llback = (LinearLayout)findViewById(R.id.ll_tree_back);
		ivWish = (ImageView)findViewById(R.id.iv_tree_wish);
		llback.setOnClickListener(this);
		ivWish.setOnClickListener(this);
		//获取传感器管理服务
		mSensorManager = (SensorManager) this
				.getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tree_back:
			finish();

			break;
		case R.id.iv_tree_wish:
			singnin();


			break;

		default:
			break;
		}

	}

	/**
	 * Posts the user identity to the sign-in endpoint behind the progress dialog. The server
	 * message is shown whether the status is 200 or not; a body lacking status or message ends in
	 * the generic network toast.
	 */
	private void singnin(){
		new MyProgressDialog(WishTreeActivity.this);
		MyProgressDialog.show(WishTreeActivity.this, "", false, null);
		RequestParams params = new RequestParams();
		params.put("identity", AppContext.userinfo.getIdentity());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.singin,
				params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);


				LogUtils.e("info", response.toString());
				try {

					if (response.getInt("status") == 200) {
						ToastShow.showMsg(getApplication(), response.getString("message"));
						MyProgressDialog.stopProgressDlg();	

					}else {
						ToastShow.showMsg(getApplication(), response.getString("message"));
						MyProgressDialog.stopProgressDlg();
					}

				} catch (Exception e) {
					LogUtils.e("info",""+e);
					ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
					MyProgressDialog.stopProgressDlg();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable,errorResponse);
				ToastShow.showMsg(getApplication(), "网络异常，请稍后再试！");
				MyProgressDialog.stopProgressDlg();
			}
		});

	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		float x = values[0]; // x轴方向的重力加速度，向右为正
		float y = values[1]; // y轴方向的重力加速度，向前为正
		float z = values[2]; // z轴方向的重力加速度，向上为正
		long currentUpdateTime = System.currentTimeMillis();
		//两次检测的时间间隔
		long timeInterval = currentUpdateTime - lastUpdateTime;
		//判断是否达到了检测时间间隔
		if (timeInterval < UPTATE_INTERVAL_TIME)
			return;
		// 现在的时间变成last时间
		lastUpdateTime = currentUpdateTime;
		LogUtils.e("TAG","x轴方向的重力加速度" + x +  "；y轴方向的重力加速度" + y +  "；z轴方向的重力加速度" + z);

		//获得x,y,z的变化值
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		//将现在的坐标变成last坐标
		lastX = x;
		lastY = y;
		lastZ = z;
		// The size of the change per millisecond, scaled by 10,000. A change of 5 over 70 ms gives
		// 5/70*10000 ≈ 714, under the threshold, while 8 over 70 ms gives ≈ 1143 and counts as a
		// shake.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)
				/ timeInterval * 10000;

		//达到速度阀值，发出提示
		if (speed >= SPEED_SHRESHOLD) {
			//摇一摇震动效果
			vibrator.vibrate(600);
			if (sharkBusy==false) {
				sharek();	
			}

		}


	}


	private void sharek(){
		// The flag is set first, so the next qualifying sample cannot start a second request while
		// this one is in flight.
		sharkBusy=true;
		new MyProgressDialog(WishTreeActivity.this);
		MyProgressDialog.show(WishTreeActivity.this, "", false, null);
		RequestParams p = new RequestParams();
		p.put("identity", AppContext.userinfo.getIdentity());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.singinShark,
				p, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);


				LogUtils.e("info", response.toString());
				try {

					if (response.getInt("status") == 200) {
						// Both shared lists are emptied first, so a parse that fails below leaves
						// them empty rather than holding the previous result; only sharkredlistp
						// is refilled here.
						Constants.sharkredlisto.clear();
						Constants.sharkredlistp.clear();
						JSONArray j=response.getJSONArray("show_data");
						red = new redinfo();
						ArrayList<String> bunurl=new ArrayList<>();
						// Only the first element of show_data is read. An empty array or a missing
						// key throws, and the catch resets the busy flag and dismisses the dialog.
						red.setIdentity(j.getJSONObject(0).getInt("identity"));
						red.setRedstyle(j.getJSONObject(0).getInt("redstyle"));
						red.setRemove(j.getJSONObject(0).getInt("remove"));
						red.setTable(j.getJSONObject(0).getString("table"));
						red.setShopName(j.getJSONObject(0).getString("shopName"));
						red.setShopAddress(j.getJSONObject(0).getString("shopAddress"));
						red.setContactPhone(j.getJSONObject(0).getString("contactPhone"));
						red.setShopIntroduction(j.getJSONObject(0).getString("shopIntroduction"));
						// Response key userUrl goes to setShopTopic and shopUrl goes to setDpUrl,
						// while setShopUrl below receives the merchant image list.
						red.setShopTopic(j.getJSONObject(0).getString("userUrl"));
						red.setMerchantAppellation(j.getJSONObject(0).getString("merchantAppellation"));
						red.setMerchantphone(j.getJSONObject(0).getString("merchantphone"));
						red.setDetailedAddress(j.getJSONObject(0).getString("detailedAddress"));
						red.setMerchantText(j.getJSONObject(0).getString("merchantText"));
						red.setDpUrl(j.getJSONObject(0).getString("shopUrl"));
						// Up to three merchant image entries are kept, in order, skipping empty
						// ones.
						if(!TextUtils.isEmpty(j.getJSONObject(0).getString("merchantUrl1"))){
							bunurl.add(j.getJSONObject(0).getString("merchantUrl1"));
						}
						if(!TextUtils.isEmpty(j.getJSONObject(0).getString("merchantUrl2"))){
							bunurl.add(j.getJSONObject(0).getString("merchantUrl2"));
						}
						if(!TextUtils.isEmpty(j.getJSONObject(0).getString("merchantUrl3"))){
							bunurl.add(j.getJSONObject(0).getString("merchantUrl3"));
						}
						red.setShopUrl(bunurl);
						Constants.sharkredlistp.add(red);
						MyProgressDialog.stopProgressDlg();	
						sharkBusy=false;
						// The intent carries no extras; the parsed record is left in
						// Constants.sharkredlistp.
						Intent i=new Intent(getApplicationContext(), SharkGetActivity.class);
						startActivity(i);

					}else {
						ToastShow.showMsg(getApplication(), response.getString("message"));
						MyProgressDialog.stopProgressDlg();
						sharkBusy=false;
					}

				} catch (Exception e) {
					LogUtils.e("info",""+e);
					sharkBusy=false;
					ToastShow.showMsg(getApplication(), "网络连接超时");
					MyProgressDialog.stopProgressDlg();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable,errorResponse);
				sharkBusy=false;
				ToastShow.showMsg(getApplication(), "网络连接超时");
				MyProgressDialog.stopProgressDlg();
			}
		});

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	@Override   
	public void onResume() {
		super.onResume();
		//开启传感器  
		if (mSensorManager != null) {
			mSensorManager.registerListener(this, mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override  
	public void onStop(){
		super.onStop();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);  
		}
		if (mAdapter != null) {
			mAdapter.disable();
			mAdapter.cancelDiscovery();
		}

	} 
	@Override  
	public void onPause() {  
		super.onPause();  
		//取消监听器  
		if (mSensorManager != null) {  
			mSensorManager.unregisterListener(this);  
		} 
	}  
	@Override  
	protected void onDestroy() {  
		super.onDestroy();  
		//取消监听器  
		if (mSensorManager != null) {  
			mSensorManager.unregisterListener(this);  
		}  
	}  


}
