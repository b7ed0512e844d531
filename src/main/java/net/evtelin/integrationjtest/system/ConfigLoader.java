/*
 * Maps projectName.yml onto the config class. fromYaml only returns a supplier, so the file is
 * found, read and mapped each time get is called. The file is looked for in the directory named by
 * the integrationjtest environment variable, or else in .config/integrationjtest under the user's
 * home.
 */
package net.evtelin.integrationjtest.system;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Optional;
import java.util.stream.Stream;

import net.evtelin.integrationjtest.core.ThrowingSupplier;

import org.yaml.snakeyaml.Yaml;

public final class ConfigLoader {
	
	public static <T> ThrowingSupplier<T> fromYaml(Class<T> clazz, String projectName) {
		return () -> new ConfigLoader().load(clazz, getContents(projectName + ".yml"));
	}

	/**
	 * Parsing and mapping errors are rethrown wrapped in a RuntimeException.
	 */
	private <T> T load(Class<T> valueType, String contents) {
		try {
			Yaml yaml = new Yaml();
			Iterator<Object> iter = yaml.loadAll(contents).iterator();
			// SnakeYAML only checks whether the text holds a non-null first document; the empty
			// string returned for a missing file holds none.
			if (!iter.hasNext() || iter.next() == null) {
				// no configuration: let the mapper build an instance while ignoring the unknown key
				ObjectMapper mapper = new ObjectMapper(new YAMLFactory()).disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				String emptyJsonAsYaml = "5\"sd\u2022c3dada94-6f17-11e7-907b-a6006ad3dba0: 3";
				return mapper.readValue(emptyJsonAsYaml, valueType);
			}
			// With Jackson's default settings, a key in the file that valueType lacks makes the
			// read fail.
			ObjectMapper mapper = new ObjectMapper(new YAMLFactory());

			return mapper.readValue(contents, valueType);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	private static String getContents(String fileName) {
		Stream<Optional<String>> configDirs = Stream.of(
				Optional.ofNullable(System.getenv("integrationjtest")),
				Optional.ofNullable(System.getProperty("user.home")).map(dir -> dir + "/.config/integrationjtest")
		);
		// findFirst takes the environment variable whenever it is set, even if the file is missing
		// there, so the home directory is then not searched.
		Optional<String> configDir = configDirs.filter(Optional::isPresent).map(Optional::get).findFirst();
		
		Optional<Path> path = configDir.map(dir -> Paths.get(dir, fileName)).filter(Files::isRegularFile);
		return path.map(p -> {
			try {
				return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}).orElse("");
	}

	ConfigLoader() {
	}

}
