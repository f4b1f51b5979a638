package ro.evvono.dvt.ui.smartcopy.model;

/**
 * This interface is used to get information about a VHDL port
 * 
 */
public interface ISCVhdlPort extends ISCPortDirection {
	/**
	 * The range and initial value of a VHDL port are optional; use the has-checks before reading
	 * them.
	 */
	public String getDirection();

	public String getType();

	public String getRange();

	public String getInitialValue();

	public boolean hasRange();

	public boolean hasRangeConstraint();

	public boolean hasInitialValue();

}
