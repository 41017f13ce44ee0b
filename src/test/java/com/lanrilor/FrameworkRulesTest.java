/*
 * Checks the framework's utility rules without going through any screen. The tests cover string
 * checks and time formatting, JSON-to-bean parsing that returns null on bad input, MD5 digests and
 * the signature over parameters, and how network failures surface. The last test talks to the
 * backend on port 18081 directly and then redirects the SOCKS proxy properties to force failures,
 * restoring both properties in a finally block.
 */
package com.lanrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.belvirix.yirun.TestSupport;
import com.belvirix.yirun.activity.InformationActivity;
import com.belvirix.yirun.bean.BBKFriends;
import com.belvirix.yirun.bean.Header;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.net.HttpUtils;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.MD5Utils;
import com.lanrilor.util.StringUtils;

/** The framework's string, JSON, signing and network-failure rules. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

	@Test
	public void stringChecksAndFormats() {
		assertTrue(StringUtils.isEmpty(null) && StringUtils.isEmpty(""));
		assertFalse(StringUtils.isEmpty("a"));
		assertTrue(StringUtils.isNoEmptyAndIsJson("{\"a\":1}") && StringUtils.isNoEmptyAndIsJson("[1]"));
		assertFalse(StringUtils.isNoEmptyAndIsJson(null) || StringUtils.isNoEmptyAndIsJson("")
				|| StringUtils.isNoEmptyAndIsJson("<html>"));
		assertTrue(StringUtils.validateMobileNO("13800138000"));
		// Rejected in turn: 10 digits, 12 digits, a leading 2, and a letter.
		for (String bad : new String[] {"1380013800", "138001380001", "23800138000", "1380013800a"}) {
			assertFalse(bad, StringUtils.validateMobileNO(bad));
		}
		TimeZone zone = TimeZone.getDefault();
		// getStrTime formats in the default zone, so the zone is pinned for a fixed expected
		// string and restored afterwards.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			assertEquals("2023-11-15 06:13", StringUtils.getStrTime("1700000000000"));
		} finally {
			TimeZone.setDefault(zone);
		}
		// Each offset sits just past a boundary or just below the next, and the units are floored:
		// 59m30s gives 59 minutes, and d - 30s (23h59m30s) gives 23 hours, not a day.
		long s = 1000, m = 60 * s, h = 60 * m, d = 24 * h;
		long[] ago = {30 * s, m + s, 59 * m + 30 * s, h + s, d - 30 * s, d + s, 3 * d + s};
		String[] shown = {"刚刚", "1分钟前", "59分钟前", "1小时前", "23小时前", "1天前", "3天前"};
		for (int i = 0; i < ago.length; i++) {
			assertEquals(shown[i], StringUtils.getStandardDate("" + (System.currentTimeMillis() - ago[i])));
		}
	}

	@Test
	public void beanUtilsParsesBeansAndRefusesMalformedJson() {
		// Truncated JSON, non-JSON and null all give null rather than an exception.
		assertNull(BeanUtils.json2Bean("{\"header\":{\"state\":", Header.class));
		assertNull(BeanUtils.json2Bean("not json", Header.class));
		assertNull(BeanUtils.json2Bean(null, Header.class));
		BBKFriends friends = BeanUtils.json2Bean("{\"header\":{\"state\":\"0000\"},\"data\":{\"resultsList\":[{\"topicId\":\"7\","
				+ "\"imgList\":[{\"imgUrl\":\"u.png\"}],\"replyList\":[{\"replyContent\":\"好\"}]}]}}", BBKFriends.class);
		assertEquals("0000", friends.header.state);
		BBKFriends.ResultsList topic = friends.data.resultsList.get(0);
		assertEquals("7", topic.topicId);
		assertEquals("u.png", topic.imgList.get(0).imgUrl);
		assertEquals("好", topic.replyList.get(0).replyContent);
	}

	@Test
	public void md5SignIgnoresParameterOrder() {
		// The first digest is the well-known MD5 of "abc", in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.getMD5("abc"));
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", MD5Utils.getMD5("363"));
		// The signature depends on the key and the parameter values but not on the map's insertion
		// order.
		String sign = MD5Utils.getMd5("KEY", map("a", "1", "b", "2", "c", "3"));
		assertEquals(sign, MD5Utils.getMd5("KEY", map("c", "3", "a", "1", "b", "2")));
		assertNotEquals(sign, MD5Utils.getMd5("KEY", map("a", "1", "b", "2", "c", "4")));
		assertNotEquals(sign, MD5Utils.getMd5("OTHER", map("a", "1", "b", "2", "c", "3")));
	}

	@Test
	public void httpFailureThrowsAndScreensToast() throws Exception {
		TestSupport.waitForBackend();
		// A known path answers with a body containing 0000.
		assertTrue(HttpUtils.doGet("http://127.0.0.1:18081/apiAppInfo/findSysUpdate.htm", null).contains("0000"));
		// An unknown path must also raise NetConnectErrorException, not return the error body.
		expectFailure("http://127.0.0.1:18081/no/such/path.htm");
		String host = System.getProperty("socksProxyHost"), port = System.getProperty("socksProxyPort");
		try {
			// Without a proxy host the request goes directly to port 1, where the connection
			// fails.
			System.clearProperty("socksProxyHost");
			expectFailure("http://127.0.0.1:1/");
			System.setProperty("socksProxyHost", host);
			// With the proxy at port 1, every request from the screen fails, which must show the
			// load-failure toast and close the loading dialog.
			System.setProperty("socksProxyPort", "1");
			Robolectric.buildActivity(InformationActivity.class).setup().get();
			TestSupport.waitFor(() -> TestSupport.toast() != null);
			assertEquals("加载失败，请重试...", TestSupport.toast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.setProperty("socksProxyHost", host);
			System.setProperty("socksProxyPort", port);
		}
	}

	/**
	 * fail throws an AssertionError, which the catch does not take, so a successful request still
	 * fails the test.
	 */
	private static void expectFailure(String url) {
		try {
			HttpUtils.doGet(url, null);
			fail(url);
		} catch (NetConnectErrorException expected) {
		}
	}

	/**
	 * Takes alternating keys and values and keeps their order, so the two sign calls really differ
	 * in insertion order.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}
}
