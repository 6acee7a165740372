/*
 * Collects a red-packet amount, checks it against the user's balance on the server, and returns it
 * to the calling activity. The caller passes a numeric result code and an optional previous
 * amount. Confirming a non-empty entry posts the user identity and the amount. A 200 status
 * returns the trimmed amount under "data" with that result code. Any other status opens a recharge
 * prompt, which fetches a minimum recharge amount and opens the recharge screen. Network failures
 * and unparsable replies close the progress dialog and show a timeout toast.
 */
package com.example.redpacket.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.example.redpacket.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SendRedMActivity extends BaseActivity implements View.OnClickListener {
    TextView tvTitle;
    Button buSure;
    EditText etGet;
    private LinearLayout llBack;
    int resultCode;
    String Code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srend_red_m);
        // The caller must put "code" as a decimal string, for example "5". It is parsed here so
        // that toFsendRed can echo it back through setResult, and a missing or non-numeric value
        // throws during onCreate.
        resultCode = Integer.parseInt(getIntent().getStringExtra("code"));
        Code = getIntent().getStringExtra("Code");
        init();
    }

    private void init() {
        llBack = (LinearLayout) findViewById(R.id.ll_sendred_back);
        llBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_sendred_midt);
        tvTitle.setText("金额");
        buSure = (Button) findViewById(R.id.bu_sendred_sure);
        buSure.setOnClickListener(this);
        etGet = (EditText) findViewById(R.id.et_sendred_get);

        // A non-empty previous amount is restored, so reopening the screen keeps the earlier
        // entry; otherwise only the hint is shown.
        if (!TextUtils.isEmpty(Code)) {
            etGet.setText(Code);
        } else {
            etGet.setHint("请输入金额");
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sendred_back:
                finish();
                break;
            case R.id.bu_sendred_sure:
                // The check uses the trimmed text, so input made only of spaces counts as empty
                // and no request is sent.
                if (TextUtils.isEmpty(etGet.getText().toString().trim())) {
                    ToastShow.showMsg(this, "请输入金额");

                } else {
                    selectBalance();
                }
                break;

            default:
                break;
        }
    }


    /******************************
     * 请求 检测
     ***********************************/
    private void selectBalance() {
        // 开启进度条
        new MyProgressDialog(this);
        MyProgressDialog.show(this, "请稍后...", false, null);

        // 创建post参数
        RequestParams params = new RequestParams();
        // AppContext.userinfo must be set before this runs, because its identity is read directly.
        // The amount is sent as the trimmed text, with no numeric parsing on the client.
        params.put("userIdentity", AppContext.userinfo.getIdentity());
        params.put("totalMoney", etGet.getText().toString().trim());

        // 请求
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.SelectBalanceiterface, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            // Both "status" and "message" must be present in the reply; a missing
                            // key throws and falls into the catch below, which reports it like a
                            // timeout.
                            int code = response.getInt("status");
                            String msg = response.getString("message");
                            if (code == 200) {
                                // Each branch stops the progress dialog before moving on, so the
                                // dialog opened at the start of this method is closed once the
                                // reply is handled.
                                MyProgressDialog.stopProgressDlg();
                                ToastShow.showMsg(getApplication(), msg);
                                toFsendRed();
                            } else {
                                MyProgressDialog.stopProgressDlg();
                                // Any status other than 200 is answered with the
                                // insufficient-balance dialog, which offers a recharge.
                                show();
                            }
                        } catch (Exception e) {
                            MyProgressDialog.stopProgressDlg();
                            ToastShow.showMsg(getApplication(), "网络连接超时");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        MyProgressDialog.stopProgressDlg();
                        ToastShow.showMsg(getApplication(), "网络连接超时");
                    }
                });
    }

    private void show() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("余额不足，是否充值");
        builder.setTitle("温馨提示");
        builder.setPositiveButton("充值",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The minimum-amount request starts before this dialog is dismissed, and
                        // it shows its own progress dialog while it runs.
                        selectMinMoney();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    //成功
    private void toFsendRed() {
        Intent i = new Intent();
        // The amount is read again from the field rather than from the request, so it matches what
        // was sent as long as the field was not edited in the meantime.
        i.putExtra("data", etGet.getText().toString().trim());
        // The result code comes from the caller's "code" extra, which lets one caller tell several
        // input screens apart by their code.
        setResult(resultCode, i);//发送信息
        finish();

    }

    private void selectMinMoney() {
        //开启进度条
        new MyProgressDialog(this);
        MyProgressDialog.show(this, "", false, null);
        //创建post参数
        RequestParams params = new RequestParams();

        //请求
        AsyncHttpClient client = AsynUtil.getClient();
        // No parameters are sent; the server reply alone supplies the minimum amount.
        client.post(Constants.SelectMinM, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            int code = response.getInt("status");
                            if (code == 200) {// 说明查询成功
                                MyProgressDialog.stopProgressDlg();
                                // The reply must contain show_data.minMoney; the value is
                                // forwarded unchanged as a string under "min".
                                JSONObject objectAll = response.getJSONObject("show_data");
                                String min = objectAll.getString("minMoney");
                                Intent i = new Intent(getApplicationContext(),
                                        MoneyRechargeActivity.class);
                                i.putExtra("min", min);
                                // Request code 1 marks the result that comes back from the
                                // recharge screen.
                                startActivityForResult(i, 1);

                            } else {
                                MyProgressDialog.stopProgressDlg();
                                ToastShow.showMsg(getApplicationContext(), "未知错误");
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        MyProgressDialog.stopProgressDlg();
                        ToastShow.showMsg(getApplicationContext(), "网络连接超时");

                    }
                });
    }


}
