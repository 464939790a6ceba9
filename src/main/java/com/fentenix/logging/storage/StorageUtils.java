package com.fentenix.logging.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

	/**
	 * @return the free space of the external storage, null when it is not mounted or unreadable
	 */
	public static StorageInfo getExternalStorageInfo() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return getStorageInfo(Environment.getExternalStorageDirectory());
	}

	/**
	 * @return the free space of the data partition, null when it is unreadable
	 */
	public static StorageInfo getInternalStorageInfo() {
		return getStorageInfo(Environment.getDataDirectory());
	}

	private static StorageInfo getStorageInfo(File path) {
		try {
			StatFs statFs = new StatFs(path.getPath());
			return new StorageInfo((long) statFs.getAvailableBlocks() * statFs.getBlockSize());
		} catch (Exception e) {
			return null;
		}
	}
}
