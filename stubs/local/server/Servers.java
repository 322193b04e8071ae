package local.server;

import java.io.IOException;

/**
 * Starts the loopback stand-ins of the outside servers (port 0) and points the host settings
 * (system properties "host.<host>", read by com.bradelix.utils.HostSettings) at them. The seed
 * file is the system property appserver.seed, by default stubs/local/server/seed.json.
 */
public final class Servers {

	public static final String[] APP_HOSTS = { "app-server.example", "api.example", "gifts.example", "downloads.example", "img.example" };
	private static AppServer app;
	private static BaiduApi baidu;

	private Servers() {
	}

	/** Starts them once; a second call finds them running. */
	public static synchronized AppServer start() throws IOException {
		if (app != null)
			return app;
		app = new AppServer();
		baidu = new BaiduApi();
		for (String host : APP_HOSTS)
			System.setProperty("host." + host, app.base());
		System.setProperty("host.api.map.baidu.com", baidu.base());
		local.arcloud.ArCloud.start();
		app.start(System.getProperty("appserver.seed", "stubs/local/server/seed.json"));
		baidu.start(app.seed.getJSONArray("cities"));
		return app;
	}

	public static synchronized void stop() {
		if (app == null)
			return;
		app.stop();
		baidu.stop();
		app = null;
		baidu = null;
		for (String host : APP_HOSTS)
			System.clearProperty("host." + host);
		System.clearProperty("host.api.map.baidu.com");
	}
}
