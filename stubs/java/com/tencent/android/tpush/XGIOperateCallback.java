// Stand-in for the push service's SDK (XG push), which can't be had here. Only what the app calls.
package com.tencent.android.tpush;

/** Answer to a push operation such as registration. */
public interface XGIOperateCallback {

	/** The operation succeeded; for a registration, data is the device token. */
	void onSuccess(Object data, int flag);

	/** The operation failed. */
	void onFail(Object data, int errCode, String msg);
}
