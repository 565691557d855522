/*
 * Runs the inspection app's submission and report screens under Robolectric against a FycServer
 * that each test resets and seeds with user u1. finish() writes a complete inspection into
 * DraftManager section by section, the way the form would, and adds a paint-surface drawing. The
 * upload tests then log in, tap the pending row's upload button, and check the report, images and
 * order state the server ends up with, and what the app deleted or kept. Other tests read a
 * submitted inspection back, preview and share a report, page the published list, and restore a
 * draft kept on the server. Native graphics mode lets the picture-size check decode real bitmaps.
 */
package cn.melrivio.fyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import cn.melrivio.fyc.activity.BaseContactActivity;
import cn.melrivio.fyc.activity.BaseUseInfoActivity;
import cn.melrivio.fyc.activity.CheckOrderActivity;
import cn.melrivio.fyc.activity.CompleteListActivity;
import cn.melrivio.fyc.activity.OrderActivity;
import cn.melrivio.fyc.activity.OrderDetailsActivity;
import cn.melrivio.fyc.activity.PreviewActivity;
import cn.melrivio.fyc.activity.ReportActivity;
import cn.melrivio.fyc.activity.UploaderDialogActivity;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.buss.TodaySubmittedManager;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.CarPhoto;
import cn.melrivio.fyc.model.CompleteModel;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.Graphics;
import cn.melrivio.fyc.model.OrderModel;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.wxapi.WXEntryActivity;
import server.FycServer;
import server.FycServer.Order;
import server.FycServer.Report;

/** Submitting a finished inspection, reading it back, the report page, its preview and share, and drafts kept online. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {

	/** The draft's sections: column, progress column, count column. */
	private static final String[][] SECTIONS = {
			{ DraftManager.KEY_ORDER_INFO, DraftManager.KEY_ORDER_COMPLETE, DraftManager.KEY_ORDER_COUNT },
			{ DraftManager.KEY_BASE_INFO, DraftManager.KEY_BASE_COMPLETE, DraftManager.KEY_BASE_NUMBER },
			{ DraftManager.KEY_CONDITION, DraftManager.KEY_CONDITION_COMPLETE, DraftManager.KEY_CONDITION_NUMBER },
			{ DraftManager.KEY_ACCIDENT, DraftManager.KEY_ACCIDENT_COMPLETE, DraftManager.KEY_ACCIDENT_NUMBER },
			{ DraftManager.KEY_DIP, DraftManager.KEY_DIP_COMPLETE, DraftManager.KEY_DIP_NUMBER },
			{ DraftManager.KEY_FIRE, DraftManager.KEY_FIRE_COMPLETE, DraftManager.KEY_FIRE_NUMBER },
			{ DraftManager.KEY_PHOTO, DraftManager.KEY_PHOTO_COMPLETE, DraftManager.KEY_PHOTO_NUMBER } };
	/**
	 * The VIN written into every draft section; the read-back and restore tests expect it
	 * unchanged in the DetectionResult they receive.
	 */
	private static final String VIN = "LSVAU2180N2183294";
	/**
	 * finish() saves this as the paint-surface drawing; the upload test expects the report's
	 * paint_face_data to equal this string exactly, while the rendered picture is only checked by
	 * size.
	 */
	private static final String DRAWING = "[{\"type\":3,\"points\":[0.2,0.3,0.6,0.5]}]";

	/**
	 * Reassigned in setUp, so each test works on a freshly reset server and its calls list.
	 */
	private FycServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Screens.fresh();
		// u1 is added after the reset, so the reset cannot remove it.
		server = FycServer.start().reset();
		server.addUser("u1", "secret1", "张三", "13800000000", "一号店");
	}

	/** An order of u1 the inspector has taken on (5). */
	private Order order(String plate) {
		// Changes status on the object the server returned. The upload test later reads o.status
		// after posting and sees the server's new value, so this object is the server's own record
		// of the order.
		Order o = server.addOrder("u1", plate, "车主" + plate, "13700000000", "检测地址");
		o.status = 5;
		return o;
	}

	/**
	 * Builds one Value per key of the string-array resource, in the array's order, each carrying
	 * id. With a photo path, only the first entry changes: its id becomes 2 and the path joins its
	 * data list. For example, parts(cover_keys, 1, panel) gives every cover key 1 except the
	 * first, which becomes 2 with the panel photo.
	 */
	private static Map<String, Value> parts(int keys, int id, String photo) {
		Map<String, Value> m = new LinkedHashMap<String, Value>();
		for (String k : RuntimeEnvironment.getApplication().getResources().getStringArray(keys)) {
			m.put(k, new Value());
			m.get(k).setId(id);
		}
		// With a photo, the array must not be empty: iterator().next() on an empty map throws
		// NoSuchElementException.
		if (photo != null) {
			// Each call makes a new iterator; both lines reach the same first value because the
			// map is not changed in between.
			m.values().iterator().next().setId(2);
			m.values().iterator().next().getDataList().add(photo);
		}
		return m;
	}

	/**
	 * The order's inspection finished and saved as the form saves it: 7 of 7 sections, a cover photo, a panel
	 * photographed as repainted and a paint-surface drawing. Returns the photos' files.
	 */
	private File[] finish(Order o) {
		// The drafts and the counts read below belong to the financial kind of inspection, so the
		// config type is set first.
		ConfigHelper.getInstance(app).saveKey(ConfigHelper.CONFIG_TYPE, DraftManager.FINANCIAL_TAG);
		File cover = new File(Screens.photo("左前45度 " + o.plate)), panel = new File(Screens.photo("机盖 " + o.plate));
		Gson gson = new Gson();
		// Starts from the tab's own default fields so the saved JSON has the shape the form
		// writes; only the customer name is filled in.
		HashMap<String, BaseInfo> order = OrderDetailsActivity.getDefInfo(app);
		order.get("order_user_name").setStrValue(o.customer);
		HashMap<String, BaseInfo> use = BaseUseInfoActivity.getDefInfo(app), type = BaseUseInfoActivity.getDefCarTypeInfo(app),
				contact = BaseContactActivity.getDefInfo(app);
		use.get("brand_id").setValue("大众");
		type.get("kilometer").setValue("3.2");
		contact.get("seller_name").setValue(o.customer);
		Map<String, Object> base = new LinkedHashMap<String, Object>();
		base.put("use_info", use);
		base.put("car_type_info", type);
		base.put("contact_info", contact);
		Map<String, Object> accident = new LinkedHashMap<String, Object>();
		// Only the cover group carries a photo. The upload test expects it as photo[1] and expects
		// the value 2 as panel[hood].
		accident.put("cover", parts(R.array.cover_keys, 1, panel.getPath()));
		accident.put("reinforcement", parts(R.array.reinforcement_keys, 1, null));
		accident.put("skeleton", parts(R.array.skeleton_keys, 1, null));
		List<CarPhoto> photos = new ArrayList<CarPhoto>();
		photos.add(new CarPhoto(0, cover.getPath(), "1", "左前45度"));
		// external functions: a light, a tyre and a glass of the page's three groups
		Map<String, List<Object>> function = new LinkedHashMap<String, List<Object>>();
		for (String k : app.getResources().getStringArray(R.array.out_function_keys)) {
			function.put(k, java.util.Collections.<Object>singletonList(1));
		}
		// Three entries differ from the default 1, one of them a string. This lets the read-back
		// test see that values, and their types, came through unchanged.
		function.put("right_high_beam", java.util.Collections.<Object>singletonList(2));
		function.put("left_rear_tire_in", java.util.Collections.<Object>singletonList("3"));
		function.put("rear_windshield", java.util.Collections.<Object>singletonList(2));
		// The function map is serialised twice, so "function" holds a JSON string with the map's
		// JSON inside it, such as "{\"right_high_beam\":[2],...}". For that reason the read-back
		// test uses getString("function") before searching it.
		String condition = "{\"car_type\":1,\"paintSurface\":{},\"function\":" + gson.toJson(gson.toJson(function)) + "}";
		// Indexed in step with SECTIONS: results[i] is stored under SECTIONS[i][0], so the two
		// arrays must keep the same order.
		String[] results = { gson.toJson(order), gson.toJson(base), condition, gson.toJson(accident),
				"{\"dip\":" + gson.toJson(parts(R.array.dip_key_entries, 1, null)) + "}",
				"{\"fire\":" + gson.toJson(parts(R.array.fire_key_entries, 1, null)) + "}", gson.toJson(photos) };
		// Holds one count per section after the first: section i reads counts[i - 1].
		String[] counts = app.getResources().getStringArray(R.array.complete_finance_value);
		for (int i = 0; i < SECTIONS.length; i++) {
			// The order-info section is fixed at one item, with "1/1" and a count of "0". Every
			// other section is marked n of n complete, with n true entries. For the accident
			// section, i is 3 and n comes from counts[2]; the read-back test expects that section
			// to show 3/3.
			int n = i == 0 ? 1 : Integer.parseInt(counts[i - 1]);
			// Each section is stored with status 2, which the restore test checks on the fire
			// section. A section that fails to save stops the test here.
			assertTrue(DraftManager.getInstance().addDraft(o.plate, VIN, "", SECTIONS[i][0], "", "", "", results[i], 2,
					SECTIONS[i][1], i == 0 ? "1/1" : gson.toJson(new CompleteModel(n, n)), SECTIONS[i][2],
					i == 0 ? "0" : gson.toJson(java.util.Collections.nCopies(n, true)), o.no, null, null, app));
		}
		// The drawing is saved apart from the sections; the upload test expects both its data and
		// a rendered picture in the report.
		assertTrue(DraftManager.getInstance().addPaintSurfaceDraw(o.plate, VIN, "", gson.toJson(new Graphics(DRAWING, 1, 0, 0, 0)),
				o.no, app));
		// Callers rely on this order: index 0 is the cover photo, index 1 the panel photo.
		return new File[] { cover, panel };
	}

	/** The form of a report published from elsewhere (not through this app). */
	private static Map<String, String> published(Order o) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("car_number", o.plate);
		f.put("brand_id", "大众");
		// Six modules, listed out of order; the published list shows their count as "[6项]".
		f.put("finish_item", "5,4,2,3,1,6");
		return f;
	}

	/** The pending tab after logging in as u1. */
	private static Activity pending() {
		// The cast throws ClassCastException if logging in does not end on the order screen within
		// the 3000 ms follow.
		return ((OrderActivity) Screens.follow(Screens.logIn(Screens.start(), "u1", "secret1", false), 3000)).getCurrentActivity();
	}

	private static View row(Activity list, String plate) {
		// Scans the adapter for the OrderModel whose plate matches and skips items of any other
		// type. An absent plate ends the test with an AssertionError.
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.submitted_lv)).getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof OrderModel && plate.equals(((OrderModel) lv.getAdapter().getItem(i)).getCarPlate())) {
				// Builds a new row view from the adapter's current data on every call, so state
				// such as the upload button's enabled flag reflects the list as it is now.
				return lv.getAdapter().getView(i, null, lv);
			}
		}
		throw new AssertionError("no row " + plate);
	}

	/**
	 * Taps the row's upload button and confirms; the upload dialog the app opens, launched as soon as it is
	 * started (before the upload's answer is handled).
	 */
	private static UploaderDialogActivity upload(Activity list, String plate) throws InterruptedException {
		row(list, plate).findViewById(R.id.order_update_tv).performClick();
		// Confirms the prompt that the upload button opens; without this click no upload starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		// Polls at most 200 times. Each round advances the main looper 50 ms and sleeps 20 ms of
		// real time so background work can progress. It stops as soon as an activity start is
		// queued, which Screens.next() then takes.
		for (int i = 0; i < 200 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return (UploaderDialogActivity) Screens.next();
	}

	private static String page(String url) throws Exception {
		// The "\A" delimiter matches only at the start of input, so next() returns the whole body
		// as one token; an empty body would throw NoSuchElementException.
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.next();
		}
	}

	@Test
	public void aFinishedInspectionIsUploadedWithItsPhotosAndDrawingThenPostedAndTheDraftDeleted() throws Exception {
		Order o = order("京A50001");
		File[] photos = finish(o);
		// Read before the upload, because a successful upload deletes the photo file.
		byte[] cover = Files.readAllBytes(photos[0].toPath());
		Activity list = pending();
		assertTrue(row(list, o.plate).findViewById(R.id.order_update_tv).isEnabled());

		UploaderDialogActivity dialog = upload(list, o.plate);
		// Screens.texts renders each text as "[text] ", so while uploading, the dialog's title
		// area shows only the publishing title and no button.
		assertEquals("[" + app.getString(R.string.image_publishing) + "] ", Screens.texts((View) dialog.findViewById(R.id.show_title_tv).getParent()));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_bar).getVisibility());
		Screens.settle(5000);
		assertTrue(dialog.isFinishing());
		assertEquals(app.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());

		Report r = server.reportOf(o);
		// The report records all six modules, in ascending order.
		assertEquals("[1, 2, 3, 4, 5, 6]", r.modules.toString());
		assertEquals(6, o.status);
		assertEquals("1", r.form.get("fire_check[engine_harness_burn]"));
		assertEquals("2", r.form.get("panel[hood]"));
		// Photo entries are comma separated, as photo[1]'s "26,hood,URL" shows. The third field is
		// the image URL; stripping the host leaves the key under which the server stored the
		// bytes, which are compared here with the original file.
		String[] first = r.form.get("photo[0]").split(",");
		assertArrayEquals(cover, server.image(first[2].replace("http://img.imagehost.example/", "")));
		assertTrue(r.form.get("photo[1]").startsWith("26,hood,http://img.imagehost.example/"));
		assertEquals(DRAWING, r.form.get("paint_face_data"));
		byte[] drawn = server.image(r.form.get("paint_face_pic").replace("http://img.imagehost.example/", ""));
		// The rendered paint picture is expected to have the pixel size of R.raw.main; its content
		// is not compared.
		Bitmap main = BitmapFactory.decodeResource(app.getResources(), R.raw.main), pic = BitmapFactory.decodeByteArray(drawn, 0, drawn.length);
		assertEquals(main.getWidth() + "x" + main.getHeight(), pic.getWidth() + "x" + pic.getHeight());

		// After success, both photo files are removed, the draft is gone, the plate is recorded as
		// submitted today, and the row's upload button is disabled.
		assertFalse(photos[0].exists() || photos[1].exists());
		assertFalse(DraftManager.getInstance().checkDraftOrderExist(o.no));
		assertTrue(TodaySubmittedManager.getInstance().todaySubmittedExist("u1", o.plate, app));
		assertFalse(row(list, o.plate).findViewById(R.id.order_update_tv).isEnabled());
	}

	@Test
	public void aPhotoThatCannotBeUploadedStopsTheSubmissionWithItsMessageAndKeepsTheDraft() throws Exception {
		Order o = order("京A50002");
		File[] photos = finish(o);
		// Removing the cover photo makes its image upload fail, which is the path under test.
		assertTrue(photos[0].delete());
		Activity list = pending();
		// Cleared after login so the check below sees only the calls this upload makes.
		server.calls.clear();

		UploaderDialogActivity dialog = upload(list, o.plate);
		Screens.settle(3000);
		String failed = app.getString(R.string.publish_photo_up);
		// On failure, the dialog title becomes the photo-upload message and an OK button appears.
		assertEquals("[" + failed + "] [" + app.getString(R.string.ok) + "] ", Screens.texts((View) dialog.findViewById(R.id.show_title_tv).getParent()));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		// The report is never posted when a photo fails. The server holds no report, and the draft
		// and the other photo stay for a retry.
		assertFalse(server.calls.contains("api.fyc.example/api/condition/publish"));
		assertNull(server.reportOf(o));
		assertTrue(DraftManager.getInstance().checkDraftOrderExist(o.no));
		assertTrue(photos[1].exists());

		// OK only closes the dialog; the row's upload button stays enabled.
		dialog.findViewById(R.id.positive_tv).performClick();
		assertTrue(dialog.isFinishing());
		assertTrue(row(list, o.plate).findViewById(R.id.order_update_tv).isEnabled());
	}

	@Test
	public void aSubmittedInspectionOpensFilledFromTheServerWithAllCountsFullAndReadOnly() throws Exception {
		Order o = order("京A50003");
		finish(o);
		Activity list = pending();
		upload(list, o.plate);
		Screens.settle(5000);

		// Opening a submitted order fetches its inspection from the server, because the local
		// draft no longer exists after the upload.
		CheckOrderActivity form = (CheckOrderActivity) Screens.openRow(list, o.plate);
		assertTrue(server.calls.contains("api.fyc.example/api/condition/info"));
		assertTrue(form.getIntent().getBooleanExtra("is_submitted", false));
		String index = Screens.texts(form);
		// "[1/1]" is the order-info section; every section is expected to show its full count.
		assertTrue(index, index.contains("[1/1]"));
		assertTrue(index, index.contains("[重大事故] [3/3]"));
		DetectionResult ret = (DetectionResult) form.getIntent().getSerializableExtra("detection_result");
		assertEquals(VIN, ret.getCarVin());
		assertTrue(ret.getBaseInfoDetection().getResult().contains("大众"));
		// Takes the word between the last slash and ".jpg," in photo[1], which is the stored panel
		// image's name. The accident result is expected to refer to that image with a size suffix.
		String panel = server.reportOf(o).form.get("photo[1]").replaceFirst(".*/(\\w+)\\.jpg,.*", "$1");
		assertTrue(ret.getAccidentDetection().getResult().contains(panel + "_1024-1024_9_0_0.jpg"));
		// finish() stored the function map as a string, so it is read with getString and searched
		// as text.
		String function = new org.json.JSONObject(ret.getConditionDetection().getResult()).getString("function");
		assertTrue(function, function.contains("\"right_high_beam\":[2]") && function.contains("\"left_rear_tire_in\":[\"3\"]")
				&& function.contains("\"rear_windshield\":[2]"));
		// A submitted form is read-only: there is no save button, the result field is disabled,
		// and the fire tab has no add-photo button.
		assertEquals(View.GONE, form.findViewById(R.id.title_save_tv).getVisibility());
		Activity fire = Screens.openTab(form, "fire");
		assertFalse(fire.findViewById(R.id.detection_result_tv).isEnabled());
		assertEquals(View.GONE, fire.findViewById(R.id.dip_item_add_photo_iv).getVisibility());
	}

	@Test
	public void aDoneReportPreviewsItsPageAndSharesThroughTheWeChatSdkWhoseAnswerTheEntryScreenShows() throws Exception {
		Order o = order("京A50004");
		// Publishing on the server and setting status 2 puts the order on the second tab without
		// going through the app's upload.
		server.publish(o, published(o));
		o.status = 2;
		OrderActivity orders = (OrderActivity) Screens.follow(Screens.logIn(Screens.start(), "u1", "secret1", false), 3000);
		orders.findViewById(R.id.tab_bar_second).performClick();
		Screens.settle(2000);
		Activity done = orders.getCurrentActivity();
		ListView lv = ((PullToRefreshListView) done.findViewById(R.id.submitted_lv)).getRefreshableView();
		// The row's prints button opens the preview for that report.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.order_been_prints_tv).performClick();
		PreviewActivity preview = (PreviewActivity) Screens.next();

		String url = shadowOf((WebView) preview.findViewById(R.id.query_shop_wv)).getLastLoadedUrl();
		// The WebView's URL is fetched directly, because Robolectric's WebView does not load
		// pages.
		assertTrue(page(url).contains("<h3>京A50004 大众</h3>"));
		preview.findViewById(R.id.share_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_tv).performClick();
		// Settles without advancing the clock, running only what is already queued, so the share
		// dialog can close.
		Screens.settle(0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// WeChat is not on this device: the SDK refuses to send
		assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
				.anyMatch(l -> l.msg.contains("sendReq failed for wechat app signature check failed")));

		// WeChat's answer, as it comes through the SDK's channel to the app's entry screen
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		// ERR_OK is 0, which becomes the "0" at the start of the expected toast.
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		Bundle answer = new Bundle();
		// The bundle, token key and content imitate a response from WeChat. MMessageActV2.send
		// then starts the app's entry activity, which is expected to show the result and finish.
		resp.toBundle(answer);
		answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.content = "weixin://sendresp";
		args.bundle = answer;
		MMessageActV2.send(app, args);
		Activity entry = Screens.next();
		assertTrue(entry instanceof WXEntryActivity);
		assertTrue(entry.isFinishing());
		assertEquals("0分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publishedListPagesTheReviewedReportsNewestFirstAndOpensTheReportPage() throws Exception {
		List<Order> reviewed = new ArrayList<Order>();
		// Creates orders 京C60011 to 京C60022; only the last one gets status 8, the others 2. add(0,
		// ...) keeps the list newest first, so reviewed.get(0) is 京C60022 and reviewed.get(1) is
		// 京C60021.
		for (int i = 1; i <= 12; i++) {
			Order o = order("京C600" + (10 + i));
			// the backend's grading of the report
			Map<String, String> graded = published(o);
			graded.put("score", "86");
			graded.put("quality_level", "B");
			server.publish(o, graded);
			o.status = i == 12 ? 8 : 2;
			reviewed.add(0, o);
		}
		Screens.logIn(Screens.start(), "u1", "secret1", false);
		CompleteListActivity list = Screens.launch(CompleteListActivity.class,
				new Intent().putExtra(ConfigHelper.CONFIG_TYPE, "financial"));
		Screens.settle(2000);
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.complete_lv);
		ListView lv = pull.getRefreshableView();
		// The first page holds ten rows. Footer views are subtracted because the adapter counts
		// them.
		assertEquals(10, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		String first = Screens.texts(lv.getAdapter().getView(0, null, lv));
		// The first row is expected to be 京C60021, not the status-8 order 京C60022, which is left
		// out. Its condition id is zero-padded to six digits, so 42 would show as C000042; "[86
		// B]" is the graded score and level.
		assertTrue(first, first.startsWith(String.format("[C%06d] [京C60021] [大众] [6项] [86 B]", reviewed.get(1).conditionId)));
		// Reporting every item as visible, followed by an idle scroll state, makes the list ask
		// for the next page. Only 11 of the 12 orders are listed, so the second page adds one row.
		pull.onScroll(lv, 0, lv.getCount(), lv.getCount());
		pull.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Screens.settle(2000);
		assertEquals(11, lv.getAdapter().getCount() - lv.getFooterViewsCount());

		// The position is offset by the header views so the click lands on the first data row.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		ReportActivity report = (ReportActivity) Screens.next();
		String url = shadowOf((WebView) report.findViewById(R.id.query_shop_wv)).getLastLoadedUrl();
		assertEquals("http://www.reports.example/condition/report/pad?id=" + reviewed.get(1).conditionId + "&pad=1", url);
		assertTrue(Screens.texts(report).contains("[大众]"));
		assertTrue(page(url).contains("京C60021"));
	}

	@Test
	public void aDraftSavedOnTheServerIsRestoredWhenTheOrderIsOpenedWithoutOne() {
		Order o = order("京A50005");
		finish(o);
		// the inspection was saved online from another device
		server.addDraft(o.no, new Gson().toJson(DraftManager.getInstance().getDraftToOnline(o.no)));
		// Read before the local draft is deleted, to check that restoring keeps the original
		// creation time instead of making a new one.
		long made = DraftManager.getInstance().getDraftByOrderNumber(o.no).getCreateTime();
		DraftManager.getInstance().deleteDraft(o.plate, o.no, app);

		CheckOrderActivity form = (CheckOrderActivity) Screens.openRow(pending(), o.plate);
		assertTrue(server.calls.contains("api.fyc.example/api/condition/draft"));
		assertTrue(form.getIntent().getBooleanExtra("from_draft", false));
		// Restoring also saves the draft locally again.
		assertTrue(DraftManager.getInstance().checkDraftOrderExist(o.no));
		DetectionResult restored = (DetectionResult) form.getIntent().getSerializableExtra("detection_result");
		assertEquals(VIN, restored.getCarVin());
		assertEquals(2, restored.getFireDetection().getStatus());
		assertEquals(made, restored.getCreateTime());
	}
}
