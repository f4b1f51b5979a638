package ro.evvono.dvt.dvtcommand;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A class that contains information about the DVT commands parameters.
 *
 */
@Root(name = "parameter")
public class DVTCommandParameter {
	
	/**
	 * Simple XML attributes are required by default, so a parameter element without name or value
	 * fails to read. The no-argument constructor leaves both fields null until the reader fills
	 * them.
	 */
	@Attribute(name = "name")
	/** The parameter name. */
	private String fDVTParameterName;
	
	@Attribute(name = "value")
	/** The parameter value. */
	private String fDVTParameterValue;
	
	/**
	 * Instantiates a new simple DVT command parameter.
	 */
	public DVTCommandParameter () {
		
	}
	
	/**
	 * Instantiates a new DVT command parameter.
	 *
	 * @param name the name
	 * @param value the value
	 */
	public DVTCommandParameter (String name, String value) {
		fDVTParameterName = name;
		fDVTParameterValue = value;
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName () {
		return fDVTParameterName;
	}
	
	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public String getValue () {
		return fDVTParameterValue;
	}
}
