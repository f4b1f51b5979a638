package ro.evvono.dvt.wizards.newfile;

/**
 * Interface defining valid string operation types that can be passed to the
 * NewFile Wizard.
 */
public interface IOperationType {
	/**
	 * The pattern is used as the window title of the new file wizard.
	 */
	public String getPattern();

	public String getSubtitle();

	public String getDescription();
}
