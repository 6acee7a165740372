/*
 * Shows the user's balance and earnings records without fetching anything. The balance comes from
 * AppContext.userinfo and the rows come from three parallel lists in Constants, which must already
 * hold data when this screen opens. The withdrawal button hands over to
 * BunIncomeActivity.seleBind, passing this screen and a null second argument.
 */
package com.example.redpacket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.adpter.InComeDetAdapter;
import com.example.redpacket.utils.Constants;

/*
 * 我的收益：余额和收支记录（由UserPersonActivity载入），提现到绑定的支付宝
 */
public class IncomMyActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incom_my);
		((TextView) findViewById(R.id.tv_dhttitle)).setText("我的收益");
		((TextView) findViewById(R.id.tv_incommy_total)).setText(AppContext.userinfo.getTotalamount());
		((ListView) findViewById(R.id.lv_incommy)).setAdapter(new InComeDetAdapter(this,
				Constants.myGetReninfo, Constants.myGetReninfoMoeny, Constants.myGetReninfoMoenyDate));
		findViewById(R.id.ll_tBack).setOnClickListener(this);
		findViewById(R.id.bu_gotorecharge).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tBack:
			finish();
			break;
		case R.id.bu_gotorecharge:
			// 到提现页面
			BunIncomeActivity.seleBind(this, null);
			break;
		}
	}
}
