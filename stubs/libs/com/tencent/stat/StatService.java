package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the analytics service: a custom event is only logged, never sent.
 */
public class StatService {

	public static void trackCustomEvent(Context context, String event, String... args) {
		if (StatConfig.debug) {
			Log.d("StatService", event + " " + Arrays.toString(args));
		}
	}
}
