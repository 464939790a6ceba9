package com.fentenix.utils;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes a file, or a folder with everything in it.
	 *
	 * @return whether the file itself was deleted
	 */
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}
}
