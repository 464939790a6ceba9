package com.fentenix.logging.tracer;

import android.util.Log;

/**
 * Writes each log call to Android's log at info level.
 */
public class SystemTracer implements Tracer {
	public static final SystemTracer instance = new SystemTracer();

	@Override
	public void trace(Thread thread, long time, String tag, String msg) {
		Log.i(tag, msg);
	}
}
