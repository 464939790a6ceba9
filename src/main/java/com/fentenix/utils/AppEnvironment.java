package com.fentenix.utils;

import java.io.File;

public class AppEnvironment {

	/**
	 * @return the folder under LogTracer.logDir that holds this app's logs
	 */
	public static String getLogSubdirName() {
		return "app";
	}

	/**
	 * The JVM temp dir: Android sets java.io.tmpdir to the app's private cache directory when the
	 * app starts, so no Context is needed here.
	 */
	public static File getInternalDir() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	/**
	 * @return false, so RollingLogFile keeps at most its maxFileCount files a day
	 */
	public static boolean keepAllLogFiles() {
		return false;
	}
}
