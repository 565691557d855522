/*
 * Stand-in for the app's backend, which can't be had: the API host (http.RequestUrl, api.fyc.example),
 * the image upload host (app.imagehost.example), the image host (img.imagehost.example) and the
 * report pages (www.reports.example). It keeps API clients and tokens, users and passports,
 * departments and balances, orders, published reports, drafts saved online, releases and images,
 * cars by VIN, an ID-card register, the allowed apps and positions in memory and computes every answer from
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
		/** City id (GET_DEPT_BY_CITY), 0 for none. */
		public int city;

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
		/** A blocked user's new-envelope calls answer errorMessge "用户已屏蔽". */
		public boolean blocked;
		/** Sent as "permisssions" by GET_USER_INFO, e.g. "check.all". */
		public final Map<String, String> permissions = new LinkedHashMap<String, String>();

		User(String account) {
			this.account = account;
		}
	}

	public static final class Order {
		public final String no;
		public final int id;
		/** Account of the assigned checker; "" once refused. */
		public String checker;
		public String customer, customerMobile, address, plate;
		public String carName = "", checkType = "4", systemType = "4", systemTypeCap = "金融检测", source = "platform";
		/** Appointment, epoch ms. */
		public long checkTime = System.currentTimeMillis() + 2 * 3600 * 1000L;
		/** Inspection start (UPLOAD_CHECK_START_URL), epoch ms, 0 until recorded. */
		public long startTime;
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

		public void log(String reason, String who) {
			log.add(obj("id", String.valueOf(log.size() + 1), "op_reason", reason, "op_user_name", who,
					"create_time", String.valueOf(System.currentTimeMillis() / 1000)));
		}

		/** The list item that GetOrderCompleteListTask and GetOrderBeenCompleteListTask read; a done order adds its report's preview. */
		Map<String, Object> json() {
			long minutes = (checkTime - System.currentTimeMillis()) / 60000;
			String countDown = minutes <= 0 ? "-1" : minutes > 60 ? minutes / 60 + "H" : minutes + "M";
			Map<String, Object> m = obj("order_order_no", no, "order_id", id, "order_status", status,
					"order_user_name", customer, "order_user_mobile", customerMobile,
					"order_check_address", address, "order_car_number", plate, "order_car_name", carName,
					"order_check_type", checkType, "order_system_type", systemType,
					"order_system_type_cap", systemTypeCap, "order_order_source", source,
					"order_car_condition_id", conditionId, "order_check_time", checkTime,
					"order_count_down", countDown, "order_on_sale", onSale);
			if (status == 2) {
				m.put("order_notice", plate + " 检测报告");
				m.put("order_preview", "http://www.reports.example/condition/report/pad?id=" + conditionId + "&pad=1");
			}
			return m;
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
	/** Positions from ORDER_SET_GPS and APP_GPS by account: {imei, longitude, latitude, gps_time}. */
	private final Map<String, List<Map<String, Object>>> tracks = new HashMap<String, List<Map<String, Object>>>();
	/** Packages of the apps allowed beside this one (GET_APP_LIBRARY). */
	private final List<String> apps = new ArrayList<String>();
	/** "brand,model" pairs that have repair or warranty records (GET_REPAIR). */
	private final java.util.Set<String> repairs = new java.util.HashSet<String>();
	/** Check lines by check type number, the keys of GET_ALL_COUNT. */
	private static final String[] LINES = { "promise", "all", "", "taobao", "financial", "goodcar", "", "stores", "bazaar",
			"extend", "other" };

	private FycServer() {
		apiSecrets.put("YOUR_API_KEY", "YOUR_API_SECRET");
		routes.put(API + "/api/token", c -> envelopeA(c, this::apiToken));
		a("/api/user/login", this::login);
		a("/api/user/info", this::userInfo);
		a("/api/app/upgrade", this::upgrade);
		a("/api/app/library", this::appLibrary);
		a("/api/pay/balance", this::deptBalance);
		b("/api/order/list", this::orderList);
		b("/api/order/busy", this::orderBusy);
		b("/api/order/status", this::orderStatus);
		b("/api/order/close", this::closeOrder);
		a("/api/user/qr", this::userQr);
		a("/api/pay/report", this::payReport);
		a("/api/pay/submit", this::submitPay);
		a("/api/order/prepay", this::prepay);
		a("/api/report/signature", this::signature);
		a("/api/price/base", this::price);
		a("/api/price/fair", this::fairPrice);
		routes.put(API + "/api/voucher/check", this::voucher);
		routes.put(API + "/qr", this::qr);
		routes.put(API + "/report/", this::reportPage);
		b("/api/order/note", this::orderNote);
		b("/api/order/time", this::orderTime);
		b("/api/order/log", this::orderLog);
		b("/api/order/assign", this::assignOrder);
		b("/api/order/notcheck", this::notCheck);
		b("/api/order/track", this::orderTrack);
		b("/api/gps/position", this::gpsPosition);
		a("/api/gps/batch", this::gpsBatch);
		a("/api/order/start", this::startCheck);
		a("/api/user/authority", this::authority);
		a("/api/user/management", this::management);
		a("/api/condition/count", this::conditionCount);
		a("/api/condition/count_all", this::allCount);
		a("/api/vin/plate", this::plateIsNew);
		a("/api/vin/repair", this::repair);
		a("/api/dict/cities", this::cities);
		a("/api/dict/depts", this::deptsOfCity);
		a("/api/dict/advisers", this::advisers);
		// sent with newDoPost, without api token or passport
		routes.put(API + "/api/order/refuse", c -> {
			try {
				return Reply.json(obj("code", 0, "msg", "", "data", refuseOrder(c)));
			} catch (Fail f) {
				return Reply.json(obj("code", -f.code, "msg", f.getMessage(), "data", ""));
			}
		});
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
		a("/api/condition/publish", this::conditionPublish);
		a("/api/condition/info", this::conditionInfo);
		a("/api/condition/list", this::conditionList);
		b("/api/condition/draft", this::draftOnline);
		routes.put(REPORTS + "/condition/report/pad", this::reportPad);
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
		reports.clear();
		drafts.clear();
		pays.clear();
		signatures.clear();
		vouchers.clear();
		carPrices.clear();
		tracks.clear();
		apps.clear();
		repairs.clear();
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

	/** Positions reported for this account, oldest first. */
	public synchronized List<Map<String, Object>> track(String account) {
		return new ArrayList<Map<String, Object>>(tracks.getOrDefault(account, new ArrayList<Map<String, Object>>()));
	}

	/** Allows the app of this package (GET_APP_LIBRARY). */
	public synchronized void allowApp(String pkg) {
		apps.add(pkg);
	}

	/** Records repair or warranty data for a brand and model (GET_REPAIR answers "1"). */
	public synchronized void addRepair(String brand, String model) {
		repairs.add(brand + "," + model);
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

	/**
	 * An API-host endpoint in the new envelope {code, msg, data} (HttpToolkit.newParseResponoseData);
	 * errors have code < 0, and a blocked user gets errorMessge "用户已屏蔽" besides.
	 */
	private void b(String path, Data d) {
		routes.put(API + path, c -> {
			try {
				token(c);
				User u = users.get(passports.get(c.p("_api_passport")));
				if (u != null && u.blocked) {
					return Reply.json(obj("code", -14, "msg", "用户已屏蔽", "errorMessge", "用户已屏蔽", "data", ""));
				}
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

	// ---- order side actions, location, counts and dictionaries ----

	/** ORDER_NOTE: logs the note on the user's order; data is the text OrderNoteActivity waits for. */
	private Object orderNote(Call c) throws Fail {
		Order o = mine(self(c, "user_id"), c.p("order_no"));
		o.log("备注：" + c.p("remarksReason"), c.p("user_name"));
		return "备注成功";
	}

	/** UP_ORDER_TIME: moves the appointment to checkTime ("yyyy-MM-dd HH:mm") with the reason. */
	private Object orderTime(Call c) throws Fail {
		Order o = mine(self(c, "opUserId"), c.p("orderNo"));
		try {
			o.checkTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(c.p("checkTime")).getTime();
		} catch (java.text.ParseException e) {
			throw new Fail(14, "检测时间格式不对");
		}
		o.log("检测时间改为" + c.p("checkTime") + "：" + c.p("opReason"), c.p("opUserName"));
		return "修改成功";
	}

	/** GET_OPERATION_LOG: the order's log, newest first, page (from 1) of perPage. */
	private Object orderLog(Call c) throws Fail {
		me(c);
		Order o = orders.get(c.p("orderNo"));
		if (o == null) {
			throw new Fail(12, "订单不存在");
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(o.log);
		Collections.reverse(all);
		int per = Integer.parseInt(c.p("perPage"));
		int from = (Math.max(1, Integer.parseInt(c.p("page"))) - 1) * per;
		return obj("list", all.subList(Math.min(from, all.size()), Math.min(from + per, all.size())));
	}

	/** ASSIGN_ORDER: hands the user's order to the checker checker_id. */
	private Object assignOrder(Call c) throws Fail {
		Order o = mine(self(c, "username"), c.p("order_no"));
		User to = users.get(c.p("checker_id"));
		if (to == null) {
			throw new Fail(15, "检测师不存在");
		}
		o.checker = to.account;
		o.log("转派给" + to.realName, c.p("real_name"));
		return o.no;
	}

	/** NOT_ORDER_INFO: the order can't be inspected; it is disabled (status 3) with the reason. */
	private Object notCheck(Call c) throws Fail {
		Order o = mine(self(c, "op_user_id"), c.p("order_no"));
		o.status = 3;
		o.log("无法检测：" + c.p("op_reason"), c.p("op_user_name"));
		return o.no;
	}

	/** ORDER_GET_REFUSED: the checker op_user_id gives the order back; it leaves his list. */
	private Object refuseOrder(Call c) throws Fail {
		User u = users.get(c.p("op_user_id"));
		if (u == null) {
			throw new Fail(10, "请先登录");
		}
		Order o = mine(u, c.p("order_no"));
		o.checker = "";
		o.log("拒单：" + c.p("op_reason"), c.p("op_user_name"));
		return o.no;
	}

	/** UPLOAD_CHECK_START_URL: records start_time on the user's open order of this plate. */
	private Object startCheck(Call c) throws Fail {
		User u = me(c);
		for (Order o : orders.values()) {
			if (o.checker.equals(u.account) && !o.closed && o.status != 2 && o.plate.equals(c.p("car_number"))) {
				o.startTime = Long.parseLong(c.p("start_time"));
				o.log("开始检测", u.realName);
				return true;
			}
		}
		throw new Fail(16, "没有该车牌的订单");
	}

	private List<Map<String, Object>> trackOf(String account) {
		return tracks.computeIfAbsent(account, k -> new ArrayList<Map<String, Object>>());
	}

	/** ORDER_SET_GPS: one position of the checker; data "1". */
	private Object gpsPosition(Call c) throws Fail {
		User u = self(c, "check_user_id");
		trackOf(u.account).add(obj("imei", c.p("imei"), "longitude", c.p("longitude"), "latitude", c.p("latitude"),
				"gps_time", c.p("add_time")));
		return "1";
	}

	/** APP_GPS: the stored positions in data (a JSON array); data = how many were taken. */
	@SuppressWarnings("unchecked")
	private Object gpsBatch(Call c) throws Fail {
		User u = me(c);
		List<Map<String, Object>> list = new com.google.gson.Gson().fromJson(c.p("data"), List.class);
		for (Map<String, Object> p : list) {
			trackOf(u.account).add(obj("imei", p.get("imei"), "longitude", p.get("longitude"), "latitude",
					p.get("latitude"), "gps_time", p.get("gps_time")));
		}
		return list.size();
	}

	/** GET_USER_DETECTION: the positions of the order's checker. */
	private Object orderTrack(Call c) throws Fail {
		me(c);
		Order o = orders.get(c.p("order_no"));
		if (o == null) {
			throw new Fail(12, "订单不存在");
		}
		return obj("staffGps", trackOf(o.checker));
	}

	/** GET_USER_AUTHORITY: the user's role and permissions. */
	private Object authority(Call c) throws Fail {
		User u = me(c);
		return obj("role_id", u.roleId, "permissions", u.permissions);
	}

	/** GET_MANAGEMENT: the user's department and its staff. */
	private Object management(Call c) throws Fail {
		Dept d = me(c).dept;
		List<Object> staff = new ArrayList<Object>();
		for (User x : users.values()) {
			if (x.dept == d) {
				staff.add(obj("user_id", x.account, "real_name", x.realName));
			}
		}
		return obj("dept_id", d.id, "dept_name", d.name, "staff", staff);
	}

	private static String line(Order o) {
		int t = Integer.parseInt(o.checkType);
		return t < LINES.length ? LINES[t] : "";
	}

	/** GET_CONDITION_COUNT: the user's reports of check_type (number or line name): on the server (6/8) and done (2). */
	private Object conditionCount(Call c) throws Fail {
		User u = me(c);
		String type = c.p("check_type");
		int unfinish = 0, finish = 0;
		for (Order o : orders.values()) {
			if (o.checker.equals(u.account) && (type.equals(o.checkType) || type.equals(line(o)))) {
				unfinish += o.status == 6 || o.status == 8 ? 1 : 0;
				finish += o.status == 2 ? 1 : 0;
			}
		}
		return obj("unfinish", unfinish, "finish", finish);
	}

	/** GET_ALL_COUNT: the same counts over all lines, with a count per line. */
	private Object allCount(Call c) throws Fail {
		User u = me(c);
		Map<String, Object> unfinish = obj("count", 0), finish = obj("count", 0);
		for (Order o : orders.values()) {
			Map<String, Object> m = o.status == 2 ? finish : o.status == 6 || o.status == 8 ? unfinish : null;
			if (o.checker.equals(u.account) && m != null) {
				m.put("count", (Integer) m.get("count") + 1);
				m.put(line(o), (Integer) m.getOrDefault(line(o), 0) + 1);
			}
		}
		return obj("unfinish", unfinish, "finish", finish);
	}

	/** GET_CARPLATE: "first" when no report (status 2, 6 or 8) exists for the plate yet. */
	private Object plateIsNew(Call c) throws Fail {
		me(c);
		for (Order o : orders.values()) {
			if (o.plate.equals(c.p("car_number")) && (o.status == 2 || o.status == 6 || o.status == 8)) {
				return "again";
			}
		}
		return "first";
	}

	/** GET_REPAIR: "1" when repair or warranty records exist for brand and model_id. */
	private Object repair(Call c) {
		return repairs.contains(c.p("brand") + "," + c.p("model_id")) ? "1" : "0";
	}

	/** GET_APP_LIBRARY: the allowed apps, [{"app": package}]. */
	private Object appLibrary(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (String pkg : apps) {
			list.add(obj("app", pkg));
		}
		return list;
	}

	/** GET_CITYLIST: the cities that have departments. */
	private Object cities(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (Dept d : depts.values()) {
			if (d.city != 0 && !list.contains(obj("id", String.valueOf(d.city)))) {
				list.add(obj("id", String.valueOf(d.city)));
			}
		}
		return list;
	}

	/** GET_DEPT_BY_CITY: the departments in city id. */
	private Object deptsOfCity(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (Dept d : depts.values()) {
			if (String.valueOf(d.city).equals(c.p("id"))) {
				list.add(obj("id", String.valueOf(d.id), "name", d.name));
			}
		}
		return list;
	}

	/** GET_ADVISERS_BY_DEPT: the people of department id, by account. */
	private Object advisers(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (User u : users.values()) {
			if (String.valueOf(u.dept.id).equals(c.p("id"))) {
				list.add(obj("id", u.account, "name", u.realName));
			}
		}
		return list;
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

	/** Reads only the text the photo carries: its JPEG comment segments (FF FE), before the image data. */
	private static String text(Call c, String pattern, String none) throws Fail {
		byte[] photo = Base64.getMimeDecoder().decode(c.p("pic"));
		StringBuilder printed = new StringBuilder();
		for (int i = 2, len; i + 4 <= photo.length && photo[i] == (byte) 0xFF && photo[i + 1] != (byte) 0xDA; i += 2 + len) {
			len = (photo[i + 2] & 0xFF) << 8 | photo[i + 3] & 0xFF;
			if (photo[i + 1] == (byte) 0xFE) {
				printed.append(new String(photo, i + 4, Math.min(len - 2, photo.length - i - 4), StandardCharsets.UTF_8)).append('\n');
			}
		}
		Matcher m = Pattern.compile(pattern).matcher(printed);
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

	// ---- store balance, report payment, signatures, QR codes, price and vouchers ----

	/** The report types of a report, in the order the app lists them (R.array.print_report_type). */
	static final String[] PAY_TYPES = { "payShow", "ten", "carBack", "fince" };
	/** Price of each report type; ten and carBack are charged from the insurance form (fee()). */
	static final int[] PRICES = { 30, 50, 50, 50 };
	static final double FEE_RATE = 0.1;
	static final int IS_DIVIDE = 0;
	/** Warranty fee of car_back_guarantee 2 and 3 (the "radio" the app reads as getBackCarPri). */
	static final List<Integer> WARRANTY = java.util.Arrays.asList(300, 500);
	static final String[] INSURE_KEYS = { "insure_info", "insure_user_name", "insure_user_tel", "insure_trade_fee",
			"driving_license", "card_front", "card_back", "car_back_guarantee" };

	/** One report type of a report: its price, what was paid, paid (1) or not, and the form sent with the payment. */
	public static final class Pay {
		public int price, paid, status;
		public final Map<String, String> info = new HashMap<String, String>();
	}

	private final Map<Order, Map<String, Pay>> pays = new HashMap<Order, Map<String, Pay>>();
	/** electronic_data sent by UPLOAD_ELECTRONIC, by order number + "/" + report type. */
	private final Map<String, String> signatures = new HashMap<String, String>();
	/** Issued voucher codes and their amounts. */
	private final Map<String, Integer> vouchers = new HashMap<String, Integer>();
	/** New-car price (yuan) of each car model id. */
	private final Map<String, Integer> carPrices = new HashMap<String, Integer>();

	/** The payment state of this report type of the order's report. */
	public synchronized Pay pay(Order o, String type) {
		Map<String, Pay> m = pays.get(o);
		if (m == null) {
			m = new LinkedHashMap<String, Pay>();
			for (int i = 0; i < PAY_TYPES.length; i++) {
				m.put(PAY_TYPES[i], new Pay());
				m.get(PAY_TYPES[i]).price = PRICES[i];
			}
			pays.put(o, m);
		}
		return m.get(type);
	}

	/** The electronic_data last submitted for this order's report type, or null. */
	public synchronized String signatures(Order o, String type) {
		return signatures.get(o.no + "/" + type);
	}

	public synchronized void addVoucher(String code, int amount) {
		vouchers.put(code, amount);
	}

	public synchronized void carPrice(String modelId, int price) {
		carPrices.put(modelId, price);
	}

	/** What GET_USER_QR's image encodes for this user: the department and the account. */
	public static String qrText(User u) {
		return "FYC:" + u.dept.payAccountId + ":" + u.account;
	}

	/** GET_USER_QR: the url of the user's QR image. */
	private Object userQr(Call c) throws Fail {
		return qrUrl(qrText(me(c)));
	}

	/** The order of the logged-in checker whose report has this id (orderCarId). */
	private Order report(User u, String id) throws Fail {
		for (Order o : orders.values()) {
			if (String.valueOf(o.conditionId).equals(id) && o.conditionId != 0 && !o.closed && o.checker.equals(u.account)) {
				return o;
			}
		}
		throw new Fail(12, "报告不存在");
	}

	/** GET_PAY_INSURE: each report type's fees, status, pages and insurance form, and the store's balance. */
	private Object payReport(Call c) throws Fail {
		User u = me(c);
		Order o = report(u, c.p("id"));
		Map<String, Object> types = new LinkedHashMap<String, Object>();
		for (String t : PAY_TYPES) {
			Pay p = pay(o, t);
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			for (String k : INSURE_KEYS) {
				info.put(k, obj("value", p.info.containsKey(k) ? p.info.get(k) : ""));
			}
			String g = p.info.get("car_back_guarantee");
			info.put("car_back_guarantee", obj("value", g == null ? 1 : Integer.parseInt(g), "radio", WARRANTY));
			String page = "http://" + API + "/report/%s?id=" + o.conditionId + "&type=" + t;
			types.put(t, obj("payFee", p.paid, "insureFee", p.price, "status", p.status,
					"qrcodeUrl", qrUrl(String.format(page, "print")), "preUrl", String.format(page, "preview"),
					"printUrl", String.format(page, "print"), "insureInfo", info));
		}
		return obj("type", types, "payInfo", obj("pay_url", "http://" + API + "/pay/recharge?dept=" + u.dept.id, "available_balance", u.dept.balance),
				"isDivide", IS_DIVIDE, "feeRate", FEE_RATE);
	}

	/**
	 * SUBMIT_PAY_INSURE: pays a report type from the store's balance, with the fee the app shows
	 * (PrintsActivity.setData); a balance short of it leaves the report unpaid (status 1).
	 */
	private Object submitPay(Call c) throws Fail {
		User u = me(c);
		Pay p = pay(report(u, c.p("id")), c.p("type"));
		if (p == null) {
			throw new Fail(14, "报告类型不存在");
		}
		int fee = fee(c.p("type"), p, c);
		if (p.status == 1 || u.dept.balance < fee) {
			return obj("status", 1, "msg", p.status == 1 ? "该报告已支付" : "余额不足，请先充值", "balance", u.dept.balance);
		}
		u.dept.balance -= fee;
		p.paid = fee;
		p.status = 1;
		for (String k : INSURE_KEYS) {
			if (c.params.containsKey(k)) {
				p.info.put(k, c.p(k));
			}
		}
		return obj("status", 0, "msg", "支付成功", "balance", u.dept.balance);
	}

	/** The fee of a report type: its price, or for ten and carBack insurance + platform (+ warranty) fees from the form. */
	private static int fee(String type, Pay p, Call c) throws Fail {
		if (!type.equals("ten") && !type.equals("carBack")) {
			return p.price;
		}
		double x;
		try {
			x = Double.parseDouble(c.p("insure_trade_fee"));
		} catch (NumberFormatException e) {
			throw new Fail(14, "金额不正确");
		}
		if (type.equals("ten")) {
			return 50 + (x >= 500 ? (int) Math.rint(x * FEE_RATE) : (int) (FEE_RATE * 500));
		}
		int g = Integer.parseInt(c.p("car_back_guarantee"));
		double m = x * new double[] { 0.006, 0.03, 0.05 }[g - 1];
		int min = new int[] { 600, 2400, 4000 }[g - 1];
		int platform = m >= min ? (int) Math.rint(m * FEE_RATE) : (int) (FEE_RATE * min);
		int insure = m < min && g == 1 ? 50 : x <= 100000 ? 50 : x <= 1000000 ? 80 + 20 * ((int) Math.ceil(x / 100000) - 2)
				: x <= 1500000 ? 400 : x <= 2000000 ? 800 : 1500;
		return insure + platform + (g > 1 ? WARRANTY.get(g - 2) : 0);
	}

	/**
	 * PAYMENT_ADVANCE: pays a report type of an order (id = order number) in advance: errorCode 0
	 * paid now, 1 paid already, 110 balance short. With payStatus=1 it only checks: 0 paid, 1 not.
	 */
	private Object prepay(Call c) throws Fail {
		User u = me(c);
		Order o = mine(u, c.p("id"));
		Pay p = pay(o, c.p("type"));
		if (p == null) {
			throw new Fail(14, "报告类型不存在");
		}
		if ("1".equals(c.p("payStatus")) ? p.status != 1 : p.status == 1) {
			throw new Fail(1, p.status == 1 ? "已支付" : "未支付");
		}
		if (p.status != 1) {
			if (u.dept.balance < p.price) {
				throw new Fail(110, "余额不足，请先充值");
			}
			u.dept.balance -= p.price;
			p.paid = p.price;
			p.status = 1;
		}
		return o.no;
	}

	/**
	 * UPLOAD_ELECTRONIC: submit=0 answers the report type's signatures (electronic_data, "" when
	 * none); submit=1 keeps them once every signature image named is on the image host.
	 */
	private Object signature(Call c) throws Fail {
		Order o = report(me(c), c.p("id"));
		String key = o.no + "/" + c.p("type");
		if (!"1".equals(c.p("submit"))) {
			return obj("electronic_data", signatures.containsKey(key) ? signatures.get(key) : "");
		}
		for (String f : new String[] { "electronic_customer", "electronic_checker", "electronic_recheck" }) {
			if (c.params.containsKey(f) && !images.containsKey(c.p(f).replace("http://" + IMAGE + "/", ""))) {
				throw new Fail(15, "签名图片不存在");
			}
		}
		signatures.put(key, c.p("electronic_data"));
		return "上传成功";
	}

	/** The value (yuan) of a car of this model first registered in year-month with km (10000 km) on it. */
	private Integer carValue(String modelId, String year, String month, String km) {
		Integer factory = carPrices.get(modelId);
		if (factory == null) {
			return null;
		}
		int months = (java.time.YearMonth.now().getYear() - Integer.parseInt(year)) * 12
				+ java.time.YearMonth.now().getMonthValue() - Integer.parseInt(month);
		return (int) Math.round(factory * Math.pow(0.85, months / 12.0) * Math.max(0.5, 1 - 0.02 * Double.parseDouble(km)));
	}

	/** GET_PRICE: the model's new-car price and the car's value; all "" for an unknown model. */
	private Object price(Call c) throws Fail {
		me(c);
		Integer v = carValue(c.p("model_id"), c.p("year"), c.p("month"), c.p("kilometer"));
		if (v == null) {
			return obj("factory_price", "", "low_price", "", "high_price", "", "price", "");
		}
		return obj("factory_price", String.valueOf(carPrices.get(c.p("model_id"))), "low_price", String.valueOf(v * 9 / 10),
				"high_price", String.valueOf(v * 11 / 10), "price", String.valueOf(v));
	}

	/** GET_PRICE_FAIR: the car's private price for its condition, and the dealers' range around it. */
	private Object fairPrice(Call c) throws Fail {
		me(c);
		String[] ym = c.p("year_month").split("-");
		Integer v = ym.length < 2 ? null : carValue(c.p("model_id"), ym[0], ym[1], c.p("mile"));
		int condition = java.util.Arrays.asList("excellent", "good", "fair").indexOf(c.p("condition"));
		if (v == null || condition < 0) {
			throw new Fail(1, "暂无该车价评估信息");
		}
		int p = v * new int[] { 105, 100, 92 }[condition] / 100;
		return obj("min_sell_price", p * 92 / 100, "max_buy_price", p * 108 / 100, "private_price", p);
	}

	/** GET_QRCODE (no api token): code 0 and the voucher for an issued code, else code 1. */
	private Reply voucher(Call c) {
		Integer amount = vouchers.get(c.p("voucher_code"));
		return Reply.json(amount == null ? obj("code", 1, "msg", "检测券无效", "data", "")
				: obj("code", 0, "msg", "", "data", Wire.json(obj("voucher_code", c.p("voucher_code"), "amount", amount))));
	}

	private static String qrUrl(String text) {
		try {
			return "http://" + API + "/qr?text=" + java.net.URLEncoder.encode(text, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A QR code image (PNG) of ?text=. */
	private Reply qr(Call c) {
		try {
			com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(c.p("text"),
					com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 200; x++) {
				for (int y = 0; y < 200; y++) {
					img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
				}
			}
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", out);
			return new Reply(200, "image/png", out.toByteArray());
		} catch (com.google.zxing.WriterException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The report pages of a report type (/report/preview, /report/print): the report, or "未支付" while unpaid. */
	private Reply reportPage(Call c) {
		for (Order o : orders.values()) {
			if (o.conditionId != 0 && String.valueOf(o.conditionId).equals(c.p("id")) && pay(o, c.p("type")) != null) {
				return Reply.html("<html><body><h3>" + o.no + " " + o.plate + "</h3>"
						+ (pay(o, c.p("type")).status == 1 ? "<p>" + c.p("type") + " " + c.path.substring(8) + "</p>" : "<p>未支付</p>")
						+ "</body></html>");
			}
		}
		return Reply.notFound();
	}

	// ---- reports: publish, read back, list and page; drafts kept on the server ----

	static final String REPORTS = "www.reports.example";

	/** A published report: the form sent (PHP keys, last value wins; a later publish adds its modules). */
	public static final class Report {
		public final long id;
		public final Order order;
		public final Map<String, String> form = new LinkedHashMap<String, String>();
		/** Modules published, numbered as finish_item: 1 base, 2 condition, 3 accident, 4 dip, 5 fire, 6 photos. */
		public final java.util.Set<String> modules = new java.util.TreeSet<String>();
		/** Last publish, epoch ms. */
		public long createTime;

		Report(long id, Order order) {
			this.id = id;
			this.order = order;
		}
	}

	private final Map<Long, Report> reports = new LinkedHashMap<Long, Report>();
	/** DraftModel JSON saved on the server, by order number. */
	private final Map<String, String> drafts = new HashMap<String, String>();

	/** The key of each finish_item module in the publish answer's item (PublishTask: 4 photos, 5 dip, 6 fire). */
	private static final Map<String, Object> ITEM = obj("1", "1", "2", "2", "3", "3", "4", "5", "5", "6", "6", "4");
	/** Form groups a[b] the report keeps under another name (GetPublishedInfoTask reads these). */
	private static final Map<String, Object> RENAMED = obj("configure", "configure_info", "process", "process_info",
			"panel", "panel_check", "reinforcement", "reinforcement_check", "frame", "frame_check",
			"paint_face", "paint_face_check", "performance", "performance_check");
	/** Groups whose values are id lists ("1,3"), kept as arrays. */
	private static final List<String> ID_LISTS = java.util.Arrays.asList("paint_face", "out_hurt", "in_hurt", "performance");
	/** What the report holds for a group or field nothing was sent for. */
	private static final Map<String, Object> NONE = obj("is_fire_car", false, "is_steep_car", false, "ldmt_check", 0,
			"engine_inner_check", false, "paint_face_check", false, "tire_attrition_check", "false",
			"performance_check", false, "upkeep_suggestion", false, "note_web", false, "menubase", "false",
			"menucodition", "false", "car_id", "", "vin", "", "fire_check", obj(), "steep_check", obj(),
			"panel_check", obj(), "reinforcement_check", obj(), "frame_check", obj());
	/** Fields of the base module a report always has ("" when not filled in). */
	private static final String[] BASE = { "brand_id", "color", "color_name", "card_time", "car_age", "province", "city",
			"car_owner_type", "use_quality", "maintenance_at_4s", "driver_number", "kilometer", "seller_name",
			"seller_cert_number", "seller_contact", "owner_name", "cert_number", "owner_contact", "seller_trustor_name",
			"seller_trustor_contact", "seller_trustor_cert_number", "owner_trustor_name", "owner_trustor_contact",
			"owner_trustor_cert_number" };
	/** Base fields shown by a caption (no dictionaries here: the caption is the value). */
	private static final String[] CAPTIONED = { "brand_id", "car_type_id", "series_id", "model_id", "color", "card_time",
			"car_age", "province", "city", "car_owner_type", "use_quality", "maintenance_at_4s", "seller_sex", "owner_sex" };
	/** The car's configuration a report always has. */
	private static final String[] CONFIGURE = { "import_type", "emission_standards", "car_engines", "trans_type",
			"drive_type", "abs", "airbag", "leather_seats", "electrically_window", "window", "gps_navigator", "booster_type",
			"electrically_seat", "air", "sound_system", "auto_adapt_drive", "back_mirror_electrically", "smart_key", "dvd",
			"park_help", "reverse_view", "centre_console_lcd", "variable_suspension", "tool", "hub_material",
			"front_tire_size", "rear_tire_size", "spare_tire" };
	/** The formalities a report has once any was filled in. */
	private static final String[] PROCESS = { "invoice", "driving_license", "registration", "surtax_card", "year_check",
			"safe_force", "travel_tax", "safe_business", "safe_business_sale", "safe_business_amount", "owner_card",
			"illegal_info", "illegal_fine", "illegal_detained_scores", "body_nameplate", "insurance_company",
			"safe_force_company_name", "insurance_company_name" };

	/** The report of the order, or null. */
	public synchronized Report reportOf(Order o) {
		return reports.get(o.conditionId);
	}

	/** A draft of the order saved on the server (from another device): DraftModel JSON. */
	public synchronized void addDraft(String orderNo, String draftModel) {
		drafts.put(orderNo, draftModel);
	}

	/** The image-host path of an uploaded image's url. */
	private static String imagePath(String url) {
		return url.replaceFirst("^http://" + IMAGE + "/", "").replaceFirst("_\\d+-\\d+_\\d+_\\d+_\\d+(\\.\\w+)$", "$1");
	}

	/**
	 * CONDITION_PUBLISH: the user's open order takes the form as its report once every photo it names is
	 * on the image host.
	 */
	private Object conditionPublish(Call c) throws Fail {
		Order o = mine(me(c), c.p("order_no"));
		if (o.status == 2) {
			throw new Fail(17, "报告已审核，不能再提交");
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : c.params.entrySet()) {
			String[] photo = e.getValue().split(",", 5);
			if (e.getKey().startsWith("photo[") && (photo.length < 5 || !images.containsKey(imagePath(photo[2])))
					|| e.getKey().equals("paint_face_pic") && !e.getValue().isEmpty() && !images.containsKey(imagePath(e.getValue()))) {
				throw new Fail(18, "照片未上传：" + e.getValue());
			}
			if (!e.getKey().matches("_api_.*|device_id|imei|v")) {
				form.put(e.getKey(), e.getValue());
			}
		}
		return publish(o, form);
	}

	/**
	 * Keeps a published form as the order's report (a later publish adds its modules) and marks the order
	 * submitted (6); the answer's item: each module of finish_item, accepted (1).
	 */
	public synchronized Map<String, Object> publish(Order o, Map<String, String> form) {
		Report r = reports.get(o.conditionId);
		if (r == null) {
			r = new Report(++nextId, o);
			reports.put(r.id, r);
			o.conditionId = r.id;
		}
		r.form.putAll(form);
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		for (String m : form.getOrDefault("finish_item", "").split(",")) {
			if (ITEM.containsKey(m)) {
				r.modules.add(m);
				item.put((String) ITEM.get(m), 1);
			}
		}
		r.createTime = System.currentTimeMillis();
		o.status = 6;
		o.log("提交检测报告（" + form.get("finish_item") + "）", users.get(o.checker).realName);
		return obj("item", item);
	}

	/** GET_CONDITION_INFO: the user's report id as one flat object, the form's groups renamed and nested. */
	private Object conditionInfo(Call c) throws Fail {
		Report r = reports.get(report(me(c), c.p("id")).conditionId);
		if (r == null) {
			throw new Fail(12, "报告不存在");
		}
		Map<String, Object> d = obj("car_number", r.order.plate, "source_city_id", "");
		List<Object> paint = new ArrayList<Object>(), attachs = new ArrayList<Object>();
		Map<String, Object> finish = new LinkedHashMap<String, Object>();
		for (String m : r.modules) {
			finish.put(m, 1);
		}
		d.put("finish_info", finish);
		for (Map.Entry<String, String> e : r.form.entrySet()) {
			Matcher m = Pattern.compile("^(\\w+)\\[(.*)\\]$").matcher(e.getKey());
			String v = e.getValue();
			if (!m.matches()) {
				d.put(e.getKey().equals("note") ? "note_web" : e.getKey(), v);
			} else if (m.group(1).equals("paint")) {
				String[] p = v.split(",");
				paint.add(obj("pos", p[0], "value", Double.parseDouble(p[1])));
			} else if (m.group(1).equals("photo")) {
				String[] p = v.split(",", 5);
				attachs.add(obj("location_id", p[0], "sub_location_id", p[1], "pic_url", p[2], "short_order",
						Integer.parseInt(p[3]), "pic_name", p[4]));
			} else if (m.group(1).equals("source")) {
				d.put("source_" + m.group(2), v);
			} else {
				List<Object> ids = new ArrayList<Object>();
				for (String id : v.isEmpty() ? new String[0] : v.split(",")) {
					ids.add(Integer.parseInt(id));
				}
				String group = (String) RENAMED.getOrDefault(m.group(1), m.group(1));
				group(d, group).put(m.group(2), ID_LISTS.contains(m.group(1)) ? ids : v);
				if (m.group(1).matches("configure|process|function_check")) {
					group(d, group + "_caption").put(m.group(2), v);
				}
			}
		}
		if (r.modules.contains("1") || r.modules.contains("2")) {
			for (String k : CONFIGURE) {
				group(d, "configure_info").putIfAbsent(k, "");
				group(d, "configure_info_caption").putIfAbsent(k, "");
			}
		}
		if (d.containsKey("process_info")) {
			for (String k : PROCESS) {
				group(d, "process_info").putIfAbsent(k, "");
				group(d, "process_info_caption").putIfAbsent(k, "");
			}
		}
		for (String k : r.modules.contains("1") ? BASE : new String[0]) {
			d.putIfAbsent(k, "");
		}
		for (String k : CAPTIONED) {
			if (d.containsKey(k)) {
				d.put(k + (k.endsWith("_time") ? "_mod" : "") + "_caption", d.get(k));
			}
		}
		for (Map.Entry<String, Object> e : NONE.entrySet()) {
			d.putIfAbsent(e.getKey(), e.getValue());
		}
		if (!paint.isEmpty()) {
			d.put("paint", paint);
		}
		d.put("attachs", attachs);
		return d;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> group(Map<String, Object> d, String name) {
		if (!(d.get(name) instanceof Map)) {
			d.put(name, new LinkedHashMap<String, Object>());
		}
		return (Map<String, Object>) d.get(name);
	}

	/**
	 * GET_CONDITION_LIST: the user's reports of check_type (number or line name, "" all), finish = reviewed
	 * (order done, 2), unfinish = submitted or returned (6, 8); newest first, ids below min_id (0: from the
	 * newest), limit of them.
	 */
	private Object conditionList(Call c) throws Fail {
		User u = me(c);
		boolean finish = "finish".equals(c.p("type"));
		long min = Long.parseLong(c.p("min_id"));
		String type = c.p("check_type");
		List<Object> list = new ArrayList<Object>();
		List<Report> all = new ArrayList<Report>(reports.values());
		Collections.reverse(all);
		for (Report r : all) {
			Order o = r.order;
			if (list.size() < Integer.parseInt(c.p("limit")) && o.checker.equals(u.account) && !o.closed
					&& (finish ? o.status == 2 : o.status == 6 || o.status == 8) && (min == 0 || r.id < min)
					&& (type.isEmpty() || type.equals(o.checkType) || type.equals(line(o)))) {
				list.add(obj("id", r.id, "car_number", o.plate, "brand_caption", r.form.getOrDefault("brand_id", ""),
						"finish_item", r.modules.size(), "create_time", r.createTime,
						"score", r.form.getOrDefault("score", ""), "quality_level", r.form.getOrDefault("quality_level", "")));
			}
		}
		return list;
	}

	/** The report page (/condition/report/pad?id=): the car, its modules and its photos. */
	private Reply reportPad(Call c) {
		Report r = c.p("id").matches("\\d+") ? reports.get(Long.parseLong(c.p("id"))) : null;
		if (r == null) {
			return Reply.notFound();
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(String.format("C%06d", r.id)).append("</title></head><body><h3>").append(r.order.plate).append(' ')
				.append(r.form.getOrDefault("brand_id", "")).append("</h3><p>").append(r.order.no).append(" VIN ")
				.append(r.form.getOrDefault("vin", "")).append("</p><p>检测项目 ").append(String.join(",", r.modules)).append("</p>");
		for (Map.Entry<String, String> e : r.form.entrySet()) {
			if (e.getKey().startsWith("photo[") || e.getKey().equals("paint_face_pic") && !e.getValue().isEmpty()) {
				String[] p = e.getValue().split(",", 5);
				html.append("<img src=\"").append(p.length == 5 ? p[2] : p[0]).append("\"/>");
			}
		}
		return Reply.html(html.append("</body></html>").toString());
	}

	/** GET_DRAFT_ONLINE: the draft of the user's order id saved on the server ({content}), or "草稿不存在". */
	private Object draftOnline(Call c) throws Fail {
		String draft = drafts.get(mine(me(c), c.p("id")).no);
		return draft == null ? "草稿不存在" : obj("content", draft);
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
