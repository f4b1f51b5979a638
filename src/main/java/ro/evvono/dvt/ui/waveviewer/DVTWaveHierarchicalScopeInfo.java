/*
 * Holds one parsed hierarchical scope: the order in which it was parsed, its kind, and the signal
 * wrappers declared in it, keyed by name. The constructor maps a scope-type keyword to the enum,
 * and getSignalWrapper looks a name up first exactly and then as an array name.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.Map;
import java.util.TreeMap;

public class DVTWaveHierarchicalScopeInfo {
	private int parseOrderId;
	public enum DVTWaveHierarchicalScopeType {MODULE, TASK, FUNCTION, BEGIN, FORK, INTERFACE, CLOCKING, NONE}
	DVTWaveHierarchicalScopeType scopeType;
	/**
	 * Keys compare ignoring case, so "Clk" and "clk" name the same entry, and a second put with
	 * either spelling replaces the first wrapper.
	 */
	private TreeMap<String, DVTVCDSignalWrapper> signalWrappersByName;
	
	public DVTWaveHierarchicalScopeInfo(int parseOrderId, String scopeType) {
		this.parseOrderId = parseOrderId;
		
		// Keywords must be lower case to match; any other text, such as "Module" or "package",
		// becomes NONE, and a null keyword makes the String switch throw NullPointerException.
		switch(scopeType) {
			case "module":
				this.scopeType = DVTWaveHierarchicalScopeType.MODULE;
				break;
			case "task":
				this.scopeType = DVTWaveHierarchicalScopeType.TASK;
				break;
			case "function":
				this.scopeType = DVTWaveHierarchicalScopeType.FUNCTION;
				break;
			case "begin":
				this.scopeType = DVTWaveHierarchicalScopeType.BEGIN;
				break;
			case "fork":
				this.scopeType = DVTWaveHierarchicalScopeType.FORK;
				break;
			case "interface":
				this.scopeType = DVTWaveHierarchicalScopeType.INTERFACE;
				break;
			case "clocking":
				this.scopeType = DVTWaveHierarchicalScopeType.CLOCKING;
				break;
			default:
				this.scopeType = DVTWaveHierarchicalScopeType.NONE;
		}
		
		this.signalWrappersByName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	}
	
	public int getParseOrderId() {
		return this.parseOrderId;
	}
	
	public DVTWaveHierarchicalScopeType getScopeType() {
		return this.scopeType;
	}
	
	public void addSignalWrapper(String signalName, DVTVCDSignalWrapper signalWrapper) {
		this.signalWrappersByName.put(signalName, signalWrapper);
	}
	
	public TreeMap<String, DVTVCDSignalWrapper> getSignalWrappersByName() {
		return this.signalWrappersByName;
	}
	
	public DVTVCDSignalWrapper getSignalWrapper(String signalName) {
		DVTVCDSignalWrapper signalWrapper = this.signalWrappersByName.get(signalName);
		
		if(signalWrapper != null) {
			return signalWrapper;
		}
		
		// if the wrapper could not be found as easily as above, maybe it's an array. In this case it should have the same name but additional dimensions.
		for(Map.Entry<String, DVTVCDSignalWrapper> entry: this.signalWrappersByName.entrySet()) {
			String entryName = entry.getKey();
			
			if(entryName == null || entryName.isEmpty()) {
				continue;
			}
			
			String entryDimensions = entryName.replace(signalName, "");
			
			if(entryDimensions == null) {
				continue;
			}
			
			entryDimensions = entryDimensions.strip();
			
			// A key whose leftover text is not wrapped in brackets, such as "data_valid" leaving
			// "_valid", is a different signal and is skipped.
			if(!entryDimensions.startsWith("[") || !entryDimensions.endsWith("]")) {
				continue;
			}
			
			return entry.getValue();
		}
		
		return null;
	}
}
