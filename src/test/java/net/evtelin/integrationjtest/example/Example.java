/*
 * Shows a whole lifecycle. The config is loaded, Docker.run is added as a partial definition, and
 * the printed lines follow the stages as the two run() calls and the shutdown go through them.
 */
package net.evtelin.integrationjtest.example;

import java.net.Socket;

import net.evtelin.integrationjtest.core.Definition;
import net.evtelin.integrationjtest.core.EnvironmentRuntime;
import net.evtelin.integrationjtest.system.ConfigLoader;
import net.evtelin.integrationjtest.system.Docker;

/**
 * A web server in a container, started once, reset on every run() and stopped at the end. The
 * port comes from example.yml, or is 8765 without it.
 */
public final class Example {

	public static class Config {
		public int port = 8765;
	}

	public static void main(String[] args) {
		Definition<Config> definition = Definition.<Config>of()
				.label("example")
				.configure(ConfigLoader.fromYaml(Config.class, "example"))
				.withC(config -> {
					System.out.println("configured: port " + config.port);
					return Docker.run("--network host python:3 python3 -m http.server " + config.port + " --bind 127.0.0.1");
				})
				.startEnvPrepend(env -> System.out.println("startEnv: starting the container"))
				.connectionCheck(env -> {
					System.out.println("connectionCheck: connecting to port " + env.getConfig().port);
					// Opening the socket throws while nothing listens on the port, and that makes
					// the check fail.
					new Socket("127.0.0.1", env.getConfig().port).close();
				})
				.buildSchema(env -> {
					System.out.println("buildSchema: sharing the base address");
					env.putShared("url", "http://127.0.0.1:" + env.getConfig().port + "/");
				})
				.reset(env -> System.out.println("reset"))
				.stopEnvPrepend(env -> System.out.println("stopEnv: stopping the container"));

		System.out.println("first run()");
		EnvironmentRuntime<Config> env = definition.run();
		System.out.println("second run(): the same environment, only reset");
		// The label is still running, so only the reset stage runs.
		definition.run();
		// buildSchema put the url during the first run(), and it is still there after the second.
		System.out.println("shared url: " + env.getShared("url"));
		env.shutdown();
		System.out.println("shut down");
	}

	private Example() {
	}

}
