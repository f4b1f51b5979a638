package ro.evvono.dvt.power.format.cpf;

import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;

/**
 * CPF supply net: a net created by create_power_nets ("power") or create_ground_nets ("ground").
 */
public class DVTCPFSupplyNetInfo extends DVTPFSupplyNetInfo {

	/** "power" or "ground" */
	private final String netType;

	/**
	 * netType is stored as given. Nothing here checks that it is "power" or "ground".
	 */
	public DVTCPFSupplyNetInfo(String name, String netType) {
		super(name);
		this.netType = netType;
	}

	public String getNetType() {
		return netType;
	}
}
