/*
 * Key/value map shared by the config function and stage actions of one environment; a missing key
 * yields null, and getShared casts without checking.
 */
package net.evtelin.integrationjtest.core;

import java.util.HashMap;

public final class RuntimeStore {

	private HashMap<Object,Object> values = new HashMap<>();

	@SuppressWarnings("unchecked")
	public final <T> T getShared(Object key) {
		return (T) values.get(key);
	}

	public final void putShared(Object key, Object value) {
		values.put(key, value);
	}

	RuntimeStore() {
	}

}
