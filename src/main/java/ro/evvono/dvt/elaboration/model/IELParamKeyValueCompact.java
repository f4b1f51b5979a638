package ro.evvono.dvt.elaboration.model;

/**
 * 
 * Compact key - value pair to keep the parameter values.
 *
 */
public interface IELParamKeyValueCompact {

	/**
	 * Expands the compact pair into its parts.
	 */
	Object[] unpack();
	boolean internalEquals(Object other, boolean b);
}
