/*
 * Does the same registration as BaseActivity, but for FragmentActivity screens: each instance
 * joins AppContext.acActivityList in onCreate and leaves it in onDestroy, so both kinds of screen
 * share one list.
 */
package com.example.redpacket;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/*
 * 带Fragment的界面基类：登记到AppContext.acActivityList
 */
public class BaseFragmentActivity extends FragmentActivity {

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
