/*
 * Scans for nearby Bluetooth devices and lists the distinct names that begin with "HDTX". Tapping
 * a name opens the screen returned by bindActivity() and passes the name as the "po" extra, so
 * subclasses override that method to reuse the scan for a different binding screen. The receiver
 * is registered before discovery starts, and onDestroy unregisters it and cancels discovery.
 */
package com.example.redpacket.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;

import java.util.ArrayList;

/***
 * 附近可绑定的设备：蓝牙搜索名字以HDTX开头的设备，点击后打开绑定界面
 *
 */
public class BunBindListActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llBack;
	private TextView tvTitle;
	private ListView lvCxb;
	/**
	 * This is also the adapter's backing list, so added names appear after notifyDataSetChanged.
	 */
	private ArrayList<String> cxbID = new ArrayList<String>();// 搜索到的设备名
	private ArrayAdapter<String> adapter;
	private BluetoothAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bun_bind_list);
		llBack = (LinearLayout) findViewById(R.id.ll_bunbindlist_back);
		llBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_bunbindlist_title);
		tvTitle.setText("选择设备");
		lvCxb = (ListView) findViewById(R.id.lv_bunbindlist);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cxbID);
		lvCxb.setAdapter(adapter);
		lvCxb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(BunBindListActivity.this, bindActivity());
				i.putExtra("po", cxbID.get(position));
				startActivity(i);
			}
		});
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The receiver is registered before startDiscovery so no early ACTION_FOUND broadcast is
		// missed.
		registerReceiver(mReceiver, intentFilter);
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on devices without Bluetooth, and the list then stays
		// empty.
		if (mAdapter != null) {
			mAdapter.startDiscovery();
		}
	}

	/*
	 * 搜索到蓝牙设备的广播
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		// The filter registers only ACTION_FOUND, so each broadcast received here carries a found
		// device.
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String name = device.getName();
			// Devices with no name are skipped, and the contains check keeps each name once even
			// when the same device is reported again.
			if (!TextUtils.isEmpty(name) && name.startsWith("HDTX") && !cxbID.contains(name)) {
				cxbID.add(name);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/** 点击设备后打开的绑定界面 */
	protected Class<?> bindActivity() {
		// This is the default target; BunBindNameListActivity overrides it.
		return BunBindctivity.class;
	}

	@Override
	public void onClick(View v) {
		// Only the back layout is given this listener, so any click here finishes the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		// This undoes the registerReceiver call from onCreate before super.onDestroy runs.
		unregisterReceiver(mReceiver);
		if (mAdapter != null) {
			mAdapter.cancelDiscovery();
		}
		super.onDestroy();
	}
}
