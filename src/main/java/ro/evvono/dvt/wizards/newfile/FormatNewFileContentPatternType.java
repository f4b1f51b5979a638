package ro.evvono.dvt.wizards.newfile;

/*
 * Enum containing the list of valid tokens used when formatting content before
 * adding the result to the New File Creation Wizard.
 */
public enum FormatNewFileContentPatternType {
	/**
	 * NO_PATTERN has a null pattern and means the content is written as given.
	 */
	NO_PATTERN, FILE_NAME("FILE_NAME");

	private String pattern;

	private FormatNewFileContentPatternType() {
		pattern = null;
	}

	private FormatNewFileContentPatternType(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}
}
