/*
 * Robolectric shadows that let tabbed screens run their real tab code. The four method-less
 * shadows leave ActivityGroup, TabActivity, TabHost and TabSpec to their real code. Manager takes
 * over LocalActivityManager: it keeps one ActivityController per tab id and tracks the current id,
 * which startActivity switches and destroyActivity clears.
 */
package cn.melrivio.fyc;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tabs as Android runs them. Robolectric's built-in ActivityGroup, TabActivity and TabHost shadows start no tab
 * screen, and its ActivityThread cannot launch embedded activities; here the real TabActivity,
 * TabHost and TabSpec run, and LocalActivityManager starts each tab's activity through
 * Robolectric's ActivityController, as a child of its TabActivity.
 */
public final class RealTabs {

	private RealTabs() {
	}

	/**
	 * It extends ShadowActivity, so a group keeps the plain activity shadow's behaviour while its
	 * own methods run for real.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		private LocalActivityManager real;
		/**
		 * Tab id to controller, in start order, which dispatchDestroy follows.
		 */
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
		/**
		 * Id of the tab shown; null before the first start and after that tab is destroyed.
		 */
		private String current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = children.get(id);
			// The tab being left is only paused, never stopped, and a reused tab is only resumed.
			if (current != null && !current.equals(id)) {
				children.get(current).pause();
			}
			if (c == null) {
				try {
					c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class), intent);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				// The child gets its tab id, and after create the parent of the manager's real
				// object, on both the activity and its shadow.
				ReflectionHelpers.setField(c.get(), "mEmbeddedID", id);
				children.put(id, c);
				// Set before create, so getCurrentActivity returns the new tab while it is being
				// created.
				current = id;
				c.create();
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				ReflectionHelpers.setField(c.get(), "mParent", parent);
				Shadows.shadowOf(c.get()).setParent(parent);
				c.start().postCreate(null).resume();
			} else if (!id.equals(current)) {
				current = id;
				c.resume();
			}
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = children.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : getActivity(current);
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			// Unknown ids return null; a known tab leaves the map before it is paused, stopped and
			// destroyed.
			ActivityController<? extends Activity> c = children.remove(id);
			if (c == null) {
				return null;
			}
			if (id.equals(current)) {
				current = null;
			}
			c.pause().stop().destroy();
			return c.get().getWindow();
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// The ids are copied first because destroyActivity removes entries from the map while
			// this loop runs.
			for (String id : children.keySet().toArray(new String[0])) {
				destroyActivity(id, finishing);
			}
		}

		@Implementation
		protected void removeAllActivities() {
			dispatchDestroy(true);
		}
	}
}
