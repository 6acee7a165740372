/*
 * Turns a phone shake into a Bluetooth scan followed by a server request. The accelerometer
 * callback compares each accepted sample with the previous one. When the change is fast enough, it
 * vibrates, plays a looping three-frame animation, switches Bluetooth on and starts discovery. The
 * broadcast receiver collects the names of nearby unpaired devices that start with "HDTX". When
 * discovery ends while a request is pending, it joins those names with commas and posts them to
 * one of two endpoints, chosen by the checked radio button. The replies fill static lists in
 * Constants before a result activity opens. The requesting flag blocks a new scan until a reply,
 * an error or a failure clears it.
 */
package com.example.redpacket.fragment;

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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.example.redpacket.R;
import com.example.redpacket.activity.SerchNameCListActivity;
import com.example.redpacket.activity.SharkGetActivity;
import com.example.redpacket.activity.WishTreeActivity;
import com.example.redpacket.entity.Userinfo;
import com.example.redpacket.entity.redinfo;
import com.example.redpacket.event.ShakeEvent;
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
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShakeRedFragment extends Fragment implements SensorEventListener,View.OnClickListener {
	/**
	 * Starts at 0, so the first sample's interval is the whole epoch time in ms, which makes its
	 * computed speed tiny and keeps it from triggering.
	 */
	private long lastUpdateTime;
	/**
	 * Minimum gap in ms between processed samples; samples that arrive sooner are dropped
	 * entirely.
	 */
	private static final int UPTATE_INTERVAL_TIME = 100;
	private SensorManager mSensorManager;
	private Vibrator vibrator;
	private ImageView imageView;
	private Sensor mSensor;
	/**
	 * Readings from the last processed sample; all start at 0, so the first delta is just the raw
	 * reading.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;
	private boolean isOpenSensor = false;
	// 运动阈值，可自己定
	private static final int SPEED_SHRESHOLD = 1000;
	private AnimationDrawable frameAnim;
	private BluetoothAdapter mAdapter;
	/**
	 * Names of devices found in the current scan; it is cleared at the start of each new scan, and
	 * the receiver keeps it free of duplicates.
	 */
	private List<String> cxbID=new ArrayList<String>();
	/**
	 * True from the start of a scan until the matching request resolves; it gates both new scans
	 * and the handling of DISCOVERY_FINISHED.
	 */
	private Boolean requesting = false;
	private static final String TAG = "ShakeRedFragment";
	/**
	 * Rebuilt each time discovery finishes; it stays empty when no matching device was found.
	 */
	private StringBuffer deviceIds;
	private redinfo red;
	private RadioButton rbNear, rbNamec, rbWishingtree;
	/**
	 * Remember the last chosen search mode, so a click on the wish tree button can restore the
	 * radio selection.
	 */
	private Boolean near = true, namec = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shake_red, null);
		 imageView = (ImageView) v.findViewById(R.id.iv_sr_f);
		 rbNear = (RadioButton)v.findViewById(R.id.shark_near);
			rbNamec = (RadioButton)v.findViewById(R.id.shark_namec);
			rbWishingtree = (RadioButton)v.findViewById(R.id.shark_wishtree);
			rbNamec.setOnClickListener(this);
			rbWishingtree.setOnClickListener(this);
			rbNear.setOnClickListener(this);
		
		   	// Guarded because the view can be recreated while the fragment lives on; onDestroyView
		   	// undoes this registration.
		   	if (!EventBus.getDefault().isRegistered(this)) {
			   		EventBus.getDefault().register(this);
			    	}
				// The receiver listens for five actions but acts only on ACTION_FOUND and
				// ACTION_DISCOVERY_FINISHED.
				IntentFilter intentFilter = new IntentFilter();
		        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		        getActivity().registerReceiver(mReceiver, intentFilter);
			    	
		    // Each frame shows for 80 ms, so one loop takes 240 ms; the animation runs until
		    // stopped by the delayed runnable or by a non-200 reply.
		    frameAnim = new AnimationDrawable();
		    frameAnim.addFrame(getResources().getDrawable(R.mipmap.shake1), 80);
		    frameAnim.addFrame(getResources().getDrawable(R.mipmap.shake2), 80);
		    frameAnim.addFrame(getResources().getDrawable(R.mipmap.shake3), 80);
		    frameAnim.setOneShot(false);
		    imageView.setBackgroundDrawable(frameAnim);

		// The listener is registered here whatever isOpenSensor holds, while onResume re-registers
		// it only when isOpenSensor is true.
		mSensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				mSensorManager.registerListener(this,mSensor,SensorManager.SENSOR_DELAY_NORMAL);
				vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
	    return v;
	}

	
	@Subscribe
	public void onEventMainThread(ShakeEvent mySensorEvent) {//接收摇一摇开关事件
		// Keeps the switch state so onResume knows whether to listen again after a pause.
		isOpenSensor = mySensorEvent.getIsOpen();
		if (isOpenSensor) {
			mSensorManager.registerListener(this, mSensor, mSensorManager.SENSOR_DELAY_NORMAL);
		}else {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.e(TAG, "onResume");
		if (mSensorManager != null && isOpenSensor) {
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), mSensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		LogUtils.e(TAG, "stop");
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		LogUtils.e(TAG, "onPause");
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.e(TAG, "onDestroyView");
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);

		}
		EventBus.getDefault().unregister(this);//onCreateView里注册的，否则界面没了还在收摇一摇开关
		// Pairs with the registration in onCreateView on the same activity.
		getActivity().unregisterReceiver(mReceiver);
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }
    
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/*
	 * 搜索到蓝牙的广播
	 *  
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 说明该广播要传递的信息是蓝牙到远端设置搜索的动作，可以获取一些远到端蓝牙的信息
				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {// 说明是没有配对
					// Skips nameless devices, names without the prefix, and names already
					// collected, so each device appears once in the request.
					if (!TextUtils.isEmpty(device.getName())&&device.getName().startsWith("HDTX")&&!cxbID.contains(device.getName())) {
						cxbID.add(device.getName());
					}
					LogUtils.e("bun", "find device:"+device.getName());
				}
			}else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && requesting) {
				LogUtils.e("bun", "wanle");
				deviceIds = new StringBuffer();
				// With cxbID = [HDTX1, HDTX2], the loop builds ",HDTX1,HDTX2", and deleting the
				// first character leaves "HDTX1,HDTX2".
				if (cxbID.size() > 0) {
					for (int i = 0; i < cxbID.size(); i++) {
						deviceIds.append("," + cxbID.get(i));
					}
					deviceIds.deleteCharAt(0);
				}
				// Any state other than near checked sends the name-card request.
				if (rbNear.isChecked()) {
					sharkRed();
				}else {
					sharkName();
				}
			}
		}
	};
public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		float x = values[0]; // x轴方向的重力加速度，向右为正
		float y = values[1]; // y轴方向的重力加速度，向前为正
		float z = values[2]; // z轴方向的重力加速度，向上为正

		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// 两次检测的时间间隔
		if (timeInterval < UPTATE_INTERVAL_TIME)
			return;
		// 现在的时间变成lastupdatetime
		lastUpdateTime = currentUpdateTime;

		LogUtils.e("TAG", "x轴方向的重力加速度" + x + "；y轴方向的重力加速度" + y + "；z轴方向的重力加速度" + z);
		// 获得x,y,z的变化值
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		// 将现在的坐标变成last坐标
		lastX = x;
		lastY = y;
		lastZ = z;
		
		// The change magnitude is divided by the interval in ms and then scaled. A delta of
		// (3,4,0) over 100 ms gives 5/100*10000 = 500, below the threshold. A delta of length 10
		// over 100 ms gives 1000 and triggers.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		
		// 达到速度阀值，发出提示
		if (speed >= SPEED_SHRESHOLD) {
			vibrator.vibrate(600);
			// Each qualifying shake still posts its own stop 3000 ms later, even when the
			// animation is already running.
			if (frameAnim != null && !frameAnim.isRunning()){
				frameAnim.start();
		}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					frameAnim.stop();
				}
			}, 3000);
			// While a request is pending, shakes still vibrate and animate but start no new scan.
			if (!requesting) {
				mAdapter = BluetoothAdapter.getDefaultAdapter();
				if (!mAdapter.isEnabled()) {
					mAdapter.enable();//开启本地蓝牙适配器
				}
				cxbID.clear();
				requesting = true;
				// requesting is already true, so the receiver takes the finished branch and sends
				// the request with whatever cxbID holds, which is empty after the clear above.
				if (!mAdapter.startDiscovery()) {//搜索开不了（蓝牙刚打开）：当作搜索完了，没有设备
					mReceiver.onReceive(getActivity(), new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
				}
			}
		}
		
	}

	/**
	 * Posts the collected ids to the name-card endpoint. On status 200 it replaces
	 * Constants.serchnameclist with one Userinfo per show_data entry and opens the list screen.
	 * Any missing key throws, and the catch clears requesting.
	 */
	private void sharkName() {
		RequestParams params = new RequestParams();

		params.put("promotionalNumber", deviceIds);
		LogUtils.e("name", "" + deviceIds);
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.sharkNameC, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							LogUtils.e("name", response.toString());
							if (response.getInt("status") == 200) {
								Constants.serchnameclist.clear();
								JSONArray jr = response.getJSONArray("show_data");
								for (int i = 0; i < jr.length(); i++) {
									Userinfo u =new Userinfo();
									JSONObject j=jr.getJSONObject(i);
									u.setIdentity(j.getInt("identity"));
									u.setHeadportrait(j.getString("headportrait"));
									u.setUserName(j.getString("userName"));
									u.setUserAdress((j.getString("userAdress")));
									u.setCompany(j.getString("company"));
									u.setPosition(j.getString("position"));
									u.setCardNumber(j.getString("cardNumber"));
									u.setAutograph(j.getString("autograph"));
									u.setFullName(j.getString("fullName"));
									u.setMailbox((j.getString("mailbox")));
									u.setIdUrl(j.getString("IdUrl"));
									u.setTitles(j.getString("titles"));
									u.setQRcodeUrl((j.getString("QRcodeUrl")));
									u.setTemplate(j.getInt("template"));
									u.setLandline(j.getString("landline"));
									Constants.serchnameclist.add(u);
								}
								startActivity(new Intent(getActivity(),SerchNameCListActivity.class));
								requesting = false;
							} else {
								// A non-200 status ends the shake feedback and shows the server's
								// message; clearing requesting allows the next shake to scan.
								frameAnim.stop();
								requesting = false;
								imageView.clearAnimation();
								ToastShow.showMsg(getActivity(),
										response.getString("message"));

							}
						} catch (Exception e) {
							LogUtils.e("name", ""+e);
							imageView.clearAnimation();
							requesting = false;
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// On a network failure, requesting is reset so a later shake can start a
						// new scan.
						imageView.clearAnimation();
						requesting = false;
						ToastShow.showMsg(getActivity(), "网络连接超时");
					}
				});

	}
	/**
	 * Posts the collected ids to the red packet endpoint. On status 200, show_data holds keys "0"
	 * and "1"; each is either "null" or an object. Entry "0" goes into sharkredlistp, entry "1"
	 * into sharkredlisto, and then SharkGetActivity opens.
	 */
	private void sharkRed() {
		RequestParams params = new RequestParams();

		params.put("promotionalNumber", deviceIds);
		LogUtils.e("bun", deviceIds.toString());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.BShaketerface, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							LogUtils.e("bun", response.toString());
							if (response.getInt("status") == 200) {
											frameAnim.stop();
								ToastShow.showMsg(getActivity(), "恭喜摇到红包");
								JSONObject j = response
										.getJSONObject("show_data");
								j.getString("message");
								// Both lists are emptied before parsing, so an entry that comes
								// back "null" leaves its list empty rather than holding an old
								// result.
								Constants.sharkredlistp.clear();
								Constants.sharkredlisto.clear();
								red = new redinfo();
								String pex = j.getString("0");
								// org.json's getString returns the text "null" for a JSON null,
								// which is what this comparison detects.
								if (!"null".equals(pex)) {
									JSONObject pobject = j.getJSONObject("0");
									red.setIdentity((pobject.getInt("identity")));
									red.setRedstyle((pobject.getInt("redstyle")));
									red.setRemove((pobject.getInt("remove")));
									red.setTable((pobject.getString("table")));
									red.setShopName((pobject.getString("shopName")));
									red.setShopAddress((pobject.getString("shopAddress")));
									red.setContactPhone((pobject.getString("contactPhone")));
									// Merchant text for entry "0" is filled from shopIntroduction,
									// the same field as the next line.
									red.setMerchantText(pobject.getString("shopIntroduction"));
									red.setShopIntroduction((pobject.getString("shopIntroduction")));
									red.setDpUrl((pobject.getString("shopUrl")));
									red.setProLanguage((pobject.getString("ProLanguage")));
									red.setShopTopic((pobject.getString("userUrl")));
									Constants.sharkredlistp.add(red);
								}
								String ore = j.getString("1");
								if (!"null".equals(ore)) {
									JSONObject oobject = j.getJSONObject("1");
									// A fresh object is used so the entry already added to
									// sharkredlistp is not overwritten.
									red = new redinfo();
									ArrayList<String> aurl = new ArrayList<String>();
									red.setIdentity((oobject.getInt("identity")));
									red.setRedstyle((oobject.getInt("redstyle")));
									red.setRemove((oobject.getInt("remove")));
									red.setTable((oobject.getString("table")));
									red.setMerchantAppellation((oobject.getString("merchantAppellation")));
									red.setDetailedAddress(oobject.getString("detailedAddress"));
									red.setMerchantphone(oobject.getString("contactPhone"));
									red.setMerchantText((oobject.getString("merchantText")));
									red.setShopName((oobject.getString("shopName")));
									red.setShopAddress((oobject.getString("shopAddress")));
									red.setContactPhone((oobject.getString("contactPhone")));
									red.setShopIntroduction((oobject.getString("shopIntroduction")));
									red.setDpUrl((oobject.getString("shopUrl")));
									// Only non-empty URLs are kept, in order, so aurl holds zero
									// to three entries.
									if (!TextUtils.isEmpty(oobject.getString("merchantUrl1"))) {
										aurl.add(oobject.getString("merchantUrl1"));
									}
									if (!TextUtils.isEmpty(oobject.getString("merchantUrl2"))) {
										aurl.add(oobject.getString("merchantUrl2"));
									}
									if (!TextUtils.isEmpty(oobject.getString("merchantUrl3"))) {
										aurl.add(oobject.getString("merchantUrl3"));
									}
									red.setProLanguage((oobject.getString("ProLanguage")));
									red.setShopUrl(aurl);
									red.setShopTopic((oobject.getString("userUrl")));
									Constants.sharkredlisto.add(red);
								}
								Intent i=new Intent(getActivity(),SharkGetActivity.class);
								startActivity(i);
								requesting = false;
								
							} else {
								// Same recovery as the name-card request: stop the animation,
								// clear requesting and show the server's message.
								frameAnim.stop();
								requesting = false;
								imageView.clearAnimation();
								ToastShow.showMsg(getActivity(),
										response.getString("message"));

							}
						} catch (Exception e) {
							LogUtils.e("bun", ""+e);
							imageView.clearAnimation();
							requesting = false;
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// On a network failure, requesting is reset so a later shake can start a
						// new scan.
						imageView.clearAnimation();
						requesting = false;
						ToastShow.showMsg(getActivity(), "网络连接超时");
					}
				});

	}


	@Override
	public void onClick(View v) {
		// The near and namec flags mirror the checked radio button; the receiver reads only rbNear
		// to choose the endpoint.
		switch (v.getId()) {
		case R.id.shark_near:
			rbNear.setChecked(true);
			near = true;
			namec = false;
			break;
		case R.id.shark_namec:
			rbNamec.setChecked(true);
			near = false;
			namec = true;
			break;
		case R.id.shark_wishtree:
			// The wish tree button is not a search mode, so the previous mode's radio button is
			// checked again before the wish tree screen opens.
			if (near) {
				rbNear.setChecked(true);
				rbNamec.setChecked(false);
			} else {
				rbNear.setChecked(false);
				rbNamec.setChecked(true);
			}
			startActivity(new Intent(getActivity(),WishTreeActivity.class));
			
			break;

		default:
			break;
		}
	}

	
}
