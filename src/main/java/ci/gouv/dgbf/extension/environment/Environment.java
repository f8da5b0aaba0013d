package ci.gouv.dgbf.extension.environment;

public class Environment {

	String identifier;

	Environment(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * The identifier comes from the system property "environment", else the environment variable
	 * "ENVIRONMENT", else it is "dev".
	 */
	public static Environment getCurrent() {
		var identifier = System.getProperty("environment", System.getenv("ENVIRONMENT"));
		return new Environment(identifier == null ? "dev" : identifier);
	}

	public String getIdentifier() {
		return identifier;
	}
}
