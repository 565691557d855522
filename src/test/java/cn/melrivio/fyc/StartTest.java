/*
 * Robolectric tests that drive the app's screens through the Screens helper against a FycServer
 * holding one user, "u1". Each test starts from fresh screens and a reset server, so users and
 * recorded calls from one test never reach the next. The tests cover the splash screen leading to
 * login, the three order tabs, rejected logins, and automatic login on the next launch until
 * twelve hours have passed.
 */
package cn.melrivio.fyc;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.melrivio.fyc.activity.LauncherActivity;
import cn.melrivio.fyc.activity.MemberCenterActivity;
import cn.melrivio.fyc.activity.OrderBeenCompletedActivity;
import cn.melrivio.fyc.activity.OrderCompleteActivity;
import cn.melrivio.fyc.activity.OrderActivity;
import cn.melrivio.fyc.activity.UserLoginActivity;
import cn.melrivio.fyc.util.ConfigHelper;
import server.FycServer;

/** Launch, log in, the order screen, and the next launch, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private FycServer server;

	@Before
	public void setUp() {
		Screens.fresh();
		// Reset before adding the user, so the server's user list and recorded calls start empty
		// in every test.
		server = FycServer.start().reset();
		server.addUser("u1", "secret1", "张三", "13800000000", "一号店");
	}

	@Test
	public void splashShowsVersionThenLoginScreen() {
		LauncherActivity splash = Screens.launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(Screens.texts(splash).contains("1.0"));
		assertTrue(Screens.follow(splash, 3000) instanceof UserLoginActivity);
	}

	@Test
	public void typedLoginOpensOrderScreenWithThreeTabs() {
		Activity a = Screens.logIn(Screens.start(), "u1", "secret1", false);
		assertTrue(a instanceof OrderActivity);
		OrderActivity order = (OrderActivity) a;
		String[] tabs = { "order_complete_tag", "order_been_complete_tag", "member_center_tag" };
		Class<?>[] screens = { OrderCompleteActivity.class, OrderBeenCompletedActivity.class, MemberCenterActivity.class };
		int[] bar = { R.id.tab_bar_first, R.id.tab_bar_second, R.id.tab_bar_third };
		// Walking from the third tab back to the first means even the first tab is reached by a
		// click, not by the default tab.
		for (int i = 2; i >= 0; i--) {
			a.findViewById(bar[i]).performClick();
			assertEquals(tabs[i], order.getTabHost().getCurrentTabTag());
			assertEquals(screens[i], order.getCurrentActivity().getClass());
		}
	}

	@Test
	public void emptyFieldsShowTheirMessageAndSendNothing() {
		Activity a = Screens.start();
		// Drops any calls made while the screen started, so the final isEmpty check sees only what
		// the two login attempts sent.
		server.calls.clear();
		assertSame(a, Screens.logIn(a, "", "secret1", false));
		assertEquals(a.getString(R.string.user_name_is_empty), ShadowToast.getTextOfLatestToast());
		assertSame(a, Screens.logIn(a, "u1", "", false));
		assertEquals(a.getString(R.string.password_is_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(server.calls.isEmpty());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		Activity a = Screens.start();
		assertSame(a, Screens.logIn(a, "u1", "wrong", false));
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextLaunchLogsInByItselfUntilTwelveHoursHavePassed() {
		// The last flag is set, so the automatic login below has an account to use.
		Screens.logIn(Screens.start(), "u1", "secret1", true);
		// the app starts again without its passport: the remembered account logs in by itself
		Screens.restart();
		ConfigHelper.getInstance(null).removeKey(ConfigHelper.CONFIG_KEY_PASSPORT);
		server.calls.clear();
		assertTrue(Screens.start() instanceof OrderActivity);
		assertTrue(server.calls.contains("api.fyc.example/api/user/login"));

		// 13 * 3600 * 1000 = 46,800,000 ms ago is past the twelve-hour limit, so the next start
		// shows the login screen.
		ConfigHelper.getInstance(null).saveLongKey(ConfigHelper.CONFIG_START_LOGIN_TIME,
				System.currentTimeMillis() - 13 * 3600 * 1000L);
		Screens.restart();
		assertTrue(Screens.start() instanceof UserLoginActivity);
	}
}
