/*
 * Handles the use_interface_cell command by checking the named domain, isolation strategies and
 * library cells, building a DVTPFInterfaceCellInfo, and registering it in pfModel under the
 * interface name. executeCommand first copies the model's current state into the curr* fields, and
 * the private helpers then read currScope and currParsedPfFile, so those helpers only work after
 * that snapshot is taken. Errors are reported through DVTPFUtils.addPfProblem. Fatal errors return
 * before addInterfaceCellByName, so no partial cell is registered, while lesser problems are
 * reported and processing goes on.
 */
package ro.evvono.dvt.power.format.upf;

import java.util.HashSet;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFInterfaceCellInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo.UPFAppliesToClampValue;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * This command registers an interface cell to be used for the given isolation strategies.
 */

public class UPFUseInterfaceCellCommand extends DVTPFCommand {

	/**
	 * The hierarchy separator being used.
	 */
	private String currHierarchySeparator;

	/**
	 * The top design associated with the current PF model.
	 */
	private IRfDesignElement currTopDesign;

	/**
	 * The current power format scope element.
	 */
	private ElementPath currScope;

	/**
	 * The current UPF Version being used.
	 */
	private DVTPFModel.UPFVersionType currVersion;

	/**
	 * The current parsed PF file (i.e., the file that is currently being
	 * parsed).
	 */
	private String currParsedPfFile;

	/**
	 * Constructs a command of the provided type.
	 * 
	 * @param type
	 *            the command type
	 */
	public UPFUseInterfaceCellCommand(IDVTCommandType type) {
		super(type);
	}

	/**
	 * Executes the command.
	 */
	@Override
	public void executeCommand() {
		if (pfModel == null || args == null || args.length == 0) {
			return;
		}

		// Every problem this run reports is tied to the source line of the first argument.
		int errorLine = args[0].getArgLine();

		// These fields must be filled before computeElements, addElements and addPortMap run,
		// because those helpers read currScope and currParsedPfFile.
		currHierarchySeparator = pfModel.getHierarchySeparator();
		currTopDesign = pfModel.getTopDesign();
		currScope = pfModel.getScope();
		currVersion = pfModel.getUPFVersion();
		currParsedPfFile = pfModel.getCurrentParsedPfFile();

		if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
			return;
		}

		DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
		
		if (commandArgs == null) {
			return;
		}

		
		String interfaceName = commandArgs.getCommandArg();

		if (interfaceName == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel,
					currParsedPfFile, errorLine, "interface_implementation_name", "use_interface_cell");
			return;
		}

		String pdName = commandArgs.getOptionValue("domain");

		// A missing -domain option and an unknown domain name take the same branch, so the
		// reported name may be null.
		DVTPFInfo pdInfoForPDName = pdName != null ? pfModel.getPDInfoForPDName(pdName) : null;
		if (pdInfoForPDName == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel,
					currParsedPfFile, errorLine, pdName);
			return;
		}

		Set<DVTPFIsolationStrategyInfo> strategies = new HashSet<>();

		String strategiesList = commandArgs.getOptionValue("strategy");

		// An unknown strategy name is reported but does not stop the loop; for "iso1 bad iso2",
		// iso1 and iso2 are kept and only "bad" is reported.
		for(String strategy : DVTStringUtil.split(WHITESPACE_PATTERN, strategiesList)) {

			DVTPFIsolationStrategyInfo isolationStrategy = pdInfoForPDName.getIsolationStrategyByName(strategy);
			if (isolationStrategy == null) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_ISOLATION, pfModel,
						currParsedPfFile, errorLine, strategy, pdName);
			} else {
				strategies.add(isolationStrategy);
			}
		}

		// The command aborts only when not a single strategy name resolved.
		if (strategies.isEmpty()) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_NO_VALID_STRATEGIES, pfModel,
					currParsedPfFile, errorLine, interfaceName);
			return;
		}

		Set<String> specifiedLibCells = new HashSet<>();

		String libCells = commandArgs.getOptionValue("lib_cells");

		if (libCells == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel,
					currParsedPfFile, errorLine, "lib_cells", "use_interface_cell");
			return;
		}

		// The parsed set and the raw lib_cells string are both stored in the interface cell info.
		computeLibCells(specifiedLibCells, libCells);

		DVTPFInterfaceCellInfo interfaceCell = new DVTPFInterfaceCellInfo(pdName, libCells, strategies, specifiedLibCells);

		String elementList = commandArgs.getOptionValue("elements");
		// An empty set here tells addElements to take every element of each strategy.
		TreeSet<ElementPath> specifiedElements = new TreeSet<>();
		if (elementList != null) {
			computeElements(elementList, specifiedElements);
		}

		TreeSet<ElementPath> excludeElements = new TreeSet<>();

		String excludeElementList = commandArgs.getOptionValue("exclude_elements");
		if (excludeElementList != null) {
			computeElements(excludeElementList, excludeElements);
		}

		// This returns false only for a null strategy set or a specified element missing from a
		// strategy; the partly filled interfaceCell is then dropped without being registered.
		boolean elementsAddedSuccesfully = addElements(strategies, specifiedElements, excludeElements, interfaceCell);

		if (!elementsAddedSuccesfully) {
			return;
		}

		// A missing port_map is reported, but the command still goes on to register the cell.
		addPortMap(commandArgs, interfaceCell);

		String forceFunction = commandArgs.getOptionValue("force_function");


		// Only the presence of force_function matters; its value is never read.
		if (forceFunction != null) {
			interfaceCell.setForceFunction();
		}

		String inverterSupplySet = commandArgs.getOptionValue("inverter_supply_set");

		if (inverterSupplySet != null) {
			computeSupplySet(inverterSupplySet, interfaceCell);
		}

		UPFAppliesToClampValue appliesTo = UPFAppliesToClampValue.NONE;
		String appliesToClamp = commandArgs.getOptionValue("applies_to_clamp");
		if (appliesToClamp != null) {
			try {
				// The value is matched case-insensitively against the enum constants; an unknown
				// value is reported and appliesTo stays NONE without aborting.
				appliesTo = UPFAppliesToClampValue.valueOf(appliesToClamp.toUpperCase());
			} catch (Exception e) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE,pfModel, currParsedPfFile, errorLine, appliesToClamp, "applies_to_clamp");
			}
		}

		interfaceCell.setAppliesTo(appliesTo);

		UPFAppliesToClampValue updateAny = UPFAppliesToClampValue.NONE;
		String updateAnyOption = commandArgs.getOptionValue("update_any");
		if (updateAnyOption != null) {
			// update_any is accepted only when applies_to_clamp resolved to ANY; any other
			// combination aborts the command.
			if (!UPFAppliesToClampValue.ANY.equals(appliesTo)) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_MANDATORY_PARAMETERS_COMBINATION, pfModel, currParsedPfFile, errorLine, "update_any", "applies_to_clamp any");
				return;
			} else {
				try {
					updateAny = UPFAppliesToClampValue.valueOf(updateAnyOption.toUpperCase());
				} catch (Exception e) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE,pfModel, currParsedPfFile, errorLine, updateAnyOption, "update_any");
				}
			}
		}

		interfaceCell.setUpdateAny (updateAny);

		pfModel.addInterfaceCellByName(interfaceName, interfaceCell);
	}

	private void computeElements(String elementList, TreeSet<ElementPath> specifiedElements) {

		String[] elements = DVTStringUtil.split(WHITESPACE_PATTERN, elementList);

		if (elements == null || elements.length == 0) {
			return;
		}

		for (String element : elements) {
			if (element.trim().isEmpty()) {
				continue;
			}
			// Each element is normalized with the model's separator and resolved against
			// currScope; the TreeSet drops duplicate paths.
			element = replaceSeparators(element, pfModel.getHierarchySeparator());
			ElementPath instancePath = computeInstancePathFromElement(element, currScope);
			specifiedElements.add(instancePath);
		}

	}

	private void computeLibCells(Set<String> specifiedLibCells, String libCells) {

		String[] cells = DVTStringUtil.split(WHITESPACE_PATTERN, libCells);

		if (cells == null || cells.length == 0) {
			return;
		}

		for (String libCell : cells) {
			// Entries are trimmed, blank ones are skipped, and the Set collapses repeated cell
			// names.
			if (!libCell.trim().isEmpty()) {
				specifiedLibCells.add(libCell.trim());
			}
		}
	}

	/**
	 * For each strategy, the working set is either all of its elements or the subtrees of the
	 * specified elements, minus the subtrees of the excluded elements; the result is added to the
	 * interface cell.
	 */
	private boolean addElements(Set<DVTPFIsolationStrategyInfo> isolationStrategies,
			TreeSet<ElementPath> specifiedElements, Set<ElementPath> excludeElements,
			DVTPFInterfaceCellInfo interfaceCell) {
		if (isolationStrategies == null) {
			return false;
		}
		for (DVTPFIsolationStrategyInfo strategy : isolationStrategies) {

			// A no-isolation strategy is reported and skipped, but it does not make the method
			// fail.
			if (strategy.isNoIsolation()) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_NO_ISOLATION, pfModel, currParsedPfFile,
						args[0].getArgLine(), strategy.getStrategyName());
				continue;
			}

			if (strategy.getElements() == null) {
				continue;
			}

			TreeSet<ElementPath> elements = strategy.getElements();

			TreeSet<ElementPath> workingSet = new TreeSet<>();

			if (specifiedElements.isEmpty()) {
				workingSet.addAll(elements);
			}

			for (ElementPath element : specifiedElements) {
				// A specified element must itself belong to every strategy with elements; the
				// first mismatch aborts the whole command.
				if (!elements.contains(element)) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_ISOLATION_ELEMENT, pfModel,
										currParsedPfFile, args[0].getArgLine(),
										strategy.getStrategyName(),element.getName());
					return false;
				}
				// The half-open range from the element up to the element joined with "{" takes the
				// element plus every path ordered between the two, which is how the code selects
				// the element's subtree.
				ElementPath greaterChildKey = ElementPath.join(element, "{");
				NavigableSet<ElementPath> subset = elements.subSet(element, true, greaterChildKey, false);

				workingSet.addAll(subset);
			}

			// Exclusions run after inclusions, so an element both specified and excluded ends up
			// removed; an excluded path need not exist in the strategy.
			for (ElementPath element : excludeElements) {
				ElementPath greaterChildKey = ElementPath.join(element, "{");
				NavigableSet<ElementPath> subset = elements.subSet(element, true, greaterChildKey, false);

				workingSet.removeAll(subset);
			}

			interfaceCell.addElements(workingSet);
		}
		return true;
	}

	private void addPortMap (DVTCommandResult commandArgs, DVTPFInterfaceCellInfo interfaceCell) {
		String portMap = commandArgs.getOptionValue("port_map");

		if (portMap == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile,
					args[0].getArgLine(), "port_map", "lib_model_name");
			return;
		}

		// Each bracketed group must split into exactly two tokens to become a port pair; for "{A
		// in} {Y out z}" only A/in is added, and malformed groups are skipped without a problem.
		Matcher matcher = BRACKETS_PATTERN.matcher(portMap);

		while (matcher.find()) {
			String pair = matcher.group(1);
			String [] elements = DVTStringUtil.split(WHITESPACE_PATTERN, pair);

			if (elements.length !=2) {
				continue;
			}

			interfaceCell.addPort (elements[0], elements[1]);
		}
	}

	private void computeSupplySet (String inverterSupplySet, DVTPFInterfaceCellInfo interfaceCell) {
		String[] supplySetInfo = DVTStringUtil.split(WHITESPACE_PATTERN, inverterSupplySet);

		if (supplySetInfo == null || supplySetInfo.length == 0) {
			return;
		}

		// Supply sets are resolved in order, and the loop stops silently at the first unknown
		// name; for "ss1 bad ss2" only ss1 is added.
		for (String supply : supplySetInfo) {
			DVTUPFSupplySet supplySet = pfModel.getSupplySet(supply);

			if (supplySet != null ) {
				interfaceCell.addInverterSupply(supplySet);
			} else {
				return;
			}
		}
	}

}
