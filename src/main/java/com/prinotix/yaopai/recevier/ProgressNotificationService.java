/*
 * Started with a "url" extra, it builds an ongoing notification with a custom progress layout. It
 * then starts a plain thread that downloads to a fixed file. The thread updates the shared
 * notification as the percentage grows. At the end it either cancels the notification and opens
 * the installer, or marks the notification as failed; both outcomes stop the service.
 */
package com.prinotix.yaopai.recevier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.prinotix.yaopai.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app package named by the "url" extra with its progress in a notification, then
 * hands the file to the package installer.
 */
public class ProgressNotificationService extends Service {
	/**
	 * One id for every update, so each notify call replaces the same notification.
	 */
	private static final int NOTIFY_ID = 1;
	private NotificationManager manager;
	private Notification notification;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra both stop the service at once.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8.0 and later need a channel before posting; low importance posts without sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("download", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "download");
		} else {
			builder = new Notification.Builder(this);
		}
		notification = builder.setSmallIcon(R.drawable.btn_join).setOngoing(true).build();
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_download_apk);
		notification.contentView.setTextViewText(R.id.notificationTitle, getString(R.string.app_name) + " 正在下载");
		showProgress(0);
		new Thread() {
			public void run() {
				download(url);
			}
		}.start();
		// Not sticky, so if the process is killed mid-download the service is not restarted.
		return START_NOT_STICKY;
	}

	private void showProgress(int percent) {
		notification.contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
		notification.contentView.setTextViewText(R.id.notificationPercent, percent + "%");
		manager.notify(NOTIFY_ID, notification);
	}

	final void download(String url) {
		// Always the same name, so a new download overwrites the previous file.
		File file = new File(getExternalFilesDir(null), "yaopai.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Returns -1 when the server sends no length; the total > 0 check then skips every
			// progress update.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read, done = 0, shown = 0;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				done += read;
				// Long arithmetic keeps done * 100 from overflowing an int past about 21 MB. E.g.
				// with total 1,000,000, 8,192 bytes gives 0 and no update, while 16,384 gives 1
				// and one notify.
				if (total > 0 && done * 100L / total > shown) {
					shown = (int) (done * 100L / total);
					showProgress(shown);
				}
			}
			out.close();
			in.close();
			manager.cancel(NOTIFY_ID);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// Needed because the activity is started from a service, which has no task of its own.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (Exception e) {
			e.printStackTrace();
			notification.contentView.setTextViewText(R.id.notificationTitle, getString(R.string.app_name) + " 下载失败");
			// Clearing the ongoing flag lets the user swipe the failure notice away.
			notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
			manager.notify(NOTIFY_ID, notification);
		}
		stopSelf();
	}
}
