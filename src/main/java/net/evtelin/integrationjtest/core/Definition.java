/*
 * Collects a test environment's lifecycle actions and turns them into a running
 * EnvironmentRuntime. The stage methods, with and withC only record operations in actions, and no
 * stage list changes until run. run computes the config from the configurer first. It then calls
 * actions.a() and applies each returned operation to a new b and that config until actions.a_3()
 * returns true. So registration order decides each stage's final list, and the started runtime is
 * put in c.a under label.
 */
package net.evtelin.integrationjtest.core;

import com.github.fge.lambdas.consumers.ThrowingBiConsumer;
import com.github.fge.lambdas.consumers.ThrowingConsumer;
import com.github.fge.lambdas.functions.ThrowingFunction;

import java.util.LinkedList;

public final class Definition<Config> {

    static {
        System.err.println("This version of Integration jTest can be used only for projects with up to 20 storage tests.");
        System.err.println("More details and other licenses: http://integrationjtest.example");
    }

	public static <Conf> Definition<Conf> of () {
		return new Definition<>();
	}

	/**
	 * Deferred operations, each applied to the stage set and the config while run builds a new
	 * environment.
	 */
	private final d<ThrowingBiConsumer<b<Config>, Config>> actions = new d<>();
	/**
	 * Builds the config from the new environment's RuntimeStore; when it is null, run passes a
	 * null config to every operation and to the runtime.
	 */
	private ThrowingFunction<RuntimeStore, Config> configurer;

	/**
	 * Key used with c.a in run; when it is never set it stays null, so all unlabelled definitions
	 * share one key.
	 */
	private Object label;

	private Definition() {

	}

	/**
	 * Each stage has three forms: the plain one drops every action registered before it, Append
	 * adds after them and Prepend adds before them. Example: buildSchema(x), buildSchemaAppend(y),
	 * buildSchemaPrepend(z) leaves the stage as z, x, y.
	 */
	public final Definition<Config> fullClean(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return replace(a.fullClean, action);
	}

	public final Definition<Config> fullCleanAppend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return append(a.fullClean, action);
	}

	public final Definition<Config> fullCleanPrepend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return prepend(a.fullClean, action);
	}

	public final Definition<Config> reset(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return replace(a.reset, action);
	}

	public final Definition<Config> resetAppend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return append(a.reset, action);
	}

	public final Definition<Config> resetPrepend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return prepend(a.reset, action);
	}

	public final Definition<Config> buildSchema(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return replace(a.buildSchema, action);
	}

	public final Definition<Config> buildSchemaAppend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return append(a.buildSchema, action);
	}

	public final Definition<Config> buildSchemaPrepend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return prepend(a.buildSchema, action);
	}

	public final Definition<Config> startEnv(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return replace(a.startEnv, action);
	}

	public final Definition<Config> startEnvAppend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return append(a.startEnv, action);
	}

	public final Definition<Config> startEnvPrepend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return prepend(a.startEnv, action);
	}

	public final Definition<Config> stopEnv(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return replace(a.stopEnv, action);
	}

	public final Definition<Config> stopEnvAppend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return append(a.stopEnv, action);
	}

	public final Definition<Config> stopEnvPrepend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return prepend(a.stopEnv, action);
	}

	public final Definition<Config> closeConnector(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return replace(a.closeConnector, action);
	}

	public final Definition<Config> closeConnectorAppend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return append(a.closeConnector, action);
	}

	public final Definition<Config> closeConnectorPrepend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return prepend(a.closeConnector, action);
	}

	public final Definition<Config> connectionCheck(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return replace(a.connectionCheck, action);
	}

	public final Definition<Config> connectionCheckAppend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return append(a.connectionCheck, action);
	}

	public final Definition<Config> postConfigurePrepend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return prepend(a.postConfigure, action);
	}

	public final Definition<Config> postConfigure(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return replace(a.postConfigure, action);
	}

	public final Definition<Config> postConfigureAppend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return append(a.postConfigure, action);
	}

	public final Definition<Config> connectionCheckPrepend(ThrowingConsumer<EnvironmentRuntime<Config>> action) {
		return prepend(a.connectionCheck, action);
	}

	/**
	 * Stage and consumer are captured now, but the list changes only when run applies this
	 * operation, so a later plain call for the same stage still discards it.
	 */
	private Definition<Config> append(a stage, ThrowingConsumer<EnvironmentRuntime<Config>> consumer) {
		actions.a((stages, config) -> stages.a(stage).addLast(consumer));
		return this;
	}

	private Definition<Config> prepend(a stage, ThrowingConsumer<EnvironmentRuntime<Config>> consumer) {
		actions.a((stages, config) -> stages.a(stage).addFirst(consumer));
		return this;
	}

	private Definition<Config> replace(a stage, ThrowingConsumer<EnvironmentRuntime<Config>> consumer) {
		actions.a((stages, config) -> {
			LinkedList<ThrowingConsumer<EnvironmentRuntime<Config>>> s = stages.a(stage);
			s.clear();
			s.addLast(consumer);
		});
		return this;
	}

	public final Definition<Config> with(PartialDefinition<Config> partialDefinition) {
		return withC(config -> partialDefinition);
	}

	/**
	 * The function is called only inside run, after the configurer, so the partial definition may
	 * depend on the config; its calls on this builder register further operations on actions while
	 * run is still looping.
	 */
	public final Definition<Config> withC(ThrowingFunction<Config, PartialDefinition<Config>> configurablePartialDefinition) {
		actions.a((stages, config) -> {
			PartialDefinition<Config> partialDefinition = configurablePartialDefinition.apply(config);
			partialDefinition.configure(this);
		});
		return this;
	}


	/**
	 * e.a() is called before the lookup, so it runs even when an existing environment is returned.
	 */
	public final EnvironmentRuntime<Config> run() {
		e.a();
		// an environment already started under the same label is reused
		EnvironmentRuntime<Config> existingEnv = c.a.get(this.label);
		if (existingEnv != null) {
			return existingEnv.reset();
		}
		// Each new environment gets a fresh store, and the configurer receives it before any stage
		// action runs, so values it puts there reach every action through getShared.
		RuntimeStore store = new RuntimeStore();
		Config config = configurer == null ? null : configurer.apply(store);
		b<Config> stages = new b<>();
		// The condition is checked again after every operation, including operations that a
		// partial definition adds during this loop.
		while (!actions.a_3()) {
			actions.a().accept(stages, config);
		}
		EnvironmentRuntime<Config> state = new EnvironmentRuntime<>(stages, store, config);
		// Because start comes before the put, an environment whose start throws is never stored
		// under the label, and the next run with that label starts from scratch.
		state.start();

		c.a.put(this.label, state);

		// A newly started environment also goes through its reset stage, so callers see the same
		// state on first and later runs.
		return state.reset();
	}

	public final Definition<Config> configure(ThrowingFunction<RuntimeStore, Config> configure) {
		this.configurer = configure;
		return this;
	}

	/**
	 * The store is ignored here; the other overload is needed when the config depends on
	 * RuntimeStore values.
	 */
	public final Definition<Config> configure(ThrowingSupplier<Config> configure) {
		this.configurer = store -> configure.get();
		return this;
	}


	public final Definition<Config> label(Object label) {
		this.label = label;
		return this;
	}

}
