/*
 * Logs under one tag, and copies image files either byte for byte or re-encoded as JPEG to a
 * destination whose folders are created first.
 */
package com.prinotix.yaopai.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ToolUtil {

	public static void log(String msg) {
		Log.d("yaopai", msg);
	}

	/**
	 * 复制图片文件; with compress the image is decoded and written again as JPEG, otherwise the
	 * bytes are copied.
	 */
	public static boolean decodeCopyImageFile(File srcFile, File dstFile, boolean compress) {
		dstFile.getParentFile().mkdirs();
		try {
			if (compress) {
				Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getPath());
				// A file that does not decode gives a null bitmap, and the method returns false
				// without writing anything.
				return bitmap != null && storeInSD(bitmap, dstFile.getParent(), dstFile.getPath());
			}
			InputStream in = new FileInputStream(srcFile);
			OutputStream out = new FileOutputStream(dstFile);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 only at the end of the file, so a zero-length read keeps the loop
			// going.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or write error returns false.
			return false;
		}
	}

	/** 保存图片到文件 */
	public static boolean storeInSD(Bitmap bitmap, String dir, String path) {
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Quality 90 out of 100; compress returns false when encoding fails.
			boolean done = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return done;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
