/*
 * Entry screen that offers login, registration and WeChat sign-in. If an earlier successful login
 * saved a password, it immediately opens LoginActivity with the "auto" flag on top of itself, so
 * the saved credentials are submitted without any user input.
 */
package com.example.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.wechat.utils.WechatSignIn;

/*
 * 启动页：登录、注册；保存过登录信息则直接登录
 */
public class LoginBeforeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_before);
		findViewById(R.id.bu_before_login).setOnClickListener(this);
		findViewById(R.id.bu_before_reg).setOnClickListener(this);
		findViewById(R.id.bu_before_wx).setOnClickListener(this);
		// contains checks only that the key is present, not what value it holds.
		if (getSharedPreferences("SETTING_Infos", MODE_PRIVATE).contains("password")) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("auto", true);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bu_before_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.bu_before_reg:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.bu_before_wx://微信登录
			WechatSignIn.signIn(this);
			break;
		default:
			break;
		}
	}
}
