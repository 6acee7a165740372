/*
 * Shows a popup form with name, zh and pwd fields, sized from the screen. When confirm is pressed
 * with all three fields filled, it hands their trimmed values to the caller's CallBack. The
 * constructor inflates the layout, sets size, focus, animation and a transparent background, and
 * wires touch and back-key listeners that dismiss the window. The constructor does not show the
 * window. onClick validates the input, reports the values and closes the popup.
 */
package com.example.redpacket.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.example.redpacket.R;
import com.example.redpacket.adpter.childAdapter;

public class AddshopChildWimdow extends PopupWindow implements View.OnClickListener {
    private View mMenuView;
    childAdapter adpter;
    GridView gvChildlist;
    Button ivAddSure;
    private EditText etName;
    private EditText etPwd;
    private EditText etZh;
    private Context context;
    int id;
    /**
     * Receives the form values once a confirm passes validation.
     */
    private CallBack callBack;

    @SuppressWarnings("deprecation")
    public AddshopChildWimdow(Activity context, CallBack callBack) {
        super(context);
        this.context = context;
        this.callBack = callBack;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.addshopchild, null);
        etName = (EditText) mMenuView.findViewById(R.id.et_addchile_name);
        etZh = (EditText) mMenuView.findViewById(R.id.et_addchile_zh);
        etPwd = (EditText) mMenuView.findViewById(R.id.et_addchile_pwd);

        ivAddSure = (Button) mMenuView.findViewById(R.id.iv_addshopchild_sure);
        ivAddSure.setOnClickListener(this);

        // 取得屏幕的高宽
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Display size in pixels. Integer math gives 4/5 of the width and half of the height, so a
        // 1080x1920 screen yields an 864x960 popup.
        int width = wm.getDefaultDisplay().getWidth();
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

                // A release above the top of lladd_child, measured in mMenuView's coordinates,
                // dismisses the window. Returning true consumes every touch on the root view.
                int height = mMenuView.findViewById(R.id.lladd_child).getTop();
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
                    // pass through.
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
            case R.id.iv_addshopchild_sure:
                // TextUtils.isEmpty checks only the length. Whitespace-only input passes here and
                // reaches the callback as an empty string after trimming.
                if (TextUtils.isEmpty(etName.getText()) || TextUtils.isEmpty(etPwd.getText())||TextUtils.isEmpty(etZh.getText())) {
                    ToastShow.showMsg(context, "输入不可为空");
                } else {
                    // Arguments are passed in the order name, zh, pwd, matching CallBack's
                    // parameters. The window closes only after the callback returns.
                    this.callBack.callBack(etName.getText().toString().trim(), etZh.getText().toString().trim(),etPwd.getText().toString().trim());
                    dismiss();
                }
                break;

        }

    }

    public interface CallBack {
        public void callBack(String name, String zh, String pwd);
    }

}
