/*
 * Holds a type, an identifier and a file path pattern, all set once by the constructor; no setters
 * exist.
 */
package ro.evvono.dvt.wizards.util;

public class FilterElement {
	private String fPathPattern;
	private String fType;
	private String fIdentifier;
	
	public FilterElement(String type, String identifier, String filePath) {
		fIdentifier = identifier;
		fPathPattern = filePath;
		fType = type;
	}

	public String getType() {
		return fType;
	}

	public String getPathPattern() {
		return fPathPattern;
	}
	
	public String getIdentifier() {
		return fIdentifier;
	}
}
