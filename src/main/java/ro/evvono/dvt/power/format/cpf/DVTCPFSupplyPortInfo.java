/*
 * Adds no state of its own; all five constructor values pass unchanged to the base supply port
 * class.
 */
package ro.evvono.dvt.power.format.cpf;

import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;

public class DVTCPFSupplyPortInfo extends DVTPFSupplyPortInfo {

	public DVTCPFSupplyPortInfo(String netName, String portName, String label,
			String direction, String domainName) {
		super(netName, portName, label, direction, domainName);
	}
}
