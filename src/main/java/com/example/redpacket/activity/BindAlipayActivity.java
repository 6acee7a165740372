/*
 * Binds an Alipay account after a verification code has been requested. Tapping the code link
 * starts a 60-second TimeCount that locks the link, and getMsg posts the user name to ask for a
 * code. The bind button requires four non-empty fields and matching passwords before Bindalipay
 * shows a progress dialog and posts the binding. Every response path in Bindalipay stops that
 * dialog, and a 200 status closes the screen.
 */
package com.example.redpacket.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.redpacket.AppContext;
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

public class BindAlipayActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout lltBack;
    private TextView tvTitle;
    EditText etAlipay;
    EditText etPwd, etSPwd, etMsg;
    Button buBind;
    private TextView tvMsg;
    /**
     * Countdown shared by the code link; created once in onCreate and restarted on each tap.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay);
        // Runs for 60000 ms and ticks every 1000 ms. Each tick shows whole seconds left by integer
        // division, so 45500 ms left shows "45s".
        time = new TimeCount(60000, 1000);
        init();
    }

    private void init() {
        lltBack = (LinearLayout) findViewById(R.id.title_tBack);
        tvTitle = (TextView) findViewById(R.id.title_dhttitle);
        lltBack.setOnClickListener(this);
        tvTitle.setText("绑定支付宝");
        etAlipay = (EditText) findViewById(R.id.et_bindapi_alipay);
        etPwd = (EditText) findViewById(R.id.et_bindapi_pwd);
        etSPwd = (EditText) findViewById(R.id.et_bindapi_spwd);
        buBind = (Button) findViewById(R.id.bu_bind_alipaysure);
        buBind.setOnClickListener(this);
        etMsg = (EditText) findViewById(R.id.et_bindapi_msg);
        tvMsg = (TextView) findViewById(R.id.tv_bindpay_getmsg);
        tvMsg.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tBack:
                finish();
                break;
            case R.id.bu_bind_alipaysure:
                // 点击绑定支付宝
                if (TextUtils.isEmpty(etAlipay.getText())||TextUtils.isEmpty(etMsg.getText())||
                        TextUtils.isEmpty(etPwd.getText())||TextUtils.isEmpty(etSPwd.getText())) {
                    ToastShow.showMsg(getApplicationContext(),"输入有误");
                } else {
                    // Passwords are compared after trimming; only the etPwd value is sent, and the
                    // confirmation field exists just for this check.
                    if (etPwd.getText().toString().trim().equals(etSPwd.getText().toString().trim())) {
                        Bindalipay();
                    } else {
                        ToastShow.showMsg(getApplicationContext(), "两次密码不一致");
                    }
                }
                break;
            case R.id.tv_bindpay_getmsg:
                // 获取验证码
                time.start();
                getMsg();
                break;
        }
    }

    // 获取验证码的倒计时
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvMsg.setText("获取验证码");
            tvMsg.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is turned off on every tick and turned back on only in onFinish,
            // together with the original label.
            tvMsg.setClickable(false);
            tvMsg.setText(millisUntilFinished / 1000 + "s");
        }
    }

    // 获取验证码
    private void getMsg() {
        com.loopj.android.http.RequestParams p = new RequestParams();
        // The code is requested for the logged-in user name held on AppContext.userinfo, not for
        // anything typed on this screen.
        p.put("userName", AppContext.userinfo.getUserName());
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.ForgetInterfaceMsg, p, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String msg = response.getString("message");
                    // Both branches show the server's message, so the status value changes nothing
                    // the user sees.
                    if (response.getInt("status") == 200) {
                        ToastShow.showMsg(getApplicationContext(), msg);
                    } else {
                        ToastShow.showMsg(getApplicationContext(), msg);
                    }
                } catch (Exception e) {
                    // A response without "message" or "status" is only printed; the user sees no
                    // toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastShow.showMsg(getApplicationContext(), "网络连接超时");
            }
        });
    }


    private void Bindalipay() {
        // 绑定支付宝
        MyProgressDialog dlg = new MyProgressDialog(BindAlipayActivity.this);
        // The dialog opens before the request starts and is closed through the static
        // stopProgressDlg on success, on a server error, on a parse error and on a network
        // failure.
        dlg.show(BindAlipayActivity.this, "", false, null);
        com.loopj.android.http.RequestParams params = new RequestParams();
        params.put("appuserIdentity", AppContext.userinfo.getIdentity());
        params.put("alipayCard", etAlipay.getText().toString().trim());
        // Every binding made here is sent with defaultEmploy set to 1.
        params.put("defaultEmploy", 1);
        params.put("passwords", etPwd.getText().toString().trim());
        params.put("verificationCode", etMsg.getText().toString().trim());
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.AddBindAlipayNo, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("status") == 200) {
                        MyProgressDialog.stopProgressDlg();
                        ToastShow.showMsg(getApplicationContext(), "绑定成功");
                        // On status 200 the screen closes and returns to the previous activity;
                        // other statuses keep the form open and show the server's message.
                        finish();
                    } else {
                        ToastShow.showMsg(getApplicationContext(), response.getString("message"));
                        MyProgressDialog.stopProgressDlg();
                    }
                } catch (Exception e) {
                    MyProgressDialog.stopProgressDlg();
                    ToastShow.showMsg(getApplicationContext(), "连接超时");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastShow.showMsg(getApplicationContext(), "连接超时");
                MyProgressDialog.stopProgressDlg();
            }
        });

    }
}
