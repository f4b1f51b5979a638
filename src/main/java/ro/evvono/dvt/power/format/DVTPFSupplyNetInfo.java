/*
 * Base type for a parsed supply net: it holds the net's name, the ports connected to it and the
 * go-to locations where it is declared. Ports and locations are appended in call order, duplicates
 * included.
 */
package ro.evvono.dvt.power.format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Class holding an UPF supply net parsed information:
 * - the name of this supply
 * - the list of ports connected to this supply 
 */
public abstract class DVTPFSupplyNetInfo {
	
	private List<GoToInfo> gotoInfos;
	private List<DVTPFSupplyPortInfo> connectedPorts;
	private String name;

	public DVTPFSupplyNetInfo(String name) {
		this.name = name;
		this.connectedPorts = new ArrayList<>();
		this.gotoInfos = new ArrayList<>();
	}

	public List<DVTPFSupplyPortInfo> getConnectedPorts() {
		// Returns the live list, so changes made by callers alter this net.
		return connectedPorts;
	}

	public void connectToPort(DVTPFSupplyPortInfo port) {
		if (port == null) {
			return;
		}
		getConnectedPorts().add(port);
	}

	
	
	public void addGoToInfo(String filePath, int startLine, int endLine){
		// A real go-to entry needs non-negative lines and a non-empty path; otherwise, for example
		// with startLine -1, a dummy entry is still recorded.
		if(startLine >= 0 && endLine >= 0 &&  !filePath.isEmpty()){
			this.gotoInfos.add(GoToInfo.of(filePath, -1, -1, startLine, endLine, this.name,LanguageKind.PF));
		}else{
			this.gotoInfos.add(GoToInfo.dummyOf(filePath, -1, -1, startLine, endLine, this.name,LanguageKind.PF));
		}
		
	}
	
	public Collection<GoToInfo> getGotoInfos() {
		return gotoInfos;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
