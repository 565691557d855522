/*
 * Robolectric tests that drive the app's payment, printing, signing, QR, voucher and price screens
 * against a FycServer the tests control. Each test starts from a fresh app, a reset server with
 * one user and that user's screen after login. It then sets server state (store balance, orders,
 * payments, vouchers, car prices) directly and checks both the texts drawn on screen and what the
 * server recorded. Helpers stand in for the device: they answer the camera and scanner, draw
 * finger strokes, and read QR codes back from ImageView pixels with ZXing. Every wait goes through
 * Screens.settle or Screens.follow, which run the main looper and the background tasks.
 */
package cn.melrivio.fyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.melrivio.fyc.activity.BasePricActivity;
import cn.melrivio.fyc.activity.BaseVouchersActivity;
import cn.melrivio.fyc.activity.CameraActivity;
import cn.melrivio.fyc.activity.CaptureActivity;
import cn.melrivio.fyc.activity.DetectionQrActivity;
import cn.melrivio.fyc.activity.HandWriteActivity;
import cn.melrivio.fyc.activity.PrintsActivity;
import cn.melrivio.fyc.activity.PrintsQrCodeActivity;
import cn.melrivio.fyc.activity.RechargeActivity;
import cn.melrivio.fyc.activity.UserTaskInfoActivity;
import cn.melrivio.fyc.model.HandWriteModel;
import cn.melrivio.fyc.model.PriceParameterModel;
import cn.melrivio.fyc.task.GetUserPrintsTask;
import cn.melrivio.fyc.task.PaymentAdvanceTask;
import cn.melrivio.fyc.task.ValidationPayTask;
import cn.melrivio.fyc.util.ConfigHelper;
import server.FycServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.time.YearMonth;

/** Store balance and top-up, report payment and printing, signatures, QR codes, price and vouchers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentsTest {

	private FycServer server;
	private FycServer.User user;
	/**
	 * The screen the login leads to; prepay, validate and prints use it as the context their tasks
	 * start from.
	 */
	private Activity home;

	@Before
	public void setUp() {
		// Runs before the server and the launcher so the previous test's singletons and settings
		// are dropped before the app reads them.
		Screens.fresh();
		server = FycServer.start().reset();
		user = server.addUser("u1", "secret1", "张三", "13800000000", "一号店");
		// Auto login stays unticked, so each test begins from a plain login.
		home = Screens.logIn(Screens.start(), "u1", "secret1", false);
	}

	@Test
	public void storeBalanceMyQrAndTopUp() throws Exception {
		user.dept.balance = 20;
		Activity info = Screens.launch(UserTaskInfoActivity.class, new Intent().putExtra("hasnewVersion", false));
		// Gives the screen's fetches up to 3 s of app time to fill in the store, balance and QR
		// image.
		Screens.settle(3000);
		assertEquals("一号店", text(info, R.id.user_stores_tv));
		assertEquals("20.0 元", text(info, R.id.user_stores_balance_tv));
		// qr decodes the drawn pixels, so this checks the picture itself and not only a stored
		// string.
		assertEquals(FycServer.qrText(user), qr(info, R.id.qr_iv));

		info.findViewById(R.id.top_up_tv).performClick();
		Activity pay = Screens.next();
		assertTrue(pay instanceof RechargeActivity);
		assertEquals("http://api.fyc.example/pay/recharge?dept=" + user.dept.id,
				shadowOf((WebView) pay.findViewById(R.id.query_shop_wv)).getLastLoadedUrl());
		user.dept.balance += 100; // the billing service credits the store
		pay.findViewById(R.id.title_back_ib).performClick();
		// The recharge screen's result goes back to the info screen, which shows the balance again
		// after settling: 20 + 100 shows as 120.0 元.
		Screens.back(info, pay);
		Screens.settle(3000);
		assertEquals("120.0 元", text(info, R.id.user_stores_balance_tv));
	}

	@Test
	public void inspectionSiteQr() throws Exception {
		Activity a = Screens.launch(DetectionQrActivity.class, new Intent());
		Screens.settle(3000);
		// The place name shows the user's name, not the store's.
		assertEquals("检测地点：张三", text(a, R.id.place_name_tv));
		assertEquals(FycServer.qrText(user), qr(a, R.id.place_qr_iv));
	}

	@Test
	public void payAndPrintAReportFromTheStoreBalance() throws Exception {
		FycServer.Order o = report("1");
		user.dept.balance = 100;
		Activity p = prints(o);
		GridView types = (GridView) p.findViewById(R.id.prints_gv);
		assertEquals("[检测报告] [十天保障] [回购保障] [金融报告] ", Screens.texts(types));
		// Picks the second type, 十天保障, whose payment the server files under "ten".
		types.getChildAt(1).findViewById(R.id.btn).performClick();
		fill(p, "1000");
		// With an amount of 1000 the fee is 50 insurance + 100 platform service = 150, more than
		// the balance of 100, so pay stays disabled.
		assertEquals("150", text(p, R.id.prints_payfee_tv));
		assertEquals("(保险费50元 平台服务费100元)", text(p, R.id.prints_payfee_detail_tv));
		assertFalse(p.findViewById(R.id.prints_pay_btn).isEnabled());

		// Same top-up round trip as in the store test: credit on the server, result back, refetch;
		// 100 + 100 = 200, enough for 150.
		p.findViewById(R.id.prints_recharge_tv).performClick();
		Activity recharge = Screens.next();
		user.dept.balance += 100; // the billing service credits the store
		recharge.findViewById(R.id.title_back_ib).performClick();
		Screens.back(p, recharge);
		Screens.settle(3000);
		assertEquals("余额：200.0元", text(p, R.id.prints_balance_tv));
		assertTrue(p.findViewById(R.id.prints_pay_btn).isEnabled());

		// Paying 150 out of 200 leaves 50 on the screen and on the server.
		pay(p);
		assertEquals("已支付", text(p, R.id.prints_pay_check_tv));
		assertEquals("余额：50.0元", text(p, R.id.prints_balance_tv));
		FycServer.Pay ten = server.pay(o, "ten");
		assertEquals(1, ten.status);
		assertEquals(150, ten.paid);
		assertEquals(50, user.dept.balance, 0);
		// Each photo that fill took was uploaded: the payment record holds its image address, and
		// the image server holds the file under the part after the host prefix.
		for (String photo : new String[] { "driving_license", "card_front", "card_back" }) {
			assertNotNull(server.image(ten.info.get(photo).replace("http://img.imagehost.example/", "")));
		}

		p.findViewById(R.id.prints_preview_btn).performClick();
		Activity preview = Screens.next();
		WebView page = (WebView) preview.findViewById(R.id.query_shop_wv);
		String printUrl = "http://api.fyc.example/report/print?id=" + o.conditionId + "&type=ten";
		// The preview loads the print address with print replaced by preview.
		assertEquals(printUrl.replace("print", "preview"), shadowOf(page).getLastLoadedUrl());
		// Robolectric's WebView loads no page, so the page-finished callback is fired by hand, as
		// a real WebView would fire it.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		preview.findViewById(R.id.recharge_print_tv).performClick();
		// follow waits through the screens the print click starts and lands on the QR screen,
		// which shows the print address as text and as a code.
		Activity print = Screens.follow(preview, 3000);
		assertTrue(print instanceof PrintsQrCodeActivity);
		assertEquals(printUrl, text(print, R.id.prints_url_tv));
		assertEquals(printUrl, qr(print, R.id.qr_prints_code_iv));
	}

	@Test
	public void aBalanceShortOfTheFeeLeavesTheReportUnpaid() {
		// Check type "2" shows a fee of 30; with a balance of 40 pay is enabled, then the balance
		// drops to 20 behind the screen.
		FycServer.Order o = report("2");
		user.dept.balance = 40;
		Activity p = prints(o);
		assertEquals("30", text(p, R.id.prints_payfee_tv));
		assertTrue(p.findViewById(R.id.prints_pay_btn).isEnabled());
		user.dept.balance = 20; // spent meanwhile
		pay(p);
		assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
		assertEquals("未支付", text(p, R.id.prints_pay_check_tv));
		// The server refused, so the payment stays at status 0 and the balance is unchanged.
		assertEquals(0, server.pay(o, "payShow").status);
		assertEquals(20, user.dept.balance, 0);
	}

	@Test
	public void buyBackGuaranteeIsChargedWhatTheScreenShows() throws Exception {
		// Check type "0" with the first buyback option and an amount of 150000: 80 + 450 + 300 =
		// 830, and 1000 - 830 leaves 170.
		FycServer.Order o = report("0");
		user.dept.balance = 1000;
		Activity p = prints(o);
		p.findViewById(R.id.car_security_one_rb).performClick();
		fill(p, "150000");
		assertEquals("(保险费80元 平台服务费450元 保修费300元)", text(p, R.id.prints_payfee_detail_tv));
		assertEquals("830", text(p, R.id.prints_payfee_tv));
		pay(p);
		assertEquals("已支付", text(p, R.id.prints_pay_check_tv));
		assertEquals(170, user.dept.balance, 0);
		assertEquals("2", server.pay(o, "carBack").info.get("car_back_guarantee"));
	}

	@Test
	public void signByHandSaveReopenAndUpload() throws Exception {
		FycServer.Order o = report("1");
		// The ten-day payment is marked paid on the server directly, so the test goes straight to
		// preview and signing.
		server.pay(o, "ten").status = 1;
		Activity p = prints(o);
		((GridView) p.findViewById(R.id.prints_gv)).getChildAt(1).findViewById(R.id.btn).performClick();
		p.findViewById(R.id.prints_preview_btn).performClick();
		Activity preview = Screens.next();
		preview.findViewById(R.id.recharge_autograph_tv).performClick();
		Activity sign = Screens.follow(preview, 3000);
		assertTrue(sign instanceof HandWriteActivity);
		sign.findViewById(R.id.signature_save_btn).performClick();
		assertEquals("请先签名", ShadowToast.getTextOfLatestToast());

		GridView slots = (GridView) sign.findViewById(R.id.hand_write_gv);
		assertEquals("[客户签字] [检测师签字] [复检签字] ", Screens.texts(slots));
		// Each of the three slots is selected, drawn on and saved in turn; settle lets the slot
		// switch finish before drawing.
		for (int i = 0; i < 3; i++) {
			slots.getChildAt(i).findViewById(R.id.hand_write_rl).performClick();
			Screens.settle(100);
			draw(sign.findViewById(R.id.signature_view));
			sign.findViewById(R.id.signature_save_btn).performClick();
			assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		}
		// Back finishes the signing screen; it is reopened below to check that the saved strokes
		// come back.
		sign.findViewById(R.id.title_back_ib).performClick();
		assertTrue(sign.isFinishing());

		preview.findViewById(R.id.recharge_autograph_tv).performClick();
		sign = Screens.follow(preview, 3000);
		// ink counts dark pixels of the redrawn pad; a positive count means the reopened page
		// shows the saved strokes.
		assertTrue(ink(sign.findViewById(R.id.signature_view)) > 0);
		sign.findViewById(R.id.submit_btn).performClick();
		Screens.settle(5000);
		assertEquals("签名提交成功", ShadowToast.getTextOfLatestToast());
		String sent = server.signatures(o, "ten");
		// Splitting on the handurl prefix gives one piece more than there are matches, so 4 means
		// three signature images were uploaded.
		assertEquals(sent, 4, sent.split("\"handurl\":\"http://img.imagehost.example/").length);

		// sign the customer's slot again, move to the checker's without drawing and submit: the page
		// comes back on the customer's slot, and what is drawn then belongs to it
		slots = (GridView) sign.findViewById(R.id.hand_write_gv);
		slots.getChildAt(0).findViewById(R.id.hand_write_rl).performClick();
		Screens.settle(100);
		draw(sign.findViewById(R.id.signature_view));
		sign.findViewById(R.id.signature_save_btn).performClick();
		slots.getChildAt(1).findViewById(R.id.hand_write_rl).performClick();
		Screens.settle(100);
		sign.findViewById(R.id.submit_btn).performClick();
		Screens.settle(5000);
		assertEquals("签名提交成功", ShadowToast.getTextOfLatestToast());
		draw(sign.findViewById(R.id.signature_view));
		sign.findViewById(R.id.signature_save_btn).performClick();
		sign.findViewById(R.id.submit_btn).performClick();
		Screens.settle(5000);
		sent = server.signatures(o, "ten");
		// The last upload, read back as the app's model: the customer's slot holds three strokes
		// (first pass, re-signing, last stroke), the checker's only its first.
		HandWriteModel[] kept = new Gson().fromJson(sent, HandWriteModel[].class);
		assertEquals(sent, 3, kept[0].getCanvasModels().size());
		assertEquals(sent, 1, kept[1].getCanvasModels().size());
		sign.findViewById(R.id.title_back_ib).performClick();
		// Hands the signing screen's result to the preview, as the system would when it finishes.
		Screens.back(preview, sign);
	}

	@Test
	public void voucherQrOfTheAppsFormIsVerified() {
		server.addVoucher("FYC-VOUCH-0001", 100);
		BaseVouchersActivity v = Screens.launch(BaseVouchersActivity.class, new Intent());
		// Drops the calls made while the screen launched, so the check below sees only the scan's.
		server.calls.clear();
		scan(v, "http://example.com/FYC-VOUCH-0001");
		assertEquals("无效的检测券二维码", ShadowToast.getTextOfLatestToast());
		// A code not in the app's voucher form is rejected on the device, before any request.
		assertTrue(server.calls.isEmpty());
		scan(v, "FYC-VOUCH-0002");
		assertEquals("检测券验证失败", text(v, R.id.base_vh_code_tv));
		// The vouchers entry holds 2 after a failed check and 1 after a passing one, with the code
		// kept as its string value.
		assertEquals("2", v.getVouchers().get("vouchers").getValue());
		scan(v, "FYC-VOUCH-0001");
		assertEquals("检测券验证成功", text(v, R.id.base_vh_code_tv));
		assertEquals("1", v.getVouchers().get("vouchers").getValue());
		assertEquals("FYC-VOUCH-0001", v.getVouchers().get("vouchers").getStrValue());
	}

	@Test
	public void priceEstimateAndFairPriceOfTheCar() {
		server.carPrice("1001", 100000);
		BasePricActivity a = Screens.launch(BasePricActivity.class, new Intent().putExtra(ConfigHelper.CONFIG_TYPE, "0"));
		// Registration one year before today keeps the car's age the same whatever day the test
		// runs.
		YearMonth first = YearMonth.now().minusYears(1);
		// the vehicle info the form hands over: first registered a year ago, 50000 km
		a.setPriceValue(new PriceParameterModel("" + first.getYear(), "" + first.getMonthValue(), "1101", "1001", "5", "11"));
		Screens.settle(3000);
		// A factory price of 100000 shows as 10万.
		assertEquals("出厂价：10万  评估价：7.04-8.26万（7.65万）", text(a, R.id.base_car_pric_tv));
	}

	@Test
	public void paymentInAdvanceAndItsValidation() {
		FycServer.Order o = report("4");
		user.dept.balance = 20;
		// validate gives its ok and valid flags, prepay its ok flag and error. With 20 the advance
		// payment fails; after +100 it succeeds and leaves 90, so it took 30; validation then
		// reports paid, and a second prepay charges nothing.
		assertEquals("true false", validate(o));
		assertEquals("false 110", prepay(o));
		user.dept.balance += 100; // the billing service credits the store
		assertEquals("true ", prepay(o));
		assertEquals(90, user.dept.balance, 0);
		assertEquals("true true", validate(o));
		assertEquals("true ", prepay(o));
		assertEquals(90, user.dept.balance, 0);
	}

	private String prepay(FycServer.Order o) {
		// A one-slot array lets the lambda hand its result out; settle runs the task and its
		// callback before r[0] is read, which stays null if no callback came.
		String[] r = new String[1];
		new PaymentAdvanceTask(home, o.no, "payShow", (ok, err) -> r[0] = ok + " " + err).execute();
		Screens.settle(3000);
		return r[0];
	}

	private String validate(FycServer.Order o) {
		String[] r = new String[1];
		// Only ok and valid are kept; the error is dropped.
		new ValidationPayTask(home, o.no, "payShow", (ok, valid, err) -> r[0] = ok + " " + valid).execute();
		Screens.settle(3000);
		return r[0];
	}

	/** Scans a QR code from the screen's scan button: the scanner answers with the code. */
	private static void scan(Activity a, String code) {
		a.findViewById(R.id.scanning_iv).performClick();
		// Answers the screen the scan button started with the code under qr_code; the assert
		// checks that this screen was the scanner.
		Intent scanner = Screens.answer(a, Activity.RESULT_OK, new Intent().putExtra("qr_code", code));
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		Screens.settle(3000);
	}

	/** An order of the user with a report on the server, of this check type. */
	private FycServer.Order report(String checkType) {
		FycServer.Order o = server.addOrder("u1", "京A12345", "王五", "13700000000", "北京");
		o.checkType = checkType;
		// The report id is 5000 plus the order id, e.g. order 3 gets 5003; the print and preview
		// addresses carry it.
		o.conditionId = 5000 + o.id;
		o.status = 2;
		return o;
	}

	/** The report's print screen, opened with what GetUserPrintsTask fetches (it has no launcher). */
	private Activity prints(FycServer.Order o) {
		// The callback starts PrintsActivity with the fetched list, pay address, divide, balance
		// and fee rate as extras; follow runs the task for up to 3 s and launches that screen.
		final Activity from = home;
		new GetUserPrintsTask(from, String.valueOf(o.conditionId), o.checkType,
				(ok, list, url, divide, balance, rate, err) -> from.startActivity(new Intent(from, PrintsActivity.class)
						.putExtra("car_plate", o.plate).putExtra("order_numbre_info", o.no).putExtra("type", o.checkType)
						.putExtra("orderCarId", o.conditionId).putExtra("datas", (Serializable) list)
						.putExtra("payurl", url).putExtra("divide", divide).putExtra("balance", balance)
						.putExtra("feeRate", rate))).execute();
		return Screens.follow(from, 3000);
	}

	/** Fills the print screen's form: buyer, phone, amount and the three photos. */
	private static void fill(Activity p, String amount) throws IOException {
		((EditText) p.findViewById(R.id.prints_delegate_name_et)).setText("李四");
		((EditText) p.findViewById(R.id.prints_delegate_phone_et)).setText("13900000000");
		((EditText) p.findViewById(R.id.prints_fee_et)).setText(amount);
		// Each photo call answers the camera and waits, so the three photos are taken one after
		// another.
		photo(p, R.id.prints_vehicle_modific_btn);
		photo(p, R.id.prints_carid_pos_modific_btn);
		photo(p, R.id.prints_carid_back_modific_btn);
	}

	/** Pays the chosen report on the print screen, after confirming. */
	private static void pay(Activity p) {
		p.findViewById(R.id.prints_pay_btn).performClick();
		// Clicks the positive button of the confirmation dialog pay opened, then waits up to 3 s
		// for the payment to settle.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		Screens.settle(3000);
	}

	/** Takes a photo with a screen's button: the camera, a device, answers with a JPEG it wrote. */
	private static void photo(Activity a, int button) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card
		a.findViewById(button).performClick();
		// The click opens a chooser; item 0 leads to the CameraActivity checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File shot = File.createTempFile("shot", ".jpg");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// A blank 64 by 48 JPEG at quality 90 is all the screen gets as the photo.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent camera = Screens.answer(a, Activity.RESULT_OK, new Intent().putExtra("path", shot.getPath()));
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		Screens.settle(3000);
	}

	/** Draws a stroke on a pad with the finger. */
	private static void draw(View pad) {
		// One stroke of 12 events sharing a down time: down at (40,40), ten moves stepping x by 20
		// from 60 to 240 while y swings between 70 (odd i) and 40 (even i), and up at (240,40).
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
		for (int i = 1; i <= 10; i++) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 40 + 20 * i, 40 + i % 2 * 30, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 240, 40, 0));
	}

	/** The dark pixels a view shows. */
	private static int ink(View v) {
		// The view must already be laid out: createBitmap throws on a width or height of 0.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				n += Color.red(b.getPixel(x, y)) < 128 ? 1 : 0;
			}
		}
		return n;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the QR code an ImageView shows. */
	private static String qr(Activity a, int id) throws Exception {
		// Assumes the ImageView holds a BitmapDrawable; any other drawable throws
		// ClassCastException.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		// ZXing turns the ARGB pixels into luminance, binarizes them and decodes; if no QR code is
		// found it throws, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
