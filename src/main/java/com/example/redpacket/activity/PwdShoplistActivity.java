/*
 * Shows the shops passed in by the starting Intent under "shoplist". When a row is tapped, it
 * opens ChildLoginActivity with that shop's identity as the "shopid" extra. onCreate reads the
 * list before init builds the views, because init hands the same list both to Shopsetlistadpter
 * and to the row click handler, which looks shops up by row position.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.ChildLoginActivity;
import com.example.redpacket.R;
import com.example.redpacket.adpter.Shopsetlistadpter;
import com.example.redpacket.entity.Shop;

import java.util.List;

public class PwdShoplistActivity extends BaseActivity implements View.OnClickListener {
    List<Shop> list;
    ListView lvShopList;
    private ImageView mImgV_Back;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_send_red_shoplist);
        // The cast is unchecked, so the extra must hold a serializable List of Shop; if the extra
        // is missing, getSerializableExtra returns null and list stays null.
        list = (List<Shop>) getIntent().getSerializableExtra("shoplist");
        init();
    }

    private void init() {
        mImgV_Back = (ImageView) findViewById(R.id.ll_tBack);
        mImgV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The check group stays visible unless the caller passes isShow as false; an absent extra
        // defaults to true.
        if (!getIntent().getBooleanExtra("isShow", true)) {
            findViewById(R.id.ll_check_group).setVisibility(View.GONE);
        }
        tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
        tvTitle.setText("选择店铺");
        lvShopList = (ListView) findViewById(R.id.lv_sendred_shoplist);
        lvShopList.setAdapter(new Shopsetlistadpter(PwdShoplistActivity.this, list));
        lvShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent ipwd = new Intent(PwdShoplistActivity.this, ChildLoginActivity.class);
                // Row position i indexes list directly, so rows must appear in list order; the
                // identity is sent as text, for example 17 becomes "17".
                ipwd.putExtra("shopid", String.valueOf(list.get(i).getIdentity()));
                startActivity(ipwd);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sendred_back:
                finish();
                break;
        }
    }
}
