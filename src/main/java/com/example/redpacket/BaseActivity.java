/*
 * Base screen that adds itself to AppContext.acActivityList when created and removes itself before
 * destruction, so the list tracks the plain activities that are still alive.
 */
package com.example.redpacket;

import android.app.Activity;
import android.os.Bundle;

/*
 * 界面基类：登记到AppContext.acActivityList
 */
public class BaseActivity extends Activity {

	protected String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.acActivityList.add(this);
	}

	@Override
	protected void onDestroy() {
		AppContext.acActivityList.remove(this);
		super.onDestroy();
	}
}
