/*
 * Robolectric tests that drive the inspection form through its screens and check the result
 * against a server object. Before each test, the screens and the server are reset, one user is
 * seeded, and camera and storage permissions are granted. Each test logs in, then opens or creates
 * an order and fills tabs through small tap helpers (pick, choose, date, tick). It then reads the
 * on-screen text, where each text appears as "[text] ", and the left index's "[done/total]"
 * counts. Most tests also check the server's order, user and call records. Reopening an order by
 * the back key and the list row shows which groups and menu choices were kept.
 */
package cn.melrivio.fyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import cn.melrivio.fyc.activity.BaseUseInfoActivity;
import cn.melrivio.fyc.activity.CaptureActivity;
import cn.melrivio.fyc.activity.CheckOrderActivity;
import cn.melrivio.fyc.activity.MenuActivity;
import cn.melrivio.fyc.activity.OrderActivity;
import cn.melrivio.fyc.activity.OrderDetailsActivity;
import cn.melrivio.fyc.buss.TodaySubmittedManager;
import server.FycServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The inspection form from the app's start: starting, opening, the index, the menu, and the order and base pages. */
@RunWith(RobolectricTestRunner.class)
public class InspectionFormTest {

	/**
	 * Shared by every test. setUp resets it, so orders, vehicles and recorded calls from one test
	 * never reach the next.
	 */
	private FycServer server;

	/**
	 * Screens are reset first, then the server is started and reset, and only then is user u1
	 * added, so the user lands in an empty store.
	 */
	@Before
	public void setUp() {
		Screens.fresh();
		server = FycServer.start().reset();
		server.addUser("u1", "secret1", "张三", "13800000000", "一号店");
		// the inspector has let the app use the camera and the storage
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Logs in and opens the form of an order assigned to the inspector and taken on (status 4: the list ignores
	 * taps on a new server order, status 1).
	 */
	private CheckOrderActivity openAssigned() {
		// The order must exist on the server before Screens.openForm logs in and taps its row by
		// plate, and its status must already be 4 so the row opens.
		server.addOrder("u1", "京B23456", "李四", "13900000000", "北京路1号").status = 4;
		return Screens.openForm("u1", "secret1", "京B23456");
	}

	/** Types a plate into the order list's "+" dialog and taps its start button. */
	private static Activity startPlate(Activity list, String plate) {
		// The header's "+" opens the plate dialog. Being the newest dialog, it is the one
		// getLatestDialog returns.
		list.findViewById(R.id.header_new_add_tv).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.plate)).setText(plate);
		d.findViewById(R.id.positive_layout).performClick();
		// Callers compare the result with the list itself: getting the same list back means the
		// plate was refused and no form was reached.
		return Screens.follow(list, 3000);
	}

	/** The texts of the left index: groups with their "done/total", and the children of open groups. */
	private static String index(CheckOrderActivity form) {
		// Pending work is settled before reading, so the counts reflect the latest save or tab
		// switch.
		Screens.settle(0);
		// The lazy pattern drops everything up to and including the first "[订单信息] ", so the text
		// starts with the order group's own count; e.g. "[x] [订单信息] [0/1] [基本信息]" becomes "[0/1]
		// [基本信息]".
		return Screens.texts(form).replaceFirst("^.*?\\[订单信息\\] ", "");
	}

	@Test
	public void newPlateGetsAnOrderNumberAndOpensOnTheOrderTab() {
		// With false as the last argument, logIn is cast to an OrderActivity host, and the order
		// list is its current child.
		Activity list = ((OrderActivity) Screens.logIn(Screens.start(), "u1", "secret1", false)).getCurrentActivity();
		// "12345" fails the plate pattern: the same list comes back, a pattern toast shows, and no
		// check call reaches the server.
		assertSame(list, startPlate(list, "12345"));
		assertEquals(list.getString(R.string.car_plate_pattern_error), ShadowToast.getTextOfLatestToast());
		assertFalse(server.calls.contains("api.fyc.example/api/order/check"));

		// A valid plate creates the order. The form's intent extra holds its number, which finds
		// the server record, now at status 5, with the order tab current.
		CheckOrderActivity form = (CheckOrderActivity) startPlate(list, "京A12345");
		FycServer.Order o = server.order(form.getIntent().getStringExtra("order_numbre_info"));
		assertEquals("京A12345", o.plate);
		assertEquals(5, o.status);
		assertEquals("order_info", form.getTabHost().getCurrentTabTag());
		// The order number and the plate are shown on one line, separated by two spaces.
		assertTrue(Screens.texts(form).contains(o.no + "  京A12345"));

		// the report of this plate was published moments ago by the same user
		TodaySubmittedManager.getInstance().addTodaySubmitted("u1", "京A12345", list);
		// Calls are cleared after marking the plate as submitted today, so the empty list at the
		// end proves the refusal sends no request at all.
		server.calls.clear();
		assertSame(list, startPlate(list, "京A12345"));
		assertEquals(list.getString(R.string.car_plate_today_had_submitted), ShadowToast.getTextOfLatestToast());
		assertTrue(server.calls.isEmpty());
	}

	@Test
	public void assignedOrderIsMarkedBusyAndInProgressAndOpensWithItsData() {
		// carName is set before opening so the order tab can show it among the customer's data.
		FycServer.Order o = server.addOrder("u1", "京B23456", "李四", "13900000000", "北京路1号");
		o.status = 4;
		o.carName = "大众朗逸";
		CheckOrderActivity form = Screens.openForm("u1", "secret1", "京B23456");
		// Opening an assigned order marks its checker BUSY and moves the order from status 4 to 5.
		assertEquals("BUSY", server.user("u1").checkerStatus);
		assertEquals(5, o.status);
		Activity order = form.getLocalActivityManager().getActivity("order_info");
		assertTrue(order instanceof OrderDetailsActivity);
		String t = Screens.texts(order);
		// The expected check time is the order's checkTime formatted to the minute.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.checkTime));
		for (String s : new String[] { "李四", "13900000000", "大众朗逸", time, "北京路1号" }) {
			assertTrue(t, t.contains("[" + s + "]"));
		}
	}

	@Test
	public void indexShowsTheGroupsAndCountsAndOpensEachTab() {
		CheckOrderActivity form = openAssigned();
		// Before any input every group is at zero: order 0/1, base 0/1, condition 0/0, accident
		// 0/3, water 0/2, fire 0/2, photos 0/1. The substring stops at the next "[订单信息]" so only
		// the group rows are compared.
		assertEquals("[0/1] [基本信息] [0/1] [车况检测] [0/0] [重大事故] [0/3] [泡水检测] [0/2] [火烧检测] [0/2] [车辆照片] [0/1] ",
				index(form).substring(0, index(form).indexOf("[订单信息]")));
		// Each pair is a tab tag and the index text expected while it is open. The tab's group
		// expands to list its children before the next group, e.g. skeleton shows its three
		// children.
		String[][] tabs = { { "use_info", "[基本信息] [0/1] [车辆信息] [车况检测]" },
				{ "skeleton", "[重大事故] [0/3] [覆盖件] [加强件] [车身骨架] [泡水检测]" },
				{ "dipfault", "[泡水检测] [0/2] [泡水检测] [泡水结论] [火烧检测]" }, { "fire", "[火烧检测] [0/2] [火烧检测] [火烧结论] [车辆照片]" },
				{ "car_photo", "[车辆照片] [0/1] [车辆照片] " } };
		for (String[] tab : tabs) {
			assertNotNull(Screens.openTab(form, tab[0]));
			assertEquals(tab[0], form.getTabHost().getCurrentTabTag());
			assertTrue(index(form).contains(tab[1]));
		}
		// The first group row in the layout belongs to the order group, so tapping it returns to
		// order_info.
		form.findViewById(R.id.left_index_group_item_layout).performClick();
		assertEquals("order_info", form.getTabHost().getCurrentTabTag());
	}

	@Test
	public void menuChoosesTheChecksAndKeepsTheChoiceWithTheDraft() {
		CheckOrderActivity form = openAssigned();
		form.findViewById(R.id.menu_editor_tv).performClick();
		assertTrue(form.getCurrentActivity() instanceof MenuActivity);
		// Grid taps toggle. Condition items 2 and 4 plus base item 0 are ticked, then condition 2
		// is tapped again to untick it. This leaves base at 0/2 and condition at 0/1, and the
		// formality and config tabs open.
		tick(form, R.id.condition_gv, 2, 4);
		tick(form, R.id.base_gv, 0);
		tick(form, R.id.condition_gv, 2);
		assertTrue(index(form).startsWith("[0/1] [基本信息] [0/2] [车况检测] [0/1] [重大事故] [0/3] "));
		assertNotNull(Screens.openTab(form, "formality_info"));
		assertNotNull(Screens.openTab(form, "config_info"));
		assertTrue(index(form).contains("[车况检测] [0/1] [配置信息] [重大事故]"));

		form.findViewById(R.id.left_index_group_item_layout).performClick();
		// The order group, prefilled from the server with the customer's name and phone, is saved.
		// After reopening, its count is 1/1, and the menu choices came back with the draft.
		form.findViewById(R.id.title_save_tv).performClick();
		form = (CheckOrderActivity) reopen(form, "京B23456");
		assertTrue(index(form).startsWith("[1/1] [基本信息] [0/2] [车况检测] [0/1] [重大事故] [0/3] "));
		assertNotNull(Screens.openTab(form, "config_info"));
	}

	@Test
	public void orderTabIsCompleteWithTheCustomersNameAndPhone() {
		Activity list = ((OrderActivity) Screens.logIn(Screens.start(), "u1", "secret1", false)).getCurrentActivity();
		CheckOrderActivity form = (CheckOrderActivity) startPlate(list, "京C34567");
		Activity order = form.getCurrentActivity();
		((EditText) order.findViewById(R.id.order_user_name_et)).setText("赵六");
		form.findViewById(R.id.title_save_tv).performClick();
		// With only the name filled, the order group stays 0/1. It turns 1/1 once the phone is
		// saved too.
		assertTrue(index(form).startsWith("[0/1] "));
		((EditText) order.findViewById(R.id.order_user_mobile_et)).setText("13700000000");
		form.findViewById(R.id.title_save_tv).performClick();
		assertTrue(index(form).startsWith("[1/1] "));
		form = (CheckOrderActivity) reopen(form, "京C34567");
		// Reopening shows both typed values on the order tab.
		assertTrue(Screens.texts(form.getCurrentActivity()).contains("[客户姓名] [赵六] [客户电话] [13700000000]"));
	}

	@Test
	public void vehicleInfoIsPickedFromListsAndReadFromTheVinPlate() {
		// This register value later appears as the first registration date 2016-03-08, once the
		// VIN photo is read.
		server.vehicle("LSVAB2183E2123456").register = "1457438400";
		CheckOrderActivity form = openAssigned();
		BaseUseInfoActivity use = (BaseUseInfoActivity) Screens.openTab(form, "use_info");
		pick(use, R.id.base_car_type_tv, 0);
		pick(use, R.id.base_car_brand_tv, 0);
		pick(use, R.id.base_car_series_tv, 1);
		pick(use, R.id.base_car_model_tv, 0);
		// The province pick takes two positions, province then city, ending as 江苏 / 苏州市 in the
		// final text.
		pick(use, R.id.base_reg_addr_province_tv, 2, 1);
		choose(use, R.id.base_car_color_tv, 1);
		choose(use, R.id.base_car_poperty_tv, 0);
		choose(use, R.id.base_change_speed_type_tv, 1);
		// The make date is shown to the month only: 2015-01-01 reads "2015-01".
		date(use, R.id.base_make_card_time_tv, 2015, 1, 1);
		// a lone point is no displacement yet, and the page takes it
		((EditText) use.findViewById(R.id.base_displace_et)).setText(".");
		assertTrue(Screens.texts(use).contains("[排量] [.] [L]"));
		((EditText) use.findViewById(R.id.base_displace_et)).setText("1.6");
		((EditText) use.findViewById(R.id.base_kilometer_et)).setText("5.2");
		((EditText) use.findViewById(R.id.base_car_dealer_pric_et)).setText("12");
		// This first-registration date is later replaced by the one the VIN plate photo brings.
		date(use, R.id.base_first_card_time_tv, 2015, 5, 1);
		((EditText) use.findViewById(R.id.base_car_vin_et)).setText("11111111111111111");
		// An all-ones VIN leaves the group at 0/1 on save, while the lowercase real-looking VIN
		// below completes it.
		form.findViewById(R.id.title_save_tv).performClick();
		assertTrue(index(form).contains("[基本信息] [0/1] "));
		((EditText) use.findViewById(R.id.base_car_vin_et)).setText("lsvcd2183e2654321");
		form.findViewById(R.id.title_save_tv).performClick();
		assertTrue(index(form).contains("[基本信息] [1/1] "));

		// a photo with no VIN printed in it gives none
		use.findViewById(R.id.base_car_vin_photo_iv).performClick();
		// Item 0 of the photo source dialog is chosen. The answer then hands back a photo path
		// whose text holds no VIN, so a toast says none was found.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.answer(use, Activity.RESULT_OK, new Intent().putExtra("path", Screens.photo("车辆铭牌")));
		assertEquals("未识别到VIN码", ShadowToast.getTextOfLatestToast());
		// the VIN plate's photo gives the VIN and the first registration
		use.findViewById(R.id.base_car_vin_photo_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// This photo's text carries a 17-character VIN. It fills the VIN field and the first
		// registration date from the server's vehicle record.
		Screens.answer(use, Activity.RESULT_OK, new Intent().putExtra("path", Screens.photo("VIN LSVAB2183E2123456")));
		// the QR row's scanner
		use.findViewById(R.id.scanning_iv).performClick();
		// The request answered is the one that started CaptureActivity. Its qr_code value is not
		// shown in the page text; it is kept under "configure[qr]".
		assertEquals(CaptureActivity.class.getName(),
				Screens.answer(use, Activity.RESULT_OK, new Intent().putExtra("qr_code", "QR-7788")).getComponent().getClassName());
		assertEquals("[车辆使用信息] [VIN码] [LSVAB2183E2123456] [车辆配置信息] [车辆类型] [轿车] [品牌] [奥迪] [车系] [奥迪A6L] [车型] [2016款 30 FSI 舒适型] "
				+ "[登记省份] [江苏] [登记城市] [苏州市] [车身颜色] [白色] [车辆性质] [非营运] [初次登记日期] [2016-03-08] [出厂日期] [2015-01] "
				+ "[排量] [1.6] [L] [T] [变速箱类型] [自动] [表显里程] [5.2] [经销商报价] [12] ", Screens.texts(use));
		assertEquals("QR-7788", use.getBaseCarTypeValues().get("configure[qr]").getValue());
	}

	@Test
	public void formalitiesNeedAnExpiryDateWhereTheItemSaysSo() {
		// The list and date helpers here fill rows by position, e.g. invoice 1 gives 无, licence 0
		// gives 有, register 2 gives 遗失, tax 3 gives 免征.
		CheckOrderActivity form = openAssigned();
		form.findViewById(R.id.menu_editor_tv).performClick();
		tick(form, R.id.base_gv, 0);
		Activity f = Screens.openTab(form, "formality_info");
		choose(f, R.id.base_buy_invoice_tv, 1);
		choose(f, R.id.base_driving_license_tv, 0);
		choose(f, R.id.base_registe_licensee_tv, 2);
		choose(f, R.id.base_buy_license_tv, 3);
		// The four chosen documents alone leave the group at 0/2.
		form.findViewById(R.id.title_save_tv).performClick();
		assertTrue(index(form).contains("[基本信息] [0/2] "));
		choose(f, R.id.base_annual_survey_check_tv, 2);
		date(f, R.id.base_compulsory_insurance_time_tv, 2027, 3, 1);
		form.findViewById(R.id.title_save_tv).performClick();
		// With the compulsory insurance date but no commercial one, the group is still 0/2. Each
		// insurance row shown as 有效期内 needs its own expiry date.
		assertTrue(index(form).contains("[基本信息] [0/2] "));
		date(f, R.id.base_commercial_insurance_tv, 2027, 4, 1);
		form.findViewById(R.id.title_save_tv).performClick();
		// Only after the commercial insurance date is set does the formality group count as done.
		assertTrue(index(form).contains("[基本信息] [1/2] "));
		assertEquals("[手续信息] [购车发票] [无] [购置税证] [免征] [行驶证] [有] [登记证书] [遗失] [年检有效期] [已过期] [交强险] [有效期内] "
				+ "[交强险到期日] [2027-03-01] [商业险] [有效期内] [商业险到期日] [2027-04-01] ", Screens.texts(f));
	}

	@Test
	public void sellerNeedsNameAndPhoneAndIsReadFromTheIdCard() {
		// External storage is reported as mounted, with block counts registered for its directory,
		// before the ID card photo is taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// The server knows this ID number. The typed one below differs in its last digit.
		server.addPerson("110101199003071233", "王五");
		CheckOrderActivity form = openAssigned();
		form.findViewById(R.id.menu_editor_tv).performClick();
		tick(form, R.id.base_gv, 2);
		Activity c = Screens.openTab(form, "contact_info");
		((EditText) c.findViewById(R.id.base_ownerscar_id_et)).setText("110101199003071234");
		form.findViewById(R.id.title_save_tv).performClick();
		// The mistyped ID keeps the contact group at 0/2, and after reopening the field shows it
		// in red.
		assertTrue(index(form).contains("[基本信息] [0/2] "));
		form = (CheckOrderActivity) reopen(form, "京B23456");
		c = Screens.openTab(form, "contact_info");
		// the number saved is checked when the page opens again
		assertEquals(Color.RED, ((EditText) c.findViewById(R.id.base_ownerscar_id_et)).getCurrentTextColor());

		c.findViewById(R.id.base_ownerscar_photo_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The photo's text holds the known ID. It replaces the typed number and fills the seller's
		// name and gender from the server's person record.
		Screens.answer(c, Activity.RESULT_OK, new Intent().putExtra("path", Screens.photo("公民身份号码 110101199003071233")));
		((EditText) c.findViewById(R.id.base_ownerscar_phone_et)).setText("13912345678");
		form.findViewById(R.id.title_save_tv).performClick();
		// With name, ID and phone all filled, the contact group counts as done: 1/2.
		assertTrue(index(form).contains("[基本信息] [1/2] "));
		assertEquals("[联系人信息] [卖方姓名] [王五] [性别] [男] [卖方电话] [13912345678] [卖方身份证号] [110101199003071233] ", Screens.texts(c));
	}

	@Test
	public void configurationIsFilledByVinWithItsCheckRowsAndShownInFull() {
		// This VIN gets two model configurations and two full-detail tables, matched by caption,
		// for the lookups below.
		FycServer.Vehicle car = server.vehicle("LFV3A23C5G3012345");
		car.configs.add(config("奥迪A6L 30 FSI 舒适型", "有"));
		car.configs.add(config("奥迪A6L 45 TFSI 豪华型", "无"));
		car.details.add(detail("奥迪A6L 30 FSI 舒适型"));
		car.details.add(detail("奥迪A6L 45 TFSI 豪华型"));
		CheckOrderActivity form = openAssigned();
		form.findViewById(R.id.menu_editor_tv).performClick();
		tick(form, R.id.condition_gv, 4);
		Activity cfg = Screens.openTab(form, "config_info");
		((EditText) cfg.findViewById(R.id.car_test_vin_et)).setText("lfv3a23c5g3012345");
		// A lowercase VIN is enough to enable the lookup button.
		assertTrue(cfg.findViewById(R.id.car_test_getVIN_bt).isEnabled());
		cfg.findViewById(R.id.car_test_getVIN_bt).performClick();
		// After the lookup settles, a choice dialog lists both captions in the order the server
		// holds them.
		Screens.settle(3000);
		assertEquals("[奥迪A6L 30 FSI 舒适型] [奥迪A6L 45 TFSI 豪华型] ", Screens.texts(ShadowAlertDialog.getLatestAlertDialog().getListView()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.settle(0);
		// Choosing item 0 fills the equipment rows from that configuration, e.g. an ABS caption
		// and an airbag count of 6.
		assertTrue(Screens.texts(cfg).contains("[ABS防抱死] [有] [安全气囊] [6] "));
		assertTrue(Screens.texts(cfg).contains("[导航] [有] [助力转向] [电动座椅] [空调] [自动空调] "));
		ListView checks = (ListView) cfg.findViewById(R.id.base_config_check_list);
		// Every check row starts as 正常. Position 0 is the "检测部位" row, so position 1 is the ABS
		// row.
		assertEquals("[检测部位] [ABS防抱死] [正常] [安全气囊] [正常] [中控门锁] [正常] [喇叭] [正常] [雨刮器] [正常] [仪表指示灯] [正常] "
				+ "[导航系统] [正常] [空调出风口温度] [正常] [点烟器] [正常] [车内照明灯] [正常] ", rows(checks));
		checks.getAdapter().getView(1, null, checks).findViewById(R.id.config_check_result_tv).performClick();
		// Choosing item 1 in the result dialog turns the ABS row to 异常.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(rows(checks).startsWith("[检测部位] [ABS防抱死] [异常] [安全气囊] [正常] "));

		// the car's full configuration
		BaseUseInfoActivity use = (BaseUseInfoActivity) Screens.openTab(form, "use_info");
		((EditText) use.findViewById(R.id.base_car_vin_et)).setText("LFV3A23C5G3012345");
		// The car-info row looks the VIN up again. Item 1 picks the second model, whose detail
		// table opens in a popup titled with its caption.
		use.findViewById(R.id.base_car_info_tv).performClick();
		Screens.settle(3000);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(Screens.texts(popup).contains("[奥迪A6L 45 TFSI 豪华型-详细参数]"));
		ListView full = (ListView) popup.findViewById(R.id.carinfo_listView);
		assertTrue(rows(full).contains("[品牌] [奥迪A6L 45 TFSI 豪华型] "));

		// a lookup still running when its screen closes shows no choice there
		Dialog shown = ShadowAlertDialog.getLatestAlertDialog();
		cfg.findViewById(R.id.car_test_getVIN_bt).performClick();
		use.findViewById(R.id.base_car_info_tv).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(cfg);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(use);
		Screens.settle(3000);
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void savedGroupsComeBackWhenTheOrderIsOpenedAgain() {
		CheckOrderActivity form = openAssigned();
		Activity use = Screens.openTab(form, "use_info");
		pick(use, R.id.base_car_type_tv, 0);
		pick(use, R.id.base_car_brand_tv, 0);
		choose(use, R.id.base_car_color_tv, 2);
		((EditText) use.findViewById(R.id.base_car_vin_et)).setText("lsvab2183e2123456");
		// leaving a changed group saves it
		Screens.openTab(form, "cover");
		form.findViewById(R.id.left_index_group_item_layout).performClick();
		((EditText) form.getCurrentActivity().findViewById(R.id.order_check_address_et)).setText("北京路2号");
		// back asks whether to save the order page
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The back key on a changed order page asks whether to save. Confirming returns to the
		// list, where the row shows brand, new address and the in-progress state.
		assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[是否保存订单？]"));
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		Activity list = ((OrderActivity) Screens.follow(form, 3000)).getCurrentActivity();
		assertTrue(Screens.texts(list).contains("[京B23456] [奥迪] [北京路2号] [检测中]"));

		form = (CheckOrderActivity) Screens.openRow(list, "京B23456");
		// Reopened, the order group is complete while the base group is still 0/1. The VIN typed
		// in lowercase comes back in upper case.
		assertTrue(index(form).startsWith("[1/1] [基本信息] [0/1] "));
		assertTrue(Screens.texts(form.getCurrentActivity()).contains("[检测地址] [北京路2号]"));
		assertTrue(Screens.texts(Screens.openTab(form, "use_info")).startsWith(
				"[车辆使用信息] [VIN码] [LSVAB2183E2123456] [车辆配置信息] [车辆类型] [轿车] [品牌] [奥迪] [车系] [登记省份] [车身颜色] [银色] "));
	}

	@Test
	public void fourShopRecordsOfTheVinLoadOrTheMessageShows() {
		// Only this VIN has a service record; the other VIN typed first has none.
		server.vehicle("LSVAB2183E2123456").serviceRecords.add("2019-05-01 常规保养 30000km");
		CheckOrderActivity form = openAssigned();
		Activity use = Screens.openTab(form, "use_info");
		((EditText) use.findViewById(R.id.base_car_vin_et)).setText("LSVCD2183E2654321");
		form.findViewById(R.id.title_save_tv).performClick();
		// the index has no entry for the 4S tab: it is switched to as the form's code does
		form.getTabHost().setCurrentTabByTag("query_four_shop");
		Screens.settle(3000);
		Activity shop = form.getCurrentActivity();
		// For a VIN without records, the 4S tab shows the not-found message both as a toast and in
		// its own text.
		assertEquals("未查到VIN：LSVCD2183E2654321的4S记录", ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.texts(shop).contains("[未查到VIN：LSVCD2183E2654321的4S记录]"));

		Screens.openTab(form, "use_info");
		((EditText) use.findViewById(R.id.base_car_vin_et)).setText("LSVAB2183E2123456");
		form.findViewById(R.id.title_save_tv).performClick();
		form.getTabHost().setCurrentTabByTag("query_four_shop");
		Screens.settle(3000);
		WebView page = (WebView) shop.findViewById(R.id.query_shop_wv);
		assertEquals(View.VISIBLE, page.getVisibility());
		// With records, the tab's web view becomes visible and loads an address ending in the
		// saved VIN.
		assertEquals("http://api.fyc.example/fours/LSVAB2183E2123456", shadowOf(page).getLastLoadedUrl());
	}

	/** The texts of each row of a list (its headers left out). */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Positions below the header count are header views, so the loop starts there and covers
		// each data row, building a fresh view for each.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			sb.append(Screens.texts(lv.getAdapter().getView(i, null, lv)));
		}
		return sb.toString();
	}

	/** A model's configuration as GET_VIN_MSG gives it; navigation "有" or "无". */
	private static Map<String, Object> config(String caption, String navigation) {
		Map<String, Object> c = new HashMap<String, Object>();
		// Flat key/value pairs, read two at a time. Navigation "有" sets gps_navigator to "1"; any
		// other value sets "0".
		String[] kv = { "brand_caption", caption, "abs", "1", "abs_caption", "有", "airbag", "6", "gps_navigator",
				navigation.equals("有") ? "1" : "0", "gps_navigator_caption", navigation, "air", "1", "air_caption", "自动空调",
				"front_tire_size", "225/55 R17", "rear_tire_size", "225/55 R17" };
		for (int i = 0; i < kv.length; i += 2) {
			c.put(kv[i], kv[i + 1]);
		}
		return c;
	}

	/** A model's full configuration: each group of R.array.car_info_name with a value per name. */
	private static Map<String, List<String>> detail(String caption) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int[] groups = { R.array.car_info_basic, R.array.car_info_trans, R.array.car_info_chassis, R.array.car_info_wheel,
				R.array.car_info_body, R.array.car_info_safety, R.array.car_info_manipulation, R.array.car_info_internal,
				R.array.car_info_seat, R.array.car_info_external, R.array.car_info_multimedia, R.array.car_info_light,
				R.array.car_info_glass, R.array.car_info_air, R.array.car_info_tech };
		Map<String, List<String>> d = new LinkedHashMap<String, List<String>>();
		// Group g takes its key from the g-th entry of car_info_name, so that array must list
		// names in the same order as groups.
		for (int g = 0; g < groups.length; g++) {
			List<String> values = new ArrayList<String>();
			for (String name : res.getStringArray(groups[g])) {
				// Each name gets "●" except "品牌", which carries the caption that the popup test
				// looks for.
				values.add(name.equals("品牌") ? caption : "●");
			}
			d.put(res.getStringArray(R.array.car_info_name)[g], values);
		}
		return d;
	}

	/** Taps these items of one of the menu's grids. */
	private static void tick(CheckOrderActivity form, int grid, int... items) {
		// The grids live in the "edit_menu" child activity. Each item's row is built fresh by the
		// adapter and its btn clicked.
		GridView g = (GridView) form.getLocalActivityManager().getActivity("edit_menu").findViewById(grid);
		for (int item : items) {
			g.getAdapter().getView(item, null, g).findViewById(R.id.btn).performClick();
		}
	}

	/** Leaves the form by its back key (saving when asked) and opens the row of this plate again. */
	private static Activity reopen(CheckOrderActivity form, String plate) {
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog d = ShadowDialog.getLatestDialog();
		// The save dialog is answered only when one is showing, so the helper also works when the
		// back key leaves without asking.
		if (d != null && d.isShowing()) {
			d.findViewById(R.id.positive_layout).performClick();
		}
		// After leaving, the list host is reached and the row of the plate is tapped to open the
		// form again.
		Activity order = Screens.follow(form, 3000);
		return Screens.openRow(((OrderActivity) order).getCurrentActivity(), plate);
	}

	/** Taps a row that opens a pick list and picks these positions (province, then city). */
	private static void pick(Activity page, int row, int... positions) {
		page.findViewById(row).performClick();
		// The pick list started by the tap is taken from Screens.next, and each position is
		// clicked in turn.
		Activity list = Screens.next();
		ListView lv = (ListView) list.findViewById(R.id.index_select_list);
		for (int p : positions) {
			lv.performItemClick(null, p, 0);
		}
		// The pick list's result code and data are handed back to the page by hand, through the
		// shadow's receiveResult, using the list's own intent.
		shadowOf(page).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Taps a row that opens a choice dialog and chooses this item. */
	private static void choose(Activity page, int row, int item) {
		page.findViewById(row).performClick();
		// The choice dialog opened by the tap is the latest alert dialog, and the item at this
		// position is clicked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Taps a date row and sets this date in its picker. */
	private static void date(Activity page, int row, int year, int month, int day) {
		page.findViewById(row).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so the month is lowered by one: date(..., 2027, 3, 1)
		// sets month 2 and the page shows 2027-03-01.
		d.updateDate(year, month - 1, day);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Screens.settle(0);
	}
}
