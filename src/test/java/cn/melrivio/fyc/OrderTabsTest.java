/*
 * Drives the app from its launch through the order screen against a server whose users, orders and
 * releases each test sets up. The tests check what the pending and done tabs list and page, how
 * rows are deleted, uploaded and dialled, and cover the member centre, logout, blocked sessions,
 * upgrades and the boot receiver. Helpers create server orders with check times relative to one
 * fixed moment and local drafts section by section. They read rows by building each one through
 * the list adapter. Screens.settle waits after each action so that asynchronous loads finish
 * before the assertions run.
 */
package cn.melrivio.fyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import cn.melrivio.fyc.activity.LauncherActivity;
import cn.melrivio.fyc.activity.OrderActivity;
import cn.melrivio.fyc.activity.OrderDetailsActivity;
import cn.melrivio.fyc.activity.PreviewActivity;
import cn.melrivio.fyc.activity.UpgradeActivity;
import cn.melrivio.fyc.activity.UserLoginActivity;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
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

	/**
	 * Started and reset in setUp, so orders, users, releases and recorded calls never carry over
	 * between tests.
	 */
	private FycServer server;
	/**
	 * Taken once per test so every order's check time is relative to the same moment.
	 */
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		Screens.fresh();
		server = FycServer.start().reset();
		server.addUser("u1", "secret1", "张三", "13800000000", "一号店");
		server.addUser("u2", "secret2", "李四", "13900000000", "二号店");
	}

	private Order order(String plate, int hours) {
		// The customer's mobile is "137" plus the plate from its fourth character, so plate
		// 京A20001 gives 1370001.
		Order o = server.addOrder("u1", plate, "客户" + plate, "137" + plate.substring(3), "检测地址" + plate);
		// Positive hours put the check in the future and negative hours in the past; they decide
		// the rows' order.
		o.checkTime = now + hours * 3600000L;
		return o;
	}

	/** A local draft of a financial check with the first `done` of its 7 sections complete. */
	private static void draft(String plate, String orderNo, int done) {
		Context c = RuntimeEnvironment.getApplication();
		// Sets the check type to the financial tag before the default order info is built, so the
		// draft is a financial check.
		ConfigHelper.getInstance(c).saveKey(ConfigHelper.CONFIG_TYPE, DraftManager.FINANCIAL_TAG);
		HashMap<String, BaseInfo> info = OrderDetailsActivity.getDefInfo(c);
		info.get("order_user_name").setStrValue("车主" + plate);
		for (int i = 0; i < SECTIONS.length; i++) {
			String[] s = SECTIONS[i];
			// Section 6, the order info, stores the default info map as JSON with the owner's
			// name, and every other section stores "{}". The first done sections get status 2 and
			// the rest 1, so done 3 marks sections 0 to 2 complete and 3 to 6 in progress.
			assertTrue(DraftManager.getInstance().addDraft(plate, "", "", s[0], "", "", "", i == 6 ? new Gson().toJson(info)
					: "{}", i < done ? 2 : 1, s[1], "", s[2], "", orderNo, null, null, c));
		}
	}

	/** Logs in as u1; the screen where the app stays (a run's first requests can outlast logIn's wait). */
	private static Activity logIn() {
		// follow lets the app move on for up to 3000 ms after login, so the screen returned is the
		// one it settles on.
		return Screens.follow(Screens.logIn(Screens.start(), "u1", "secret1", false), 3000);
	}

	/** The pending tab, after logging in. */
	private static Activity pending() {
		return ((OrderActivity) logIn()).getCurrentActivity();
	}

	private static PullToRefreshListView pull(Activity tab) {
		return (PullToRefreshListView) tab.findViewById(R.id.submitted_lv);
	}

	/** The rows' plates, in list order. */
	private static String rows(Activity tab) {
		StringBuilder sb = new StringBuilder();
		ListView lv = pull(tab).getRefreshableView();
		// Footer views, such as the loading row, are not counted as rows.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(((TextView) row(tab, i).findViewById(R.id.order_car_plate_tv)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	private static View row(Activity tab, int i) {
		ListView lv = pull(tab).getRefreshableView();
		// Each call builds a fresh row view from the adapter's current data, so its buttons show
		// the present state.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Pulls the list down to refresh it. */
	private static void refresh(Activity tab) {
		// Starting a refresh as a pull would, then waiting for the reload to finish.
		pull(tab).setRefreshing(true);
		Screens.settle(2000);
	}

	/** Scrolls to the list's last row, which loads the next page. */
	private static void scrollToEnd(Activity tab) {
		ListView lv = pull(tab).getRefreshableView();
		// Reporting the last item as visible and then the scroll as idle is what makes the list
		// load its next page.
		pull(tab).onScroll(lv, 0, lv.getCount(), lv.getCount());
		pull(tab).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Screens.settle(2000);
	}

	private static void confirm() {
		// Presses the positive button of the latest confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		Screens.settle(2000);
	}

	@Test
	public void pendingTabMergesServerOrdersAndDraftsNewestFirstTenAPage() throws Exception {
		// Ten orders checked 1 to 10 hours from now, plates 京A10011 to 京A10020; the latest check
		// time is listed first.
		for (int i = 1; i <= 10; i++) {
			order("京A100" + (10 + i), i);
		}
		// Neither u2's order nor u1's order with status 2 may appear on u1's pending tab.
		server.addOrder("u2", "京C00001", "别人", "13600000000", "别处");
		order("京C00002", 1).status = 2;
		draft("京B00001", "", 7);
		Thread.sleep(5);
		// The sleep gives the two drafts distinct times; 京B00001 has all 7 sections complete and
		// 京B00002 has 6.
		draft("京B00002", "", 6);

		Activity tab = pending();
		assertEquals("京A10020 京A10019 京A10018 京A10017 京A10016 京A10015 京A10014 京A10013 京A10012 京A10011",
				rows(tab));
		scrollToEnd(tab);
		// The second page follows the orders with the drafts, newest draft first.
		assertTrue(rows(tab).endsWith("京A10011 京B00002 京B00001"));
		// The upload button is enabled only for the draft with all 7 sections complete, row 11,
		// and not for the partial draft or a server order.
		assertFalse(row(tab, 10).findViewById(R.id.order_update_tv).isEnabled());
		assertTrue(row(tab, 11).findViewById(R.id.order_update_tv).isEnabled());
		assertFalse(row(tab, 0).findViewById(R.id.order_update_tv).isEnabled());
	}

	@Test
	public void refreshDropsTheDraftOfAnOrderNoLongerPendingAndOfflineKeepsTheCachedPage() {
		Order gone = order("京A20001", 2);
		order("京A20002", 1);
		Activity tab = pending();
		// This draft is tied to the order's number, so it follows that order's fate.
		draft("京A20001", gone.no, 3);
		assertTrue(DraftManager.getInstance().checkDraftOrderExist(gone.no));

		// Once the order is no longer pending, a refresh drops its row and deletes its local
		// draft.
		gone.status = 2;
		refresh(tab);
		assertEquals("京A20002", rows(tab));
		assertFalse(DraftManager.getInstance().checkDraftOrderExist(gone.no));

		order("京A20003", 3);
		// With no active network the refresh keeps the cached page, so the new order 京A20003 does
		// not appear and a network-error toast is shown.
		shadowOf((ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		refresh(tab);
		assertEquals("京A20002", rows(tab));
		assertEquals(tab.getString(R.string.networkerror), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingARowClosesItsOrderOnTheServerOrDeletesTheDraftLocally() throws Exception {
		Order o = order("京A30001", 2);
		draft("京B30002", "", 2);
		Activity tab = pending();
		assertEquals("京A30001 京B30002", rows(tab));

		row(tab, 0).findViewById(R.id.order_del_check_tv).performClick();
		confirm();
		// Deleting a server order's row closes that order on the server.
		assertTrue(server.order(o.no).closed);
		assertEquals("京B30002", rows(tab));

		// The recorded calls are cleared so the next check shows that deleting a draft makes no
		// server request.
		server.calls.clear();
		row(tab, 0).findViewById(R.id.order_del_check_tv).performClick();
		confirm();
		assertEquals("", rows(tab));
		assertNull(DraftManager.getInstance().getDraftByCarPlate("京B30002", "", tab));
		assertTrue(server.calls.isEmpty());

		// after trying to upload one draft, deleting another drops that other's saved keys only
		ConfigHelper ch = ConfigHelper.getInstance(tab);
		draft("京B30003", "", 7);
		Thread.sleep(5);
		draft("京B30004", "", 7);
		// Keys made of the plate plus "4" are saved per draft, to check which draft's keys a
		// delete removes.
		ch.saveKey("京B30003" + "4", "宝马");
		ch.saveKey("京B30004" + "4", "奔驰");
		refresh(tab);
		assertEquals("京B30004 京B30003", rows(tab));
		shadowOf((ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Row 1 is 京B30003; its upload is confirmed while offline and fails with the network-error
		// toast.
		row(tab, 1).findViewById(R.id.order_update_tv).performClick();
		confirm();
		assertEquals(tab.getString(R.string.networkerror), ShadowToast.getTextOfLatestToast());
		// Deleting row 0, 京B30004, removes its own key and leaves 京B30003's key in place.
		row(tab, 0).findViewById(R.id.order_del_check_tv).performClick();
		confirm();
		assertEquals("京B30003", rows(tab));
		assertEquals("宝马", ch.loadKey("京B30003" + "4"));
		assertFalse(ch.contains("京B30004" + "4"));
	}

	@Test
	public void tappingTheCustomersNumberOpensTheDialer() {
		Order o = order("京A40001", 1);
		row(pending(), 0).findViewById(R.id.order_customer_info_tv).performClick();
		// The dial intent carries the order's customer mobile as a tel: URI.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + o.customerMobile, dial.getDataString());
	}

	@Test
	public void doneTabPagesDoneOrdersAndPreviewOpensTheReport() {
		for (int i = 1; i <= 11; i++) {
			// Eleven done orders checked 1 to 11 hours ago, with condition ids 501 to 511; the
			// most recent check, 京D10011, is listed first.
			Order o = order("京D100" + (10 + i), -i);
			o.status = 2;
			o.conditionId = 500 + i;
		}
		// A pending order, which must not appear on the done tab.
		order("京D20000", 1);
		OrderActivity order = (OrderActivity) logIn();
		order.findViewById(R.id.tab_bar_second).performClick();
		Screens.settle(2000);
		Activity tab = order.getCurrentActivity();
		assertEquals("京D10011 京D10012 京D10013 京D10014 京D10015 京D10016 京D10017 京D10018 京D10019 京D10020",
				rows(tab));
		scrollToEnd(tab);
		assertTrue(rows(tab).endsWith("京D10020 京D10021"));

		// Previewing row 0 opens the report page for that row's condition id, 501.
		row(tab, 0).findViewById(R.id.order_been_prints_tv).performClick();
		Activity preview = Screens.next();
		assertTrue(preview instanceof PreviewActivity);
		assertEquals("http://www.reports.example/condition/report/pad?id=501&pad=1",
				shadowOf((WebView) preview.findViewById(R.id.query_shop_wv)).getLastLoadedUrl());

		// reaching the end again while the next page is still loading loads it once
		refresh(tab);
		ListView lv = pull(tab).getRefreshableView();
		// This end-of-list signal comes while the refresh is still loading, and the next one
		// follows right after; the list must end with exactly 11 rows, with no page loaded twice.
		pull(tab).onScroll(lv, 0, lv.getCount(), lv.getCount());
		pull(tab).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scrollToEnd(tab);
		assertEquals("京D10011 京D10012 京D10013 京D10014 京D10015 京D10016 京D10017 京D10018 京D10019 京D10020 京D10021",
				rows(tab));
	}

	@Test
	public void memberCentreShowsTheUserTheStoreAndTheVersion() {
		OrderActivity order = (OrderActivity) logIn();
		order.findViewById(R.id.tab_bar_third).performClick();
		Screens.settle(2000);
		String texts = Screens.texts(order.getCurrentActivity());
		// Screens.texts wraps each text in brackets; the member centre shows u1's name, id and
		// store and version 1.0.
		for (String s : new String[] { "[张三]", "[u1]", "[一号店]", "[版本：1.0]" }) {
			assertTrue(texts, texts.contains(s));
		}
	}

	@Test
	public void loggingOutOpensTheLoginScreenWithTheSavedUsersAndDropsThePassport() {
		OrderActivity order = (OrderActivity) logIn();
		Activity tab = order.getCurrentActivity();
		order.findViewById(R.id.tab_bar_third).performClick();
		// Logging out from the member centre must open the login screen.
		order.getCurrentActivity().findViewById(R.id.log_out_tv).performClick();
		Activity login = Screens.follow(Screens.next(), 2000);
		assertTrue(login instanceof UserLoginActivity);
		// The login screen is filled in with u1, lists one saved user and no passport remains
		// stored, while the old tab is finishing.
		assertEquals("u1", ((EditText) login.findViewById(R.id.login_user_id_et)).getText().toString());
		assertEquals(1, ((ListView) login.findViewById(R.id.login_users_lv)).getAdapter().getCount());
		assertTrue(TextUtils.isEmpty(ConfigHelper.getInstance(login).loadKey(ConfigHelper.CONFIG_KEY_PASSPORT)));
		assertTrue(tab.isFinishing());
	}

	@Test
	public void aBlockedUserIsLoggedOutToTheLoginScreen() {
		Activity tab = pending();
		// Once the server blocks u1, the next refresh must send the app to the login screen with
		// automatic login turned off.
		server.user("u1").blocked = true;
		refresh(tab);
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(login.getBooleanExtra(ConfigHelper.CONFIG_KEY_AUTOLOGIN_TAG, true));
		Screens.settle(1000);
		assertTrue(tab.isFinishing());
		assertTrue(TextUtils.isEmpty(ConfigHelper.getInstance(tab).loadKey(ConfigHelper.CONFIG_KEY_PASSPORT)));
	}

	@Test
	public void versionButtonWithNoNewerReleaseSaysItIsTheLatest() {
		// A release whose version equals the installed 1.0 must only produce the already-latest
		// toast.
		server.addRelease("1.0", "当前版本", "1", new byte[] { 1 });
		OrderActivity order = (OrderActivity) logIn();
		order.findViewById(R.id.tab_bar_third).performClick();
		order.getCurrentActivity().findViewById(R.id.version_update_tv).performClick();
		Screens.settle(2000);
		assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());
	}

	/** Signs the installed app and the archive at path (Robolectric's package manager stands in for Android's). */
	private static void signatures(String installed, String path, String archive) {
		Context c = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(c.getPackageManager());
		// The installed app's signature and the downloaded archive's are set separately, so a test
		// can make them match or differ.
		pm.getInternalMutablePackageInfo(c.getPackageName()).signatures = new Signature[] { new Signature(installed) };
		PackageInfo info = new PackageInfo();
		info.signatures = new Signature[] { new Signature(archive) };
		pm.setPackageArchiveInfo(path, info);
	}

	/** The installer was started on the file at path, handed over through the FileProvider; its bytes. */
	private static byte[] installed(String path) throws IOException {
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer receives the file through the app's FileProvider authority, not as a plain
		// file path.
		assertEquals("cn.melrivio.fyc.fileprovider", install.getData().getAuthority());
		assertEquals(new File(path).getName(), install.getData().getLastPathSegment());
		return Files.readAllBytes(new File(path).toPath());
	}

	@Test
	public void aNewerReleaseIsShownDownloadedCheckedForItsSignatureAndInstalled() throws Exception {
		byte[] apk = "PK release 1.1".getBytes(StandardCharsets.UTF_8);
		// A newer full release found at login opens the upgrade screen showing version 1.1.
		server.addRelease("1.1", "修复若干问题", "1", apk);
		Activity up = logIn();
		assertTrue(up instanceof UpgradeActivity);
		assertTrue(Screens.texts(up).contains("[发现新版本：1.1]"));

		// The download path is the cache directory's path with "ckb.apk" appended directly.
		String file = Utils.getCacheDir(up).getAbsolutePath() + "ckb.apk";
		// With different signatures the downloaded file is refused with the signature toast and
		// not installed.
		signatures("0a0b", file, "0c0d");
		up.findViewById(R.id.positive_layout).performClick();
		Screens.settle(2000);
		assertEquals(up.getString(R.string.upgrade_signature), ShadowToast.getTextOfLatestToast());

		signatures("0a0b", file, "0a0b");
		up.findViewById(R.id.positive_layout).performClick();
		Screens.settle(2000);
		// With matching signatures the installer gets exactly the release's bytes.
		assertArrayEquals(apk, installed(file));
	}

	@Test
	public void aPatchReleaseIsAppliedToTheInstalledApkAndInstalled() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The old apk is 50000 seeded random bytes. The new one extends it to 52000 bytes with
		// zeros and sets bytes 1000 to 1099 to 7, so the patch is small but not empty.
		byte[] old = new byte[50000];
		new Random(4).nextBytes(old);
		byte[] neu = Arrays.copyOf(old, 52000);
		Arrays.fill(neu, 1000, 1100, (byte) 7);
		File oldApk = new File(c.getFilesDir(), "old.apk"), newApk = new File(c.getFilesDir(), "new.apk");
		File patch = new File(c.getFilesDir(), "p.patch");
		Files.write(oldApk.toPath(), old);
		Files.write(newApk.toPath(), neu);
		// Needs a bsdiff executable on the host's path; exit code 0 means the patch was written.
		assertEquals(0, new ProcessBuilder("bsdiff", oldApk.getPath(), newApk.getPath(), patch.getPath()).start().waitFor());
		// The installed apk's source path points to the old file, so the patch is applied to those
		// bytes.
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).applicationInfo.sourceDir =
				oldApk.getPath();
		// Compared with "1" in the full-release tests, the third argument "2" marks this release
		// as a patch.
		server.addRelease("1.1", "增量升级", "2", Files.readAllBytes(patch.toPath()));

		Activity up = logIn();
		String merged = Utils.getCacheDir(up).getAbsolutePath() + "ckbtoNew.apk";
		signatures("0a0b", merged, "0a0b");
		up.findViewById(R.id.positive_layout).performClick();
		Screens.settle(3000);
		// The installed file, merged from the old apk and the patch, must equal the new bytes
		// exactly.
		assertArrayEquals(neu, installed(merged));
	}

	@Test
	public void bootStartsTheLauncher() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Android hands the boot broadcast to the receivers that the manifest names for it
		for (ResolveInfo r : c.getPackageManager().queryBroadcastReceivers(boot, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(c, boot);
		}
		// The boot broadcast must start the launcher screen.
		assertTrue(Screens.next() instanceof LauncherActivity);
	}
}
