/*
 * Image helpers: decode a file downsampled toward a target size, read a file as a bitmap, and
 * write a bitmap as a JPEG file. compressBitmap lowers JPEG quality until the bytes fit a limit
 * and saves to a file named by PhotoUtil. saveFile uses a fixed quality and a given name. Both
 * encode into memory first and share write.
 */
package com.example.redpacket.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.redpacket.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * 图片压缩：按尺寸采样读取、按大小压缩、保存到临时目录
 */
public class BitmapCompressor {

	/** 按要求的宽高采样读取图片 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while the next halving still meets both required sides. Example:
		// 4000x3000 with 1000x1000 requested gives 2 (2000x1500), because 4 would give a height of
		// 750.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight
				&& options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		// The second decode reads the real pixels at the chosen sample size.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 读取图片文件，不是图片时抛出异常 */
	public static Bitmap GetBitmap(File file) throws FileNotFoundException {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		// decodeFile returns null for unreadable or non-image files; this turns that into an
		// exception.
		if (bitmap == null) {
			throw new FileNotFoundException("不是图片：" + file);
		}
		return bitmap;
	}

	/** 把图片压成不超过maxBytes字节的jpg文件 */
	public static File compressBitmap(Bitmap bitmap, int maxBytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Steps 100, 90 … down to 10 and then stops, so the result can still be larger than
		// maxBytes.
		while (out.size() > maxBytes && quality > 10) {
			quality -= 10;
			// The buffer is reset before re-encoding, or the new JPEG would be appended to the old
			// bytes.
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		File f = PhotoUtil.createImageFile();
		write(f, out);
		return f;
	}

	/** 把图片以jpg保存到临时目录下的fileName */
	public static File saveFile(Bitmap bitmap, String fileName) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Fixed quality 80, with no size limit.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		File dir = new File(AppContext.TEMP_DIR);
		dir.mkdirs();
		File f = new File(dir, fileName);
		write(f, out);
		return f;
	}

	private static void write(File f, ByteArrayOutputStream out) {
		// An IOException is printed and not rethrown, so the File is returned either way.
		try {
			FileOutputStream fos = new FileOutputStream(f);
			out.writeTo(fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
