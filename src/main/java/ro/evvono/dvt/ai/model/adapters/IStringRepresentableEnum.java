package ro.evvono.dvt.ai.model.adapters;

/**
 * An enum carried over JSON as the string returned by {@link #getValue()} instead of its constant name.
 */
public interface IStringRepresentableEnum {

	/**
	 * Must differ between the constants of one enum so that each string reads back as a single
	 * constant.
	 */
	String getValue();
}
