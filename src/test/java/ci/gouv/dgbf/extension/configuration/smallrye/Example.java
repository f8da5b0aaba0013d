/*
 * Shows the interceptor in use: a subclass registers the app. namespace, a SmallRye config is
 * built over an in-memory property map with it, and three raw values are printed.
 */
package ci.gouv.dgbf.extension.configuration.smallrye;

import io.smallrye.config.PropertiesConfigSource;
import io.smallrye.config.SmallRyeConfigBuilder;

import java.util.Map;

public class Example {

	static class AppConfigSourceInterceptor extends AbstractConfigSourceInterceptor {
		AppConfigSourceInterceptor() {
			// Registering in the constructor gives every instance the namespace before the config
			// builder receives it.
			addEnvironmentsNamespaces(new EnvironmentNamespace("app."));
		}
	}

	public static void main(String[] arguments) {
		var properties = Map.of("app.url", "http://localhost", "app.prod.url", "https://prod.example",
				"app.name", "example", "other.url", "http://other");
		var config = new SmallRyeConfigBuilder().withSources(new PropertiesConfigSource(properties, "example", 100))
				.withInterceptors(new AppConfigSourceInterceptor()).build();
		// other.url lies outside the registered namespace, so it prints as stored.
		for (var name : new String[] { "app.url", "app.name", "other.url" })
			System.out.println(name + " = " + config.getRawValue(name));
	}
}
