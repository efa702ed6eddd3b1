/*
 * Keeps values by string key until they expire after a timeout in milliseconds, with one lock
 * object guarding the map for both get and set.
 */
package com.zenvonor.x3.xdt.common.core;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("hiding")
public final class X3DataCache<T> {
	private Map<String, CacheEntry<T>> entryMap = new HashMap<>();
	private Object lock = new Object();
	private int timeout;

	protected X3DataCache(int timeout) {
		this.timeout = timeout;
	}

	T get(String key) {
		long tick = System.currentTimeMillis();
		CacheEntry<T> entry = null;

		synchronized (lock) {
			entry = entryMap.get(key);
			// With a timeout of 5000 and an entry set at 1000 ms, a get at 5999 returns the value
			// and a get at 6000 returns null. The expired entry stays in the map until it is
			// overwritten.
			if (entry != null && (tick - entry.tick) < timeout) {
				return entry.value;
			} else {
				return null;
			}
		}
	}

	T set(String key, T value) {
		synchronized (lock) {
			CacheEntry<T> entry = entryMap.put(key, new CacheEntry<T>(value));
			return entry == null ? null : entry.value;
		}
	}

	@SuppressWarnings("hiding")
	static final class CacheEntry<T> {
		long tick = System.currentTimeMillis();
		T value;

		public CacheEntry(T value) {
			this.value = value;
		}
	}
}
