/*
 * Shows one exchanged name card passed in by the starting Intent and offers four actions. The user
 * can call the shown phone number, open the contacts insert screen prefilled with the card, go
 * back, or delete the card on the server after a confirmation dialog. init fills the display
 * fields once, and the call and save actions read their values back from those TextViews rather
 * than from the NameCard. Deletion runs asynchronously and closes the screen only when the server
 * answers with status 200.
 */
package com.example.redpacket.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.NameCard;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.NetWorkUtil;
import com.example.redpacket.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NameFilectivity extends BaseActivity implements OnClickListener {
	private LinearLayout llLoginBack;
	private TextView tvTitle, tvCallPhone, tvSaveaddressBook,mTitleRight;
	private TextView tvName, tvCompany, tvPhone, tvPostion;
	/**
	 * Card taken from the Intent extra "NameCard"; init reads its fields right away, so the extra
	 * must be present.
	 */
	private NameCard nameCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_filectivity);
		init();
	}

	private void init() {
		nameCard = (NameCard) getIntent().getSerializableExtra("NameCard");
		tvTitle = (TextView) findViewById(R.id.tv_login_title);
		tvTitle.setText("名片夹");
		llLoginBack = (LinearLayout) findViewById(R.id.ll_login_Back);
		llLoginBack.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_namef_name);
		tvCompany = (TextView) findViewById(R.id.tv_namef_company);
		tvPhone = (TextView) findViewById(R.id.tv_namef_phone);
		tvPostion = (TextView) findViewById(R.id.tv_namef_po);
		tvCallPhone = (TextView) findViewById(R.id.tv_call_phone);
		tvSaveaddressBook = (TextView) findViewById(R.id.tv_save_addressbook);
		tvCallPhone.setOnClickListener(this);
		tvSaveaddressBook.setOnClickListener(this);
		mTitleRight=(TextView) findViewById(R.id.tv_title_right);
		// The title bar's right-hand text is made visible and becomes the delete action on this
		// screen.
		mTitleRight.setVisibility(TextView.VISIBLE);
		mTitleRight.setText("删除");
		mTitleRight.setOnClickListener(this);
		tvName.setText(nameCard.getExchangeName());
		tvCompany.setText(nameCard.getExchangeCompany());
		tvPhone.setText(nameCard.getExchangePhone());
		tvPostion.setText(nameCard.getExchangePosition());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_call_phone:
			// Dials straight away with the number as displayed; ACTION_CALL requires the
			// CALL_PHONE permission.
			Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ tvPhone.getText()));
			startActivity(intentCall);
			break;
		case R.id.tv_save_addressbook:
			saveAddBook();
			break;
		case R.id.ll_login_Back:
			finish();
			break;
		case R.id.tv_title_right:
			CustomDialog.Builder builder=new CustomDialog.Builder(this);
			builder.setTitle("删除");
			builder.setMessage("请确认是否删除名片？");
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			// Deletion only starts from the positive button, after the dialog is closed.
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteCard();
				}
			});
			builder.create().show();
			break;

		}
	}
	
	//删除名片
	private void deleteCard(){
		// Without a network connection nothing happens and no message is shown.
		if (NetWorkUtil.isNetworkConnected(NameFilectivity.this)) {
	        new MyProgressDialog(NameFilectivity.this);
	        MyProgressDialog.show(NameFilectivity.this, "数据加载中", false, null);
	        RequestParams params = new RequestParams();
	        // Sends the signed-in user's identity together with the card's own identity.
	        params.put("userIdentity", AppContext.userinfo.getIdentity());
	        params.put("identity", nameCard.getIdentity());

	        LogUtils.e("ssssssssss", params.toString());

	        AsyncHttpClient client = AsynUtil.getClient();
	        client.post(Constants.CardDelete, params, new JsonHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	                super.onSuccess(statusCode, headers, response);
	                try {
	                    // Only status 200 shows a message and closes the screen; any other status
	                    // just hides the progress dialog and leaves the card on screen.
	                    if (response.getInt("status") == 200) {
	                    	Toast.makeText(NameFilectivity.this, "删除成功", Toast.LENGTH_SHORT).show();
	                    	finish();
	                    }

	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	                // Placed outside the try so the progress dialog stops even when getInt throws
	                // because status is missing.
	                MyProgressDialog.stopProgressDlg();

	            }

	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
	                    JSONObject errorResponse) {
	                super.onFailure(statusCode, headers, throwable, errorResponse);
	                // On a network or HTTP failure the dialog stops and the status code is logged,
	                // with nothing shown to the user.
	                MyProgressDialog.stopProgressDlg();
	                LogUtils.e("onFailure: ", "" + statusCode);
	            }

	        });
	    }
	}

	// 保存到手机通讯录
	private void saveAddBook() {
		// Opens the system contact editor rather than writing contacts directly, so the user
		// confirms the save there.
		Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
				Uri.parse("content://com.android.contacts"), "contacts"));
		intent.setType("vnd.android.cursor.dir/person");
		// Extras come from the displayed TextViews and use the contacts insert keys for name,
		// company, phone and job title.
		intent.putExtra("name", tvName.getText());
		intent.putExtra("company", tvCompany.getText());
		intent.putExtra("phone", tvPhone.getText());
		intent.putExtra("job_title", tvPostion.getText());
		startActivity(intent);
	}

}
