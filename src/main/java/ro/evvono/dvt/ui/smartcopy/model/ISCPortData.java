package ro.evvono.dvt.ui.smartcopy.model;

/**
 * This interface is used to get various information about the internal data of a port: data type, generic or interface
 * type if applicable
 * 
 */
public interface ISCPortData {
	/**
	 * Packed dimension, unpacked dimension and sign are optional; each has a matching has-check.
	 */
	public String getType();

	public String getNetType();

	public String getPackedDimension();

	public String getUnpackedDimension();

	public String getSign();

	public boolean hasPackedDimension();

	public boolean hasUnpackedDimension();

	public boolean hasSign();
}
