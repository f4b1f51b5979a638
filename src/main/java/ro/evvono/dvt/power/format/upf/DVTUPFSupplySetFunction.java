package ro.evvono.dvt.power.format.upf;

/**
 * One function of a supply set, naming the supply net it refers to.
 */
public class DVTUPFSupplySetFunction {

	/** the function name */
	private String name;
	/** the net corresponding to this supply set function */
	private String netName;

	/**
	 * Constructor
	 * 
	 * @param functionName
	 *            the function name
	 * @param netName
	 *            the linked net
	 */
	public DVTUPFSupplySetFunction(String functionName, String netName) {
		name = functionName;
		this.netName = netName;
	}

	public String getName() {
		return name;
	}

	public String getNetName() {
		return netName;
	}
}
