/*
 * Holds the state built while a UPF or CPF power format file tree is parsed. Commands collected
 * from the parsed files are run by executeAllCommands, and their effects fill maps of power
 * domains, supply nets, ports, switches, supply sets, retention and isolation data and macro
 * models. Instances are mapped to a domain name under a "/"-joined path, and lookups for tooltips
 * and colors go from instance path to domain name to DVTPFInfo. Scopes and format versions are
 * deques used as stacks: add or set pushes, get peeks at the current entry, pop leaves it. clear()
 * always resets the instance and color maps, but resets commands and parsed files only on a full
 * build.
 */
package ro.evvono.dvt.power.format;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.DVTPowerFormatKind;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.power.format.cpf.DVTCPFMacroModel;
import ro.evvono.dvt.power.format.cpf.DVTCPFSupplyPortInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFPowerSwitchInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplyPortInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplySet;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.IDVTTclExecCommand;

public class DVTPFModel {

	/**
	 * Instance path, always joined with "/" whatever hierarchySeparator is, mapped to its power
	 * domain name; a later addInstanceToPD for the same path replaces the domain.
	 */
	private Map<String, String>					powerDomainsByInstances;
	/**
	 * Same "/" keys as powerDomainsByInstances; after the commands run, every key found here is
	 * removed from that map.
	 */
	private Map<String, String>					powerDomainsByExcludedInstances;
	private Map<String, RGB[]>					powerDomainsByColor;

	/**
	 * Filled by addPfCommand and run in insertion order by executeAllCommands.
	 */
	private List<IDVTTclExecCommand>			allPFCommands;

	/**
	 * Keeps every added entry, duplicates included; the root file is the first entry after
	 * construction.
	 */
	private List<DVTPFParsedFiles>				pfParsedFiles;
	/**
	 * Included paths of pfParsedFiles; the linked set drops duplicates but keeps first-insertion
	 * order.
	 */
	private Set<String>							pfParsedFilePaths;

	/** All the information on power domains, by name */
	private Map<String, DVTPFInfo>				powerDomainInfoByName;

	/** All the supply nets declared. Used for resolving nets */
	private Map<String, DVTPFSupplyNetInfo>		allSupplyNetsbyName;
	/** All explicitly declared supply ports */
	private Map<String, DVTPFSupplyPortInfo>	allExplicitlyDeclaredPortsbyName;

	/** All implicitly declared supply ports */
	private Map<String, DVTPFSupplyPortInfo>	allImplicitlyDeclaredPortsbyName;

	/**
	 * Net name mapped to port copies, each tagged with a domain name; getPortConnectionForNetName
	 * reads them in insertion order.
	 */
	private Map<String, List<DVTPFSupplyPortInfo>>	netConnections;

	/** The retention cells */
	private Map<String, DVTPFRetentionCellInfo>			retentionCellByName;
	/**
	 * Cell type mapped to the cells of that type; the set drops a cell already added under the
	 * same type.
	 */
	private Map<String, Set<DVTPFRetentionCellInfo>>	retentionCellsByType;

	/** The isolation cells */
	private Map<String, DVTPFIsolationCellInfo>	isolationCellByName;

	/** The interface cells */
	private Map<String, DVTPFInterfaceCellInfo>	interfaceCellsByName;

	/** Power Switch info */
	private Map<String, DVTUPFPowerSwitchInfo>	allPowerSwitches;
	/** Supply sets info */
	private Map<String, DVTUPFSupplySet>		allSupplySets;

	/** Retention list info */
	private Map<String, DVTPFRetentionListInfo>	retentionListByName;

	/** Base domains and their child domains */
	private Map<String, List<String>>			baseDomains;

	/** CPF retention rules info **/
	private Map<String, DVTPFRetentionRuleInfo>	retentionRulesByName;

	/** CPF isolation strategies */
	private Map<String, DVTPFIsolationStrategyInfo>	isolationStrategiesByName;

	/** CPF Macro Models */
	private String								macroModel;
	/**
	 * Keyed by macro model name; the first model added under a name is kept and later ones are
	 * ignored.
	 */
	private Map<String, DVTCPFMacroModel>		macroModels;

	/**
	 * The top entry is the current UPF version; v1_0 is pushed at construction.
	 */
	private Deque<UPFVersionType>				upfVersions;

	protected String							rootPfFile;

	/**
	 * The top entry is the current CPF version; v1_0 is pushed at construction.
	 */
	private Deque<CPFVersionType>				cpfVersions;

	/**
	 * The top design for this power format model.
	 */
	private IRfDesignElement					topDesign;

	/**
	 * Keeps all the scopes till now. The last scope is always the current one.
	 */
	private Deque<ElementPath>					scopes;

	/** The current hierarchy separator associated with the power format */
	private String								hierarchySeparator;

	/**
	 * The current parsed pf file. Might be the root (top) or any included file
	 */
	private String								currentParsedPfFile;

	/**
	 * Chooses the hierarchy separator and decides whether executeAllCommands runs the CPF
	 * resolution steps.
	 */
	private DVTPowerFormatKind					pfKind;

	/** The current build kind */
	private int									buildKind;

	/**
	 * The constructor's copy of the tops, with nulls dropped and VHDL architectures replaced by
	 * their entities.
	 */
	private List<IRfDesignElement>				allTops;

	/**
	 * Field order matters here: pfKind and the three deques must exist before initDefaultElements,
	 * which reads pfKind for the separator and pushes onto the deques.
	 */
	public DVTPFModel(String pfFilePath, List<IRfDesignElement> allTops, DVTPowerFormatKind kind,
	        int buildKind) {
		this.rootPfFile = pfFilePath;
		this.currentParsedPfFile = pfFilePath;

		this.allTops = new ArrayList<IRfDesignElement>();
		for (IRfDesignElement top : allTops) {
			if (top == null) {
				continue;
			}

			// An architecture is swapped for its entity, so an architecture and its entity name
			// the same top.
			if (top.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
				top = ((IRfBlockElement)top).getEntity();
			}
			this.allTops.add(top);
		}

		this.pfKind = kind;
		this.buildKind = buildKind;

		scopes = new ArrayDeque<ElementPath>();
		upfVersions = new ArrayDeque<UPFVersionType>();
		cpfVersions = new ArrayDeque<CPFVersionType>();
		initDefaultElements();
	}

	/**
	 * Creates the empty maps, registers the root file as the first parsed file, picks the
	 * separator and seeds both version stacks. It then makes the first top the top design and
	 * pushes its name as the initial scope. It returns early, leaving topDesign null and no scope
	 * pushed, when there are no tops, the first one is null or dirty, or its name gives an empty
	 * path.
	 */
	private void initDefaultElements() {
		powerDomainsByInstances = new HashMap<String, String>();
		powerDomainsByColor = new HashMap<String, RGB[]>();
		powerDomainsByExcludedInstances = new HashMap<String, String>();
		pfParsedFiles = new ArrayList<DVTPFParsedFiles>();
		allPFCommands = new ArrayList<IDVTTclExecCommand>();
		pfParsedFilePaths = new LinkedHashSet<String>();
		allExplicitlyDeclaredPortsbyName = new HashMap<String, DVTPFSupplyPortInfo>();
		allImplicitlyDeclaredPortsbyName = new HashMap<String, DVTPFSupplyPortInfo>();

		allSupplyNetsbyName = new HashMap<String, DVTPFSupplyNetInfo>();

		allPowerSwitches = new HashMap<String, DVTUPFPowerSwitchInfo>();

		powerDomainInfoByName = new HashMap<String, DVTPFInfo>();

		baseDomains = new HashMap<String, List<String>>();

		macroModels = new HashMap<String, DVTCPFMacroModel>();

		allSupplySets = new HashMap<String, DVTUPFSupplySet>();

		netConnections = new HashMap<String, List<DVTPFSupplyPortInfo>>();

		retentionRulesByName = new HashMap<String, DVTPFRetentionRuleInfo>();

		retentionListByName = new HashMap<String, DVTPFRetentionListInfo>();

		retentionCellByName = new HashMap<String, DVTPFRetentionCellInfo>();

		retentionCellsByType = new HashMap<String, Set<DVTPFRetentionCellInfo>>();

		isolationStrategiesByName = new HashMap<String, DVTPFIsolationStrategyInfo>();

		isolationCellByName = new HashMap<String, DVTPFIsolationCellInfo>();

		interfaceCellsByName = new HashMap<String, DVTPFInterfaceCellInfo>();

		// Add the current root as the first parsed pf file
		DVTPFParsedFiles pfParsedFile = new DVTPFParsedFiles();

		pfParsedFile.included = rootPfFile;

		pfParsedFiles.add(pfParsedFile);
		pfParsedFilePaths.add(rootPfFile);

		// UPF gives "/" and CPF gives "."; this relies on pfKind being assigned before this method
		// is called.
		hierarchySeparator = getSeparator(pfKind);

		upfVersions.push(UPFVersionType.v1_0);
		cpfVersions.push(CPFVersionType.v1_0);

		// This is the list the constructor filled, so null tops were already skipped.
		List<IRfDesignElement> designTops = allTops;

		if (designTops == null || designTops.isEmpty()) {
			DVTLogger.INSTANCE.logDebug("POWER FORMAT: No design top selected!");
			return;
		}

		IRfDesignElement firstDesign = designTops.get(0);

		if (firstDesign == null) {
			DVTLogger.INSTANCE.logDebug("Power Format: Current design is null!");
			return;
		}

		if (firstDesign.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
			firstDesign = ((IRfBlockElement)firstDesign).getEntity();
		}

		// A dirty top leaves topDesign null, so getScope and getProject return null afterwards.
		if (firstDesign.isDirtyElement()) {
			return;
		}

		topDesign = firstDesign;

		// The top's name is split on the separator of the format, for example "." for CPF.
		ElementPath currentScope = ElementPath.from(topDesign.getName(), hierarchySeparator);

		if (currentScope == null || currentScope.isEmpty()) {
			DVTLogger.INSTANCE.logDebug("Power Format: Current scope is null!");
			return;
		}

		// Add the current design as the initial scope
		scopes.push(currentScope);
	}

	/**
	 * Returns null when no scope was ever pushed, as after an early return from
	 * initDefaultElements.
	 */
	public ElementPath getScope() {
		if (scopes.isEmpty()) {
			return null;
		}

		return scopes.peek();
	}

	/**
	 * An empty deque is left alone, because ArrayDeque.pop would throw NoSuchElementException.
	 */
	public void popScope() {
		if (scopes.isEmpty()) {
			return;
		}

		scopes.pop();
	}

	/**
	 * The map is created lazily; a repeated domain name replaces its earlier colors.
	 */
	public void addPowerDomainColor(String powerDomainName, RGB[] powerDomainColors) {
		if (powerDomainsByColor == null) {
			powerDomainsByColor = new HashMap<String, RGB[]>();
		}
		powerDomainsByColor.put(powerDomainName, powerDomainColors);
	}

	public void addInstanceToPD(ElementPath instance, String pdName) {
		if (powerDomainsByInstances == null) {
			powerDomainsByInstances = new HashMap<String, String>();
		}
		// The key is always built with "/" so that every lookup can use the same form.
		powerDomainsByInstances.put(instance.toString("/"), pdName);
	}

	public void addExcludedInstance(ElementPath excludedInstance, String pdName) {
		if (powerDomainsByExcludedInstances == null) {
			powerDomainsByExcludedInstances = new HashMap<String, String>();
		}
		powerDomainsByExcludedInstances.put(excludedInstance.toString("/"), pdName);
	}

	public void addPfCommand(IDVTTclExecCommand pfCommand) {
		if (allPFCommands == null) {
			allPFCommands = new ArrayList<IDVTTclExecCommand>();
		}
		allPFCommands.add(pfCommand);
	}

	/**
	 * Returns the live list, so callers see later additions; when the field is null, a fresh empty
	 * list is returned and not stored.
	 */
	public List<IDVTTclExecCommand> getPfCommands() {
		if (allPFCommands == null) {
			return new ArrayList<IDVTTclExecCommand>();
		}
		return allPFCommands;
	}

	/**
	 * Scans every mapped instance path whose last segment equals name and formats each match as
	 * the path padded to 50 characters followed by the domain in brackets. For example,
	 * "top/u_core/u_alu" in PD_A with name "u_alu" gives that path padded to 50 columns, then "
	 * [PD_A]". It returns null, not an empty list, when there is no mapping or no match.
	 */
	public List<String> getAllPDForInstance(String name) {
		if (powerDomainsByInstances == null || powerDomainsByInstances.isEmpty()) {
			return null;
		}

		List<String> result = new ArrayList<String>();

		for (String elem : powerDomainsByInstances.keySet()) {
			// Path.fromPortableString splits on "/", which matches how the keys are built.
			IPath elemPath = Path.fromPortableString(elem);
			if (elem == null) {
				continue;
			}

			String lastSegment = elemPath.lastSegment();
			if (lastSegment != null && lastSegment.equals(name)) {
				// Entries whose domain name has no registered DVTPFInfo are skipped.
				DVTPFInfo dvtupfInfo = getPDInfoForInstance(elem);

				if (dvtupfInfo == null) {
					continue;
				}

				result.add(new StringBuilder(String.format("%1$-50s", elem)).append(" [")
				        .append(dvtupfInfo.getPowerDomainName()).append("]").toString());
			}

		}

		return result.isEmpty() ? null : result;
	}

	public DVTPFInfo getPDInfoForInstance(ElementPath path) {
		if (path == null) {
			return null;
		}
		return getPDInfoForInstance(path.toString("/"));
	}

	/**
	 * Two-step lookup: the "/" path gives a domain name, and that name gives the domain info from
	 * powerDomainInfoByName.
	 */
	public DVTPFInfo getPDInfoForInstance(String path) {
		if (powerDomainsByInstances == null) {
			return null;
		}

		String pdName = powerDomainsByInstances.get(path);

		if (pdName == null) {
			return null;
		}

		return powerDomainInfoByName.get(pdName);
	}

	/**
	 * Builds a one-entry list such as "[PD : PD_A] " followed by the "/" path padded to 50
	 * characters; returns null when the path has no domain.
	 */
	public List<String> getPDForPathTooltip(ElementPath path) {
		if (powerDomainsByInstances == null || powerDomainsByInstances.isEmpty()) {
			return null;
		}

		List<String> result = new ArrayList<String>();

		DVTPFInfo dvtupfInfo = getPDInfoForInstance(path);

		if (dvtupfInfo == null) {
			return null;
		}

		result.add(String.format(
		        new StringBuilder("[PD : ").append(dvtupfInfo.getPowerDomainName()).append("] ")
		                .append("%1$-50s").toString(), path.toString("/")));

		return result;
	}

	public String getPDNameForPath(ElementPath pathToTop) {
		if (pathToTop == null) {
			return null;
		}

		DVTPFInfo upfInfo = getPDInfoForInstance(pathToTop);

		if (upfInfo == null) {
			return null;
		}

		return upfInfo.getPowerDomainName();
	}

	/**
	 * An empty "/" string ends the lookup early with null; otherwise the background color comes
	 * from the domain info.
	 */
	public RGB getPDBgRGBForPath(ElementPath pathToTop) {
		if (pathToTop == null) {
			return null;
		}

		String pathString = pathToTop.toString("/");

		if (pathString == null || pathString.isEmpty()) {
			return null;
		}

		DVTPFInfo upfInfo = getPDInfoForInstance(pathToTop);

		if (upfInfo == null) {
			return null;
		}

		return upfInfo.getPowerDomainBgRGB();
	}

	public String getPfFilePath() {
		return rootPfFile;
	}

	public List<IRfDesignElement> getAllTops() {
		return allTops;
	}

	public String getHierarchySeparator() {
		return hierarchySeparator;
	}

	/**
	 * Affects only later addScope calls; keys of the instance maps stay "/"-joined.
	 */
	public void setHierarchySeparator(String hierarchySeparator) {
		this.hierarchySeparator = hierarchySeparator;
	}

	public RGB[] getPowerDomainColor(String powerDomainName) {
		if (powerDomainsByColor == null || powerDomainsByColor.isEmpty()) {
			return null;
		}

		return powerDomainsByColor.get(powerDomainName);
	}

	/**
	 * Returns the live key set, creating the map first if needed, so removing through it drops
	 * exclusions.
	 */
	public Set<String> getExcludedInstances() {
		if (powerDomainsByExcludedInstances == null) {
			powerDomainsByExcludedInstances = new HashMap<String, String>();
		}

		return powerDomainsByExcludedInstances.keySet();
	}

	/**
	 * The name must be in the "/"-joined form used as the key, or nothing is removed.
	 */
	public void removeInstanceFromPD(String instanceName) {
		if (powerDomainsByInstances == null) {
			return;
		}
		powerDomainsByInstances.remove(instanceName);
	}

	public boolean isInstanceInPD(ElementPath instance) {
		if (powerDomainsByInstances == null) {
			return false;
		}

		return powerDomainsByInstances.containsKey(instance.toString("/"));
	}

	public boolean hasPowerDomains() {
		if (powerDomainsByInstances == null || powerDomainsByInstances.keySet().isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * The instance, color and exclusion maps are always emptied, and the commands and parsed file
	 * lists only on a full build, so an incremental build keeps them for re-execution. Domain
	 * info, nets, ports and cells are not touched here. After a full-build clear the parsed file
	 * list is empty; the root entry is not added back by this method.
	 */
	public void clear() {
		if (powerDomainsByInstances != null) {
			powerDomainsByInstances.clear();
		} else {
			powerDomainsByInstances = new HashMap<String, String>();
		}

		if (powerDomainsByColor != null) {
			powerDomainsByColor.clear();
		} else {
			powerDomainsByColor = new HashMap<String, RGB[]>();
		}

		if (powerDomainsByExcludedInstances != null) {
			powerDomainsByExcludedInstances.clear();
		} else {
			powerDomainsByExcludedInstances = new HashMap<String, String>();
		}

		// Clear the pf commands only for a full build
		if (getBuildKind() != IncrementalProjectBuilder.FULL_BUILD) {
			return;
		}

		if (allPFCommands != null) {
			allPFCommands.clear();
		} else {
			allPFCommands = new ArrayList<IDVTTclExecCommand>();
		}

		if (pfParsedFiles != null) {
			pfParsedFiles.clear();
		} else {
			pfParsedFiles = new ArrayList<DVTPFParsedFiles>();
		}
		// Also clear the parsed pf files
		if (pfParsedFilePaths != null) {
			pfParsedFilePaths.clear();
		} else {
			pfParsedFilePaths = new LinkedHashSet<String>();
		}
	}

	/**
	 * Returns the live list; the empty list is only for a null field.
	 */
	public List<DVTPFParsedFiles> getAllParsedPfFiles() {
		if (pfParsedFiles == null) {
			return Collections.emptyList();
		}
		return pfParsedFiles;
	}

	/**
	 * The caller gets a read-only view that still reflects later additions.
	 */
	public Set<String> getParsedPfFileSet() {
		if (pfParsedFilePaths == null) {
			return Collections.emptySet();
		}
		return Collections.unmodifiableSet(pfParsedFilePaths);
	}

	/**
	 * Both collections are updated together; a path already in the set is still appended again to
	 * the list.
	 */
	public void addPfParsedFile(DVTPFParsedFiles pfParsedFile) {
		pfParsedFiles.add(pfParsedFile);
		pfParsedFilePaths.add(pfParsedFile.included);
	}

	/**
	 * Falls back to v1_0 when the stack is empty, though construction always pushes v1_0 first.
	 */
	public UPFVersionType getUPFVersion() {
		if (upfVersions.isEmpty()) {
			return UPFVersionType.v1_0;
		}

		return upfVersions.peek();
	}

	public CPFVersionType getCPFVersion() {
		if (cpfVersions.isEmpty()) {
			return CPFVersionType.v1_0;
		}

		return cpfVersions.peek();
	}

	/**
	 * Pushes rather than overwrites, so popUpfVersion can return to the version that was current
	 * before.
	 */
	public void setUpfVersion(UPFVersionType version) {
		upfVersions.push(version);
	}

	public void setCpfVersion(CPFVersionType version) {
		cpfVersions.push(version);
	}

	public void popUpfVersion() {
		if (upfVersions.isEmpty()) {
			return;
		}

		upfVersions.pop();
	}

	public IRfDesignElement getTopDesign() {
		return topDesign;
	}

	/**
	 * Normalizes an architecture to its entity, as the constructor does for every top.
	 */
	public void setTopDesign(IRfDesignElement topDesign) {
		if (topDesign != null && topDesign.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
			topDesign = ((IRfBlockElement)topDesign).getEntity();
		}
		this.topDesign = topDesign;
	}

	/**
	 * Generate block delimiters are rewritten for the current separator before the path becomes
	 * the current scope at the top of the stack.
	 */
	public void addScope(ElementPath scopePath) {
		scopePath = DVTPFUtils.replaceGenBlocksHierarchicalDelim(hierarchySeparator, scopePath);
		scopes.push(scopePath);
	}

	public DVTPowerFormatKind getPfKind() {
		return pfKind;
	}

	/**
	 * Any kind other than UPF or CPF falls back to "/".
	 */
	private String getSeparator(DVTPowerFormatKind kind) {
		switch (kind) {
			case UPF:
				return "/";
			case CPF:
				return ".";
			default:
				return "/";
		}
	}

	/**
	 * Executes all the collected commands, then drops the excluded instances and, for CPF,
	 * resolves the macro models and the base domain supplies.
	 */
	public void executeAllCommands() {
		// With no commands, the exclusion pass and the CPF resolution are skipped too.
		if (allPFCommands == null || allPFCommands.isEmpty()) {
			return;
		}

		// Commands run in the order they were added; their side effects fill the domain, net and
		// port maps of this model.
		for (IDVTTclExecCommand command : allPFCommands) {
			command.executeCommand();
		}

		// Exclude all previously added instances found out to be on the excluded list
		for (String excludedInstance : getExcludedInstances()) {
			if (!isInstanceInPD(ElementPath.from(excludedInstance, "/"))) {
				continue;
			}

			removeInstanceFromPD(excludedInstance);
		}

		// Macro models are resolved before base domain supplies are connected.
		if (getPfKind() == DVTPowerFormatKind.CPF) {
			resolveMacroModels();
			resolveCPFSupplyConnectionsBasedOnBaseDomains();
		}

	}

	/**
	 * Returns null when there is no top design or it has no reflection project.
	 */
	public IProject getProject() {
		if (topDesign == null) {
			return null;
		}

		if (topDesign.getRfProject() == null) {
			return null;
		}

		return topDesign.getRfProject().getProject();
	}

	public String getCurrentParsedPfFile() {
		return currentParsedPfFile;
	}

	public void setCurrentParsedPfFile(String currentParsedPfFile) {
		this.currentParsedPfFile = currentParsedPfFile;
	}

	public void setBuildKind(int buildKind) {
		this.buildKind = buildKind;
	}

	public int getBuildKind() {
		return buildKind;
	}

	/**
	 * Debug mode always reports; otherwise only a full build reports to the console.
	 */
	public boolean reportErrorsToConsole() {

		boolean isPfDebugEnabled = BuildConfigManager.isPfDebug(getProject());

		if (isPfDebugEnabled) {
			return true;
		}

		// Report to console only for a full build
		if (buildKind != IncrementalProjectBuilder.FULL_BUILD) {
			return false;
		}

		return true;
	}

	public DVTPFInfo getPDInfoForPDName(String pdName) {
		return powerDomainInfoByName.get(pdName);
	}

	public void addPfInfo(String pdName, DVTPFInfo info) {
		powerDomainInfoByName.put(pdName, info);
	}

	public Collection<DVTPFInfo> getAllPDInfo() {
		// A live view of the domain map values.
		return powerDomainInfoByName.values();
	}

	/**
	 * Keyed by net name; a second net with the same name replaces the first.
	 */
	public void addSupplyNet(DVTPFSupplyNetInfo supplyNetInfo) {
		if (supplyNetInfo == null) {
			return;
		}

		allSupplyNetsbyName.put(supplyNetInfo.getName(), supplyNetInfo);
	}

	public Collection<DVTPFSupplyNetInfo> getAllSupplyNetInfo() {
		if (allSupplyNetsbyName == null) {
			return Collections.emptySet();
		}

		return allSupplyNetsbyName.values();
	}

	public DVTPFSupplyNetInfo getSupplyNetInfo(String supplyNetName) {
		if (supplyNetName == null) {
			return null;
		}

		return allSupplyNetsbyName.get(supplyNetName);
	}

	public DVTUPFPowerSwitchInfo getPowerSwitchInfo(String powerSwitchName) {
		if (powerSwitchName == null) {
			return null;
		}

		return allPowerSwitches.get(powerSwitchName);
	}

	public Collection<DVTUPFPowerSwitchInfo> getPowerSwitchInfos() {
		if (allPowerSwitches == null) {
			return Collections.emptyList();
		}

		return allPowerSwitches.values();
	}

	/**
	 * Keyed by the port's net name, not by its port name.
	 */
	public void addExplicityCreatedSupplyPort(DVTPFSupplyPortInfo supplyPortInfo) {
		if (supplyPortInfo == null) {
			return;
		}

		allExplicitlyDeclaredPortsbyName.put(supplyPortInfo.getNetName(), supplyPortInfo);
	}

	public DVTPFSupplyPortInfo getExplicityCreatedSupplyPort(String name) {
		return allExplicitlyDeclaredPortsbyName.get(name);
	}

	public DVTPFSupplyPortInfo getImpltcitlyCreatedSupplyPort(String name) {
		return allImplicitlyDeclaredPortsbyName.get(name);
	}

	public void addImplicitSupplyPort(DVTPFSupplyPortInfo supplyPortInfo) {
		if (supplyPortInfo == null) {
			return;
		}

		allImplicitlyDeclaredPortsbyName.put(supplyPortInfo.getNetName(), supplyPortInfo);
	}

	public Collection<DVTPFSupplyPortInfo> getAllExplicitlyDeclaredPorts() {
		return allExplicitlyDeclaredPortsbyName.values();
	}

	/**
	 * Explicit ports are looked up first; the implicit map is consulted only when there is no
	 * explicit entry.
	 */
	public DVTPFSupplyPortInfo getSupplyPortInfo(String portName) {
		DVTPFSupplyPortInfo supplyPortInfo = allExplicitlyDeclaredPortsbyName.get(portName);
		if (supplyPortInfo == null) {
			return allImplicitlyDeclaredPortsbyName.get(portName);
		} else {
			return supplyPortInfo;
		}
	}

	public Collection<RGB[]> getColors() {
		return powerDomainsByColor.values();
	}

	public void addPowerSwitch(DVTUPFPowerSwitchInfo powerSwitchInfo) {
		if (powerSwitchInfo == null) {
			return;
		}

		allPowerSwitches.put(powerSwitchInfo.getName(), powerSwitchInfo);
	}

	/**
	 * Creates the child list on first use; the same child can be added more than once.
	 */
	public void addToBaseDomain(String baseDomain, String childDomain) {
		if (!baseDomains.containsKey(baseDomain)) {
			baseDomains.put(baseDomain, new ArrayList<String>());
		}

		baseDomains.get(baseDomain).add(childDomain);
	}

	public void addToBaseDomain(String baseDomain, List<String> domains) {
		if (domains == null) {
			return;
		}

		if (!baseDomains.containsKey(baseDomain)) {
			baseDomains.put(baseDomain, new ArrayList<String>());
		}

		baseDomains.get(baseDomain).addAll(domains);
	}

	/**
	 * Returns null when the base domain has no children recorded.
	 */
	public List<String> getDomainsForBaseDomain(String domainName) {
		return baseDomains.get(domainName);
	}

	/**
	 * For each base domain with registered info, every child domain gets the base's primary power
	 * and ground supplies wherever it has none of its own.
	 */
	public void resolveCPFSupplyConnectionsBasedOnBaseDomains() {
		for (Map.Entry<String, List<String>> entry : baseDomains.entrySet()) {
			String baseDomain = entry.getKey();
			DVTPFInfo pdInfo = getPDInfoForPDName(baseDomain);

			if (pdInfo == null) {
				continue;
			}

			for (String childDomain : entry.getValue()) {
				// Ground is handled first, then power, each independently.
				addPrimarySupplyNets(pdInfo, childDomain, true);
				addPrimarySupplyNets(pdInfo, childDomain, false);
			}
		}
	}

	public void resolveMacroModels() {
		for (String macroModelName : macroModels.keySet()) {
			DVTCPFMacroModel macroModel = getMacroModel(macroModelName);

			if (macroModel == null) {
				continue;
			}

			macroModel.resolveMacroModel(this);
		}
	}

	/**
	 * Copies the base domain's primary supply port into a new CPF port owned by the child domain,
	 * sets it as the child's primary supply and connects it to the base's supply net. For example,
	 * if PD_TOP's primary power port is on net VDD and child PD_A has none, PD_A gets a port on
	 * VDD with direction "in", and the VDD net records that port. Ground ports get direction
	 * "out".
	 */
	private void addPrimarySupplyNets(DVTPFInfo pdInfo, String domain, boolean isGround) {
		DVTPFInfo domainInfo = getPDInfoForPDName(domain);

		if (domainInfo == null) {
			return;
		}

		// Only a primary supply the domain does not have yet is taken from the base domain
		if (isGround && domainInfo.getPrimaryGroundSupply() != null) {
			return;
		}

		if (!isGround && domainInfo.getPrimaryPowerSupply() != null) {
			return;
		}

		DVTPFSupplyPortInfo primarySupplyPort =
				isGround ? pdInfo.getPrimaryGroundSupply() : pdInfo.getPrimaryPowerSupply();

		if (primarySupplyPort == null) {
			return;
		}

		// Stops when the base port's net was never declared with addSupplyNet.
		DVTPFSupplyNetInfo primarySupplyNet = getSupplyNetInfo(primarySupplyPort.getNetName());

		if (primarySupplyNet == null) {
			return;
		}

		String direction = isGround ? "out" : "in";

		DVTCPFSupplyPortInfo domainPrimaryPort =
				new DVTCPFSupplyPortInfo(primarySupplyPort.getNetName(),
				        primarySupplyPort.getPortName(), primarySupplyPort.getNetName(), direction,
				        domain);
		// The copy reuses the base port's navigation targets, so going to the child's supply opens
		// the base declaration.
		domainPrimaryPort.setGotoInfos(primarySupplyPort.getGotoInfos());

		if (isGround) {
			domainInfo.setPrimaryGroundSupply(domainPrimaryPort);
		} else {
			domainInfo.setPrimaryPowerSupply(domainPrimaryPort);
		}

		// The net is linked to the new child port, not to the base port it was copied from.
		primarySupplyNet.connectToPort(domainPrimaryPort);
	}

	public Map<String, List<String>> getBaseDomains() {
		if (baseDomains == null) {
			return Collections.emptyMap();
		}

		return baseDomains;
	}

	/**
	 * Removes pdName from the first base domain list that contains it and returns that base name,
	 * or null if none contains it. List.remove(Object) drops only the first occurrence, so a child
	 * added twice stays listed once.
	 */
	public String removeFromBaseDomain(String pdName) {
		if (baseDomains == null) {
			return null;
		}

		String foundInDomain = null;
		for (Map.Entry<String, List<String>> entry : baseDomains.entrySet()) {
			String domain = entry.getKey();

			if (entry.getValue().contains(pdName)) {
				foundInDomain = domain;
				break;
			}
		}

		if (foundInDomain == null) {
			return null;
		}

		baseDomains.get(foundInDomain).remove(pdName);

		return foundInDomain;
	}

	public void setCurrMacroModel(String macroModel) {
		this.macroModel = macroModel;
	}

	public String getCurrMacroModel() {
		return macroModel;
	}

	/**
	 * Models without a name are ignored, and a name already registered keeps its first model.
	 */
	public void addCPFMacroModel(DVTCPFMacroModel cpfMacroModel) {
		if (cpfMacroModel == null || cpfMacroModel.getMacroModelName() == null) {
			return;
		}

		String macroModelName = cpfMacroModel.getMacroModelName();

		if (!macroModels.containsKey(macroModelName)) {
			macroModels.put(macroModelName, cpfMacroModel);
		}
	}

	public DVTCPFMacroModel getMacroModel(String macroModelName) {
		return macroModels.get(macroModelName);
	}

	/**
	 * Supply sets without a name are ignored; the same name replaces the earlier set.
	 */
	public void addSupplySet(DVTUPFSupplySet supplySet) {
		if (supplySet == null) {
			return;
		}

		String supplySetName = supplySet.getName();

		if (supplySetName == null) {
			return;
		}

		allSupplySets.put(supplySetName, supplySet);
	}

	public DVTUPFSupplySet getSupplySet(String name) {
		return allSupplySets.get(name);
	}

	public DVTPFSupplyPortInfo getExplicitPort(String name) {
		return allExplicitlyDeclaredPortsbyName.get(name);
	}

	/**
	 * A net entry is created even for an empty port list. For each name, a known port (explicit
	 * first, then implicit) is copied with its label, direction and navigation data; an unknown
	 * name becomes an "in" port whose net, port and label are all that name, with an "Implicit
	 * port" navigation entry at -1, -1. Every copy is tagged with domainName.
	 */
	public void addPortsToNetConnection(String netName, List<String> ports, String domainName) {
		if (ports == null) {
			return;
		}

		if (!netConnections.containsKey(netName)) {
			netConnections.put(netName, new ArrayList<DVTPFSupplyPortInfo>());
		}

		for (String port : ports) {
			DVTPFSupplyPortInfo supplyPortInfo = getSupplyPortInfo(port);

			DVTUPFSupplyPortInfo portInfo = null;

			if (supplyPortInfo == null) {
				portInfo = new DVTUPFSupplyPortInfo(port, port, port, "in", domainName);
				portInfo.addGoToInfo("Implicit port", -1, -1);
			} else {
				portInfo = new DVTUPFSupplyPortInfo(supplyPortInfo.getNetName(),
				        supplyPortInfo.getPortName(), supplyPortInfo.getLabel(),
				        supplyPortInfo.getDirection(), domainName);

				portInfo.setGotoInfos(supplyPortInfo.getGotoInfos());
			}

			netConnections.get(netName).add(portInfo);
		}

	}

	/**
	 * Returns the first port, in insertion order, whose domain is null or equals domainName, so an
	 * untagged port matches any domain.
	 */
	public DVTPFSupplyPortInfo getPortConnectionForNetName(String netName, String domainName) {
		if (netConnections == null) {
			return null;
		}

		if (!netConnections.containsKey(netName)) {
			return null;
		}

		for (DVTPFSupplyPortInfo port : netConnections.get(netName)) {
			if (port.getDomainName() == null || port.getDomainName().equals(domainName)) {
				return port;
			}
		}

		return null;
	}

	public boolean isDebugMode() {
		return BuildConfigManager.isPfDebug(getProject());
	}

	public DVTPFRetentionListInfo getRetentionListByName(String name) {
		return retentionListByName.get(name);
	}

	public void addRetentionListByName(String name, DVTPFRetentionListInfo retentionList) {
		retentionListByName.put(name, retentionList);
	}

	public DVTPFRetentionCellInfo getRetentionCellByName(String cell) {
		return retentionCellByName.get(cell);
	}

	public void addRetentionCellByName(String cell, DVTPFRetentionCellInfo cellInfo) {
		retentionCellByName.put(cell, cellInfo);
	}

	/**
	 * Creates the set for a new type; the put re-stores the same set when one already existed.
	 */
	public void addRetentionCellsByType(String cellType, DVTPFRetentionCellInfo cellInfo) {
		Set<DVTPFRetentionCellInfo> cellsSet = retentionCellsByType.get(cellType);

		if (cellsSet == null) {
			cellsSet = new HashSet<DVTPFRetentionCellInfo>();
		}

		cellsSet.add(cellInfo);

		retentionCellsByType.put(cellType, cellsSet);
	}

	public Set<DVTPFRetentionCellInfo> getRetentionCellsByType(String cellType) {
		return retentionCellsByType.get(cellType);
	}

	public void addIsolationCellByName(String cell, DVTPFIsolationCellInfo cellInfo) {
		isolationCellByName.put(cell, cellInfo);
	}

	public DVTPFIsolationCellInfo getIsolationCellByName(String cell) {
		return isolationCellByName.get(cell);
	}

	public void addInterfaceCellByName(String interfaceName, DVTPFInterfaceCellInfo interfaceCell) {
		interfaceCellsByName.put(interfaceName, interfaceCell);
	}

	public DVTPFInterfaceCellInfo getInterfaceCellsByName(String interfaceName) {
		return interfaceCellsByName.get(interfaceName);
	}

	public void addRetentionRuleByName(String retentionRuleName, DVTPFRetentionRuleInfo retentionRule) {
		retentionRulesByName.put(retentionRuleName, retentionRule);
	}

	public DVTPFRetentionRuleInfo getRetentionRuleByName(String name) {
		return retentionRulesByName.get(name);
	}

	public void addIsolationStrategyByName(String retentionRuleName, DVTPFIsolationStrategyInfo retentionRule) {
		isolationStrategiesByName.put(retentionRuleName, retentionRule);
	}

	public DVTPFIsolationStrategyInfo getIsolationStrategyByName(String name) {
		return isolationStrategiesByName.get(name);
	}

	/**
	 * toNiceString turns the constant name into dotted form, for example v2_1 into "v2.1".
	 */
	public enum UPFVersionType implements PFVersionType {
		v1_0, v2_0, v2_1, v2_2, v3_0;

		@Override
		public String toNiceString() {
			return toString().replace('_', '.');
		}
	}

	/**
	 * Same dotted form as the UPF enum, for example v1_1 into "v1.1".
	 */
	public enum CPFVersionType implements PFVersionType {
		v1_0, v1_1, v2_0, v2_1;

		@Override
		public String toNiceString() {
			return toString().replace('_', '.');
		}
	}

}
