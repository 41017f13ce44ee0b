/*
 * Robolectric tests of the main screen's account tab. When logged out, its controls open a popup
 * leading to login or registration. When logged in, they switch account and open profile details,
 * and logout happens only after a confirm dialog, which clears the stored user and the push
 * account.
 */
package com.belvirix.yirun;

import static com.belvirix.yirun.RegistrationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.*;

import com.belvirix.yirun.activity.*;
import com.belvirix.yirun.app.AppContext;
import com.tencent.android.tpush.XGPushManager;

/** The account tab's login button, its login gate and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

	/**
	 * Builds and starts MainActivity, taps the account tab, then waits until the login button
	 * exists, since the tab's view appears only after the click.
	 */
	private static MainActivity accountTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navig_btn_my).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.login_bt) != null);
		return main;
	}

	private static String opened(MainActivity main) {
		// Class name of the next activity the given activity started; each call consumes one
		// queued start.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loggedOutTabOffersLoginOrRegistration() throws Exception {
		MainActivity main = accountTab();
		assertEquals("点击登录", ((TextView) main.findViewById(R.id.login_bt)).getText().toString());
		main.findViewById(R.id.my_collection).performClick();
		PopupWindow pop = popup();
		assertTrue(pop.isShowing());
		// The popup reuses the camera and photo item ids for its login and registration choices.
		pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		assertEquals(LoginActivity.class.getName(), opened(main));
		main.findViewById(R.id.welcome).performClick();
		popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		assertEquals(RegistrationActivity.class.getName(), opened(main));
		main.findViewById(R.id.close_login_btn).performClick();
		// When logged out, the close button shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loggedInTabSwitchesAccountAndLogsOutAfterAsking() throws Exception {
		AppContext app = TestSupport.login(newUser("tab12345"), "tab12345");
		MainActivity main = accountTab();
		TextView button = main.findViewById(R.id.login_bt);
		assertEquals("切换账号", button.getText().toString());
		main.findViewById(R.id.welcome).performClick();
		assertEquals(PersonalInformationActivity.class.getName(), opened(main));

		main.findViewById(R.id.close_login_btn).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("是否注销该账户？", ((TextView) hint.findViewById(R.id.dialog_message)).getText().toString());
		assertNotNull(app.user);
		// The left button confirms. The user object, the saved user preference and the push
		// account preference must all be cleared, and the button text returns to the logged-out
		// label.
		hint.findViewById(R.id.left_button).performClick();
		assertNull(app.user);
		assertNull(app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user", null));
		assertNull(app.getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE).getString("account", null));
		assertEquals("点击登录", button.getText().toString());
	}
}
