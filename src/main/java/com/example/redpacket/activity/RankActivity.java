/*
 * Leaderboard screen whose two radio buttons swap fragments in ll_rank_ftwo: rb_rank_bu shows
 * RankBuFragment and rb_rank_ac shows RankAcFragment. onCreate loads RankBuFragment first, so that
 * tab is the default view. Every click builds a new fragment and replaces the one shown, so no
 * fragment state is kept across tab switches.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.redpacket.BaseFragmentActivity;
import com.example.redpacket.MainActivity;
import com.example.redpacket.R;
import com.example.redpacket.fragment.RankAcFragment;
import com.example.redpacket.fragment.RankBuFragment;

/**
 * 排行榜
 */
public class RankActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LinearLayout llBack;
    private TextView tvTitle;
    private RadioButton rbRankAc;
    private RadioButton rbRankBu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rank);
        init();
        // Using replace rather than add means a later tab click swaps this instance out instead of
        // stacking a second fragment on top of it.
        RankBuFragment bu = new RankBuFragment();
        FragmentTransaction t1 = this.getSupportFragmentManager().beginTransaction();
        t1.replace(R.id.ll_rank_ftwo, bu);
        t1.commit();
    }

    private void init() {
        llBack = (LinearLayout) findViewById(R.id.ll_tBack);
        llBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
        tvTitle.setText("排行榜");
        rbRankAc = (RadioButton) findViewById(R.id.rb_rank_ac);
        rbRankBu = (RadioButton) findViewById(R.id.rb_rank_bu);
        rbRankBu.setOnClickListener(this);
        rbRankAc.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tBack:
                // Back opens MainActivity explicitly and then finishes, instead of simply
                // returning to whatever screen opened the leaderboard.
                Intent i = new Intent(RankActivity.this, MainActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.rb_rank_bu:
                // A click on the tab already shown still builds a new fragment, which reloads that
                // tab's content.
                RankBuFragment bu = new RankBuFragment();
                FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
                t.replace(R.id.ll_rank_ftwo, bu);
                t.commit();
                break;
            case R.id.rb_rank_ac:
                RankAcFragment ac = new RankAcFragment();
                FragmentTransaction t1 = this.getSupportFragmentManager().beginTransaction();
                t1.replace(R.id.ll_rank_ftwo, ac);
                t1.commit();
                break;

        }
    }
}
