/*
 * Receives an interface cell's name, domain, isolation strategies, library cells, ports, elements,
 * inverter supply and applies-to and update settings, but neither the constructor nor any method
 * keeps state, so these calls have no visible effect.
 */
package ro.evvono.dvt.power.format;

import java.util.Set;
import java.util.TreeSet;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplySet;

public class DVTPFInterfaceCellInfo {

	public DVTPFInterfaceCellInfo(String name, String domain,
			Set<DVTPFIsolationStrategyInfo> strategies, Set<String> libCells) {
	}

	public void addPort(String port, String net_ref) {
		
	}

	public void addElements(TreeSet<ElementPath> elements) {
		
	}

	public void setForceFunction() {
		
	}

	public void addInverterSupply(DVTUPFSupplySet inverterSupply) {
		
	}

	public void setAppliesTo(DVTPFIsolationStrategyInfo.UPFAppliesToClampValue appliesTo) {
		
	}

	public void setUpdateAny(DVTPFIsolationStrategyInfo.UPFAppliesToClampValue updateAny) {
		
	}

}
