/*
 * Shows a fixed help page in a WebView with JavaScript and zoom enabled, keeping every link click
 * inside the WebView. The Back key walks the WebView history first and leaves the screen only when
 * no earlier page remains; the header back view finishes at once.
 */
package com.example.redpacket.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;

public class RedNoOpenHelpActivity extends BaseActivity implements
		View.OnClickListener {
	LinearLayout llBack;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_red_help);
		init();
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.ll_sendred_tBack);
		llBack.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.web_sendredhelp);
		webView.loadUrl("http://www.redpacket.example/personal_help/index_wchb.html");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setSupportZoom(true);
		// Loading the URL here and returning true keeps navigation inside this WebView instead of
		// handing links to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	// 复写返回操作响应事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history present, Back goes one page back and returns true so the activity stays
		// open; otherwise the default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.ll_sendred_tBack:
			finish();
			break;
		}
	}
}
