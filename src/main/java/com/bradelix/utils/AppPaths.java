/*
 * Builds, once when the class loads, a tree of absolute path strings under external storage,
 * rooted at a hidden folder named "." plus the app name from HiSceneOauth.getAppName(). Each
 * location comes as a pair: the bare directory, and the same string with a trailing separator that
 * callers append file names to. Recognition data sits under reco, and the static helpers resolve
 * each image id's json, key and image files under publicDirPath. Only strings are built here; no
 * directory is created or checked.
 */
package com.bradelix.utils;

import android.os.Environment;

import com.bradelix.net.HiSceneOauth;

import java.io.File;

public class AppPaths {
	public static final String rootDir;
	public static final String rootDirPath;

	public static final String themeDir;
	public static final String themeDirPath;

	public static final String videoDir;
	public static final String videoDirPath;
	public static final String videoTempDir;
	public static final String videoTempDirPath;

	public static final String recoDir;
	public static final String recoDirPath;
	public static final String targetImagesDir;
	public static final String targetImagesDirPath;
	public static final String recoTempDir;
	public static final String recoTempDirPath;

	public static final String videoImgDir;
	public static final String videoImgDirPath;

	public static final String publicDir;
	public static final String publicDirPath;

	public static final String privateUnzipDir;
	public static final String privateUnzipDirPath;

	public static final String publicUnzipDir;
	public static final String publicUnzipDirPath;

	public static final String notFoundDir;
	public static final String notFoundDirPath;

	public static final String[] fileSuffixes;
	/**
	 * Not final because the static block below runs after this initializer and overwrites it, so
	 * after class load it holds "." plus the app name.
	 */
	public static String appDirName = ".hs";

	static {
		appDirName = "." + HiSceneOauth.getAppName();
		// The storage root is read once per process, so every path below keeps whatever location
		// was current at class load.
		rootDir = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + appDirName;
		rootDirPath = rootDir + File.separator;

		themeDir = rootDirPath + "theme";
		themeDirPath = themeDir + File.separator;

		videoDir = rootDirPath + "video";
		videoDirPath = videoDir + File.separator;

		// The temp folder nests inside the video folder, e.g. root/video/temp.
		videoTempDir = videoDirPath + "temp";
		videoTempDirPath = videoTempDir + File.separator;

		recoDir = rootDirPath + "reco";
		recoDirPath = recoDir + File.separator;

		videoImgDir = rootDirPath + "videoimg";
		videoImgDirPath = videoImgDir + File.separator;

		// These depend on recoDirPath, which must already be assigned above; the static block runs
		// top to bottom, so moving these lines earlier would not compile.
		targetImagesDir = recoDirPath + "targetImages";
		targetImagesDirPath = targetImagesDir + File.separator;

		publicDir = recoDirPath + "public";
		publicDirPath = publicDir + File.separator;

		recoTempDir = recoDirPath + "temp";
		recoTempDirPath = recoTempDir + File.separator;

		privateUnzipDir = recoDirPath + "privateunzip";
		privateUnzipDirPath = privateUnzipDir + File.separator;

		publicUnzipDir = recoDirPath + "publicunzip";
		publicUnzipDirPath = publicUnzipDir + File.separator;

		notFoundDir = recoDirPath + "404";
		notFoundDirPath = notFoundDir + File.separator;

		// These three endings match the suffixes produced by getJsonPath, getImagePath and
		// getKeyPath.
		fileSuffixes = new String[] { ".jpg.json", ".jpg", ".jpg.key" };
	}

	/**
	 * Json files use a separate json folder, not MobileAR/IndexImages; for id "abc" the result is
	 * publicDirPath + "json/abc.jpg.json".
	 */
	public static String getJsonPath(String imageId) {
		return publicDirPath + "json" + File.separator + imageId + ".jpg.json";
	}

	/*
	 * publicDirPath/MobileAR/IndexImages/avatar.jpg.key
	 */
	public static String getKeyPath(String imageId) {
		return publicDirPath + "MobileAR" + File.separator + "IndexImages"
				+ File.separator + imageId + ".jpg.key";
	}

	/**
	 * Same folder that getImagePath and getKeyPath write into, returned without a trailing
	 * separator.
	 */
	public static String getIndexImagesDir() {
		return publicDirPath + "MobileAR" + File.separator + "IndexImages";
	}

	/*
	 * publicDirPath/MobileAR/IndexImages/avatar.jpg
	 */
	public static String getImagePath(String imageId) {
		return publicDirPath + "MobileAR" + File.separator + "IndexImages"
				+ File.separator + imageId + ".jpg";
	}
}
