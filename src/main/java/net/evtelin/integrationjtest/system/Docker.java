/*
 * Returns a PartialDefinition that starts a container with docker run -d --rm in startEnv and
 * stops it in stopEnv, keeping its id in a Holder between the two.
 */
package net.evtelin.integrationjtest.system;

import java.nio.charset.StandardCharsets;

import javax.xml.ws.Holder;

import net.evtelin.integrationjtest.core.PartialDefinition;

public final class Docker {

	public static <C> PartialDefinition<C> run(String parameters) {
		Holder<String> id = new Holder<>();

		return definition -> {
			definition
					.startEnvAppend(envRuntime -> {
						// the container id printed by docker, without whitespace
						id.value = CommandExecutor.execute("docker run -d --rm " + parameters).toString(StandardCharsets.UTF_8.name()).replaceAll("\\s*", "");
					
					})
					
					.stopEnvAppend(envRuntime -> {
						// Runs only if this runtime started the environment; because of --rm,
						// docker also deletes the stopped container.
						CommandExecutor.execute("docker stop " + id.value);
					})
					
			;
		};
	}

	private Docker() {
	}
}
