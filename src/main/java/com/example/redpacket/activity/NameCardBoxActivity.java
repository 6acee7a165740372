/*
 * Hosts the name card box screen. Two radio buttons swap between a send list fragment and a file
 * list fragment in R.id.ll_namebox2, and an edit entry opens a bottom popup with bind, unbind and
 * cancel actions. Every click goes to the single onClick, which dispatches by view id; this
 * includes clicks on views inside the popup's inflated layout. init creates one PopupWindow, and
 * showWindow configures it again each time it runs; mTempFragment tracks which list fragment is
 * visible.
 */
package com.example.redpacket.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;

import com.example.redpacket.BaseFragmentActivity;
import com.example.redpacket.R;
import com.example.redpacket.fragment.SendNameCFileFragment;
import com.example.redpacket.fragment.SendNameCFragment;

/**
 * 名片盒
 */
public class NameCardBoxActivity extends BaseFragmentActivity implements OnClickListener {

    private LinearLayout llBindNameBox;
    private LinearLayout llBack;
    /**
     * Created once and reused; showWindow sets its size, content and dismiss listener on every
     * call.
     */
    private PopupWindow mPopupWindow;
    /**
     * Fragment now visible in ll_namebox2; it starts as sendFragment to match the first add.
     */
    private Fragment mTempFragment;

    RadioButton rbSend;
    RadioButton rbFile;

    SendNameCFragment sendFragment;
    SendNameCFileFragment sendFileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_card_box);
        sendFragment=new SendNameCFragment();
        sendFileFragment=new SendNameCFileFragment();
        // Set to the same instance that is added, so the first switchFragment call hides the send
        // list.
        mTempFragment=sendFragment;
        getSupportFragmentManager().beginTransaction().add(R.id.ll_namebox2, sendFragment).commit();
        init();
    }

    private void init() {
        llBack = (LinearLayout) findViewById(R.id.ll_bun_changeback);
        llBack.setOnClickListener(this);
        llBindNameBox = (LinearLayout) findViewById(R.id.ll_device_edit);
        llBindNameBox.setOnClickListener(this);
        
        //发送和文件
        
        rbSend=(RadioButton) findViewById(R.id.rb_namecard_send);
        rbFile=(RadioButton) findViewById(R.id.rb_namecard_file);
        rbSend.setOnClickListener(this);
        rbFile.setOnClickListener(this);
        
        //创建mPopupWindow
        
        mPopupWindow = new PopupWindow(NameCardBoxActivity.this);
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_bun_changeback:
            finish();
            break;
        case R.id.ll_device_edit:
            showWindow();
            break;

        case R.id.rb_namecard_send:
        	switchFragment(sendFragment);
        	break;
        case R.id.rb_namecard_file:
        	switchFragment(sendFileFragment);
        	break;
        // These three ids live in the popup layout; showWindow registers this activity as their
        // listener.
        case R.id.tv_bind:// 绑定名片盒
            Intent intent = new Intent(NameCardBoxActivity.this, BunBindNameListActivity.class);
            startActivity(intent);
            // Starts the next screen and closes the popup, which fires the dismiss listener and
            // restores full window opacity.
            mPopupWindow.dismiss();
            break;
        case R.id.tv_unBind:// 解绑名片盒
            Intent intent1 = new Intent(NameCardBoxActivity.this, UnBindDeviceActivity.class);
            startActivity(intent1);
            mPopupWindow.dismiss();
            break;
        case R.id.tv_cancel:// 取消
            // Guard so that a cancel tap only dismisses a popup that is open.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 在底部显示名片盒操作弹窗，并调暗背景
     */
    @SuppressWarnings("deprecation")
    private void showWindow() {
        View popView = View.inflate(NameCardBoxActivity.this, R.layout.dialog_device_operate, null);
        // Color 0 is fully transparent, so only the layout's own children paint over the dimmed
        // window.
        popView.setBackgroundColor(0);
        popView.findViewById(R.id.tv_bind).setOnClickListener(this);
        popView.findViewById(R.id.tv_unBind).setOnClickListener(this);
        popView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        // A non-null background together with setFocusable lets the popup close on a touch outside
        // it or on the back key; the dismiss listener then restores opacity.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setContentView(popView);

        mPopupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // Anchored at the bottom of the root view R.id.parent and spans the full width.
        mPopupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.BOTTOM, 0, 0);
        // Dims after the popup is shown; onDismiss resets alpha to 1.
        backgroundAlpha(0.5f);
    }

    /**
     * 设置添加屏幕的背景透明度
     * 
     * @param bgAlpha
     *            屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window, so everything behind the popup fades; 0.5
        // halves its opacity.
        LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

	private void switchFragment(Fragment fragment){
		// Same scheme as the template switcher: nothing happens for the visible fragment, a
		// fragment is added on first use, and after that it is hidden and shown so each list keeps
		// its state. Example: tapping file the first time adds sendFileFragment and hides the send
		// list; tapping send again only shows the existing send list.
		if(fragment!=mTempFragment){
			if(!fragment.isAdded()){
				getSupportFragmentManager().beginTransaction().hide(mTempFragment).add(R.id.ll_namebox2, fragment).commit();
			}else{
				getSupportFragmentManager().beginTransaction().hide(mTempFragment).show(fragment).commit();
			}
			mTempFragment=fragment;
		}
	}

}
