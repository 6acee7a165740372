/*
 * Keeps at most one progress dialog in a static field. show dismisses any current one before
 * opening the next, and stopProgressDlg dismisses it and clears the field.
 */
package com.example.redpacket.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/*
 * 全局唯一的等待框
 */
public class MyProgressDialog {

	private static ProgressDialog dialog;

	public MyProgressDialog(Context context) {
		stopProgressDlg();
	}

	public static void show(Context context, String msg, boolean cancelable, DialogInterface.OnCancelListener listener) {
		stopProgressDlg();
		// The indeterminate spinner style; cancelable and listener are passed through unchanged.
		dialog = ProgressDialog.show(context, null, msg, true, cancelable, listener);
	}

	public static void stopProgressDlg() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even when the dialog was not showing, so the next show starts
		// fresh.
		dialog = null;
	}
}
