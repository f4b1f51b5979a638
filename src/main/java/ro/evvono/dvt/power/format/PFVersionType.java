package ro.evvono.dvt.power.format;

/**
 * Implemented by the version enums of each power format.
 */
public interface PFVersionType {
	/**
	 * Return a string representation of the version that can be shown in the
	 * UI.
	 */
	public String toNiceString();
}
