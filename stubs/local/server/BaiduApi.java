package local.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for Baidu's web API (api.map.baidu.com): reverse geocoding geocoder/v2 (the nearest
 * seeded city to the coordinate), coordinate conversion geoconv/v1 (GPS or GCJ-02 to Baidu's
 * BD-09) and the static map image staticimage (a plain PNG of the asked size with a mark in the
 * middle).
 */
public class BaiduApi implements HttpHandler {

	final HttpServer server;
	private JSONArray cities;

	public BaiduApi() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "baidu-api");
			t.setDaemon(true);
			return t;
		}));
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** cities: the app server's seeded cities (name, code, latitude, longitude). */
	public void start(JSONArray cities) {
		this.cities = cities;
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			// No ak key is read or checked here, whereas Baidu's service refuses requests without
			// a valid one.
			Map<String, String> p = AppServer.params(ex, new HashMap<>());
			JSONObject r = new JSONObject();
			if (path.equals("staticimage")) {
				int w = (int) Math.min(2048, AppServer.num(p.get("width"), 400)), h = (int) Math.min(2048, AppServer.num(p.get("height"), 300));
				AppServer.send(ex, 200, "image/png", AppServer.png(Math.max(w, 1), Math.max(h, 1), 0xe8e4d8, 0xd03030));
				return;
			} else if (path.equals("geocoder/v2")) {
				String[] at = String.valueOf(p.get("location")).split(",");
				// Any coordtype parameter is ignored and the coordinate is matched as given,
				// whereas Baidu's geocoder reads the location according to coordtype.
				double lat = AppServer.num(at[0], Double.NaN), lng = at.length > 1 ? AppServer.num(at[1], Double.NaN) : Double.NaN;
				JSONObject near = null;
				for (int i = 0; i < cities.size(); i++) {
					JSONObject c = cities.getJSONObject(i);
					if (near == null || distance(c, lat, lng) < distance(near, lat, lng))
						near = c;
				}
				if (Double.isNaN(lat + lng) || near == null) {
					r.fluentPut("status", 2).fluentPut("message", "Request Parameter Error:location invalid");
				} else {
					r.put("status", 0);
					r.put("result", new JSONObject().fluentPut("location", new JSONObject().fluentPut("lng", lng).fluentPut("lat", lat))
							.fluentPut("formatted_address", near.getString("name")).fluentPut("cityCode", near.getIntValue("code"))
							.fluentPut("addressComponent", new JSONObject().fluentPut("city", near.getString("name"))));
				}
			} else if (path.equals("geoconv/v1")) {
				// Only from 1, 3 and 5 are accepted and any to parameter is ignored, so the output
				// is always BD-09 latitude and longitude; Baidu's geoconv accepts further sources
				// and to=6 for BD-09 Mercator.
				int from = (int) AppServer.num(p.get("from"), 1);
				JSONArray result = new JSONArray();
				for (String pair : String.valueOf(p.get("coords")).split(";")) {
					String[] xy = pair.split(",");
					double x = AppServer.num(xy[0], Double.NaN), y = xy.length > 1 ? AppServer.num(xy[1], Double.NaN) : Double.NaN;
					if (from == 1) {
						double[] g = wgsToGcj(x, y);
						x = g[0];
						y = g[1];
					}
					if (from == 1 || from == 3) {
						double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
						double t = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
						x = z * Math.cos(t) + 0.0065;
						y = z * Math.sin(t) + 0.006;
					}
					result.add(new JSONObject().fluentPut("x", x).fluentPut("y", y));
				}
				if (from != 1 && from != 3 && from != 5)
					r.fluentPut("status", 21).fluentPut("message", "from非法");
				else if (Double.isNaN(result.getJSONObject(0).getDoubleValue("x") + result.getJSONObject(0).getDoubleValue("y")))
					r.fluentPut("status", 24).fluentPut("message", "coords格式非法");
				else
					r.fluentPut("status", 0).fluentPut("result", result);
			} else {
				r.fluentPut("status", 3).fluentPut("message", "服务不存在");
			}
			AppServer.send(ex, 200, "application/json; charset=utf-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			AppServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static double distance(JSONObject c, double lat, double lng) {
		double dy = c.getDoubleValue("latitude") - lat, dx = (c.getDoubleValue("longitude") - lng) * Math.cos(Math.toRadians(lat));
		return dx * dx + dy * dy;
	}

	/** GPS (WGS-84) longitude, latitude to the GCJ-02 offset coordinates. */
	private static double[] wgsToGcj(double lng, double lat) {
		double x = lng - 105, y = lat - 35, a = 6378245.0, ee = 0.00669342162296594323;
		double common = (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
		double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
				+ (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
				+ (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
		double dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
				+ (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
				+ (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
		double rad = Math.toRadians(lat), magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sqrt = Math.sqrt(magic);
		dLat = dLat * 180 / (a * (1 - ee) / (magic * sqrt) * Math.PI);
		dLng = dLng * 180 / (a / sqrt * Math.cos(rad) * Math.PI);
		return new double[] { lng + dLng, lat + dLat };
	}
}
