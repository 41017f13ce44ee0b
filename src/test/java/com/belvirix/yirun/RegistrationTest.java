/*
 * Tests registration through the SMS code and supplies the account helpers that other tests reuse
 * through static import. freshPhone, sms and newUser talk to the backend's /sms log and
 * registration endpoints directly, so a test can create an account without going through the UI.
 * The UI test rejects a malformed number, waits for the code button to count down, and submits a
 * code guaranteed to be wrong before the right one. It then checks that the new account can log
 * in.
 */
package com.belvirix.yirun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import android.app.Activity;
import android.widget.*;

import com.belvirix.yirun.activity.RegistrationActivity;
import com.belvirix.yirun.bean.*;
import com.lanrilor.util.BeanUtils;

/** Register with an SMS code; also the account helpers the other account tests use. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * Shared by all callers of freshPhone; numbers are random, not sequential.
	 */
	private static final Random RND = new Random();

	/**
	 * Builds an 11-digit number 1350002 plus four random digits and keeps drawing until the SMS
	 * log for it is empty, meaning no code was ever sent there.
	 */
	static String freshPhone() throws Exception {
		while (true) {
			String n = String.format("1350002%04d", RND.nextInt(10000));
			if (TestSupport.get("/sms?mobileNo=" + n).isEmpty()) return n;
		}
	}

	/**
	 * Returns the first run of six digits in the SMS log for the number, or null when no code has
	 * been sent yet; waitFor callers rely on that null.
	 */
	static String sms(String phone) throws Exception {
		Matcher m = Pattern.compile("\\d{6}").matcher(TestSupport.get("/sms?mobileNo=" + phone));
		return m.find() ? m.group() : null;
	}

	/**
	 * Requests a code, reads it back from the SMS log and registers with it, returning the new
	 * account's phone number.
	 */
	static String newUser(String pw) throws Exception {
		String phone = freshPhone();
		TestSupport.get("/apiRegUser/createRegCode.htm?mobileNo=" + phone);
		TestSupport.get("/apiRegUser/regUser.htm?mobileNo=" + phone + "&validateCode=" + sms(phone) + "&password=" + pw);
		return phone;
	}

	/**
	 * A login response containing state "0000" counts as success.
	 */
	static boolean canLogin(String phone, String pw) throws Exception {
		return TestSupport.get("/apiRegUser/login.htm?mobileNo=" + phone + "&password=" + pw).contains("\"0000\"");
	}

	/**
	 * The user-info endpoint answers in the same shape as login, so it is parsed as LoginSuccess.
	 */
	static LoginUser server(String id) throws Exception {
		return BeanUtils.json2Bean(TestSupport.get("/apiRegUser/findRegUserInfoByUserId.htm?userId=" + id), LoginSuccess.class).data;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void codeCountsDownAndRegistersAnAccountThatLogsIn() throws Exception {
		RegistrationActivity a = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		TextView code = a.findViewById(R.id.code);
		String idle = code.getText().toString();
		// Ten digits starting with 2 fail the phone check, so no code is sent and the button keeps
		// its idle text.
		type(a, R.id.userPhone, "2350002123");
		code.performClick();
		assertEquals("请输入正确的手机号码", TestSupport.toast());
		assertEquals(idle, code.getText().toString());

		String phone = freshPhone();
		type(a, R.id.userPhone, phone);
		code.performClick();
		// Waits for both the code to arrive and the button to switch to its countdown text.
		TestSupport.waitFor(() -> sms(phone) != null && code.getText().toString().startsWith("重新发送("));
		String first = code.getText().toString();
		// A change from the first countdown text proves the timer ticks, and the button stays
		// unclickable while it runs.
		TestSupport.waitFor(() -> !code.getText().toString().equals(first));
		assertFalse(code.isClickable());

		String right = sms(phone);
		// right + 1 wrapped to six digits always differs from right, e.g. 999999 becomes 000000
		// and 123456 becomes 123457.
		type(a, R.id.verification_code, String.format("%06d", (Integer.parseInt(right) + 1) % 1000000));
		type(a, R.id.cipher_et, "secret77");
		a.findViewById(R.id.login_btn).performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(TestSupport.toast()));
		type(a, R.id.verification_code, right);
		a.findViewById(R.id.login_btn).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals("注册成功", TestSupport.toast());
		assertTrue(canLogin(phone, "secret77"));
	}
}
