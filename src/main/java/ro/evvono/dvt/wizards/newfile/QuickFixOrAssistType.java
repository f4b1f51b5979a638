package ro.evvono.dvt.wizards.newfile;

/**
 * Type of wizard that is displayed for QuickFix or Assist operations. If some operation needs to be added, it's needs to be added in
 * this enumeration as one of these titles:
 * <li>Pattern - title for operation, can't be changed at user's pleasure</li>
 * <li>Subtitle - subtitle that is displayed below the title</li>
 * <li>Description - description that is displayed below the file location</li>
 */
public enum QuickFixOrAssistType implements IOperationType {

	EXTRACT_TO_MODULE_TYPE(
		"New File for Extracted Module", 
		"Fill in New File for Extracted Module Name and Location", 
		"Creates a new file containing the extracted module."),
	
	/**
	 * The description keeps its embedded newline, so it is shown on two lines.
	 */
	MOVE_SELECTION_TO_NEW_FILE_TYPE(
		"New File for Selection", 
		"Fill in New File Name and Location", 
		"A new file containing the selection will be created in the specified location.\n" + 
		"The selection will be replaced by an `include of the new file."),
	
	CREATE_CLASS_IN_NEW_FILE(
		"New file for created class", 
		"Fill in New File for Class Name and Location", 
		"Creates a new file containing the currently non-existing class."),
	CREATE_INTERFACE_CLASS_IN_NEW_FILE(
			"New file for created interface class", 
			"Fill in New File for Interface Class Name and Location",  
			"Creates a new file containing the currently non-existing interface class.");

	/**
	 * Fields are filled only by the constructors. Every constant uses the three-argument
	 * constructor.
	 */
	private String pattern;
	private String subtitle;
	private String description;

	/**
	 * Unused by the constants and leaves subtitle and description null.
	 */
	private QuickFixOrAssistType() {
		this.pattern = null;
	}

	private QuickFixOrAssistType(String pattern, String subtitle, String description) {
		this.pattern = pattern;
		this.subtitle = subtitle;
		this.description = description;
	}

	@Override
	public String getPattern() {
		return pattern;
	}

	@Override
	public String getSubtitle() {
		return subtitle;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
}
