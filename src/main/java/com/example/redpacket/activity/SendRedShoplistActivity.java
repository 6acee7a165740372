/*
 * Shows the shops where a red packet can be placed, together with two mutually exclusive delivery
 * options, and returns the choice with result code 3. The caller passes the shop list, the current
 * delivery mode, whether the national option is offered, and the selected shop id. Tapping a shop
 * returns its identity as "data" and its name as "shopname". "delivery" is "3" when the channel
 * box is checked, "2" for the national box, and "1" for neither.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.adpter.Shopsetlistadpter;
import com.example.redpacket.entity.Shop;

import java.util.List;

public class SendRedShoplistActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llch;
    private LinearLayout llna;
    private List<Shop> list;
    private CheckBox cbChannel, cbNational;
    private ImageView llBack;
    private String delivery;
    private boolean showNational;
    private String shopid;
    private ListView lvShopList;
    private ImageView llHelp;
    private TextView tvTitle;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_red_shoplist);
        list = (List<Shop>) getIntent().getSerializableExtra("shoplist");
        delivery = getIntent().getStringExtra("delivery");
        // The defaults are delivery "1", meaning neither box is checked, and shopid "-1", which is
        // passed on to the adapter. A missing "a" extra shows the national option.
        if (delivery == null) {
            delivery = "1";
        }
        showNational = getIntent().getBooleanExtra("a", true);
        shopid = getIntent().getStringExtra("shopid");
        if (shopid == null) {
            shopid = "-1";
        }
        init();
    }

    private void init() {
        cbChannel = (CheckBox) findViewById(R.id.cb_channel);
        cbNational = (CheckBox) findViewById(R.id.cb_national);
        llch = (LinearLayout) findViewById(R.id.ll_cb_ch);
        llna = (LinearLayout) findViewById(R.id.ll_cb_na);
        if (!showNational) {
            llna.setVisibility(View.GONE);
        }
        llch.setOnClickListener(this);
        llna.setOnClickListener(this);

        // Touches on the box itself are consumed, and on release they are routed to the row's
        // click handler. The box therefore changes state only in onClick, which also clears the
        // other box.
        cbChannel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {// 返回true，消费触摸事件，改由布局点击处理
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onClick(llch);
                }
                return true;
            }
        });
        cbNational.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {// 返回true，消费触摸事件，改由布局点击处理
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onClick(llna);
                }
                return true;
            }
        });

        llHelp = (ImageView) findViewById(R.id.ll_sendredHelp);
        llBack = (ImageView) findViewById(R.id.ll_tBack);

        tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
        tvTitle.setText("投放地点");
        // Closes the screen without setting a result.
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SendRedShoplistActivity.this, SendRedHelpActivity.class);
                i.putExtra("path", "http://www.luckybag.example/shops_help/index_tfdd.html");
                startActivity(i);
            }
        });
        lvShopList = (ListView) findViewById(R.id.lv_sendred_shoplist);
        Shopsetlistadpter shopsetlistadpter = new Shopsetlistadpter(SendRedShoplistActivity.this, list);
        // shopid must be a decimal integer string, because it is parsed here to tell the adapter
        // which shop is selected.
        shopsetlistadpter.setShop(Integer.parseInt(shopid));
        lvShopList.setAdapter(shopsetlistadpter);
        lvShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // The position indexes the same list that was given to the adapter, so the
                // returned shop matches the tapped row.
                i.putExtra("data", String.valueOf(list.get(position).getIdentity()));
                i.putExtra("shopname", list.get(position).getShopName());
                if (cbChannel.isChecked()) {
                    i.putExtra("delivery", "3");
                } else if (cbNational.isChecked()) {
                    i.putExtra("delivery", "2");
                } else {
                    i.putExtra("delivery", "1");
                }
                SendRedShoplistActivity.this.setResult(3, i);
                SendRedShoplistActivity.this.finish();
            }
        });
        // Restores the boxes from the incoming mode. Any value other than "1", "2" or "3" leaves
        // them as the layout set them.
        switch (delivery) {
            case "1":
                cbChannel.setChecked(false);
                cbNational.setChecked(false);
                break;
            case "2":
                cbNational.setChecked(true);
                cbChannel.setChecked(false);
                break;
            case "3":
                cbNational.setChecked(false);
                cbChannel.setChecked(true);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sendred_back:
                finish();
                break;
            // Toggling either row clears the other box, so at most one delivery option is checked
            // at a time.
            case R.id.ll_cb_na:
                if (cbNational.isChecked()) {
                    cbNational.setChecked(false);
                } else {
                    cbNational.setChecked(true);
                }
                cbChannel.setChecked(false);
                break;
            case R.id.ll_cb_ch:
                cbChannel.setChecked(cbChannel.isChecked() ? false : true);
                cbNational.setChecked(false);
                break;
            default:
                break;
        }

    }

}
