package a0;

import android.content.Context;

/**
 * Stand-in for an obfuscated library that MyApplication calls at attach time; no registry
 * serves it, so this does nothing.
 */
public class a_2 {

	public static void l(Context context) {
	}
}
