package cn.melrivio.fyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import cn.melrivio.fyc.activity.OrderActivity;
import cn.melrivio.fyc.activity.OrderDetailsActivity;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.util.ConfigHelper;
import server.FycServer;
import server.FycServer.Order;

/** The order screen's tabs, member centre, logout, session rules and upgrade, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class OrderTabsTest {

	/** The draft's 7 sections: column, progress column, count column. */
	private static final String[][] SECTIONS = {
			{ DraftManager.KEY_BASE_INFO, DraftManager.KEY_BASE_COMPLETE, DraftManager.KEY_BASE_NUMBER },
			{ DraftManager.KEY_ACCIDENT, DraftManager.KEY_ACCIDENT_COMPLETE, DraftManager.KEY_ACCIDENT_NUMBER },
			{ DraftManager.KEY_CONDITION, DraftManager.KEY_CONDITION_COMPLETE, DraftManager.KEY_CONDITION_NUMBER },
			{ DraftManager.KEY_PHOTO, DraftManager.KEY_PHOTO_COMPLETE, DraftManager.KEY_PHOTO_NUMBER },
			{ DraftManager.KEY_DIP, DraftManager.KEY_DIP_COMPLETE, DraftManager.KEY_DIP_NUMBER },
			{ DraftManager.KEY_FIRE, DraftManager.KEY_FIRE_COMPLETE, DraftManager.KEY_FIRE_NUMBER },
			{ DraftManager.KEY_ORDER_INFO, DraftManager.KEY_ORDER_COMPLETE, DraftManager.KEY_ORDER_COUNT } };

	private FycServer server;
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		Screens.fresh();
		server = FycServer.start().reset();
		server.addUser("u1", "secret1", "张三", "13800000000", "一号店");
		server.addUser("u2", "secret2", "李四", "13900000000", "二号店");
	}

	private Order order(String plate, int hours) {
		Order o = server.addOrder("u1", plate, "客户" + plate, "137" + plate.substring(3), "检测地址" + plate);
		o.checkTime = now + hours * 3600000L;
		return o;
	}

	/** A local draft of a financial check with the first `done` of its 7 sections complete. */
	private static void draft(String plate, String orderNo, int done) {
		Context c = RuntimeEnvironment.getApplication();
		ConfigHelper.getInstance(c).saveKey(ConfigHelper.CONFIG_TYPE, DraftManager.FINANCIAL_TAG);
		HashMap<String, BaseInfo> info = OrderDetailsActivity.getDefInfo(c);
		info.get("order_user_name").setStrValue("车主" + plate);
		for (int i = 0; i < SECTIONS.length; i++) {
			String[] s = SECTIONS[i];
			assertTrue(DraftManager.getInstance().addDraft(plate, "", "", s[0], "", "", "", i == 6 ? new Gson().toJson(info)
					: "{}", i < done ? 2 : 1, s[1], "", s[2], "", orderNo, null, null, c));
		}
	}

	/** The pending tab, after logging in. */
	private Activity pending() {
		return ((OrderActivity) Screens.logIn(Screens.start(), "u1", "secret1", false)).getCurrentActivity();
	}

	private static PullToRefreshListView pull(Activity tab) {
		return (PullToRefreshListView) tab.findViewById(R.id.submitted_lv);
	}

	/** The rows' texts, in list order. */
	private static String rows(Activity tab) {
		StringBuilder sb = new StringBuilder();
		ListView lv = pull(tab).getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(((android.widget.TextView) row(tab, i).findViewById(R.id.order_car_plate_tv)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	private static View row(Activity tab, int i) {
		ListView lv = pull(tab).getRefreshableView();
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Pulls the list down to refresh it. */
	private static void refresh(Activity tab) {
		pull(tab).setRefreshing(true);
		Screens.settle(2000);
	}

	/** Scrolls to the list's last row, which loads the next page. */
	private static void scrollToEnd(Activity tab) {
		ListView lv = pull(tab).getRefreshableView();
		pull(tab).onScroll(lv, 0, lv.getCount(), lv.getCount());
		pull(tab).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Screens.settle(2000);
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		Screens.settle(2000);
	}

	@Test
	public void pendingTabMergesServerOrdersAndDraftsNewestFirstTenAPage() throws Exception {
		for (int i = 1; i <= 10; i++) {
			order("京A100" + (10 + i), i);
		}
		server.addOrder("u2", "京C00001", "别人", "13600000000", "别处");
		order("京C00002", 1).status = 2;
		draft("京B00001", "", 7);
		Thread.sleep(5);
		draft("京B00002", "", 6);

		Activity tab = pending();
		assertEquals("京A10020 京A10019 京A10018 京A10017 京A10016 京A10015 京A10014 京A10013 京A10012 京A10011",
				rows(tab));
		scrollToEnd(tab);
		assertTrue(rows(tab).endsWith("京A10011 京B00002 京B00001"));
		assertFalse(row(tab, 10).findViewById(R.id.order_update_tv).isEnabled());
		assertTrue(row(tab, 11).findViewById(R.id.order_update_tv).isEnabled());
		assertFalse(row(tab, 0).findViewById(R.id.order_update_tv).isEnabled());
	}

	@Test
	public void refreshDropsTheDraftOfAnOrderNoLongerPendingAndOfflineKeepsTheCachedPage() {
		Order gone = order("京A20001", 2);
		order("京A20002", 1);
		Activity tab = pending();
		draft("京A20001", gone.no, 3);
		assertTrue(DraftManager.getInstance().checkDraftOrderExist(gone.no));

		gone.status = 2;
		refresh(tab);
		assertEquals("京A20002", rows(tab));
		assertFalse(DraftManager.getInstance().checkDraftOrderExist(gone.no));

		order("京A20003", 3);
		shadowOf((ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		refresh(tab);
		assertEquals("京A20002", rows(tab));
		assertEquals(tab.getString(R.string.networkerror), ShadowToast.getTextOfLatestToast());
	}
}
