/*
 * Handles a UPF set_isolation command: it checks the command's options against the power-format
 * model and the active UPF version, then builds a new isolation strategy or updates an existing
 * one and registers it on the named power domain. executeCommand copies model state into fields,
 * checks the required arguments, and fills the strategy with the clamp value, source and sink,
 * control signals, supply sets, flags, location, instances and legacy nets. It then resolves the
 * -elements and -exclude_elements lists into port paths through computeStrategyElementsFromList,
 * computeIsolationElement and computeIsolationElementsForInstance, which filter ports by direction
 * and boundary. The strategy is registered only if at least one element remains, and every problem
 * is reported against the parsed file at the first argument's line.
 */
package ro.evvono.dvt.power.format.upf;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.regex.Matcher;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo.UPFBoundary;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo.UPFIsolationLocation;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo.UPFIsolationSense;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo.UPFPortDirection;
import ro.evvono.dvt.power.format.DVTPFModel.UPFVersionType;
import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;
import ro.evvono.dvt.power.format.PFDesignForPathStatus;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;
import ro.evvono.dvt.utils.DVTStringUtil;

public class UPFSetIsolationCommand extends DVTPFCommand {
	
	public UPFSetIsolationCommand(IDVTCommandType commandtype) {		
		super(commandtype);
	}
	
	/**
	 * These fields are copied from pfModel at the start of executeCommand. addIsolationSignals,
	 * addInstances and the element helpers read currScope and currParsedPfFile, so they are only
	 * valid after that copy.
	 */
	private String currHierarchySeparator;
	private IRfDesignElement currTopDesign;
	private ElementPath currScope;
	private UPFVersionType currVersion;
	private String currParsedPfFile;
	
	@Override
	public void executeCommand() {
		
		if (pfModel == null || args == null || args.length == 0)
			return;
		
		// Every problem this command reports, including those from the helpers, points at this
		// first-argument line, even when the bad option appears later.
		int errorLine = args[0].getArgLine();
		this.currHierarchySeparator = pfModel.getHierarchySeparator();
		this.currTopDesign = pfModel.getTopDesign();
		this.currScope = pfModel.getScope();
		this.currVersion = pfModel.getUPFVersion();
		this.currParsedPfFile = pfModel.getCurrentParsedPfFile();
		
		if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator))
			return;
		
		DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
		if(commandArgs == null) {
			// an error occurred 
			return;
		}
		
		String isolationStrategyName = commandArgs.getCommandArg();
		if(isolationStrategyName == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "name", "set_isolation");
			return;
		}
		
		String pdName = commandArgs.getOptionValue("domain");
		// A missing -domain option gives a null name, which is looked up as no domain at all, so
		// it is reported as an undefined power domain with a null name.
		DVTPFInfo pdInfoForPDName = pdName == null ? null : pfModel.getPDInfoForPDName(pdName);
		if(pdInfoForPDName == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel, currParsedPfFile, errorLine, pdName);
			return;
		}
		
		String excludeElements = commandArgs.getOptionValue("exclude_elements");
		// -exclude_elements is rejected for UPF 1.0 and 2.0, and the whole command is dropped
		// before any strategy is created.
		if(excludeElements != null && (UPFVersionType.v2_0 == currVersion || UPFVersionType.v1_0 == currVersion)) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_ARGUMENT_FOR_LANGUAGE_VERSION, pfModel, currParsedPfFile, errorLine, "exclude_elements", currVersion.toNiceString());
			return;
		}
		
		String appliesToBoundary = commandArgs.getOptionValue("applies_to_boundary");
		// -applies_to_boundary is accepted only under UPF 3.0.
		if(appliesToBoundary != null && !UPFVersionType.v3_0.equals(currVersion)) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_ARGUMENT_FOR_LANGUAGE_VERSION, pfModel, currParsedPfFile, errorLine, "applies_to_boundary", currVersion.toNiceString());
			return;
		}
		
		// The required supply option is spelled differently by version: 3.0 takes
		// -isolation_supply and every other version takes -isolation_supply_set.
		String isolationSupply = UPFVersionType.v3_0.equals(currVersion) ? commandArgs.getOptionValue("isolation_supply") : commandArgs.getOptionValue("isolation_supply_set");
		if (isolationSupply == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine,
			    UPFVersionType.v3_0.equals(currVersion) ? "isolation_supply" : "isolation_supply_set", "set_isolation");
			return;
		}
		
		// Giving the spelling that belongs to the other version counts as a non-existing argument,
		// even when the right spelling is also present.
		if ((!UPFVersionType.v3_0.equals(currVersion) && commandArgs.getOptionValue("isolation_supply") != null) ||
		    (UPFVersionType.v3_0.equals(currVersion) && commandArgs.getOptionValue("isolation_supply_set") != null)) {
			
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_NON_EXISTING_ARGUMENT, pfModel, currParsedPfFile, errorLine,
							UPFVersionType.v3_0.equals(currVersion) ? "isolation_supply_set" : "isolation_supply");
			return;
		}
		
		String clampValue = commandArgs.getOptionValue("clamp_value");
		if(clampValue == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "clamp_value", "set_isolation");
			return;
		}
		
		String update = commandArgs.getOptionValue("update");
		DVTPFIsolationStrategyInfo isolationStrategy;
		
		// With -update, the strategy of that name already in the domain is modified in place, and
		// an unknown name is an error. Without it, a fresh strategy spans the lines from the first
		// to the last argument.
		if(update != null) {
			DVTPFIsolationStrategyInfo isolationStrategyByName = pdInfoForPDName.getIsolationStrategyByName(isolationStrategyName);
			if(isolationStrategyByName == null) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_ISOLATION, pfModel, currParsedPfFile, errorLine, isolationStrategyName, pdName);
				return;
			} else {
				isolationStrategy = isolationStrategyByName;
			}
		} else {
			isolationStrategy = new DVTPFIsolationStrategyInfo(isolationStrategyName, pdName, currParsedPfFile, args[0].getArgLine(), args[args.length - 1].getArgLine());
		}
		
		setClampValue(clampValue, isolationStrategy);
		
		String source = commandArgs.getOptionValue("source");
		if(source != null) {
			isolationStrategy.setSource(source);
		}
		
		String sink = commandArgs.getOptionValue("sink");
		if(sink != null) {
			isolationStrategy.setSink(sink);
		}
		
		// applies_to defaults to BOTH. An unrecognised value is reported, but the command goes on
		// with the default; for example, "inputs" becomes INPUTS, while "input" is reported and
		// stays BOTH.
		UPFPortDirection portDirection = UPFPortDirection.BOTH;
		String appliesTo = commandArgs.getOptionValue("applies_to");
		if(appliesTo != null) {
			try {
				portDirection = UPFPortDirection.valueOf(appliesTo.toUpperCase());
			} catch (Exception e) { 
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine, appliesTo, "applies_to");
			}
		}
		
		// An invalid boundary is reported and the default BOTH is kept, in the same way as
		// applies_to.
		UPFBoundary boundary = UPFBoundary.BOTH;
		if(appliesToBoundary != null) {
			try {
				boundary = UPFBoundary.valueOf(appliesToBoundary.toUpperCase());
			} catch (Exception e) { 
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine, appliesToBoundary, "applies_to_boundary");
			}
		}
		
		String isolationSignalList = commandArgs.getOptionValue("isolation_signal");
		String isolationSenseList = commandArgs.getOptionValue("isolation_sense");
		// Signals and senses are only used when both options are given. If just one of them is
		// present, nothing is added and nothing is reported.
		if(isolationSignalList != null && isolationSenseList != null) {
			addIsolationSignals(
				DVTStringUtil.split(WHITESPACE_PATTERN, isolationSignalList),
				DVTStringUtil.split(WHITESPACE_PATTERN, isolationSenseList),
				isolationStrategy
			);
		}
		
		String diffSupplyOnly = commandArgs.getOptionValue("diff_supply_only");
		if(diffSupplyOnly != null) {
			// A flag with no value means true, and "true" or "false" are accepted in any case. Any
			// other value stops the command. Under -update, the settings already applied above
			// stay on the existing strategy.
			if(diffSupplyOnly.isEmpty()) {
				isolationStrategy.setDiffSupplyOnly(true);
			} else {
				if("true".equalsIgnoreCase(diffSupplyOnly) || "false".equalsIgnoreCase(diffSupplyOnly)) {
					isolationStrategy.setDiffSupplyOnly(Boolean.parseBoolean(diffSupplyOnly));
				} else {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine, diffSupplyOnly, "diff_supply_only");
					return;
				}
			}
		}
		
		// Same rule as diff_supply_only: an empty value means true, and an invalid value stops the
		// command.
		String useEquivalence = commandArgs.getOptionValue("use_equivalence");
		if(useEquivalence != null) {
			if(useEquivalence.isEmpty()) {
				isolationStrategy.setUseEquivalence(true);
			} else {
				if("true".equalsIgnoreCase(useEquivalence) || "false".equalsIgnoreCase(useEquivalence)) {
					isolationStrategy.setUseEquivalence(Boolean.parseBoolean(useEquivalence));
				} else {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine, useEquivalence, "use_equivalence");
					return;
				}
			}
		}
		
		String noIsolation = commandArgs.getOptionValue("no_isolation");
		if(noIsolation != null)
			isolationStrategy.setNoIsolation();
		
		String forceIsolation = commandArgs.getOptionValue("force_isolation");
		if(forceIsolation != null)
			isolationStrategy.setForceIsolation();
		
		// Each whitespace-separated token is looked up as a supply set. Empty tokens and unknown
		// names are skipped without a problem.
		if (isolationSupply != null) {
			for (String st : DVTStringUtil.split(WHITESPACE_PATTERN, isolationSupply))
				addSupplySet(st, isolationStrategy);
		}
		
		String location = commandArgs.getOptionValue("location");
		if(location != null) {
			try {
				isolationStrategy.setLocation(UPFIsolationLocation.valueOf(location.toUpperCase()));
			} catch (Exception e) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine, location, "location");
			}
		}
		
		String instances = commandArgs.getOptionValue("instance");
		if(instances != null) {
			addInstances(isolationStrategy, instances);
		}
		
		String namePrefix = commandArgs.getOptionValue("name_prefix");
		if(namePrefix != null)
			isolationStrategy.setNamePrefix(namePrefix);
		
		String nameSuffix = commandArgs.getOptionValue("name_suffix");
		if(nameSuffix != null)
			isolationStrategy.setNameSufix(nameSuffix);
		
		String powerNet = commandArgs.getOptionValue("isolation_power_net");
		// In 2.1, 2.2 and 3.0 the option is flagged as legacy but is still applied. A net name the
		// model does not know is ignored.
		if(powerNet != null) {
			if(EnumSet.of(UPFVersionType.v2_1, UPFVersionType.v2_2, UPFVersionType.v3_0).contains(currVersion))
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_LEGACY_ARG, pfModel, currParsedPfFile, errorLine, "isolation_power_net");
			
			DVTPFSupplyNetInfo supplyNet = pfModel.getSupplyNetInfo(powerNet);
			if(supplyNet != null) {
				isolationStrategy.setPowerNet(supplyNet);
			}
		}
		
		String groundNet = commandArgs.getOptionValue("isolation_ground_net");
		if(groundNet != null) {
			if(EnumSet.of(UPFVersionType.v2_1, UPFVersionType.v2_2, UPFVersionType.v3_0).contains(currVersion))
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_LEGACY_ARG, pfModel, currParsedPfFile, errorLine, "isolation_ground_net");
			
			DVTPFSupplyNetInfo goundNet = pfModel.getSupplyNetInfo(groundNet);
			if(goundNet != null) {
				isolationStrategy.setGroundNet(goundNet);
			}
		}		
		
		// Inclusions are resolved before exclusions, so the exclude pass runs after the strategy
		// already holds the included paths.
		String elements = commandArgs.getOptionValue("elements");
		if(elements != null && !elements.isEmpty()) {
			computeStrategyElementsFromList(
				DVTStringUtil.split(WHITESPACE_PATTERN, elements), 
				isolationStrategy, 
				currScope,
				currTopDesign,
				false,
				portDirection,
				boundary,
				pdName
			);
		}
		
		if (excludeElements != null && !excludeElements.isEmpty()) {
			computeStrategyElementsFromList(
			    DVTStringUtil.split(WHITESPACE_PATTERN, excludeElements),
			    isolationStrategy, 
			    currScope, 
			    currTopDesign, 
			    true, 
			    portDirection,
			    boundary,
			    pdName
			);
		}
		
		// When no element survives resolution, the strategy is not registered. A new strategy is
		// then discarded, although problems already reported remain.
		if(isolationStrategy.getElements().isEmpty()) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_NO_VALID_ISOLATION_ELEMENTS, pfModel, currParsedPfFile, errorLine, isolationStrategyName);
			return;
		}
		
		isolationStrategy.setFilePath(currParsedPfFile);
		isolationStrategy.setStartLine(args[0].getArgLine());
		
		// Each element is registered on the domain twice: once with its full path and once with
		// any bit-select removed. For example, u1/data[3] is also registered as u1/data, so
		// lookups by the plain port name find the strategy too.
		for(ElementPath element : isolationStrategy.getElements()) {
			pdInfoForPDName.addElementToIsolation(element, isolationStrategyName);
			
			String lastSegment = element.lastSegment();
			ElementPath path = element.removeLastSegment();
			
			// Everything from the first '[' onward is cut off, so a[1][2] becomes a.
			int indexOf = lastSegment.indexOf("[");
			if(indexOf >= 0) {
				lastSegment = lastSegment.substring(0, lastSegment.indexOf("["));
			}
			
			pdInfoForPDName.addElementToIsolation(ElementPath.join(path, lastSegment), isolationStrategyName);
		}
		
		pdInfoForPDName.addIsolationStrategy(isolationStrategy);
	}
	
	/**
	 * Signals and senses are paired by position, so "en1 en2" with "high low" gives en1→HIGH and
	 * en2→LOW. If the two lists differ in length, nothing is added at all.
	 */
	private void addIsolationSignals(String[] isolationSignals, String[] isolationSenses, DVTPFIsolationStrategyInfo isolationStrategy) {
		
		if(isolationSignals.length != isolationSenses.length) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_NUMBER_OF_ARGUMENTS, pfModel, currParsedPfFile, args[0].getArgLine(), "isolation_sense", "isolation_signal");
			return;
		}
		
		for(int i = 0; i < isolationSignals.length; i++) {
			
			String sense = null;
			try {
				String signal = replaceSeparators(isolationSignals[i], pfModel.getHierarchySeparator());
				
				// A signal whose path cannot be resolved under the current scope is skipped
				// silently, and its sense is never checked.
				ElementPath signalFullPath = computeInstancePathFromElement(signal, currScope);
				if(signalFullPath != null) {
					sense = isolationSenses[i];
					UPFIsolationSense isolationSense = UPFIsolationSense.HIGH;
					isolationSense = UPFIsolationSense.valueOf(sense.toUpperCase());
					isolationStrategy.addIsolationSignal(signalFullPath, isolationSense);
				}
			} catch (Exception e) { 
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, args[0].getArgLine(), sense, "isolation_sense");
			}
		}
	}
	
	private void setClampValue(String clampValue, DVTPFIsolationStrategyInfo isolationStrategy) {
		isolationStrategy.setClampValue(clampValue);
	}
	
	/**
	 * Blank tokens, and tokens that become empty once separators are replaced, are skipped. Each
	 * remaining token is resolved on its own, so one bad token does not block the others.
	 */
	protected void computeStrategyElementsFromList(
			String[] elementsArray, 
			DVTPFIsolationStrategyInfo isolationStrategy, 
			ElementPath currentScope,
			IRfDesignElement currTopDesign,
			boolean excludeElements,
			UPFPortDirection portDirection,
			UPFBoundary boundary,
			String pdName
	) {
		
		if (elementsArray == null || pfModel == null)
			return;
		
		String commandCategoryForPort = pfModel.getHierarchySeparator();
		
		DVTTclUtils.printToConsole(
		    "[PF] Resolving retention elements '" + elementsArray + "' for retention rule '" + isolationStrategy.getStrategyName() + "'",
		    pfModel.getProject(), 
		    pfModel.getBuildKind(), 
		    DVTDebugKind.PF_DEBUG_INFO, 
		    pfModel.isDebugMode()
		);
		
		for (String element : elementsArray) {
			
			if (element.trim().isEmpty())
				continue;
			
			element = replaceSeparators(element, commandCategoryForPort);
			if(element.isEmpty())
				continue;
			
			computeIsolationElement(element, isolationStrategy, currTopDesign, currentScope, excludeElements, portDirection, boundary, pdName);
		}
	}
	
	/**
	 * The path is first treated as an instance. If the design walk does not find it, the parent
	 * path is walked instead and the last segment is treated as a port of that parent instance.
	 */
	protected void computeIsolationElement(
			String element, 
			DVTPFIsolationStrategyInfo isolationStrategy, 
			IRfDesignElement currTopDesign, 
			ElementPath currentScope,
			boolean excludeElements, 
			UPFPortDirection portDirection, 
			UPFBoundary boundary,
			String pdName
	) {
		
		ElementPath instanceFullPath = computeInstancePathFromElement(element, currentScope);
		if(instanceFullPath == null)
			return;
		
		boolean isSearchSignal = false;
		DesignForPathResult result = getDesignForPath(currTopDesign, currTopDesign.getName(), instanceFullPath, 0);
		
		// the path does not name an instance, so treat its last segment as a signal of the parent
		if(result == null || result.getStatus() == PFDesignForPathStatus.NOT_IN_PATH) {
			result = getDesignForPath(currTopDesign, currTopDesign.getName(), instanceFullPath.removeLastSegment(), 0);
			isSearchSignal = true;
		}
		
		// hierarchyPath is the path of the instance whose ports are examined: the parent in the
		// port case, or the named instance otherwise.
		ElementPath hierarchyPath = isSearchSignal ? instanceFullPath.removeLastSegment() : instanceFullPath;
		
		// Without elaboration memory for this path, nothing can be resolved, so the element
		// contributes nothing.
		IELMemory memory = computeElaborationMemory(hierarchyPath, result);
		if(memory == null) 
			return;
		
		ELInstance currentInstance = memory.instanceFor(hierarchyPath);
		if(currentInstance != null) {
			
			// Port case, when the parent belongs to a power domain: only the single named port is
			// added or excluded, after the direction check, and the subtree walk below is skipped.
			if(isSearchSignal && pfModel.getPDInfoForInstance(hierarchyPath) != null) {
				
				IRfInstanceElement instance = currentInstance.getDescription();
				if(instance == null)
					return;
				
				IRfNamedElement module = instance.getAssociatedType();
				if(module == null)
					return;
				
				String portName = instanceFullPath.lastSegment();
				// The bit-select is stripped only for the design lookup; the stored path keeps it,
				// so data[3] is checked as port data but recorded as data[3].
				portName = portName.contains("[") ? portName.substring(0, portName.indexOf("[")) : portName;
				
				IRfNamedElement field = DesignUtils.getFieldOrInstanceByName(portName, DesignUtils.DesignRequest.of(module));
				
				portDirection = computePortDirectionRegardingBoundary(portDirection, boundary, pdName, hierarchyPath);
				if(!isValidIsolationElement(field, portDirection))
					return;
				
				if(excludeElements) {
					isolationStrategy.excludeElement(instanceFullPath);
				} else {
					isolationStrategy.addElement(instanceFullPath);
				}
				
				return;
			}
			
			// Instance case: the ports of the named instance itself are collected first, and then
			// those of every instance in its subtree below.
			computeIsolationElementsForInstance(currentInstance, isolationStrategy, hierarchyPath, excludeElements, portDirection, boundary, pdName);
		}
		
		// An empty or missing subtree ends resolution. For a port path it is normally empty, since
		// a port has no sub-instances.
		Map<ElementPath, ELInstance> subtreeOf = memory.subtreeOf(instanceFullPath, false);
		if(subtreeOf == null || subtreeOf.isEmpty())
			return;
		
		for(Map.Entry<ElementPath, ELInstance> child : subtreeOf.entrySet()) {
			
			ElementPath childPath = child.getKey();
			ELInstance elInstance = child.getValue();
			
			computeIsolationElementsForInstance(elInstance, isolationStrategy, childPath, excludeElements, portDirection, boundary, pdName);
		}
	}
	
	/**
	 * Instances with no power domain, or in the strategy's own domain, are skipped, so ports are
	 * collected only from instances in other domains. Each port that passes the direction filter
	 * is turned into a full path and added or excluded.
	 */
	private void computeIsolationElementsForInstance(
			ELInstance elInstance, 
			DVTPFIsolationStrategyInfo isolationStrategy, 
			ElementPath instancePath, 
			boolean excludeElements,
			UPFPortDirection portDirection, 
			UPFBoundary boundary,
			String pdName
	) {
		
		DVTPFInfo pdInfoForInstance = pfModel.getPDInfoForInstance(instancePath);
		if(pdInfoForInstance == null || pdInfoForInstance.getPowerDomainName().equals(pdName))
			return;
		
		IRfInstanceElement instance = elInstance.getDescription();
		if(instance == null)
			return;
		
		IRfNamedElement module = instance.getAssociatedType();
		if(!(module instanceof IRfDesignElement))
			return;
		
		Collection<? extends IRfFieldElement> localSignals = ((IRfDesignElement)module).getLocalSignals(); 
		if(localSignals == null)
			return;
		
		String hierarchySeparator = pfModel.getHierarchySeparator();
		
		for(IRfFieldElement signal : localSignals) {
			
			// The direction is recomputed for each signal, but the inputs are the same each time,
			// so every port of the instance is filtered by one direction.
			portDirection = computePortDirectionRegardingBoundary(portDirection, boundary, pdName, instancePath);
			if(!isValidIsolationElement(signal, portDirection))
				continue;
			
			String signalPath = computeSignalPath(instancePath, hierarchySeparator, signal);
			ElementPath signalElementPath = ElementPath.from(signalPath, hierarchySeparator);
			
			if(!excludeElements) {
				isolationStrategy.addElement(signalElementPath);
			} else {
				isolationStrategy.excludeElement(signalElementPath);
			}
		}
	}
	
	/**
	 * Anything that is not a port, including null, is rejected. INPUTS keeps ports that report
	 * isInput, OUTPUTS keeps ports that report isOutput, and BOTH keeps every port.
	 */
	private boolean isValidIsolationElement(IRfNamedElement field, UPFPortDirection portDirection) {
		
		boolean isPort = field instanceof IRfPortElement;
		if(!isPort)
			return false;
		
		IRfPortElement port = (IRfPortElement) field;
		switch (portDirection) {
			case INPUTS:
				return port.isInput();
			case OUTPUTS:
				return port.isOutput();
			case BOTH:
				return true;
		}
		
		return false;
	}
	
	/**
	 * The direction filter applies only on the chosen boundary. With LOWER or UPPER, an instance
	 * that is not on that boundary of the domain gets BOTH. For example, -applies_to inputs with
	 * boundary lower, on an instance that is not a lower-boundary instance, accepts outputs too.
	 */
	private UPFPortDirection computePortDirectionRegardingBoundary(UPFPortDirection portDirection, UPFBoundary boundary, String pdName, ElementPath hierarchyPath) {
		
		// The domain is looked up by the strategy's domain name, which executeCommand has already
		// checked exists.
		DVTPFInfo pdInfoForInstance = pfModel.getPDInfoForPDName(pdName);
		switch (boundary) {
			case LOWER:
				
				if(!pdInfoForInstance.isLowerBoundaryInstance(hierarchyPath))
					return UPFPortDirection.BOTH;
				
				break;
				
			case UPPER:
				
				if(!pdInfoForInstance.isUpperBoundaryInstance(hierarchyPath)) 
					return UPFPortDirection.BOTH;
				
				break;
				
			default:
				return portDirection;
		}
		
		return portDirection;
	}
	
	/**
	 * Empty tokens and names with no matching supply set are dropped without a problem.
	 */
	private void addSupplySet(String supplySetInfo, DVTPFIsolationStrategyInfo isolationStrategy) {
		if (supplySetInfo.isEmpty())
			return;

		DVTUPFSupplySet supplySet = pfModel.getSupplySet(supplySetInfo);
		if (supplySet == null)
			return;
		
		isolationStrategy.addIsolationSupply(supplySet);
	}
	
	/**
	 * Each BRACKETS_PATTERN match must hold exactly two whitespace-separated tokens: an instance
	 * path and a second value stored with it. Groups of any other size, and instances whose path
	 * cannot be resolved, are skipped silently. For example, "{a b}" pairs instance a with b.
	 */
	private void addInstances(DVTPFIsolationStrategyInfo isolationStrategy, String instances) {
		
		Matcher matcher = BRACKETS_PATTERN.matcher(instances);
		while(matcher.find()) {
			
			String pair = matcher.group(1);
			String[] elements = DVTStringUtil.split(WHITESPACE_PATTERN, pair);
			
			if(elements.length != 2)
				continue;
			
			String instance = elements[0];
			instance = replaceSeparators(instance, pfModel.getHierarchySeparator());
			
			ElementPath instanceFullPath = computeInstancePathFromElement(instance, currScope);
			if(instanceFullPath == null) 
				continue;
			
			isolationStrategy.addInstance(instanceFullPath, elements[1]);
		}		
	}
}
