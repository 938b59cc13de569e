/*
 * Formats a throwable's stack trace as text through Android's Log.
 */
package com.veltebex.android.util;

import android.util.Log;

public final class ExceptionUtils {

	public static String getStackTraceString(final Throwable t) {
		return Log.getStackTraceString(t);
	}
}
