// Stand-in for the push service's SDK (XG push), which can't be had here. Only what the app calls.
package com.tencent.android.tpush;

/** The push service's report of a notification shown. The app reads none of its members. */
public class XGPushShowedResult {
}
