/*
 * Dialog put together by its Builder: a title, a message TextView, then up to two buttons stacked
 * vertically in a LinearLayout. The setters only store values and return the Builder, and create
 * builds the views from them. A button is left out when its text is null, and a button with no
 * listener just dismisses the dialog.
 */
package com.example.redpacket.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * 提示框：标题、内容、确定和取消
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		/**
		 * Values are copied into a dialog only in create, so a setter called after create does not
		 * change that dialog.
		 */
		private Context context;
		private String title;
		private String message;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// A null title is passed as is.
			dialog.setTitle(title);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView tvMessage = new TextView(context);
			tvMessage.setText(message);
			layout.addView(tvMessage);
			// Positive is added first, so it sits above the negative button.
			addButton(dialog, layout, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			addButton(dialog, layout, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout layout, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text means that button was never set, so it is left out.
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener the dialog is not dismissed here; the listener must dismiss
					// it itself.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			layout.addView(button);
		}
	}
}
