// Stand-in for the payment app's SDK (Alipay), which can't be had here. Only what the app calls.
package com.alipay.android.msp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the payment app's result string, "resultStatus={..};memo={..};result={..}". The stand-in
 * signs nothing, so a string that carries a resultStatus counts as sign-ok.
 */
public class Result {

	private static final Pattern STATUS = Pattern.compile("(?:^|;)resultStatus=\\{([^}]*)\\}");

	private final String raw;
	public String resultStatus;
	public boolean isSignOk;

	public Result(String raw) {
		this.raw = raw;
	}

	public void parseResult() {
		Matcher m = raw == null ? null : STATUS.matcher(raw);
		resultStatus = m != null && m.find() ? m.group(1) : null;
		isSignOk = resultStatus != null;
	}
}
