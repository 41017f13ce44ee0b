// Stand-in for the push service's SDK (XG push), which can't be had here. Only what the app calls.
package com.tencent.android.tpush;

import android.content.Context;

/** Push settings. */
public class XGPushConfig {

	static volatile boolean debug;

	/** With debug on, the stand-in logs what it does under the tag "XGPush". */
	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}
}
