package ro.evvono.dvt.power.format.upf;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds info for a UPF supply set
 * 
 */
public class DVTUPFSupplySet {

	/** the supply set name */
	private String name;
	/**
	 * Functions in the order they were added; duplicate names are kept.
	 */
	private List<DVTUPFSupplySetFunction> functions;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            the supply set name
	 */
	public DVTUPFSupplySet(String name) {
		this.name = name;
		functions = new ArrayList<DVTUPFSupplySetFunction>();
	}

	/**
	 * Add a supply set function to the creator's list of functions
	 * 
	 * @param functionName
	 *            the name of the function
	 * @param netName
	 *            the name of the supply net in the model
	 */
	public void addSupplySetFunction(String functionName, String netName) {
		// No check for an existing function with the same name is made.
		functions.add(new DVTUPFSupplySetFunction(functionName, netName));
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live list, so changes by callers change this supply set.
	 */
	public List<DVTUPFSupplySetFunction> getFunctions() {
		return functions;
	}
}
