package com.nortafen.m2m.internal.log;

/**
 * The SDK's logging over android.util.Log; PUB_INFO is what the publisher is meant to read.
 */
public final class Log {
	public static final Publisher PUB_INFO = new Publisher();

	private Log() {}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, msg, t);
	}

	public static final class Publisher {
		public void i(String tag, String msg) {
			android.util.Log.i(tag, msg);
		}

		public void e(String tag, String msg) {
			android.util.Log.e(tag, msg);
		}
	}
}
