// Stand-in for the app's backend, which is not served: one server on port 80 and 443 (self-signed certificate in
// stubs/backend/backend.p12) for every host the app names (stubs/backend/hosts points them here). State lives in
// memory and is made by the app's own requests; editorial content comes from stubs/backend/seed.json and the files
// it names from stubs/backend/files. The contract is the app's entity classes and tasks.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's HTTP and HTTPS calls from one shared in-memory state. start loads the seed
 * into users, shows and follows, then opens both listeners once per JVM. serve turns each exchange
 * into a field map from the query, form or multipart body. A plain GET returns an uploaded or
 * seeded file; any other request gets a route key that is handed to api. api is synchronized, so
 * requests read and change the maps and lists one at a time. Its first switch handles calls that
 * need no login, and the second runs only when the uuid token names a known user.
 */
public class BackendServer {
	static final int PAGE = 4;
	static final File DIR = new File(System.getProperty("backend.dir", "stubs/backend"));
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Map<String, Object> ERR = o("code", -1), DONE = o("code", 0);

	static class User {
		String uid, phone, pass, auth, nickname = "", introduction = "", headimg = "";
		int approve, push = 1;
	}

	static class Show {
		String id, uid, title = "", pic = "";
		long addtime;
		int recommend;
	}

	/** A praise, comment, news item (x = whom it is for), follow (uid follows sid), favourite (x = cid) or article praise. */
	record Rec(String id, String uid, String sid, String x, String content, long time) {
	}

	static class Seed {
		List<Map<String, Object>> areas, articles, types, cookbooks, restaurants, scenes, notices, announcements, splash, startup;
		Map<String, Object> hotwords, points;
		List<User> users;
		List<Show> shows;
		List<Rec> follows;
	}

	static Seed seed;
	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, Show> shows = new LinkedHashMap<>();
	static final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
	static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	static final List<Rec> praises = new ArrayList<>(), comments = new ArrayList<>(), news = new ArrayList<>(), follows = new ArrayList<>(),
			favs = new ArrayList<>(), likes = new ArrayList<>();
	static final List<Map<String, Object>> feedback = new ArrayList<>(), verifies = new ArrayList<>();
	static final Random rnd = new Random();
	static String city = "";
	static int seq = 1000;

	/** Starts the server once per JVM (Robolectric loads this class once per sandbox) and returns once it listens. */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty("backend.started") != null) {
				return;
			}
			try {
				try (Reader r = new InputStreamReader(new FileInputStream(new File(DIR, "seed.json")), UTF_8)) {
					seed = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(r, Seed.class);
				}
				seed.users.forEach(u -> users.put(u.uid, u));
				seed.shows.forEach(s -> shows.put(s.id, s));
				follows.addAll(seed.follows);
				char[] pw = "changeit".toCharArray();
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(new File(DIR, "backend.p12"))) {
					ks.load(in, pw);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
				kmf.init(ks, pw);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(tls(kmf.getKeyManagers())) {
					// each engine keeps its provider's defaults (the context above makes no sockets to ask)
					@Override
					public void configure(HttpsParameters params) {
					}
				});
				HttpServer[] servers = { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50), https };
				for (HttpServer s : servers) {
					s.createContext("/", BackendServer::serve);
					s.setExecutor(Executors.newCachedThreadPool(BackendServer::daemon));
				}
				// the dispatcher threads inherit daemon status from the thread that starts them: they do not keep the JVM alive
				Thread t = daemon(() -> Arrays.stream(servers).forEach(HttpServer::start));
				t.start();
				t.join();
			} catch (Exception e) {
				throw new IllegalStateException("the backend stand-in did not start", e);
			}
			System.setProperty("backend.started", "true");
		}
	}

	/**
	 * TLS from the JVM's preferred provider at each connection: Robolectric puts Conscrypt first at each test's set-up,
	 * and the JDK's own TLS fails while Conscrypt is first.
	 */
	static SSLContext tls(KeyManager[] km) {
		return new SSLContext(new SSLContextSpi() {
			@Override
			protected SSLEngine engineCreateSSLEngine(String host, int port) {
				try {
					SSLContext c = SSLContext.getInstance("TLS");
					c.init(km, null, null);
					return c.createSSLEngine(host, port);
				} catch (GeneralSecurityException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			protected SSLEngine engineCreateSSLEngine() {
				return engineCreateSSLEngine(null, -1);
			}

			// Ignores its arguments, unlike the init of a platform SSLContext, which installs the
			// given key managers; this context instead uses the key managers passed to tls each
			// time it creates an engine.
			@Override
			protected void engineInit(KeyManager[] k, TrustManager[] t, SecureRandom r) {
			}

			// Returns null, whereas a platform SSLContext gives a working socket factory here; the
			// HTTPS server only ever asks this context for engines.
			@Override
			protected SSLSocketFactory engineGetSocketFactory() {
				return null;
			}

			@Override
			protected SSLServerSocketFactory engineGetServerSocketFactory() {
				return null;
			}

			@Override
			protected SSLSessionContext engineGetServerSessionContext() {
				return null;
			}

			@Override
			protected SSLSessionContext engineGetClientSessionContext() {
				return null;
			}
		}, null, "TLS") {
		};
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "backend");
		t.setDaemon(true);
		return t;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend stand-in listening on 127.0.0.1:80 and :443");
		Thread.currentThread().join();
	}

	static void serve(HttpExchange ex) throws IOException {
		try {
			// a test's own call (the property backend.down) takes the server down: every request gets 503
			if (Boolean.getBoolean("backend.down")) {
				send(ex, 503, "text/plain", new byte[0]);
				return;
			}
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath(), type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			form(uri.getRawQuery(), p);
			if (type != null && type.startsWith("multipart/")) {
				multipart(body, type, p, files);
			} else {
				form(new String(body, UTF_8), p);
			}
			boolean php = path.endsWith("/index.php");
			if (!php && ex.getRequestMethod().equals("GET")) {
				String name = URLDecoder.decode(path.substring(1), UTF_8);
				byte[] b = uploads.get(name);
				File f = new File(DIR, "files/" + name);
				if (b == null && f.isFile()) {
					b = Files.readAllBytes(f.toPath());
				}
				String mime = URLConnection.guessContentTypeFromName(name);
				send(ex, b == null ? 404 : 200, mime == null ? "application/octet-stream" : mime, b == null ? new byte[0] : b);
				return;
			}
			// index.php routes on m and a; the other paths (//m/c/counts, /api/v1/...) on their last two segments
			String[] seg = path.split("/");
			String key = php ? p.get("m") + "/" + p.get("a") : seg.length > 1 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : path;
			Object r = api(key, p, files);
			if (r == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				String mime = r instanceof String ? key.endsWith("getinfo") ? "text/html" : "text/plain" : "application/json";
				send(ex, 200, mime + "; charset=utf-8", (r instanceof String ? (String) r : GSON.toJson(r)).getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	/** application/x-www-form-urlencoded, also the WebView's unencoded "&k=v&k=v" body. */
	static void form(String s, Map<String, String> p) {
		if (s != null) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
				}
			}
		}
	}

	static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int i = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
			if (i < 0 || !name.find() || name.start() > i) {
				continue;
			}
			byte[] data = part.substring(i + 4, part.length() - 2).getBytes(ISO_8859_1);
			if (part.substring(0, i).contains("filename=")) {
				files.put(name.group(1), data);
			} else {
				p.put(name.group(1), new String(data, UTF_8));
			}
		}
	}

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object res) {
		return o("code", 0, "res", res);
	}

	static String s(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : String.valueOf(v);
	}

	static long n(Object v) {
		try {
			return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double d(Object v) {
		try {
			return Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 1e9;
		}
	}

	static <T> List<T> page(List<T> l, String page, long size) {
		int from = (int) Math.min(l.size(), (Math.max(1, n(page)) - 1) * size);
		return new ArrayList<>(l.subList(from, (int) Math.min(l.size(), from + size)));
	}

	static <T> Stream<T> rev(List<T> l) {
		List<T> c = new ArrayList<>(l);
		Collections.reverse(c);
		return c.stream();
	}

	static String id() {
		return String.valueOf(++seq);
	}

	static Map<String, Object> find(List<Map<String, Object>> l, String id) {
		return l.stream().filter(m -> s(m, "id").equals(id)).findFirst().orElse(null);
	}

	static List<Map<String, Object>> kind(String cid) {
		return switch (cid) {
		case "1" -> seed.articles;
		case "14" -> seed.cookbooks;
		case "15" -> seed.restaurants;
		default -> List.of();
		};
	}

	/** The kind of content a detail call's module stands for. */
	static String cid(String key) {
		return key.startsWith("info") ? "1" : key.startsWith("cookbook") ? "14" : key.startsWith("restaurant") ? "15" : "13";
	}

	static Stream<Map<String, Object>> newest(List<Map<String, Object>> l, String k) {
		return l.stream().sorted(Comparator.comparingLong((Map<String, Object> m) -> n(m.get(k))).reversed());
	}

	/** A seed item as the lists send it: without its page body, with its favourite count. */
	static Map<String, Object> col(String cid, Map<String, Object> m) {
		Map<String, Object> c = new LinkedHashMap<>(m);
		c.remove("body");
		c.remove("images");
		c.put("colnum", favs.stream().filter(f -> f.x().equals(cid) && f.sid().equals(s(m, "id"))).count());
		return c;
	}

	/** Search hits: the same rule for the counts and the result lists. */
	static List<Map<String, Object>> search(String cid, String kw) {
		return kind(cid).stream().filter(m -> !kw.isEmpty() && Stream.of("title", "name", "short_content", "shortinstruction", "materal", "keywords")
				.anyMatch(k -> s(m, k).contains(kw))).toList();
	}

	/** A restaurant's photo gallery. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> images(Map<String, Object> m) {
		return (List<Map<String, Object>>) m.get("images");
	}

	static String province(String id) {
		Map<String, Object> a = find(seed.areas, id);
		return a == null ? "" : s(a, "province");
	}

	static User byPhone(String phone) {
		return users.values().stream().filter(u -> phone != null && !phone.isEmpty() && phone.equals(u.phone)).findFirst().orElse(null);
	}

	static Map<String, Object> login(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.uid);
		return ok(o("uid", u.uid, "uuid", t));
	}

	/** A row naming a user, with the row's own fields after. */
	static Map<String, Object> who(String uid, Object... kv) {
		User u = users.get(uid);
		Map<String, Object> m = o("uid", u.uid, "nickname", u.nickname, "headimg", u.headimg, "approve", u.approve, "introduction", u.introduction);
		m.putAll(o(kv));
		return m;
	}

	static long points(String uid) {
		return n(seed.points.get(uid));
	}

	static Map<String, Object> header(User u, int isfans) {
		return ok(who(u.uid, "show", shows.values().stream().filter(s -> s.uid.equals(u.uid)).count(), "atention",
				follows.stream().filter(f -> f.uid().equals(u.uid)).count(), "fans", follows.stream().filter(f -> f.sid().equals(u.uid)).count(),
				"experience", points(u.uid), "isfans", isfans));
	}

	static Stream<Rec> of(List<Rec> l, String sid) {
		return rev(l).filter(r -> r.sid().equals(sid));
	}

	static Map<String, Object> show(Show s) {
		List<Rec> cm = of(comments, s.id).toList(), pr = of(praises, s.id).toList();
		return who(s.uid, "id", s.id, "aid", s.uid, "title", s.title, "pic", s.pic, "addtime", s.addtime, "recommend", s.recommend,
				"commentscount", cm.size(), "prescount", pr.size(), "pres", pr.stream().map(r -> users.get(r.uid()).nickname).toList(),
				"comments", cm.stream().limit(3).map(c -> o("nickname", users.get(c.uid()).nickname, "content", c.content())).toList());
	}

	static String base64(Object json) {
		return Base64.getUrlEncoder().encodeToString(GSON.toJson(json).getBytes(UTF_8));
	}

	/** The detail pages for the WebView; the app calls changeFontSize and praised on them. */
	static String html(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><script>"
				+ "function changeFontSize(s){document.body.style.fontSize=s}"
				+ "function praised(){var e=document.getElementById('n');e.innerHTML=+e.innerHTML+1}"
				+ "</script></head><body style=\"font-size:16px\">" + body + "</body></html>";
	}

	static String button(String call, String id, String text) {
		return "<button onclick=\"legendzest." + call + "('" + id + "')\">" + text + "</button> ";
	}

	static synchronized Object api(String key, Map<String, String> p, Map<String, byte[]> files) {
		String me = tokens.get(p.getOrDefault("uuid", "")), id = p.getOrDefault("id", ""), page = p.get("page");
		User u = me == null ? null : users.get(me);
		long now = Instant.now().getEpochSecond();
		switch (key) {
		// account
		case "register/getcode" -> {
			String phone = p.get("phone"), type = p.get("type");
			if (phone == null || phone.isEmpty() || (byPhone(phone) != null) == "1".equals(type)) {
				return ERR;
			}
			String code = String.format("%06d", rnd.nextInt(1000000));
			codes.put(type + phone, code);
			return ok(o("m_code", code));
		}
		case "register/adduser" -> {
			String phone = p.get("phone");
			if (byPhone(phone) != null || !codes.remove("1" + phone, p.get("m_code"))) {
				return ERR;
			}
			User n = new User();
			n.uid = id();
			n.phone = phone;
			n.nickname = phone;
			n.pass = p.getOrDefault("pass", "");
			users.put(n.uid, n);
			return login(n);
		}
		case "register/getpass" -> {
			User n = byPhone(p.get("phone"));
			if (n == null || !codes.remove("2" + n.phone, p.get("m_code"))) {
				return ERR;
			}
			n.pass = p.getOrDefault("new_pass", "");
			return login(n);
		}
		case "login/usephone" -> {
			User n = byPhone(p.get("phone"));
			return n == null || !n.pass.equals(p.get("pass")) ? ERR : login(n);
		}
		case "login/useauth" -> {
			String auth = p.get("p_type") + ":" + p.get("d_uid");
			User n = users.values().stream().filter(x -> auth.equals(x.auth)).findFirst().orElseGet(User::new);
			if (n.uid == null) {
				n.uid = id();
				n.auth = auth;
				users.put(n.uid, n);
			}
			n.nickname = p.getOrDefault("uname", "");
			n.headimg = p.getOrDefault("img_url", "");
			return login(n);
		}
		case "user1/accountheader" -> {
			User o = users.get(p.get("otheruid"));
			return o == null ? ERR : header(o, follows.stream().anyMatch(f -> f.uid().equals(me) && f.sid().equals(o.uid)) ? 1 : 0);
		}
		case "user1/getatentionlist", "user1/getfanlist", "user/getatentionlist", "user/getfanlist" -> {
			String subject = key.startsWith("user1") ? p.get("otheruid") : me;
			boolean fans = key.endsWith("fanlist");
			if (!users.containsKey(subject)) {
				return ERR;
			}
			return ok(page(rev(follows).filter(f -> (fans ? f.sid() : f.uid()).equals(subject)).map(f -> who(fans ? f.uid() : f.sid(), "id", f.id())).toList(), page, PAGE));
		}
		// shows
		case "show/getlist" -> {
			String sid = p.getOrDefault("sid", "0"), subject = p.getOrDefault("uid", "");
			List<Show> l;
			if (!sid.isEmpty() && !sid.equals("0")) {
				l = shows.containsKey(sid) ? List.of(shows.get(sid)) : List.of();
			} else {
				Stream<Show> all = shows.values().stream().sorted(Comparator.comparingLong((Show s) -> s.addtime).thenComparingLong(s -> n(s.id)).reversed());
				List<String> followed = follows.stream().filter(f -> f.uid().equals(subject)).map(Rec::sid).toList();
				l = page((switch (p.getOrDefault("order", "0")) {
				case "1" -> all.sorted(Comparator.comparingLong(s -> -of(praises, s.id).count() - of(comments, s.id).count()));
				case "2" -> all.filter(s -> s.recommend == 1);
				case "3" -> all.filter(s -> s.uid.equals(subject));
				case "4" -> all.filter(s -> followed.contains(s.uid));
				default -> all;
				}).toList(), page, PAGE);
			}
			return o("code", 0, "res", l.stream().map(BackendServer::show).toList(), "notice",
					seed.notices.stream().filter(m -> n(m.get("endtime")) >= now).toList());
		}
		case "show/getpralist" -> {
			String sid = p.getOrDefault("sid", "");
			return ok(page(of(praises, sid).map(r -> who(r.uid(), "id", r.id(), "time", r.time())).toList(), page, PAGE));
		}
		case "show/getcommentlist" -> {
			String sid = p.getOrDefault("sid", "");
			List<Rec> l = of(comments, sid).toList();
			return o("code", 0, "total", l.size(), "maxaddtime", l.isEmpty() ? 0 : l.get(0).time(), "res", page(l, page, PAGE).stream()
					.map(c -> who(c.uid(), "id", c.id(), "content", c.content(), "addtime", c.time())).toList());
		}
		// home, articles, scenes, announcements, start-up
		case "index/getlist" -> {
			List<Map<String, Object>> cards = new ArrayList<>();
			for (String cid : new String[] { "1", "14", "15" }) {
				for (Map<String, Object> m : kind(cid)) {
					Map<String, Object> c = col(cid, m);
					c.put("cid", Integer.valueOf(cid));
					c.putIfAbsent("title", m.get("name"));
					c.putIfAbsent("short_content", m.get("shortinstruction"));
					c.putIfAbsent("kname", "餐厅");
					cards.add(c);
				}
			}
			cards.removeIf(c -> "1".equals(p.get("onlyvideo")) && n(c.get("has_video")) != 1);
			return ok(page(newest(cards, "releasedate").toList(), page, PAGE));
		}
		case "index/mainnews" -> {
			String area = p.getOrDefault("provinceid", "0");
			List<Map<String, Object>> res = new ArrayList<>();
			Map<String, List<Map<String, Object>>> tiles = new LinkedHashMap<>();
			tiles.put("15", seed.restaurants.stream().filter(m -> area.equals("0") || area.isEmpty() || s(m, "provinceid").equals(area)).toList());
			tiles.put("14", seed.cookbooks);
			tiles.put("3", shows.values().stream().map(s -> o("id", s.id, "pic", s.pic)).toList());
			tiles.put("13", seed.scenes);
			tiles.forEach((cid, l) -> {
				Map<String, Object> m = newest(l, "id").findFirst().orElse(o("id", "0", "pic", ""));
				res.add(o("cid", Integer.valueOf(cid), "maxsid", s(m, "id"), "pic", s(m, "pic")));
			});
			return o("code", 0, "sysnotifymaxsid", s(newest(seed.announcements, "id").findFirst().get(), "id"), "res", res);
		}
		case "info/info", "cookbook/info", "restaurant/info" -> {
			String cid = cid(key);
			Map<String, Object> m = find(kind(cid), id);
			if (m == null) {
				return ERR;
			}
			Map<String, Object> c = col(cid, m);
			if (cid.equals("15")) {
				c.put("background_img_count", String.valueOf(images(m).size()));
			}
			return ok(c);
		}
		case "info/getinfo", "cookbook/getinfo", "restaurant/getinfo", "scene/getinfo" -> {
			String cid = cid(key);
			Map<String, Object> m = find(cid.equals("13") ? seed.scenes : kind(cid), id);
			if (m == null) {
				return html("<p>内容不存在</p>");
			}
			if (cid.equals("13")) {
				return html("<h3>" + s(m, "title") + "</h3><img src=\"http://media.example/" + s(m, "pic") + "\" width=\"100%\"><p>地点：" + s(m, "address")
						+ "</p><p>" + s(m, "short_content") + "</p><p>" + s(m, "trends") + "</p>");
			}
			StringBuilder b = new StringBuilder();
			if (cid.equals("14")) {
				b.append("<p>食材：").append(s(m, "materal")).append("</p><p>准备：").append(s(m, "pretime")).append(" 制作：").append(s(m, "maketime"))
						.append(" ").append(s(m, "people")).append("人份</p>");
			} else if (cid.equals("15")) {
				b.append("<p>地址：").append(s(m, "address")).append("</p><p>电话：<a href=\"tel:").append(s(m, "tel")).append("\">").append(s(m, "tel"))
						.append("</a></p><p>营业时间：").append(s(m, "openshop")).append(" 人均：").append(s(m, "avgprice")).append("元</p><p>")
						.append(s(m, "shortinstruction")).append("</p>");
				for (Map<String, Object> g : images(m)) {
					b.append("<p><img src=\"http://media.example/").append(s(g, "pic"))
							.append("\" width=\"100%\" onclick=\"legendzest.viewImage(this.src)\"><br>").append(s(g, "name")).append("</p>");
				}
			}
			b.append(s(m, "body")).append("<p>");
			if (cid.equals("1")) {
				b.append(button("praiseInfo", id, "赞")).append("<span id=\"n\">").append(of(likes, id).count()).append("</span> ");
			}
			if (cid.equals("14") && n(m.get("has_video")) == 1) {
				b.append(button("video", s(m, "video"), "播放视频"));
			}
			b.append(button(cid.equals("1") ? "collectInfo" : cid.equals("14") ? "collectCookbook" : "collectRestaurant", id, "收藏"));
			return html(b.append("</p>").toString());
		}
		case "scene/getlist" -> {
			return ok(page(newest(seed.scenes, "starttime").toList(), page, PAGE));
		}
		case "notify/getlist" -> {
			return ok(newest(seed.announcements, "id").toList());
		}
		case "index/getshanpic" -> {
			return ok(seed.splash.stream().filter(x -> s(x, "screen").equals(p.get("screen"))).findFirst().orElse(seed.splash.get(0)));
		}
		case "openscreen/getStartUpImg" -> {
			// The splash ad is chosen by the city the app last reported (sendCity posts cityName here)
			if (p.containsKey("cityName")) {
				city = p.get("cityName");
			}
			return base64(ok(seed.startup.stream().filter(x -> !s(x, "city").isEmpty() && city.contains(s(x, "city"))).findFirst()
					.orElse(seed.startup.get(0))));
		}
		case "userinfo/getUserInfo" -> {
			return base64(ok(o("totalpoint", points(p.get("uid")))));
		}
		// cookbooks, restaurants
		case "cookbook/getType" -> {
			return ok(seed.types);
		}
		case "cookbook/getlist" -> {
			String type = p.getOrDefault("typeid", "0"), kw = p.getOrDefault("title", "");
			List<Map<String, Object>> l = newest(kw.isEmpty() ? seed.cookbooks : search("14", kw), "releasedate")
					.filter(m -> type.isEmpty() || type.equals("0") || s(m, "typeid").equals(type)).toList();
			return !kw.isEmpty() && l.isEmpty() ? o("code", 215, "res", l) : ok(page(l, page, PAGE).stream().map(m -> col("14", m)).toList());
		}
		case "restaurant/getCityList" -> {
			return ok(seed.areas);
		}
		case "restaurant/getlist" -> {
			String area = p.getOrDefault("provinceid", "0"), kw = p.getOrDefault("title", "");
			double lat = d(p.get("lat")), lon = d(p.get("lon"));
			Comparator<Map<String, Object>> by = switch (p.getOrDefault("order", "")) {
			case "4" -> Comparator.comparingLong(m -> -n(m.get("recommend")));
			case "1" -> Comparator.comparingDouble(m -> -d(m.get("avgprice")));
			case "5" -> Comparator.comparingDouble(m -> d(m.get("avgprice")));
			case "2" -> Comparator.comparingDouble(m -> Math.hypot(d(m.get("restaurant_lat")) - lat, d(m.get("restaurant_lon")) - lon));
			case "3" -> Comparator.comparingLong(m -> -n(m.get("star")));
			default -> Comparator.comparingLong(m -> n(m.get("id")));
			};
			List<Map<String, Object>> l = (kw.isEmpty() ? seed.restaurants : search("15", kw)).stream()
					.filter(m -> area.isEmpty() || area.equals("0") || s(m, "provinceid").equals(area)).sorted(by).toList();
			return o("code", !kw.isEmpty() && l.isEmpty() ? 215 : 0, "province", province(area.isEmpty() ? "0" : area), "res", page(l, page, PAGE).stream().map(m -> {
				Map<String, Object> c = col("15", m);
				c.put("provineName", province(s(m, "provinceid")));
				return c;
			}).toList());
		}
		case "restaurant/getImages" -> {
			Map<String, Object> m = find(seed.restaurants, id);
			return m == null ? ERR : ok(images(m));
		}
		// search
		case "public/getTypeForAll" -> {
			return ok(seed.hotwords);
		}
		case "c/counts" -> {
			String kw = p.getOrDefault("keyword", "");
			return o("code", 0, "shop", search("15", kw).size(), "menu", search("14", kw).size(), "article", search("1", kw).size());
		}
		case "c/searchv2" -> {
			String cid = p.getOrDefault("cid", ""), kw = p.getOrDefault("keyword", "");
			List<Map<String, Object>> l = search(cid, kw);
			List<Map<String, Object>> res = page(l, p.get("curPage"), Math.max(1, n(p.get("pageSize")))).stream().map(m -> {
				Map<String, Object> c = col(cid, m);
				return cid.equals("1") ? o("id", c.get("id"), "pic", c.get("pic"), "title", c.get("title"),
						"content", s(c, "short_content").replace(kw, "<font color='#E84C3D'>" + kw + "</font>"))
						: cid.equals("15") ? o("id", c.get("id"), "pic", c.get("pic"), "restaurant_name", c.get("name"), "restaurant_avgprice", c.get("avgprice"),
								"restaurant_star", c.get("star"))
						: o("id", c.get("id"), "pic", c.get("pic"), "topmenu_name", c.get("title"), "topmenu_materal", c.get("materal"),
								"short_content", c.get("short_content"), "colnum", c.get("colnum"));
			}).toList();
			return o("code", l.isEmpty() ? 215 : 0, "total", l.size(), "res", res);
		}
		case "user1/suggest" -> {
			if (p.getOrDefault("content", "").isBlank()) {
				return ERR;
			}
			feedback.add(o("uid", me == null ? p.getOrDefault("otheruid", "") : me, "tel", p.getOrDefault("tel", ""), "content", p.get("content"), "time", now));
			return DONE;
		}
		case "user/myshownum" -> {
			return ok(o("shownum", me == null ? 0 : news.stream().filter(r -> r.x().equals(me)).count()));
		}
		default -> {
		}
		}
		// the calls below act for the viewer, whom the uuid token names
		if (u == null) {
			return key.startsWith("user/") || key.startsWith("push/") ? ERR : null;
		}
		switch (key) {
		case "user/edituserinfo" -> {
			String name = p.getOrDefault("uname", ""), label = p.getOrDefault("ulable", "");
			if (!name.isEmpty()) {
				u.nickname = name;
			}
			if (name.isEmpty() || !label.isEmpty()) {
				u.introduction = label;
			}
			return DONE;
		}
		case "user/changepass" -> {
			if (!u.pass.equals(p.get("old_pass")) || p.getOrDefault("new_pass", "").isEmpty()) {
				return ERR;
			}
			u.pass = p.get("new_pass");
			tokens.values().removeIf(me::equals);
			return DONE;
		}
		case "user/upheadimg", "user/addshow" -> {
			byte[] image = files.get("image");
			if (image == null || image.length == 0) {
				return ERR;
			}
			String sid = id(), pic = "u/" + (key.endsWith("addshow") ? "show-" : "head-") + sid + ".jpg";
			uploads.put(pic, image);
			if (key.endsWith("upheadimg")) {
				u.headimg = pic;
				return ok(o("img_url", pic));
			}
			Show s = new Show();
			s.id = sid;
			s.uid = me;
			s.title = p.getOrDefault("title", "");
			s.pic = pic;
			s.addtime = now;
			shows.put(sid, s);
			return ok(o("sid", sid));
		}
		case "user/myinfo" -> {
			return ok(o("uname", u.nickname, "img_url", u.headimg, "credit", String.valueOf(points(me)), "introduction", u.introduction, "approve", u.approve));
		}
		case "user/accountheader" -> {
			return header(u, -1);
		}
		case "user/accountverify" -> {
			verifies.add(o("uid", me, "name", p.getOrDefault("name", ""), "company", p.getOrDefault("company", ""), "mobile", p.getOrDefault("mobile", ""), "time", now));
			u.approve = 2;
			return DONE;
		}
		case "user/attention" -> {
			String other = p.getOrDefault("attentionid", "");
			if (!users.containsKey(other) || other.equals(me)) {
				return ERR;
			}
			follows.removeIf(f -> f.uid().equals(me) && f.sid().equals(other));
			if (!"1".equals(p.get("delete"))) {
				follows.add(new Rec(id(), me, other, null, null, now));
			}
			return DONE;
		}
		case "user/delteshow" -> {
			Show s = shows.get(id);
			if (s == null || !s.uid.equals(me)) {
				return ERR;
			}
			shows.remove(id);
			for (List<Rec> l : List.of(praises, comments, news)) {
				l.removeIf(r -> r.sid().equals(id));
			}
			return DONE;
		}
		case "user/praiseShow", "user/addcomment" -> {
			Show s = shows.get(id);
			boolean praise = key.endsWith("praiseShow");
			String text = praise ? "0" : p.getOrDefault("content", "");
			if (s == null || text.isBlank() || praise && of(praises, id).anyMatch(r -> r.uid().equals(me))) {
				return ERR;
			}
			Rec r = new Rec(id(), me, id, null, text, now);
			(praise ? praises : comments).add(r);
			// news for the show's author, under the same id so that deleting the comment removes it
			if (!s.uid.equals(me)) {
				news.add(new Rec(r.id(), me, id, s.uid, text, now));
			}
			return DONE;
		}
		case "user/deletecomment" -> {
			if (!comments.removeIf(c -> c.id().equals(id) && c.uid().equals(me))) {
				return ERR;
			}
			news.removeIf(r -> r.id().equals(id));
			return DONE;
		}
		case "user/getshownewslist" -> {
			List<Rec> l = rev(news).filter(r -> r.x().equals(me)).toList();
			return o("code", 0, "maxaddtime", l.stream().mapToLong(Rec::time).max().orElse(0), "res", page(l, page, PAGE).stream()
					.map(r -> who(r.uid(), "id", r.id(), "content", r.content(), "pic", shows.get(r.sid()).pic, "sid", r.sid(), "addtime", r.time())).toList());
		}
		case "user/clearNewsList" -> {
			long until = n(p.get("addtime"));
			news.removeIf(r -> r.x().equals(me) && r.time() <= until);
			return DONE;
		}
		case "user/praiseCon" -> {
			if (find(seed.articles, id) == null || of(likes, id).anyMatch(r -> r.uid().equals(me))) {
				return ERR;
			}
			likes.add(new Rec(id(), me, id, null, null, now));
			return DONE;
		}
		// favourites: fid is the favourite's own id
		case "user/addCol" -> {
			String cid = p.getOrDefault("cid", ""), sid = p.getOrDefault("sid", "");
			if (find(kind(cid), sid) == null || favs.stream().anyMatch(f -> f.uid().equals(me) && f.x().equals(cid) && f.sid().equals(sid))) {
				return ERR;
			}
			favs.add(new Rec(id(), me, sid, cid, null, now));
			return DONE;
		}
		case "user/delCol" -> {
			List<String> fids = Arrays.asList(id.split(","));
			favs.removeIf(f -> f.uid().equals(me) && f.x().equals(p.get("cid")) && fids.contains(f.id()));
			return DONE;
		}
		case "user/mycolcount" -> {
			return ok(Stream.of("1", "15", "14").map(c -> o("cid", Integer.valueOf(c), "num", favs.stream().filter(f -> f.uid().equals(me) && f.x().equals(c)).count())).toList());
		}
		case "user/myArticleCol", "user/myRestaurantCol", "user/myTopmenuCol" -> {
			String cid = key.endsWith("ArticleCol") ? "1" : key.endsWith("RestaurantCol") ? "15" : "14";
			return ok(page(rev(favs).filter(f -> f.uid().equals(me) && f.x().equals(cid)).map(f -> {
				Map<String, Object> c = col(cid, find(kind(cid), f.sid()));
				c.put("fid", f.id());
				c.put("sid", f.sid());
				return c;
			}).toList(), page, PAGE));
		}
		case "push/getpushstate" -> {
			return ok(o("state", u.push));
		}
		case "push/setpushstate" -> {
			u.push = "1".equals(p.get("state")) ? 1 : 0;
			return DONE;
		}
		default -> {
		}
		}
		return null;
	}
}
