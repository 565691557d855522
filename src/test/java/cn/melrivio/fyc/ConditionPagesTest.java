/*
 * Robolectric tests that drive the inspection form's condition pages through their views. Each
 * test opens a form or a page, taps items, answers dialogs and popups, and then checks the texts,
 * background resources, result intents or value maps. form opens an order of user u1 from the
 * list, and allForm opens a full inspection directly after a logIn. saveAndReopen saves, restarts
 * and reopens the order, so later checks read what the draft kept, and done reads the condition
 * group's progress. The last tests launch single pages with intent extras and call their
 * value-collecting methods.
 */
package cn.melrivio.fyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import cn.melrivio.fyc.activity.CheckOrderActivity;
import cn.melrivio.fyc.activity.ConditionEngineManualActivity;
import cn.melrivio.fyc.activity.ConditionNewFunctionActivity;
import cn.melrivio.fyc.activity.ConditionPaintSurfaceActivity;
import cn.melrivio.fyc.activity.ConditionPerformanceActivity;
import cn.melrivio.fyc.activity.OrderActivity;
import cn.melrivio.fyc.activity.PaintSurfaceDrawActivity;
import cn.melrivio.fyc.activity.PhotoProcessActivity;
import cn.melrivio.fyc.activity.PromiseConditionPaintSurfaceActivity;
import cn.melrivio.fyc.activity.WheelsActivity;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
import server.FycServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The condition pages of the inspection form: paint, exterior, interior, equipment, functions, performance, engine, advice. */
@RunWith(RobolectricTestRunner.class)
public class ConditionPagesTest {

	/**
	 * Started and reset before every test; form adds its orders here.
	 */
	private FycServer server;

	@Before
	public void setUp() {
		Screens.fresh();
		server = FycServer.start().reset();
		// u1 with secret1 is the account that form and the logIn calls sign in with.
		server.addUser("u1", "secret1", "张三", "13800000000", "一号店");
		// The camera and storage permissions are granted before each test, so the app finds them
		// already allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// StatFs on external storage then reports 50000 of 100000 blocks available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/**
	 * The form of a full inspection (type "1", tag "all") of this plate, opened as the form's code expects: from
	 * its draft when there is one. Nothing in the app starts such a form now: the order list opens every order as
	 * type "4", whose form has no engine inner look and no engine photo.
	 */
	private static CheckOrderActivity allForm(String plate) {
		Context c = RuntimeEnvironment.getApplication();
		// The config type "all" is saved before the intent is built, and the intent separately
		// carries type "1".
		ConfigHelper.getInstance(c).saveKey(ConfigHelper.CONFIG_TYPE, "all");
		Intent i = new Intent(c, CheckOrderActivity.class).putExtra("car_plate", plate).putExtra(ConfigHelper.CONFIG_TYPE, "1");
		// The lookup uses an empty second argument, and a saved form of this plate comes back as
		// its draft.
		DetectionResult draft = DraftManager.getInstance().getDraftByCarPlate(plate, "", c);
		if (draft == null) {
			Bundle b = new Bundle();
			// A new form gets the defaults from Utils.getComplete(1), which are the condition-page
			// totals, each with 0 done.
			b.putSparseParcelableArray("complete", Utils.getComplete(1, c));
			i.putExtras(b);
		} else {
			// A reopened form gets from_draft plus the whole DetectionResult instead of the
			// defaults.
			i.putExtra("from_draft", true).putExtra("detection_result", draft);
		}
		return Screens.launch(CheckOrderActivity.class, i);
	}

	/** The picture a view shows as its background. */
	private static int background(Activity a, int id) {
		BitmapDrawable d = (BitmapDrawable) a.findViewById(id).getBackground();
		// Robolectric records the resource id a bitmap was decoded from, for example by
		// BitmapFactory.decodeResource, and 0 means there is no background. A background that is
		// not a BitmapDrawable throws ClassCastException.
		return d == null ? 0 : shadowOf(d.getBitmap()).getCreatedFromResId();
	}

	/** The order of this plate, its form opened from the list and these condition pages ticked in its menu. */
	private CheckOrderActivity form(String plate, int... pages) {
		// Status 4 is set on the order the server keeps before the list loads it.
		server.addOrder("u1", plate, "李四", "13900000000", "北京路1号").status = 4;
		CheckOrderActivity form = Screens.openForm("u1", "secret1", plate);
		form.findViewById(R.id.menu_editor_tv).performClick();
		// The menu editor runs as the embedded activity "edit_menu". As the tests use its
		// condition grid, positions 0 to 7 are paint thickness, paint surface, exterior, interior,
		// equipment, functions, performance and maintenance.
		GridView grid = (GridView) form.getLocalActivityManager().getActivity("edit_menu").findViewById(R.id.condition_gv);
		for (int page : pages) {
			// getView with a null convertView builds a fresh cell for that position, and clicking
			// its btn ticks the page.
			grid.getAdapter().getView(page, null, grid).findViewById(R.id.btn).performClick();
		}
		return form;
	}

	/** Saves the form's open group; the app starts again and the order is opened again from the list. */
	private static CheckOrderActivity saveAndReopen(CheckOrderActivity form, String plate) {
		form.findViewById(R.id.title_save_tv).performClick();
		Screens.restart();
		// Here Screens.start returns the order list, and the plate's row is opened from its
		// current page.
		return (CheckOrderActivity) Screens.openRow(((OrderActivity) Screens.start()).getCurrentActivity(), plate);
	}

	/** The condition group's "done/total" in the left index. */
	private static String done(CheckOrderActivity form) {
		// Pending UI work runs first, so the index shows the latest count.
		Screens.settle(0);
		// The regex takes "0/1" out of "[车况检测] [0/1]". When it is absent, all the texts are
		// returned, so a failing assertion prints the whole screen.
		Matcher m = Pattern.compile("\\[车况检测\\] \\[(\\d+/\\d+)\\]").matcher(Screens.texts(form));
		return m.find() ? m.group(1) : Screens.texts(form);
	}

	/** The texts of each row of a list, its headers left out. */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// The adapter count includes header rows, so they are subtracted here and row() skips them
		// by offset.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount(); i++) {
			sb.append(Screens.texts(row(lv, i)));
		}
		return sb.toString();
	}

	/** The row of this item of a list (its headers left out). */
	private static View row(ListView lv, int item) {
		// A view built this way reflects the adapter's data even for positions scrolled off
		// screen, but typing into it reaches nothing the page shows; shown() is used for typing.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + item, null, lv);
	}

	/** Ticks these items of the multiple-choice dialog shown last and confirms it. */
	private static void choose(int... items) {
		Screens.settle(0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Each clickOnItem toggles one item, so an item already ticked gets unticked; the positive
		// button then applies the set.
		for (int item : items) {
			shadowOf(d).clickOnItem(item);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle(0);
	}

	/** Takes a photo with the app's camera for the screen that asked for it, from its photo dialog. */
	private static void takePhoto(Activity page, String printed) {
		// Item 0 of the photo dialog is the app's own camera, and its result carries the photo
		// file as "path".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.answer(page, Activity.RESULT_OK, new Intent().putExtra("path", Screens.photo(printed)));
	}

	/** Draws with a finger on the view, from one point to another. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// The three events share one down time and are 20 ms apart, with one move at the midpoint.
		// Equal start and end points give a mark at a single spot.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Types these readings into the points of the paint-thickness popup; the last one is kept when the point loses focus. */
	private static View readings(float... values) {
		Screens.settle(0);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView points = (ListView) popup.findViewById(R.id.paint_detail_list2);
		// With n values the loop runs n + 1 times. The extra pass clicks point 0 again without
		// typing, which takes focus from point n - 1 and keeps its reading: with seven values, i =
		// 7 only clicks the first point. Points are found with getChildAt, so all of them must be
		// laid out on screen.
		for (int i = 0; i <= values.length; i++) {
			EditText point = (EditText) points.getChildAt(i % values.length).findViewById(R.id.paint_detail_item_value);
			point.performClick();
			if (i < values.length) {
				point.setText(String.valueOf(values[i]));
			}
		}
		Screens.settle(0);
		return popup;
	}

	@Test
	public void paintThicknessIsReadPanelByPanelGradedAndKeptWithItsCarType() {
		CheckOrderActivity form = form("京B23456", 0);
		Activity page = Screens.openTab(form, "paintThickness");
		// The SUV type is chosen before any reading, because the type decides which panels are
		// listed.
		page.findViewById(R.id.paint_type_suv_rb).performClick();
		ListView panels = (ListView) page.findViewById(R.id.paint_listView);
		panels.performItemClick(null, 0, 0);
		// The seven readings give max 150, min 110 and mean 910 / 7 = 130.
		View popup = readings(120, 135, 150, 110, 125, 140, 130);
		assertTrue(Screens.texts(popup).startsWith("[确定] [右前翼子板] [最大值:] [150.0] [最小值:] [110.0] [平均值:] [130.0] "));
		popup.findViewById(R.id.detect_next_item_btn).performClick();
		form.findViewById(R.id.title_save_tv).performClick();
		// One panel read out of the whole SUV list still leaves the page undone.
		assertEquals("0/1", done(form));
		for (int i = 1; i < panels.getAdapter().getCount(); i++) {
			// Panel 1 peaks at 220, panel 2 at 360 and the rest at 100, so the graded rows show
			// each grade once next to the 150 of panel 0.
			popup = readings(i == 1 ? 220 : i == 2 ? 360 : 100, 90, 90, 90, 90, 90, 90);
			popup.findViewById(R.id.detect_next_item_btn).performClick();
		}
		// After the last panel the button reads 完成 instead of moving on.
		assertEquals("完成", ((TextView) popup.findViewById(R.id.detect_next_item_btn)).getText().toString());
		String graded = "[检测部位] [右前翼子板] [150.0] [原厂漆] [右A柱] [220.0] [疑似补漆] [右前门] [360.0] [钣金喷漆] [右B柱] [100.0] [原厂漆] ";
		assertTrue(rows(panels).startsWith(graded));

		form = saveAndReopen(form, "京B23456");
		assertEquals("1/1", done(form));
		page = Screens.openTab(form, "paintThickness");
		RadioGroup type = (RadioGroup) page.findViewById(R.id.paint_type_rg);
		assertEquals(R.id.paint_type_suv_rb, type.getCheckedRadioButtonId());
		panels = (ListView) page.findViewById(R.id.paint_listView);
		assertTrue(rows(panels).startsWith(graded));
		// another car type has other panels: the readings go, once confirmed
		page.findViewById(R.id.paint_type_car_rb).performClick();
		// The type change happens only once the confirm dialog's positive button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		assertEquals(R.id.paint_type_car_rb, type.getCheckedRadioButtonId());
		assertTrue(rows(panels).startsWith("[检测部位] [右前翼子板] [　—] [原厂漆] [右A柱] [　—] [原厂漆] "));
		// the paint surface, ticked too, takes the parts of a new car type: a photo taken after the change is kept
		form = saveAndReopen(form, "京B23456");
		form.findViewById(R.id.menu_editor_tv).performClick();
		GridView grid = (GridView) form.getLocalActivityManager().getActivity("edit_menu").findViewById(R.id.condition_gv);
		// Grid position 1 ticks the paint surface page as well.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.btn).performClick();
		Screens.openTab(form, "paintThickness").findViewById(R.id.paint_type_suv_rb).performClick();
		form.findViewById(R.id.title_save_tv).performClick();
		page = Screens.openTab(form, "paintSurface");
		page.findViewById(R.id.hood).performClick();
		takePhoto(page, "发动机舱盖");
		form = saveAndReopen(form, "京B23456");
		// The hood photo, taken after the type went back to SUV, is still shown after reopening.
		assertEquals(View.VISIBLE, Screens.openTab(form, "paintSurface").findViewById(R.id.hood_photo_layout).getVisibility());
	}

	@Test
	public void paintSurfaceIsDrawnKeptAndDrawnAgainWithItsPhotos() {
		CheckOrderActivity form = form("京B23456", 1);
		PaintSurfaceDrawActivity page = (PaintSurfaceDrawActivity) Screens.openTab(form, "paintSurface");
		ViewGroup area = (ViewGroup) page.findViewById(R.id.paintViewLayout);
		// The drawing pad is the last child of the paint area.
		View pad = area.getChildAt(area.getChildCount() - 1);
		int[] tools = { R.id.scratch, R.id.deform, R.id.nick, R.id.discoloration };
		// Each tool gets focus and then one stroke, shifted 100 pixels right each time so the
		// marks do not overlap.
		for (int i = 0; i < tools.length; i++) {
			page.findViewById(tools[i]).requestFocus();
			drag(pad, 50 + 100 * i, 100, 120 + 100 * i, 200);
		}
		page.findViewById(R.id.undo).performClick();
		// After one undo the counters hold three marks, and rect is back at 0.
		assertTrue(page.getCurrentShapData().endsWith("\"line\":1,\"rect\":0,\"oval\":1,\"star\":1}"));
		page.findViewById(R.id.origin).performClick();
		// Clearing to the original surface needs the confirm dialog; afterwards the surface list
		// is empty and every counter is 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		assertEquals("{\"Surface\":\"[]\",\"line\":0,\"rect\":0,\"oval\":0,\"star\":0}", page.getCurrentShapData());
		page.findViewById(R.id.scratch).requestFocus();
		drag(pad, 100, 300, 250, 320);
		page.findViewById(R.id.nick).requestFocus();
		// A stroke that starts and ends at the same point still leaves a mark.
		drag(pad, 300, 500, 300, 500);
		page.findViewById(R.id.save).performClick();
		// The page's save button stores the marks, confirmed by this toast.
		assertEquals("漆面标记保存成功", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.hood).performClick();
		takePhoto(page, "发动机舱盖");
		// A second hood photo is taken from the thumbnail that appeared after the first.
		page.findViewById(R.id.hood_photo_riv).performClick();
		takePhoto(page, "发动机舱盖");
		assertEquals("[漆面] [2] ", Screens.texts(page));
		// This is the drawing data before saving, compared later with what the reopened page
		// rebuilds.
		String drawing = page.getCurrentShapData();

		form = saveAndReopen(form, "京B23456");
		page = (PaintSurfaceDrawActivity) Screens.openTab(form, "paintSurface");
		assertEquals(drawing, page.getCurrentShapData());
		assertEquals(View.VISIBLE, page.findViewById(R.id.hood_photo_layout).getVisibility());
		assertEquals("[漆面] [2] ", Screens.texts(page));
	}

	@Test
	public void exteriorItemOutOfOrderNeedsAPhoto() {
		CheckOrderActivity form = form("京B23456", 2);
		Activity page = Screens.openTab(form, "guise");
		ListView list = (ListView) page.findViewById(R.id.guise_list);
		row(list, 0).findViewById(R.id.guise_result_tv).performClick();
		// Items 2 and 3 show in the row as 有维修 and 松动.
		choose(2, 3);
		assertTrue(rows(list), rows(list).startsWith("[前保险杠] [有维修 松动] [后保险杠] [正常] "));
		form.findViewById(R.id.title_save_tv).performClick();
		// A faulty row without a photo keeps the page at 0/1.
		assertEquals("0/1", done(form));
		row(list, 0).findViewById(R.id.add_exception_photo_iv).performClick();
		takePhoto(page, "前保险杠");
		form = saveAndReopen(form, "京B23456");
		assertEquals("1/1", done(form));
		list = (ListView) Screens.openTab(form, "guise").findViewById(R.id.guise_list);
		// The reopened row shows its photo count, 1, after its states.
		assertTrue(rows(list), rows(list).startsWith("[前保险杠] [有维修 松动] [1] [后保险杠] [正常] "));
	}

	@Test
	public void exteriorNormalNoneAndMissingStandAlone() {
		CheckOrderActivity form = form("京B23456", 2);
		ListView list = (ListView) Screens.openTab(form, "guise").findViewById(R.id.guise_list);
		View state = row(list, 0).findViewById(R.id.guise_result_tv);
		state.performClick();
		// Ticking 缺失 together with other faults leaves only 缺失.
		choose(2, 3, 4);
		assertTrue(rows(list).startsWith("[前保险杠] [缺失] "));
		state.performClick();
		// 无 likewise replaces 缺失.
		choose(1);
		assertTrue(rows(list).startsWith("[前保险杠] [无] "));
		// the last choice cannot be taken away
		state.performClick();
		// Unticking the only state is refused with a toast, and the row keeps that state.
		choose(1);
		assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(list).startsWith("[前保险杠] [无] "));
	}

	@Test
	public void interiorKeepsTheStatesOfItsThreeSections() {
		CheckOrderActivity form = form("京B23456", 3);
		ListView list = (ListView) Screens.openTab(form, "interior").findViewById(R.id.detection_listView);
		// Each entry is a row position followed by the items to tick. The first row of each
		// section also shows that section's heading, so rows 0, 6 and 9 begin with one.
		int[][] picks = { { 1, 1, 2 }, { 6, 3 }, { 12, 4 } };
		for (int[] pick : picks) {
			row(list, pick[0]).findViewById(R.id.detection_result_tv).performClick();
			// copyOfRange drops the row position and leaves only the items.
			choose(java.util.Arrays.copyOfRange(pick, 1, pick.length));
		}
		form = saveAndReopen(form, "京B23456");
		assertEquals("1/1", done(form));
		list = (ListView) Screens.openTab(form, "interior").findViewById(R.id.detection_listView);
		assertEquals("[前部区域] [仪表台] [正常] [方向盘] [破损 脏污] [中控台] [正常] [主驾驶座椅] [正常] [副驾驶座椅] [正常] [前门内饰板] [正常] "
				+ "[后部区域] [后排座椅] [磨损] [后门内饰板] [正常] [后备箱内饰] [正常] "
				+ "[其他区域] [车顶内衬] [正常] [地毯] [正常] [安全带] [正常] [遮阳板] [有异味] ", rows(list));
	}

	/** The row of this position as the list shows it, scrolled to. */
	private static View shown(ListView lv, int position) {
		// Selecting the position scrolls it into view; after layout, its on-screen child is found
		// by subtracting the first visible position. Unlike row(), this is the live view, so text
		// typed into it reaches the page.
		lv.setSelection(position);
		Screens.settle(0);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	@Test
	public void equipmentCheckRowsOfTheConfigurationPageComeBack() {
		CheckOrderActivity form = form("京B23456", 4);
		ListView checks = (ListView) Screens.openTab(form, "config_info").findViewById(R.id.base_config_check_list);
		row(checks, 0).findViewById(R.id.config_check_result_tv).performClick();
		// These rows use a single-choice list, where item 1 is 异常.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		row(checks, 3).findViewById(R.id.config_check_result_tv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		form = saveAndReopen(form, "京B23456");
		checks = (ListView) Screens.openTab(form, "config_info").findViewById(R.id.base_config_check_list);
		assertEquals("1/1", done(form));
		assertEquals("[检测部位] [中控门锁] [异常] [喇叭] [正常] [雨刮器] [正常] [仪表指示灯] [异常] [点烟器] [正常] [车内照明灯] [正常] ",
				rows(checks));
	}

	@Test
	public void externalFunctionsNeedAllEightTyreDepths() {
		CheckOrderActivity form = form("京B23456", 5);
		ListView list = (ListView) Screens.openTab(form, "function").findViewById(R.id.detection_listView);
		row(list, 0).findViewById(R.id.detection_result_tv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		row(list, 26).findViewById(R.id.detection_result_tv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Seven of the eight depths, rows 18 to 24, get 2.5, so saving still leaves the page
		// undone.
		for (int i = 18; i < 25; i++) {
			((EditText) shown(list, i).findViewById(R.id.input_result_et)).setText("2.5");
		}
		form.findViewById(R.id.title_save_tv).performClick();
		assertEquals("0/1", done(form));
		((EditText) shown(list, 25).findViewById(R.id.input_result_et)).setText("1.234");
		// The eighth depth completes the page. 1.234 comes back as 1.23 and is graded 异常, while
		// 2.5 is 正常.
		form = saveAndReopen(form, "京B23456");
		assertEquals("1/1", done(form));
		String rows = rows((ListView) Screens.openTab(form, "function").findViewById(R.id.detection_listView));
		assertTrue(rows, rows.startsWith("[灯光检查] [左前大灯] [破损] [左前示廓灯] [正常] "));
		assertTrue(rows, rows.contains("[右后轮外侧] [2.5] [mm] [正常] [右后轮内侧] [1.23] [mm] [异常] [玻璃检查] [前挡风玻璃] [破损] "));
	}

	@Test
	public void drivingPerformanceKeepsItsTwelveItems() {
		CheckOrderActivity form = form("京B23456", 6);
		ListView list = (ListView) Screens.openTab(form, "performance").findViewById(R.id.engine_list);
		row(list, 0).findViewById(R.id.detection_result_tv).performClick();
		choose(1, 2);
		row(list, 1).findViewById(R.id.detection_result_tv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		row(list, 11).findViewById(R.id.detection_result_tv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) shown(list, 7).findViewById(R.id.input_result_et)).setText("85");
		// The noise of 85 typed into row 7 is graded 异常, and the reopened page keeps all twelve
		// rows.
		form = saveAndReopen(form, "京B23456");
		assertEquals("1/1", done(form));
		list = (ListView) Screens.openTab(form, "performance").findViewById(R.id.engine_list);
		assertEquals("[发动机工况] [异响 抖动] [尾气颜色] [冒蓝烟] [变速箱换挡] [正常] [转向系统] [正常] [渗漏检查] [正常] [变速箱油] [正常] "
				+ "[其他油液] [正常] [怠速噪音(分贝)] [85] [dB] [异常] [发动机拆修痕迹] [无] [变速箱平顺性] [平顺] [加速性能] [正常] [转向异响] [有] ",
				rows(list));
	}

	@Test
	public void engineInnerLookCyclesItsFourStatesAndComesBack() {
		// allForm opens no list and signs nobody in, so u1 logs in first.
		Screens.logIn(Screens.start(), "u1", "secret1", false);
		CheckOrderActivity form = allForm("京C11111");
		TextView look = (TextView) Screens.openTab(form, "engine_innerlook").findViewById(R.id.inner_look_tv);
		StringBuilder states = new StringBuilder(look.getText());
		// The five texts are the starting one and four clicks, which go round all four states and
		// back to 未检测.
		for (int i = 0; i < 4; i++) {
			look.performClick();
			states.append(' ').append(look.getText());
		}
		assertEquals("未检测 正常 轻微积碳 严重积碳 未检测", states.toString());
		// Two more clicks leave 轻微积碳 to be saved.
		look.performClick();
		look.performClick();
		form.findViewById(R.id.title_save_tv).performClick();

		Screens.restart();
		Screens.start();
		look = (TextView) Screens.openTab(allForm("京C11111"), "engine_innerlook").findViewById(R.id.inner_look_tv);
		assertEquals("轻微积碳", look.getText().toString());
		// This state shows in red.
		assertEquals(look.getResources().getColor(R.color.red), look.getCurrentTextColor());
	}

	@Test
	public void enginePhotoOfAFullInspectionComesBack() {
		Screens.logIn(Screens.start(), "u1", "secret1", false);
		CheckOrderActivity form = allForm("京C11111");
		Activity page = Screens.openTab(form, "performance");
		// The photo frame stays hidden until a photo exists.
		assertEquals(View.GONE, page.findViewById(R.id.condition_engine_photo_fl).getVisibility());
		page.findViewById(R.id.condition_engine_add_photo_iv).performClick();
		takePhoto(page, "发动机舱");
		form.findViewById(R.id.title_save_tv).performClick();
		// a week later the cleaner at start keeps the photo that the draft holds
		for (File photo : new File(BitmapToolkit.DIR_PHOTO).listFiles()) {
			// Each photo's modification time is set 8 days back.
			assertTrue(photo.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));
		}

		Screens.restart();
		Screens.start();
		page = Screens.openTab(allForm("京C11111"), "performance");
		assertEquals(View.VISIBLE, page.findViewById(R.id.condition_engine_photo_fl).getVisibility());
		page.findViewById(R.id.condition_engine_photo_iv).performClick();
		// Tapping the thumbnail starts a viewer with the photo's path as "url".
		String shown = shadowOf(page).getNextStartedActivity().getStringExtra("url");
		assertTrue(shown, shown.startsWith(BitmapToolkit.DIR_PHOTO) && new File(shown).isFile());
	}

	@Test
	public void maintenanceAdviceAndANoteOfAtMost300Characters() {
		CheckOrderActivity form = form("京B23456", 7);
		Activity page = Screens.openTab(form, "maintenance");
		GridView advice = (GridView) page.findViewById(R.id.condition_mainten_gv);
		// Children 0 and 4 of the advice grid are ticked, which are 更换机油 and 更换刹车片.
		advice.getChildAt(0).findViewById(R.id.btn).performClick();
		advice.getChildAt(4).findViewById(R.id.btn).performClick();
		// 35 copies of a 9-character sentence make 315 characters, of which 300 are kept.
		String note = new String(new char[35]).replace("\0", "发动机舱需要清洗。");
		// pasted rich text: its emoji is dropped, and it does not crash the box
		SpannableString pasted = new SpannableString("漆面😀");
		pasted.setSpan(new UnderlineSpan(), 0, pasted.length(), 0);
		((EditText) page.findViewById(R.id.note_mainten_note_et)).setText(pasted);
		// Only the emoji is removed from the pasted text.
		assertEquals("漆面", ((EditText) page.findViewById(R.id.note_mainten_note_et)).getText().toString());
		((EditText) page.findViewById(R.id.note_mainten_note_et)).setText(note);
		form = saveAndReopen(form, "京B23456");
		assertEquals("1/1", done(form));
		page = Screens.openTab(form, "maintenance");
		assertEquals(note.substring(0, 300), ((EditText) page.findViewById(R.id.note_mainten_note_et)).getText().toString());
		assertEquals("已输入300/300字", ((TextView) page.findViewById(R.id.note_mainten_tips_tv)).getText().toString());
		advice = (GridView) page.findViewById(R.id.condition_mainten_gv);
		StringBuilder ticked = new StringBuilder();
		for (int i = 0; i < advice.getChildCount(); i++) {
			TextView b = (TextView) advice.getChildAt(i).findViewById(R.id.btn);
			// A ticked advice button shows white text, and that is how the ticks are read back.
			if (b.getCurrentTextColor() == b.getResources().getColor(R.color.white)) {
				ticked.append('[').append(b.getText()).append("] ");
			}
		}
		assertEquals("[更换机油] [更换刹车片] ", ticked.toString());
	}

	@Test
	public void newFunctionPageColoursTyresCyclesLightsAndNeedsEveryDepth() {
		// The page is launched alone with type "4", outside any form.
		ConditionNewFunctionActivity f = Screens.launch(ConditionNewFunctionActivity.class,
				new Intent().putExtra(ConfigHelper.CONFIG_TYPE, "4"));
		((EditText) f.findViewById(R.id.car_tire_l_front_out_et)).setText("2.1");
		// The tyre picture follows both left-front depths: with 2.1 alone it shows the _s picture,
		// and once 1.2 is entered it shows the plain one.
		assertEquals(R.mipmap.condition_tire_r_t_s, background(f, R.id.car_tire_r_t_tv));
		((EditText) f.findViewById(R.id.car_tire_l_front_in_et)).setText("1.2");
		assertEquals(R.mipmap.condition_tire_r_t, background(f, R.id.car_tire_r_t_tv));
		TextView lamp = (TextView) f.findViewById(R.id.car_lamp_l_btn);
		StringBuilder states = new StringBuilder();
		// Each click moves the lamp to its next state, so three clicks run 损坏, 亮度偏暗, 正常.
		for (int i = 0; i < 3; i++) {
			lamp.performClick();
			states.append(lamp.getText()).append(' ');
		}
		assertEquals("损坏 亮度偏暗 正常 ", states.toString());

		HashMap<String, ArrayList<Object>> values = new HashMap<String, ArrayList<Object>>();
		int[] others = { R.id.car_tire_r_front_out_et, R.id.car_tire_r_front_in_et, R.id.car_tire_l_post_out_et,
				R.id.car_tire_l_post_in_et, R.id.car_tire_r_post_out_et, R.id.car_tire_r_post_in_et };
		// All but the last of the six other depths get 3, so one depth is still empty and
		// collecting the values fails.
		for (int i = 0; i < others.length - 1; i++) {
			((EditText) f.findViewById(others[i])).setText("3");
		}
		assertFalse(f.getDetectionValues(values));
		((EditText) f.findViewById(others[others.length - 1])).setText("3.");
		assertTrue(f.getDetectionValues(values));
	}

	/** Takes a photo with the phone's camera, from the photo dialog shown last: it writes the file it was given. */
	private static void systemCamera(Activity page, String printed) throws IOException {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// peek leaves the camera intent queued, and its EXTRA_OUTPUT is the URI the photo must be
		// written to.
		Uri out = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the file behind the URI: the provider's root "ext" is the external storage
		File file = new File(Environment.getExternalStorageDirectory(), out.getPath().replaceFirst("^/ext/", ""));
		// Files.copy fails if the target file already exists.
		Files.copy(Paths.get(Screens.photo(printed)), file.toPath());
		// The camera answers with no data, since the photo is already in the file.
		Screens.answer(page, Activity.RESULT_OK, null);
	}

	@Test
	public void engineManualChecksHavePhotosOfWhatIsWrong() throws IOException {
		// the app's folders are on the phone's external storage
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(BitmapToolkit.DIR_TEMP).getParent());
		ConditionEngineManualActivity m = Screens.launch(ConditionEngineManualActivity.class,
				new Intent().putExtra("condition_engine_manual_noise_result", "85"));
		ListView list = (ListView) m.findViewById(R.id.manual_list);
		row(list, 1).findViewById(R.id.manual_result_tv).performClick();
		// Item 2 sets the row to 严重.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		row(list, 1).findViewById(R.id.add_exception_photo_iv).performClick();
		systemCamera(m, "发动机渗油");
		assertTrue(rows(list), rows(list).startsWith("[机油液位] [正常] [发动机渗油] [严重] [1] [变速箱渗油] [正常] "));
		assertTrue(rows(list), rows(list).endsWith("[座舱噪声(分贝)] [异常] [85] [dB] "));
		// the photo goes on to be marked up
		assertEquals(PhotoProcessActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// back to normal: asked first, the photo is dropped
		row(list, 1).findViewById(R.id.manual_result_tv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		assertTrue(rows(list).startsWith("[机油液位] [正常] [发动机渗油] [正常] [变速箱渗油] [正常] "));
		// The row's image list is emptied along with the photo.
		assertTrue(m.getFunctionDetectionValues().get(1).getImageList().isEmpty());
	}

	@Test
	public void performanceListShowsItsResultsAndGradesTheNoise() {
		HashMap<String, ArrayList<Integer>> saved = new HashMap<String, ArrayList<Integer>>();
		// A saved turn_noise of [2] shows as 有 on the last row.
		saved.put("turn_noise", new ArrayList<Integer>(Arrays.asList(2)));
		ConditionPerformanceActivity page = Screens.launch(ConditionPerformanceActivity.class,
				new Intent().putExtra("condition_performance_result", saved));
		ListView list = (ListView) page.findViewById(R.id.detection_listView);
		row(list, 0).findViewById(R.id.detection_result_tv).performClick();
		choose(1, 2);
		row(list, 1).findViewById(R.id.detection_result_tv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((EditText) shown(list, 7).findViewById(R.id.input_result_et)).setText("85");
		// The page adds an 其他 heading first; its rows match the form's performance page.
		assertEquals("[其他] [发动机工况] [异响 抖动] [尾气颜色] [冒蓝烟] [变速箱换挡] [正常] [转向系统] [正常] [渗漏检查] [正常] [变速箱油] [正常] "
				+ "[其他油液] [正常] [怠速噪音(分贝)] [85] [dB] [异常] [发动机拆修痕迹] [无] [变速箱平顺性] [平顺] [加速性能] [正常] [转向异响] [有] ",
				rows(list));
		HashMap<String, ArrayList<Integer>> values = new HashMap<String, ArrayList<Integer>>();
		assertTrue(page.getDetectionValues(values));
		// Results are stored as the chosen item position plus one: items 1 and 2 give [2, 3], and
		// item 2 of the exhaust colour gives [3]. The noise is kept as the number 85.
		assertEquals("[2, 3] [3] [85] [2]", values.get("engine_state") + " " + values.get("exhaust_color") + " "
				+ values.get("idle_noise") + " " + values.get("turn_noise"));
	}

	@Test
	public void paintSurfaceListNeedsAPhotoOfEachMark() {
		ConditionPaintSurfaceActivity page = Screens.launch(ConditionPaintSurfaceActivity.class,
				new Intent().putExtra("car_plate", "京B23456").putExtra("paint_type", 2));
		ListView list = (ListView) page.findViewById(R.id.check_list);
		row(list, 0).findViewById(R.id.guise_result_tv).performClick();
		choose(2, 3);
		HashMap<String, Value> values = new HashMap<String, Value>();
		// A marked panel with no photo makes collection fail.
		assertFalse(page.retrieveDetectionValues(values));
		row(list, 0).findViewById(R.id.add_exception_photo_iv).performClick();
		takePhoto(page, "右前翼子板");
		assertTrue(rows(list), rows(list).startsWith("[右前翼子板] [划痕 掉漆] [1] [右A柱] [正常] "));
		assertTrue(page.retrieveDetectionValues(values));
		Value fender = values.get("right_before_fender");
		// Items 2 and 3 are stored as ids [3, 4].
		assertEquals("[3, 4]", fender.getIds().toString());
		// The kept photo path lies under the app's photo folder.
		assertTrue(fender.getDataList().get(0).startsWith(BitmapToolkit.DIR_PHOTO));
	}

	@Test
	public void promisePaintSurfaceListShowsTheMarkedPartsAndNeedsTheirPhotos() {
		HashMap<String, Value> saved = new HashMap<String, Value>();
		// The fender has a photo, while the A pillar has marks but no photo.
		saved.put("right_before_fender", value(new ArrayList<String>(Arrays.asList(Screens.photo("右前翼子板"))), 3));
		saved.put("right_a_column", value(new ArrayList<String>(), 2));
		PromiseConditionPaintSurfaceActivity page = Screens.launch(PromiseConditionPaintSurfaceActivity.class,
				new Intent().putExtra("car_plate", "京B23456").putExtra("condition_paint_surface_result", saved));
		ListView list = (ListView) page.findViewById(R.id.check_list);
		StringBuilder marked = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			marked.append(row(list, i).findViewById(R.id.mark_flag_iv).getVisibility() == View.VISIBLE ? 'x' : '-');
		}
		// Only the two saved parts are flagged among the 17 rows.
		assertEquals("xx---------------", marked.toString());
		HashMap<String, Value> values = new HashMap<String, Value>();
		// Collection fails with the A pillar's photo missing, yet the fender's photos are still
		// copied into values.
		assertFalse(page.retrieveDetectionValues(values));
		assertEquals(saved.get("right_before_fender").getDataList(), values.get("right_before_fender").getDataList());
	}

	private static Value value(ArrayList<String> photos, Integer... ids) {
		// Builds a saved part from its state ids and its photo paths.
		Value v = new Value();
		v.setIds(new ArrayList<Integer>(Arrays.asList(ids)));
		v.setDataList(photos);
		return v;
	}

	@Test
	public void wheelsColourEachDepthAndHandBothBack() {
		WheelsActivity w = Screens.launch(WheelsActivity.class,
				new Intent().putExtra("out", "1.5").putExtra("in", "").putExtra("title", "左前轮"));
		// The empty "in" shows nothing, so only 1.5 appears among the texts.
		assertEquals("[左前轮] [1.5] [确定] ", Screens.texts(w));
		assertEquals(R.mipmap.wheels_l, background(w, R.id.out_tv));
		// An empty depth has no background bitmap.
		assertEquals(0, background(w, R.id.in_tv));
		((EditText) w.findViewById(R.id.in_et)).setText("1.66");
		// Typing 1.66 gives the in side its picture at once.
		assertEquals(R.mipmap.wheels_r_s, background(w, R.id.in_tv));
		w.findViewById(R.id.btn).performClick();
		Intent back = shadowOf(w).getResultIntent();
		// Both depths return as the typed strings, and the page finishes.
		assertEquals("1.5", back.getStringExtra("out"));
		assertEquals("1.66", back.getStringExtra("in"));
		assertTrue(w.isFinishing());
	}
}
