/*
 * Checks the environment lifecycle through Definition and EnvironmentRuntime. Each step appends
 * its name to a log, and each test compares that log with the stage order it expects.
 * startedOnDemand builds a definition whose connection check fails until its third call, so the
 * first run() has to start the environment. Each test uses its own label, because a started
 * environment is reused by label until it is shut down.
 */
package net.evtelin.integrationjtest.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.github.fge.lambdas.consumers.ThrowingConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

class DefinitionTest {

	/**
	 * JUnit creates a new test instance for each test method, so every test starts with an empty
	 * log.
	 */
	private final List<String> log = new ArrayList<>();

	private <C> ThrowingConsumer<EnvironmentRuntime<C>> step(String name) {
		return env -> log.add(name);
	}

	/** The check fails until startEnv has run and it has been retried once. */
	private <C> Definition<C> startedOnDemand(Object label) {
		int[] checks = {0};
		return Definition.<C>of().label(label)
				.postConfigure(step("postConfigure"))
				.connectionCheck(env -> {
					log.add("connectionCheck");
					// The first and second calls throw and the third passes, so the first run logs
					// connectionCheck once before startEnv and twice after it.
					if (++checks[0] < 3) {
						throw new IllegalStateException("not reachable");
					}
				})
				.startEnv(step("startEnv"))
				.fullClean(step("fullClean"))
				.buildSchema(step("buildSchema"))
				.reset(step("reset"))
				.closeConnector(step("closeConnector"))
				.stopEnv(step("stopEnv"));
	}

	@Test
	void runStartsOncePerLabelAndResetsOnEveryCall() {
		Definition<Object> definition = startedOnDemand("order");
		EnvironmentRuntime<Object> env = definition.run();
		assertEquals(List.of("postConfigure", "connectionCheck", "startEnv", "connectionCheck", "connectionCheck",
				"fullClean", "buildSchema", "reset"), log);

		log.clear();
		// The label is still running, so run() returns the same runtime and runs only the reset
		// stage.
		assertSame(env, definition.run());
		assertEquals(List.of("reset"), log);

		log.clear();
		// stopEnv runs here because startEnv ran; compare the test whose check passes at once.
		EnvironmentRuntime.shutdown("order");
		assertEquals(List.of("closeConnector", "stopEnv"), log);
		assertNotSame(env, definition.run());
	}

	@Test
	void shutdownAllStopsStartedEnvironments() {
		Definition<Object> definition = startedOnDemand("all");
		EnvironmentRuntime<Object> env = definition.run();
		log.clear();
		EnvironmentRuntime.shutdownAll();
		assertEquals(List.of("closeConnector", "stopEnv"), log);
		assertNotSame(env, definition.run());
	}

	/** Each started environment adds a shutdown hook that calls shutdownAll(). */
	@Test
	void concurrentShutdownAllStopsEachEnvironmentOnce() throws Exception {
		// The sleep keeps each closeConnector busy, so the two shutdownAll calls below overlap.
		startedOnDemand("hook 1").closeConnectorAppend(env -> Thread.sleep(200)).run();
		startedOnDemand("hook 2").closeConnectorAppend(env -> Thread.sleep(200)).run();
		log.clear();
		FutureTask<Void> hook1 = new FutureTask<>(EnvironmentRuntime::shutdownAll, null);
		FutureTask<Void> hook2 = new FutureTask<>(EnvironmentRuntime::shutdownAll, null);
		new Thread(hook1).start();
		new Thread(hook2).start();
		hook1.get();
		hook2.get();
		// Each environment's steps appear exactly once and as an adjacent pair, so the concurrent
		// calls neither repeat nor interleave a shutdown.
		assertEquals(List.of("closeConnector", "stopEnv", "closeConnector", "stopEnv"), log);
	}

	@Test
	void shutdownWithoutLabelShutsTheEnvironmentDown() {
		// No label is set, and shutdown() is called on the runtime itself.
		Definition<Object> definition = Definition.of().closeConnector(step("closeConnector"));
		EnvironmentRuntime<Object> env = definition.run();
		env.shutdown();
		assertEquals(List.of("closeConnector"), log);
		assertNotSame(env, definition.run());
	}

	@Test
	void aCheckThatPassesAtOnceNeitherStartsNorStops() {
		// The check passes on its first call, so startEnv is skipped and the shutdown below runs
		// closeConnector but not stopEnv.
		Definition.of().label("running")
				.connectionCheck(step("connectionCheck"))
				.startEnv(step("startEnv"))
				.closeConnector(step("closeConnector"))
				.stopEnv(step("stopEnv"))
				.run();
		EnvironmentRuntime.shutdown("running");
		assertEquals(List.of("connectionCheck", "closeConnector"), log);
	}

	@Test
	void replaceAppendAndPrependFollowCallOrder() {
		// fullClean replaces the earlier append, which gives y. buildSchema gives y and then the
		// appended x. resetPrepend puts p before r.
		Definition.of().label("order of calls")
				.fullCleanAppend(step("x")).fullClean(step("y"))
				.buildSchema(step("y")).buildSchemaAppend(step("x"))
				.reset(step("r")).resetPrepend(step("p"))
				.run();
		assertEquals(List.of("y", "y", "x", "p", "r"), log);
	}

	@Test
	void partialDefinitionsAddTheirSteps() {
		// withC receives the configured value even though configure comes later in the chain.
		EnvironmentRuntime<String> env = Definition.<String>of().label("partial")
				.withC(config -> definition -> definition.buildSchemaAppend(step("withC " + config)))
				.with(definition -> definition.resetAppend(step("with")))
				.configure(() -> "config")
				.run();
		assertEquals(List.of("withC config", "with"), log);
		assertEquals("config", env.getConfig());
	}

	@Test
	void valuesPutWhileConfiguringAreShared() {
		EnvironmentRuntime<String> env = Definition.<String>of().label("store")
				.configure(store -> {
					// Values put into the store during configure are returned by the runtime's
					// getShared.
					store.putShared("key", "value");
					return "config";
				})
				.run();
		assertEquals("value", env.getShared("key"));
		assertEquals("config", env.getConfig());
	}

}
