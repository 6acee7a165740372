/*
 * Edits a slogan of at most 15 characters and returns it under "data" with result code 4. A text
 * watcher keeps a live "n/15" counter and removes the character before the cursor whenever an edit
 * pushes the text past 15 characters.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.ToastShow;

public class SendRedShopInActivity extends BaseActivity implements View.OnClickListener {
    TextView tvTitle;
    TextView tvInmax;
    Button buSure;
    String Code;
    EditText etShopin;
    private LinearLayout llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_red_shop_in);
        Code = getIntent().getStringExtra("Code");
        init();
    }

    private void init() {
        llBack = (LinearLayout) findViewById(R.id.ll_sendred_back);
        llBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_sendred_midt);
        tvTitle.setText("广告语");
        buSure = (Button) findViewById(R.id.bu_sendred_sure);
        buSure.setOnClickListener(this);
        tvInmax = (TextView) findViewById(R.id.tv_sendred_shopinmax);
        etShopin = (EditText) findViewById(R.id.et_sendred_shopin);
        if (!TextUtils.isEmpty(Code)) {
            etShopin.setText(Code);
        } else {
            etShopin.setHint("请输入广告语");
        }
        etShopin.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps a reference to the text as it stands when the change begins;
                // afterTextChanged uses its length to decide whether to trim.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int number = 15 - s.length();
                // 15 - number equals the current length, so 7 characters show "7/15".
                tvInmax.setText(15 - number + "/15");
                selectionStart = etShopin.getSelectionStart();
                selectionEnd = etShopin.getSelectionEnd();
                if (temp.length() > 15) {
                    // With no selection, the range from start-1 to end removes the single
                    // character just before the cursor. For example, typing a 16th character at
                    // the end removes it again.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    // Resetting the text runs this watcher again and moves the cursor, so the
                    // saved cursor position is restored right after.
                    etShopin.setText(s);
                    etShopin.setSelection(tempSelection);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sendred_back:
                finish();
                break;
            case R.id.bu_sendred_sure:
                // Only a completely empty field is rejected here; any other text is trimmed before
                // it is returned.
                if (TextUtils.isEmpty(etShopin.getText())) {
                    ToastShow.showMsg(this, "请输入宣传语");
                } else {
                    Intent i = new Intent();
                    i.putExtra("data", etShopin.getText().toString().trim());
                    setResult(4, i);
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
