package com.fentenix.logging.storage;

/**
 * Free space of one storage.
 */
public class StorageInfo {
	private long availableSize;

	public StorageInfo(long availableSize) {
		this.availableSize = availableSize;
	}

	/**
	 * @return available bytes
	 */
	public long getAvailableSize() {
		return this.availableSize;
	}
}
