package ro.evvono.dvt.ui.smartcopy.model;

/**
 * A port with a direction (in, out, inout, buffer...), as written in its language.
 */
public interface ISCPortDirection {
	/**
	 * The spelling follows the port's language, so compare it per language.
	 */
	public String getDirection();
}
