package ro.evvono.dvt.resourcefilters;

/**
 * What a path checked against the resource filters is; UNRESOLVED lets the check ask the file
 * system.
 */
public enum FileType {
	/**
	 * FILE and DIRECTORY spare the check a file system lookup.
	 */
	UNRESOLVED, FILE, DIRECTORY
}
