/*
 * Supplies fixed title, subtitle and description strings for AI-driven new-file operations; the
 * new-file wizard uses the pattern string as its window title.
 */
package ro.evvono.dvt.wizards.newfile;

/**
 * Enum containing the types of AI Operations, together with the required
 * strings for them.
 */
public enum AIOperationType implements IOperationType {
	/**
	 * Only constant: the texts for creating a file from AI-provided code.
	 */
	COPY_CODE_TO_NEW_FILE("Copy Code to New File",
			"Fill in New File Name and Location",
			"Creates a new file containing the AI provided code.");

	private String pattern;
	private String subtitle;
	private String description;

	private AIOperationType(String pattern, String subtitle, String description) {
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
