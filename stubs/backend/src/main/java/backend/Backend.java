// Stand-in for the app's backend server: answers the /phone/ commands, pages and /admin/ images from seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	private static final String IMG_URL = "http://test.newsportal.example/admin/";
	private static final Comparator<JSONObject> NEWEST_FIRST = Comparator.comparing((JSONObject o) -> o.optString("time"))
			.thenComparing(o -> o.optString("id")).reversed();

	private final Path dir;
	private final JSONObject seed;
	private final List<JSONObject> news, destinations, users, comments, favorites = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<String> requested = new ArrayList<>();
	private final Random random = new SecureRandom();
	private int lastId = 1000;
	private HttpServer server;

	private Backend(Path dir) throws IOException, JSONException {
		this.dir = dir.toAbsolutePath().normalize();
		seed = new JSONObject(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
		news = objects(seed.getJSONArray("news"));
		news.sort(NEWEST_FIRST);
		destinations = objects(seed.getJSONArray("destinations"));
		users = objects(seed.getJSONArray("users"));
		comments = objects(seed.getJSONArray("comments"));
		for (JSONObject c : comments) {
			c.put("id", nextId());
		}
	}

	public static Backend start(int port) throws IOException {
		Backend backend;
		try {
			backend = new Backend(Paths.get(System.getProperty("backend.dir", "stubs/backend")));
		} catch (JSONException e) {
			throw new IOException("bad seed.json", e);
		}
		backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		backend.server.createContext("/", backend::handle);
		backend.server.start();
		return backend;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The validate code last sent to this phone, as the SMS would carry it; null if none was sent. */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	/** The path and query of every request so far, in order. */
	public synchronized List<String> requested() {
		return new ArrayList<>(requested);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).port());
	}

	// Requests arrive by path whatever the host, since the app reaches this server as its HTTP proxy.
	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			requested.add(exchange.getRequestURI().toString());
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			q.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Path image = dir.resolve(path.substring(1)).normalize();
			Object reply = path.startsWith("/phone/") ? reply(path.substring(7), q) : null;
			if (reply instanceof JSONObject) {
				send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (reply != null) {
				send(exchange, 200, "text/html;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/admin/") && image.startsWith(dir.resolve("admin")) && Files.isRegularFile(image)) {
				send(exchange, 200, "image/png", Files.readAllBytes(image));
			} else {
				send(exchange, 404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The reply to one /phone/ request: a JSONObject, an HTML page as a String, or null when unknown. */
	private Object reply(String command, Map<String, String> q) throws JSONException {
		int page = number(q.get("pageNumber"), 1), size = number(q.get("pageSize"), 10);
		String userId = arg(q, "userId");
		JSONObject user = find(users, "id", userId);
		switch (command) {
		case "news_main_carousel.json": {
			List<JSONObject> rows = new ArrayList<>();
			JSONArray ids = seed.getJSONArray("carousel");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject n = find(news, "id", ids.getString(i));
				rows.add(times(obj("id", n.getString("id"), "title", n.getString("title"), "thumb", n.getJSONArray("images").getString(0),
						"exadd", n.getString("city"), "url", "http://test.newsportal.example/phone/newsInfo.service?id=" + n.getString("id"),
						"urlStart", 1, "infoType", 0, "infoTypString", "资讯", "priority", String.valueOf(i), "resource", "本站",
						"keyWord", n.getString("city"), "describe", n.getString("subTitle"), "editDescribe", ""), n.getString("time")));
			}
			return list(rows, 1, rows.size());
		}
		case "newsrecommend.json":
			return list(newsRows(n -> true), page, size);
		case "news.json":
			return list(newsRows(n -> n.optString("category").contains(arg(q, "newsType"))), page, size);
		case "news_info_load.json": {
			JSONObject n = find(news, "id", arg(q, "id"));
			if (n == null) {
				return fail("资讯不存在");
			}
			n.put("views", n.getInt("views") + 1);
			List<JSONObject> rows = Collections.singletonList(obj("id", n.getString("id"), "title", n.getString("title"), "modifyTime", n.getString("time"),
					"clickrate", String.valueOf(n.getInt("views")), "common", String.valueOf(commentsOn(n.getString("id")).size()), "content", content(n)));
			return list(rows, 1, 1);
		}
		case "news_comment_list_load.json": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : commentsOn(arg(q, "infoId"))) {
				rows.add(commentRow(c));
			}
			return list(rows, page, size);
		}
		case "news_comment_save.json": {
			if (user == null) {
				return fail("用户不存在，请重新登录");
			} else if (info(arg(q, "infoId")) == null) {
				return fail("信息不存在");
			}
			JSONObject c = obj("id", nextId(), "info", arg(q, "infoId"), "user", userId, "content", arg(q, "content"), "time", now());
			comments.add(c);
			return obj("state", true, "message", "评论成功", "data", c.getString("id"));
		}
		case "user_collection_save.json": {
			String infoId = arg(q, "infoId"), type = arg(q, "infotype");
			if (user == null) {
				return fail("用户不存在，请重新登录");
			} else if (info(infoId) == null) {
				return fail("信息不存在");
			} else if (favorites.stream().anyMatch(f -> f.optString("user").equals(userId) && f.optString("info").equals(infoId) && f.optString("type").equals(type))) {
				return fail("您已经收藏过了");
			}
			JSONObject f = obj("id", nextId(), "info", infoId, "type", type, "user", userId, "time", now());
			favorites.add(f);
			return obj("state", true, "message", "收藏成功", "data", f.getString("id"));
		}
		case "my_user_collection_load.json": {
			if (user == null) {
				return fail("用户不存在，请重新登录");
			}
			String type = arg(q, "infotype"), name = arg(q, "name");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject f : select(favorites, f -> f.optString("user").equals(userId) && (type.isEmpty() || f.optString("type").equals(type)))) {
				JSONObject info = infoRef(f.getString("info"));
				if (info.getString("title").contains(name)) {
					rows.add(obj("id", f.getString("id"), "infoType", f.getString("type"), "infotype", f.getString("type"), "info", info));
				}
			}
			return list(rows, page, number(q.get("pagesize"), 10));
		}
		case "my_news_comment_list_load.json": {
			if (user == null) {
				return fail("用户不存在，请重新登录");
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : select(comments, c -> c.optString("user").equals(userId))) {
				String infoId = c.getString("info");
				rows.add(commentRow(c).put("infoType", find(news, "id", infoId) != null ? "0" : "1").put("info", infoRef(infoId)));
			}
			return list(rows, page, size);
		}
		case "userWebServiceLogin.json": {
			JSONObject u = find(users, "login", arg(q, "userLoginName"));
			if (u == null) {
				return fail("用户不存在");
			} else if (!u.getString("password").equals(arg(q, "userLoginPassword"))) {
				return fail("密码错误");
			}
			return obj("state", true, "message", "登录成功", "data", userData(u));
		}
		case "sendValidateCode.json": {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(arg(q, "userRegisterPhone"), code);
			return obj("state", true, "message", "验证码已发送", "data", "");
		}
		case "userWebServiceRegister.json": {
			String login = arg(q, "userLoginName");
			if (find(users, "login", login) != null) {
				return fail("该手机号已经注册");
			} else if (!arg(q, "validateCode").equals(codes.get(login))) {
				return fail("验证码错误");
			}
			JSONObject u = obj("id", nextId(), "login", login, "password", arg(q, "userLoginPassword"), "nick", login,
					"email", arg(q, "userRegisterEmail"), "time", now());
			users.add(u);
			return obj("state", true, "message", "注册成功", "data", userData(u));
		}
		case "destinationArea.json": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : objects(seed.getJSONArray("areas"))) {
				JSONArray child = new JSONArray();
				JSONArray seedChild = a.getJSONArray("child");
				for (int j = 0; j < seedChild.length(); j++) {
					JSONObject c = seedChild.getJSONObject(j);
					child.put(obj("name", c.getString("name"), "id", a.getString("id") + (j + 1), "customMark", c.getString("mark")));
				}
				rows.add(obj("name", a.getString("name"), "id", a.getString("id"), "customMark", a.getString("mark"), "child", child));
			}
			return list(rows, 1, rows.size());
		}
		case "destinationListByArea.json": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : select(destinations, d -> d.optString("code").equals(arg(q, "code")))) {
				rows.add(obj("id", d.getString("id"), "title", d.getString("title"), "subTitle", d.getString("subTitle"),
						"thumb", d.getString("thumb"), "stick", d.getInt("stick")));
			}
			rows.sort(Comparator.comparing((JSONObject d) -> d.optInt("stick")).reversed());
			return list(rows, page, size);
		}
		case "destinationRecommend.json": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : destinations) {
				if (d.getInt("stick") > 0) {
					rows.add(obj("id", d.getString("id"), "title", d.getString("title"), "thumb", d.getString("thumb")));
				}
			}
			return list(rows, 1, rows.size());
		}
		case "newsInfo.service": {
			JSONObject n = find(news, "id", arg(q, "id"));
			return n == null ? null : html(n.getString("title"), "<p>" + n.getString("time") + " · " + n.getString("city") + "</p>" + content(n));
		}
		case "destinationInfo.service": {
			JSONObject d = find(destinations, "id", arg(q, "id"));
			return d == null ? null : html(d.getString("title"), "<h3>" + d.getString("subTitle") + "</h3>"
					+ "<img src=\"" + IMG_URL + d.getString("thumb") + "\" style=\"width:100%\"><p>" + d.getString("text") + "</p>");
		}
		default: {
			JSONObject p = seed.getJSONObject("pages").optJSONObject(command);
			if (p == null) {
				return null;
			}
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < p.getJSONArray("text").length(); i++) {
				body.append("<p>").append(p.getJSONArray("text").getString(i)).append("</p>");
			}
			return html(p.getString("title"), body.toString());
		}
		}
	}

	private List<JSONObject> newsRows(Predicate<JSONObject> filter) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject n : select(news, filter)) {
			String id = n.getString("id");
			JSONArray paths = n.getJSONArray("images"), images = new JSONArray();
			for (int i = 0; i < paths.length(); i++) {
				images.put(times(obj("id", id + "-" + (i + 1), "code", n.getString("category"), "clickrate", n.getInt("views"),
						"resource", "本站", "thumb", paths.getString(i), "priority", i, "title", n.getString("title"), "editDescribe", "",
						"keyWord", n.getString("city"), "tags", n.getString("category"), "subTitle", n.getString("subTitle"), "describe", ""),
						n.getString("time")));
			}
			rows.add(obj("id", id, "title", n.getString("title"), "subTitle", n.getString("subTitle"),
					"categorys", new JSONArray().put(obj("name", n.getString("category"))), "common", commentsOn(id).size(),
					"clickrate", n.getInt("views"), "images", images, "placeCity", n.getString("city"), "modifyTime", n.getString("time"),
					"thumb", paths.getString(0)));
		}
		return rows;
	}

	private static String content(JSONObject n) throws JSONException {
		StringBuilder html = new StringBuilder("<p>" + n.getString("text") + "</p>");
		for (int i = 0; i < n.getJSONArray("images").length(); i++) {
			html.append("<p><img src=\"").append(IMG_URL).append(n.getJSONArray("images").getString(i)).append("\" style=\"width:100%\"></p>");
		}
		return html.toString();
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
	}

	private List<JSONObject> commentsOn(String infoId) {
		return select(comments, c -> c.optString("info").equals(infoId));
	}

	private JSONObject commentRow(JSONObject c) throws JSONException {
		JSONObject u = find(users, "id", c.getString("user"));
		return obj("id", c.getString("id"), "content", c.getString("content"), "createTime", c.getString("time"),
				"userName", u.getString("nick"), "userHeadImage", u.optString("head"));
	}

	/** A news item or a destination: the detail screen opens both. */
	private JSONObject info(String id) {
		JSONObject n = find(news, "id", id);
		return n != null ? n : find(destinations, "id", id);
	}

	private JSONObject infoRef(String id) throws JSONException {
		JSONObject i = info(id);
		return obj("id", id, "title", i.getString("title"), "lastModifyTime", i.getString("time"));
	}

	private static JSONObject userData(JSONObject u) throws JSONException {
		String time = u.getString("time");
		return times(obj("id", u.getString("id"), "userLoginName", u.getString("login"), "userLoginPassword", u.getString("password"),
				"userName", u.getString("nick"), "userRegisterPhone", u.getString("login"), "userRegisterEmail", u.getString("email"),
				"userHeadImage", u.optString("head"), "userFrom", "手机客户端", "userState", 1, "userStateString", "正常", "priority", 0), time)
				.put("createTime", date(time)).put("lastModifyTime", date(time));
	}

	/** A time as the server's date objects carry it: year since 1900, month from 0, day of week from Sunday = 0. */
	private static JSONObject date(String time) throws JSONException {
		ZonedDateTime t = LocalDateTime.parse(time, FORMAT).atZone(ZONE);
		return obj("time", t.toInstant().toEpochMilli(), "nanos", 0, "year", t.getYear() - 1900, "month", t.getMonthValue() - 1,
				"date", t.getDayOfMonth(), "day", t.getDayOfWeek().getValue() % 7, "hours", t.getHour(), "minutes", t.getMinute(),
				"seconds", t.getSecond(), "timezoneOffset", -t.getOffset().getTotalSeconds() / 60);
	}

	/** Adds the create and last-modify time strings, in full and as date only. */
	private static JSONObject times(JSONObject o, String time) throws JSONException {
		for (String prefix : new String[] {"createTime", "lastModifyTime"}) {
			o.put(prefix, time).put(prefix + "String", time).put(prefix + "StringYYYYMMdd", time.substring(0, 10));
		}
		return o;
	}

	private static JSONObject list(List<JSONObject> all, int page, int size) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) {
			rows.put(all.get(i));
		}
		return obj("state", true, "message", "查询成功", "total", all.size(), "rows", rows);
	}

	/** One failure shape for every command: list readers find total and rows, the others find data. */
	private static JSONObject fail(String message) throws JSONException {
		return obj("state", false, "message", message, "data", "", "total", 0, "rows", new JSONArray());
	}

	private static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	private static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static List<JSONObject> select(List<JSONObject> list, Predicate<JSONObject> filter) {
		return list.stream().filter(filter).sorted(NEWEST_FIRST).collect(Collectors.toList());
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		return list.stream().filter(o -> o.optString(key).equals(value)).findFirst().orElse(null);
	}

	private String nextId() {
		return String.valueOf(++lastId);
	}

	private static String now() {
		return LocalDateTime.now(ZONE).format(FORMAT);
	}

	private static String arg(Map<String, String> q, String key) {
		return q.getOrDefault(key, "");
	}

	private static int number(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
