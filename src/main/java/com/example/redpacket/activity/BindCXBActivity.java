/*
 * Shows the strings passed in the "list" extra as checkable rows through BindCXBAdapter,
 * preselected from the "cxbid" extra. The confirm button returns the checked entries joined by
 * commas under "data" with result code 6. The back row returns -1 with no intent.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.adpter.BindCXBAdapter;

import java.util.ArrayList;

public class BindCXBActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout llback;
    ListView lvBindList;
    BindCXBAdapter adpter;
    Button buSure;
    ArrayList<String> cxbList;
    String cxbid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_cxb);
        // Both extras are read before init, which hands cxbList to the adapter and cxbid to
        // setCheckList.
        cxbList= (ArrayList<String>) getIntent().getSerializableExtra("list");
        cxbid=getIntent().getStringExtra("cxbid");
        init();
    }

    private void init() {
        llback = (LinearLayout) findViewById(R.id.ll_bind_tBack);
        llback.setOnClickListener(this);
        lvBindList = (ListView) findViewById(R.id.lv_bind_cxblist);
        adpter = new BindCXBAdapter(this, cxbList);
        lvBindList.setAdapter(adpter);
        adpter.setCheckList(cxbid);
        buSure = (Button) findViewById(R.id.bu_cxbbu);
        buSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                StringBuilder s=new StringBuilder();
                // getCheckList yields positions into cxbList; for ["a","b","c"] with 0 and 2
                // checked the builder holds "a,c," and the trailing comma is then removed, giving
                // "a,c".
                for (Integer integer:adpter.getCheckList()) {
                    s.append(cxbList.get(integer)).append(",");
                }
                // With nothing checked the builder stays empty, the deletion is skipped and "data"
                // is sent as an empty string.
                if(s.length()>1){
                    s.deleteCharAt(s.length()-1);
                }
                i.putExtra("data",s.toString());
                setResult(6,i);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bind_tBack:
                // Result -1 with a null intent, so the caller receives no "data" extra from the
                // back row.
                setResult(-1, null);
                finish();
                break;
        }
    }
}
