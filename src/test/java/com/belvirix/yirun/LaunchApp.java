/*
 * Finds the launcher activity by resolving a MAIN/LAUNCHER intent limited to this package, then
 * starts it under Robolectric with that intent. After letting the main looper run the work posted
 * during startup, it prints the visible view tree, indented by depth, with ids, texts and drawable
 * resource names.
 */
package com.belvirix.yirun;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the host's part and no more. It starts the manifest's launcher activity under
 * Robolectric and prints what the first screen shows. Run with `mvn test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match; if there is no launcher entry, it throws
		// IndexOutOfBoundsException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		// asSubclass throws ClassCastException if the resolved class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		// Running the posted tasks first makes the printed tree show what they changed.
		ShadowLooper.idleMainLooper();
		System.out.println("First screen: " + launcher.getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Only positive ids are looked up, so views without an id (NO_ID is -1) never reach
		// getResourceEntryName.
		if (view.getId() > 0) {
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// Only positive resource ids are printed; drawables not made from a resource are left
			// unnamed.
			int res = Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			if (res > 0) {
				line.append(" image ").append(view.getResources().getResourceEntryName(res));
			}
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level adds two spaces to the indent.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
