/*
 * Exercises login against the server through the real screens. A new account logs in from the
 * orders tab and is checked in memory, in both preference stores, and after AppContext.onCreate
 * reloads it. A bad phone and a short password are refused before any dialog, while a wrong
 * password goes to the server. The forgotten-password flow is checked by logging in with the
 * password from sms. newUser, type, canLogin and sms are RegistrationTest's static members; login
 * builds LoginActivity, fills both fields and taps the button.
 */
package com.belvirix.yirun;

import static com.belvirix.yirun.RegistrationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.content.*;
import android.support.v4.app.Fragment;

import com.belvirix.yirun.activity.*;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.fragment.OrderFragment;
import com.tencent.android.tpush.XGPushManager;

/** Login from a tab that needs it, its refusals, and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static LoginActivity login(Intent intent, String phone, String pw) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(a, R.id.user_phone, phone);
		type(a, R.id.user_psw, pw);
		a.findViewById(R.id.login_btn).performClick();
		return a;
	}

	@Test
	public void loginFromOrdersTabStoresUserSurvivesRestartAndShowsOrders() throws Exception {
		String phone = newUser("pass1234");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navig_btn_order).performClick();
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		// The orders tab asks for login with request code 2; the same intent is later used to
		// return the result to main.
		assertEquals(2, asked.requestCode);

		LoginActivity a = login(asked.intent, phone, "pass1234");
		// The login activity finishing is the sign that the server call has ended.
		TestSupport.waitFor(a::isFinishing);
		AppContext app = (AppContext) AppContext.getInstance();
		assertEquals(phone, app.user.mobileNo);
		assertTrue(app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user", "").contains(phone));
		assertEquals(phone, app.getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE).getString("account", null));
		String id = app.user.regUserId;
		// Clearing the in-memory user and rerunning onCreate shows the user is restored from
		// storage, matched by regUserId.
		app.user = null;
		app.onCreate();
		assertEquals(id, app.user.regUserId);

		// The result goes back with result code 0, and the orders fragment must still end up
		// visible.
		shadowOf(main).receiveResult(asked.intent, 0, shadowOf(a).getResultIntent());
		TestSupport.waitFor(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
			return f instanceof OrderFragment && f.isVisible();
		});
	}

	@Test
	public void refusesBadInputLocallyAndShowsServerMessageForWrongPassword() throws Exception {
		// This number has only ten digits, so it is refused locally.
		login(null, "2380013800", "123456");
		assertEquals("请输入正确的手机号码", TestSupport.toast());
		// "abc12" has five characters, one short of the minimum, and no dialog may appear for
		// either local refusal.
		login(null, "13700137000", "abc12");
		assertEquals("请输入6位以上密码", TestSupport.toast());
		assertNull(ShadowDialog.getLatestDialog());
		// Six characters pass the local checks, so a dialog shows while the server refuses the
		// password and no user is kept.
		login(null, "13700137000", "abc124");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.waitFor(() -> "手机号或密码错误".equals(TestSupport.toast()));
		assertNull(((AppContext) AppContext.getInstance()).user);
	}

	@Test
	public void forgottenPasswordSendsANewOneThatLogsIn() throws Exception {
		String phone = newUser("oldpass1");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.repeatPassworld).performClick();
		Intent next = TestSupport.next(a, ForgetPasswordActivity.class);
		ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
		type(f, R.id.phone_et, phone);
		f.findViewById(R.id.head_service).performClick();
		TestSupport.waitFor(f::isFinishing);
		assertEquals("重置成功，密码通过短信已发至您的手机", TestSupport.toast());
		// The reset password is read with sms(phone); after the reset it must log in and the old
		// one must not.
		assertTrue(canLogin(phone, sms(phone)));
		assertFalse(canLogin(phone, "oldpass1"));
	}
}
