// Stand-in for the app's backend server (its index.php actions, HTML pages, uploads, update download and the Ping++ charge server pay.php), which can't be had here.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A replacement for the app's backend server, which can't be had here. It answers what the app
 * sends (index.php?r=default/&lt;controller&gt;/&lt;action&gt;, the two HTML pages, photo upload, the
 * update download and the Ping++ charge server pay.php) on 127.0.0.1, http port 80 and https port 443;
 * the actions and pay.php (posted forms) only over https.
 * State is kept in memory; seed.json holds the parking lots, communities and carports it starts with.
 */
public class ReplacementServer {

	static final String HOST = "http://api.host.example";
	static final Gson GSON = new Gson();
	static final SecureRandom RANDOM = new SecureRandom();
	static final int BOOKED = 0, WORKING = 1, PAYABLE = 2, DONE = 3, CANCELLED = 4;
	static final String[] STATES = {"booked", "working", "payable", "done", "cancelled"};
	/** Actions that carry no uid/token; every other action checks them. */
	static final List<String> OPEN = Arrays.asList("login/login", "login/register", "login/sendcode", "login/findpassword",
			"login/servertelephone", "login/registerAgreement", "homepage/index", "homepage/searchparking",
			"homepage/allstall", "homepage/parkingprice", "homepage/pictures", "center/version");

	static class User {
		String uid, phone, password, token, name = "酷停用户", img = "", sex = "1", autopay = "1", bankCard = "";
		String plateId = "", plateName = "", platePhone = "", plate = "";
		double account;
		Order pending; // the order the next homepage/pay pays
		List<Map<String, Object>> deals = new ArrayList<>();
	}

	static class Lot {
		String park_id, park_name, address, price, statue, type, type1;
		double latitude, longitude;
		List<String> pic;
		List<Stall> stalls, company;
	}

	/** A stall of a parking lot; company stalls also carry the company and their lock. */
	static class Stall {
		String id, name, type, company, mac, lock;
		boolean taken; // held by a car that did not book through the app
	}

	static class Community {
		String id, name;
		double latitude, longitude;
	}

	/** A user's own carport with its lock. statue: 0 unreviewed, 1 under review, 2 approved, 3 refused. */
	static class Carport {
		String id, owner, community, name, mac, num, type, address, user_name, statue;
		String pic = HOST + "/Uploads/seed/plan.png";
	}

	static class Share {
		String id, stall, telephone, name;
		long until; // 0 = permanent
	}

	/** A carport put up for rent: type 1 by the hour within a daily window, type 2 by the day for a date range. */
	static class Rent {
		String id, stall, price, renter;
		int type;
		long start, end;
		List<String> pics = new ArrayList<>();
	}

	/** type "1" parking-lot stall, "2" hourly shared carport, "3" date-range shared carport. */
	static class Order {
		String id, uid, type, name, num, logo, mac = "", lock = "", tel, park = "";
		double price, lat, lng, fee, paid;
		Lot lot;
		Stall stall;
		Rent rent;
		int state;
		long booked, start, stop;
	}

	static class Seed {
		String telephone;
		int version;
		List<User> users;
		List<Lot> lots;
		List<Community> communities;
		List<Carport> carports;
		List<Rent> rents;
	}

	static boolean started;
	static Seed seed;
	static List<User> users;
	static List<Carport> carports;
	static List<Rent> rents;
	static final List<Share> shares = new ArrayList<>();
	static final List<Order> orders = new ArrayList<>();
	static final List<String> feedback = new ArrayList<>();
	static final Map<String, String> codes = new HashMap<>(), pictures = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	static int next = 1000;
	static long shift;

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("replacement server on 127.0.0.1:80 (http) and :443 (https)");
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			load();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
			for (HttpServer s : new HttpServer[]{http, https}) {
				s.createContext("/", ReplacementServer::handle);
				s.start();
			}
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("the replacement server did not start", e);
		}
	}

	/** The last SMS code sent to a phone, or null. */
	public static synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** A user's balance in yuan. */
	public static synchronized double balance(String phone) {
		return byPhone(phone).account;
	}

	/** An order's state: booked, working, payable, done or cancelled (null if there is no such order). */
	public static synchronized String orderState(String orderId) {
		Order o = find(orders, x -> x.id.equals(orderId));
		return o == null ? null : STATES[o.state];
	}

	/** The feedback received (center/feedback), each as "phone: text", oldest first. */
	public static synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Moves the server's clock forward, so that parking time passes without waiting. */
	public static synchronized void advanceClock(long seconds) {
		shift += seconds;
	}

	static void load() throws IOException {
		try (InputStream in = ReplacementServer.class.getResourceAsStream("/seed.json")) {
			seed = GSON.fromJson(new InputStreamReader(in, UTF_8), Seed.class);
		}
		users = seed.users;
		carports = seed.carports;
		rents = seed.rents;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		for (Rent r : rents) { // seed times count from today 00:00
			r.start += c.getTimeInMillis() / 1000;
			r.end += c.getTimeInMillis() / 1000;
		}
		List<String> seen = new ArrayList<>(Collections.singletonList(new Carport().pic));
		for (Lot l : seed.lots) {
			seen.addAll(l.pic);
		}
		for (Carport p : carports) {
			seen.add(p.pic);
		}
		for (String u : seen) {
			files.put(u.substring(HOST.length()), png(u.hashCode() & 0xffffff));
		}
		byte[] apk = new byte[65536];
		RANDOM.nextBytes(apk);
		files.put("/download/keepcool.apk", apk);
	}

	static SSLContext ssl() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/server.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
		kmf.init(ks, pw);
		SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
		c.init(kmf.getKeyManagers(), null, null);
		// JSSE builds its table of EC groups once, from the first EC provider. Under Robolectric that is
		// Conscrypt, which fails on the binary curves and leaves JSSE broken; build the table without it.
		List<Provider> conscrypt = new ArrayList<>();
		for (Provider p : Security.getProviders()) {
			if (p.getClass().getName().startsWith("org.conscrypt.")) {
				conscrypt.add(p);
				Security.removeProvider(p.getName());
			}
		}
		try {
			c.createSSLEngine();
		} finally {
			for (int i = 0; i < conscrypt.size(); i++) {
				Security.insertProviderAt(conscrypt.get(i), i + 1);
			}
		}
		return c;
	}

	static byte[] png(int rgb) throws IOException {
		BufferedImage i = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[320 * 200];
		Arrays.fill(px, rgb);
		i.setRGB(0, 0, 320, 200, px, 0, 320);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(i, "png", out);
		return out.toByteArray();
	}

	static void handle(HttpExchange x) throws IOException {
		byte[] body = readAll(x.getRequestBody());
		String path = x.getRequestURI().getPath(), ct = x.getRequestHeaders().getFirst("Content-Type");
		String type = "application/json; charset=utf-8";
		int status = 200;
		byte[] out;
		synchronized (ReplacementServer.class) {
			if (x.getRequestMethod().equals("POST") && !(x instanceof HttpsExchange)) { // actions carry accounts and payments
				status = 403;
				out = "https only".getBytes(UTF_8);
				type = "text/plain";
			} else if (path.equals("/index.php")) {
				Map<String, String> p = form(x.getRequestURI().getRawQuery());
				boolean multipart = ct != null && ct.startsWith("multipart/");
				if (!multipart) {
					p.putAll(form(new String(body, UTF_8)));
				}
				String a = s(p, "r").replaceFirst("^default/", "");
				Object r = a.equals("homepage/pictures") && multipart ? upload(body, ct) : call(a, p);
				if (r instanceof String) {
					type = "text/html; charset=utf-8";
				}
				out = (r instanceof String ? (String) r : GSON.toJson(r)).getBytes(UTF_8);
			} else if (path.endsWith("/pingpp-php-master/pay.php")) {
				out = GSON.toJson(charge(new String(body, UTF_8))).getBytes(UTF_8);
			} else if (files.containsKey(path)) {
				out = files.get(path);
				type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				status = 404;
				out = "not found".getBytes(UTF_8);
				type = "text/plain";
			}
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> form(String s) {
		Map<String, String> p = new HashMap<>();
		if (s != null) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
				}
			}
		}
		return p;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A parameter; missing, empty and "null" are all "". */
	static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	static double d(Map<String, String> p, String key) {
		return Double.parseDouble(s(p, key));
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = m("state", 1, "message", "成功");
		m.putAll(m(kv));
		return m;
	}

	static Map<String, Object> fail(String message) {
		return m("state", 0, "message", message);
	}

	static <T> T find(List<T> list, java.util.function.Predicate<T> test) {
		return list.stream().filter(test).findFirst().orElse(null);
	}

	static User user(String uid) {
		return find(users, u -> u.uid.equals(uid));
	}

	static User byPhone(String phone) {
		return find(users, u -> u.phone.equals(phone));
	}

	static Lot lot(String id) {
		return find(seed.lots, l -> l.park_id.equals(id));
	}

	static Community community(String id) {
		return find(seed.communities, c -> c.id.equals(id));
	}

	static Carport carport(String id) {
		return find(carports, c -> c.id.equals(id));
	}

	static Rent rent(String id) {
		return find(rents, r -> r.id.equals(id));
	}

	static Order mine(User u, String id) {
		return find(orders, o -> o.uid.equals(u.uid) && o.id.equals(id));
	}

	/** The user's unfinished order (booked, in use or waiting for payment), or null. */
	static Order current(User u) {
		return find(orders, o -> o.uid.equals(u.uid) && o.state < DONE);
	}

	static boolean free(Stall t) {
		return !t.taken && find(orders, o -> o.stall == t && o.state < DONE) == null;
	}

	static boolean taken(Rent r) {
		return r.type == 2 ? r.renter != null && r.end > now() : find(orders, o -> o.rent == r && o.state < DONE) != null;
	}

	static boolean active(Share h) {
		return h.until == 0 || h.until > now();
	}

	static String id() {
		return String.valueOf(next++);
	}

	static long now() {
		return System.currentTimeMillis() / 1000 + shift;
	}

	static String time(long sec, String format) {
		return sec == 0 ? "" : new SimpleDateFormat(format).format(new Date(sec * 1000));
	}

	static String money(double yuan) {
		return String.format("%.2f", yuan);
	}

	static int dist(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180;
		double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return (int) Math.round(12742000 * Math.asin(Math.sqrt(a)));
	}

	/** Page n (1-based, 10 a page) of a list. */
	static List<?> page(List<?> list, Map<String, String> p) {
		int n = s(p, "page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(s(p, "page")));
		return list.subList(Math.min(list.size(), (n - 1) * 10), Math.min(list.size(), n * 10));
	}

	static void deal(User u, int type, double amount, String name) {
		u.deals.add(0, m("type", type, "amount", money(amount), "time", time(now(), "yyyy-MM-dd HH:mm"), "name", name));
	}

	/** The fee of an order: the price per hour for every hour begun, at least one. */
	static double fee(Order o, long end) {
		return Math.max(1, (end - o.start + 3599) / 3600) * o.price;
	}

	/** Pays an amount of an order from the balance; an order waiting for payment is then done. */
	static void settle(User u, Order o, double amount) {
		u.account -= amount;
		o.paid += amount;
		deal(u, 1, amount, o.name);
		if (o.state == PAYABLE) {
			o.state = DONE;
		}
	}

	static Order order(User u, String type, String name, double price) {
		Order o = new Order();
		o.id = id();
		o.uid = u.uid;
		o.type = type;
		o.name = name;
		o.price = price;
		o.booked = now();
		o.tel = seed.telephone;
		orders.add(o);
		return o;
	}

	static Order rentOrder(User u, Rent r, String type) {
		Carport c = carport(r.stall);
		Community cm = community(c.community);
		Order o = order(u, type, c.address + " " + c.num, Double.parseDouble(r.price));
		o.rent = r;
		o.num = c.num;
		o.logo = r.pics.isEmpty() ? c.pic : r.pics.get(0);
		o.mac = c.mac;
		o.lock = user(c.owner).phone;
		o.tel = o.lock;
		o.lat = cm == null ? 0 : cm.latitude;
		o.lng = cm == null ? 0 : cm.longitude;
		return o;
	}

	static Map<String, Object> orderJson(Order o) {
		long end = o.stop != 0 ? o.stop : now();
		String endTime = o.stop != 0 ? time(o.stop, "yyyy-MM-dd HH:mm") : o.rent != null ? time(o.rent.end, "HH:mm") : "";
		return m("orderform_id", o.id, "order_id", o.id, "order_type", o.type.equals("1") ? "1" : "2", "order_name", o.name,
				"logo", o.logo, "stall_num", o.num, "park_id", o.park, "start_time", time(o.start != 0 ? o.start : o.booked, "yyyy-MM-dd HH:mm"),
				"end_time", endTime, "money", money(o.price), "cal", o.state == BOOKED ? "1" : "0", "payable", o.state == PAYABLE ? "1" : "0",
				"amount", money(o.state == PAYABLE ? o.fee : o.start == 0 ? 0 : Math.max(0, fee(o, end) - o.paid)),
				"totall_time", o.start == 0 ? "" : (end - o.start) / 3600 + "小时" + (end - o.start) % 3600 / 60 + "分钟",
				"own_telephone", o.tel, "Physical_Address", o.mac, "lock", o.lock, "longitude", String.valueOf(o.lng), "latitude", String.valueOf(o.lat));
	}

	static Map<String, Object> lotJson(Lot l, double lat, double lng) {
		long free = l.stalls.stream().filter(ReplacementServer::free).count();
		return m("park_id", l.park_id, "park_name", l.park_name, "longitude", String.valueOf(l.longitude), "latitude", String.valueOf(l.latitude),
				"price", l.price, "distance", dist(lat, lng, l.latitude, l.longitude), "statue", l.statue.equals("1") && free == 0 ? "3" : l.statue,
				"type", l.type, "availble", String.valueOf(free), "address", l.address);
	}

	/** A rental as CarPortDetailBean; center/rentlist wants its times as Unix seconds. */
	static Map<String, Object> rentJson(Rent r, double lat, double lng, boolean unix) {
		Carport c = carport(r.stall);
		Community cm = community(c.community);
		String f = r.type == 1 ? "HH:mm" : "yyyy-MM-dd", start = time(r.start, f), end = time(r.end, f);
		return m("rent_id", r.id, "stall_id", c.id, "stall_address", c.address + " " + c.num, "parking_name", c.name, "parking_address", c.address,
				"stall_type", c.type, "type", r.type, "support_type", String.valueOf(r.type), "stall_state", taken(r) ? "1" : "0",
				"price", r.price, "start_time", unix ? r.start : start, "end_time", unix ? r.end : end, "useful", (r.type == 1 ? "每天 " : "") + start + "-" + end,
				"distance", cm == null ? 0 : dist(lat, lng, cm.latitude, cm.longitude), "stall_lock", c.mac, "stall_code", c.num,
				"longitude", cm == null ? "" : String.valueOf(cm.longitude), "latitude", cm == null ? "" : String.valueOf(cm.latitude));
	}

	static Map<String, Object> carportJson(Carport c, int type, String shareId) {
		return m("individual_stall_id", c.id, "type", type, "statue", c.statue, "state", c.statue, "stall_name", c.name, "Physical_Address", c.mac,
				"lock_id", user(c.owner).phone, "stall_num", c.num, "address", c.address, "share_id", shareId);
	}

	static Object call(String a, Map<String, String> p) {
		try {
			User u = null;
			if (!OPEN.contains(a)) {
				u = user(s(p, "uid"));
				if (u == null || u.token == null || !u.token.equals(s(p, "token"))) {
					return fail("登录已失效，请重新登录");
				}
			}
			return route(a, p, u);
		} catch (RuntimeException e) {
			return fail("参数错误");
		}
	}

	static Object route(String a, Map<String, String> p, User u) {
		switch (a) {
			case "login/sendcode": {
				String tel = s(p, "telephone");
				if (!tel.matches("1\\d{10}")) {
					return fail("请输入正确的手机号");
				} else if (s(p, "type").equals("1") && byPhone(tel) != null) {
					return fail("该手机号已注册");
				} else if (s(p, "type").equals("2") && byPhone(tel) == null) {
					return fail("该手机号未注册");
				}
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				codes.put(tel, code);
				System.out.println("SMS code for " + tel + ": " + code); // the text message the phone would get
				return ok("message", "发送成功", "code", code);
			}
			case "login/register":
			case "login/findpassword": {
				String tel = s(p, "telephone"), pw = s(p, "password");
				boolean register = a.equals("login/register");
				User v = byPhone(tel);
				if (register ? v != null : v == null) {
					return fail(register ? "该手机号已注册" : "该手机号未注册");
				} else if (!s(p, "code").equals(codes.get(tel))) {
					return fail("验证码错误");
				} else if (pw.length() < 6 || pw.length() > 20) {
					return fail("密码为6-20位");
				} else if (!pw.equals(s(p, "repassword"))) {
					return fail("两次输入的密码不一致");
				}
				if (register) {
					v = new User();
					v.uid = id();
					v.phone = tel;
					users.add(v);
				}
				v.password = pw;
				codes.remove(tel);
				return ok("message", register ? "注册成功" : "密码修改成功");
			}
			case "login/login": {
				User v = byPhone(s(p, "telephone"));
				if (v == null || !v.password.equals(s(p, "password"))) {
					return fail("手机号或密码错误");
				}
				v.token = UUID.randomUUID().toString().replace("-", "");
				Order o = current(v);
				return ok("message", "登录成功", "uid", v.uid, "token", v.token, "name", v.name, "img", v.img, "sex", v.sex, "autopay", v.autopay,
						"account", money(v.account), "order", o == null ? "0" : o.id,
						"company_stall_id", o != null && o.stall != null && o.stall.company != null ? o.stall.id : "");
			}
			case "login/servertelephone":
				return ok("telephone", seed.telephone);
			case "login/order": {
				Order o = current(u);
				Rent r = rent(s(p, "rent_id"));
				return ok("order", o == null ? "0" : o.id, "ordertype", r != null && taken(r) ? "1" : "0");
			}
			case "login/registerAgreement": {
				String[] titles = {"注册协议", "车位审核协议", "新手须知", "关于我们"};
				String[] texts = {"注册即表示您同意按本协议使用酷停的停车位预订与共享服务，并对账号下的操作负责。",
						"提交审核即表示您确认该车位及车锁归您所有或已获授权，审核通过后可分享和出租。",
						"在地图上找到停车场，查看详情后预约车位；到达后在我的订单中控制车锁，离开时结算。",
						"酷停：停车位预订与共享。"};
				int t = Math.max(1, Math.min(4, Integer.parseInt(s(p, "type")))) - 1;
				return html(titles[t], "<p>" + texts[t] + "</p>");
			}
			case "homepage/parkingprice": {
				Lot l = lot(s(p, "park_id"));
				if (l == null) {
					return html("收费标准", "<p>停车场不存在</p>");
				}
				return html(l.park_name + " 收费标准", "<table><tr><td>白天 08:00-20:00</td><td>" + l.price + "元/小时</td></tr><tr><td>夜间 20:00-08:00</td><td>"
						+ l.price + "元/小时</td></tr></table><p>不足一小时按一小时计。</p>");
			}
			case "homepage/index":
			case "homepage/searchparking": {
				double lat = d(p, "latitude"), lng = d(p, "longitude");
				String name = s(p, "name");
				List<Map<String, Object>> list = new ArrayList<>();
				for (Lot l : seed.lots) {
					if (l.park_name.contains(name) || l.address.contains(name)) {
						list.add(lotJson(l, lat, lng));
					}
				}
				list.sort(Comparator.comparingInt(x -> (Integer) x.get("distance")));
				return ok("list", list);
			}
			case "homepage/parkingdetail": {
				Lot l = lot(s(p, "park_id"));
				if (l == null) {
					return fail("停车场不存在");
				}
				List<Object> cs = new ArrayList<>();
				for (Stall c : l.company) {
					if (free(c)) {
						cs.add(m("company_stall_id", c.id, "cmmpany_stall_name", c.name, "company_type", c.type));
					}
				}
				return ok("address", l.address, "amount", String.valueOf(l.stalls.size()), "availble", lotJson(l, 0, 0).get("availble"),
						"type", l.type1, "type1", l.type1, "pic", l.pic, "company_stall", cs);
			}
			case "homepage/allstall":
			case "homepage/companystall": {
				Lot l = lot(s(p, "park_id"));
				if (l == null) {
					return fail("停车场不存在");
				}
				boolean co = a.equals("homepage/companystall");
				List<Object> list = new ArrayList<>();
				for (Stall t : co ? l.company : l.stalls) {
					if (free(t)) {
						list.add(co ? m("company_stall_id", t.id, "company_type", t.type, "cmmpany_stall_name", t.name)
								: m("stall_id", t.id, "stall_type", t.type, "stall_name", t.name));
					}
				}
				return ok("list", list);
			}
			case "homepage/prparkstall":
			case "homepage/prcompanystall": {
				Lot l = lot(s(p, "park_id"));
				boolean co = a.equals("homepage/prcompanystall");
				String sid = s(p, co ? "company_stall_id" : "stall_id");
				if (l == null) {
					return fail("停车场不存在");
				} else if (!co && !l.statue.equals("1")) {
					return fail("该停车场暂不能预订");
				} else if (current(u) != null) {
					return fail("您有未完成的订单，不能预订");
				}
				Stall t = find(co ? l.company : l.stalls, x -> sid.isEmpty() ? free(x) : x.id.equals(sid));
				if (t == null) {
					return fail(sid.isEmpty() ? "车位已满" : "车位不存在");
				} else if (!free(t)) {
					return fail("该车位已被预订");
				}
				Order o = order(u, "1", l.park_name, Double.parseDouble(l.price));
				o.lot = l;
				o.stall = t;
				o.park = l.park_id;
				o.num = t.name;
				o.logo = l.pic.isEmpty() ? "" : l.pic.get(0);
				o.mac = co ? t.mac : "";
				o.lock = co ? t.lock : "";
				o.lat = l.latitude;
				o.lng = l.longitude;
				return ok("message", "预定成功", "order_id", o.id);
			}
			case "homepage/carid":
				return ok("license_id", u.plateId, "license_name", u.plateName, "phone", u.platePhone, "license_telephone", u.platePhone, "license", u.plate);
			case "homepage/binding":
				if (s(p, "license").isEmpty()) {
					return fail("请输入车牌号");
				}
				u.plateId = id();
				u.plateName = s(p, "license_name");
				u.platePhone = s(p, "license_telephone");
				u.plate = s(p, "license");
				return ok("message", "绑定成功", "license_id", u.plateId);
			case "homepage/lockdetail": {
				Rent r = rent(s(p, "rent_id"));
				if (r == null) {
					return fail("该车位已取消出租");
				}
				List<Object> list = new ArrayList<>();
				for (String x : r.pics.isEmpty() ? Collections.singletonList(carport(r.stall).pic) : r.pics) {
					list.add(m("pictures", x));
				}
				return ok("list", list);
			}
			case "homepage/locksearch": {
				double lat = d(p, "latitude"), lng = d(p, "longitude");
				String name = s(p, "name");
				List<Map<String, Object>> list = new ArrayList<>();
				for (Rent r : rents) {
					Carport c = carport(r.stall);
					Community cm = community(c.community);
					if (!taken(r) && (c.name + c.address + (cm == null ? "" : cm.name)).contains(name)) {
						list.add(rentJson(r, lat, lng, false));
					}
				}
				list.sort(Comparator.comparingInt(x -> (Integer) x.get("distance")));
				return ok("list", page(list, p));
			}
			case "homepage/rentdetail": {
				Carport c = carport(s(p, "individual_stall_id"));
				if (c == null || !c.owner.equals(u.uid) || !c.statue.equals("2")) {
					return fail("该车位未通过审核");
				} else if (find(rents, r -> r.stall.equals(c.id)) != null) {
					return fail("该车位已在出租中");
				}
				Rent r = new Rent();
				r.id = id();
				r.stall = c.id;
				r.type = Integer.parseInt(s(p, "type"));
				r.price = String.valueOf(Double.parseDouble(s(p, "price"))).replaceAll("\\.0$", "");
				r.start = Long.parseLong(s(p, "start_time"));
				r.end = Long.parseLong(s(p, "end_time"));
				if (r.end <= r.start) {
					return fail("结束时间必须晚于开始时间");
				}
				for (String x : s(p, "pics").split(",")) {
					if (pictures.containsKey(x)) {
						r.pics.add(pictures.get(x));
					}
				}
				rents.add(r);
				return ok("message", "发布成功", "rent_id", r.id);
			}
			case "homepage/orderform": {
				Order o = find(orders, x -> x.uid.equals(u.uid) && x.state == BOOKED);
				return o == null ? ok("message", "暂无预订") : ok("list", orderJson(o));
			}
			case "homepage/workingorder": {
				Order o = find(orders, x -> x.uid.equals(u.uid) && (x.state == WORKING || x.state == PAYABLE));
				return o == null ? ok("message", "暂无正在使用的订单") : ok("list", orderJson(o));
			}
			case "homepage/alreadyorder": {
				List<Object> list = new ArrayList<>();
				for (Order o : orders) {
					if (o.uid.equals(u.uid) && o.state == DONE) {
						Map<String, Object> m = orderJson(o);
						m.put("type", o.type.equals("3") ? 2 : 1);
						m.put("amount", money(o.paid));
						m.put("start_time", String.valueOf(o.start));
						m.put("end_time", String.valueOf(o.stop));
						list.add(0, m);
					}
				}
				return ok("list", list);
			}
			case "homepage/individual_stall_del": {
				Order o = mine(u, s(p, "order_id"));
				if (o == null || o.state != BOOKED) {
					return fail("该订单不能取消");
				}
				o.state = CANCELLED;
				if (o.paid > 0) {
					u.account += o.paid;
					deal(u, 2, o.paid, "退款：" + o.name);
				}
				return ok("message", "取消订单成功");
			}
			case "homepage/orderstart": {
				Order o = s(p, "order_id").isEmpty() ? find(orders, x -> x.uid.equals(u.uid) && x.state == BOOKED) : mine(u, s(p, "order_id"));
				if (o == null || o.state != BOOKED) {
					return fail("没有可开始的订单");
				}
				o.state = WORKING;
				o.start = now();
				return ok("message", "开始计时");
			}
			case "homepage/orderstop": {
				Order o = s(p, "order_id").isEmpty() ? find(orders, x -> x.uid.equals(u.uid) && x.state == WORKING) : mine(u, s(p, "order_id"));
				if (o == null || o.state != WORKING) {
					return fail("订单尚未开始");
				}
				o.stop = now();
				o.fee = Math.max(0, fee(o, o.stop) - o.paid);
				o.state = PAYABLE;
				if (u.autopay.equals("0") && u.account >= o.fee) { // "0" = auto-pay on, as MyPlateNumberActivity sets it
					settle(u, o, o.fee);
				}
				return ok("message", "停车结束", "amount", o.fee, "account", u.account);
			}
			case "other/clientpay": {
				Order o = mine(u, s(p, "order_id"));
				if (o == null || o.state != PAYABLE) {
					return fail("该订单无需支付");
				}
				u.pending = o;
				return ok("amount", o.fee, "account", u.account);
			}
			case "homepage/prorderindivalstall":
			case "homepage/monthrent": {
				Rent r = rent(s(p, "rent_id"));
				boolean month = a.equals("homepage/monthrent");
				if (r == null || r.type != (month ? 2 : 1)) {
					return fail("该车位已取消出租");
				} else if (taken(r)) {
					return fail("对不起，该车位已被预订");
				} else if (current(u) != null) {
					return fail("对不起，您有未完成的订单，不能预订");
				} else if (carport(r.stall).owner.equals(u.uid)) {
					return fail("不能预订自己的车位");
				}
				Order o = rentOrder(u, r, month ? "3" : "2");
				if (month) { // rented from now to the end of the range, paid by the day
					r.renter = u.uid;
					o.state = PAYABLE;
					o.start = Math.max(now(), r.start);
					o.stop = r.end;
					o.fee = Math.max(1, (r.end - now()) / 86400) * o.price;
				}
				u.pending = o;
				return ok("amount", month ? o.fee : 0, "account", u.account, "order_id", o.id);
			}
			case "homepage/pay": {
				Order o = u.pending;
				if (o == null || o.state >= DONE) {
					return fail("没有待支付的订单");
				}
				double amount = o.state == PAYABLE ? o.fee : d(p, "money");
				if (amount > u.account) {
					return fail("余额不足");
				}
				u.pending = null;
				settle(u, o, amount);
				return ok("message", "支付成功", "amount", amount, "account", u.account);
			}
			case "center/autopay":
				u.autopay = s(p, "autopay");
				return ok("message", "设置成功");
			case "center/delcarnum":
				if (u.plateId.isEmpty() || !u.plateId.equals(s(p, "license_id"))) {
					return fail("车牌不存在");
				}
				u.plateId = u.plateName = u.platePhone = u.plate = "";
				return ok("message", "解除绑定成功");
			case "center/seting":
				if (p.containsKey("img")) {
					if (!pictures.containsKey(s(p, "img"))) {
						return fail("图片不存在");
					}
					u.img = pictures.get(s(p, "img"));
				}
				if (p.containsKey("sex")) {
					u.sex = s(p, "sex");
				}
				if (p.containsKey("name")) {
					u.name = s(p, "name");
				}
				return ok("message", "修改成功", "img", u.img);
			case "center/rentlist": {
				List<Object> l1 = new ArrayList<>(), l2 = new ArrayList<>();
				for (Rent r : rents) {
					if (carport(r.stall).owner.equals(u.uid)) {
						(r.type == 1 ? l1 : l2).add(rentJson(r, Double.NaN, Double.NaN, true)); // no position sent: distance 0
					}
				}
				return ok("list1", l1, "list2", l2);
			}
			case "center/rentdel": {
				Rent r = rent(s(p, "rent_id"));
				if (r == null || !carport(r.stall).owner.equals(u.uid)) {
					return fail("出租信息不存在");
				} else if (taken(r)) {
					return fail("该车位正在出租中，不能取消");
				}
				rents.remove(r);
				return ok("message", "取消出租成功");
			}
			case "center/feedback":
				if (s(p, "content").isEmpty()) {
					return fail("请输入反馈内容");
				}
				feedback.add(u.phone + ": " + s(p, "content"));
				return ok("message", "提交成功");
			case "center/version":
				return Integer.parseInt(s(p, "version")) < seed.version ? ok("message", "有新版本", "content", HOST + "/download/keepcool.apk")
						: m("state", 2, "message", "已是最新版本");
			case "center/havepassstall": {
				List<Object> list = new ArrayList<>();
				for (Carport c : carports) {
					if (c.owner.equals(u.uid) && c.statue.equals("2")) {
						list.add(m("individual_stall_id", c.id, "individul_stall_address", c.address + " " + c.num, "individual_stall_type", c.type,
								"individual_stall_pic", c.pic));
					}
				}
				return ok("havepass_individual_stall", list);
			}
			case "center/addmoney":
			case "center/withdrew": {
				double amount = d(p, "amount");
				boolean add = a.equals("center/addmoney");
				if (amount <= 0) {
					return fail("请输入正确的金额");
				} else if (!add && u.bankCard.isEmpty()) {
					return fail("请先绑定银行卡");
				} else if (!add && amount > u.account) {
					return fail("余额不足");
				}
				u.account += add ? amount : -amount;
				deal(u, add ? 3 : 4, amount, add ? "充值" : "提现到银行卡");
				return ok("message", add ? "充值成功" : "提现申请已提交", "amount", u.account, "account", u.account);
			}
			case "center/boundbanckcard":
				if (s(p, "bankCard").length() < 12) {
					return fail("请输入正确的银行卡号");
				}
				u.bankCard = s(p, "bankCard");
				return ok("message", "绑定成功");
			case "center/delbanckcard":
				if (u.bankCard.isEmpty()) {
					return fail("您还没有绑定银行卡");
				}
				u.bankCard = "";
				return ok("message", "解绑成功");
			case "center/dealdetail":
				return ok("list", u.deals);
			case "center/message": {
				boolean mineToOthers = s(p, "type").equals("1");
				List<Object> list = new ArrayList<>();
				for (Share h : shares) {
					Carport c = carport(h.stall);
					if (active(h) && (mineToOthers ? c.owner.equals(u.uid) : h.telephone.equals(u.phone))) {
						User w = mineToOthers ? byPhone(h.telephone) : user(c.owner);
						list.add(m("img", w == null ? "" : w.img, "username", mineToOthers ? h.name : w.name, "address", c.address + " " + c.num,
								"telephone", mineToOthers ? h.telephone : w.phone, "lock_id", c.id));
					}
				}
				return ok("list", list);
			}
			case "stall/individuallist": {
				List<Object> l1 = new ArrayList<>(), l2 = new ArrayList<>(), l3 = new ArrayList<>();
				for (Carport c : carports) {
					if (c.owner.equals(u.uid)) {
						l1.add(carportJson(c, 1, ""));
					}
				}
				for (Rent r : rents) {
					if (u.uid.equals(r.renter) && taken(r)) {
						l2.add(carportJson(carport(r.stall), 2, ""));
					}
				}
				for (Share h : shares) {
					if (h.telephone.equals(u.phone) && active(h)) {
						l3.add(carportJson(carport(h.stall), 3, h.id));
					}
				}
				return ok("list1", l1, "list2", l2, "list3", l3);
			}
			case "stall/companylist": {
				Order o = current(u);
				if (o == null || o.stall == null || o.stall.company == null) {
					return ok("message", "暂无单位车位", "company_name", "", "park_address", "", "stall_name", "", "Physical_Address", "");
				}
				Stall c = o.stall;
				return ok("company_name", c.company, "park_address", o.lot.park_name + " " + o.lot.address, "stall_name", c.name, "stall_type", c.type,
						"stall_id", c.id, "Physical_Address", c.mac, "stall_lock", c.lock);
			}
			case "stall/addstall": {
				String mac = s(p, "lock_id");
				if (mac.isEmpty()) {
					return fail("请输入车锁ID");
				} else if (find(carports, c -> c.mac.equalsIgnoreCase(mac)) != null) {
					return fail("该车锁已被绑定");
				}
				Carport c = new Carport();
				c.id = id();
				c.owner = u.uid;
				c.mac = mac;
				c.type = s(p, "type").isEmpty() ? "2" : s(p, "type");
				c.user_name = s(p, "user_name");
				c.name = s(p, "name");
				c.num = s(p, "num");
				c.address = s(p, "address");
				c.statue = "0";
				Community cm = find(seed.communities, x -> c.address.contains(x.name));
				c.community = cm == null ? null : cm.id;
				carports.add(c);
				return ok("message", "添加成功", "individual_stall_id", c.id);
			}
			case "stall/checkinformation": {
				Carport c = carport(s(p, "stall_id"));
				if (c == null || !c.owner.equals(u.uid)) {
					return fail("车位不存在");
				}
				c.statue = "2"; // there is no reviewer here: submitting approves
				return ok("message", "提交成功");
			}
			case "stall/delinstall": {
				Carport c = carport(s(p, "individual_stall_id"));
				if (c == null || !c.owner.equals(u.uid)) {
					return fail("车位不存在");
				} else if (find(rents, r -> r.stall.equals(c.id) && taken(r)) != null) {
					return fail("该车位正在出租中，不能解除绑定");
				}
				carports.remove(c);
				shares.removeIf(h -> h.stall.equals(c.id));
				rents.removeIf(r -> r.stall.equals(c.id));
				return ok("message", "解除绑定成功");
			}
			case "stall/share": {
				Carport c = carport(s(p, "individual_stall_id"));
				String tel = s(p, "telephone");
				int type = Integer.parseInt(s(p, "type"));
				if (c == null || !c.owner.equals(u.uid)) {
					return fail("车位不存在");
				} else if (!tel.matches("1\\d{10}")) {
					return fail("请输入正确的手机号");
				} else if (tel.equals(u.phone)) {
					return fail("不能分享给自己");
				} else if (find(shares, h -> h.stall.equals(c.id) && h.telephone.equals(tel) && active(h)) != null) {
					return fail("已分享给该用户");
				}
				Share h = new Share();
				h.id = id();
				h.stall = c.id;
				h.telephone = tel;
				h.name = s(p, "name");
				h.until = type <= 1 ? 0 : now() + (type - 1) * 86400L;
				shares.add(h);
				return ok("message", "分享成功");
			}
			case "stall/sharelist": {
				Carport c = carport(s(p, "individual_stall_id"));
				if (c == null || !c.owner.equals(u.uid)) {
					return fail("车位不存在");
				}
				List<Object> list = shares.stream().filter(h -> h.stall.equals(c.id) && active(h))
						.map(h -> m("share_id", h.id, "share_name", h.name, "share_telephone", h.telephone)).collect(Collectors.toList());
				return ok("list", list);
			}
			case "stall/delshare":
			case "stall/delusershare": {
				boolean owner = a.equals("stall/delshare");
				Share h = find(shares, x -> x.id.equals(s(p, "share_id")) && (owner ? carport(x.stall).owner.equals(u.uid) : x.telephone.equals(u.phone)));
				if (h == null) {
					return fail("分享不存在");
				}
				shares.remove(h);
				return ok("message", owner ? "已解除授权" : "已删除");
			}
			case "kt/communitylist":
			case "kt/communityprice": {
				double lat = d(p, "latitude"), lng = d(p, "longitude");
				List<Map<String, Object>> list = new ArrayList<>();
				for (Community cm : seed.communities) {
					List<Rent> shared = rents.stream().filter(r -> cm.id.equals(carport(r.stall).community)).collect(Collectors.toList());
					if (shared.isEmpty()) {
						continue;
					}
					List<Rent> free = shared.stream().filter(r -> !taken(r))
							.sorted(Comparator.comparingDouble(r -> Double.parseDouble(r.price))).collect(Collectors.toList());
					// the row shows the cheapest free carport, or one of the community's when none is free
					Map<String, Object> shown = rentJson(free.isEmpty() ? shared.get(0) : free.get(0), lat, lng, false);
					list.add(m("community", cm.id, "community_name", cm.name, "distance", dist(lat, lng, cm.latitude, cm.longitude),
							"price", free.isEmpty() ? "0" : free.get(0).price, "stall_num", String.valueOf(free.size()),
							"latitude", String.valueOf(cm.latitude), "longitude", String.valueOf(cm.longitude),
							"stall_address", shown.get("stall_address"), "stall_type", shown.get("stall_type"), "type", shown.get("type"),
							"start_time", shown.get("start_time"), "end_time", shown.get("end_time")));
				}
				Comparator<Map<String, Object>> near = Comparator.comparingInt(x -> (Integer) x.get("distance"));
				Comparator<Map<String, Object>> cheap = Comparator.<Map<String, Object>, Boolean>comparing(x -> x.get("stall_num").equals("0"))
						.thenComparingDouble(x -> Double.parseDouble((String) x.get("price")));
				list.sort(a.equals("kt/communityprice") ? cheap.thenComparing(near) : near);
				return ok("list", page(list, p));
			}
			case "kt/indivalstall": {
				Community cm = community(s(p, "community_id"));
				int type = Integer.parseInt(s(p, "type"));
				if (cm == null) {
					return fail("小区不存在");
				}
				List<Object> list = new ArrayList<>();
				for (Rent r : rents) {
					if (r.type == type && cm.id.equals(carport(r.stall).community) && !taken(r)) {
						list.add(rentJson(r, cm.latitude, cm.longitude, false));
					}
				}
				return ok("list", page(list, p));
			}
			default:
				return fail("接口不存在");
		}
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	/** homepage/pictures: keeps the multipart part named "file" and serves it back under the returned URL. */
	static Map<String, Object> upload(byte[] body, String contentType) {
		String boundary = "\r\n--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String s = new String(body, ISO_8859_1);
		int i = s.indexOf("name=\"file\"");
		if (i < 0) {
			return fail("请选择图片");
		}
		int from = s.indexOf("\r\n\r\n", i) + 4, to = s.indexOf(boundary, from);
		if (from < 4 || to < 0) {
			return fail("上传失败");
		}
		String id = id(), url = HOST + "/Uploads/Picture/" + id + ".jpg";
		files.put(url.substring(HOST.length()), Arrays.copyOfRange(body, from, to));
		pictures.put(id, url);
		return ok("message", "上传成功", "id", id, "pic", url);
	}

	/** pay.php: a Ping++ charge object made from the request {channel, amount (fen), subject, body}. */
	static Map<String, Object> charge(String json) {
		try {
			Map<?, ?> q = GSON.fromJson(json, Map.class);
			long amount = ((Number) q.get("amount")).longValue();
			String id = "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
			// Unlike a charge Ping++ creates, whose credential carries the chosen channel's
			// payment parameters, the credential here holds only an order_no keyed by the channel
			// name. Nothing is registered with Ping++, and any channel value is accepted, where
			// Ping++ answers an unknown channel with an invalid_request_error.
			return m("id", id, "object", "charge", "created", now(), "livemode", false, "paid", false, "refunded", false, "app", "app_keepcool",
					"channel", q.get("channel"), "order_no", "KC" + id(), "client_ip", "127.0.0.1", "amount", amount, "amount_settle", amount,
					"currency", "cny", "subject", q.get("subject"), "body", q.get("body"), "time_expire", now() + 7200, "amount_refunded", 0,
					"metadata", m(), "extra", m(), "credential", m("object", "credential", String.valueOf(q.get("channel")), m("order_no", id)));
		} catch (RuntimeException e) {
			return m("error", m("type", "invalid_request_error", "message", "请求格式错误"));
		}
	}
}
