/*
 * Shows a popup with a title and one text field. On confirm, it passes the trimmed text to the
 * caller's CallBack and marks the caller-supplied TextView with a right-side drawable. The
 * constructor sets up the window like the other popups: 4/5 of the screen width, half its height
 * and a transparent background. It also dismisses the window on touches above the content box or
 * on the back key. The title comes from hint, and the field starts empty.
 */
package com.example.redpacket.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.redpacket.R;

public class BecomeBupopw extends PopupWindow implements View.OnClickListener {


    /**
     * Holds the trimmed text from the most recent confirm.
     */
    String edText;
    /**
     * The caller's label, which is only given a tick or cross drawable on its right side.
     */
    private  TextView tv;
    private View mMenuView;
    private EditText etClass;
    private TextView tvTitle;
    private ImageView ivBecomeSure;
    private CallBack callBack;
    private Context context;
    /**
     * Shown as the title text; the edit field itself gets no hint.
     */
    String hint;
    @SuppressWarnings("deprecation")
    public BecomeBupopw(Activity context, String hint, TextView tv, CallBack callBack) {
        super(context);
        this.context=context;
        this.hint = hint;
        this.tv = tv;
        this.callBack = callBack;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.becomebudialog, null);
        etClass = (EditText) mMenuView
                .findViewById(R.id.et_become_pop_text);
        ivBecomeSure = (ImageView) mMenuView.findViewById(R.id.iv_incoem_pop_sure);
        ivBecomeSure.setOnClickListener(this);
        tvTitle = (TextView) mMenuView.findViewById(R.id.tv_become_pop_title);
        tvTitle.setText(hint);
        // 取得屏幕的高宽
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Integer math, e.g. a 720x1280 display gives a 576x640 window.
        int height = wm.getDefaultDisplay().getHeight();
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(width * 4 / 5);
        // 设置弹出窗体的高
        this.setHeight(height / 2);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // A release above the top of ll_become_pop dismisses the window, and every touch
                // on the root view is consumed.
                int height = mMenuView.findViewById(R.id.ll_become_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        mMenuView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                //如果是返回键就关闭
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The back key closes the window and reports the event as handled; other keys
                    // are passed on.
                    dismiss();
                    flag = true;
                }
                return flag;
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_incoem_pop_sure:
                // The callback runs first and may receive an empty string; the label is marked
                // afterwards.
                edText = etClass.getText().toString().trim();
                this.callBack.callBack(edText);
                Drawable gou=context.getResources().getDrawable(R.mipmap.become_gou);
                Drawable cha=context.getResources().getDrawable(R.mipmap.become_cha);
                gou.setBounds(0,0,gou.getMinimumWidth(),gou.getMinimumHeight());//必须设置图片大小，否则不显示,
                cha.setBounds(0,0,cha.getMinimumWidth(),cha.getMinimumHeight());
                //有输入时在右侧显示勾，否则显示叉
                if(!TextUtils.isEmpty(etClass.getText())) {
                    tv.setCompoundDrawables(null, null,gou, null);
                }else{
                    tv.setCompoundDrawables(null, null,cha, null);
                }
                // Dismissal comes last, so the callback and the label update both happen before
                // the window closes.
                dismiss();
                break;

        }

    }

    public interface CallBack {
        public void callBack(String text);
    }

}
