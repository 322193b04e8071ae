/*
 * Follows an app download from end to end. A too-old version makes Welcome show a dialog, and
 * clicking OK finishes Welcome and starts ProgressNotificationService with the app's URL. The
 * service then posts one notification and opens the downloaded file for install. A second test
 * points HttpSendFile.downFile at a one-shot socket server that cuts the connection mid-body and
 * expects the failure callback. await polls a Callable and advances the main looper between tries.
 */
package com.prinotix.yaopai.recevier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.Welcome;
import com.prinotix.yaopai.util.HttpSendFile;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressNotificationServiceTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	static <T> T await(java.util.concurrent.Callable<T> value) throws Exception {
		// Up to 400 tries, each giving 50 ms of looper time and 10 ms of wall time. Only a
		// non-null value ends the wait, otherwise it times out.
		for (int i = 0; i < 400; i++) {
			T v = value.call();
			if (v != null) {
				return v;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void oldVersionIsForcedToDownloadTheApp() throws Exception {
		YaopaiApp app = YaopaiApp.getInstance();
		String version = app.version;
		app.version = "0.9";
		try {
			Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
			// The ternary turns false into null, because await stops only on a non-null value.
			await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? true : null);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(welcome.isFinishing());
			Intent download = shadowOf(app).getNextStartedService();
			assertTrue(download.getStringExtra("url"), download.getStringExtra("url").endsWith("/down/android/app.apk"));

			ProgressNotificationService service = Robolectric.buildService(ProgressNotificationService.class, download).create().startCommand(0, 1).get();
			assertEquals(1, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
			Intent install = await(() -> shadowOf(app).getNextStartedActivity());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The file must be larger than 92160 bytes (90 × 1024), so a tiny or cut-short body
			// fails this check.
			assertTrue(new File(install.getData().getPath()).length() > 90 * 1024);
		} finally {
			app.version = version;
		}
	}

	@Test
	public void aDownloadCutOffMidwayFails() throws Exception {
		final String[] outcome = { null };
		final File file = new File(YaopaiApp.getInstance().getCacheDir(), "yaopai.zip");
		// Backlog 1 on the loopback address, with a port the system picks. The try block closes
		// the server when it ends.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[4096]);
					// The header promises 4096 bytes, but only the two body bytes "PK" are sent,
					// so the reader is left waiting for more.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\nPK".getBytes(StandardCharsets.US_ASCII));
					while (!file.exists()) { // the app is writing: the connection drops (reset) mid-file
						Thread.sleep(10);
					}
					// Linger on with a zero timeout makes the close send a TCP reset, so the
					// client gets an error mid-body instead of a normal end of stream.
					s.setSoLinger(true, 0);
				} catch (IOException | InterruptedException e) {
				}
			}).start();
			// outcome is read right after the try block, so the test needs downFile to have called
			// back before it returns.
			HttpSendFile.downFile("http://127.0.0.1:" + server.getLocalPort() + "/manager/file/reco.zip",
					file.getParent() + "/", file.getName(), new HttpSendFile.DownloadSuccessCallback() {
						@Override
						public void onFailed() {
							outcome[0] = "failed";
						}

						@Override
						public void onSuccess(long lastModified) {
							outcome[0] = "success";
						}
					});
		}
		assertEquals("failed", outcome[0]);
	}
}
