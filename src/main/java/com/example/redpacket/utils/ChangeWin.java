/*
 * Holds a public Activity reference, set by its only constructor, which is private.
 */
package com.example.redpacket.utils;

import android.app.Activity;

public class ChangeWin {
    public Activity activity;

    private ChangeWin(Activity activity) {
        this.activity = activity;
    }
}
