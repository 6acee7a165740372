/*
 * Help and support menu: one row fetches the red packet agreement from the server and shows it in
 * WebActivity. The other rows open feedback, contact and tutorial screens, and the header closes
 * the page. The tutorial row forwards the "helpurl" extra given to this screen as "path", so the
 * launcher must supply it for the tutorial to have an address.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 帮助
 */
public class HelpSuActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvTitle;//头标题
	private LinearLayout llBack;//头回退
	/**
	 * The agreement row has its own anonymous listener that calls selectWeb, while every other row
	 * is routed through onClick.
	 */
	private RelativeLayout rlREdxy;//红包协议
	private RelativeLayout rlUserFk;//用户反馈
	private RelativeLayout rlHelp;//帮助
	private RelativeLayout rlContact;//联系我们
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_su);
		init();//初始化界面
	}
	
	/**
	 * 初始化界面
	 */
	private void init() {
		llBack=(LinearLayout) this.findViewById(R.id.ll_tBack);
		tvTitle=(TextView) this.findViewById(R.id.tv_dhttitle);
		tvTitle.setText("帮助支持");
		//红包协议
		rlREdxy=(RelativeLayout) this.findViewById(R.id.rl_suhelp_redxy);
		rlREdxy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectWeb();
			}
		});
		rlUserFk=(RelativeLayout) this.findViewById(R.id.rl_suhelp_userfk);
		rlUserFk.setOnClickListener(this);
		llBack.setOnClickListener(this);
		rlHelp=(RelativeLayout) this.findViewById(R.id.rl_suhelp_help);
		rlHelp.setOnClickListener(this);
		rlContact=(RelativeLayout) this.findViewById(R.id.rl_suhelp_contact);
		rlContact.setOnClickListener(this);
	}
	
	/**
	 *查询红包协议
	 */
	private void selectWeb() {
		// No parameters are sent, so the request carries only what the shared client adds.
		RequestParams params=new RequestParams();
		new MyProgressDialog(this);
		// The progress dialog is not cancelable, so it stays up until one of the response
		// callbacks stops it.
		MyProgressDialog.show(HelpSuActivity.this, "数据加载中", false, null);	
		AsyncHttpClient c=AsynUtil.getClient();
		c.post(Constants.Webinterface, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status=response.getInt("status");
					if(status==200)
					{
						MyProgressDialog.stopProgressDlg();
						// The agreement text sits under show_data.agreement and is handed to
						// WebActivity as the "data" extra.
						JSONObject json= response.getJSONObject("show_data");
						String agreement=json.getString("agreement");
						Intent ih=new Intent(getApplicationContext(), WebActivity.class);
						ih.putExtra("data", agreement);
						startActivity(ih);
					}else{
						// Any status other than 200 just closes the dialog, with no message to the
						// user.
						MyProgressDialog.stopProgressDlg();			
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				MyProgressDialog.stopProgressDlg();			
				ToastShow.showMsg(getApplicationContext(), "连接超时");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tBack://头回退
			finish();
			break;
		case R.id.rl_suhelp_contact://联系我们
			Intent ih=new Intent(this,HelpActivity.class);
			startActivity(ih);
			break;
		case R.id.rl_suhelp_help://帮助（使用教程）
			Intent ip=new Intent(this, SendRedHelpActivity.class);
			// Passes on the help address this screen was launched with. If the extra is absent,
			// the tutorial screen receives null as "path".
			ip.putExtra("path", getIntent().getStringExtra("helpurl"));
			startActivity(ip);
			break;
		case R.id.rl_suhelp_userfk://进入反馈界面
			Intent i=new Intent(this,UserFkctivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
		
	}
	
}
