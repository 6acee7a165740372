package com.example.redpacket.utils;

import android.widget.PopupWindow;

/*
 * 弹出窗口（帮助界面保留的字段类型）
 */
public class showPopWimdow extends PopupWindow {
}
