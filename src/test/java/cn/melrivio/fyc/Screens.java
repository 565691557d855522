package cn.melrivio.fyc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.melrivio.fyc.activity.CheckOrderActivity;
import cn.melrivio.fyc.activity.LauncherActivity;
import cn.melrivio.fyc.activity.OrderActivity;
import cn.melrivio.fyc.model.OrderModel;

import java.lang.reflect.Field;
import java.time.Duration;

/** Runs the app as Android would under Robolectric: launches screens, lets time pass, follows starts. */
public final class Screens {

	private Screens() {
	}

	/**
	 * A fresh app for each test: Robolectric makes a new Application per test, but the app's
	 * singletons keep the previous one's settings and databases, so they are dropped and the
	 * Application's start runs again.
	 */
	public static void fresh() {
		// Each cleared field is static. onCreate then runs with the singletons empty, so they are
		// built again for this test's Application.
		try {
			clear("cn.melrivio.fyc.util.ConfigHelper", "mInstance");
			clear("cn.melrivio.fyc.global.GlobalInfo", "currentUser");
			clear("cn.melrivio.fyc.db.FycDatabaseHelper", "db", "readDb");
			clear("cn.melrivio.fyc.db.ExtendsDataBase", "_instance", "mDb");
			// FileProvider keeps each authority's roots, which name the previous test's folders
			Field roots = Class.forName("android.support.v4.content.FileProvider").getDeclaredField("sCache");
			roots.setAccessible(true);
			((java.util.Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** The app's process starts again: its memory is gone, its files stay. */
	public static void restart() {
		// Only the signed-in user is dropped. Settings and databases stay, as files survive a
		// process restart.
		try {
			clear("cn.melrivio.fyc.global.GlobalInfo", "currentUser");
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static void clear(String cls, String... fields) throws ReflectiveOperationException {
		for (String f : fields) {
			Field field = Class.forName(cls).getDeclaredField(f);
			field.setAccessible(true);
			// Only static fields can be cleared here. Setting an instance field with a null target
			// throws.
			field.set(null, null);
		}
	}

	/**
	 * Lets the main looper and the background tasks run for about the given milliseconds of app
	 * time (half of it really passes, for the tasks' threads), or until a screen is started.
	 */
	public static void settle(long millis) {
		// Each round is 100 ms of looper time and 50 ms of real time, so settle(3000) runs at most
		// 30 rounds, about 1.5 s real. The loop stops early once a screen is started.
		for (long t = 0; t < millis && !started(); t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Runs what is already due, even when millis is 0 or a start ended the loop.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean started() {
		// peek leaves the intent queued for next().
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the app started, launched; null when it started none. */
	public static Activity next() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A start without a component, such as the camera, is still taken off the queue but gives
		// null.
		if (i == null || i.getComponent() == null) {
			return null;
		}
		try {
			return launch(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Hands the result `callee` finished with back to `caller`, which started it for a result. */
	public static void back(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Lets time pass and follows each screen started, up to the one where the app stays. */
	public static Activity follow(Activity a, long millis) {
		// Stops after 10 screens even if the app keeps starting more.
		for (int i = 0; i < 10; i++) {
			settle(millis);
			Activity n = next();
			if (n == null) {
				return a;
			}
			a = n;
		}
		return a;
	}

	/** The app from its start (the launcher), up to the screen where it stays. */
	public static Activity start() {
		return follow(launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)), 3000);
	}

	/** Types an account and password into the login screen, ticks or unticks auto login, and logs in. */
	public static Activity logIn(Activity login, String id, String password, boolean auto) {
		((EditText) login.findViewById(R.id.login_user_id_et)).setText(id);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		((CheckBox) login.findViewById(R.id.login_remember_cb)).setChecked(auto);
		((CheckBox) login.findViewById(R.id.login_auto_cb)).setChecked(auto);
		login.findViewById(R.id.login_bt).performClick();
		return follow(login, 10000);
	}

	/**
	 * Logs in from the app's start and opens, from the order list, the inspection form of the order of this plate
	 * (an order the list lets one open: a local draft, or a server order not in status 1).
	 */
	public static CheckOrderActivity openForm(String id, String password, String plate) {
		return (CheckOrderActivity) openRow(((OrderActivity) logIn(start(), id, password, false)).getCurrentActivity(), plate);
	}

	/** Taps the order list's row of this plate and follows the screens it starts. */
	public static Activity openRow(Activity orderList, String plate) {
		ListView lv = ((PullToRefreshListView) orderList.findViewById(R.id.submitted_lv)).getRefreshableView();
		Adapter rows = lv.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof OrderModel && plate.equals(((OrderModel) rows.getItem(i)).getCarPlate())) {
				rows.getView(i, null, lv).findViewById(R.id.order_item_ll).performClick();
				return follow(orderList, 3000);
			}
		}
		throw new AssertionError("no row " + plate + " in " + texts(orderList));
	}

	/** Opens the form's tab of this tag through the left index (its group, then its child) and returns its screen. */
	public static Activity openTab(CheckOrderActivity form, String tag) {
		TabWidget tabs = form.getTabHost().getTabWidget();
		int flat = 0;
		// Tabs are counted from the second widget child, so flat is the index among the tabs after
		// the first. A tag with no tab ends in an exception.
		while (!tag.equals(((TextView) tabs.getChildTabViewAt(flat + 1).findViewById(android.R.id.title)).getText())) {
			flat++;
		}
		ExpandableListView index = (ExpandableListView) form.findViewById(R.id.explistview);
		int group = 0;
		// Converts the flat tab index into group and child. With groups of 1 and 3 children, flat
		// 2 gives group 1, child 1.
		for (; flat >= index.getExpandableListAdapter().getChildrenCount(group); group++) {
			flat -= index.getExpandableListAdapter().getChildrenCount(group);
		}
		// Clicking an expanded group would collapse it, so the group is clicked only when it is
		// collapsed.
		if (!index.isGroupExpanded(group)) {
			index.performItemClick(null, index.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		}
		index.performItemClick(null, index.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, flat)), 0);
		settle(500);
		return form.getLocalActivityManager().getActivity(tag);
	}

	/**
	 * Answers the screen that the caller started for a result last (a device's part, such as the camera or the
	 * scanner) with this result, and lets the caller handle it.
	 */
	public static Intent answer(Activity caller, int resultCode, Intent data) {
		// This takes the next started intent off the queue. That intent must be the one the caller
		// started for a result.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(caller).receiveResult(started, resultCode, data);
		settle(3000);
		return started;
	}

	/** A photo (a small JPEG file) showing this printed text, as a camera would save it. */
	public static String photo(String printed) {
		byte[] text = printed.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		// A comment segment holding the text comes first. Its two-byte length counts itself, so a
		// 10-byte text gives 12 (0x00, 0x0C), and the text must stay under 65534 bytes.
		jpeg.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xFE, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2) }, 0, 6);
		jpeg.write(text, 0, text.length);
		java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), System.nanoTime() + ".jpg");
		try {
			// the picture itself (one the app can decode), after its own start marker
			java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
			// Skipping the first two bytes drops the encoder's start marker, so the file has only
			// the one written above.
			jpeg.write(picture.toByteArray(), 2, picture.size() - 2);
			java.nio.file.Files.write(f.toPath(), jpeg.toByteArray());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return f.getAbsolutePath();
	}

	/** The visible texts of a screen. */
	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The visible texts of a view and its children. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible view's children are skipped along with it.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so blank labels add no "[]".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
