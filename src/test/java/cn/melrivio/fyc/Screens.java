package cn.melrivio.fyc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.melrivio.fyc.activity.LauncherActivity;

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
			field.set(null, null);
		}
	}

	/**
	 * Lets the main looper and the background tasks run for about the given milliseconds of app
	 * time (three tenths of it really passes, for the tasks' threads), or until a screen is started.
	 */
	public static void settle(long millis) {
		for (long t = 0; t < millis && !started(); t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean started() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the app started, launched; null when it started none. */
	public static Activity next() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null || i.getComponent() == null) {
			return null;
		}
		try {
			return launch(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Answers the screen the app started last (e.g. a camera) for `caller`: its result code and data. */
	public static Intent answer(Activity caller, int code, Intent data) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(caller).receiveResult(i, code, data);
		return i;
	}

	/** Hands the result `callee` finished with back to `caller`, which started it for a result. */
	public static void back(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Lets time pass and follows each screen started, up to the one where the app stays. */
	public static Activity follow(Activity a, long millis) {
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
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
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
