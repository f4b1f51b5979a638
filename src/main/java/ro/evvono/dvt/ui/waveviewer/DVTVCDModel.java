package ro.evvono.dvt.ui.waveviewer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * A model for the VCD hierarchy. 
 */
public class DVTVCDModel {
	// linked hash map of signal elements - indexed by vcd ids
	private LinkedHashMap<String, DVTVCDSignalWrapper> signalsByModelId = new LinkedHashMap<>();
	// map of scopes, indexed by scope path
	private HashMap<ElementPath, DVTWaveHierarchicalScopeInfo> scopeInfos = new HashMap<>();
	// map of scopes ordered by parse order - see #computeOrderedScopeInfos()
	private TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> orderedScopeInfos = new TreeMap<>((e1, e2) -> {
			final DVTWaveHierarchicalScopeInfo scopeInfo1 = scopeInfos.get(e1);
			final DVTWaveHierarchicalScopeInfo scopeInfo2 = scopeInfos.get(e2);
			int treeMapId1 =  scopeInfo1.getParseOrderId();
			int treeMapId2 = scopeInfo2.getParseOrderId();
			// Subtraction is safe because ids are sizes of the map, so they are non-negative and
			// small.
			return treeMapId1 - treeMapId2;
		});
	
	public void addVarWrapperToModel(String id, DVTVCDSignalWrapper varWrapper) {
		signalsByModelId.put(id, varWrapper);
	}

	/**
	 * Adds a new signal change to the model for the given value and id, at the
	 * given time change.
	 * 
	 * @param timeChange
	 * @param id
	 * @param newValue
	 * @param addFirst
	 */
	public void addVarValueChangeToModel(TimeChangeWrapper timeChange, String id, String newValue, boolean addFirst) {
		// Changes for ids with no registered wrapper are silently dropped.
		DVTVCDSignalWrapper dvtvcdVarWrapper = signalsByModelId.get(id);
		
		if (dvtvcdVarWrapper == null)
			return;
		
		dvtvcdVarWrapper.addNewValueAtTime(timeChange, newValue, addFirst);
	}

	public ElementPath getExistingScopePath(ElementPath scopePath) {
		// Returns the stored key instance that equals the argument, so callers can reuse one
		// canonical path object.
		if (!scopeInfos.containsKey(scopePath)) {
			return null;
		}
		for(ElementPath e: scopeInfos.keySet()) {
			if(scopePath.equals(e))
				return e;
		}
		return null;
	}
	
	public void addScopeInfo(ElementPath scopePath, String scopeType) {
		// The parse order id is the map size before insertion: 0, 1, 2 and so on. Re-adding an
		// existing path replaces its entry but keeps its earlier id.
		DVTWaveHierarchicalScopeInfo existing = scopeInfos.get(scopePath);
		int parseOrderId = existing != null ? existing.getParseOrderId() : scopeInfos.size();
		scopeInfos.put(scopePath, new DVTWaveHierarchicalScopeInfo(parseOrderId, scopeType));
	}

	public DVTWaveHierarchicalScopeInfo getScopeInfo(ElementPath scopePath) {
		return scopeInfos.get(scopePath);
	}

	public HashMap<ElementPath, DVTWaveHierarchicalScopeInfo> getScopeInfos() {
		return scopeInfos;
	}


	/**
	 * Call this only after all scopes have been added; scopes added later are not in the ordered
	 * map until it is called again.
	 */
	public void computeOrderedScopeInfos() {
		orderedScopeInfos.putAll(scopeInfos);
	}
	
	public TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> getOrderedScopeInfos() {
		return orderedScopeInfos;
	}
	
	public DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType getScopeType(ElementPath scopePath) {
		DVTWaveHierarchicalScopeInfo scopeInfo = scopeInfos.get(scopePath);
		if (scopeInfo == null) {
			return DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType.NONE;
		}
		return scopeInfo.getScopeType();
	}

	public LinkedHashMap<String, DVTVCDSignalWrapper> getSignalsByModelId() {
		return signalsByModelId;
	}

	public int getNofVariables() {
		return signalsByModelId.size();
	}

	public int getNofScopes() {
		return scopeInfos.size();
	}
	
	public void deepClean(){
		// cleanCaches requires all three maps to be non-null, so a second deepClean throws.
		cleanCaches();
		
		signalsByModelId = null;
		
		if(scopeInfos != null)
			scopeInfos.clear();
		scopeInfos = null;
		
		if(orderedScopeInfos != null)
			orderedScopeInfos.clear();
		orderedScopeInfos = null;
	}
	
	/**
	 * Each signal is deep-cleaned before the maps are cleared, and the model itself stays usable
	 * afterward.
	 */
	public void cleanCaches(){
		for (Map.Entry<String, DVTVCDSignalWrapper> varWrapper : signalsByModelId.entrySet()) {
			if (varWrapper == null)
				continue;
			
			DVTVCDSignalWrapper varValue = varWrapper.getValue();
			if (varValue == null)
				continue;
			
			varValue.deepClean();
			varValue = null;
		}
			
		signalsByModelId.clear();
		scopeInfos.clear();
		orderedScopeInfos.clear();
	}
	
}
