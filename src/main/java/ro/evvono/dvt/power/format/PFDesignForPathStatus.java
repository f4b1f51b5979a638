package ro.evvono.dvt.power.format;

public enum PFDesignForPathStatus {
	
	/** design was not declared by set_design command */
	UNDECLARED,
	
	/** design was declared, but was not found in the specified path */
	NOT_IN_PATH,

	/** design was found in the specified path */
	FOUND,
	
	/** error occurred while simulating the command */
	ERROR

}
