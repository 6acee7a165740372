/*
 * Shows the red-packet agreement passed in extra "data" as HTML, rendered by Html.fromHtml into a
 * text view.
 */
package com.example.redpacket.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;

/*
 * 红包协议：显示服务器给的协议内容（extra "data"）
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.tv_dhttitle)).setText("红包协议");
		((TextView) findViewById(R.id.tv_web_data)).setText(Html.fromHtml(getIntent().getStringExtra("data")));
		findViewById(R.id.ll_tBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
