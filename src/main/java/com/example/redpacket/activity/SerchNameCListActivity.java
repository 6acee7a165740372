/*
 * Lists the business cards held in the shared Constants.serchnameclist and opens a detail screen
 * for the tapped card. The card's Userinfo is passed as the serializable extra "userinfo". The
 * static list must be filled before this screen starts, because it is read both for the adapter
 * and on each tap.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.adpter.SerchNameCadpter;
import com.example.redpacket.entity.Userinfo;
import com.example.redpacket.utils.Constants;

public class SerchNameCListActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serch_name_clist);
        init();
    }

    private void init() {
        llBack=(LinearLayout)findViewById(R.id.ll_tBack);
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle=(TextView)findViewById(R.id.tv_dhttitle);
        tvTitle.setText("名片列表");
        listView = (ListView) findViewById(R.id.lv_serch_namec_list);
        listView.setAdapter(new SerchNameCadpter(SerchNameCListActivity.this, Constants.serchnameclist));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same list backs the adapter, so the position matches the row shown as long
                // as the list does not change while this screen is open.
                Userinfo mPerson = Constants.serchnameclist.get(position);
                Intent mIntent = new Intent(SerchNameCListActivity.this, SrrchNameCardActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("userinfo", mPerson);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
        });
    }

}
