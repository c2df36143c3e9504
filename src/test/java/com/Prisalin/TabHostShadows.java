package com.Prisalin;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own TabActivity and TabHost shadows only record the tabs, and its ActivityThread
 * can't launch a LocalActivityManager's activity. With these (@Config(shadows = {...})) TabActivity,
 * TabHost and TabWidget run for real, and each tab's activity is built by Robolectric, its parent
 * the tab host's activity, as LocalActivityManager would. Robolectric's finish() of a tab's
 * activity still ends that activity only.
 */
public final class TabHostShadows {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabContent {
		@RealObject
		LocalActivityManager real;
		final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
		ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> c = tabs.get(id);
			if (c == null || c != current) {
				if (current != null)
					current.pause();
				if (c == null) {
					c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName(), true,
							getClass().getClassLoader()).asSubclass(Activity.class), intent).create();
					ReflectionHelpers.setField(c.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
					c.start().postCreate(null);
					tabs.put(id, c);
				}
				current = c.resume();
			}
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return tabs.containsKey(id) ? tabs.get(id).get() : null;
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			if (current != null)
				current.pause();
			for (ActivityController<? extends Activity> c : tabs.values())
				c.stop().destroy();
			tabs.clear();
			current = null;
		}
	}
}
