/*
 * Reuses its parent's whole Bluetooth scan and device list, changing only the screen opened when a
 * device is tapped.
 */
package com.example.redpacket.activity;

/**
 * 附近可绑定到名片的设备：与商家的设备列表相同，点击后打开名片设备绑定界面
 */
public class BunBindNameListActivity extends BunBindListActivity {

	@Override
	protected Class<?> bindActivity() {
		return BunBindNamectivity.class;
	}
}
