/*
 * Produces image files for upload and storage. scal returns the file behind a URI path or, when
 * that file reaches 200 KiB, a subsampled JPEG copy written at quality 30 to a new file from
 * PhotoUtil.createImageFile. getFileFromBytes writes a string's bytes to a named path, and
 * saveMyBitmap writes a bitmap as a JPEG at quality 50 under hdtx on external storage. Each method
 * logs and swallows I/O errors and still returns its File.
 */
package com.example.redpacket.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileMaxSizeUtil {


    public static File scal(Uri fileUri) {

        String path = fileUri.getPath();

        Log.e("upfile", path);

        File outputFile = new File(path);

        Log.e("upfile", outputFile.getName());
        Log.e("upfile", outputFile.getPath());

        long fileSize = outputFile.length();
        final long fileMaxSize = 200 * 1024;//200K
        // Smaller files, including a missing one whose length reads as 0, come back as the File
        // built from the URI path, unchanged.
        if (fileSize >= fileMaxSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int height = options.outHeight;
            int width = options.outWidth;
            // scale is the square root of the size ratio because pixel count falls with the square
            // of the sample size: an 800 KiB file gives ratio 4, scale 2 and inSampleSize (int)2.5
            // = 2, a quarter of the pixels; a 300 KiB file gives scale about 1.22 and inSampleSize
            // 1, so only the JPEG quality shrinks it.
            double scale = Math.sqrt((float) fileSize / fileMaxSize);
            options.outHeight = (int) (height / scale);
            options.outWidth = (int) (width / scale);
            options.inSampleSize = (int) (scale + 0.5);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            outputFile = PhotoUtil.createImageFile();
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            } else {
                outputFile = PhotoUtil.createImageFile();
            }
        }
        Log.e("upfile", outputFile.getPath());

        Log.e("upfile", outputFile.getName());

        return outputFile;
    }


    public static File getFileFromBytes(String images, String filename) {

        // getBytes uses the platform default charset, so the file holds the encoded text, not data
        // decoded from it.
        byte[] b = images.getBytes();
        File file = null;
        BufferedOutputStream stream = null;

        try {
            file = new File(filename);
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(b);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }


    public static File saveMyBitmap(Bitmap bitmap, String name) {

        File f = new File(Environment.getExternalStorageDirectory() + "/hdtx/" + name + ".jpg");

        // An existing file of the same name is replaced; when opening the stream fails, the
        // returned File may not exist.
        if (f.exists()) {
            f.delete();
        }
        f.getParentFile().mkdirs();

        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return f;
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return f;


    }
}
