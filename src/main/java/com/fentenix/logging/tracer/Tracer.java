package com.fentenix.logging.tracer;

/**
 * Receives each log call of LogTracer.
 */
public interface Tracer {
	void trace(Thread thread, long time, String tag, String msg);
}
