/*
 * Lets the user enter how many red packets to send, bounded by a maximum that the caller supplies
 * as "maxnum". The count is returned under "data" with result code 2, and any previous count from
 * the caller is prefilled.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.ToastShow;

public class SendRedNumActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llBack;
    Button buMax;
    Button buSure;
    EditText etRedNum;
    TextView tvTitle;
    Button buNumSure;
    String Max;
    String Code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_red_num);
        Max = getIntent().getStringExtra("maxnum");
        Code = getIntent().getStringExtra("Code");
        init();
    }

    private void init() {
        etRedNum = (EditText) findViewById(R.id.et_sendred_num);

        llBack = (LinearLayout) findViewById(R.id.ll_sendred_back);
        llBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_sendred_midt);
        tvTitle.setText("请输入红包个数");
        buNumSure = (Button) findViewById(R.id.bu_sendred_numsure);
        buNumSure.setOnClickListener(this);
        buMax = (Button) findViewById(R.id.bu_sendred_maxnum);
        // The maximum is only displayed on this button; the same string is parsed again on every
        // confirm, so it must hold a decimal integer.
        buMax.setText(Max);
        buSure = (Button) findViewById(R.id.bu_sendred_numsure);
        buSure.setOnClickListener(this);
        if (!TextUtils.isEmpty(Code)) {
            etRedNum.setText(Code);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sendred_back:
                finish();
                break;
            case R.id.bu_sendred_numsure:
                // The conditions short-circuit from left to right, so the number is parsed only
                // when the field is non-empty. The entry is read as a double and must lie between
                // 1 and the parsed maximum, inclusive. For example, with Max "10" an entry of 3 is
                // returned, while 0 or 11 shows the range toast.
                if (!TextUtils.isEmpty(etRedNum.getText().toString().trim()) && Double.parseDouble(etRedNum.getText().toString().trim()) >= 1 && Double.parseDouble(etRedNum.getText().toString().trim()) <= Integer.parseInt(Max)) {
                    Intent i = new Intent();
                    i.putExtra("data", etRedNum.getText().toString().trim());
                    setResult(2, i);
                    finish();
                } else {
                    ToastShow.showMsg(this, "请输入区间内的红包个数");
                }
                break;
            default:
                break;
        }
    }
}
