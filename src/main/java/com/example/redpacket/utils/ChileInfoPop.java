/*
 * Shows a read-only popup with a Child's nickname and user name, sized to 4/5 of the screen width
 * and a third of its height. The constructor fills the two labels from the given Child and then
 * configures the window. It uses the same dismiss-on-outside-touch and back-key handling as the
 * other popups. It does not show the window itself.
 */
package com.example.redpacket.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.redpacket.R;
import com.example.redpacket.entity.Child;

public class ChileInfoPop extends PopupWindow {
    private View mMenuView;
    private TextView tvZh;
    private TextView tvNikeName;
    Child c;
    private Context context;
    @SuppressWarnings("deprecation")
    public ChileInfoPop(Context context,Child c) {
        super(context);
        this.context=context;
        // c is read immediately for both labels, so it must be non-null when passed in.
        this.c=c;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.itemchiled_info, null);
        tvZh = (TextView) mMenuView
                .findViewById(R.id.ichild_zh);
        tvNikeName = (TextView) mMenuView.findViewById(R.id.ichild_nikename);

       tvNikeName.setText(c.getNickName());
        tvZh.setText(c.getUserName());
        // 取得屏幕的高宽
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(width * 4 / 5);
        // 设置弹出窗体的高
        this.setHeight(height / 3);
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

                // A release above the top of llitemc dismisses the popup. Returning true consumes
                // every touch on the root view.
                int height = mMenuView.findViewById(R.id.llitemc).getTop();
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
                    // Only the back key closes the popup and is reported as handled.
                    dismiss();
                    flag = true;
                }
                return flag;
            }
        });

    }
}
