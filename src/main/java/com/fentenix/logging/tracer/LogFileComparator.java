package com.fentenix.logging.tracer;

import java.io.File;
import java.util.Comparator;

/**
 * Orders log files by their index as a number, oldest first, so 10.log comes after 9.log.
 */
public class LogFileComparator implements Comparator<File> {

	public LogFileComparator(RollingLogFile rollingLogFile) {
	}

	@Override
	public int compare(File f1, File f2) {
		int i1 = RollingLogFile.parseIndex(f1);
		int i2 = RollingLogFile.parseIndex(f2);
		return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
	}
}
