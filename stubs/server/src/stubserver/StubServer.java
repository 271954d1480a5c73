// A stand-in for the app's server (https://server.example/index.php?m=Api&c=…&a=…), its image hosts and
// the IP-location service (api.map.baidu.com/location/ip), none of which can be had. It keeps its own
// data, read fresh from stubs/server/seed.json at every start and changed only in memory by the calls,
// and computes every answer from the request and that data. The API is
// served over TLS only (port 443), with a certificate for server.example that keytool makes at the
// first start in target/stubserver.p12: the tests' JVM trusts that file (javax.net.ssl.trustStore).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;

public class StubServer {
	static final int PAGE_SIZE = 10;
	static final String SEED = "stubs/server/seed.json";
	// Where a payment service would report a paid order; that callback is not rebuilt.
	static final String NOTIFY = "https://server.example/index.php?m=Api&c=Order&a=notify&orderid=";
	static final String ARTICLE_DETAIL = "/index.php?m=Api&c=Article&a=detail&aid=";
	static final String IMG = "http://img.gallery.example/";
	static final String KEYSTORE = "target/stubserver.p12";
	static final String KEYSTORE_PASSWORD = "stubserver";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** The live data: seed.json's tree, changed by the calls. A test may read or change it. */
	public final JsonObject data;
	/** mobile → the SMS code last "sent" to it by REGSEND/BACKSEND; REGISTER/BACKPWD use it once. */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	private final Path files;
	private final Random random = new Random();
	private int uploads;
	private final NanoHTTPD http = listener(80);
	private final NanoHTTPD https = listener(443);

	private StubServer() throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		files = Files.createTempDirectory("stubserver");
	}

	private NanoHTTPD listener(int port) {
		return new NanoHTTPD(port) {
			@Override
			public Response serve(IHTTPSession session) {
				Response answer = StubServer.this.serve(session, port == 443);
				// no kept-alive connections: a late answer on one could land after a newer one's
				answer.closeConnection(true);
				return answer;
			}
		};
	}

	/** Listens on ports 80 and 443 with fresh data from the seed. */
	public static StubServer start() {
		try {
			StubServer server = new StubServer();
			server.https.makeSecure(tls(), null);
			server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			server.https.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The key and certificate for server.example, made by the JDK's keytool when there are none yet. */
	private static SSLServerSocketFactory tls() throws IOException {
		Path store = Paths.get(KEYSTORE);
		try {
			if (!Files.exists(store)) {
				Files.createDirectories(store.toAbsolutePath().getParent());
				Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
						"-genkeypair", "-keystore", KEYSTORE, "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD,
						"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
						"-dname", "CN=server.example", "-ext", "SAN=dns:server.example").inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool could not make " + KEYSTORE);
				}
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(store)) {
				keys.load(in, KEYSTORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, KEYSTORE_PASSWORD.toCharArray());
			return NanoHTTPD.makeSSLSocketFactory(keys, managers);
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** Stops listening and drops the uploaded files. */
	public void stop() {
		http.stop();
		https.stop();
		try (Stream<Path> all = Files.walk(files)) {
			all.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The server alone: starts and blocks. */
	public static void main(String[] a) throws InterruptedException {
		start();
		System.out.println("stub server: listening on ports 80 and 443");
		Thread.currentThread().join();
	}

	private synchronized Response serve(IHTTPSession s, boolean secure) {
		// Only the query string is put into Location, so the fields of a plain POST body are not
		// carried over to the TLS call.
		if (!secure && s.getUri().equals("/index.php")) {
			// the API answers over TLS only: a plain call is sent there
			Response moved = NanoHTTPD.newFixedLengthResponse(Response.Status.REDIRECT, NanoHTTPD.MIME_PLAINTEXT, "");
			moved.addHeader("Location", "https://server.example/index.php?" + s.getQueryParameterString());
			return moved;
		}
		List<String[]> uploaded = new ArrayList<String[]>();
		Map<String, String> p = readRequest(s, uploaded);
		String uri = s.getUri();
		try {
			if (uri.equals("/location/ip")) {
				return json(location(s.getRemoteIpAddress()));
			}
			if (uri.equals("/index.php") && "Api".equals(p.get("m"))) {
				String call = p.get("c") + "/" + p.get("a");
				System.out.println("stub server: " + call);
				return api(call, p, uploaded);
			}
			return file(uri);
		} catch (IOException e) {
			return NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, e.toString());
		}
	}

	/** Query and form fields by name; uploaded files go to uploaded as {temp path, original name}. */
	private Map<String, String> readRequest(IHTTPSession s, List<String[]> uploaded) {
		Map<String, String> headers = s.getHeaders();
		String type = headers.get("content-type");
		// NanoHTTPD reads text fields as US-ASCII unless the request names a charset; the app sends UTF-8.
		if (type != null && !type.toLowerCase(Locale.ROOT).contains("charset")) {
			headers.put("content-type", type + "; charset=UTF-8");
		}
		Map<String, String> temps = new TreeMap<String, String>();
		try {
			s.parseBody(temps);
		} catch (IOException | NanoHTTPD.ResponseException e) {
			// A call with no fields sends a multipart body with no parts: one closing boundary, nothing to read.
			if (!String.valueOf(e.getMessage()).contains("less than two boundary strings")) {
				System.out.println("stub server: unreadable body: " + e);
			}
		}
		Map<String, String> p = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) {
			p.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue().get(0));
		}
		for (Map.Entry<String, String> t : temps.entrySet()) {
			String name = t.getKey();
			boolean empty = t.getValue().isEmpty();
			if (p.containsKey(name) && p.get(name) == null) {
				// a text field sent with its own Content-Type and no file name: NanoHTTPD kept it as a file
				try {
					p.put(name, empty ? "" : new String(Files.readAllBytes(Paths.get(t.getValue())), StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			} else if (!empty && !name.equals("postData")) {
				uploaded.add(new String[] { t.getValue(), p.get(name) });
			}
		}
		return p;
	}

	private Response api(String call, Map<String, String> p, List<String[]> up) throws IOException {
		JsonObject me = user(p.get("ucode"));
		String tid = p.get("tid");
		switch (call) {
		case "User/login":
			JsonObject user = login(p);
			Response answer = json(user);
			if (user.get("status").getAsInt() == 0) {
				// the session a logged-in user's later calls carry back
				answer.addHeader("Set-Cookie", "PHPSESSID=" + UUID.randomUUID().toString().replace("-", "") + "; path=/");
			}
			return answer;
		case "User/regsend":
			return json(sendCode(p.get("mobile"), true));
		case "User/backsend":
			return json(sendCode(p.get("mobile"), false));
		case "User/register":
			return json(register(p));
		case "User/backpwd":
			return json(backpwd(p));
		case "User/userinfo":
			return json(me == null ? status(1) : userJson(me, null, true));
		case "User/update":
			return json(update(me, p));
		case "User/chgpost":
			return json(chgpost(me, up));
		case "User/follow":
			return json(follow(user(p.get("fallow")), row("users", p.get("main"))));
		case "Home/index":
			return json(home());
		case "Recommand/recommd":
			return json(page(filter("recommends", "rtype", tid), p.get("page")));
		case "Sys/type":
			JsonElement types = data.getAsJsonObject("types").get(tid == null ? "" : tid);
			return json(types == null ? new JsonArray() : types);
		case "Sys/version":
			JsonObject version = data.getAsJsonObject("version").deepCopy();
			version.addProperty("status", 0);
			return json(version);
		case "Sys/about":
			return html("关于大美", data.get("about").getAsString());
		case "Album/lists":
			return json(page(albums(filter("albums", "cid", tid)), p.get("page")));
		case "Album/listview":
			return json(page(albums(filter("albums", "uid", nonEmpty(p.get("uid")))), p.get("page")));
		case "Album/ulists":
			return json(page(me == null ? new ArrayList<JsonObject>() : albums(filter("albums", "uid", s(me, "id"))),
					p.get("page")));
		case "Album/addalbum":
			return json(addAlbum(me, p));
		case "Album/addpic":
			return json(addPictures(me, p, up));
		case "Album/pictures":
			JsonArray pictures = new JsonArray();
			for (JsonObject pic : filter("pictures", "albumid", nonEmpty(p.get("albumid")))) {
				pictures.add(picture(pic));
			}
			return json(pictures);
		case "Album/userinfo":
			return json(albumOwner(row("albums", p.get("albumid")), me));
		case "Album/praisealbum":
			return json(praise("albums", p.get("albumid"), me));
		case "Album/praisepic":
			return json(praise("pictures", p.get("picid"), me));
		case "Video/lists":
			return json(page(items(filter("videos", "cid", tid), null, 1), p.get("page")));
		case "Video/detail":
			return json(detail("videos", p.get("vid"), me, 1));
		case "Video/about":
			return json(about("videos", p.get("tags")));
		case "Video/praise":
			return json(praise("videos", p.get("vid"), me));
		case "Book/lists":
			return json(page(items(filter("books", "cid", tid), null, 2), p.get("page")));
		case "Book/detail":
			return json(detail("books", p.get("bid"), me, 2));
		case "Book/about":
			return json(about("books", p.get("tags")));
		case "Book/praise":
			return json(praise("books", p.get("bid"), me));
		case "Submit/lists":
			return json(page(filter("submits", "cid", tid), p.get("page")));
		case "Submit/works":
			return json(toArray(filter("works", "sid", nonEmpty(p.get("sid")))));
		case "Submit/submit":
			return json(submitWorks(me, p, up));
		case "Active/lists":
			return json(page(items(filter("actives", "cid", tid), null, 3), p.get("page")));
		case "Active/detail":
			return json(detail("actives", p.get("aid"), me, 3));
		case "Active/praise":
			return json(praise("actives", p.get("aid"), me));
		case "Active/details":
			return activePage(row("actives", p.get("aid")));
		case "Exhibit/lists":
			List<JsonObject> shows = new ArrayList<JsonObject>();
			for (JsonObject e : filter("exhibits", "cid", tid)) {
				JsonObject r = e.deepCopy();
				r.addProperty("nums", s(e, "links").isEmpty() ? 0 : s(e, "links").split(",").length);
				shows.add(r);
			}
			return json(page(shows, p.get("page")));
		case "Exhibit/view":
			JsonObject show = row("exhibits", p.get("exhibitid"));
			if (show == null) {
				return json(status(1));
			}
			show.addProperty("hits", n(show, "hits") + 1);
			return json(status(0));
		case "Exhibit/praise":
			return json(praise("exhibits", p.get("exhibitid"), me));
		case "Member/lists":
			List<JsonObject> members = new ArrayList<JsonObject>();
			for (JsonObject u : rows("users")) {
				if (u != me) {
					members.add(member(u, me));
				}
			}
			return json(page(members, p.get("page")));
		case "Order/gen":
			return json(orderGen(me, p));
		case "Order/pay":
			return json(orderPay(me, p));
		case "Order/lists":
			return json(page(products(me, p.get("ptype")), p.get("page")));
		case "Account/balance":
			return json(me == null ? status(1) : balance(me, 0));
		case "Account/chargeapply":
			return json(chargeApply(me, p));
		case "My/score":
			return html("积分兑换", me == null ? "<p>用户不存在</p>"
					: "<p>" + esc(s(me, "nickName")) + " 的当前积分：<b>" + n(me, "score") + "</b></p>");
		case "My/submits":
			return html("我的投稿", mySubmits(me));
		case "My/activity":
			return html("我的活动", myActivities(me));
		case "Article/lists":
			StringBuilder list = new StringBuilder("<ul>");
			for (JsonObject e : filter("articles", "cid", tid)) {
				list.append("<li><a href=\"").append(ARTICLE_DETAIL).append(s(e, "id")).append("\">")
						.append(esc(s(e, "title"))).append("</a><br><small>").append(esc(s(e, "author")))
						.append(" · ").append(date(n(e, "time"))).append("</small></li>");
			}
			return html("文章", list.append("</ul>").toString());
		case "Article/detail":
			JsonObject art = row("articles", p.get("aid"));
			if (art == null) {
				return html("文章不存在", "");
			}
			return html(s(art, "title"), "<p><small>作者：" + esc(s(art, "author")) + " · " + date(n(art, "time"))
					+ "</small></p><img src=\"" + IMG + s(art, "cover") + "\" width=\"100%\">" + s(art, "content"));
		default:
			return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no such call: " + call);
		}
	}

	// ---- users ----

	private JsonObject login(Map<String, String> p) {
		JsonObject u = byMobile(p.get("name"));
		if (u == null || !s(u, "pwd").equals(p.get("pwd"))) {
			return status(1);
		}
		return userJson(u, null, true);
	}

	/** REGSEND (registering) needs an unknown number, BACKSEND a known one. */
	private JsonObject sendCode(String mobile, boolean registering) {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return status(2);
		}
		if ((byMobile(mobile) != null) == registering) {
			return status(1);
		}
		// No SMS goes out, unlike with a real SMS service: the six-digit code (100000 to 999999)
		// is only printed and kept in codes, where a test can read it before REGISTER or BACKPWD
		// uses it up.
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		return status(0);
	}

	private boolean useCode(String mobile, String vcode) {
		if (mobile == null || vcode == null || !vcode.equals(codes.get(mobile))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	private JsonObject register(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (byMobile(mobile) != null) {
			return status(2);
		}
		if (!useCode(mobile, p.get("vcode"))) {
			return status(1);
		}
		JsonObject u = new JsonObject();
		u.addProperty("id", nextId("users"));
		u.addProperty("mobile", mobile);
		u.addProperty("pwd", p.get("pwd"));
		u.addProperty("ucode", UUID.randomUUID().toString().replace("-", ""));
		u.addProperty("nickName", "大美" + mobile.substring(7));
		u.addProperty("poster", "");
		u.addProperty("city", "");
		u.addProperty("memo", "");
		u.addProperty("score", 0);
		u.addProperty("balance", 0);
		arr("users").add(u);
		return userJson(u, null, true);
	}

	private JsonObject backpwd(Map<String, String> p) {
		JsonObject u = byMobile(p.get("mobile"));
		if (u == null) {
			return status(2);
		}
		if (!useCode(p.get("mobile"), p.get("vcode"))) {
			return status(1);
		}
		u.addProperty("pwd", p.get("pwd"));
		return status(0);
	}

	private JsonObject update(JsonObject me, Map<String, String> p) {
		if (me == null) {
			return status(1);
		}
		for (String k : new String[] { "nickName", "city", "memo" }) {
			if (p.get(k) != null) {
				me.addProperty(k, p.get(k));
			}
		}
		return status(0);
	}

	private JsonObject chgpost(JsonObject me, List<String[]> up) throws IOException {
		if (me == null) {
			return status(1);
		}
		if (up.isEmpty()) {
			return status(2);
		}
		String path = store("avatar", up.get(0));
		me.addProperty("poster", path);
		JsonObject r = status(0);
		r.addProperty("url", path);
		return r;
	}

	private JsonObject follow(JsonObject fan, JsonObject star) {
		if (fan == null || star == null || fan == star) {
			return status(1);
		}
		if (follows(s(fan, "id"), s(star, "id")) > 0) {
			return status(2);
		}
		JsonArray f = new JsonArray();
		f.add(n(fan, "id"));
		f.add(n(star, "id"));
		arr("follows").add(f);
		return status(0);
	}

	/** User as the app's User bean; only the user's own answers carry the ucode. */
	private JsonObject userJson(JsonObject u, JsonObject caller, boolean own) {
		JsonObject r = status(0);
		String id = s(u, "id");
		r.addProperty("id", id);
		r.addProperty("uid", id);
		if (own) {
			r.addProperty("ucode", s(u, "ucode"));
		}
		for (String k : new String[] { "nickName", "poster", "city", "memo" }) {
			r.addProperty(k, s(u, k));
		}
		r.addProperty("fans", follows(null, id));
		r.addProperty("fallow", follows(id, null));
		r.addProperty("score", n(u, "score"));
		r.addProperty("works", picturesOf(id).size() + filter("works", "uid", id).size());
		r.addProperty("isfallow", caller != null && follows(s(caller, "id"), id) > 0 ? 1 : 0);
		return r;
	}

	private JsonObject member(JsonObject u, JsonObject caller) {
		JsonObject r = userJson(u, caller, false);
		r.addProperty("avator", s(u, "poster"));
		List<String> paths = new ArrayList<String>();
		for (JsonObject pic : picturesOf(s(u, "id"))) {
			if (paths.size() < 3) {
				paths.add(s(pic, "filePath"));
			}
		}
		r.addProperty("pictures", String.join(";", paths));
		return r;
	}

	/** How many follows match; null matches anyone. */
	private int follows(String fan, String star) {
		int count = 0;
		for (JsonElement e : arr("follows")) {
			JsonArray f = e.getAsJsonArray();
			if ((fan == null || f.get(0).getAsString().equals(fan)) && (star == null || f.get(1).getAsString().equals(star))) {
				count++;
			}
		}
		return count;
	}

	private JsonObject user(String ucode) {
		for (JsonObject u : rows("users")) {
			if (ucode != null && !ucode.isEmpty() && s(u, "ucode").equals(ucode)) {
				return u;
			}
		}
		return null;
	}

	private JsonObject byMobile(String mobile) {
		for (JsonObject u : rows("users")) {
			if (s(u, "mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	// ---- home, albums, pictures ----

	private JsonObject home() {
		JsonObject home = data.getAsJsonObject("home");
		JsonObject r = status(0);
		r.add("banner", arr("banners").deepCopy());
		JsonArray pictures = new JsonArray();
		for (JsonElement id : home.getAsJsonArray("picture")) {
			JsonObject pic = row("pictures", id.getAsString());
			if (pic != null) {
				pictures.add(picture(pic));
			}
		}
		r.add("picture", pictures);
		for (String k : new String[] { "video", "article" }) {
			JsonArray list = new JsonArray();
			for (JsonElement id : home.getAsJsonArray(k)) {
				JsonObject o = row(k + "s", id.getAsString());
				if (o != null) {
					list.add(o.deepCopy());
				}
			}
			r.add(k, list);
		}
		return r;
	}

	/** Newest first, with picnums and covers (the first picture) from the album's pictures. */
	private List<JsonObject> albums(List<JsonObject> albums) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : albums) {
			JsonObject r = a.deepCopy();
			List<JsonObject> pics = filter("pictures", "albumid", s(a, "id"));
			r.addProperty("picnums", pics.size());
			r.addProperty("covers", pics.isEmpty() ? "" : s(pics.get(0), "filePath"));
			list.add(r);
		}
		list.sort(Comparator.comparingInt((JsonObject a) -> -n(a, "createTime")));
		return list;
	}

	private JsonObject picture(JsonObject pic) {
		JsonObject r = pic.deepCopy();
		r.addProperty("cover", s(pic, "filePath"));
		return r;
	}

	private List<JsonObject> picturesOf(String uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : filter("albums", "uid", uid)) {
			list.addAll(filter("pictures", "albumid", s(a, "id")));
		}
		return list;
	}

	private JsonObject addAlbum(JsonObject me, Map<String, String> p) {
		if (me == null) {
			return status(1);
		}
		String name = p.get("name");
		JsonObject type = null;
		for (JsonElement t : data.getAsJsonObject("types").getAsJsonArray("1")) {
			if (s(t.getAsJsonObject(), "id").equals(p.get("cid"))) {
				type = t.getAsJsonObject();
			}
		}
		if (name == null || name.trim().isEmpty() || type == null) {
			return status(2);
		}
		int id = nextId("albums");
		JsonObject a = new JsonObject();
		a.addProperty("id", id);
		a.add("uid", me.get("id"));
		a.addProperty("name", name.trim());
		a.add("cid", type.get("id"));
		a.add("cname", type.get("name"));
		a.addProperty("meno", p.get("meno"));
		a.addProperty("hits", 0);
		a.addProperty("praise", 0);
		a.addProperty("createTime", now());
		arr("albums").add(a);
		JsonObject r = status(0);
		r.addProperty("albumid", id);
		return r;
	}

	private JsonObject addPictures(JsonObject me, Map<String, String> p, List<String[]> up) throws IOException {
		JsonObject album = row("albums", p.get("albumid"));
		if (me == null || album == null || !s(album, "uid").equals(s(me, "id"))) {
			return status(1);
		}
		if (up.isEmpty()) {
			return status(2);
		}
		for (String[] f : up) {
			JsonObject pic = new JsonObject();
			pic.addProperty("id", nextId("pictures"));
			pic.add("albumid", album.get("id"));
			pic.addProperty("title", p.get("title"));
			pic.addProperty("filePath", store("album", f));
			pic.addProperty("desc", p.get("meno"));
			pic.addProperty("words", p.get("words"));
			pic.addProperty("praise", 0);
			arr("pictures").add(pic);
		}
		return status(0);
	}

	/** The album's owner for the album page; opening that page counts as a hit. */
	private JsonObject albumOwner(JsonObject album, JsonObject me) {
		if (album == null) {
			return status(1);
		}
		album.addProperty("hits", n(album, "hits") + 1);
		return userJson(row("users", s(album, "uid")), me, false);
	}

	// ---- videos, books, activities, praise ----

	/** Copies with isbuy for the caller (ptype 1 video, 2 book, 3 activity). */
	private List<JsonObject> items(List<JsonObject> rows, JsonObject me, int ptype) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : rows) {
			JsonObject r = o.deepCopy();
			r.addProperty("status", 0);
			r.addProperty("isbuy", bought(me, ptype, s(o, "id")) ? 1 : 0);
			list.add(r);
		}
		return list;
	}

	private JsonObject detail(String table, String id, JsonObject me, int ptype) {
		JsonObject o = row(table, id);
		return o == null ? status(1) : items(Collections.singletonList(o), me, ptype).get(0);
	}

	/** Items sharing at least one tag (comma-separated) with tags. */
	private JsonArray about(String table, String tags) {
		Set<String> wanted = tags(tags);
		JsonArray r = new JsonArray();
		for (JsonObject o : rows(table)) {
			if (!Collections.disjoint(wanted, tags(s(o, "tags")))) {
				r.add(o.deepCopy());
			}
		}
		return r;
	}

	private static Set<String> tags(String tags) {
		Set<String> set = new HashSet<String>();
		for (String t : (tags == null ? "" : tags).split("[,，]")) {
			if (!t.trim().isEmpty()) {
				set.add(t.trim());
			}
		}
		return set;
	}

	/** Once per user and item: 0 counted, 1 no such item or user, 2 already praised. */
	private JsonObject praise(String table, String id, JsonObject me) {
		JsonObject o = row(table, id);
		if (o == null || me == null) {
			return status(1);
		}
		String key = table + "/" + s(o, "id") + "/" + s(me, "id");
		for (JsonElement e : arr("praises")) {
			if (e.getAsString().equals(key)) {
				return status(2);
			}
		}
		arr("praises").add(key);
		o.addProperty("praise", n(o, "praise") + 1);
		return status(0);
	}

	private JsonObject submitWorks(JsonObject me, Map<String, String> p, List<String[]> up) throws IOException {
		JsonObject call = row("submits", p.get("sid"));
		if (me == null || call == null) {
			return status(1);
		}
		if (up.isEmpty()) {
			return status(2);
		}
		String uname = p.get("uname");
		for (String[] f : up) {
			JsonObject w = new JsonObject();
			w.addProperty("id", nextId("works"));
			w.add("sid", call.get("id"));
			w.add("uid", me.get("id"));
			w.addProperty("title", p.get("meno"));
			w.addProperty("filePath", store("works", f));
			w.addProperty("author", uname == null || uname.isEmpty() ? s(me, "nickName") : uname);
			w.addProperty("time", now());
			arr("works").add(w);
		}
		return status(0);
	}

	// ---- orders and balance ----

	private JsonObject product(String ptype, String pid) {
		String table = "1".equals(ptype) ? "videos" : "2".equals(ptype) ? "books" : "3".equals(ptype) ? "actives" : null;
		return table == null ? null : row(table, pid);
	}

	/** 0 or the status that refuses the order: 1 no such product, 2 failed, 3 amount differs from the price. */
	private int checkOrder(JsonObject me, Map<String, String> p, JsonObject product) {
		if (product == null) {
			return 1;
		}
		if (me == null || bought(me, toInt(p.get("ptype")), s(product, "id"))) {
			return 2;
		}
		if (n(product, "maxnums") > 0 && n(product, "numberPeople") >= n(product, "maxnums")) {
			return 2;
		}
		double amount = toDouble(p.get("amount"));
		// an activity is sold at its price or at its total price
		if (!same(amount, d(product, "price")) && !(product.has("totalPrice") && same(amount, d(product, "totalPrice")))) {
			return 3;
		}
		return 0;
	}

	private JsonObject orderGen(JsonObject me, Map<String, String> p) {
		int status = checkOrder(me, p, product(p.get("ptype"), p.get("pid")));
		if (status == 0 && !"1".equals(p.get("payway")) && !"2".equals(p.get("payway"))) {
			status = 2;
		}
		if (status != 0) {
			return status(status);
		}
		// An order made here for payway 1 or 2 stays at paid 0 and adds nothing to bought, because
		// no payment service reports back to NOTIFY; only Order/pay, from the balance, records a
		// purchase.
		return order(me, toInt(p.get("ptype")), p.get("pid"), p.get("amount"), p.get("payway"), 0);
	}

	/** Pays from the balance: the item is bought at once, an activity gains an enrolment. */
	private JsonObject orderPay(JsonObject me, Map<String, String> p) {
		JsonObject product = product(p.get("ptype"), p.get("pid"));
		int status = checkOrder(me, p, product);
		if (status != 0) {
			return me == null ? status(status) : balance(me, status);
		}
		double amount = toDouble(p.get("amount"));
		double left = Math.round((d(me, "balance") - amount) * 100) / 100.0;
		if (left < 0) {
			return balance(me, 4);
		}
		me.addProperty("balance", left);
		int ptype = toInt(p.get("ptype"));
		order(me, ptype, s(product, "id"), p.get("amount"), "3", 1);
		JsonObject b = new JsonObject();
		b.add("uid", me.get("id"));
		b.addProperty("ptype", ptype);
		b.add("pid", product.get("id"));
		b.addProperty("time", now());
		arr("bought").add(b);
		if (ptype == 3) {
			product.addProperty("numberPeople", n(product, "numberPeople") + 1);
		}
		return balance(me, 0);
	}

	private JsonObject chargeApply(JsonObject me, Map<String, String> p) {
		if (me == null) {
			return status(2);
		}
		double amount = toDouble(p.get("amount"));
		if (Double.isNaN(amount)) {
			return status(1);
		}
		if (amount < d(data, "minCharge")) {
			return status(3);
		}
		if (!"1".equals(p.get("payway")) && !"2".equals(p.get("payway"))) {
			return status(1);
		}
		// The charge order stays unpaid, so the balance never grows here: no payment report ever
		// calls the order's notify URL.
		return order(me, 0, "", p.get("amount"), p.get("payway"), 0);
	}

	/** Records an order (ptype 0 = charging the balance; amount as the app sent it) and answers its id and notify URL. */
	private JsonObject order(JsonObject me, int ptype, String pid, String amount, String payway, int paid) {
		int id = nextId("orders");
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.add("uid", me.get("id"));
		o.addProperty("ptype", ptype);
		o.addProperty("pid", pid);
		o.addProperty("amount", amount);
		o.addProperty("payway", payway);
		o.addProperty("paid", paid);
		o.addProperty("time", now());
		arr("orders").add(o);
		JsonObject r = status(0);
		r.addProperty("orderid", String.valueOf(id));
		r.addProperty("notify", NOTIFY + id);
		return r;
	}

	private JsonObject balance(JsonObject me, int status) {
		JsonObject r = status(status);
		r.addProperty("balance", String.format(Locale.ROOT, "%.2f", d(me, "balance")));
		return r;
	}

	private boolean bought(JsonObject me, int ptype, String pid) {
		for (JsonObject b : bought(me, ptype)) {
			if (s(b, "pid").equals(pid)) {
				return true;
			}
		}
		return false;
	}

	/** The user's purchases of one kind, newest first. */
	private List<JsonObject> bought(JsonObject me, int ptype) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject b : rows("bought")) {
			if (me != null && s(b, "uid").equals(s(me, "id")) && n(b, "ptype") == ptype) {
				list.add(0, b);
			}
		}
		return list;
	}

	/** MY_ORDER rows: Product {productid, ptype, title, poster (a full URL), price, time, and the item's own details}. */
	private List<JsonObject> products(JsonObject me, String ptype) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject b : bought(me, toInt(ptype))) {
			JsonObject item = product(ptype, s(b, "pid"));
			if (item == null) {
				continue;
			}
			JsonObject r = new JsonObject();
			r.add("productid", item.get("id"));
			r.add("ptype", b.get("ptype"));
			r.add("title", item.get("title"));
			r.addProperty("poster", "1".equals(ptype) ? s(item, "poster")
					: "2".equals(ptype) ? "http://img.example/" + s(item, "photo") : "http://img.media-host.example/" + s(item, "poster"));
			r.add("price", item.get("price"));
			r.add("time", b.get("time"));
			for (String k : new String[] { "fileLength", "teacher", "cname", "author", "publish", "pubTime", "desc" }) {
				if (item.has(k)) {
					r.add(k, item.get(k));
				}
			}
			list.add(r);
		}
		return list;
	}

	// ---- web pages ----

	private String mySubmits(JsonObject me) {
		List<JsonObject> works = me == null ? new ArrayList<JsonObject>() : filter("works", "uid", s(me, "id"));
		if (works.isEmpty()) {
			return "<p>还没有投稿</p>";
		}
		StringBuilder b = new StringBuilder();
		for (JsonObject w : works) {
			JsonObject call = row("submits", s(w, "sid"));
			b.append("<p><img src=\"").append(IMG).append(s(w, "filePath")).append("\" width=\"120\"><br>")
					.append(esc(s(w, "title"))).append("<br><small>").append(call == null ? "" : esc(s(call, "title")))
					.append(" · ").append(date(n(w, "time"))).append("</small></p>");
		}
		return b.toString();
	}

	private String myActivities(JsonObject me) {
		StringBuilder b = new StringBuilder();
		for (JsonObject e : bought(me, 3)) {
			JsonObject a = row("actives", s(e, "pid"));
			if (a != null) {
				b.append("<p><b>").append(esc(s(a, "title"))).append("</b><br><small>").append(date(n(a, "startTime")))
						.append(" - ").append(date(n(a, "endTime"))).append("</small></p>");
			}
		}
		return b.length() == 0 ? "<p>还没有报名活动</p>" : b.toString();
	}

	private Response activePage(JsonObject a) {
		if (a == null) {
			return html("活动不存在", "");
		}
		return html(s(a, "title"), "<img src=\"" + IMG + s(a, "poster") + "\" width=\"100%\"><p>活动时间：" + date(n(a, "startTime"))
				+ " - " + date(n(a, "endTime")) + "</p><p>" + n(a, "maxnums") + "人限制，" + n(a, "numberPeople")
				+ "人已报名</p><p>会员价：￥" + s(a, "price") + "　全价：￥" + s(a, "totalPrice") + "</p>" + s(a, "content"));
	}

	private static Response html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String date(int seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date(seconds * 1000L));
	}

	// ---- location, files ----

	private JsonObject location(String address) {
		// Only the caller's own address is looked up, in seed.json's addresses table, and any ip
		// or ak query parameter is ignored, whereas Baidu's IP-location service takes an ip
		// parameter and locates any public address; an address missing from the table answers
		// status 1 with no address.
		JsonElement city = data.getAsJsonObject("addresses").get(address);
		if (city == null) {
			return status(1);
		}
		JsonObject r = status(0);
		r.add("address", city);
		return r;
	}

	/** An uploaded file, or else a 64x64 PNG of one colour taken from the path: it stands for that photo. No path: 404. */
	private Response file(String uri) throws IOException {
		String path = uri.startsWith("/") ? uri.substring(1) : uri;
		if (path.isEmpty()) {
			return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no picture");
		}
		Path f = files.resolve(path).normalize();
		if (f.startsWith(files) && Files.isRegularFile(f)) {
			String name = f.getFileName().toString().toLowerCase(Locale.ROOT);
			byte[] bytes = Files.readAllBytes(f);
			return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, name.endsWith(".png") ? "image/png" : "image/jpeg",
					new ByteArrayInputStream(bytes), bytes.length);
		}
		// Where the real image hosts serve the photo itself, every path not uploaded here gets a
		// flat picture whose colour is path.hashCode() & 0xffffff, so the same path always gives
		// the same colour.
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[64 * 64];
		Arrays.fill(pixels, path.hashCode() & 0xffffff);
		image.setRGB(0, 0, 64, 64, pixels, 0, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(out.toByteArray()), out.size());
	}

	/** Keeps an uploaded file under the temp folder; answers its path, which the image hosts serve. */
	private String store(String dir, String[] upload) throws IOException {
		String name = upload[1] == null ? "" : upload[1].toLowerCase(Locale.ROOT);
		String ext = name.matches(".*\\.[a-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')) : ".jpg";
		// Uploads are renamed by a counter that restarts at every start, keeping only the sent
		// file name's extension: for example, a second upload named Me.PNG to album becomes
		// upload/album/2.png. The files last only until stop() deletes the temp folder.
		String path = "upload/" + dir + "/" + (++uploads) + ext;
		Path dest = files.resolve(path);
		Files.createDirectories(dest.getParent());
		Files.copy(Paths.get(upload[0]), dest, StandardCopyOption.REPLACE_EXISTING);
		return path;
	}

	// ---- data helpers ----

	private JsonArray arr(String table) {
		return data.getAsJsonArray(table);
	}

	private List<JsonObject> rows(String table) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : arr(table)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private JsonObject row(String table, String id) {
		List<JsonObject> found = filter(table, "id", nonEmpty(id));
		return found.isEmpty() ? null : found.get(0);
	}

	/** Rows whose key equals value; a null or empty value (e.g. tid "" = all types) keeps every row. */
	private List<JsonObject> filter(String table, String key, String value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : rows(table)) {
			if (value == null || value.isEmpty() || s(o, key).equals(value)) {
				list.add(o);
			}
		}
		return list;
	}

	/** For lookups by id, where a missing id must match nothing rather than everything. */
	private static String nonEmpty(String id) {
		return id == null || id.isEmpty() ? "-" : id;
	}

	private int nextId(String table) {
		int max = 0;
		for (JsonObject o : rows(table)) {
			max = Math.max(max, n(o, "id"));
		}
		return max + 1;
	}

	/** Page from 1 (1 when the request sends none), PAGE_SIZE rows, pageAll at least 1. */
	private static JsonObject page(List<JsonObject> items, String page) {
		int from = (Math.max(1, page == null ? 1 : toInt(page)) - 1) * PAGE_SIZE;
		JsonArray lists = new JsonArray();
		for (int k = from; k < Math.min(items.size(), from + PAGE_SIZE); k++) {
			lists.add(items.get(k));
		}
		JsonObject r = status(0);
		r.addProperty("pageAll", Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE));
		r.add("lists", lists);
		return r;
	}

	private static JsonArray toArray(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) {
			a.add(o.deepCopy());
		}
		return a;
	}

	private static JsonObject status(int status) {
		JsonObject r = new JsonObject();
		r.addProperty("status", status);
		return r;
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int n(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static double d(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	private static int toInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static double toDouble(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	/** Amounts compared as numbers: "10.0" equals 10. */
	private static boolean same(double a, double b) {
		return Math.abs(a - b) < 0.005;
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static Response json(JsonElement body) {
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", GSON.toJson(body));
	}
}
