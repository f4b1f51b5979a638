/*
 * Read-only view of a generic, giving its type, range and initial value, each with a matching
 * presence check.
 */
package ro.evvono.dvt.ui.smartcopy.model;

public interface ISCGeneric {
	/**
	 * @return type of the generic
	 */
	public String getType();

	public String getRange();

	public String getInitialValue();

	public boolean hasType();

	public boolean hasRange();

	public boolean hasRangeConstraint();

	public boolean hasInitialValue();
}
