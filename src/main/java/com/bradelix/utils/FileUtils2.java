/*
 * Holds file helpers, plus upkeep of a score table reached through the HiSceneOauth singleton.
 * Each score row carries an image id, a last-recognition time stored as a millisecond string, and
 * a score. resetStaleScores selects every row, keeps those older than a day through
 * filterStaleScores, and passes them to the table's update with 1. deleteScoreFiles removes the
 * image, key and json files that AppPaths derives for each id. Most methods catch their
 * exceptions, so callers get an empty string or a silent no-op on failure.
 */
package com.bradelix.utils;

import com.bradelix.net.HiSceneOauth;
import com.bradelix.utils.db.Score;
import com.bradelix.utils.db.ScoreTableServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class FileUtils2 {

	public static String readFile(String path) {
		File file = new File(path);
		String res = "";
		// Any failure, including a missing file, leaves res as the empty string and logs nothing.
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				// available() is taken as the whole file size, and a single read fills the buffer.
				int length = fis.available();
				byte[] buffer = new byte[length];
				fis.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
			} finally {
				fis.close();
			}
		} catch (Exception e) {
		}
		return res;
	}

	public static void resetStaleScores() {
		try {
			ScoreTableServer table = HiSceneOauth.getInstance()
					.getScoreTable();
			List<Score> list = table.select();
			// One bad time string makes filterStaleScores throw, and then no row is updated.
			table.update(filterStaleScores(list), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only regular files are deleted; directories, including file itself when it is one, stay as
	 * an empty tree.
	 */
	public static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] listFile = file.listFiles();
			for (File f : listFile) {
				deleteRecursive(f);
			}
		} else {
			file.delete();
		}
	}

	public static void updateScore(String imageId, int score) {
		try {
			ScoreTableServer table = HiSceneOauth.getInstance()
					.getScoreTable();
			table.update(imageId, score);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeFile(String path, String content) {
		FileOutputStream out;
		try {
			out = new FileOutputStream(path);
			try {
				// getBytes() uses the platform default charset, while the read methods decode
				// UTF-8.
				byte[] buffer = content.getBytes();
				out.write(buffer);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteScoreFiles(List<Score> list) {
		for (Score score : list) {
			FileUtils2.deleteFileIfFile(AppPaths.getImagePath(score.getImageId()));
			FileUtils2.deleteFileIfFile(AppPaths.getKeyPath(score.getImageId()));
			FileUtils2.deleteFileIfFile(AppPaths.getJsonPath(score.getImageId()));
		}
	}

	public static void insertScores(String[] imageIds, int initScore) {
		try {
			ScoreTableServer table = HiSceneOauth.getInstance()
					.getScoreTable();
			List<Score> list = new ArrayList<Score>();
			for (String imageId : imageIds) {
				Score s = new Score();
				s.setImageId(imageId);
				// The time is read for each row, so all new rows carry the current time as a
				// millisecond string.
				s.setLastRecoTime(String.valueOf(System.currentTimeMillis()));
				s.setScore(initScore);
				list.add(s);
			}
			table.insert(list);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sums in a double and casts at the end; Java clamps larger totals, so a 3 GB tree returns
	 * Integer.MAX_VALUE.
	 */
	public static int computeSize(File f) {
		double totalSize = 0;
		if (f.isDirectory()) {
			File[] listFile = f.listFiles();
			for (File file : listFile) {
				totalSize += computeSize(file);
			}
		} else {
			totalSize += f.length();
		}
		return (int) totalSize;
	}

	public static String readTextFile(String path) {
		File textFile = new File(path);
		String res = "";
		try {
			FileInputStream input = new FileInputStream(textFile);
			try {
				int length = input.available();
				byte[] buffer = new byte[length];
				input.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
			} finally {
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private static List<Score> filterStaleScores(List<Score> list) {
		List<Score> resultList = new ArrayList<Score>();
		for (Score score : list) {
			long last = Long.parseLong(score.getLastRecoTime());
			// now is read for each row, and the test is strict, so a row exactly 86,400,000 ms old
			// (24 × 60 × 60 × 1000) is not stale.
			long now = System.currentTimeMillis();
			// older than one day
			if (now - last > 86400000L) {
				resultList.add(score);
			}
		}
		return resultList;
	}

	public static void writeTextFile(String path, String content) {
		File textFile = new File(path);
		try {
			FileOutputStream output = new FileOutputStream(textFile);
			output.write(content.getBytes());
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deletePath(String filePath) {
		File file = new File(filePath);
		deleteRecursive(file);
	}

	public static boolean deleteFileIfFile(String filePath) {
		boolean success = false;
		File file = new File(filePath);
		// success only means a regular file was found; the boolean returned by delete is not
		// checked.
		if (file.isFile() && file.exists()) {
			file.delete();
			success = true;
		}
		return success;
	}

	public static int getSize(String path) {
		return computeSize(new File(path));
	}

}
