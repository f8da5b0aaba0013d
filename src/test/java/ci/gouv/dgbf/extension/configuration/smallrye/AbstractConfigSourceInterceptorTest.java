/*
 * Checks that the interceptor serves a property's environment-specific variant once namespaces are
 * registered. Every test builds a config over one fixed property map, registers namespaces in
 * different ways, and may switch the environment through a system property.
 */
package ci.gouv.dgbf.extension.configuration.smallrye;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.smallrye.config.PropertiesConfigSource;
import io.smallrye.config.SmallRyeConfig;
import io.smallrye.config.SmallRyeConfigBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AbstractConfigSourceInterceptorTest {

	static SmallRyeConfig config(AbstractConfigSourceInterceptor interceptor) {
		// Only the app keys have both dev and prod variants, and other has only a dev one, so each
		// namespace and environment yields a distinct value.
		var properties = Map.of("app.url", "plain", "app.dev.url", "dev", "app.prod.url", "prod", "app.name", "name",
				"other.url", "other", "other.dev.url", "other-dev");
		return new SmallRyeConfigBuilder().withSources(new PropertiesConfigSource(properties, "test", 100))
				.withInterceptors(interceptor).build();
	}

	/**
	 * The prod test sets this property, and clearing it keeps it from leaking into the other
	 * tests, whose expectations assume dev.
	 */
	@AfterEach
	void clearEnvironment() {
		System.clearProperty("environment");
	}

	@Test
	void readsTheEnvironmentVariantUnderANamespace() {
		var interceptor = new AbstractConfigSourceInterceptor();
		interceptor.addEnvironmentsNamespaces(interceptor.new EnvironmentNamespace("app."));
		var config = config(interceptor);
		// With app. registered and the environment at dev, app.url yields the app.dev.url value.
		assertEquals("dev", config.getRawValue("app.url"));
		// app.name has no variant, so its plain value stays.
		assertEquals("name", config.getRawValue("app.name"));
		// other. is not registered, so other.dev.url is ignored.
		assertEquals("other", config.getRawValue("other.url"));
		// Without any namespace, app.url keeps its plain value.
		assertEquals("plain", config(new AbstractConfigSourceInterceptor()).getRawValue("app.url"));
	}

	@Test
	void registersNamespacesInBothFormsOnce() {
		var interceptor = new AbstractConfigSourceInterceptor();
		interceptor.addEnvironmentsNamespaces((Collection<AbstractConfigSourceInterceptor.EnvironmentNamespace>) null);
		interceptor.addEnvironmentsNamespaces(List.of());
		interceptor.addEnvironmentsNamespaces();
		// A null collection, an empty list and an empty argument list all leave the namespace list
		// unset.
		assertEquals(null, interceptor.environmentsNamespaces);
		interceptor.addEnvironmentsNamespaces(List.of(interceptor.new EnvironmentNamespace("app.")));
		interceptor.addEnvironmentsNamespaces(interceptor.new EnvironmentNamespace("other."),
				interceptor.new EnvironmentNamespace("app."));
		// app. added in both forms counts once, so two namespaces remain.
		assertEquals(2, interceptor.environmentsNamespaces.size());
		var config = config(interceptor);
		assertEquals("dev", config.getRawValue("app.url"));
		assertEquals("other-dev", config.getRawValue("other.url"));
	}

	@Test
	void systemPropertySetsTheEnvironment() {
		System.setProperty("environment", "prod");
		var interceptor = new AbstractConfigSourceInterceptor();
		interceptor.addEnvironmentsNamespaces(interceptor.new EnvironmentNamespace("app."));
		// The system property selects prod, so app.url yields the app.prod.url value.
		assertEquals("prod", config(interceptor).getRawValue("app.url"));
	}
}
