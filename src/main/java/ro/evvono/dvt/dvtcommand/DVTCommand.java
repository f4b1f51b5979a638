package ro.evvono.dvt.dvtcommand;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A class that contains information about the DVT commands.
 *
 */
@Root(name = "command")
public class DVTCommand {
	
	@Attribute(name = "id")
	/** The command id. */
	private String fDVTCommandId;
	
	/**
	 * Parameters appear as repeated parameter elements directly under command and may be absent.
	 * The list starts empty so parameters can be added to a command built in code.
	 */
	@ElementList(entry = "parameter", inline = true, required = false)
	/** The command parameters. */
	private List<DVTCommandParameter> fDVTCommandParameters = new ArrayList<DVTCommandParameter>();

	/**
	 * Instantiates a new DVT command.
	 */
	DVTCommand() {}
	
	/**
	 * Gets the command id.
	 *
	 * @return the command id
	 */
	public String getCommandId () {
		return fDVTCommandId;
	}
	
	/**
	 * Sets the command id.
	 *
	 * @param id the new command id
	 */
	public void setId (String id) {
		fDVTCommandId = id;
	}
	
	/**
	 * Adds the DVT command parameter.
	 *
	 * @param name the parameter name
	 * @param value the parameter value
	 */
	public void addDVTCommandParameters(String name, String value) {
		DVTCommandParameter dvtParameter = new DVTCommandParameter(name, value);
		fDVTCommandParameters.add(dvtParameter);
	}

	/**
	 * Gets the DVT command parameters.
	 *
	 * @return the DVT command parameters
	 */
	public List<DVTCommandParameter> getDVTCommandParameters(){
		// Returns the live list; changes made through it change this command.
		return fDVTCommandParameters;
	}
}
