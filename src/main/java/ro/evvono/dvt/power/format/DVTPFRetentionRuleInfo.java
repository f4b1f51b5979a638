/*
 * Records one retention rule: its name, power domain, source file, line span and a no-retention
 * flag that can only be raised. It also holds the set of design element paths the rule covers,
 * each optionally mapped to the retention cells that apply to it. Elements enter through
 * addElement or mapRetentionCells and leave through excludeElement, so an exclude applied before
 * an add is undone by that add. getElements returns a sorted copy of the covered paths.
 * RetentionSignal bundles a control signal with its active level and signal kind.
 */
package ro.evvono.dvt.power.format;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplySet;

/**
 * 
 * Class used to make mapping between a ElementPath (from the DesignModel elements list)
 * and all the info for the {@code upf_*_retention_cell} properties that may  include that element
 *
 */
public class DVTPFRetentionRuleInfo {
	
	public enum TargetType {FLOP, LATCH, BOTH} ;
	
	public enum SIGNAL_TYPE {SAVE, RESTORE, ASSERT_R_MUTEX, ASSERT_S_MUTEX, ASSERT_RS_MUTEX};
	
	public enum RetentionParameters {RET_SUP_COR, NO_RET_SUP_COR, SAV_RES_COR, NO_SAV_RES_COR};
	
	//String holding retention rule name
	private String ruleName;
	private String domainName;
	
	private String filePath;
	private int startLine;
	private int endLine;
	
	//all design elements that are included in this retention domain
	//exclude commands remove elements from this list
	private Map<ElementPath, Set<DVTPFRetentionCellInfo>> elementPaths;
	
	public DVTPFRetentionRuleInfo(String ruleName, String domainName, String fileName, int startLine, int endLine) {
		
		this.ruleName = ruleName;
		this.domainName = domainName;
		this.filePath = fileName;
		this.startLine = startLine;
		this.endLine = endLine;
		
		// A TreeMap with no comparator orders keys by ElementPath's natural ordering, so paths
		// must be mutually comparable; duplicate paths collapse into one entry.
		this.elementPaths = new TreeMap<>();
		this.noRetention = false;
	}

	public void addElement(ElementPath fullPath) {
		// A null value means no cells are mapped yet. Calling this on an element that is already
		// mapped replaces its cell set with null and drops the earlier mappings.
		this.elementPaths.put(fullPath, null);
	}
	
	public TreeSet<ElementPath> getElements(){
		// Builds a new set ordered by the shared ELEMENT_PATH_COMPARATOR rather than the map's
		// natural ordering, so callers can change the result without touching this rule.
		TreeSet<ElementPath> result = new TreeSet<>(DVTPFCommand.ELEMENT_PATH_COMPARATOR);
		result.addAll(elementPaths.keySet());
		return result;
	}
	
	public void mapRetentionCells(ElementPath element, Set<DVTPFRetentionCellInfo> cellsInfo) {
		// Merges into any existing set instead of replacing it: mapping {A} and then {B} to one
		// element leaves {A, B}. An element that was never added is added here.
		Set<DVTPFRetentionCellInfo> retentionCells = elementPaths.get(element);
		if(retentionCells == null){
			retentionCells = new HashSet<>();
		}
		retentionCells.addAll(cellsInfo);
		this.elementPaths.put(element, retentionCells);
	}
	
	public void excludeElement(ElementPath fullPath) {
		// Removes the path together with its mapped cells; a path that is not present is ignored.
		this.elementPaths.remove(fullPath);
	}
	
	
	public String getDomainName() {
		return domainName;
	}
	
	
	public String getRuleName() {
		return ruleName;
	}
	
	private boolean noRetention;
	
	/**
	 * No method clears this flag once it is set.
	 */
	public void setNoRetention() {
		this.noRetention = true;
	}
	public boolean isNoRetention() {
		return noRetention;
	}
	
	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return the startLine
	 */
	public int getStartLine() {
		return startLine;
	}

	/**
	 * @param startLine the startLine to set
	 */
	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	/**
	 * @return the endLine
	 */
	public int getEndLine() {
		return endLine;
	}
	
	public void setRetentionSupplySet(DVTUPFSupplySet retentionSupplySet) {
		
	}

	public void setPowerNet(DVTPFSupplyNetInfo supplyNet) {
		
		
	}

	public void setGroundNet(DVTPFSupplyNetInfo groundNet) {
		
	}

	public void setRetentionCondition(String retentionCondition) {
		
	}

	public void setSaveCondition(String saveCondition) {
		
	}

	public void setRestoreCondition(String restoreCondition) {
		
	}

	public void setAssertRMutex(RetentionSignal assertRMutex) {
		
	}

	public void setAssertSMutex(RetentionSignal assertSMutex) {
		
	}

	public void setAssertRSMutex(RetentionSignal assertRSMutex) {
		
	}
	public void setUseRetentionAsPrimary() {
		
	}

	public void setRetentionSupplyCorruption(RetentionParameters retentionSupplyCorruption) {
		
	}

	public void setSaveRestoreCorruptionOption(RetentionParameters saveRestoreCorruptionOption) {
		
	}
	public void addInstance(ElementPath instanceFullPath) {
		
		
	}

	public void setRequired(boolean required) {
		
	}
	
	public void setSaveEdge(String saveEdge) {
		
	}

	public void setRestoreEdge(String restoreEdge) {
		
	}

	public void setSaveLevel(String saveLevel) {
		
	}

	public void setRestoreLevel(String restoreLevel) {
		
	
	}

	public void seTargetType(TargetType targetType) {
		
	}

	public void setSecondaryDomain(DVTPFInfo secondaryPD) {
		
		
	}

	public void setUseSecondary() {
		
	}

	public void setResetControl() {
		
	}

	public void setUseModel() {
		
	}

	public void setMappedPort(HashMap<String, String> mappedPorts) {
		
	}
	
	/**
	 * All three fields are set only in the constructor and have no setters.
	 */
	public static class RetentionSignal {
		
		private IRfFieldElement signal;
		private DVTPFRetentionCellInfo.ActiveState level;
		private SIGNAL_TYPE type;

		public RetentionSignal(IRfFieldElement signal,DVTPFRetentionCellInfo.ActiveState level, SIGNAL_TYPE type) {
			super();
			this.signal = signal;
			this.level = level;
			this.type = type;
		}

		/**
		 * @return the signal
		 */
		public IRfFieldElement getSignal() {
			return signal;
		}

		/**
		 * @return the level
		 */
		public DVTPFRetentionCellInfo.ActiveState getLevel() {
			return level;
		}

		/**
		 * @return the type
		 */
		public SIGNAL_TYPE getType() {
			return type;
		}
	}

	public void setSignal(IRfNamedElement signal, DVTPFRetentionCellInfo.ActiveState level, SIGNAL_TYPE type) {
		
	}
}
