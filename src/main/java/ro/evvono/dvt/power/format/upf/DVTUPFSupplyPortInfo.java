/*
 * Separate port type only; its constructor forwards all five arguments to the base supply port
 * class as given.
 */
package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;

public class DVTUPFSupplyPortInfo extends DVTPFSupplyPortInfo {

	public DVTUPFSupplyPortInfo(String netName, String portName, String label,
			String direction, String domainName) {
		super(netName, portName, label, direction, domainName);
	}
}
