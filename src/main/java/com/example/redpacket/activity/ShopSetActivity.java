/*
 * Hosts two shop-settings pages in ll_user_shop_set and switches between them with radio buttons.
 * Pages are hidden and shown rather than replaced, so each keeps its state. mTempFragment always
 * refers to the page on screen. After the activity is recreated, both pages are looked up again by
 * their tags "set" and "list" so no duplicates are added.
 */
package com.example.redpacket.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.redpacket.BaseFragmentActivity;
import com.example.redpacket.R;
import com.example.redpacket.fragment.ShopSetFragment;
import com.example.redpacket.fragment.ShopSetListFragment;

/**
 * 店铺设置
 */
public class ShopSetActivity extends BaseFragmentActivity implements
		OnClickListener {
	private LinearLayout llBack;
	private TextView tvTitle;
	private RadioButton rbSet, rbList;
	/**
	 * The page switchFragment hides before showing or adding another.
	 */
	private Fragment mTempFragment;
	ShopSetListFragment listFragment;
	ShopSetFragment sset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_set);
		listFragment = new ShopSetListFragment();
		sset = new ShopSetFragment();
		mTempFragment = sset;
		// Only the settings page is added at first; the list page is added on its first selection.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.ll_user_shop_set, sset, "set").commit();
		} else {// 重建时沿用恢复的页面
			// The fragment manager has already restored the pages, so the new instances created
			// above are swapped for the restored ones found by tag.
			sset = (ShopSetFragment) getSupportFragmentManager().findFragmentByTag("set");
			mTempFragment = sset;
			if (getSupportFragmentManager().findFragmentByTag("list") != null)
				listFragment = (ShopSetListFragment) getSupportFragmentManager().findFragmentByTag("list");
		}
		init();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after init(), so rbList exists and its checked state has been restored. Example: if
		// the list was checked, mTempFragment becomes sset, and switchFragment(listFragment) hides
		// sset and shows the list.
		if (listFragment.isAdded()) {// 恢复的两页都显示着：按恢复的选项只显示一页
			mTempFragment = rbList.isChecked() ? sset : listFragment;
			switchFragment(rbList.isChecked() ? listFragment : sset);
		}
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.ll_tBack);
		tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
		tvTitle.setText("店铺设置");
		rbSet = (RadioButton) findViewById(R.id.rb_shipset_set);
		rbList = (RadioButton) findViewById(R.id.rb_shopset_list);
		rbList.setOnClickListener(this);
		rbSet.setOnClickListener(this);
		llBack.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tBack:
			this.finish();
			break;
		case R.id.rb_shipset_set:
			switchFragment(sset);
			break;
		case R.id.rb_shopset_list:
			switchFragment(listFragment);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing if the page is already on screen. A page not yet added is added with tag
	 * "list". Only listFragment can reach that case, since sset is added in onCreate, and this tag
	 * is the one onCreate searches for.
	 */
	private void switchFragment(Fragment fragment) {
		if (fragment != mTempFragment) {
			if (!fragment.isAdded()) {
				getSupportFragmentManager().beginTransaction()
						.hide(mTempFragment)
						.add(R.id.ll_user_shop_set, fragment, "list").commit();
			} else {
				getSupportFragmentManager().beginTransaction()
						.hide(mTempFragment).show(fragment).commit();
			}
			mTempFragment = fragment;
		}
	}

}
