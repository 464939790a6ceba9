/*
 * Routes each log call to an optional listener and to the system tracer, gated by per-instance
 * switches. At class load it picks a storage directory for two rolling log files. It prefers
 * external storage when that has more than sizeThreshold bytes free, falls back to internal
 * storage, and leaves the directory null when the checked storage lacks room.
 */
package com.fentenix.logging.tracer;

import android.os.Environment;

import com.fentenix.logging.storage.StorageInfo;
import com.fentenix.logging.storage.StorageUtils;
import com.fentenix.utils.AppEnvironment;

import java.io.File;

public class LogTracer {
	private volatile boolean enabled = true;

	/**
	 * listener's switcher
	 */
	private volatile boolean listenerEnabled = true;

	private volatile boolean systemEnabled = true;

	protected Tracer listener;

	private static LogTracer instance = null;

	public static String logDir = "fentenix" + File.separator + "logs";

	/**
	 * whether select external storage for the log path,true use external, false
	 * use internal.
	 */
	public static boolean useExternalStorage = false;

	public static int maxLogSize = 8388608;
	/**
	 * 16 MiB: a storage's free space must exceed this to be picked for logs.
	 */
	public static long sizeThreshold = 16777216L;
	protected static final RollingLogFile uiTracer;
	protected static final RollingLogFile fileTracer;

	public static void setInstance(LogTracer tracer) {
		instance = tracer;
	}

	/**
	 * The enabled flag gates both sinks, and each sink then has its own switch. The listener is
	 * also skipped while null. Each sink call reads its own timestamp.
	 */
	public final void log(String tag, String msg) {
		if (!this.enabled) {
			return;
		}
		if ((this.listenerEnabled) && (this.listener != null)) {
			this.listener.trace(Thread.currentThread(),
					System.currentTimeMillis(), tag, msg);
		}
		if (this.systemEnabled) {
			SystemTracer.instance.trace(Thread.currentThread(), System.currentTimeMillis(),
					tag, msg);
		}
	}

	static {
		// Static initializers run in textual order, so logDir and sizeThreshold already hold their
		// values here.
		File dir = null;
		String path = logDir + File.separator
				+ AppEnvironment.getLogSubdirName();
		StorageInfo externalStorageInfo = StorageUtils.getExternalStorageInfo();
		StorageInfo internalStorageInfo = StorageUtils.getInternalStorageInfo();
		// no directory is chosen when an available storage has too little space
		boolean hasSpace = true;
		// If neither storage info is available, hasSpace stays true and external stays false, so
		// the internal directory is used.
		boolean external = false;
		if (externalStorageInfo != null) {
			if (externalStorageInfo.getAvailableSize() > sizeThreshold) {
				useExternalStorage = true;
				external = true;
			} else if (internalStorageInfo != null
					&& internalStorageInfo.getAvailableSize() > sizeThreshold) {
				useExternalStorage = false;
			} else {
				hasSpace = false;
			}
		} else if (internalStorageInfo != null) {
			if (internalStorageInfo.getAvailableSize() > sizeThreshold) {
				useExternalStorage = false;
			} else {
				hasSpace = false;
			}
		}
		if (hasSpace) {
			if (external) {
				dir = new File(Environment
						.getExternalStorageDirectory(), path);
			} else {
				dir = new File(
						AppEnvironment.getInternalDir(), path);
			}
		}
		// Both files share dir, which is null when no storage had room; getCurrentFile then
		// returns null.
		uiTracer = new RollingLogFile(dir,
				"IAPP.ui.File.Tracer", ".ui.iapplog");
		fileTracer = new RollingLogFile(dir,
				"IAPP.File.Tracer", ".iapplog");
	}
}
