package local.arcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradelix.utils.HostSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's AR cloud (host ar-cloud.example): auth (always refuses: the SDK's licence
 * stays in force), recognition of an uploaded image against its targets, target packages, the
 * prefetch list and video addresses. Its targets are the folder arcloud.dir (by default
 * stubs/local/arcloud/targets): targets.json and one <id>.jpg each. A target's features are its
 * image shrunk to 8x8 RGB cells; an upload shows the target whose features differ least, if
 * little enough. A package's <id>.jpg.key holds those features as text: "HSKEY 8 8" and then 192
 * numbers (r, g, b per cell, row by row). Only the collections in targets.json (sent as
 * collectionId, else as the appkey header) may use it; others get retCode 1002.
 */
public class ArCloud implements HttpHandler {
	private static ArCloud running;
	private final HttpServer server;
	private final File dir;
	private final JSONObject data;
	private final Map<String, int[]> features = new LinkedHashMap<String, int[]>();

	private ArCloud(File dir) throws IOException {
		this.dir = dir;
		data = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "targets.json").toPath()), StandardCharsets.UTF_8));
		for (Object t : data.getJSONArray("targets")) {
			String id = ((JSONObject) t).getString("id");
			features.put(id, features(ImageIO.read(new File(dir, id + ".jpg"))));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/v1/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ar-cloud");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Starts it once and points host.ar-cloud.example at it; returns its base address. */
	public static synchronized String start() throws IOException {
		if (running == null)
			running = new ArCloud(new File(System.getProperty("arcloud.dir", "stubs/local/arcloud/targets")));
		String base = "http://127.0.0.1:" + running.server.getAddress().getPort();
		System.setProperty("host.ar-cloud.example", base);
		return base;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, byte[]> p = params(ex);
			String collection = p.containsKey("collectionId") ? text(p.get("collectionId")) : ex.getRequestHeaders().getFirst("appkey");
			boolean licensed = data.getJSONArray("collections").contains(collection);
			JSONObject r = new JSONObject();
			if (path.equals("/v1/auth")) {
				r.put("retCode", "1002");
				r.put("msg", "licence refused");
			} else if (path.startsWith("/v1/targets/") && features.containsKey(path.substring(12).replace(".jpg", ""))) {
				send(ex, 200, "image/jpeg", Files.readAllBytes(new File(dir, path.substring(12)).toPath()));
				return;
			} else if (path.equals("/v1/video_url")) {
				r.put("retCode", "1");
				for (Object v : data.getJSONArray("videos")) {
					JSONObject video = (JSONObject) v;
					if (video.getString("source").equals(text(p.get("source"))) && video.getString("id").equals(text(p.get("id")))) {
						r.put("retCode", "0");
						r.put("videoUrl", HostSettings.url(video.getString("url")));
					}
				}
			} else if (!licensed) {
				r.put("retCode", 1002);
			} else if (path.equals("/v1/reco")) {
				String hit = recognize(p.get("image"));
				r.put("retCode", hit == null ? 1 : 0);
				if (hit != null)
					r.put("instances", new JSONArray().fluentAdd(instance(hit)));
				ex.getResponseHeaders().set("stm", String.valueOf(System.currentTimeMillis()));
				ex.getResponseHeaders().set("S", UUID.randomUUID().toString());
				ex.getResponseHeaders().set("N", UUID.randomUUID().toString());
			} else if (path.equals("/v1/prefetches")) {
				JSONArray instances = new JSONArray();
				for (String id : features.keySet())
					instances.add(instance(id));
				r.put("retCode", 0);
				r.put("ids", "[" + String.join(",", features.keySet()) + "]");
				r.put("instances", instances);
			} else if (path.equals("/v1/keys") && "package".equals(text(p.get("retType")))) {
				byte[] zip = pack(text(p.get("files")));
				send(ex, zip == null ? 404 : 200, "application/zip", zip);
				return;
			} else {
				send(ex, 404, "text/plain", null);
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", null);
		} finally {
			ex.close();
		}
	}

	private JSONObject instance(String id) {
		JSONObject target = null;
		for (Object t : data.getJSONArray("targets"))
			if (((JSONObject) t).getString("id").equals(id))
				target = (JSONObject) ((JSONObject) t).clone();
		JSONObject material = new JSONObject();
		material.put("id", id);
		material.put("target_id", target.remove("target_id"));
		material.put("url", HostSettings.url("http://ar-cloud.example/v1/targets/" + id + ".jpg"));
		target.remove("id");
		target.put("material", material);
		return target;
	}

	/** The target the image shows, or null. */
	private String recognize(byte[] image) throws IOException {
		BufferedImage img = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
		if (img == null)
			return null;
		int[] f = features(img);
		String best = null;
		double bestDiff = 40;
		for (Map.Entry<String, int[]> e : features.entrySet()) {
			double diff = 0;
			for (int i = 0; i < f.length; i++)
				diff += Math.abs(f[i] - e.getValue()[i]);
			diff /= f.length;
			if (diff < bestDiff) {
				bestDiff = diff;
				best = e.getKey();
			}
		}
		return best;
	}

	/** A zip of <id>.jpg and <id>.jpg.key for the known ids among the comma-separated ones. */
	private byte[] pack(String ids) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = 0;
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (String id : ids.split(",")) {
				if (!features.containsKey(id))
					continue;
				zip.putNextEntry(new ZipEntry(id + ".jpg"));
				zip.write(Files.readAllBytes(new File(dir, id + ".jpg").toPath()));
				StringBuilder key = new StringBuilder("HSKEY 8 8\n");
				for (int v : features.get(id))
					key.append(v).append(' ');
				zip.putNextEntry(new ZipEntry(id + ".jpg.key"));
				zip.write(key.toString().trim().getBytes(StandardCharsets.US_ASCII));
				n++;
			}
		}
		return n == 0 ? null : out.toByteArray();
	}

	static int[] features(BufferedImage img) {
		int[] f = new int[8 * 8 * 3];
		int w = img.getWidth(), h = img.getHeight();
		for (int cy = 0; cy < 8; cy++)
			for (int cx = 0; cx < 8; cx++) {
				long r = 0, g = 0, b = 0, n = 0;
				for (int y = cy * h / 8; y < (cy + 1) * h / 8; y++)
					for (int x = cx * w / 8; x < (cx + 1) * w / 8; x++, n++) {
						int c = img.getRGB(x, y);
						r += c >> 16 & 255;
						g += c >> 8 & 255;
						b += c & 255;
					}
				int i = (cy * 8 + cx) * 3;
				f[i] = (int) (r / Math.max(n, 1));
				f[i + 1] = (int) (g / Math.max(n, 1));
				f[i + 2] = (int) (b / Math.max(n, 1));
			}
		return f;
	}

	private static String text(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	/** Query, form and multipart parameters, as bytes. */
	private static Map<String, byte[]> params(HttpExchange ex) throws IOException {
		Map<String, byte[]> p = new HashMap<String, byte[]>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = ex.getRequestBody().readAllBytes();
		String form = ex.getRequestURI().getRawQuery() + "&" + (type.startsWith("multipart/") ? "" : new String(body, StandardCharsets.UTF_8));
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
		}
		if (type.startsWith("multipart/")) {
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head >= 0)
					p.put(part.substring(0, head).replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1"),
							part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return p;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null)
			ex.getResponseBody().write(body);
	}
}
