/*
 * Covers the start flow and the saved user. On first launch the guide shows three pages, and only
 * a click on the last one moves on to the welcome screen. The welcome screen opens the main screen
 * after one second. A second launch finds the guide already seen, shows no pages and goes straight
 * to the welcome screen. The second test shows AppContext.onCreate restoring the user saved by a
 * login, and leaving the user null when nothing is saved.
 */
package com.belvirix.yirun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belvirix.yirun.activity.BeginActivity;
import com.belvirix.yirun.activity.MainActivity;
import com.belvirix.yirun.activity.WelcomeActivity;
import com.belvirix.yirun.app.AppContext;
import com.lanrilor.custom.view.ViewFlow;

/** The launcher's guide, the welcome screen, and the saved user at start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsGuideThenWelcomeThenMain_nextRunSkipsGuide() throws Exception {
		BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
		ViewFlow guide = begin.findViewById(R.id.main_viewflow);
		assertEquals(3, guide.getChildCount());
		// A click on a middle page must neither start a screen nor finish the guide.
		guide.getChildAt(1).findViewById(R.id.flow_item_Img).performClick();
		assertNull(shadowOf(begin).getNextStartedActivity());
		assertFalse(begin.isFinishing());
		guide.getChildAt(2).findViewById(R.id.flow_item_Img).performClick();
		assertTrue(begin.isFinishing());
		Intent welcome = TestSupport.next(begin, WelcomeActivity.class);

		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		// Nothing starts until the one-second delay has run on the main looper.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		TestSupport.next(splash, MainActivity.class);
		assertTrue(splash.isFinishing());

		BeginActivity again = Robolectric.buildActivity(BeginActivity.class).setup().get();
		// The guide's seen state persists from the first run, so no pages are built.
		assertEquals(0, ((ViewFlow) again.findViewById(R.id.main_viewflow)).getChildCount());
		TestSupport.next(again, WelcomeActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void savedUserIsRestoredAtStart_noneWhenNothingSaved() throws Exception {
		AppContext app = (AppContext) AppContext.getInstance();
		// Called before any login, so there is no saved user to restore.
		app.onCreate();
		assertNull(app.user);
		TestSupport.login("13800138000", "123456");
		// Clearing the in-memory user first means the next onCreate can only get it from what
		// login saved.
		app.user = null;
		app.onCreate();
		assertEquals("13800138000", app.user.mobileNo);
		assertEquals("1142000000000001", app.user.regUserId);
	}
}
