package local.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradelix.utils.HostSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's own servers: app-server.example (the JSON API under api/, the prize page,
 * reco.zip, the app download), api.example (image upload), img.example (images), gifts.example (the
 * gift page) and downloads.example (the app download). Paths do not clash, so one server serves all
 * hosts. State lives in memory, seeded from seed.json. Every path takes GET query, POST form and
 * multipart parameters; JSON answers carry retCode (0 = OK), comment and, for an old version,
 * isNeedUpdate=1.
 */
public class AppServer implements HttpHandler {

	/** Paths that act for a user: without a session they answer 1002. */
	static final List<String> USER_PATHS = Arrays.asList("api/user/info.json", "api/user/signout.get", "api/user/edit.post",
			"api/activity/take.post", "api/gift/exchange.post", "api/user/useMyGift.json", "api/advance/usergain.json",
			"api/message/search.get");
	/** Codes that would go by SMS or mail, by mobile number or email. */
	private static final Map<String, String> CODES = new ConcurrentHashMap<>();

	final HttpServer server;
	JSONObject seed;
	private JSONArray users, activities, gifts, messages, gains = new JSONArray();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, Integer> codeOwners = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Random random = new Random(7);
	private int nextId = 1001;
	private byte[] recoZip, apk;
	private long lastModified;

	public AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "app-server");
			t.setDaemon(true);
			return t;
		}));
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Loads the seed (its URLs through HostSettings, so set the host settings first) and serves. */
	public void start(String seedPath) throws IOException {
		seed = (JSONObject) hosted(JSON.parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
		users = seed.getJSONArray("users");
		activities = seed.getJSONArray("activities");
		gifts = seed.getJSONArray("gifts");
		messages = seed.getJSONArray("messages");
		lastModified = Instant.now().getEpochSecond() * 1000;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<activities>\n");
		for (JSONObject a : all(activities))
			xml.append("\t<activity id=\"").append(a.getIntValue("id")).append("\" type=\"").append(a.getString("type"))
					.append("\" name=\"").append(a.getString("name")).append("\"/>\n");
		recoZip = zip("yaopaiv2_release.xml", xml.append("</activities>\n").toString().getBytes(StandardCharsets.UTF_8));
		byte[] body = new byte[96 * 1024];
		new Random(1).nextBytes(body);
		apk = zip("classes.dex", body);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code sent to this mobile number or email (verification or password reset). */
	public static String codeSentTo(String to) {
		return CODES.get(to);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, byte[]> files = new HashMap<>();
			Map<String, String> p = params(ex, files);
			JSONObject u = user(p.get("sid"));
			if (path.equals("api/activity/gotprizeinfo.get")) {
				JSONObject g = u == null ? null : find(gainsOf(u), p.get("id"));
				send(ex, 200, "text/html; charset=utf-8", html(g, g == null ? "" : statusText(g.getIntValue("status")) + " · " + g.getString("datetime")));
			} else if (path.equals("api/activity/prize.get")) {
				JSONObject g = find(gifts, p.get("id"));
				send(ex, 200, "text/html; charset=utf-8", html(g, g == null ? "" : "所需积分：" + g.getIntValue("integration")));
			} else if (path.startsWith("api/")) {
				JSONObject r = new JSONObject();
				r.put("retCode", 0);
				api(path, p, u, r);
				if (older(p.get("version"), seed.getString("minVersion"))) {
					r.put("isNeedUpdate", 1);
					r.put("comment", "发现新版本，请更新后使用");
				}
				send(ex, r.getIntValue("retCode") == 404 ? 404 : 200, "application/json; charset=utf-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("manager/upload/img.proxy")) {
				byte[] img = u == null ? null : files.get("imgFile"); // an upload needs the user's sid
				String name = "manager/img/upload" + (nextId++) + (img != null && img.length > 0 && img[0] == (byte) 0x89 ? ".png" : ".jpg");
				if (img != null)
					images.put(name, img);
				send(ex, img == null ? 400 : 200, "text/plain; charset=utf-8", (img == null ? "" : HostSettings.url("http://img.example/" + name)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("manager/img/")) {
				byte[] img = images.get(path);
				send(ex, 200, img != null && img[0] != (byte) 0x89 ? "image/jpeg" : "image/png", img != null ? img : png(240, 160, 0x808080 | path.hashCode() & 0x7f7f7f, -1));
			} else if (path.equals("manager/file/reco.zip")) {
				String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
				ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(lastModified).atZone(java.time.ZoneOffset.UTC)));
				if (since != null && ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= lastModified)
					send(ex, 304, "application/zip", null);
				else
					send(ex, 200, "application/zip", recoZip);
			} else if (path.equals("down/android/app.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(String path, Map<String, String> p, JSONObject u, JSONObject r) {
		switch (path) {
		case "api/auth.get":
			r.put("token", UUID.randomUUID().toString().replace("-", ""));
			return;
		case "api/city/all.get":
			page(r, all(seed.getJSONArray("cities")), p);
			return;
		case "api/subwaystation/all.get":
			page(r, all(seed.getJSONArray("stations")), p);
			return;
		case "api/scroll_message/search.get":
			page(r, search(seed.getJSONArray("scrollMessages"), p), p);
			return;
		case "api/activity/search.get":
			page(r, search(activities, p), p);
			return;
		case "api/gift/search.get":
			page(r, search(gifts, p), p);
			return;
		case "api/activity/getAr.get":
			page(r, all(seed.getJSONArray("ar")), p);
			return;
		case "api/activity/getActivitybyStation.get": {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject a : all(activities))
				if (a.getJSONArray("stations").contains((int) num(p.get("id"), -1)))
					found.add(a);
			page(r, found, p);
			return;
		}
		case "api/activity/activity_metro.get": {
			JSONObject a = find(activities, p.get("id"));
			JSONArray lines = new JSONArray();
			for (JSONObject l : all(seed.getJSONArray("lines"))) {
				JSONArray names = new JSONArray();
				for (Object s : l.getJSONArray("stations"))
					if (a != null && a.getJSONArray("stations").contains(s))
						names.add(new JSONObject().fluentPut("id", s).fluentPut("name", find(seed.getJSONArray("stations"), s + "").getString("station_name")));
				if (!names.isEmpty() && (empty(p.get("city")) || p.get("city").equals(l.getString("city"))))
					lines.add(new JSONObject().fluentPut("id", l.get("id")).fluentPut("name", l.get("name")).fluentPut("icon", l.get("icon")).fluentPut("stations", names));
			}
			page(r, Arrays.asList(new JSONObject().fluentPut("lines", lines)), p);
			return;
		}
		case "api/free_activity/search.get": {
			JSONObject free = seed.getJSONObject("freeActivity");
			if (free != null && (empty(p.get("type")) || free.getString("type").equals(p.get("type"))) && (u == null || !u.getBooleanValue("freeClaimed")))
				r.put("item", free);
			return;
		}
		case "api/user/register.post": {
			String key = empty(p.get("mobile")) ? p.get("email") : p.get("mobile");
			if (empty(key)) {
				fail(r, 1010, "请输入有效的手机或邮箱");
			} else if (p.get("password") == null || p.get("password").length() < 6) {
				fail(r, 1011, "密码长度为6到20位");
			} else if (account(key) != null) {
				fail(r, 1012, "该账号已注册");
			} else {
				u = new JSONObject().fluentPut("id", users.size() + 1).fluentPut("email", empty(p.get("mobile")) ? key : "")
						.fluentPut("mobile", empty(p.get("mobile")) ? "" : key).fluentPut("ischecked", 0).fluentPut("password", p.get("password"))
						.fluentPut("username", "").fluentPut("name", "").fluentPut("sex", 0).fluentPut("birthday", "")
						.fluentPut("photo", "").fluentPut("integration", 0).fluentPut("udid", p.get("udid"));
				users.add(u);
				login(r, u);
				r.put("comment", "注册成功");
			}
			return;
		}
		case "api/user/login.post": {
			JSONObject a = account(p.get("key"));
			if (a == null || !a.getString("password").equals(p.get("password"))) {
				fail(r, 1005, "账号或密码错误");
			} else {
				if (!empty(p.get("udid")))
					a.put("udid", p.get("udid"));
				login(r, a);
			}
			return;
		}
		case "api/user/forget.get": {
			JSONObject a = account(p.get("value"));
			if (a == null || empty(p.get("value"))) {
				fail(r, 1003, "该邮箱或手机未注册");
			} else {
				String code = sendCode(p.get("value"));
				codeOwners.put("reset:" + code, a.getIntValue("id"));
				r.put("comment", "验证码已发送");
			}
			return;
		}
		case "api/user/password.post": {
			Integer owner = codeOwners.get("reset:" + p.get("code"));
			if (p.get("newpassword") == null || p.get("newpassword").length() < 6) {
				fail(r, 1011, "密码长度为6到20位");
			} else if (!empty(p.get("code")) && owner != null) {
				codeOwners.remove("reset:" + p.get("code"));
				find(users, owner + "").put("password", p.get("newpassword"));
				r.put("comment", "密码修改成功");
			} else if (empty(p.get("code")) && u != null && u.getString("password").equals(p.get("oldpassword"))) {
				u.put("password", p.get("newpassword"));
				r.put("comment", "密码修改成功");
			} else {
				fail(r, empty(p.get("code")) ? 1037 : 1035, empty(p.get("code")) ? "原密码错误" : "验证码错误");
			}
			return;
		}
		case "api/user/idycode.get": {
			String mobile = p.get("mobile");
			JSONObject holder = account(mobile);
			if (mobile == null || !mobile.matches("1\\d{10}")) {
				fail(r, 1031, "请输入正确的手机号码");
			} else if (holder != null && holder != u && holder.getIntValue("ischecked") == 1) {
				fail(r, 1032, "该手机号已被绑定");
			} else {
				sendCode(mobile);
				if (u != null)
					codeOwners.put("mobile:" + mobile, u.getIntValue("id"));
				r.put("comment", "验证码已发送");
			}
			return;
		}
		case "api/user/mobileCheck.json": {
			String mobile = p.get("mobile");
			Integer owner = codeOwners.get("mobile:" + mobile);
			JSONObject a = u != null ? u : owner != null ? find(users, owner + "") : account(mobile);
			if (mobile == null || p.get("code") == null || !p.get("code").equals(CODES.get(mobile))) {
				fail(r, 1035, "验证码错误");
			} else if (a == null) {
				fail(r, 1002, "请先登录");
			} else {
				CODES.remove(mobile);
				codeOwners.remove("mobile:" + mobile);
				a.fluentPut("mobile", mobile).fluentPut("ischecked", 1);
				JSONObject free = seed.getJSONObject("freeActivity");
				r.put("hasGift", 1);
				r.put("integration", 0);
				r.put("comment", "手机验证成功");
				if ("1".equals(p.get("isneedGift")) && free != null && !a.getBooleanValue("freeClaimed")) {
					a.put("freeClaimed", true);
					if (free.containsKey("gift")) {
						JSONObject g = free.getJSONObject("gift");
						gain(a, "GIFT", g.getString("gift_type"), g.getString("name"), g.getJSONArray("images"), g.getString("description"), 0, 0);
						r.put("hasGift", 0);
						r.put("comment", "恭喜您获得新用户礼品：" + g.getString("name"));
					} else {
						a.put("integration", a.getIntValue("integration") + free.getIntValue("integration"));
						r.put("integration", free.getIntValue("integration"));
						r.put("comment", "恭喜您获得" + free.getIntValue("integration") + "积分");
					}
				}
			}
			return;
		}
		}
		if (!USER_PATHS.contains(path)) {
			fail(r, 404, "未知接口：" + path);
			return;
		} else if (u == null) {
			fail(r, 1002, "Session 不存在");
			return;
		}
		switch (path) {
		case "api/user/info.json":
			r.put("info", info(u));
			return;
		case "api/user/signout.get":
			sessions.remove(p.get("sid"));
			return;
		case "api/user/edit.post": {
			boolean wasComplete = complete(u);
			JSONObject other = account(p.get("username"));
			if (!empty(p.get("username")) && other != null && other != u) {
				fail(r, 1013, "该用户名已被使用");
				return;
			}
			for (String k : new String[] { "photo", "name", "birthday", "username" })
				if (p.get(k) != null)
					u.put(k, "birthday".equals(k) ? date(p.get(k)) : p.get(k));
			if (p.get("sex") != null)
				u.put("sex", (int) num(p.get("sex"), 0));
			int bonus = !wasComplete && complete(u) && !u.getBooleanValue("bonusGiven") ? seed.getIntValue("completeBonus") : 0;
			u.put("integration", u.getIntValue("integration") + bonus);
			if (bonus > 0)
				u.put("bonusGiven", true);
			r.put("hasGift", 1);
			r.put("integration", bonus);
			r.put("comment", bonus > 0 ? "资料已完善，获得" + bonus + "积分" : "保存成功");
			return;
		}
		case "api/activity/take.post": {
			JSONObject a = find(activities, p.get("image"));
			if (u.getIntValue("ischecked") != 1) {
				fail(r, 1033, "请先验证手机号");
			} else if (empty(p.get("location_name")) && (num(p.get("latitude"), 0) == 0 || num(p.get("longitude"), 0) == 0)) {
				fail(r, 1034, "无法获取您的位置");
			} else if (a == null) {
				fail(r, 1020, "活动不存在");
			} else if (!"HOT".equals(a.getString("status")) && !"ING".equals(a.getString("status"))) {
				fail(r, 1021, "PREVIEW".equals(a.getString("status")) ? "活动尚未开始" : "活动已结束");
			} else {
				int roll = random.nextInt(100), sum = 0;
				r.put("bingo", 0);
				r.put("comment", "很遗憾，这次没有中奖");
				for (JSONObject pr : all(a.getJSONArray("prize"))) {
					if (pr.getIntValue("left") <= 0 || roll >= (sum += pr.getIntValue("probability")))
						continue;
					pr.put("left", pr.getIntValue("left") - 1);
					String type = pr.getString("prize_type"), won = pr.getString("value") + ("INTEGRATION".equals(type) ? "积分" : "");
					if ("INTEGRATION".equals(type))
						u.put("integration", u.getIntValue("integration") + (int) num(pr.getString("value"), 0));
					JSONArray img = new JSONArray();
					if (!empty(pr.getString("images")))
						img.add(pr.getString("images"));
					JSONObject g = gain(u, "PRIZE", type, won, img, pr.getString("description"), 0, pr.getIntValue("id"));
					g.put("activity", a.get("id"));
					message(u, "中奖通知", "您在「" + a.getString("name") + "」中获得了" + won);
					r.fluentPut("bingo", 1).fluentPut("prize", pr).fluentPut("gain", g).fluentPut("comment", "恭喜您获得" + won);
					break;
				}
			}
			return;
		}
		case "api/gift/exchange.post": {
			if (u.getIntValue("ischecked") != 1) {
				fail(r, 1033, "请先验证手机号");
				return;
			}
			if (p.get("address") == null) {
				exchange(r, u, p.get("gift"));
				return;
			}
			// With a delivery address: the physical gain waiting for one (by gain id or gift id), else a new exchange.
			JSONObject g = null;
			for (JSONObject x : gainsOf(u))
				if (g == null && "PHYSICAL".equals(x.getString("gift_type")) && x.getIntValue("status") == 1
						&& (x.getString("id").equals(p.get("gift")) || "GIFT".equals(x.getString("type")) && x.getString("gift").equals(p.get("gift"))))
					g = x;
			if (g == null && (g = exchange(r, u, p.get("gift"))) == null)
				return;
			JSONObject to = new JSONObject();
			for (String k : new String[] { "name", "mobile", "province", "city", "district", "address" })
				to.put(k, p.get(k));
			g.fluentPut("delivery", to).fluentPut("status", 2);
			r.put("comment", "恭喜你领取成功！");
			return;
		}
		case "api/user/useMyGift.json": {
			JSONObject g = find(gainsOf(u), p.get("id"));
			if (g == null || p.get("type") != null && !p.get("type").equalsIgnoreCase(g.getString("type"))) {
				fail(r, 1050, "礼品不存在");
			} else if (g.getIntValue("status") != 1 && g.getIntValue("status") != 2) {
				fail(r, 1051, "该礼品" + statusText(g.getIntValue("status")));
			} else {
				g.put("status", 3);
				r.put("comment", "使用成功");
			}
			return;
		}
		case "api/advance/usergain.json": {
			List<JSONObject> mine = gainsOf(u);
			java.util.Collections.reverse(mine);
			page(r, mine, p);
			return;
		}
		case "api/message/search.get": {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject m : search(messages, p))
				if (m.getIntValue("user") == 0 || m.getIntValue("user") == u.getIntValue("id"))
					mine.add(m);
			page(r, mine, p);
		}
		}
	}

	/** A catalogue exchange: points and stock go down and the gift becomes the user's; null on failure. */
	private JSONObject exchange(JSONObject r, JSONObject u, String id) {
		JSONObject gift = find(gifts, id);
		int left = gift == null ? 0 : (int) num(gift.getString("left"), 0);
		if (gift == null) {
			fail(r, 1040, "礼品不存在");
		} else if (left <= 0) {
			fail(r, 1041, "礼品已兑完");
		} else if (u.getIntValue("integration") < gift.getIntValue("integration")) {
			fail(r, 1042, "积分不足");
		} else {
			u.put("integration", u.getIntValue("integration") - gift.getIntValue("integration"));
			gift.put("left", (left - 1) + "");
			message(u, "兑换成功", "您已用" + gift.getIntValue("integration") + "积分兑换了" + gift.getString("name"));
			r.put("comment", "兑换成功");
			return gain(u, "GIFT", gift.getString("type"), gift.getString("name"), gift.getJSONArray("images"), gift.getString("description"),
					gift.getIntValue("integration"), gift.getIntValue("id"));
		}
		return null;
	}

	private JSONObject gain(JSONObject u, String type, String giftType, String name, JSONArray images, String description, int points, int source) {
		JSONObject g = new JSONObject().fluentPut("id", nextId++).fluentPut("user", u.get("id")).fluentPut("type", type)
				.fluentPut("gift_type", giftType).fluentPut("name", name).fluentPut("status", 1).fluentPut("gift", source)
				.fluentPut("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.fluentPut("images", images).fluentPut("description", description).fluentPut("integration", points);
		gains.add(g);
		return g;
	}

	private void message(JSONObject u, String title, String text) {
		messages.add(new JSONObject().fluentPut("id", nextId++).fluentPut("user", u.get("id")).fluentPut("title", title)
				.fluentPut("message", text).fluentPut("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
	}

	private List<JSONObject> gainsOf(JSONObject u) {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject g : all(gains))
			if (g.getIntValue("user") == u.getIntValue("id"))
				mine.add(g);
		return mine;
	}

	private void login(JSONObject r, JSONObject u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.getIntValue("id"));
		r.fluentPut("sid", sid).fluentPut("email", u.getString("email")).fluentPut("info", info(u));
	}

	private JSONObject info(JSONObject u) {
		JSONObject info = (JSONObject) u.clone();
		info.remove("password");
		info.put("default", empty(u.getString("mobile")) ? u.getString("email") : u.getString("mobile"));
		info.put("iscomplete", complete(u));
		return info;
	}

	private static boolean complete(JSONObject u) {
		return !empty(u.getString("name")) && u.getIntValue("sex") != 0 && !empty(u.getString("photo"))
				&& !empty(u.getString("birthday")) && !u.getString("birthday").startsWith("0000");
	}

	private JSONObject user(String sid) {
		Integer id = sid == null ? null : sessions.get(sid);
		return id == null ? null : find(users, id + "");
	}

	/** The account whose email, mobile or username is this key. */
	private JSONObject account(String key) {
		for (JSONObject u : all(users))
			if (!empty(key) && (key.equals(u.getString("email")) || key.equals(u.getString("mobile")) || key.equals(u.getString("username"))))
				return u;
		return null;
	}

	/** A date as a server keeps it, yyyy-MM-dd; text that is no date stays as sent. */
	private static String date(String text) {
		SimpleDateFormat sent = new SimpleDateFormat("yyyy-M-d");
		sent.setLenient(false);
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(sent.parse(text));
		} catch (ParseException e) {
			return text;
		}
	}

	private static String sendCode(String to) {
		String code = String.format("%06d", new Random().nextInt(1000000));
		CODES.put(to, code);
		return code;
	}

	/** Items where the field named by "by" equals "value" (when given), in the city when given, sorted by "order" and "turn". */
	private static List<JSONObject> search(JSONArray items, Map<String, String> p) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject o : all(items))
			if ((empty(p.get("by")) || String.valueOf(o.get(p.get("by"))).equals(p.get("value")) == !"!=".equals(p.get("op")))
					&& (empty(p.get("city")) || !o.containsKey("city") || p.get("city").equals(o.getString("city"))))
				found.add(o);
		if (!empty(p.get("order")))
			found.sort((a, b) -> ("DESC".equalsIgnoreCase(p.get("turn")) ? -1 : 1)
					* Double.compare(num(a.getString(p.get("order")), 0), num(b.getString(p.get("order")), 0)));
		return found;
	}

	/** count is the number of items returned, so 0 ends paging. */
	private static void page(JSONObject r, List<JSONObject> items, Map<String, String> p) {
		int start = (int) num(p.get("start"), 0), end = Math.min(items.size(), start + (int) num(p.get("count"), items.size()));
		JSONArray page = new JSONArray();
		for (int i = start; i < end; i++)
			page.add(items.get(i));
		r.put("count", page.size());
		r.put("items", page);
	}

	private static JSONObject find(Iterable<?> items, String id) {
		for (Object o : items)
			if (id != null && (id.equals(((JSONObject) o).getString("id")) || id.equals(((JSONObject) o).getString("name"))))
				return (JSONObject) o;
		return null;
	}

	private static List<JSONObject> all(JSONArray items) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < items.size(); i++)
			list.add(items.getJSONObject(i));
		return list;
	}

	private static void fail(JSONObject r, int code, String comment) {
		r.put("retCode", code);
		r.put("comment", comment);
	}

	private static String statusText(int status) {
		return status == 2 ? "未领取" : status == 3 ? "已使用" : status == 4 ? "已过期" : "有效";
	}

	private static byte[] html(JSONObject item, String line) {
		String html = item == null ? "<p>未找到</p>"
				: "<h3>" + item.getString("name").replace("<", "&lt;") + "</h3>"
						+ (item.getJSONArray("images") != null && !item.getJSONArray("images").isEmpty() ? "<img src=\"" + item.getJSONArray("images").getString(0) + "\" width=\"100%\"/>" : "")
						+ "<p>" + line + "</p>" + item.getString("description");
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
				+ html + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static boolean older(String version, String min) {
		if (empty(version) || empty(min))
			return false;
		String[] a = version.split("\\."), b = min.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			double x = i < a.length ? num(a[i], 0) : 0, y = i < b.length ? num(b[i], 0) : 0;
			if (x != y)
				return x < y;
		}
		return false;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static double num(String s, double otherwise) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** Seed URLs go through HostSettings, so they name the running stand-ins. */
	private static Object hosted(Object o) {
		if (o instanceof JSONObject)
			for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet())
				e.setValue(hosted(e.getValue()));
		else if (o instanceof JSONArray)
			for (int i = 0; i < ((JSONArray) o).size(); i++)
				((JSONArray) o).set(i, hosted(((JSONArray) o).get(i)));
		else if (o instanceof String && ((String) o).startsWith("http"))
			return HostSettings.url((String) o);
		return o;
	}

	/** Query, form and multipart parameters; multipart file parts go into files. */
	static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(java.util.regex.Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0)
					continue;
				String headers = part.substring(0, head), name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
				byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
				if (headers.contains("filename="))
					files.put(name, value);
				else
					p.put(name, new String(value, StandardCharsets.UTF_8));
			}
		} else {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void form(String s, Map<String, String> p) {
		if (empty(s))
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null)
			ex.getResponseBody().write(body);
	}

	private static byte[] zip(String name, byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(data);
		}
		return out.toByteArray();
	}

	/** A plain RGB PNG of one colour, with a square mark of another in the middle unless mark is -1. */
	static byte[] png(int w, int h, int rgb, int mark) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = mark != -1 && Math.abs(x - w / 2) < 8 && Math.abs(y - h / 2) < 8 ? mark : rgb;
				raw.write(c >> 16);
				raw.write(c >> 8);
				raw.write(c);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished())
			idat.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
