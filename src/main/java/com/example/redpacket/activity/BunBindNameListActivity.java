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
import android.widget.ListView;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;

import java.util.ArrayList;

/**
 * 附近可绑定到名片的设备：蓝牙搜索名字以HDTX开头的设备，点击后打开名片设备绑定界面
 */
public class BunBindNameListActivity extends BaseActivity {
	private ArrayList<String> names = new ArrayList<String>();// 搜索到的设备名
	private ArrayAdapter<String> adapter;
	private BluetoothAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bun_bind_name_list);
		((TextView) findViewById(R.id.tv_dhttitle)).setText("选择设备");
		findViewById(R.id.ll_tBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lv = (ListView) findViewById(R.id.lv_bind_name_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(BunBindNameListActivity.this, BunBindNamectivity.class);
				i.putExtra("po", names.get(position));
				startActivity(i);
			}
		});
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter != null) {
			mAdapter.startDiscovery();
		}
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String name = device.getName();
			if (!TextUtils.isEmpty(name) && name.startsWith("HDTX") && !names.contains(name)) {
				names.add(name);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		if (mAdapter != null) {
			mAdapter.cancelDiscovery();
		}
		super.onDestroy();
	}
}
