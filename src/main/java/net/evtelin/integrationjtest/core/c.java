package net.evtelin.integrationjtest.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The started environments by label. A HashMap, since the default label is null.
 */
final class c {

	/**
	 * Raw type, since each environment has its own Config type.
	 */
	@SuppressWarnings("rawtypes")
	static final Map<Object, EnvironmentRuntime> a = new HashMap<>();

	private c() {
	}

}
