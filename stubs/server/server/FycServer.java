/*
 * Stand-in for the app's backend, which can't be had: the API host (http.RequestUrl, api.fyc.example),
 * the image upload host (app.imagehost.example) and the image host (img.imagehost.example).
 * It keeps API clients and tokens, users and passports, departments and balances, orders,
 * releases and images, cars by VIN and an ID-card register in memory and computes every answer from
 * the request (a photo's VIN or ID number is read from the text printed in it), in the envelopes
 * that cn.melrivio.fyc.http.HttpToolkit parses. It listens on 127.0.0.1:80; stubs/hosts maps the
 * host names there, and the Host header picks the host. One small method per path (see the
 * constructor).
 */
package server;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Wire.Call;
import server.Wire.Reply;

import static server.Wire.obj;

public final class FycServer implements HttpHandler {

	static final String API = "api.fyc.example";
	static final String IMAGE_UPLOAD = "app.imagehost.example";
	static final String IMAGE = "img.imagehost.example";

	/**
	 * System property holding the HttpContext of the running server. Robolectric loads test
	 * classes once per sandbox, so several copies of this class may share the one port 80: the
	 * copy that calls start() last takes the context over.
	 */
	private static final String CONTEXT_KEY = "fyc.stub.server.context";

	private static FycServer instance;

	public static final class Dept {
		public final int id;
		public final String name;
		public final String payAccountId;
		public double balance;

		Dept(int id, String name) {
			this.id = id;
			this.name = name;
			this.payAccountId = "PA" + id;
		}
	}

	public static final class User {
		public final String account;
		/** md5 of the password, as cn.melrivio.fyc.util.MD5 makes it (and LoginTask sends it as passwd). */
		public String md5;
		public String realName, mobile;
		public int roleId = 1, province, city;
		public Dept dept;
		/** Last checker_status sent by ORDER_BUSY. */
		public String checkerStatus = "";
		/** Sent as "permisssions" by GET_USER_INFO, e.g. "check.all". */
		public final Map<String, String> permissions = new LinkedHashMap<String, String>();

		User(String account) {
			this.account = account;
		}
	}

	public static final class Order {
		public final String no;
		public final int id;
		public final String checker;
		public String customer, customerMobile, address, plate;
		public String carName = "", checkType = "4", systemType = "4", systemTypeCap = "金融检测", source = "platform";
		/** Appointment, epoch ms. */
		public long checkTime = System.currentTimeMillis() + 2 * 3600 * 1000L;
		/** Report id (order_car_condition_id), 0 until a report exists. */
		public long conditionId;
		/** 1 new, 3 disabled, 5 inspection started, 6/8 report on the server, 2 done. */
		public int status = 1;
		public int onSale;
		public boolean closed;
		public String closeReason = "";
		/** Operation log: {id, op_reason, op_user_name, create_time (s)}. */
		public final List<Map<String, Object>> log = new ArrayList<Map<String, Object>>();

		Order(int id, String checker) {
			this.id = id;
			this.no = "FYC" + id;
			this.checker = checker;
		}

		void log(String reason, String who) {
			log.add(obj("id", String.valueOf(log.size() + 1), "op_reason", reason, "op_user_name", who,
					"create_time", String.valueOf(System.currentTimeMillis() / 1000)));
		}

		/** The list item that GetOrderCompleteListTask and GetOrderBeenCompleteListTask read. */
		Map<String, Object> json() {
			long minutes = (checkTime - System.currentTimeMillis()) / 60000;
			String countDown = minutes <= 0 ? "-1" : minutes > 60 ? minutes / 60 + "H" : minutes + "M";
			return obj("order_order_no", no, "order_id", id, "order_status", status,
					"order_user_name", customer, "order_user_mobile", customerMobile,
					"order_check_address", address, "order_car_number", plate, "order_car_name", carName,
					"order_check_type", checkType, "order_system_type", systemType,
					"order_system_type_cap", systemTypeCap, "order_order_source", source,
					"order_car_condition_id", conditionId, "order_check_time", checkTime,
					"order_count_down", countDown, "order_on_sale", onSale);
		}
	}

	/** A car known by its VIN: first registration, its models' configuration and 4S service records. */
	public static final class Vehicle {
		public final String vin;
		/** First registration, epoch s ("" unknown). */
		public String register = "";
		/** Each model this VIN may be: its configuration (the ConfigItem keys of GET_VIN_MSG). */
		public final List<Map<String, Object>> configs = new ArrayList<Map<String, Object>>();
		/** Each model's full configuration: group title -> values (GET_CAR_INFO_VIN). */
		public final List<Map<String, List<String>>> details = new ArrayList<Map<String, List<String>>>();
		/** 4S service records, one line each. */
		public final List<String> serviceRecords = new ArrayList<String>();

		Vehicle(String vin) {
			this.vin = vin;
		}
	}

	private static final class Fail extends Exception {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private interface Route {
		Reply answer(Call c);
	}

	/** An endpoint's data; the envelope is added by a() or b(). */
	private interface Data {
		Object answer(Call c) throws Fail;
	}

	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, String> apiSecrets = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> passports = new HashMap<String, String>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, Dept> depts = new LinkedHashMap<String, Dept>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, byte[]> downloads = new HashMap<String, byte[]>();
	private Map<String, Object> release;
	private final Map<String, Vehicle> vehicles = new HashMap<String, Vehicle>();
	private final Map<String, String> people = new HashMap<String, String>();
	/** The VIN whose 4S records each order has queried. */
	private final Map<String, String> foursQueried = new HashMap<String, String>();
	private int nextId = 1000;

	private FycServer() {
		apiSecrets.put("YOUR_API_KEY", "YOUR_API_SECRET");
		routes.put(API + "/api/token", c -> envelopeA(c, this::apiToken));
		a("/api/user/login", this::login);
		a("/api/user/info", this::userInfo);
		a("/api/app/upgrade", this::upgrade);
		a("/api/pay/balance", this::deptBalance);
		b("/api/order/list", this::orderList);
		b("/api/order/busy", this::orderBusy);
		b("/api/order/status", this::orderStatus);
		b("/api/order/close", this::closeOrder);
		a("/api/order/check", this::checkOrder);
		a("/api/vin/config", this::vinConfig);
		a("/api/vin/detail", this::vinDetail);
		a("/api/vin/fours", this::fourShop);
		routes.put(API + "/fours/", this::fourShopPage);
		routes.put(API + "/api/ocr/vin", c -> ocr(c, this::readVin));
		routes.put(API + "/api/ocr/idcard", c -> ocr(c, this::readIdCard));
		routes.put(API + "/download/", this::download);
		routes.put(API + "/pay/recharge", this::recharge);
		routes.put(IMAGE_UPLOAD + "/upload", this::upload);
		routes.put(IMAGE + "/", this::image);
	}

	// ---- test API ----

	/** Starts the server on 127.0.0.1:80 once per JVM; later calls return the same instance. */
	public static synchronized FycServer start() {
		if (instance == null) {
			instance = new FycServer();
		}
		Properties props = System.getProperties();
		synchronized (props) {
			HttpContext ctx = (HttpContext) props.get(CONTEXT_KEY);
			if (ctx == null || ctx.getHandler() != instance) {
				HttpServer http;
				if (ctx == null) {
					try {
						http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
					http.setExecutor(Executors.newCachedThreadPool());
					http.start();
				} else {
					http = ctx.getServer();
					http.removeContext(ctx);
				}
				props.put(CONTEXT_KEY, http.createContext("/", instance));
			}
		}
		return instance;
	}

	/** Host and path of each request, in order. */
	public final List<String> calls = new ArrayList<String>();

	/** Forgets all state (users, orders, tokens, images, releases...). */
	public synchronized FycServer reset() {
		calls.clear();
		tokens.clear();
		passports.clear();
		users.clear();
		depts.clear();
		orders.clear();
		images.clear();
		downloads.clear();
		release = null;
		vehicles.clear();
		people.clear();
		foursQueried.clear();
		return this;
	}

	/** The department of this name, made with balance 0 if new. */
	public synchronized Dept dept(String name) {
		Dept d = depts.get(name);
		if (d == null) {
			d = new Dept(++nextId, name);
			depts.put(name, d);
		}
		return d;
	}

	public synchronized User addUser(String account, String password, String realName, String mobile, String deptName) {
		User u = new User(account);
		u.md5 = md5(lowBytes(password));
		u.realName = realName;
		u.mobile = mobile;
		u.dept = dept(deptName);
		users.put(account, u);
		return u;
	}

	public synchronized User user(String account) {
		return users.get(account);
	}

	/** A new pending order (status 1) for the checker account; number "FYC" + id. */
	public synchronized Order addOrder(String account, String plate, String customer, String customerMobile, String address) {
		Order o = new Order(++nextId, account);
		o.plate = plate;
		o.customer = customer;
		o.customerMobile = customerMobile;
		o.address = address;
		orders.put(o.no, o);
		return o;
	}

	public synchronized Order order(String orderNo) {
		return orders.get(orderNo);
	}

	/** The car of this VIN, registered if new. */
	public synchronized Vehicle vehicle(String vin) {
		Vehicle v = vehicles.get(vin);
		if (v == null) {
			v = new Vehicle(vin);
			vehicles.put(vin, v);
		}
		return v;
	}

	/** A person on the ID-card register. */
	public synchronized void addPerson(String idNumber, String name) {
		people.put(idNumber, name);
	}

	/** Offers this release to UPGRADE_CHECK_URL; type "1" is a full APK, others a patch. */
	public synchronized void addRelease(String version, String msg, String type, byte[] file) {
		String name = "fyc-" + version + ("1".equals(type) ? ".apk" : ".patch");
		downloads.put(name, file);
		release = obj("version", version, "msg", msg, "url", "http://" + API + "/download/" + name, "type", type);
	}

	/** Bytes of an uploaded image by its file_path, or null. */
	public synchronized byte[] image(String filePath) {
		return images.get(filePath);
	}

	// ---- dispatch and envelopes ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Call c = Wire.read(ex);
		Reply r;
		synchronized (this) {
			calls.add(c.host + c.path);
			Route route = routes.get(c.host + c.path);
			int slash = c.path.indexOf('/', 1);
			if (route == null && slash > 0) {
				route = routes.get(c.host + c.path.substring(0, slash + 1));
			}
			if (route == null) {
				route = routes.get(c.host + "/");
			}
			try {
				r = route == null ? Reply.notFound() : route.answer(c);
			} catch (RuntimeException e) {
				r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		}
		System.out.println("[FycServer] " + c.method + " " + c.host + c.path + " -> " + r.status);
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		ex.getResponseBody().write(r.body);
		ex.close();
	}

	/** Old envelope {errorCode, errorMessge, data} (HttpToolkit.ParseResponoseData). */
	private static Reply envelopeA(Call c, Data d) {
		try {
			return Reply.json(obj("errorCode", 0, "errorMessge", "", "data", d.answer(c)));
		} catch (Fail f) {
			return Reply.json(obj("errorCode", f.code, "errorMessge", f.getMessage(), "data", ""));
		}
	}

	/** An API-host endpoint in the old envelope; an unknown api token gives errorCode 9. */
	private void a(String path, Data d) {
		routes.put(API + path, c -> envelopeA(c, x -> {
			token(x);
			return d.answer(x);
		}));
	}

	/** An API-host endpoint in the new envelope {code, msg, data} (HttpToolkit.newParseResponoseData); errors have code < 0. */
	private void b(String path, Data d) {
		routes.put(API + path, c -> {
			try {
				token(c);
				return Reply.json(obj("code", 0, "msg", "", "data", d.answer(c)));
			} catch (Fail f) {
				return Reply.json(obj("code", -f.code, "msg", f.getMessage(), "data", ""));
			}
		});
	}

	private void token(Call c) throws Fail {
		if (!tokens.containsKey(c.p("_api_token"))) {
			throw new Fail(9, "api_token无效");
		}
	}

	/** The user of the passport (_api_passport). */
	private User me(Call c) throws Fail {
		User u = users.get(passports.get(c.p("_api_passport")));
		if (u == null) {
			throw new Fail(10, "请先登录");
		}
		return u;
	}

	/** The logged-in user, who must be the one the form names in this field. */
	private User self(Call c, String field) throws Fail {
		User u = me(c);
		if (!u.account.equals(c.p(field))) {
			throw new Fail(11, "用户不符");
		}
		return u;
	}

	/** An open order of this checker. */
	private Order mine(User u, String orderNo) throws Fail {
		Order o = orders.get(orderNo);
		if (o == null || o.closed || !o.checker.equals(u.account)) {
			throw new Fail(12, "订单不存在");
		}
		return o;
	}

	// ---- API host ----

	/** API_TOKEN: checks _api_secret = md5(secret + _api_time) and issues a token. */
	private Object apiToken(Call c) throws Fail {
		String secret = apiSecrets.get(c.p("_api_key"));
		if (secret == null || !md5(lowBytes(secret + c.p("_api_time"))).equals(c.p("_api_secret"))) {
			throw new Fail(1, "api_key或api_secret错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, c.p("device_id"));
		return token;
	}

	/** LOGIN: account_id and passwd (md5 of the password); data = a new passport. */
	private Object login(Call c) throws Fail {
		User u = users.get(c.p("account_id"));
		if (u == null || !u.md5.equals(c.p("passwd"))) {
			throw new Fail(1, "账号或密码错误");
		}
		String passport = UUID.randomUUID().toString().replace("-", "");
		passports.put(passport, u.account);
		return passport;
	}

	/** GET_USER_INFO: the passport's user and permissions. */
	private Object userInfo(Call c) throws Fail {
		User u = me(c);
		return obj("user", obj("real_name", u.realName, "mobile", u.mobile, "role_id", u.roleId,
				"province", u.province, "city", u.city), "permisssions", u.permissions);
	}

	/** UPGRADE_CHECK_URL: the registered release if its version is above ?version=, else []. */
	private Object upgrade(Call c) {
		if (release == null || Float.parseFloat((String) release.get("version")) <= Float.parseFloat(c.p("version"))) {
			return new ArrayList<Object>();
		}
		return release;
	}

	/** GET_DEPT_BALANCE: the user's department and its balance. */
	private Object deptBalance(Call c) throws Fail {
		Dept d = me(c).dept;
		return obj("dept_name", d.name, "payAccountId", d.payAccountId, "availableBalance", d.balance,
				"pay_url", "http://" + API + "/pay/recharge?dept=" + d.id);
	}

	/**
	 * The pay_url page, a billing service: it shows the balance and answers every payment unpaid.
	 * Only a test's own call (dept(name).balance) credits a balance.
	 */
	private Reply recharge(Call c) {
		for (Dept d : depts.values()) {
			if (String.valueOf(d.id).equals(c.p("dept"))) {
				return Reply.html("<html><body><h3>" + d.name + "</h3><p>余额：" + d.balance + " 元</p>"
						+ (c.p("amount").isEmpty() ? "" : "<p>未支付</p>")
						+ "<form method=\"post\" action=\"/pay/recharge?dept=" + d.id + "\">"
						+ "<input name=\"amount\"/><button>充值</button></form></body></html>");
			}
		}
		return Reply.notFound();
	}

	/**
	 * GET_ORDER_LIST: the checker's open orders; order_status 1 = pending (all, by appointment),
	 * 2 = done (newest first, page/perPage, page <= 1 is the first page) with "total".
	 */
	private Object orderList(Call c) throws Fail {
		User u = self(c, "checker_user_id");
		boolean done = "2".equals(c.p("order_status"));
		List<Order> found = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.checker.equals(u.account) && !o.closed && (o.status == 2) == done) {
				found.add(o);
			}
		}
		found.sort(Comparator.comparingLong((Order o) -> o.checkTime));
		List<Order> page = found;
		if (done) {
			Collections.reverse(found);
			int per = Integer.parseInt(c.p("perPage"));
			int from = (Math.max(1, Integer.parseInt(c.p("page"))) - 1) * per;
			page = found.subList(Math.min(from, found.size()), Math.min(from + per, found.size()));
		}
		List<Object> list = new ArrayList<Object>();
		for (Order o : page) {
			list.add(o.json());
		}
		return obj("list", list, "total", String.valueOf(found.size()));
	}

	/** ORDER_BUSY: records the checker's status; data = that status. */
	private Object orderBusy(Call c) throws Fail {
		User u = self(c, "checker_user_id");
		u.checkerStatus = c.p("checker_status");
		return u.checkerStatus;
	}

	/** ORDER_SET_STATUS: sets the order's status and logs it. */
	private Object orderStatus(Call c) throws Fail {
		Order o = mine(self(c, "op_user_id"), c.p("order_no"));
		o.status = Integer.parseInt(c.p("order_status"));
		o.log("订单状态改为" + o.status, c.p("op_user_name"));
		return obj("order_no", o.no, "order_status", o.status);
	}

	/** CLOSE_ORDER: closes an unfinished order with its reason; it leaves both lists. */
	private Object closeOrder(Call c) throws Fail {
		Order o = mine(self(c, "user_id"), c.p("order_no"));
		if (o.status == 2) {
			throw new Fail(13, "订单已完成，不能关闭");
		}
		o.closed = true;
		o.closeReason = c.p("closeReason");
		o.log("关闭订单：" + o.closeReason + "（" + c.p("request_source") + "）", c.p("user_name"));
		return o.no;
	}

	/**
	 * CHECK_ORDER: without an id (a new plate, or a draft uploaded without one), a new order of the
	 * checker for car_plate and type, inspection started (5); with an id, that open order. data =
	 * its number.
	 */
	private Object checkOrder(Call c) throws Fail {
		User u = me(c);
		if (c.p("id").isEmpty()) {
			Order o = addOrder(u.account, c.p("car_plate"), "", "", "");
			o.checkType = c.p("type");
			o.status = 5;
			o.log("新建检测订单", u.realName);
			return o.no;
		}
		return mine(u, c.p("id")).no;
	}

	/** GET_VIN_MSG: the configurations of the models this VIN may be ([] when unknown). */
	private Object vinConfig(Call c) {
		Vehicle v = vehicles.get(c.p("vin"));
		return v == null ? new ArrayList<Object>() : v.configs;
	}

	/** GET_CAR_INFO_VIN: for each model of the VIN, its groups [{title, data: [{value}]}]. */
	private Object vinDetail(Call c) {
		List<Object> models = new ArrayList<Object>();
		Vehicle v = vehicles.get(c.p("vin"));
		for (Map<String, List<String>> detail : v == null ? new ArrayList<Map<String, List<String>>>() : v.details) {
			List<Object> groups = new ArrayList<Object>();
			for (Map.Entry<String, List<String>> g : detail.entrySet()) {
				List<Object> values = new ArrayList<Object>();
				for (String value : g.getValue()) {
					values.add(obj("value", value));
				}
				groups.add(obj("title", g.getKey(), "data", values));
			}
			models.add(groups);
		}
		return models;
	}

	/**
	 * QUERY_FOUR_SHOP: an order may query one VIN's 4S records; data = the record page of the VIN it
	 * queried, with a msg when it asks for another VIN.
	 */
	private Object fourShop(Call c) throws Fail {
		String vin = foursQueried.get(c.p("order_no"));
		if (vin == null) {
			Vehicle v = vehicles.get(c.p("vin"));
			if (v == null || v.serviceRecords.isEmpty()) {
				throw new Fail(1, "未查到VIN：" + c.p("vin") + "的4S记录");
			}
			vin = v.vin;
			foursQueried.put(c.p("order_no"), vin);
		}
		return obj("fours_record", "http://" + API + "/fours/" + vin, "vin", vin,
				"msg", vin.equals(c.p("vin")) ? "" : "该订单已查询过4S记录");
	}

	/** The 4S record page of a VIN. */
	private Reply fourShopPage(Call c) {
		Vehicle v = vehicles.get(c.path.substring("/fours/".length()));
		if (v == null) {
			return Reply.notFound();
		}
		StringBuilder html = new StringBuilder("<html><body><h3>" + v.vin + "</h3>");
		for (String r : v.serviceRecords) {
			html.append("<p>").append(r).append("</p>");
		}
		return Reply.html(html.append("</body></html>").toString());
	}

	/** UPLOAD_VIN_PHOTO / UPLOAD_CAR_PHOTO: reads the document in the photo pic (base64); {code, msg, data}. */
	private Reply ocr(Call c, Data reader) {
		try {
			token(c);
			return Reply.json(obj("code", 0, "msg", "", "data", reader.answer(c)));
		} catch (Fail f) {
			return Reply.json(obj("code", f.code, "msg", f.getMessage(), "data", ""));
		}
	}

	/** The VIN printed in the photo, and the car's first registration. */
	private Object readVin(Call c) throws Fail {
		String vin = text(c, "[A-HJ-NPR-Z0-9]{17}", "未识别到VIN码");
		Vehicle v = vehicles.get(vin);
		return obj("vin", vin, "register", v == null ? "" : v.register);
	}

	/** The ID number printed in the photo, its holder's name on the register, and the sex it encodes. */
	private Object readIdCard(Call c) throws Fail {
		String num = text(c, "\\d{17}[\\dX]", "未识别到身份证");
		if (!people.containsKey(num)) {
			throw new Fail(2, "身份证号无登记");
		}
		return obj("name", people.get(num), "num", num, "sex", (num.charAt(16) - '0') % 2 == 1 ? "男" : "女");
	}

	private static String text(Call c, String pattern, String none) throws Fail {
		byte[] photo = Base64.getMimeDecoder().decode(c.p("pic"));
		Matcher m = Pattern.compile(pattern).matcher(new String(photo, StandardCharsets.ISO_8859_1));
		if (!m.find()) {
			throw new Fail(1, none);
		}
		return m.group();
	}

	/** The release files named in the upgrade url. */
	private Reply download(Call c) {
		byte[] file = downloads.get(c.path.substring("/download/".length()));
		return file == null ? Reply.notFound() : new Reply(200, "application/vnd.android.package-archive", file);
	}

	// ---- image hosts ----

	/** Multipart upload (category, file); stores the file under category/md5.ext and answers its file_path. */
	private Reply upload(Call c) {
		if (!tokens.containsKey(c.p("_api_token"))) {
			return Reply.json(obj("error", 9, "text", "api_token无效"));
		}
		byte[] data = c.files.get("file");
		if (data == null || data.length == 0) {
			return Reply.json(obj("error", 1, "text", "没有上传文件"));
		}
		String name = c.fileNames.get("file");
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
		String path = (c.p("category").isEmpty() ? "img" : c.p("category")) + "/" + md5(data) + ext;
		images.put(path, data);
		return Reply.json(obj("error", 0, "file_path", path));
	}

	/** Serves an uploaded image; size variants (name_1024-1024_9_0_0.jpg, name.jpg!72) give the stored file. */
	private Reply image(Call c) {
		String path = c.path.substring(1).replaceFirst("_\\d+-\\d+_\\d+_\\d+_\\d+(\\.\\w+)$", "$1").replaceFirst("!\\d+$", "");
		byte[] data = images.get(path);
		return data == null ? Reply.notFound() : new Reply(200, URLConnection.guessContentTypeFromName(path), data);
	}

	// ---- helpers ----

	/** The bytes cn.melrivio.fyc.util.MD5 hashes: each char cut to its low byte. */
	private static byte[] lowBytes(String s) {
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) s.charAt(i);
		}
		return b;
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", x & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
