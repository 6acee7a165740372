/*
 * Shake-to-claim screen for an event red packet. Accelerometer events are handled at most once per
 * 70 ms. A reading above 19 on any axis vibrates the phone and plays a looping three-frame
 * animation, and it calls sharkACRed unless a request is already pending. That method starts
 * Bluetooth discovery and posts the event id together with a comma-joined list of nearby unbonded
 * device names gathered by mReceiver. A status 200 reply fills the shared Constants.aCRed and
 * opens OpenACRedActivity. sharkInProgress is set before the post and cleared when the reply is
 * handled or the request fails.
 */
package com.example.redpacket.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SharkACredActivity extends BaseActivity implements
		SensorEventListener {
	private SensorManager mSensorManager;
	/**
	 * Starts at 0, so the first sensor event always passes the interval check.
	 */
	private long lastUpdateTime;
	private final static int UPTATE_INTERVAL_TIME = 70;
	private LinearLayout llBack;
	private TextView tvTitle;
	private ImageView ivSharkred;
	AnimationDrawable frameAnim;
	private Vibrator vibrator;
	BluetoothAdapter mAdapter;
	/**
	 * Filled by mReceiver with unique names of unbonded devices; nothing in this class clears it,
	 * so names collected since onCreate are sent with every shake.
	 */
	List<String> discoveredDeviceNames = new ArrayList<String>();
	int acId;
	/**
	 * Guards against overlapping requests: while true, a shake still vibrates and animates but
	 * sends nothing.
	 */
	Boolean sharkInProgress = false;
	StringBuffer promotionalNumbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shark_acred);
		// The "acid" extra must be a decimal integer string; if it is missing or not numeric,
		// parseInt throws and onCreate does not complete.
		acId = Integer.parseInt(getIntent().getStringExtra("acid"));
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		init();
		// 打开时就搜索附近的设备，第一次摇时已能带上
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			BluetoothAdapter.getDefaultAdapter().startDiscovery();
		}

	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.ll_tBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
		tvTitle.setText("活动红包摇一摇");
		ivSharkred = (ImageView) findViewById(R.id.iv_sacred);
		// Three frames of 80 ms each, looping, so one cycle lasts 240 ms.
		frameAnim = new AnimationDrawable();
		frameAnim.addFrame(getResources().getDrawable(R.mipmap.shake1), 80);
		frameAnim.addFrame(getResources().getDrawable(R.mipmap.shake2), 80);
		frameAnim.addFrame(getResources().getDrawable(R.mipmap.shake3), 80);
		frameAnim.setOneShot(false);
		ivSharkred.setBackgroundDrawable(frameAnim);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 为系统的加速度传感器注册监听器
		if (mSensorManager != null) {
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// 取消注册
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		// mAdapter is assigned only in sharkACRed, so Bluetooth is turned off here only if at
		// least one shake reached that method.
		if (mAdapter != null) {
			mAdapter.disable();
		}
		
	}

	/**
	 * Unregistering here, and registering again in onResume, means no shakes are counted while the
	 * screen is not in the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// 取消注册
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		float x = values[0];
		float y = values[1];
		float z = values[2];
		long currentUpdateTime = System.currentTimeMillis();
		// 两次检测的时间间隔
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// 判断是否达到了检测时间间隔
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		// 现在的时间变成last时间
		lastUpdateTime = currentUpdateTime;
		LogUtils.i("TAG", "x轴方向的重力加速度" + x + "；y轴方向的重力加速度" + y + "；z轴方向的重力加速度"
				+ z);
		// 摇晃判定阈值
		int medumValue = 19;

		// Readings include gravity, so 19 is roughly twice standard gravity on a single axis; a
		// phone lying still reads about 9.8 on z and does not trigger.
		if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
				|| Math.abs(z) > medumValue) {
			// 让设备产生震动效果
			// 设置震动时间
			vibrator.vibrate(600);
			if (frameAnim != null) {
				boolean isRunning = frameAnim.isRunning();
				if (!isRunning)
					frameAnim.start();
			}
			// 3秒后关闭动画
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					frameAnim.stop();
				}
			};
			handler.postDelayed(r, 3000);
			if (!sharkInProgress) {
				sharkACRed();
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void sharkACRed() {
		// 获取本机蓝牙适配器
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// When the adapter exists but is off, the system enable prompt is opened and enable() is
		// also called directly.
		if (mAdapter != null && !mAdapter.isEnabled()) {
			// 蓝牙未开启时请求开启
			Intent enabler = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivity(enabler);
			// 直接开启蓝牙设备
			mAdapter.enable();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// mReceiver is registered again on every call with this wider filter, but onReceive acts
		// only on found-device events among these actions.
		this.registerReceiver(mReceiver, intentFilter);
		if (mAdapter != null) {// 没有蓝牙的手机不搜索
			mAdapter.startDiscovery();
		}
		sharkInProgress = true;
		RequestParams params = new RequestParams();
		params.put("eventIdentity", acId);
		// Discovery started just above reports devices asynchronously, so only names found before
		// this point are included. Example: ["A","B"] builds ",A,B" and deleteCharAt(0) leaves
		// "A,B"; an empty list sends an empty string.
		promotionalNumbers = new StringBuffer();
		if (discoveredDeviceNames.size() > 0) {
			for (int i = 0; i < discoveredDeviceNames.size(); i++) {
				promotionalNumbers.append("," + discoveredDeviceNames.get(i));
			}
			promotionalNumbers.deleteCharAt(0);
		}
		params.put("promotionalNumber", promotionalNumbers);
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.SharkACredrface, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// On status 200, show_data fields are copied into the shared
							// Constants.aCRed before OpenACRedActivity is started, so that screen
							// reads the new values.
							if (response.getInt("status") == 200) {
								JSONObject jd = response
										.getJSONObject("show_data");
								Constants.aCRed.setRedPacketsIdentity(jd
										.getInt("redPacketsIdentity"));
								Constants.aCRed.setTable(jd
										.getString("table"));
								Constants.aCRed.setRedrmbs(jd
										.getString("redrmbs"));
								Constants.aCRed.setMerchantIdentity(jd
										.getInt("merchantIdentity"));
								Constants.aCRed
										.setMerchantAppellation(jd
												.getString("merchantAppellation"));
								Constants.aCRed.setShopName(jd
										.getString("shopName"));
								Constants.aCRed.setShopUrl(jd
										.getString("shopUrl"));
								Intent i = new Intent(
										getApplicationContext(),
										OpenACRedActivity.class);
								startActivity(i);
								ivSharkred.clearAnimation();
								sharkInProgress = false;
							} else {
								sharkInProgress = false;
								ivSharkred.clearAnimation();
								// A non-200 status shows the server's "message" text; a missing
								// message key throws and falls into the catch, which shows the
								// timeout toast instead.
								ToastShow.showMsg(getApplicationContext(),
										response.getString("message"));
							}
						} catch (Exception e) {
							sharkInProgress = false;
							ivSharkred.clearAnimation();
							ToastShow.showMsg(getApplication(), "网络连接超时");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						sharkInProgress = false;
						ivSharkred.clearAnimation();
						ToastShow.showMsg(getApplication(), "网络连接超时");
					}
				});
	}

	/**
	 * Turns Bluetooth off and cancels discovery only if a shake set mAdapter; the receiver is
	 * always unregistered because onCreate registered it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭蓝牙设备
		if (mAdapter != null) {
			mAdapter.disable();
			// 取消搜索
			mAdapter.cancelDiscovery();
		}
		// 解除注册
		unregisterReceiver(mReceiver);
	}

	// 定义接收远程蓝牙设备BroadcastReceiver
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// 当发现蓝牙设备时激发该方法
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 如果发现了蓝牙设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices and names already in the list are skipped, so each name is sent
				// at most once.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED && !discoveredDeviceNames.contains(device.getName())) {
					// 如果还没有被匹配，保存对应的远程蓝牙设备名称
					discoveredDeviceNames.add(device.getName());
				}
			}
			// 蓝牙搜索完成
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				setTitle("搜索完成");
			}
		}
	};
}
