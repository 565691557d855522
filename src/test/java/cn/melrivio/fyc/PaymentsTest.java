package cn.melrivio.fyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.melrivio.fyc.activity.DetectionQrActivity;
import cn.melrivio.fyc.activity.RechargeActivity;
import cn.melrivio.fyc.activity.UserTaskInfoActivity;
import server.FycServer;

/** Store balance and top-up, report payment and printing, signatures, QR codes, price and vouchers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentsTest {

	private FycServer server;
	private FycServer.User user;

	@Before
	public void setUp() {
		Screens.fresh();
		server = FycServer.start().reset();
		user = server.addUser("u1", "secret1", "张三", "13800000000", "一号店");
		Screens.logIn(Screens.start(), "u1", "secret1", false);
	}

	@Test
	public void storeBalanceMyQrAndTopUp() throws Exception {
		user.dept.balance = 20;
		Activity info = Screens.launch(UserTaskInfoActivity.class, new Intent().putExtra("hasnewVersion", false));
		Screens.settle(3000);
		assertEquals("一号店", text(info, R.id.user_stores_tv));
		assertEquals("20.0 元", text(info, R.id.user_stores_balance_tv));
		assertEquals(FycServer.qrText(user), qr(info, R.id.qr_iv));

		info.findViewById(R.id.top_up_tv).performClick();
		Activity pay = Screens.next();
		assertTrue(pay instanceof RechargeActivity);
		assertEquals("http://api.fyc.example/pay/recharge?dept=" + user.dept.id,
				shadowOf((WebView) pay.findViewById(R.id.query_shop_wv)).getLastLoadedUrl());
		user.dept.balance += 100; // the billing service credits the store
		pay.findViewById(R.id.title_back_ib).performClick();
		Screens.back(info, pay);
		Screens.settle(3000);
		assertEquals("120.0 元", text(info, R.id.user_stores_balance_tv));
	}

	@Test
	public void inspectionSiteQr() throws Exception {
		Activity a = Screens.launch(DetectionQrActivity.class, new Intent());
		Screens.settle(3000);
		assertEquals("检测地点：张三", text(a, R.id.place_name_tv));
		assertEquals(FycServer.qrText(user), qr(a, R.id.place_qr_iv));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the QR code an ImageView shows. */
	private static String qr(Activity a, int id) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
