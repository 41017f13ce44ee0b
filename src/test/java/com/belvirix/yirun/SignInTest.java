/*
 * Checks the daily sign-in screen for a freshly registered user. The local point count is set to 7
 * before the screen opens, so seeing 0 proves the screen shows the server's figure. Signing in
 * adds one point on the server, a second sign-in the same day adds nothing, and the lottery button
 * opens a web page for this user's id.
 */
package com.belvirix.yirun;

import static com.belvirix.yirun.RegistrationTest.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.TextView;

import com.belvirix.yirun.activity.*;
import com.belvirix.yirun.app.AppContext;

/** The daily sign-in adds a point once a day; the lottery opens for this user. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void showsServerPointsSignsInOnceADayAndOpensLottery() throws Exception {
		// A new account starts with zero points and no sign-in today, which the 0 and 1 checks
		// below assume.
		AppContext app = TestSupport.login(newUser("sign1234"), "sign1234");
		String id = app.user.regUserId;
		// Deliberately differs from the server value so the display check can tell the sources
		// apart.
		app.user.remainingIntegral = 7;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.head_retrun).performClick();
		Intent next = TestSupport.next(main, SignInActivity.class);
		SignInActivity a = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
		TextView points = a.findViewById(R.id.signin_tv);
		TestSupport.waitFor(() -> points.getText().toString().startsWith("您目前有0积分"));

		a.findViewById(R.id.qiandao_btn).performClick();
		TestSupport.waitFor(() -> "签到成功".equals(TestSupport.toast()));
		assertTrue(points.getText().toString().startsWith("您目前有1积分"));
		// The server total is checked as well as the screen text, and again after the repeat
		// attempt to show it stayed at 1.
		assertEquals(1, server(id).remainingIntegral);
		a.findViewById(R.id.qiandao_btn).performClick();
		TestSupport.waitFor(() -> "您今天已经签到过了，明天再来吧".equals(TestSupport.toast()));
		assertEquals(1, server(id).remainingIntegral);

		a.findViewById(R.id.signin_btn).performClick();
		next = TestSupport.next(a, OnlineBuyActivity.class);
		// The lottery opens in the web page screen with the user id in the query.
		assertTrue(next.getStringExtra("url").endsWith("app/lottery.htm?userId=" + id));
	}
}
