package ro.evvono.dvt.power.format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplyNetInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplyPortInfo;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Holds what one power domain records from a power file: its name, source location, display
 * colours, member instances, boundary instances and the rules and strategies that apply to it.
 */
public class DVTPFInfo {
	
	private List<String> cpfMappedPDLabels;
	private String powerDomainName;
	private String filePath;
	private int startLine;
	private int endLine;
	private RGB powerDomainBgRGB;
	private RGB powerDomainFgRGB;
	
	private DVTPFSupplyPortInfo primaryPowerSupply;
	private DVTPFSupplyPortInfo primaryGroundSupply;
	
	/**
	 * The list of the instances that are defined in this power domain
	 */
	private Set<ElementPath> instances;
	/**
	 * The list of the instances that are defined in an upper power domain but they also interact with this one.
	 */
	private Set<ElementPath> upperBoundaryInstances;
	/**
	 * The list of the instances that are defined in this power domain and also interact with a lower power domain
	 */
	private Set<ElementPath> lowerBoundaryInstances;
	/**
	 * Map between all the elements in the design that need retention in this power domain and the retention rules
	 * names
	 */
	private Map<ElementPath, String> retentionRulesByElements;
	/**
	 * Map between all the elements in the design that need isolation in this power domain and the isolation
	 * strategies names
	 */
	private Map<ElementPath, String> isolationStrategiesByElements;
	/**
	 * The retention rules defined in this power domain mapped by their name
	 */
	private Map<String, DVTPFRetentionRuleInfo> retentionRulesByName;
	/**
	 * The isolation strategies defined in this power domain mapped by their name
	 */
	private Map<String, DVTPFIsolationStrategyInfo> isolationStrategiesByName;
	/**
	 * The list of liberty models defined for this particular power domain
	 */
	private Map<String, DVTPFLibModelInfo> libModelsByName;

	/**
	 * The shutoff port/condition that can be used for this specific power domain
	 */
	private DVTPFSupplyPortInfo cpfShutOffPort;


	/**
	 * Get the PD label if this PD is mapped to another one in a CPF.
	 */
	public String getMappedDomainLabel(){
		// With labels "A" and "B" this returns "A\nB". Returns "" when no CPF label was ever
		// added, so getFullLabel then ends with a trailing newline.
		if (cpfMappedPDLabels != null && !cpfMappedPDLabels.isEmpty()){
			return DVTStringUtil.join(cpfMappedPDLabels, "\n");
		}
		return "";
	}

	public boolean hasMappedDomains() {
		if (cpfMappedPDLabels != null && !cpfMappedPDLabels.isEmpty()){
			return true;
		}
		return false;
	}

	/**
	 * Name first, then the mapped labels on the following lines. A domain "PD1" mapped to "X"
	 * yields "PD1\nX".
	 */
	public String getFullLabel(){
		return powerDomainName + "\n" + getMappedDomainLabel();
	}

	public void setCpfShutoffPort(DVTPFSupplyPortInfo shutOffPort) {
		this.cpfShutOffPort = shutOffPort;
	}

	public DVTPFSupplyPortInfo getCpfShutoffPort() {
		return cpfShutOffPort;
	}

	/**
	 * A domain has a shutoff condition only when setCpfShutoffPort was given a non-null port.
	 */
	public boolean hasCpfShutoffCondition() {
		if (getCpfShutoffPort() != null){
			return true;
		}
		return false;
	}

	public DVTPFRetentionRuleInfo getRetentionRuleByName(String name){
		return retentionRulesByName.get(name);
	}

	/**
	 * Keyed by rule name, so a second rule with the same name replaces the first.
	 */
	public void addRetentionRule(DVTPFRetentionRuleInfo retentionRule) {
		retentionRulesByName.put(retentionRule.getRuleName(), retentionRule);
	}

	/**
	 * The null check re-creates the map if it is missing, although the constructor already builds
	 * it. A later rule for the same element overwrites the earlier one.
	 */
	public void addElementToRetention(ElementPath instance, String retentionRule) {
		if (retentionRulesByElements == null){
			retentionRulesByElements = new HashMap<>();
		}
		retentionRulesByElements.put(instance, retentionRule);
	}

	/**
	 * An existing model with this name is kept. The new mappedPorts are ignored then, so the first
	 * registration of a name decides its ports.
	 */
	public void addLibModelByName(String libModelName, Map<String, String> mappedPorts) {
		DVTPFLibModelInfo dvtpfLibModelInfo = libModelsByName.get(libModelName);
		if (dvtpfLibModelInfo == null){
			dvtpfLibModelInfo = new DVTPFLibModelInfo(libModelName, mappedPorts);
		}
		
		libModelsByName.put(libModelName, dvtpfLibModelInfo);
	}
	

	public DVTPFIsolationStrategyInfo getIsolationStrategyByName(String name){
		return isolationStrategiesByName.get(name);
	}

	/**
	 * Keyed by strategy name, so a later strategy with the same name replaces the earlier one.
	 */
	public void addIsolationStrategy(DVTPFIsolationStrategyInfo strategy) {
		isolationStrategiesByName.put(strategy.getStrategyName(), strategy);
	}

	/**
	 * Each element keeps only the last strategy name given for it.
	 */
	public void addElementToIsolation(ElementPath instance, String isolationStrategy) {
		if (isolationStrategiesByElements == null){
			isolationStrategiesByElements = new HashMap<>();
		}
		isolationStrategiesByElements.put(instance, isolationStrategy);
	}

	public void addUpperBoundaryInstance(ElementPath instancePath) {
		upperBoundaryInstances.add(instancePath);
	}

	public boolean isUpperBoundaryInstance(ElementPath instancePath) {
		return upperBoundaryInstances.contains(instancePath);
	}

	public void addLowerBoundaryInstance(ElementPath instancePath) {
		lowerBoundaryInstances.add(instancePath);
	}

	public boolean isLowerBoundaryInstance(ElementPath instancePath) {
		return lowerBoundaryInstances.contains(instancePath);
	}

	/**
	 * Returns the live set, so callers that change it change this domain.
	 */
	public Set<ElementPath> getUpperBoundaryInstances() {
		return upperBoundaryInstances;
	}

	public Set<ElementPath> getLowerBoundaryInstances() {
		return lowerBoundaryInstances;
	}
	
	/**
	 * Returns null both when the element has no strategy and when the map is missing.
	 */
	public String getIsolationStrategyByElement(ElementPath portPath) {
		if (isolationStrategiesByElements == null){
			return null;
		}
		return isolationStrategiesByElements.get(portPath);
	}
	
	public String getRetentionRuleByElement(ElementPath portPath) {
		if (retentionRulesByElements == null){
			return null;
		}
		return retentionRulesByElements.get(portPath);
	}

	public void addInstance(ElementPath instanceFullPath) {
		instances.add(instanceFullPath);
	}

	/**
	 * Returns the live set, in insertion order because it is a LinkedHashSet.
	 */
	public Set<ElementPath> getInstances() {
		return instances;
	}

	public boolean hasIsolationStrategy() {
		return !isolationStrategiesByName.isEmpty();
	}

	public boolean hasRetentionRules() {
		return !retentionRulesByName.isEmpty();
	}


	/**
	 * All collections are created here, so the add/get methods that skip a null check depend on
	 * this constructor. Only instances keeps insertion order.
	 */
	public DVTPFInfo(String powerDomainName, String path, int startLine, int endLine, RGB powerDomainBgRGB, RGB  powerDomainFgRGB) {
		this.powerDomainName = powerDomainName;
		this.filePath = path;
		this.startLine = startLine;
		this.endLine = endLine;
		this.powerDomainBgRGB = powerDomainBgRGB;
		this.powerDomainFgRGB = powerDomainFgRGB;
		instances = new LinkedHashSet<>();
		upperBoundaryInstances = new HashSet<>();
		lowerBoundaryInstances = new HashSet<>();
		retentionRulesByName = new HashMap<>();
		libModelsByName = new HashMap<>();
		isolationStrategiesByName = new HashMap<>();
		retentionRulesByElements = new HashMap<>();
		isolationStrategiesByElements = new HashMap<>();
	}

	public String getPowerDomainName() {
		return powerDomainName;
	}

	public RGB getPowerDomainBgRGB() {
		return powerDomainBgRGB;
	}
	
	public RGB getPowerDomainFgRGB(){
		return powerDomainFgRGB;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getEndLine() {
		return endLine;
	}
	
	
	
	/**
	 * This base class always reports no supply ports or nets. The UPF types appear in the
	 * signatures only.
	 */
	public Collection<DVTUPFSupplyPortInfo> getSupplyPorts() {
		return Collections.emptyList();
	}

	public Collection<DVTUPFSupplyNetInfo> getSuppyNets() {
		return Collections.emptyList();
	}

	public DVTPFSupplyPortInfo getPrimaryGroundSupply() {
		return primaryGroundSupply;
	}

	public void setPrimaryGroundSupply(DVTPFSupplyPortInfo primaryGroundSupply) {
		this.primaryGroundSupply = primaryGroundSupply;
	}

	public DVTPFSupplyPortInfo getPrimaryPowerSupply() {
		return primaryPowerSupply;
	}

	public void setPrimaryPowerSupply(DVTPFSupplyPortInfo primaryPowerSupply) {
		this.primaryPowerSupply = primaryPowerSupply;
	}

	public void setName(String name) {
		this.powerDomainName = name;		
	}
	
	/**
	 * Labels are appended in call order and duplicates are kept; getMappedDomainLabel joins them
	 * in that order.
	 */
	public void addMappedCPFPdLabel(String label){
		if (cpfMappedPDLabels == null) {
			cpfMappedPDLabels = new ArrayList<>();
		}
		cpfMappedPDLabels.add(label);		
	}

	/**
	 * Returns a sorted copy of the names; changing it does not affect this domain.
	 */
	public Set<String> getRetentionRules(){
		return new TreeSet<> (retentionRulesByName.keySet());
	}
	
	public Set<String> getIsolationStategies(){
		return new TreeSet<> (isolationStrategiesByName.keySet());
	}
}
