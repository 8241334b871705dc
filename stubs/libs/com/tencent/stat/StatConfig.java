package com.tencent.stat;

/**
 * Stand-in for the analytics service's configuration: it only keeps the debug flag.
 */
public class StatConfig {

	static boolean debug;

	public static void setDebugEnable(boolean enable) {
		debug = enable;
	}
}
