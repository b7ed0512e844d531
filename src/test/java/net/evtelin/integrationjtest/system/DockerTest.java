/*
 * Checks the Docker support with a container that serves HTTP on a free port, and checks how
 * CommandExecutor handles output and exit status.
 */
package net.evtelin.integrationjtest.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.evtelin.integrationjtest.core.Definition;
import net.evtelin.integrationjtest.core.EnvironmentRuntime;

import org.junit.jupiter.api.Test;

/** Runs with stubs/ at the front of PATH, so docker is the stand-in there. */
class DockerTest {

	private static void connect(int port) throws IOException {
		new Socket("127.0.0.1", port).close();
	}

	@Test
	void runStartsTheContainerAndShutdownStopsIt() throws IOException {
		int port;
		// Port 0 lets the system pick a free port, which is released before the container binds
		// it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Definition.<Integer>of().label("docker")
				.configure(() -> port)
				.withC(config -> Docker.run("--name web python:3 python3 -m http.server " + config + " --bind 127.0.0.1"))
				.connectionCheck(env -> connect(env.getConfig()))
				.run();
		connect(port);

		// Shutting down by label stops the container, so the port refuses connections afterwards.
		EnvironmentRuntime.shutdown("docker");
		assertThrows(ConnectException.class, () -> connect(port));
	}

	@Test
	void commandsGiveTheirOutputAndFailOnANonZeroExit() throws IOException {
		// The output keeps the trailing newline that echo writes.
		assertEquals("hello\n", CommandExecutor.execute("echo hello").toString(StandardCharsets.UTF_8));
		// false exits with a non-zero status, and execute reports that as an IOException.
		assertThrows(IOException.class, () -> CommandExecutor.execute("false"));
	}

}
