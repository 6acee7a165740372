/*
 * Shows msg as a short-duration toast in the given context.
 */
package com.example.redpacket.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastShow {

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
