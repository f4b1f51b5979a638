/*
 * Two filter strategies, ALL and LINE, each with a display name that getName returns.
 */
package ro.evvono.dvt.wizards.specador;

public enum FilterStrategy {
	ALL("All"), LINE("Line");
	
	private final String name;

	private FilterStrategy(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
