/*
 * Lists the possible results of checking a predefined-project import. Each constant pairs an error
 * text with a short text for the overwrite option, fixed at construction and read through
 * package-private getters.
 */
package ro.evvono.dvt.wizards.predefinedprojects;

public enum PredefinedProjectValidationMessage
{
	NO_PROBLEM(							   							"", 
										"Overwrite" ),
	/**
	 * Only the three collision constants give an overwrite text other than the plain "Overwrite".
	 */
	PROJECT_NAME_COLLISION(		   									"A project with the same name but different target directory exists in workspace!",
								   									"existing project in the workspace" ),
	TARGET_DIR_COLLISION(		   									"There is another project with the same name in the target directory!",
								   									"existing project in the target directory" ),
	PROJECT_AND_TARGET_COLLISION(									"A project with the same name and target directory already exists in workspace!",
								   									"existing project in the target directory and in the workspace" ),
	/**
	 * From EMPTY_TARGET_DIR on, the constants describe problems with the chosen target directory
	 * rather than name clashes.
	 */
	EMPTY_TARGET_DIR(			   									"\"Project target directory\" field must not be empty!",
									"Overwrite"),
	NOT_WRITABLE_TARGET_DIR(   										"The target directory is not writable!",
	                               									"Overwrite"),
	WORKSPACE_OVERLAPS_WITH_TARGET_DIR(								"Project target directory overlaps eclipse workspace location!",
	                               									"Overwrite"),
	WORKSPACE_PARENT_TARGET_DIR(									"Project target directory is a parent of eclipse workspace location!",
	                               									"Overwrite" ),
	TARGET_DIR_INSIDE_WORKSPACE(									"Project target directory is inside the eclipse workspace location!",
	                               									"Overwrite" );
	String	fErrorMessage;
	String	fOverwriteMessage;

	/**
	 * Each constant passes its two strings here in declaration order, first the error text and
	 * then the overwrite text.
	 */
	PredefinedProjectValidationMessage( String errorMessage, String overwriteMessage )
	{
		fErrorMessage = errorMessage;
		fOverwriteMessage = overwriteMessage;
	}

	String getErrorMessage()
	{
		return fErrorMessage;
	}

	/**
	 * For TARGET_DIR_COLLISION this returns "existing project in the target directory".
	 */
	String getOverwriteMessage()
	{
		return fOverwriteMessage;
	}
}
