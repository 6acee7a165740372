/*
 * Names a new JPEG file in the temp directory as IMG_ plus the current milliseconds, creating the
 * directory if needed. The file itself is not created.
 */
package com.example.redpacket.utils;

import com.example.redpacket.AppContext;

import java.io.File;

/*
 * 照片工具：压缩后的照片存放的新文件
 */
public class PhotoUtil {

	/** 在临时目录下新建一个按时间命名的图片文件 */
	public static File createImageFile() {
		File dir = new File(AppContext.TEMP_DIR);
		dir.mkdirs();
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}
}
