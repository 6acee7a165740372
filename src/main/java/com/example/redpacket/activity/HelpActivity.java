/*
 * Static contact page that loads its layout, sets the title and closes when the back area is
 * tapped; it fetches nothing.
 */
package com.example.redpacket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;

/*
 * 联系我们
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		((TextView) findViewById(R.id.tv_dhttitle)).setText("联系我们");
		findViewById(R.id.ll_tBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
