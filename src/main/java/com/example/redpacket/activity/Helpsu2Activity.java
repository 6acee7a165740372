/*
 * Shows a fixed help page in a WebView with JavaScript and zoom enabled. Every link followed from
 * it is loaded inside the same WebView. While the WebView has history, the back key steps back
 * through the pages, and only when none remains does it leave the activity.
 */
package com.example.redpacket.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;

/**
 * 帮助-使用教程
 */
public class Helpsu2Activity extends BaseActivity {

	private LinearLayout llBack;//头回退
	private TextView tvTitle;//头标题
	WebView webView;//使用教程
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpsu2);
		init();
	}

	private void init() {
		llBack=(LinearLayout) findViewById(R.id.ll_tBack);
		llBack.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Helpsu2Activity.this.finish();
			}
		});
		tvTitle=(TextView) findViewById(R.id.tv_dhttitle);
		tvTitle.setText("帮助");
		webView=(WebView) this.findViewById(R.id.web_helps);
		// The address is fixed and does not come from any intent extra.
		webView.loadUrl("http://www.help-site.example/personal_help/index.html");
		WebSettings webSettings = webView.getSettings();//使网页可加载
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(false);//不可支持双击放大缩小
		webSettings.setSupportZoom(true);//把webview改设置成可缩放的
		webView.setWebViewClient(new WebViewClient() {
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    // Loading the link in the same view and returning true keeps navigation inside
			    // this screen instead of handing the link to another app.
			    view.loadUrl(url);
			    return true;
			}
		});	
	}
	
	//webView显示网页的时候监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed only while there is page history, so the last back press falls
			// through and closes the activity.
			if ((keyCode == KeyEvent.KEYCODE_BACK)&& webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			} 
			return super.onKeyDown(keyCode, event);
	}
	
}
