/*
 * Checks ConfigLoader.fromYaml. A named file fills the public fields of the config class, and a
 * missing or empty file leaves the field defaults.
 */
package net.evtelin.integrationjtest.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.evtelin.integrationjtest.core.Definition;

import org.junit.jupiter.api.Test;

/** Surefire points the environment variable integrationjtest at src/test/resources. */
class ConfigLoaderTest {

	public static class Settings {
		public String host = "localhost";
		public int port = 1;
	}

	@Test
	void valuesComeFromTheNamedFile() {
		Settings settings = Definition.<Settings>of().label("loader")
				.configure(ConfigLoader.fromYaml(Settings.class, "loader"))
				.run().getConfig();
		assertEquals("db.test", settings.host);
		assertEquals(5432, settings.port);
	}

	@Test
	void aMissingOrEmptyFileGivesADefaultInstance() {
		for (String name : new String[] {"missing", "empty"}) {
			// The loader is called directly through get(), with no environment run.
			Settings settings = ConfigLoader.fromYaml(Settings.class, name).get();
			assertEquals("localhost", settings.host);
			assertEquals(1, settings.port);
		}
	}

}
