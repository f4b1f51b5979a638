package ro.evvono.dvt.tcl.model;

/**
 * An option a Tcl command accepts (written -name on the command line) and whether a value follows
 * it.
 */
public class DVTCommandTypeArg {

	private final String name;

	/**
	 * When set, the word after the option is its value rather than a separate argument.
	 */
	private final boolean hasArg;

	public DVTCommandTypeArg(String name, boolean hasArg) {
		this.name = name;
		this.hasArg = hasArg;
	}

	public String getName() {
		return name;
	}

	public boolean hasArg() {
		return hasArg;
	}
}
