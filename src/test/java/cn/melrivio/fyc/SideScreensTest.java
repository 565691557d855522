/*
 * Exercises an order's side screens, the app's background tasks and services, the car-source
 * picker and the OBD read-out under Robolectric. Each test runs against a FycServer that is reset
 * first and seeded with user u1 and one order. Tasks run on the thread pool while until() advances
 * the main looper and sleeps, so their listeners fire. Each listener writes into an Object array
 * whose first slot the wait watches, which is why callers clear that slot before each run. Results
 * from pickers and the device list are handed back with receiveResult, and services are built from
 * the start intents the app requested.
 */
package cn.melrivio.fyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.melrivio.fyc.activity.CarFromActivity;
import cn.melrivio.fyc.activity.CheckOrderActivity;
import cn.melrivio.fyc.activity.ConditionEngineObdActivity;
import cn.melrivio.fyc.activity.DetectionTimeInfoActivity;
import cn.melrivio.fyc.activity.DialogActivity;
import cn.melrivio.fyc.activity.OperationLogActivity;
import cn.melrivio.fyc.activity.OrderActivity;
import cn.melrivio.fyc.activity.OrderDetailsActivity;
import cn.melrivio.fyc.activity.OrderNoteActivity;
import cn.melrivio.fyc.activity.ProgressDialogActivity;
import cn.melrivio.fyc.activity.UserAgreementActivity;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.buss.GPSManager;
import cn.melrivio.fyc.db.FycDatabaseHelper;
import cn.melrivio.fyc.model.CarInfoConfig;
import cn.melrivio.fyc.model.OrderDetectionModel;
import cn.melrivio.fyc.service.ITestService;
import cn.melrivio.fyc.service.MusicPlayService;
import cn.melrivio.fyc.service.OrderGPSService;
import cn.melrivio.fyc.service.PackageNameService;
import cn.melrivio.fyc.task.CarInfoVINTask;
import cn.melrivio.fyc.task.GetAuthorityTask;
import cn.melrivio.fyc.task.GetCarplateTask;
import cn.melrivio.fyc.task.GetCityListTask;
import cn.melrivio.fyc.task.GetManagementTask;
import cn.melrivio.fyc.task.GetPromisePublishedCountTask;
import cn.melrivio.fyc.task.GetPublishedAllCountTask;
import cn.melrivio.fyc.task.GetPublishedCountTask;
import cn.melrivio.fyc.task.GetRefusedOrderTask;
import cn.melrivio.fyc.task.GetRepairTask;
import cn.melrivio.fyc.task.GetUserDetectionTask;
import cn.melrivio.fyc.task.OrderNotCheckTask;
import cn.melrivio.fyc.task.PostDetectTimeTask;
import cn.melrivio.fyc.task.SendSingleOrderTask;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.widget.CustomProgress;
import cn.melrivio.fyc.widget.PlateDialog;
import dongle.ObdDongle;
import server.FycServer;

/** An order's side screens, the background tasks, the car's source and the OBD read-out. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private FycServer server;
	private FycServer.Order order;

	@Before
	public void setUp() {
		Screens.fresh();
		server = FycServer.start().reset();
		server.addUser("u1", "secret1", "张三", "13800000000", "一号店");
		// The order every test starts with, owned by u1 and in its default status; tests change
		// its fields directly.
		order = server.addOrder("u1", "京A12345", "李四", "13900000000", "北京");
	}

	/** The order screen, logged in as u1. */
	private Activity logIn() {
		// Logging in may land on the order screen at once or pass through other screens first; in
		// the second case those screens are followed for up to 10 s.
		Activity a = Screens.logIn(Screens.start(), "u1", "secret1", false);
		return a instanceof OrderActivity ? a : Screens.follow(a, 10000);
	}

	/** Lets the app and its background work run until done holds. */
	private static void until(BooleanSupplier done) {
		// Runs at most 300 rounds, each advancing the main looper by 100 ms and sleeping 20 ms so
		// background threads progress, for 30 s of looper time in all. The final assert turns a
		// timeout into a test failure instead of letting the test carry on.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Wrapped so that until can be called from lambdas and tests without a throws
				// clause.
				throw new RuntimeException(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** Runs the task until its listener has put its answer in result[0]. */
	private static void run(AsyncTask<Void, ?, ?> task, Object[] result) {
		// THREAD_POOL_EXECUTOR lets the task run beside other queued tasks instead of waiting
		// behind them on the serial executor. The wait ends only when result[0] is non-null. A
		// listener that stores null would make it time out, and a slot left over from the previous
		// run would make it return at once.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		until(() -> result[0] != null);
	}

	/** The next start of this service that the app asked for. */
	private Intent started(Class<?> service) {
		// Takes started-service intents one by one and drops those for other services until one
		// matches. If the queue runs out, the null intent throws NullPointerException.
		Intent i;
		do {
			i = shadowOf(app).getNextStartedService();
		} while (!i.getComponent().getClassName().equals(service.getName()));
		return i;
	}

	private static String last(List<Map<String, Object>> log) {
		// Returns the reason of the newest log entry; an empty log fails with an index exception.
		return (String) log.get(log.size() - 1).get("op_reason");
	}

	/**
	 * Arguments are read as key, value pairs: extras("a", "1", "b", "2") puts a=1 and b=2. An odd
	 * count throws on the missing value.
	 */
	private static Intent extras(String... kv) {
		Intent i = new Intent();
		for (int k = 0; k < kv.length; k += 2) {
			i.putExtra(kv[k], kv[k + 1]);
		}
		return i;
	}

	@Test
	public void noteIsCheckedCutToTwoHundredAndSent() {
		logIn();
		OrderNoteActivity a = Screens.launch(OrderNoteActivity.class, extras("order_numbre_info", order.no));
		// Cleared after the screen opened so the empty-note check sees only what the submit click
		// sends.
		server.calls.clear();
		a.findViewById(R.id.order_submit_tv).performClick();
		Screens.settle(500);
		// An empty note is refused with a toast, and nothing reaches the server.
		assertEquals(a.getString(R.string.order_null_et), ShadowToast.getTextOfLatestToast());
		assertTrue(server.calls.isEmpty());

		EditText note = a.findViewById(R.id.base_car_note_et);
		// 250 copies of one character go in and the field keeps 200 of them, which is the length
		// limit under test.
		note.setText(new String(new char[250]).replace('\0', '好'));
		assertEquals(200, note.length());
		a.findViewById(R.id.order_submit_tv).performClick();
		until(a::isFinishing);
		assertEquals(a.getString(R.string.order_submitted_successfully), ShadowToast.getTextOfLatestToast());
		// The server logs the note with a fixed prefix.
		assertEquals("备注：" + note.getText(), last(order.log));
	}

	@Test
	public void appointmentMovesWithItsReason() throws Exception {
		logIn();
		DetectionTimeInfoActivity a = Screens.launch(DetectionTimeInfoActivity.class, extras("car_plate", order.plate,
				"order_numbre_info", order.no, "order_create_time", "2030-01-02 09:30"));
		((EditText) a.findViewById(R.id.base_car_note_et)).setText("客户改到上午");
		a.findViewById(R.id.order_submit_tv).performClick();
		until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The new time is compared in milliseconds, parsed with the same pattern in the default
		// time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-01-02 09:30").getTime(), order.checkTime);
		assertEquals("检测时间改为2030-01-02 09:30：客户改到上午", last(order.log));
	}

	@Test
	public void operationLogShowsWhatWasDoneTenAPage() {
		// Twelve entries, so the list needs a second page of two.
		for (int i = 1; i <= 12; i++) {
			order.log("操作" + i, "王五");
		}
		logIn();
		OperationLogActivity a = Screens.launch(OperationLogActivity.class,
				extras("car_plate", order.plate, "order_numbre_info", order.no));
		PullToRefreshListView ptr = a.findViewById(R.id.submitted_lv);
		ListView list = ptr.getRefreshableView();
		until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
		assertTrue(Screens.texts(a).contains("订单：" + order.no + " - " + order.plate));
		TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.log_info_tv);
		// The newest entry comes first: a timestamp, two non-breaking spaces, the author, a line
		// break, then the text.
		assertTrue(first.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\u00a0\u00a0王五\n操作12"));
		// scrolled to the end: the next page
		ptr.onScroll(list, 0, 10, 10);
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 12);
	}

	@Test
	public void orderIsHandedOverReportedRefusedAndStarted() {
		server.addUser("u2", "secret2", "李师傅", "13700000000", "一号店");
		FycServer.Order b = server.addOrder("u1", "京B22222", "赵六", "13600000000", "北京");
		FycServer.Order c = server.addOrder("u1", "京C33333", "钱七", "13500000000", "北京");
		Activity a = logIn();
		Object[] r = new Object[2];

		// The listener keeps the message on success and the error otherwise, so either way r[0]
		// becomes non-null and the wait ends.
		run(new SendSingleOrderTask(a, order.no, "李师傅", "u2", (ok, msg, err) -> r[0] = ok ? msg : err), r);
		assertEquals("转派成功！", r[0]);
		assertEquals("u2", order.checker);

		r[0] = null;
		run(new OrderNotCheckTask(a, b.no, "车辆不在", (ok, res, err) -> r[0] = ok), r);
		assertEquals(true, r[0]);
		// Refusing to check sets status 3 on the order and logs the reason with a prefix.
		assertEquals(3, b.status);
		assertEquals("无法检测：车辆不在", last(b.log));

		r[0] = null;
		run(new GetRefusedOrderTask(a, c.no, "距离太远", (ok, res, err) -> r[0] = ok), r);
		assertEquals(true, r[0]);
		// Refusing the order clears its checker.
		assertEquals("", c.checker);

		r[0] = null;
		run(new PostDetectTimeTask(a, b.plate, 1700000000000L, (ok, err) -> r[0] = ok), r);
		assertEquals(true, r[0]);
		// The start time arrives as sent, in milliseconds.
		assertEquals(1700000000000L, b.startTime);
		// the refused order is no longer the user's
		r[0] = null;
		// This listener stores err. Order c no longer belongs to u1, so the server answers that
		// the order does not exist.
		run(new OrderNotCheckTask(a, c.no, "x", (ok, res, err) -> r[0] = err), r);
		assertEquals("订单不存在", r[0]);
	}

	/** The page the WebView was sent to has loaded. */
	private static void finish(WebView web) {
		// Robolectric's WebView does not load pages, so the client's start and finish callbacks
		// are called by hand with the last URL, in the order a real load fires them.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void agreementAndPrivacyShowTheirPageAndAMissingPageItsError() {
		UserAgreementActivity a = Screens.launch(UserAgreementActivity.class,
				new Intent().putExtra("type", 1).putExtra("url", "http://api.fyc.example/agreement"));
		WebView web = a.findViewById(R.id.query_shop_wv);
		finish(web);
		assertTrue(Screens.texts(a).contains("[用户协议]"));
		assertEquals("http://api.fyc.example/agreement", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());

		a = Screens.launch(UserAgreementActivity.class,
				new Intent().putExtra("type", 2).putExtra("url", "http://api.fyc.example/404.php"));
		web = a.findViewById(R.id.query_shop_wv);
		finish(web);
		assertTrue(Screens.texts(a).contains("[隐私政策]"));
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.hand_write_error).getVisibility());
	}

	@Test
	public void gpsOffAsksForTheSettingsAndPositionsAreReported() {
		Activity a = logIn();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider off and the order screen faked as the top task, a time tick is
		// expected to open the GPS prompt.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, OrderActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Screens.settle(100);
		Activity dialog = Screens.next();
		assertTrue(dialog instanceof DialogActivity);
		// Confirming sends the user to the system location settings.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

		// the GPS is on again: the service the tick started sends the positions stored before today in a batch,
		// then each new one at once, and keeps it for a later batch
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Backdated by the update below so the service treats the point as earlier than today and
		// sends it in a batch.
		assertTrue(GPSManager.getInstance().addGPS("116.4", "39.9", "1700000000000", a));
		FycDatabaseHelper.getInstance().execSQL("UPDATE gps_upload SET gps_date = ?", new Object[] { "2000-01-01" });
		// The service is created from the intent the tick asked for. The stored point is expected
		// to be removed once the batch is sent.
		Robolectric.buildService(OrderGPSService.class, started(OrderGPSService.class)).create();
		until(() -> GPSManager.getInstance().getGPSList().isEmpty());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.397);
		here.setLatitude(39.909);
		// A new fix is sent at once, giving two points on the server. It is also kept in the table
		// for a later batch, which leaves one row.
		shadowOf(lm).simulateLocation(here);
		until(() -> server.track("u1").size() == 2);
		assertEquals(1, DatabaseUtils.queryNumEntries(FycDatabaseHelper.getInstance(), "gps_upload"));
		Object[] r = new Object[2];

		List<Map<String, Object>> track = server.track("u1");
		// The batch point comes first and the live fix second.
		assertEquals("1700000000000", track.get(0).get("gps_time"));
		assertEquals("116.397", track.get(1).get("longitude"));
		// the inspector's track for the order
		r[0] = null;
		run(new GetUserDetectionTask(a, order.no, (ok, data, err) -> {
			r[0] = ok;
			r[1] = data;
		}), r);
		// The order's track holds the same two points.
		assertEquals(2, ((List<OrderDetectionModel>) r[1]).size());
	}

	@Test
	public void countsAuthorityManagementRepairAndCities() {
		// The three orders of u1 have different statuses; each count task below is expected to
		// report 1 unfinished and 1 finished.
		order.status = 2;
		server.addOrder("u1", "京D44444", "孙八", "13400000000", "北京").status = 6;
		server.addOrder("u1", "京E55555", "周九", "13300000000", "北京");
		// Set so that the authority task's content includes this permission.
		server.user("u1").permissions.put("check.all", "1");
		// The second shop's city id is what the city list is expected to return.
		server.dept("二号店").city = 101;
		// A repair record exists only for b1 with m1, so the same query with m2 answers false.
		server.addRepair("b1", "m1");
		Activity a = logIn();
		Object[] r = new Object[4];

		run(new GetPublishedCountTask(a, "4", (ok, unfinish, finish, err) -> r[0] = unfinish + "/" + finish), r);
		assertEquals("1/1", r[0]);
		r[0] = null;
		run(new GetPromisePublishedCountTask(a, "financial", (ok, unfinish, finish, err) -> r[0] = unfinish + "/" + finish), r);
		assertEquals("1/1", r[0]);
		r[0] = null;
		run(new GetPublishedAllCountTask(a, "", (ok, unfinish, finish, map, err) -> {
			r[0] = unfinish + "/" + finish;
			r[1] = map;
		}), r);
		assertEquals("1/1", r[0]);
		// The all-count task also returns a map nested two levels deep with integer keys, whose
		// [1][3] line counts one order.
		assertEquals(1, ((Map<Integer, Map<Integer, cn.melrivio.fyc.model.TaskLine>>) r[1]).get(1).get(3).getCount());

		r[0] = null;
		run(new GetAuthorityTask(a, (ok, content, err) -> r[0] = content), r);
		assertTrue(((String) r[0]).contains("\"check.all\":\"1\""));
		r[0] = null;
		run(new GetManagementTask(a, (ok, content, err) -> r[0] = content), r);
		assertTrue(((String) r[0]).contains("\"dept_name\":\"一号店\""));
		assertTrue(((String) r[0]).contains("\"real_name\":\"张三\""));

		r[0] = null;
		run(new GetRepairTask(a, "b1", "m1", (ok, car, err) -> r[0] = car), r);
		assertEquals(true, r[0]);
		r[0] = null;
		run(new GetRepairTask(a, "b1", "m2", (ok, car, err) -> r[0] = car), r);
		assertEquals(false, r[0]);

		r[0] = null;
		run(new GetCityListTask(a, (ok, city, err) -> r[0] = city), r);
		assertEquals("[{\"id\":\"101\"}]", r[0]);
	}

	@Test
	public void carInfoByVinShowsInThePopup() {
		Activity a = logIn();
		Map<String, List<String>> car = new LinkedHashMap<String, List<String>>();
		// Every section gets one value per name in its string array, each name followed by "值".
		// Each row then pairs a field name with a value that can be recognised in the popup.
		String[] titles = a.getResources().getStringArray(R.array.car_info_name);
		int[] names = { R.array.car_info_basic, R.array.car_info_trans, R.array.car_info_chassis, R.array.car_info_wheel,
				R.array.car_info_body, R.array.car_info_safety, R.array.car_info_manipulation, R.array.car_info_internal,
				R.array.car_info_seat, R.array.car_info_external, R.array.car_info_multimedia, R.array.car_info_light,
				R.array.car_info_glass, R.array.car_info_air, R.array.car_info_tech };
		for (int i = 0; i < titles.length; i++) {
			List<String> values = new ArrayList<String>();
			for (String name : a.getResources().getStringArray(names[i])) {
				values.add(name + "值");
			}
			car.put(titles[i], values);
		}
		// Entry 16 of the first section is set to a brand; the popup is expected to use it in its
		// title, "大众-详细参数".
		car.get(titles[0]).set(16, "大众");
		server.vehicle("LSVAA4182E2123456").details.add(car);

		Object[] r = new Object[2];
		run(new CarInfoVINTask(a, "LSVAA4182E2123456", (ok, list, msg) -> {
			r[0] = ok;
			r[1] = list;
		}), r);
		assertEquals(true, r[0]);
		// The popup is built straight from the list the task returned, starting at index 0.
		new cn.melrivio.fyc.widget.CarInfoPopup(a, (ArrayList<CarInfoConfig>) r[1], 0).showPop(a.getWindow().getDecorView());
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View v = pop.getContentView();
		assertEquals("大众-详细参数", ((TextView) v.findViewById(R.id.paint_title_hidden_tv)).getText().toString());
		ListView rows = v.findViewById(R.id.carinfo_listView);
		String shown = "";
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			shown += Screens.texts(rows.getAdapter().getView(i, null, rows));
		}
		assertTrue(shown.contains("[挡位个数] [挡位个数值]"));

		r[0] = null;
		// A VIN the server does not know yields the no-information message.
		run(new CarInfoVINTask(a, "LSVAA4182E2000000", (ok, list, msg) -> r[0] = msg), r);
		assertEquals(a.getString(R.string.get_vin_message_no), r[0]);
	}

	@Test
	public void newPlateIsAskedBehindTheProgressScreen() {
		Activity a = logIn();
		Object[] r = new Object[2];
		// execute() uses the serial executor. The progress screen starts right away and is
		// expected to finish once the answer arrives.
		new GetCarplateTask(a, "京F66666", "financial", (ok, first, msg) -> r[0] = first).execute();
		Activity progress = Screens.next();
		assertTrue(progress instanceof ProgressDialogActivity);
		until(() -> r[0] != null);
		assertEquals(true, r[0]);
		assertTrue(progress.isFinishing());

		// The existing plate's order now has status 2, and the task's first flag comes back false.
		order.status = 2;
		r[0] = null;
		new GetCarplateTask(a, order.plate, "financial", (ok, first, msg) -> r[0] = first).execute();
		Screens.next();
		until(() -> r[0] != null);
		assertEquals(false, r[0]);
	}

	/** In the picker that from started, taps the rows named, then hands the picker's answer back. */
	private static void pick(Activity from, String... rows) {
		// The picker is the activity the button just started. Each name is tapped in turn, and the
		// wait before each tap lets the list reload, so a city can be picked after its province.
		Activity picker = Screens.next();
		ListView list = picker.findViewById(R.id.index_select_list);
		for (String name : rows) {
			until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			int i = 0;
			// The item type is not visible here, so its name is read by reflection. A name that is
			// not in the list runs the index past the end and fails.
			while (!name.equals(ReflectionHelpers.callInstanceMethod(list.getAdapter().getItem(i), "getName"))) {
				i++;
			}
			list.performItemClick(null, i, i);
		}
		// Hands the picker's result to the screen that opened it, as the system would after the
		// picker finishes.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void carSourceReachesTheOrderInfoAndTheUploadKeys() {
		// Status 5 puts the order in the pending list, which must then hold exactly this one row.
		order.status = 5;
		FycServer.Dept shop = server.dept("二号店");
		shop.city = 101;
		// An adviser of the second shop, for the picker to offer.
		server.addUser("a1", "x", "王顾问", "13200000000", "二号店");
		Activity orders = ((OrderActivity) logIn()).getCurrentActivity();
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.submitted_lv)).getRefreshableView();
		until(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.order_item_ll).performClick();
		CheckOrderActivity form = (CheckOrderActivity) Screens.follow(orders, 2000);
		OrderDetailsActivity tab = (OrderDetailsActivity) form.getCurrentActivity();

		tab.findViewById(R.id.order_car_from_tv).performClick();
		Activity from = Screens.next();
		assertTrue(from instanceof CarFromActivity);
		from.findViewById(R.id.car_from_city_bt).performClick();
		pick(from, "北京", "北京市");
		from.findViewById(R.id.car_from_dept_bt).performClick();
		pick(from, "二号店");
		from.findViewById(R.id.car_from_dept_advisers_bt).performClick();
		pick(from, "王顾问");
		from.findViewById(R.id.car_from_submit_bt).performClick();
		// Hands the car-source screen's result back to the order tab, which updates its text and
		// stores the ids.
		shadowOf(tab).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());

		assertEquals("北京-北京市 二号店 王顾问", ((TextView) tab.findViewById(R.id.order_car_from_tv)).getText().toString());
		// The stored keys are suffixed with "4" followed by the plate.
		String key = "4" + order.plate;
		ConfigHelper ch = ConfigHelper.getInstance(tab);
		assertEquals("101", ch.loadKey(ConfigHelper.CONFIG_CAR_FROM_CITY_ID + key));
		assertEquals("" + shop.id, ch.loadKey(ConfigHelper.CONFIG_CAR_FROM_DEPT_ID + key));
		assertEquals("a1", ch.loadKey(ConfigHelper.CONFIG_CAR_FROM_ADVISER_ID + key));
		// saved with the order info, where PromisePublishTask reads it
		form.findViewById(R.id.title_save_tv).performClick();
		Screens.settle(500);
		String saved = DraftManager.getInstance().getDraftByOrderNumber(order.no).getOrderInfoDetection().getResult();
		// The saved value lists the city id, the shop id, an empty field and the adviser id, in
		// that order.
		assertTrue(saved, saved.contains("\"value\":\"101," + shop.id + ",,a1\""));
	}

	@Test
	public void whitelistFetchedAtTheOrderScreenSendsTheUserHomeFromAnAppNotListed() {
		// Only the app itself is on the server's whitelist.
		server.allowApp("cn.melrivio.fyc");
		logIn();
		SharedPreferences admin = app.getSharedPreferences("DetectionAdmin", Context.MODE_PRIVATE);
		// Logging in is expected to fetch the whitelist into these preferences, together with a
		// cache time.
		until(() -> admin.contains("applibrary"));
		assertEquals("[{\"app\":\"cn.melrivio.fyc\"}]", admin.getString("applibrary", ""));
		assertTrue(admin.contains("CacheTime"));
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		// A game is the top task, but the app's own process is the foreground one.
		top.topActivity = new ComponentName("com.game", "com.game.Main");
		shadowOf(am).setTasks(Collections.singletonList(top));
		ActivityManager.RunningAppProcessInfo fg = new ActivityManager.RunningAppProcessInfo("cn.melrivio.fyc", 1, null);
		fg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(fg));
		Robolectric.buildService(PackageNameService.class, started(PackageNameService.class)).create();

		Dialog before = ShadowDialog.getLatestDialog();
		// While the app's own process is in front, no new dialog appears within 11 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertSame(before, ShadowDialog.getLatestDialog());
		// the app's own process is listed first, the one in front is the game's
		fg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.game", 2, null);
		game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Arrays.asList(fg, game));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(app.getString(R.string.app_library),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		// Confirming sends the user to the home screen.
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// no running tasks to see: the check still runs, asks again and OK still sends the user home
		shadowOf(am).setTasks(Collections.emptyList());
		Dialog asked = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNotSame(asked, ShadowDialog.getLatestDialog());
		assertEquals(app.getString(R.string.app_library),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void progressAndPlateDialogsShowTheMessageTheyAreGiven() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Shown with an empty message, which setMessage then replaces.
		CustomProgress progress = CustomProgress.show(a, "", false, null);
		progress.setMessage("2/5");
		assertTrue(progress.isShowing());
		assertEquals("2/5", ((TextView) progress.findViewById(R.id.message)).getText().toString());
		// The plate dialog's message view is visible and holds the resource text passed to the
		// builder.
		PlateDialog plate = new PlateDialog.Builder(a, true).setMessage(R.string.prompt).create();
		TextView message = (TextView) plate.findViewById(R.id.message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(a.getString(R.string.prompt), message.getText().toString());
	}

	@Test
	public void playActionPlaysTheRawSound() {
		// Every source reports 1000 ms and no preparation delay; without media info, Robolectric's
		// player cannot play the source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
		// The path is a raw resource name, which the service is expected to turn into an
		// android.resource URI.
		app.sendBroadcast(new Intent(MusicPlayService.ACTION_PLAY).putExtra(MusicPlayService.EXTRA_MUSIC_PATH, "paint_audio_1"));
		Screens.settle(100);
		// The player is read from the service's field so its state can be checked directly.
		MediaPlayer player = service.mMediaPlayer;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals("android.resource://cn.melrivio.fyc/" + R.raw.paint_audio_1, shadowOf(player).getSourceUri().toString());
		app.sendBroadcast(new Intent(MusicPlayService.ACTION_STOP));
		Screens.settle(100);
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
	}

	@Test
	public void obdReadsTheSupportedAndLivePidsOverBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is enabled before the screen starts, which then starts its Bluetooth
		// service.
		shadowOf(adapter).setEnabled(true);
		ConditionEngineObdActivity obd = Screens.launch(ConditionEngineObdActivity.class, new Intent());
		// The service is created from the intent the screen started.
		ServiceController<ITestService> service = Robolectric.buildService(ITestService.class,
				shadowOf(app).getNextStartedService()).create();

		// a search that finds nothing: its none-found row is no choice, the list stays open
		obd.findViewById(R.id.connect_obd_layout).performClick();
		Activity none = Screens.next();
		// A discovery that ends with nothing found leaves only the none-found row.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Screens.settle(100);
		ListView empty = none.findViewById(R.id.new_devices);
		assertEquals("[" + none.getString(R.string.none_found) + "] ", Screens.texts(empty));
		// Tapping the none-found row leaves the list open with no result.
		empty.performItemClick(empty.getAdapter().getView(0, null, empty), 0, 0);
		assertFalse(none.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

		// connect: the device list finds the dongle
		obd.findViewById(R.id.connect_obd_layout).performClick();
		Activity devices = Screens.next();
		BluetoothDevice dongle = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(dongle).setName("LAUNCH-X431");
		// The found broadcast adds the named device as the first row.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, dongle));
		Screens.settle(100);
		ListView found = devices.findViewById(R.id.new_devices);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		// The chosen device is handed back to the OBD screen, which connects and shows the device
		// name with the collecting message.
		shadowOf(obd).receiveResult(devices.getIntent(), shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
		until(() -> Screens.texts(obd).contains("[LAUNCH-X431] [" + obd.getString(R.string.collecting_data) + "]"));

		// a car that reports no PIDs: the error stands and nothing is collected
		BluetoothSocket socket = ReflectionHelpers.getField(service.get(), "sock");
		ObdDongle car = new ObdDongle();
		// The dongle reads what the app writes to the socket and feeds its answers back into the
		// socket's input.
		car.attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		obd.findViewById(R.id.connect_obd_layout).performClick();
		// Before any PID is set, the car reports none, so the request ends in the PIDs error.
		// After another second the same toast is still the latest, so nothing was collected.
		until(() -> obd.getString(R.string.pids_error).equals(ShadowToast.getTextOfLatestToast()));
		Screens.settle(1000);
		assertEquals(obd.getString(R.string.pids_error), ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.texts(obd).contains("[" + obd.getString(R.string.collecting_data) + "]"));

		// the car: load 25%, coolant 160 °C (too hot), 750 rpm, speed (not on the screen)
		car.pid(0x04, 0x40).pid(0x05, 0xC8).pid(0x0C, 0x0B, 0xB8).pid(0x0D, 0x20);
		obd.findViewById(R.id.connect_obd_layout).performClick();
		until(() -> Screens.texts(obd).contains(obd.getString(R.string.collecting_retry)));
		// Speed 0x0D is answered by the car but is not among the PIDs the app keeps.
		assertEquals(Arrays.asList((byte) 0x04, (byte) 0x05, (byte) 0x0C), toList(cn.melrivio.fyc.global.GlobalInfo.supportedDyPid));
		ListView rows = obd.findViewById(R.id.condition_engine_obd_listView);
		String shown = "";
		// Rows 1 to 4 hold the four readings. Short-term fuel trim was not supported, so it shows
		// dashes.
		for (int i = 0; i < 4; i++) {
			shown += Screens.texts(rows.getAdapter().getView(i + 1, null, rows));
		}
		assertEquals("[检测部位] [发动机负荷] [25.09804%] [正常] [冷却液温度] [160.0℃] [异常] [发动机转速] [750.0rpm] [正常] [短期燃油修正] [—] [—] ", shown);
		// Row 2 is the coolant reading, which is marked abnormal and shown in red.
		TextView hot = rows.getAdapter().getView(2, null, rows).findViewById(R.id.engine_obd_item_result_tv);
		assertEquals(obd.getResources().getColor(R.color.red), hot.getCurrentTextColor());
		// One value per supported PID.
		assertEquals(3, obd.getObdDetectionValues().size());
		// Destroyed explicitly, because the service was built outside the activity's lifecycle.
		service.destroy();
	}

	/**
	 * Boxes each byte so the array can be compared with a List through assertEquals.
	 */
	private static List<Byte> toList(byte[] b) {
		List<Byte> l = new ArrayList<Byte>();
		for (byte x : b) {
			l.add(x);
		}
		return l;
	}
}
