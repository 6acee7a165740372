/*
 * Popup that shows the user's QR code URL both as text and as a QR code drawn with ZXing at three
 * fifths of the screen width. Tapping the content closes it.
 */
package com.example.redpacket.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/*
 * 我的名片二维码弹窗：把名片的QRcodeUrl画成二维码
 */
public class QRCode extends PopupWindow {

	public QRCode(Activity context) {
		super(View.inflate(context, R.layout.pop_qrcode, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		// Read once at construction; later changes to the user are not shown.
		String text = AppContext.userinfo.getQRcodeUrl();
		((TextView) view.findViewById(R.id.tv_qrcode_text)).setText(text);
		((ImageView) view.findViewById(R.id.iv_qrcode)).setImageBitmap(draw(text, ScreenUtils.getScreenWidth(context) * 3 / 5));
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private static Bitmap draw(String text, int size) {
		try {
			// ZXing rejects empty contents, so a null or empty URL ends in the catch below and the
			// ImageView gets a null bitmap.
			BitMatrix m = new QRCodeWriter().encode(text == null ? "" : text, BarcodeFormat.QR_CODE, size, size);
			// RGB_565 uses 2 bytes per pixel, which is enough for pure black and white.
			Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.RGB_565);
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					// A set module is drawn black and every other pixel white.
					b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			return b;
		} catch (Exception e) {
			LogUtils.e("QRCode", "" + e);
			return null;
		}
	}
}
