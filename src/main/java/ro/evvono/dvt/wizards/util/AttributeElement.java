/*
 * Holds one named attribute: a default value, a description, a replacement value and a flag for
 * whether it is in the project path. The two-argument constructor turns the special names "date",
 * "year" and "user" into the current date and time, the current year, or the user.name system
 * property. Any other name becomes its own default. The replacement always starts equal to the
 * default, and updateValues resets both together.
 */
package ro.evvono.dvt.wizards.util;

import java.util.Calendar;

public class AttributeElement {
	private String fName;
	private String fDefaultValue;
	private String fDescription;
	private String fReplacement;
	private boolean fIsInProjectPath;

	/**
	 * Special names:
	 * date - current date and time
	 * year - current year
	 * user - value of the "user.name" system property
	 */
	public AttributeElement(String name, boolean isInProjectPath) {
		// The description is set to an empty string; for example, name "year" makes both the
		// default and the replacement the current year as a digit string.
		this(name, AttributeElement.resolveSpecialValue(name), "", isInProjectPath);
	}
	
	/**
	 * Matching is exact and case-sensitive, and a null name throws NullPointerException from
	 * equals.
	 */
	private static String resolveSpecialValue(String name) {
		if (name.equals("date")) {
			return Calendar.getInstance().getTime().toString();
		}
		
		if (name.equals("year")) {
			return Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		}
		
		if (name.equals("user")) {
			// System.getProperty returns null when the property is not set, so the default can be
			// null here.
			return System.getProperty("user.name");
		}
		
		//not special value, just return the value
		return name;
	}
	
	public AttributeElement(String name, String defaultValue, String description, boolean isInProjectPath) {
		setName(name);
		setDescription(description);
		setDefaultValue(defaultValue);
		// The replacement starts as the default, so getReplacement equals getDefaultValue until
		// setReplacement is called.
		setReplacement(defaultValue);
		setIsInProjectPath(isInProjectPath);
	}
	
	/**
	 * Any replacement set earlier is overwritten by the new default.
	 */
	public void updateValues(String defaultValue, String description) {
		setDefaultValue(defaultValue);
		setReplacement(defaultValue);
		setDescription(description);
	}
	
	public void setName (String name) {
		fName = name;
	}
	
	public String getName() {
		return fName;
	}

	public void setDefaultValue(String defaultValue) {
		fDefaultValue = defaultValue;
	}
	
	public String getDefaultValue() {
		return fDefaultValue;
	}

	public void setDescription(String description) {
		fDescription = description;
	}
	
	public String getDescription() {
		return fDescription;
	}

	public void setReplacement(String replacement) {
		fReplacement = replacement;
	}
	
	public String getReplacement() {
		return fReplacement;
	}

	public void setIsInProjectPath(boolean isInProjectPath) {
		fIsInProjectPath = isInProjectPath;
	}
	
	public boolean isInProjectPath() {
		return fIsInProjectPath;
	}
}
