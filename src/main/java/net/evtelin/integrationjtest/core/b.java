package net.evtelin.integrationjtest.core;

import com.github.fge.lambdas.consumers.ThrowingConsumer;

import java.util.EnumMap;
import java.util.LinkedList;

/**
 * The step lists of one environment, a list for each stage.
 */
final class b<Config> {

	/**
	 * Lists are created only when a() first asks for a stage, so a stage that never had a step has
	 * no entry.
	 */
	private final EnumMap<a, LinkedList<ThrowingConsumer<EnvironmentRuntime<Config>>>> stages = new EnumMap<>(a.class);

	/**
	 * The same mutable list for a stage on every call, empty while the stage has no step.
	 */
	final LinkedList<ThrowingConsumer<EnvironmentRuntime<Config>>> a(a stage) {
		// Callers add to this list directly, so changes land in the stored list.
		return stages.computeIfAbsent(stage, s -> new LinkedList<>());
	}

}
