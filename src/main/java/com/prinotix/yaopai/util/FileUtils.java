/*
 * Adds SD-card checks and a write that creates directories to the inherited read and write
 * helpers.
 */
package com.prinotix.yaopai.util;

import android.os.Environment;

import com.bradelix.utils.FileUtils2;

import java.io.File;

/**
 * SD-card file helpers over the AR SDK's FileUtils2.
 */
public class FileUtils extends FileUtils2 {

	/** The file's text, or "" when it cannot be read. */
	public static String readSDFile(String path) {
		return readFile(path);
	}

	public static void writeSDFile(String path, String content) {
		// Missing parent directories are created first so the write can open the file.
		new File(path).getParentFile().mkdirs();
		writeFile(path, content);
	}

	public static boolean isHasSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free space on the SD card in MB. */
	public static long getAvailaleSize() {
		// Integer division truncates: 1,572,864,000 bytes gives 1500, and anything under 1 MB
		// gives 0.
		return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
	}
}
