/*
 * Manages a directory of daily subdirectories named yyyy-MM-dd, each holding numbered log files
 * with a given suffix. getCurrentFile creates today's subdirectory and returns the file to write
 * to. It rolls to the next number when the last file is too large and deletes surplus files.
 * deleteExpired removes day directories older than expireMillis. The getters expose buffering and
 * retention settings to the code that writes the files.
 */
package com.fentenix.logging.tracer;

import com.fentenix.utils.AppEnvironment;
import com.fentenix.utils.DateUtils;
import com.fentenix.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public final class RollingLogFile {
	private static FileFilter dirFilter = new DateDirFilter();

	private String tag = "Tracer.File";
	private File dir;
	private int maxFileSize = Integer.MAX_VALUE;
	private int maxFileCount = Integer.MAX_VALUE;
	private int bufferSize = 4096;
	private long flushInterval = 10000L;
	private int retainCount = 10;
	private String suffix = ".log";
	private long expireMillis = Long.MAX_VALUE;

	private FileFilter fileFilter = new LogFileFilter(this);

	private Comparator fileComparator = new LogFileComparator(this);

	/**
	 * Overrides the field defaults: up to 24 files per day of 512 KiB each, a 512-byte buffer, and
	 * expiry after 604800000 ms, which is seven days.
	 */
	public RollingLogFile(File dir, String tag, String suffix) {
		this.dir = dir;
		this.maxFileCount = 24;
		this.maxFileSize = 524288;
		this.bufferSize = 512;
		this.tag = tag;
		this.flushInterval = 10000L;
		this.retainCount = 10;
		this.suffix = suffix;
		this.expireMillis = 604800000L;
	}

	/**
	 * Returns -1 when the name does not parse as yyyy-MM-dd. deleteExpired then sees an age larger
	 * than expireMillis and deletes that directory.
	 */
	public static long parseDate(File f) {
		long date = -1L;
		try {
			date = DateUtils.getDateFormat("yyyy-MM-dd").parse(f.getName()).getTime();
		} catch (Exception ignored) {
		}
		return date;
	}

	private File getLogFile(File f) {
		File[] files = f.listFiles(this.fileFilter);
		if ((files == null) || (files.length == 0)) {
			return new File(f, 1 + this.suffix);
		}
		Arrays.sort(files, this.fileComparator);
		File last = files[(files.length - 1)];
		// Counts how many leading entries of the sorted array to delete. For example, 26 files
		// with maxFileCount 24 gives 2. When keepAllLogFiles is true the result is negative, so
		// nothing is deleted.
		int deleteAmount = files.length
				- (AppEnvironment.keepAllLogFiles() ? Integer.MAX_VALUE : this.maxFileCount);
		if ((int) last.length() > this.maxFileSize) {
			// the newest file is full, start the next numbered one
			int lastIndex = parseIndex(last);
			last = new File(f, lastIndex + 1 + this.suffix);
			// The rolled file adds one to the count, so one more old file is deleted to stay
			// within maxFileCount.
			deleteAmount++;
		}
		for (int idx = 0; idx < deleteAmount; idx++) {
			files[idx].delete();
		}
		return last;
	}

	static int parseIndex(File f) {
		int index = -1;
		try {
			String name = f.getName();
			String indexstr = name.substring(0, name.indexOf('.'));
			index = Integer.parseInt(indexstr);
		} catch (Exception ignored) {
		}
		return index;
	}

	public final File getCurrentFile() {
		if (this.dir == null) {
			return null;
		}
		long currentTimeMillis = System.currentTimeMillis();
		File subdir = new File(this.dir, DateUtils.getDateFormat("yyyy-MM-dd").format(Long
				.valueOf(currentTimeMillis)));
		subdir.mkdirs();
		return getLogFile(subdir);
	}

	public final void deleteExpired() {
		if (this.dir == null) {
			return;
		}
		File[] files = this.dir.listFiles(dirFilter);
		if (files != null) {
			for (File file : files) {
				long date = parseDate(file);
				if (System.currentTimeMillis() - date > this.expireMillis) {
					FileUtils.deleteFile(file);
				}
			}
		}
	}

	public final String getTag() {
		return this.tag;
	}

	public final int getBufferSize() {
		return this.bufferSize;
	}

	public final long getFlushInterval() {
		return this.flushInterval;
	}

	public final int getRetainCount() {
		return this.retainCount;
	}

	public final String getSuffix() {
		return this.suffix;
	}
}
