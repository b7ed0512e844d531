/*
 * Holds one test environment's stage actions, shared store and config, and runs the stages in a
 * fixed order. Definition.run creates it, calls start once and calls reset before returning it.
 * Shutdown runs closeConnector, and it runs stopEnv only if this runtime started the environment
 * itself.
 */
package net.evtelin.integrationjtest.core;

import static org.awaitility.Awaitility.await;
import static org.awaitility.Awaitility.matches;

import com.github.fge.lambdas.consumers.ThrowingConsumer;

import java.util.LinkedList;
import java.util.stream.Collectors;

import lombok.Getter;

public final class EnvironmentRuntime<Config> {

    private final RuntimeStore store;
    @Getter
    private final Config config;
    private final b<Config> stages;
    /**
     * Becomes true only after the first connection check has failed and startEnv is about to run;
     * it decides whether shutdown also runs stopEnv.
     */
    private boolean started = false;

    EnvironmentRuntime(b<Config> stages, RuntimeStore store, Config config) {
        this.stages = stages;
        this.store = store;
        this.config = config;
    }

    public final <T> T getShared(Object key) {
        return store.getShared(key);
    }

    public final <T> T getShared(Object key, Class<T> clazz) {
        return store.getShared(key);
    }

    public final void putShared(Object key, Object value) {
        store.putShared(key, value);
    }

    /**
     * If the first connectionCheck passes, the reachable environment is used as it is and startEnv
     * is skipped; in both cases fullClean and then buildSchema run.
     */
    final void start() {

        runStage(a.postConfigure);

        try {
            runStage(a.connectionCheck);
        } catch (Throwable e) {
            // not reachable yet: start the environment and wait until the check passes
            Runtime.getRuntime().addShutdownHook(new Thread(() -> shutdownAll()));
            started = true;
            runStage(a.startEnv);

            Runnable connectionOk = matches(() -> runStage(a.connectionCheck));

            await("waiting for connection")
                    .ignoreExceptions()
                    .until(connectionOk);
        }

        runStage(a.fullClean);
        runStage(a.buildSchema);
    }

    /**
     * Matches by identity, and does nothing when this runtime is not a value in c.a.
     */
    public final void shutdown() {
        c.a.entrySet().stream()
                .filter(entry -> entry.getValue() == this)
                .findFirst()
                .ifPresent(entry -> shutdown(entry.getKey()));
    }

    @Deprecated
    public static synchronized void shutdownAll() {
        // shutdown(label) removes entries, so the keys are copied before iterating. Synchronized,
        // since each started environment adds a shutdown hook that calls this at JVM exit.
        c.a.keySet().stream().collect(Collectors.toList()).forEach(EnvironmentRuntime::shutdown);
    }

    /**
     * The entry is removed before any stage runs, so a later run with the same label builds a new
     * environment even if closeConnector throws.
     */
    public static synchronized void shutdown(Object label) {
        EnvironmentRuntime env = c.a.remove(label);
        env.runStage(a.closeConnector);

        if (env.started) {
            env.runStage(a.stopEnv);
        }
    }


    /**
     * Actions run in list order with this runtime, and one that throws stops the rest of the
     * stage.
     */
    private void runStage(a stage) {
        LinkedList<ThrowingConsumer<EnvironmentRuntime<Config>>> actions = stages.a(stage);
        actions.forEach(action -> action.accept(this));
    }

    final EnvironmentRuntime<Config> reset() {
        e.a(1);
        try {
            runStage(a.reset);
        } finally {
            e.a(0);
        }
        return this;
    }

}
