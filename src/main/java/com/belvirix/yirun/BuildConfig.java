package com.belvirix.yirun;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
