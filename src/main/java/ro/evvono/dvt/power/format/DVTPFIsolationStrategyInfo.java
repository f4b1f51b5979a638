package ro.evvono.dvt.power.format;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplySet;

/**
 * Records one isolation strategy of a domain: the elements it covers, its isolation signals and
 * its CPF controls. Many of the setters keep nothing.
 */
public class DVTPFIsolationStrategyInfo {

	public DVTPFIsolationStrategyInfo(String strategyName, String domainName, String fileName, int startLine, int endLine) {
		this.strategyName = strategyName;
		this.domainName = domainName;
		this.filePath = fileName;
		this.startLine = startLine;
		this.endLine = endLine;
		// A TreeMap with natural ordering, so ElementPath must be comparable; its values stay null
		// because mapIsolationCells stores nothing.
		this.elementPaths = new TreeMap<>();
		this.isolationSignals = new HashMap<>();
		this.isolationControl = new EnumMap<>(CPFControlType.class);
		this.forceIsolation = false;
		this.noIsolation = false;
	}

	/**
	 * Adding the same path twice keeps a single entry.
	 */
	public void addElement(ElementPath fullPath) {
		elementPaths.put(fullPath, null);
	}
	
	/**
	 * Returns a new set sorted with ELEMENT_PATH_COMPARATOR, which can order paths differently
	 * from the map's own natural order.
	 */
	public TreeSet<ElementPath> getElements(){
		TreeSet<ElementPath> result = new TreeSet<>(DVTPFCommand.ELEMENT_PATH_COMPARATOR);
		result.addAll(elementPaths.keySet());
		return result;
	}

	public void mapIsolationCells(ElementPath element, Set<DVTPFIsolationCellInfo> cellsInfo) {
		
	}

	/**
	 * Removing a path that was never added does nothing.
	 */
	public void excludeElement(ElementPath fullPath) {
		elementPaths.remove(fullPath);
	}
	
	/** The isolation strategy name */
	private String strategyName;
	/** The domain name where the strategy is applied to */
	private String domainName;
	/** The path of the file where the strategy is defined*/
	private String filePath;
	/** The line from the file where the strategy starts */
	private int startLine;
	/** The line from the file where the strategy end */
	private int endLine;
	/** The list of all instance, port, net, pin to where the strategy is apply */
	private Map<ElementPath, Set<DVTPFIsolationCellInfo>> elementPaths;
	/** The list of all isolation signals*/
	private Map<ElementPath, UPFIsolationSense> isolationSignals;
	/** True if the no_isolation option is set, otherwise false*/
	private boolean noIsolation;
	/** Specify the value of the isolated net when the isolation condition is activated */
	private String clampValue;
	/** True if the force_isolate is set, otherwise false*/
	private boolean forceIsolation;
	/** Holds all different types of controls for the CPF */
	private Map<CPFControlType, String> isolationControl;
	
	public enum UPFPortDirection{
		INPUTS, OUTPUTS, BOTH
	}

	public enum UPFIsolationSense{
		HIGH, LOW
	}

	public enum UPFIsolationLocation{
		SELF, OTHER, PARENT, FANOUT
	}
	
	public enum UPFBoundary{
		LOWER, UPPER, BOTH
	}

	public enum UPFAppliesToClampValue{
		ZERO, ONE, ANY, Z, LATCH, NONE
	};
	
	public enum CPFValidLocation{
		FROM, TO, PARENT, SELF, AUTOMATIC, ANY
	}
	
	public enum CPFIsolationTarget{
		FROM, TO
	}
	
	public enum CPFControlType{
		SYNC_ENABLE, SET, RESET
	}
	
	public enum CPFClampValue{
		HIGH, LOW, HOLD, TRISTATE
	}
	
	public String getStrategyName() {
		return strategyName;
	}

	public void setSource(String source) {
		
	}

	public void setSink(String sink) {
		
	}

	public void setDiffSupplyOnly(boolean diffSupplyOnly) {
		
	}

	public void setUseEquivalence(boolean useEquivalence) {
		
	}

	public void addIsolationSupply(DVTUPFSupplySet supplySet) {
		
	}

	public void setNoIsolation() {
		noIsolation = true;
	}
	
	/**
	 * @return the noIsolation
	 */
	public boolean isNoIsolation() {
		return noIsolation;
	}

	/**
	 * @return the forceIsolation
	 */
	public boolean isForceIsolation() {
		return forceIsolation;
	}

	/**
	 * This has no effect, so isForceIsolation always returns false.
	 */
	public void setForceIsolation() {
		
	}

	public void setLocation(UPFIsolationLocation location) {
		
	}

	public void addInstance(ElementPath instanceFullPath, String port) {
		
	}

	public void setPowerNet(DVTPFSupplyNetInfo supplyNet) {
		
	}

	public void setGroundNet(DVTPFSupplyNetInfo groundNet) {
		
	}

	public String getDomainName() {
		return domainName;
	}

	public void setNamePrefix(String namePrefix) {
		
	}

	public void setNameSufix(String nameSufix) {
		
	}

	public void setClampValue(String clampValue) {
		this.clampValue = clampValue;
	}

	/**
	 * @return the clampValue
	 */
	public String getClampValue() {
		return clampValue;
	}

	/**
	 * @throws IllegalArgumentException  Thrown if the signal was already specified
	 */
	public void addIsolationSignal(ElementPath signalFullPath, UPFIsolationSense isolationSense) throws IllegalArgumentException {
		// A repeated signal is rejected even when the sense is the same, and the first sense is
		// kept.
		if (isolationSignals.containsKey(signalFullPath)){
			throw new IllegalArgumentException("Signal ''" + signalFullPath + "'' already specified in '-isolation_signal' agument list");
		}
		isolationSignals.put(signalFullPath, isolationSense);
	}

	public void setSecondaryDomain(DVTPFInfo secondaryPD) {
		
	}


	public void setNoCondition() {
		
	}

	public void setTarget(CPFIsolationTarget target) {
		
	}

	public void setIsolationCondition(String isolationCondition) {
		
	}

	/**
	 * Thrown IllegalArgumentException if the control type was already specified
	 */
	public void addIsolationControl(CPFControlType convertedType, String expr) {
		// Each control type may be given only once per strategy. The EnumMap allows at most the
		// three CPFControlType keys.
		if (isolationControl.containsKey(convertedType)){
			throw new IllegalArgumentException("Control type ''" + convertedType + "'' already specified in '-isolation_control' agument list");
		}
		isolationControl.put(convertedType, expr);
	}

	public void setUseModel() {
		
	}

	public void setMappedPort(HashMap<String, String> mappedPorts) {
		
	}

	public void setOpenSourcePinsOnly() {
		
	}

	public void setWithinHierarchyInstance(String withinHierarchyInstance) {
		
	}

	public void setCPFLocation(CPFValidLocation location) {
		
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getStartLine() {
		return startLine;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public int getEndLine() {
		return endLine;
	}

}
