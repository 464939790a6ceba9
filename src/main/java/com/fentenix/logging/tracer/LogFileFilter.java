package com.fentenix.logging.tracer;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files of one RollingLogFile: index plus its suffix, such as 3.iapplog. The files of
 * a tracer with a longer suffix in the same directory (3.ui.iapplog) are not accepted.
 */
public class LogFileFilter implements FileFilter {
	private RollingLogFile rollingLogFile;

	public LogFileFilter(RollingLogFile rollingLogFile) {
		this.rollingLogFile = rollingLogFile;
	}

	@Override
	public boolean accept(File f) {
		int index = RollingLogFile.parseIndex(f);
		return f.isFile() && index >= 0
				&& f.getName().equals(index + this.rollingLogFile.getSuffix());
	}
}
