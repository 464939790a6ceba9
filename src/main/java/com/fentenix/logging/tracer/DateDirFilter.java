package com.fentenix.logging.tracer;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the day directories of RollingLogFile, named yyyy-MM-dd.
 */
public class DateDirFilter implements FileFilter {
	@Override
	public boolean accept(File f) {
		return f.isDirectory() && f.getName().matches("[0-9]{4}-[0-9]{2}-[0-9]{2}");
	}
}
