/*
 * Hosts four tab fragments in one container and switches between them by showing one and hiding
 * the rest, so each tab keeps its state. Fragments are added with the tags "tab0" to "tab3", so
 * after recreation the instances restored by the fragment manager are reused instead of duplicates
 * being added. Every tab switch and every resume posts a ShakeEvent that tells listeners whether
 * the shake tab, index 1, is the visible one.
 */
package com.example.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.example.redpacket.activity.ChangePwdActivity;
import com.example.redpacket.event.ShakeEvent;
import com.example.redpacket.fragment.CardFragment;
import com.example.redpacket.fragment.HomeFragment;
import com.example.redpacket.fragment.MyFragment;
import com.example.redpacket.fragment.ShakeRedFragment;

import org.greenrobot.eventbus.EventBus;

/*
 * 主界面：首页、摇一摇、名片、我的
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final int SHAKE = 1;//摇一摇所在的页
	/**
	 * The index order must match the ids array in onCreate and the value of SHAKE.
	 */
	private Fragment[] fragments = new Fragment[4];//首页、摇一摇、名片、我的
	private TextView[] tabs = new TextView[4];
	private int current;//显示的页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragments[0] = new HomeFragment();
		fragments[1] = new ShakeRedFragment();
		fragments[2] = CardFragment.newInstance();
		fragments[3] = new MyFragment();
		TextView tvAccount = (TextView) findViewById(R.id.tv_main_account);
		// This relies on AppContext.userinfo having already been filled by LoginActivity.
		tvAccount.setText("帐号:" + AppContext.userinfo.getUserName());
		tvAccount.setOnClickListener(this);
		int[] ids = { R.id.tv_main_home, R.id.tv_main_shake, R.id.tv_main_card, R.id.tv_main_my };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = (TextView) findViewById(ids[i]);
			tabs[i].setOnClickListener(this);
			// The fresh instance created above is dropped in favour of the restored one, so
			// fragments[i] always points at the fragment that is actually attached.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);//重建时（如转屏）恢复的页
			if (restored != null) {
				fragments[i] = restored;
			} else {
				ft.add(R.id.fl_main_content, fragments[i], "tab" + i);
			}
		}
		// The add transaction is committed before showTab queues its own, so show and hide act on
		// fragments that are already added; after recreation the display goes back to tab 0.
		ft.commit();
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_main_account) {//修改密码
			Intent intent = new Intent(this, ChangePwdActivity.class);
			intent.putExtra("no", AppContext.userinfo.getUserName());
			startActivity(intent);
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			// This compares by reference against the stored tab views; the account view was
			// already handled above.
			if (tabs[i] == v) {
				showTab(i);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// current holds the tab that was last shown, so the event reflects whatever was visible
		// before the user left.
		EventBus.getDefault().post(new ShakeEvent(current == SHAKE));//回到主界面：只有摇一摇页开着传感器
	}

	/**
	 * For example, showTab(1) marks tab 1 as selected, shows fragments[1], hides fragments 0, 2
	 * and 3, and posts ShakeEvent(true).
	 */
	private void showTab(int index) {
		current = index;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		EventBus.getDefault().post(new ShakeEvent(index == SHAKE));//摇一摇页显示时打开传感器
	}
}
