// Backend.java: a stand-in for the app's server, which can't be had.
//
// It answers the app's calls, doing the real work on state kept in memory and
// seeded from stubs/backend/data.json (or the path given as the first argument). It listens on
// 127.0.0.1 only:
//   18081  plain HTTP: the calls, for tests, and GET /sms?mobileNo= (the phone's inbox);
//   18080  SOCKS5: the app's way in (-DsocksProxyHost=127.0.0.1 -DsocksProxyPort=18080); whatever
//          address is asked for (203.0.113.1, 203.0.113.10), the bytes are relayed to 127.0.0.1:18081.
// Run: java -cp <classpath with gson> stubs/backend/Backend.java
// If a port is already bound, another run is serving: it prints a line and exits.

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.*;
import java.util.stream.Collectors;

public class Backend {
	static final int SOCKS_PORT = 18080, HTTP_PORT = 18081;
	static final String SITE = "http://203.0.113.1/";
	static final long HOUR = 3600_000L, DAY = 24 * HOUR, T0 = System.currentTimeMillis();
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Object LOCK = new Object();
	static final Random RND = new Random();
	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Map<String, String> ORDER_STATES = Map.of("0", "待付款", "1", "已付款", "2", "待评价", "3", "已完成", "4", "已关闭");
	static final String[] PRIZES = {"谢谢参与", "10元代金券", "美甲护理券一张", "面部护理体验一次"};
	static long nextId = 1150000000000001L;

	// ---- state ----
	static String shopId, shopName, shopTel;
	static JsonObject commodityText, version;
	static byte[] packageBytes;
	static final Map<String, Cls> classes = new LinkedHashMap<>();
	static final Map<String, Commodity> commodities = new LinkedHashMap<>();
	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, Address> addresses = new LinkedHashMap<>();
	static final Map<String, LinkedHashSet<String>> collections = new HashMap<>();
	static final Map<String, Order> orders = new LinkedHashMap<>();
	static final List<News> news = new ArrayList<>();
	static final List<Ad> ads = new ArrayList<>();
	static final List<TopicType> topicTypes = new ArrayList<>();
	static final Map<String, Topic> topics = new LinkedHashMap<>();
	static final Map<String, String> inbox = new HashMap<>(), regCodes = new HashMap<>();
	static final Map<String, byte[]> images = new HashMap<>();   // uploaded, and seeded once drawn
	static final Set<String> seededImages = new HashSet<>();

	static class Cls { String classId, className, parentId = ""; int sort; }
	static class Commodity {
		String commodityId, classId, commodityName; double price, marketPrice; int saleCount, commentCount;
		double scoreSum; List<String> imgs = new ArrayList<>(); List<String[]> comments = new ArrayList<>();
	}
	// Serialized as it is: the fields of the app's LoginUser.
	static class User {
		String regUserId, mobileNo, password, nickName, regUserName, email = "", address = "", photoFull = "",
				starttime, lastLoginTime = "";
		int loginCount, userStateId = 1, remainingIntegral, age;
		transient String signedOn;
	}
	// Serialized as it is: the fields of Address.Data.
	static class Address { String regUserId, phone, receivingUserName, addressId, receivingAddress; }
	static class Item { String commodityId; int num; double price; }
	static Item item(String commodityId, int num) {
		Item it = new Item();
		it.commodityId = commodityId;
		it.num = num;
		it.price = commodities.get(commodityId).price;
		return it;
	}
	static class SeedOrder { String orderId, regUserId, stateId, commodityId; int num; long daysAgo, sendInDays; }
	static class Order {
		String orderId, regUserId, stateId, shopId, receivingUserName, receivingAddress, phone, remark = "", payTypeId = "0";
		long created, sendTime, payTime; List<Item> items = new ArrayList<>();
	}
	static class News { String newsId, newsTitle, content, userId, userName; long time; }
	static class Ad { String adId, typeId, typeName, adName, content, img; int sort; long start, end; boolean expired; }
	static class TopicType { String typeId, typeName, accessId = "1"; }
	static class Reply { String replyId, regUserId, content; long time; }
	static class Topic {
		String topicId, regUserId, typeId, content, stateId = "0"; long time;
		List<String[]> imgs = new ArrayList<>(); Set<String> hearts = new LinkedHashSet<>(); List<Reply> replies = new ArrayList<>();
	}

	/** A refusal: header.state (not "0000") with a Chinese msg that the app shows. */
	static class Fail extends RuntimeException {
		final String state;
		Fail(String msg) { this("0001", msg); }
		Fail(String state, String msg) { super(msg); this.state = state; }
	}
	static class Req { String method, path, host; Map<String, String> p = new HashMap<>(); Map<String, byte[]> files = new HashMap<>(); }
	static class Resp {
		int code; String type; byte[] body;
		Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
		static Resp text(int code, String type, String s) { return new Resp(code, type + ";charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }
	}
	interface Handler { Object handle(Req r) throws Exception; }
	static final Map<String, Handler> routes = new HashMap<>();

	// ---- start ----
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Path data = Paths.get(args.length > 0 ? args[0] : "stubs/backend/data.json");
		if (!Files.exists(data)) data = Paths.get("data.json");
		load(JsonParser.parseString(Files.readString(data)).getAsJsonObject());
		routes();
		ServerSocket socks;
		HttpServer http;
		try {
			socks = new ServerSocket(SOCKS_PORT, 100, InetAddress.getByName("127.0.0.1"));
		} catch (BindException e) {
			System.out.println("Backend: port " + SOCKS_PORT + " is already bound; another run is serving. Exiting.");
			return;
		}
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 100);
		} catch (BindException e) {
			socks.close();
			System.out.println("Backend: port " + HTTP_PORT + " is already bound; another run is serving. Exiting.");
			return;
		}
		http.createContext("/", Backend::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "http"); t.setDaemon(true); return t; }));
		http.start();
		System.out.println("Backend: HTTP on 127.0.0.1:" + HTTP_PORT + ", SOCKS5 on 127.0.0.1:" + SOCKS_PORT);
		while (true) {
			Socket c = socks.accept();
			Thread t = new Thread(() -> socks(c), "socks");
			t.setDaemon(true);
			t.start();
		}
	}

	// ---- SOCKS5: no-auth, CONNECT to any address, always relayed to 127.0.0.1:18081 ----
	static void socks(Socket c) {
		try (c) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			if (in.readUnsignedByte() != 5) return;
			byte[] methods = in.readNBytes(in.readUnsignedByte());
			boolean noAuth = false;
			for (byte m : methods) noAuth |= m == 0;
			out.write(new byte[]{5, (byte) (noAuth ? 0 : 0xFF)});
			out.flush();
			if (!noAuth) return;
			in.readUnsignedByte();
			int cmd = in.readUnsignedByte();
			in.readUnsignedByte();
			int atyp = in.readUnsignedByte();
			if (atyp == 1) in.readNBytes(4);
			else if (atyp == 3) in.readNBytes(in.readUnsignedByte());
			else if (atyp == 4) in.readNBytes(16);
			else { socksReply(out, 8); return; }
			in.readUnsignedShort();
			if (cmd != 1) { socksReply(out, 7); return; }
			try (Socket s = new Socket()) {
				try {
					s.connect(new InetSocketAddress("127.0.0.1", HTTP_PORT), 5000);
				} catch (IOException e) { socksReply(out, 5); return; }
				socksReply(out, 0);
				Thread back = new Thread(() -> pipe(s, c), "socks-back");
				back.setDaemon(true);
				back.start();
				pipe(c, s);
				back.join();
			}
		} catch (Exception ignored) {
		}
	}

	static void socksReply(OutputStream out, int rep) throws IOException {
		out.write(new byte[]{5, (byte) rep, 0, 1, 127, 0, 0, 1, (byte) (HTTP_PORT >> 8), (byte) HTTP_PORT});
		out.flush();
	}

	static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			try { from.close(); to.close(); } catch (IOException ignored) { }
		}
	}

	// ---- HTTP ----
	static void serve(HttpExchange ex) {
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			r.host = ex.getRequestHeaders().getFirst("Host");
			form(ex.getRequestURI().getRawQuery(), r.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
			if (type.toLowerCase().startsWith("multipart/")) multipart(body, type, r);
			else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r.p);
			Resp resp;
			synchronized (LOCK) { resp = dispatch(r); }
			System.out.println("Backend: " + r.method + " /" + r.path + " " + r.p.keySet() + r.files.keySet() + " -> " + resp.code);
			ex.getResponseHeaders().set("Content-Type", resp.type);
			ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
			ex.getResponseBody().write(resp.body);
		} catch (Throwable t) {
			t.printStackTrace();
			try { ex.sendResponseHeaders(500, -1); } catch (IOException ignored) { }
		} finally {
			ex.close();
		}
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: parts with a filename go to files, the others are UTF-8 text parameters. */
	static void multipart(byte[] b, String type, Req r) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) return;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			start += 2;
			int next = indexOf(b, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(b, crlf2, start);
			if (headEnd >= 0 && headEnd < next) {
				String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = attr(head, "name"), filename = attr(head, "filename");
				if (name != null) {
					if (filename != null) r.files.put(name, content);
					else r.p.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) if (a[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}

	static Resp dispatch(Req r) throws Exception {
		String path = r.path;
		if (path.equals("sms")) {
			// The phone's inbox: only on the plain port, not for requests that came in through SOCKS.
			if (r.host != null && !r.host.startsWith("127.0.0.1") && !r.host.startsWith("localhost"))
				return Resp.text(404, "text/plain", "not found");
			return Resp.text(200, "text/plain", inbox.getOrDefault(r.p.getOrDefault("mobileNo", ""), ""));
		}
		if (path.startsWith("upload/")) return image(path);
		if (path.equals(str(version, "file")))
			return new Resp(200, "application/vnd.android.package-archive", packageBytes);
		Handler h = routes.get(path);
		if (h == null) return Resp.text(404, "text/plain", "not found: /" + path);
		Object o;
		try {
			o = h.handle(r);
		} catch (Fail f) {
			o = m("header", header(f.state, f.getMessage()));
		}
		if (o instanceof Resp) return (Resp) o;
		return Resp.text(200, "application/json", GSON.toJson(o));
	}

	// ---- helpers ----
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}
	static Map<String, Object> header(String state, String msg) { return m("state", state, "msg", msg); }
	static Map<String, Object> ok(Object data) {
		Map<String, Object> o = m("header", header("0000", "操作成功"));
		if (data != null) o.put("data", data);
		return o;
	}
	static String need(Req r, String k) {
		String v = r.p.get(k);
		if (v == null || v.trim().isEmpty()) throw new Fail("缺少参数：" + k);
		return v.trim();
	}
	static String opt(Req r, String k) { return r.p.getOrDefault(k, "").trim(); }
	static int num(String s, int def) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
	}
	static String id() { return String.valueOf(nextId++); }
	static String fmt(long ms) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(FMT); }
	static String money(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }
	static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
	static String seedImage(String rel) { seededImages.add(rel); return rel; }
	static String full(String rel) { return rel == null || rel.isEmpty() ? "" : SITE + rel; }

	static String mobile(Req r) {
		String mob = need(r, "mobileNo");
		if (!mob.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
		return mob;
	}
	static User userByMobile(String mob) {
		return users.values().stream().filter(u -> u.mobileNo.equals(mob)).findFirst().orElse(null);
	}
	static User user(Req r, String k) {
		User u = users.get(need(r, k));
		if (u == null) throw new Fail("用户不存在");
		return u;
	}
	static Commodity commodity(Req r) {
		Commodity c = commodities.get(need(r, "commodityId"));
		if (c == null) throw new Fail("0003", "商品不存在");
		return c;
	}
	static Order order(Req r) {
		Order o = orders.get(need(r, "orderId"));
		if (o == null) throw new Fail("订单不存在");
		return o;
	}
	static Topic topic(Req r) {
		Topic t = topics.get(need(r, "topicId"));
		if (t == null) throw new Fail("该帖子不存在或已删除");
		return t;
	}
	static Set<String> collected(String userId) { return collections.computeIfAbsent(userId, k -> new LinkedHashSet<>()); }

	/** One page of a list: the paging fields the app's beans carry, all strings. */
	static <T> Map<String, Object> page(List<T> all, int page, int size, Function<T, Object> view) {
		page = Math.max(1, page);
		size = Math.max(1, size);
		int from = (int) Math.min(all.size(), (long) (page - 1) * size), to = Math.min(all.size(), from + size);
		List<Object> rows = all.subList(from, to).stream().map(view).toList();
		return m("totalRecord", "" + all.size(), "pageSize", "" + size, "totalPage", "" + (all.size() + size - 1) / size,
				"curPageNO", "" + page, "resultsList", rows);
	}

	// ---- images and the package file ----
	static Resp image(String path) throws IOException {
		String name = path.replaceFirst("_\\d+$", "");   // x.png_200 and x.png_50 are the same picture
		byte[] b = images.get(name);
		if (b == null && seededImages.contains(name)) images.put(name, b = drawPng(name));
		if (b == null) return Resp.text(404, "text/plain", "no such picture");
		return new Resp(200, sniff(b).equals(".png") ? "image/png" : sniff(b).equals(".gif") ? "image/gif" : "image/jpeg", b);
	}

	static byte[] drawPng(String name) throws IOException {
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		var g = im.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.92f));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(im, "png", bo);
		return bo.toByteArray();
	}

	static String sniff(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return ".png";
		if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return ".gif";
		return ".jpg";
	}

	/** Keeps an uploaded picture and gives its path on the server. */
	static String store(byte[] b) {
		String rel = "upload/" + id() + sniff(b);
		images.put(rel, b);
		return rel;
	}


	// ---- seed ----
	static void load(JsonObject s) throws IOException {
		JsonObject shop = s.getAsJsonObject("shop");
		shopId = str(shop, "shopId");
		shopName = str(shop, "shopName");
		shopTel = str(shop, "tel");
		commodityText = s.getAsJsonObject("commodityText");
		for (Cls c : GSON.fromJson(s.get("classes"), Cls[].class)) {
			classes.put(c.classId, c);
			seedImage("upload/class_" + c.classId + ".png");
		}
		List<Commodity> list = new ArrayList<>(Arrays.asList(GSON.fromJson(s.get("commodities"), Commodity[].class)));
		JsonObject g = s.getAsJsonObject("generatedCommodities");
		JsonArray styles = g.getAsJsonArray("styles"), kinds = g.getAsJsonArray("kinds");
		int n = styles.size() * kinds.size(), i = 0;
		for (JsonElement st : styles)
			for (JsonElement k : kinds) {
				Commodity c = new Commodity();
				c.commodityId = String.valueOf(g.get("firstId").getAsLong() + i);
				c.classId = g.get("classId").getAsString();
				c.commodityName = st.getAsString() + k.getAsString();
				c.price = g.get("basePrice").getAsDouble() + ((i * 7) % n) * g.get("priceStep").getAsDouble();
				c.marketPrice = c.price + 50;
				c.saleCount = ((i * 11) % n) * 9 + 5;
				list.add(c);
				i++;
			}
		for (Commodity c : list) {
			for (int k = 1; k <= 2; k++) c.imgs.add(seedImage("upload/c" + c.commodityId + "_" + k + ".png"));
			commodities.put(c.commodityId, c);
		}
		for (User u : GSON.fromJson(s.get("users"), User[].class)) {
			if (!u.photoFull.isEmpty()) u.photoFull = full(seedImage(u.photoFull));
			u.starttime = "" + (T0 - 90 * DAY);
			u.lastLoginTime = "" + (T0 - DAY);
			users.put(u.regUserId, u);
		}
		for (Address a : GSON.fromJson(s.get("addresses"), Address[].class)) addresses.put(a.addressId, a);
		for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("collections").entrySet())
			for (JsonElement c : e.getValue().getAsJsonArray()) collected(e.getKey()).add(c.getAsString());
		for (SeedOrder so : GSON.fromJson(s.get("orders"), SeedOrder[].class)) {
			Order o = new Order();
			o.orderId = so.orderId;
			o.regUserId = so.regUserId;
			o.stateId = so.stateId;
			Address a = addresses.values().stream().filter(x -> x.regUserId.equals(o.regUserId)).findFirst().orElseThrow();
			o.shopId = shopId;
			o.receivingUserName = a.receivingUserName;
			o.receivingAddress = a.receivingAddress;
			o.phone = a.phone;
			o.created = T0 - so.daysAgo * DAY;
			o.sendTime = (T0 + so.sendInDays * DAY) / HOUR * HOUR;
			if (!o.stateId.equals("0")) o.payTime = o.created + 600_000L;
			o.items.add(item(so.commodityId, so.num));
			orders.put(o.orderId, o);
		}
		JsonObject nw = s.getAsJsonObject("news");
		JsonArray subjects = nw.getAsJsonArray("subjects");
		for (int k = 0; k < nw.get("count").getAsInt(); k++) {
			News x = new News();
			x.newsId = String.valueOf(nw.get("firstId").getAsLong() + k);
			x.newsTitle = subjects.get(k % subjects.size()).getAsString() + " 第" + (k / subjects.size() + 1) + "期";
			x.content = nw.get("text").getAsString().replace("{title}", x.newsTitle);
			x.userId = nw.get("userId").getAsString();
			x.userName = nw.get("userName").getAsString();
			x.time = T0 - (k + 1) * nw.get("hoursApart").getAsLong() * HOUR;
			news.add(x);
		}
		for (JsonElement e : s.getAsJsonArray("ads")) {
			Ad a = GSON.fromJson(e, Ad.class);
			a.start = T0 - (a.expired ? 60 : 30) * DAY;
			a.end = a.expired ? T0 - 30 * DAY : T0 + 365 * DAY;
			a.img = seedImage("upload/ad_" + a.adId + ".png");
			ads.add(a);
		}
		topicTypes.addAll(Arrays.asList(GSON.fromJson(s.get("topicTypes"), TopicType[].class)));
		for (JsonElement e : s.getAsJsonArray("topics")) {
			JsonObject j = e.getAsJsonObject();
			Topic t = GSON.fromJson(j, Topic.class);   // topicId, regUserId, typeId, content, hearts
			t.time = T0 - j.get("hoursAgo").getAsLong() * HOUR;
			for (int k = 1; k <= j.get("images").getAsInt(); k++)
				t.imgs.add(new String[]{t.topicId + "0" + k, seedImage("upload/t" + t.topicId + "_" + k + ".png")});
			int k = 0;
			for (JsonElement re : j.getAsJsonArray("replyPairs")) {
				Reply rp = new Reply();
				rp.replyId = t.topicId + "1" + (k++);
				rp.regUserId = re.getAsJsonArray().get(0).getAsString();
				rp.content = re.getAsJsonArray().get(1).getAsString();
				rp.time = t.time + k * 10 * 60_000L;
				t.replies.add(rp);
			}
			topics.put(t.topicId, t);
		}
		version = s.getAsJsonObject("version");
		// The package bytes are one text line repeated 300 times, not the zip archive that an
		// Android package is, so the file offered by the update call downloads in full but
		// Android's installer would refuse it.
		packageBytes = ("PK stand-in package: " + str(version, "name") + "\n").repeat(300).getBytes(StandardCharsets.UTF_8);
	}

	// ---- views: the JSON shapes the app's beans read ----
	static Map<String, Object> classView(Cls c) {
		String img = "upload/class_" + c.classId + ".png";
		return m("imgUrlFull", full(img), "parentId", c.parentId, "classId", c.classId,
				"subList", subClasses(c.classId).stream().map(Backend::classView).toList(),
				"className", c.className, "imgUrl", img, "sort", c.sort);
	}
	static List<Cls> subClasses(String classId) {
		return classes.values().stream().filter(c -> c.parentId.equals(classId))
				.sorted(Comparator.comparingInt(c -> c.sort)).toList();
	}
	static void descendants(String classId, Set<String> into) {
		into.add(classId);
		for (Cls c : subClasses(classId)) descendants(c.classId, into);
	}
	static String text(String key, Commodity c) {
		return commodityText.get(key).getAsString().replace("{name}", c.commodityName).replace("{class}", classes.get(c.classId).className);
	}
	static double score(Commodity c) {
		return c.commentCount == 0 ? 5.0 : Math.round(c.scoreSum / c.commentCount * 10) / 10.0;
	}
	/** CommodityInfoVO; classList is what goes into its CommodityClassEO field. */
	static Map<String, Object> commodityView(Commodity c, List<?> classList, String userId) {
		List<Object> imgs = new ArrayList<>();
		for (int k = 0; k < c.imgs.size(); k++)
			imgs.add(m("imgUrl", c.imgs.get(k), "imgUrlFull", full(c.imgs.get(k)), "imgId", c.commodityId + k, "commodityId", c.commodityId));
		return m("isCollection", userId != null && collected(userId).contains(c.commodityId) ? 1 : 0,
				"className", classes.get(c.classId).className, "CommodityClassEO", classList, "sorce", score(c),
				"commodityId", c.commodityId, "classId", c.classId, "shopId", shopId, "price", money(c.price), "imgList", imgs,
				"special_condition", text("special_condition", c), "service_project", text("service_project", c),
				"apply_people", text("apply_people", c), "commodityName", c.commodityName, "commentCount", c.commentCount,
				"saleCount", c.saleCount, "marketPrice", money(c.marketPrice), "shopName", shopName, "stock", text("stock", c),
				"details", text("details", c), "duration", text("duration", c), "notes", text("notes", c));
	}
	static double total(Order o) { return o.items.stream().mapToDouble(i -> i.price * i.num).sum(); }
	/** Order.Resultslist. */
	static Map<String, Object> orderView(Order o) {
		List<Object> items = new ArrayList<>();
		for (Item i : o.items) {
			Commodity c = commodities.get(i.commodityId);
			items.add(m("commodityName", c.commodityName, "price", money(i.price), "imgUrlFull", full(c.imgs.get(0)), "num", "" + i.num, "imgUrl", c.imgs.get(0)));
		}
		Commodity first = commodities.get(o.items.get(0).commodityId);
		User u = users.get(o.regUserId);
		return m("orderId", o.orderId, "commodityList", items, "sendTime", fmt(o.sendTime), "payTypeName", "支付宝",
				"stateName", ORDER_STATES.get(o.stateId), "receivingAddress", o.receivingAddress, "totalPrice", money(total(o)),
				"payTypeId", o.payTypeId, "phone", o.phone, "remark", o.remark, "stateId", o.stateId,
				"receivingUserName", o.receivingUserName, "regUserName", u == null ? "" : u.regUserName,
				"commodity_id", first.commodityId, "starttimeStamp", "" + o.created, "payTimeStamp", o.payTime == 0 ? "" : "" + o.payTime,
				"starttime", fmt(o.created), "shopName", shopName, "sendTimeType", "1", "regUserId", o.regUserId, "shopId", o.shopId,
				"sendTimeStamp", "" + o.sendTime, "commodity_name", first.commodityName);
	}
	/** BBKFriends.ResultsList, isHeart seen by viewer. */
	static Map<String, Object> topicView(Topic t, String viewer) {
		User u = users.getOrDefault(t.regUserId, new User());
		TopicType ty = topicTypes.stream().filter(x -> x.typeId.equals(t.typeId)).findFirst().orElse(new TopicType());
		List<Object> imgs = new ArrayList<>(), replies = new ArrayList<>();
		for (String[] i : t.imgs) imgs.add(m("topicId", t.topicId, "imgUrl", i[1], "imgId", i[0], "imgUrlFull", full(i[1])));
		for (Reply r : t.replies) {
			User ru = users.getOrDefault(r.regUserId, new User());
			replies.add(m("stateId", "0", "replyTime", "" + r.time, "stateName", "正常", "topicId", t.topicId, "replyId", r.replyId,
					"regUserName", ru.regUserName, "regUserId", r.regUserId, "replyContent", r.content, "nickName", ru.nickName));
		}
		return m("nickName", u.nickName, "topicId", t.topicId, "stateName", "正常", "imgList", imgs,
				"isHeart", viewer != null && t.hearts.contains(viewer) ? "1" : "0", "stateId", t.stateId, "cellName", "", "cellId", "",
				"photoFull", u.photoFull, "content", t.content, "replyCount", "" + t.replies.size(), "regUserName", u.regUserName,
				"regUserId", t.regUserId, "starttime", fmt(t.time), "typeName", ty.typeName, "replyList", replies,
				"photo", u.photoFull.replace(SITE, ""), "starttimeStamp", "" + t.time, "heartCount", "" + t.hearts.size(), "typeId", t.typeId);
	}

	static Resp html(String title, String body) {
		return Resp.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
				+ "<style>body{font-family:sans-serif;padding:8px}img{width:100%}.price{color:#e4393c}.market{text-decoration:line-through}"
				+ "label,input,button{display:block;width:100%;margin-top:8px}</style></head><body>"
				+ body + "</body></html>");
	}

	// ---- the calls ----
	static void routes() {
		// Accounts
		routes.put("apiRegUser/createRegCode.htm", r -> {
			String mob = mobile(r);
			if (userByMobile(mob) != null) throw new Fail("该手机号已注册");
			String code = String.format("%06d", RND.nextInt(1_000_000));
			regCodes.put(mob, code);
			inbox.put(mob, "【美容服务】您的注册验证码是" + code + "，请勿告诉他人。");
			return ok(null);
		});
		routes.put("apiRegUser/regUser.htm", r -> {
			String mob = mobile(r), code = need(r, "validateCode"), pw = need(r, "password");
			if (userByMobile(mob) != null) throw new Fail("该手机号已注册");
			if (!code.equals(regCodes.get(mob))) throw new Fail("验证码错误");
			if (pw.length() < 6) throw new Fail("密码不能少于6位");
			regCodes.remove(mob);
			User u = new User();
			u.regUserId = id();
			u.mobileNo = u.regUserName = mob;
			u.password = pw;
			u.nickName = "用户" + mob.substring(7);
			u.starttime = "" + System.currentTimeMillis();
			users.put(u.regUserId, u);
			return ok(null);
		});
		routes.put("apiRegUser/login.htm", r -> {
			User u = userByMobile(need(r, "mobileNo"));
			if (u == null || !u.password.equals(need(r, "password"))) throw new Fail("手机号或密码错误");
			u.loginCount++;
			u.lastLoginTime = "" + System.currentTimeMillis();
			return ok(u);
		});
		routes.put("apiRegUser/findPassword.htm", r -> {
			User u = userByMobile(mobile(r));
			if (u == null) throw new Fail("该手机号尚未注册");
			u.password = String.format("%06d", RND.nextInt(1_000_000));
			inbox.put(u.mobileNo, "【美容服务】您的新密码为" + u.password + "，请登录后及时修改。");
			return ok(null);
		});
		routes.put("apiRegUser/findRegUserInfoByUserId.htm", r -> ok(user(r, "userId")));
		routes.put("apiRegUser/modiRegUserInfo.htm", r -> {
			// InforReturn: a refusal's msg is also at the top level.
			try {
				User u = user(r, "regUserId");
				String nick = r.p.get("nickName"), pw = opt(r, "password");
				if (nick != null && nick.trim().isEmpty()) throw new Fail("昵称不能为空");
				if (!pw.isEmpty()) {
					if (!u.password.equals(opt(r, "oldPassword"))) throw new Fail("原密码错误");
					if (pw.length() < 6) throw new Fail("新密码不能少于6位");
					u.password = pw;
				}
				if (nick != null) u.nickName = nick.trim();
				if (!opt(r, "address").isEmpty()) u.address = opt(r, "address");
				if (!opt(r, "email").isEmpty()) u.email = opt(r, "email");
				return m("header", header("0000", "修改成功"), "msg", "修改成功");
			} catch (Fail f) {
				return m("header", header(f.state, f.getMessage()), "msg", f.getMessage());
			}
		});
		routes.put("apiRegUser/changeUserPhoto.htm", r -> {
			User u = user(r, "regUserId");
			byte[] f = r.files.get("file");
			if (f == null || f.length == 0) throw new Fail("请选择头像图片");
			u.photoFull = full(store(f));
			return ok(u.photoFull);
		});
		routes.put("integral/signin.htm", r -> {
			User u = user(r, "userId");
			String today = LocalDate.now().toString();
			if (today.equals(u.signedOn)) throw new Fail("您今天已经签到过了，明天再来吧");
			u.signedOn = today;
			u.remainingIntegral++;
			return ok("" + u.remainingIntegral);
		});

		// Home, news, update
		routes.put("apiAppInfo/findAdInfoList.htm", r -> {
			String type = opt(r, "typeId");
			long now = System.currentTimeMillis();
			return ok(ads.stream().filter(a -> type.isEmpty() || a.typeId.equals(type))
					.filter(a -> !opt(r, "timeCon").equals("1") || a.start <= now && now <= a.end)
					.sorted(Comparator.comparingInt(a -> a.sort))
					.map(a -> m("sort", "" + a.sort, "typeId", a.typeId, "adId", a.adId, "imgUrlFull", full(a.img), "endtime", fmt(a.end),
							"typeName", a.typeName, "starttime", fmt(a.start), "imgUrl", a.img, "adName", a.adName,
							"url", "app/adDetail.htm?adId=" + a.adId, "content", a.content))
					.toList());
		});
		routes.put("apiAppInfo/findNewsInfoByPage.htm", r -> {
			List<News> all = new ArrayList<>(news);
			all.sort(Comparator.comparingLong((News x) -> x.time).reversed());
			return ok(page(all, num(opt(r, "pageNumbers"), 1), num(opt(r, "countPerPages"), 20),
					x -> m("content", x.content, "newsId", x.newsId, "newsTitle", x.newsTitle, "userName", x.userName,
							"starttime", fmt(x.time), "userId", x.userId, "starttimeStamp", "" + x.time)));
		});
		routes.put("apiAppInfo/findSysUpdate.htm", r -> ok(m("version", version.get("version").getAsInt(), "name", str(version, "name"),
				"description", str(version, "description"), "fileurl", full(str(version, "file")), "filesize", "" + packageBytes.length)));
		routes.put("app/newsDetail.htm", r -> {
			News x = news.stream().filter(n -> n.newsId.equals(opt(r, "newsId"))).findFirst().orElse(null);
			if (x == null) return html("资讯", "<p>该资讯不存在或已删除。</p>");
			return html(x.newsTitle, "<h2 id=\"title\">" + esc(x.newsTitle) + "</h2><p id=\"time\">" + fmt(x.time) + " " + esc(x.userName)
					+ "</p><p id=\"content\">" + esc(x.content) + "</p>");
		});
		routes.put("app/adDetail.htm", r -> {
			Ad a = ads.stream().filter(x -> x.adId.equals(opt(r, "adId"))).findFirst().orElse(null);
			if (a == null) return html("详情", "<p>该活动不存在。</p>");
			return html(a.adName, "<img src=\"" + full(a.img) + "\"><h2 id=\"title\">" + esc(a.adName) + "</h2><p id=\"content\">"
					+ esc(a.content) + "</p><p>活动时间：" + fmt(a.start).substring(0, 10) + " 至 " + fmt(a.end).substring(0, 10) + "</p>");
		});
		routes.put("app/lottery.htm", r -> {
			User u = users.get(opt(r, "userId"));
			if (u == null) return html("幸运转盘", "<p id=\"points\">请先登录后再参与抽奖。</p>");
			String result = "";
			if (opt(r, "draw").equals("1")) {
				if (u.remainingIntegral < 10) result = "积分不足，每次抽奖需要10积分。";
				else {
					u.remainingIntegral -= 10;
					result = "抽奖结果：" + PRIZES[RND.nextInt(PRIZES.length)];
				}
			}
			return html("幸运转盘", "<h2>幸运转盘</h2><p id=\"points\">" + esc(u.nickName) + "，您目前有" + u.remainingIntegral
					+ "积分，每次抽奖消耗10积分。</p><p id=\"result\">" + esc(result) + "</p><a id=\"draw\" href=\"lottery.htm?userId="
					+ u.regUserId + "&amp;draw=1\">抽奖一次</a>");
		});

		// Catalogue and collection
		routes.put("apiCommodity/findCommodityByPage.htm", r -> {
			String classId = need(r, "classId");
			if (!classes.containsKey(classId)) throw new Fail("该分类不存在");
			Set<String> ids = new HashSet<>();
			descendants(classId, ids);
			List<Commodity> all = commodities.values().stream().filter(c -> ids.contains(c.classId)).collect(Collectors.toList());
			switch (opt(r, "sort")) {
				case "sale_count-desc": all.sort(Comparator.comparingInt((Commodity c) -> c.saleCount).reversed()); break;
				case "price-desc": all.sort(Comparator.comparingDouble((Commodity c) -> c.price).reversed()); break;
				case "price-asc": all.sort(Comparator.comparingDouble((Commodity c) -> c.price)); break;
				default:
			}
			List<?> subs = subClasses(classId).stream().map(Backend::classView).toList();
			String userId = r.p.get("regUserId");
			return ok(page(all, num(opt(r, "countPerPages"), 1), num(opt(r, "pageNumbers"), 20), c -> commodityView(c, subs, userId)));
		});
		routes.put("apiCommodity/findCommodityDetails.htm", r -> {
			Commodity c = commodities.get(opt(r, "commodityId"));
			if (c == null) return Resp.text(404, "text/html", "<html><body><p>该商品不存在或已下架。</p></body></html>");
			// The booking button calls orderInterface.order(commodityId, time, address), time in milliseconds;
			// the phone link calls orderInterface.order(tel).
			return html(c.commodityName, """
					<script>function book(){var t=document.getElementById('time').value,a=document.getElementById('address').value;
					if(!t||!a){alert('请填写预约时间和服务地址');return;}var ms=new Date(t).getTime();
					orderInterface.order('%s',isNaN(ms)?t:String(ms),a);}</script>
					<div id="images">%s</div><h2 id="name">%s</h2>
					<p><span class="price" id="price">￥%s</span> <span class="market">￥%s</span> %d人做过 · 评分 %s</p>
					<h3>服务详情</h3><p id="details">%s</p><p>服务项目：%s</p><p>服务时长：%s</p><p>适用人群：%s</p>
					<p>特别说明：%s</p><p>预约须知：%s</p>
					<h3>门店</h3><p>%s <a id="tel" href="javascript:void(0)" onclick="orderInterface.order('%s')">拨打电话 %s</a></p>
					<h3>预约</h3><form id="orderForm" onsubmit="book();return false">
					<label>预约时间</label><input id="time" type="datetime-local"><label>服务地址</label><input id="address" type="text">
					<button id="orderBtn" type="button" onclick="book()">立即预约</button></form>
					<h3>评价（%d）</h3><ul id="comments">%s</ul>""".formatted(c.commodityId,
					c.imgs.stream().map(i -> "<img src=\"" + full(i) + "\">").collect(Collectors.joining()), esc(c.commodityName),
					money(c.price), money(c.marketPrice), c.saleCount, score(c), esc(text("details", c)), esc(text("service_project", c)),
					esc(text("duration", c)), esc(text("apply_people", c)), esc(text("special_condition", c)), esc(text("notes", c)),
					esc(shopName), shopTel, shopTel, c.commentCount,
					c.comments.stream().map(cm -> "<li>" + esc(cm[0]) + "（" + cm[2] + "分）：" + esc(cm[1]) + "</li>").collect(Collectors.joining())));
		});
		routes.put("apiCommodity/isCollection.htm", r -> {
			// "0001" and "0002" are answers here, so a refusal takes "0003".
			Commodity c = commodity(r);
			User u = users.get(opt(r, "regUserId"));
			if (u == null) throw new Fail("0003", "用户不存在");
			return collected(u.regUserId).contains(c.commodityId)
					? m("header", header("0001", "已收藏")) : m("header", header("0002", "未收藏"));
		});
		routes.put("apiCommodity/addCollection.htm", r -> {
			Commodity c = commodity(r);
			User u = user(r, "regUserId");
			if (!collected(u.regUserId).add(c.commodityId)) throw new Fail("您已经收藏过该商品");
			return ok(null);
		});
		routes.put("apiCommodity/delCollection.htm", r -> {
			Commodity c = commodity(r);
			User u = user(r, "regUserId");
			if (!collected(u.regUserId).remove(c.commodityId)) throw new Fail("您还没有收藏该商品");
			return ok(null);
		});
		routes.put("apiCommodity/findCollectionByPage.htm", r -> {
			User u = user(r, "regUserId");
			List<Commodity> all = collected(u.regUserId).stream().map(commodities::get).collect(Collectors.toList());
			Collections.reverse(all);   // newest first
			return ok(page(all, num(opt(r, "countPerPages"), 1), num(opt(r, "pageNumbers"), 20), c -> commodityView(c, List.of(), u.regUserId)));
		});
		routes.put("apiCommodity/addCommodityComment.htm", r -> {
			Commodity c = commodity(r);
			User u = user(r, "r_user_id");
			Order o = order(r);
			String content = opt(r, "content");
			if (content.isEmpty()) throw new Fail("评价内容不能为空");
			if (!o.regUserId.equals(u.regUserId)) throw new Fail("不能评价他人的订单");
			if (!o.stateId.equals("2")) throw new Fail("该订单不是待评价状态");
			if (o.items.stream().noneMatch(i -> i.commodityId.equals(c.commodityId))) throw new Fail("订单中没有该商品");
			int a = Math.max(0, Math.min(5, num(opt(r, "pro_sorce"), 5))), b = Math.max(0, Math.min(5, num(opt(r, "com_sorce"), 5))),
					t = Math.max(0, Math.min(5, num(opt(r, "time_sorce"), 5)));
			double avg = (a + b + t) / 3.0;
			c.scoreSum += avg;
			c.commentCount++;
			c.comments.add(new String[]{u.nickName, content, String.format("%.1f", avg)});
			o.stateId = "3";
			return ok(null);
		});

		// Orders and payment
		routes.put("apiOrder/orderSubmit.htm", r -> {
			String json = need(r, "orderJson");
			JsonObject j;
			try {
				j = JsonParser.parseString(json).getAsJsonObject();
			} catch (RuntimeException e) {
				throw new Fail("订单数据格式错误");
			}
			User u = users.get(str(j, "regUserId"));
			if (u == null) throw new Fail("请先登录");
			Order o = new Order();
			JsonArray list = j.has("commodityList") && j.get("commodityList").isJsonArray() ? j.getAsJsonArray("commodityList") : new JsonArray();
			for (JsonElement e : list) {
				JsonObject ci = e.getAsJsonObject();
				if (!commodities.containsKey(str(ci, "commodityId"))) throw new Fail("商品不存在");
				o.items.add(item(str(ci, "commodityId"), Math.max(1, num(str(ci, "num"), 1))));
			}
			if (o.items.isEmpty()) throw new Fail("请选择预约的商品");
			String time = str(j, "sendTime"), addr = str(j, "receivingAddress");
			if (time.isEmpty()) throw new Fail("请选择预约时间");
			if (addr.isEmpty()) throw new Fail("请填写服务地址");
			o.sendTime = parseTime(time);
			o.orderId = id();
			o.regUserId = u.regUserId;
			o.stateId = "0";
			o.shopId = str(j, "shopId").isEmpty() || str(j, "shopId").equals("null") ? shopId : str(j, "shopId");
			o.receivingAddress = addr;
			o.receivingUserName = str(j, "receivingUserName").isEmpty() ? u.nickName : str(j, "receivingUserName");
			o.phone = str(j, "phone").isEmpty() ? u.mobileNo : str(j, "phone");
			o.remark = str(j, "remark");
			o.payTypeId = str(j, "payTypeId").isEmpty() ? "0" : str(j, "payTypeId");
			o.created = System.currentTimeMillis();
			orders.put(o.orderId, o);
			return m("header", header("0000", o.orderId));
		});
		routes.put("payment/createAlipayParams.htm", r -> {
			// A bare header: msg is the payment order string.
			Order o = orders.get(opt(r, "orderId"));
			if (o == null) return header("0001", "订单不存在");
			if (o.stateId.equals("4")) return header("0001", "订单已关闭");
			if (!o.stateId.equals("0")) return header("0001", "订单已支付");
			Commodity c = commodities.get(o.items.get(0).commodityId);
			String info = "partner=\"2088000000000000\"&seller_id=\"pay@shop.example\"&out_trade_no=\"" + o.orderId
					+ "\"&subject=\"" + c.commodityName + "\"&body=\"" + shopName + "·" + c.commodityName + "\"&total_fee=\"" + money(total(o))
					+ "\"&notify_url=\"" + SITE + "order_notifyurl\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
					+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&return_url=\"" + SITE + "order_returnurl\"";
			// The sign is only a keyless SHA-256 digest of the order string, Base64- and
			// URL-encoded, while the string still declares sign_type RSA; Alipay checks that field
			// as an RSA signature made with the merchant's private key, so it would not verify
			// this one.
			byte[] sig = MessageDigest.getInstance("SHA-256").digest(info.getBytes(StandardCharsets.UTF_8));
			String sign = URLEncoder.encode(Base64.getEncoder().encodeToString(sig), StandardCharsets.UTF_8);
			return header("0000", info + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
		});
		routes.put("apiOrder/findOrderByPage.htm", r -> {
			User u = user(r, "regUserId");
			String type = opt(r, "typeName");
			List<Order> all = orders.values().stream().filter(o -> o.regUserId.equals(u.regUserId) && !o.stateId.equals("4"))
					.filter(o -> type.equals("2") ? o.stateId.equals("0") : !type.equals("3") || o.stateId.equals("2"))
					.sorted(Comparator.comparingLong((Order o) -> o.created).reversed()).toList();
			return ok(page(all, num(opt(r, "pageNumbers"), 1), num(opt(r, "countPerPages"), 20), Backend::orderView));
		});
		routes.put("apiOrder/updateOrderClose.htm", r -> {
			Order o = order(r);
			if (!o.stateId.equals("0")) throw new Fail("只能删除待付款的订单");
			o.stateId = "4";
			return ok(null);
		});
		routes.put("apiOrder/findReceivingAddressList.htm", r -> {
			User u = user(r, "regUserId");
			return ok(addresses.values().stream().filter(a -> a.regUserId.equals(u.regUserId)).toList());
		});
		routes.put("apiOrder/addReceivingAddress.htm", r -> {
			User u = user(r, "regUserId");
			Address a = new Address();
			a.regUserId = u.regUserId;
			fillAddress(a, r);
			a.addressId = id();
			addresses.put(a.addressId, a);
			return ok(a.addressId);
		});
		routes.put("apiOrder/modiReceivingAddress.htm", r -> {
			Address a = addresses.get(need(r, "addressId"));
			if (a == null) throw new Fail("地址不存在");
			Address b = new Address();
			fillAddress(b, r);
			a.receivingUserName = b.receivingUserName;
			a.receivingAddress = b.receivingAddress;
			a.phone = b.phone;
			return ok(null);
		});
		routes.put("apiOrder/delReceivingAddress.htm", r -> {
			if (addresses.remove(need(r, "addressId")) == null) throw new Fail("地址不存在");
			return ok(null);
		});

		// Friends feed
		Handler feed = r -> {
			String state = opt(r, "stateId"), viewer = r.p.get("userId");
			List<Topic> all = topics.values().stream().filter(t -> state.isEmpty() || t.stateId.equals(state))
					.sorted(Comparator.comparingLong((Topic t) -> t.time).reversed()).collect(Collectors.toList());
			if (opt(r, "sort").equals("replyCount-desc"))
				all.sort(Comparator.comparingInt((Topic t) -> t.replies.size()).reversed());   // stable: newest first among equals
			return ok(page(all, num(opt(r, "pageNumbers"), 1), num(opt(r, "countPerPages"), 20), t -> topicView(t, viewer)));
		};
		routes.put("topic/findTopicInfoByPage.htm", feed);
		routes.put("topic/findTopicInfoByPageForApp.htm", feed);
		routes.put("topic/addTopicHeart.htm", r -> {
			Topic t = topic(r);
			User u = user(r, "userId");
			if (!t.hearts.add(u.regUserId)) throw new Fail("您已经赞过了");
			return ok("" + t.hearts.size());
		});
		routes.put("topic/delTopicHeart.htm", r -> {
			Topic t = topic(r);
			User u = user(r, "userId");
			if (!t.hearts.remove(u.regUserId)) throw new Fail("您还没有赞过");
			return ok("" + t.hearts.size());
		});
		routes.put("topic/addTopicReply.htm", r -> {
			Topic t = topic(r);
			User u = user(r, "regUserId");
			if (opt(r, "replyContent").isEmpty()) throw new Fail("回复内容不能为空");
			Reply rp = new Reply();
			rp.replyId = id();
			rp.regUserId = u.regUserId;
			rp.content = opt(r, "replyContent");
			rp.time = System.currentTimeMillis();
			t.replies.add(rp);
			return ok(rp.replyId);
		});
		routes.put("topic/delTopicInfo.htm", r -> {
			topics.remove(topic(r).topicId);
			return ok(null);
		});
		routes.put("topic/findAllTopicType.htm", r -> ok(topicTypes));
		routes.put("topic/addTopicInfo.htm", r -> {
			User u = user(r, "userId");
			if (opt(r, "content").isEmpty()) throw new Fail("帖子内容不能为空");
			String type = opt(r, "typeId");
			if (type.isEmpty() || type.equals("null")) type = topicTypes.get(0).typeId;
			String typeId = type;
			if (topicTypes.stream().noneMatch(x -> x.typeId.equals(typeId))) throw new Fail("帖子类别不存在");
			Topic t = new Topic();
			t.topicId = id();
			t.regUserId = u.regUserId;
			t.typeId = typeId;
			t.content = opt(r, "content");
			t.time = System.currentTimeMillis();
			List<String> names = new ArrayList<>(r.files.keySet());
			names.sort(Comparator.comparingInt((String s) -> num(s.replaceAll("\\D", ""), 0)));
			for (String name : names)
				if (r.files.get(name).length > 0) t.imgs.add(new String[]{id(), store(r.files.get(name))});
			topics.put(t.topicId, t);
			return ok(t.topicId);
		});
	}

	static String str(JsonObject j, String k) {
		return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString().trim() : "";
	}

	static void fillAddress(Address a, Req r) {
		a.receivingUserName = opt(r, "receivingUserName");
		a.receivingAddress = opt(r, "receivingAddress");
		a.phone = opt(r, "phone");
		if (a.receivingUserName.isEmpty()) throw new Fail("请输入您的姓名");
		if (a.phone.isEmpty()) throw new Fail("请输入您的手机号码");
		if (a.receivingAddress.isEmpty()) throw new Fail("请输入您的地址");
	}

	/** The booking time: milliseconds, or a date and time as the page's input gives it. */
	static long parseTime(String s) {
		if (s.matches("\\d{10,13}")) return s.length() == 10 ? Long.parseLong(s) * 1000 : Long.parseLong(s);
		String t = s.replace('T', ' ').replace('/', '-');
		for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try {
				DateTimeFormatter f = DateTimeFormatter.ofPattern(p);
				LocalDateTime d = p.length() == 10 ? LocalDate.parse(t, f).atStartOfDay() : LocalDateTime.parse(t, f);
				return d.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			} catch (Exception ignored) {
			}
		}
		throw new Fail("预约时间格式不正确");
	}
}
