/*
 * Downloads recognition target packages for a comma-separated list of image ids and installs them
 * for the tracker. downloadRecoPackage sends the request from a new thread. On success the zip is
 * unpacked, and each id's key and image files are copied to their app paths and removed from the
 * unpacked folder. When it is running, the tracker then reloads its public targets, and scores are
 * raised. Every outcome becomes one of four message codes posted to handler, which runs on the
 * looper of the creating thread and forwards the code to the single listener. The download type
 * chooses between the reco and prefetch callbacks.
 */
package com.bradelix.recopackage;

import HSAR.HSARToolkit;
import HSAR.ImageTrackerWrapper;

import android.os.Handler;
import android.os.Message;

import com.bradelix.data.OauthModel;
import com.bradelix.out.HSRecoStaticValue.downLoadPackageType;
import com.bradelix.net.HiSceneOauth;
import com.bradelix.utils.AppPaths;
import com.bradelix.utils.FileUtils2;
import com.bradelix.utils.NetworkRequests;
import com.bradelix.utils.ResultCallback;
import com.bradelix.utils.SystemOut;
import com.bradelix.utils.ZipExtractor;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RecoPackageManager {

	/**
	 * A recoDownLoad ends in Success or Faild; a preFectchDownLoad in PrefetchPackagesDone when done
	 * (or nothing was missing) and in PrefetchPackagesFailed when it failed.
	 */
	public interface OnRecoPackageDownloadListener {
		void onRecoPackageDownloadSuccess();

		void onRecoPackageDownloadFaild();

		void onPrefetchPackagesDone();

		void onPrefetchPackagesFailed();
	}

	private static RecoPackageManager instance = null;

	/**
	 * Created in the constructor on the constructing thread's looper, so listener callbacks run
	 * there and not on the download thread.
	 */
	Handler handler;
	/**
	 * Codes 1 and 2 end a recoDownLoad; codes 3 and 4 end every other type.
	 */
	private final int successCode = 1;
	private final int failCode = 2;

	private final int prefetchDoneCode = 3;
	private final int prefetchFailCode = 4;

	/**
	 * Synchronized lazy singleton; the constructor is public as well, and each instance has its
	 * own handler and listener.
	 */
	public static synchronized RecoPackageManager getInstance() {

		if (instance == null) {
			instance = new RecoPackageManager();
		}
		return instance;
	}

	public OnRecoPackageDownloadListener listener;

	public RecoPackageManager() {

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// A code that arrives while listener is null is dropped.
				if (msg.what == successCode) {
					if (listener != null) {
						listener.onRecoPackageDownloadSuccess();
					}
				} else if (msg.what == failCode) {
					if (listener != null) {
						listener.onRecoPackageDownloadFaild();
					}
				} else if (msg.what == prefetchDoneCode) {
					if (listener != null) {
						listener.onPrefetchPackagesDone();
					}
				} else if (msg.what == prefetchFailCode) {
					if (listener != null) {
						listener.onPrefetchPackagesFailed();
					}
				}
			}
		};

	}

	/**
	 * 设置监听回调
	 */
	public void setDownloadListener(
			OnRecoPackageDownloadListener downloadListener) {

		// Replaces any earlier listener, because only one receives callbacks.
		listener = downloadListener;
	}

	// 如果下载失败，回调 “识别包下载失败”
	public void downloadRecoPackage(final String imageIds, final downLoadPackageType type) {
		SystemOut.printForCheck("downloadRecoPackage");

		Thread downloadThread = new Thread() {

			@Override
			public void run() {

				try {
					// A missing oauth model throws here, and the outer catch reports it as a
					// failure for the given type.
					OauthModel oauth = HiSceneOauth.getOauthModel();
					String packAgeUrl = oauth.getApis().getKeys();
					// The request body is {"type":"files","files":imageIds}, with all ids sent as
					// one string.
					JSONObject jsonObj = new JSONObject();
					// imageIds is a comma-separated list. With null ids, a prefetch reports
					// prefetchDoneCode and every other type reports failCode.
					if (imageIds != null) {
						jsonObj.put("type", "files");
						jsonObj.put("files", imageIds);
					} else if(imageIds == null) {
						
						if(type == downLoadPackageType.preFectchDownLoad) {
							handler.sendEmptyMessage(prefetchDoneCode);
							return;
						}
						handler.sendEmptyMessage(failCode);
						return;
					}

					// onSuccess unzips from recoDirPath plus syncInstance.zip, so the helper must
					// have saved the archive under that name.
					NetworkRequests.downloadPackage(packAgeUrl, null,
							"syncInstance.zip", jsonObj, new ResultCallback() {

								@Override
								public void onSuccess(String result) {
									try {
										// 解压缩
										ZipExtractor.extractZip(new File(
												AppPaths.recoDirPath
														+ "syncInstance.zip"),
												AppPaths.recoDirPath
														+ "syncInstance");

										// split drops trailing empty strings and the loop skips
										// inner ones, so "12,,34," copies files for 12 and 34
										// only.
										String[] names = imageIds
												.split(",");
									
										for (int i = 0; i < names.length; i++) {
											
											if(!names[i].equals("")) {
												// Each id needs both its .jpg.key and .jpg in the
												// unpacked folder; both are copied out and then
												// removed from it. A failed copy fails the download.
												if (copyFile(
														AppPaths.recoDirPath
																+ "syncInstance/"
																+ names[i]
																		+ ".jpg.key",
														AppPaths.getKeyPath(names[i])) != 0
														|| copyFile(
														AppPaths.recoDirPath
																+ "syncInstance/"
																+ names[i]
																		+ ".jpg",
														AppPaths.getImagePath(names[i])) != 0) {
													// Because of ||, a failed key copy skips the image
													// copy. The exception is caught below and becomes
													// failCode or prefetchFailCode, and files already
													// copied for earlier ids stay in place.
													throw new IOException("copy failed: " + names[i]);
												}
												deleteFile(AppPaths.recoDirPath
														+ "syncInstance/"
														+ names[i] + ".jpg.key");
												deleteFile(AppPaths.recoDirPath
														+ "syncInstance/"
														+ names[i] + ".jpg");
											}
										}
                                        
										// 重新加载识别目标
									    if(type == downLoadPackageType.recoDownLoad) {
									    	
									    	// Reloads the whole index images directory into the
									    	// public group, but only while HSARToolkit is running.
									    	if (HSARToolkit.isHSARToolkitRunning) { 
												 HSARToolkit.instance().mImageTracker.loadTargetsFromDir(AppPaths.getIndexImagesDir(), ImageTrackerWrapper.GROUP_TYPE_PUBLIC);
											}
									    	// Only recoDownLoad reports success; every other type
									    	// reports prefetchDoneCode, even after a good
									    	// download.
									    	handler.sendEmptyMessage(successCode);
									    } else {
									    	handler.sendEmptyMessage(prefetchDoneCode);
									    }
									    
									    
										// 增加识别得分
									    if(type == downLoadPackageType.recoDownLoad) {
									    	// Scores are added after the result message is queued:
									    	// 50 per id for recoDownLoad, 30 for preFectchDownLoad
									    	// and none for other types; the names array still
									    	// holds any inner empty entries.
									    	FileUtils2.insertScores(names, 50);
									    } else if(type == downLoadPackageType.preFectchDownLoad){
									    	FileUtils2.insertScores(names, 30);
									    }
										
									} catch (Exception e) {
										
									    // Failures map to failCode for recoDownLoad and
									    // prefetchFailCode for every other type.
									    if(type == downLoadPackageType.recoDownLoad) {
									    	handler.sendEmptyMessage(failCode);
									    } else {
									    	handler.sendEmptyMessage(prefetchFailCode);
									    }
										
										
										SystemOut.println("isHSARToolkitRunning"
												+ e.toString());
										e.printStackTrace();
									}

								}

								// A network failure is reported by type in the same way as an
								// unpack or copy failure.
								@Override
								public void onFail(String error) {
									// 发送下载失败消息
									// 处理失败，回调失败
								    if(type == downLoadPackageType.recoDownLoad) {
								    	handler.sendEmptyMessage(failCode);
								    } else {
								    	handler.sendEmptyMessage(prefetchFailCode);
								    }
									
								}
							});

				} catch (Exception e) {
					
				    // Catches failures before the request starts, such as a null oauth model, and
				    // maps them by type in the same way as the callback.
				    if(type == downLoadPackageType.recoDownLoad) {
				    	handler.sendEmptyMessage(failCode);
				    } else {
				    	handler.sendEmptyMessage(prefetchFailCode);
				    }
					
					SystemOut.println("isHSARToolkitRunning2" + e.toString());
					e.printStackTrace();
				}

			}
		};

		// 开始执行线程
		downloadThread.start();

	}
	
	// 删除文件
	public  boolean deleteFile(String sPath) {
		// true means a regular file existed at the path when delete() was called.
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	// 文件拷贝
		private int copyFile(String oldPath, String newPath) {
			// Returns 0 on success, and -1 if opening, reading or writing fails or the output
			// fails to close; a failure to close the input is ignored. The destination is created,
			// or truncated and overwritten.
			int flag = 0;
			InputStream inStream = null;
			FileOutputStream fs = null;
			try {
				int byteread = 0;
				File oldfile = new File(oldPath);
				File newfile = new File(newPath);
				inStream = new FileInputStream(oldfile); // 读入原文件
				fs = new FileOutputStream(newfile);
				// Copies in 1 MiB chunks; the loop ends when read returns -1 at end of file.
				byte[] buffer = new byte[1024 * 1024];
				while ((byteread = inStream.read(buffer)) > 0) {
					fs.write(buffer, 0, byteread);
				}
			} catch (Exception e) {
				flag = -1;
			} finally {
				try {
					if (inStream != null)
						inStream.close();
				} catch (Exception e) {
				}
				try {
					if (fs != null)
						fs.close();
				} catch (Exception e) {
					flag = -1;
				}
			}
			return flag;
		}

}
