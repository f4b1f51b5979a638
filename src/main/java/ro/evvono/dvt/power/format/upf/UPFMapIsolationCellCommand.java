package ro.evvono.dvt.power.format.upf;

import java.util.EnumSet;
import java.util.HashMap;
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
import ro.evvono.dvt.power.format.DVTPFIsolationCellInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Implements UPFMapIsolationCellCommand TCL command.
 * It validates the designated isolation strategy in the internal PF model
 */
public class UPFMapIsolationCellCommand extends DVTPFCommand {
    //////
    // State variables
    //////
    private String currHierarchySeparator;
    private IRfDesignElement currTopDesign;
    private ElementPath currScope;
    private DVTPFModel.UPFVersionType currVersion;
    private String currParsedPfFile;

    /**
     * Constructor for command designer
     *
     * @param type the specific command type for which this constructor was called
     */
    public UPFMapIsolationCellCommand(IDVTCommandType type) {
        super(type);
    }

    @Override
    public void executeCommand() {
        if (pfModel == null || args == null || args.length == 0) {
            // nothing to parse
            return;
        }

        int errorLine = args[0].getArgLine();
        // compute common properties
        currHierarchySeparator = pfModel.getHierarchySeparator();
        currTopDesign = pfModel.getTopDesign();
        currScope = pfModel.getScope();
        currVersion = pfModel.getUPFVersion();
        currParsedPfFile = pfModel.getCurrentParsedPfFile();

        if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
            return;
        }

        // parse command arguments
        DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
        if (commandArgs == null) {
            return;
        }

        // Only UPF 1.0 and 2.0 accept this command; any other version reports it as deprecated and
        // stops.
        if (!EnumSet.of(DVTPFModel.UPFVersionType.v2_0, DVTPFModel.UPFVersionType.v1_0).contains(currVersion)) {
            DVTPFUtils.addPfProblem(PFProblemKinds.PF_DEPRECATED_COMMAND, pfModel, currParsedPfFile, errorLine, "map_isolation_cell");
            return;
        }

        //////
        // Check required arguments
        //////
        String isolationName = commandArgs.getCommandArg();
        // The isolation strategy name is the positional argument and must be given.
        if (isolationName == null) {
            DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "isolation_name", "map_isolation_cell");
            return;
        }

        String pdName = commandArgs.getOptionValue("domain");
        // A missing -domain is reported as an undefined power domain with a null name.
        DVTPFInfo pdInfoForPDName = pdName != null ? pfModel.getPDInfoForPDName(pdName) : null;
        if (pdInfoForPDName == null) {
            DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel, currParsedPfFile, errorLine, pdName);
            return;
        }

        // The strategy is looked up only among those of the given domain, so the same name in
        // another domain does not match.
        DVTPFIsolationStrategyInfo isolationStrategy = pdInfoForPDName.getIsolationStrategyByName(isolationName);
        if (isolationStrategy == null) {
            DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_ISOLATION, pfModel, currParsedPfFile, errorLine, isolationName, pdName);
            return;
        }

        // The element set is a TreeSet because mapping picks a whole subtree by range over sorted
        // paths.
        TreeSet<ElementPath> specifiedElements = new TreeSet<>();
        Set<DVTPFIsolationCellInfo> specifiedLibCells = new HashSet<>();

        // compute the specified elements, lib cells and lib models
        computeExtraInfo(commandArgs, pdInfoForPDName, specifiedElements, specifiedLibCells);

        // map the isolation cells
        mapIsolationCells(isolationStrategy, specifiedElements, specifiedLibCells);
    }

    ////////////////////
    //
    //  Logic dedicated methods
    //
    ////////////////////

    /**
     * @param commandArgs         parsed arguments
     * @param pdInfoForPDName     the current power domain reference, as found from the PD name specified by the command
     * @param specifiedElements   the list of elements
     * @param specifiedLibCells   the set of lib cells for mapping
     */
    private void computeExtraInfo(DVTCommandResult commandArgs, DVTPFInfo pdInfoForPDName,
                                  TreeSet<ElementPath> specifiedElements, Set<DVTPFIsolationCellInfo> specifiedLibCells) {
        // compute the specified elements, if any
        String elementList = commandArgs.getOptionValue("elements");
        if (elementList != null) {
            computeElements(elementList, specifiedElements);
        }

        // compute the set of lib cells for mapping
        String libCells = commandArgs.getOptionValue("lib_cells");
        if (libCells != null) {
            computeLibCells(specifiedLibCells, libCells);
        }

        // add the lib models to the PD
        String libModelName = commandArgs.getOptionValue("lib_model_name");
        if (libModelName != null) {
            addLibModel(commandArgs, pdInfoForPDName, libModelName);
        }
    }

    /**
     * Checks if the mapping isolation strategy is valid w.r.t. its type
     *
     * @param isolationStrategy the current isolation strategy
     * @param specifiedElements  the list of specified elements
     * @param cellsOfInterest 	the list of isolation cells of interest
     */
    private void mapIsolationCells(DVTPFIsolationStrategyInfo isolationStrategy, TreeSet<ElementPath> specifiedElements,
                                   Set<DVTPFIsolationCellInfo> cellsOfInterest) {
        // "no_isolation" strategies cannot be mapped
        if (isolationStrategy.isNoIsolation()) {
            // A no-isolation strategy is reported as an invalid mapping target and nothing is
            // mapped.
            DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_MAPPING_OPTION, pfModel, currParsedPfFile, args[0].getArgLine(), isolationStrategy.getStrategyName());
            return;
        }

        // nothing to map if the strategy has no elements
        if (isolationStrategy.getElements() == null) {
            return;
        }
    }

    /**
     *  Performs the mapping of isolation cells to isolation elements.
     *
     * @param isolationStrategy the given isolation type
     * @param specifiedElements  the list of specified elements
     * @param cellsOfInterest 	the list of isolation cells of interest
     */
    private void performMapping(DVTPFIsolationStrategyInfo isolationStrategy, TreeSet<ElementPath> specifiedElements,
                                Set<DVTPFIsolationCellInfo> cellsOfInterest)
    {
        // all elements of the strategy
        TreeSet<ElementPath> elements = isolationStrategy.getElements();
        // working set of the elements to be mapped
        TreeSet<ElementPath> workingSet = new TreeSet<ElementPath>();

        // if no elements were specified, all elements of the strategy are mapped
        if (specifiedElements.isEmpty())
            workingSet.addAll(elements);

        // here we'll not search through the entire tree set for the next element; it's expensive, especially since we can have imm.siblings (through recursion)
        // instead we use the subSet function, to obtain the elements that include a specific given element
        for (ElementPath element: specifiedElements)
        {
            // find all elements that start with the given element; we'll do this by searching up to the largest next key after the element path
            ElementPath greaterChildKey = ElementPath.join(element, "{");
            // The lower bound is inclusive so the named element itself is mapped, not only its
            // children.
            NavigableSet<ElementPath> subset = elements.subSet(element, true, greaterChildKey, false);
            // add to the elements working set
            workingSet.addAll(subset);
        }

        // perform the mapping
        for (ElementPath elementPath : workingSet){
            isolationStrategy.mapIsolationCells(elementPath, cellsOfInterest);
        }
    }

    /**
     * Find the set of elements referred-by the given PF model
     *
     * @param elementList   a list of element names
     * @param specifiedElements  the set of specified elements
     */
    private void computeElements(String elementList, TreeSet<ElementPath> specifiedElements) {
        String[] elements = DVTStringUtil.split(WHITESPACE_PATTERN, elementList);

        if (elements == null || elements.length == 0) {
            // nothing to parse
            return;
        }

        // parse the specified elements in tree structure;
        for (String element : elements) {
            if (element.trim().isEmpty()) {
                continue;
            }
            // replace hierarchy separator
            element = replaceSeparators(element, pfModel.getHierarchySeparator());
            // compute instance path
            ElementPath instancePath = computeInstancePathFromElement(element, currScope);

            // Paths are not checked against the design here; a name that matches no strategy
            // element maps nothing.
            specifiedElements.add(instancePath);
        }
    }

    /**
     * Find the set of lib cells for mapping
     *
     * @param specifiedLibCells   the set of specified lib cells
     * @param libCells   a list of lib cell names for mapping
     */
    private void computeLibCells(Set<DVTPFIsolationCellInfo> specifiedLibCells, String libCells) {
        String[] cells = DVTStringUtil.split(WHITESPACE_PATTERN, libCells);

        if (cells == null || cells.length == 0) {
            // nothing to parse
            return;
        }
        for (String libCell : cells) {
            String libCellName = libCell.trim();
            if (!libCellName.isEmpty()) {
                // Unknown lib cell names are dropped without a problem, so a list of only unknown
                // names behaves like no list.
                DVTPFIsolationCellInfo isolationCell = pfModel.getIsolationCellByName(libCellName);
                if (isolationCell != null) {
                    specifiedLibCells.add(isolationCell);
                }
            }
        }
    }

    /**
     * Add the models to the given power domain
     *
     * @param commandArgs         parsed arguments
     * @param pdInfoForPDName     the current power domain reference, as found from the PD name specified by the command
     * @param libModelName         the name of the lib model
     */
    private void addLibModel(DVTCommandResult commandArgs, DVTPFInfo pdInfoForPDName, String libModelName) {
        // required argument for lib models; if not specified, report it
        String portMap = commandArgs.getOptionValue("port");
        if (portMap == null) {
            // -port is required only with -lib_model_name; the problem names both options.
            DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, args[0].getArgLine(), "port", "lib_model_name");
            return;
        } else {
            // parse value
            // extract element names as declared by the value
            HashMap<String, String> mappedPorts = new HashMap<>();
            Matcher matcher = BRACKETS_PATTERN.matcher(portMap);
            while (matcher.find()) {
                // Each bracketed group should be a pair such as "{A Z}": model port then mapped
                // port.
                String pair = matcher.group(1);
                String[] elements = DVTStringUtil.split(WHITESPACE_PATTERN, pair);
                // Groups with other than two tokens are skipped; a repeated first port keeps the
                // last mapping.
                if (elements.length != 2 ) {
                    // invalid format, ignore
                    continue;
                }
                mappedPorts.put(elements[0], elements[1]);
            }
            // The model is added even when no valid pair was found, with an empty port map.
            pdInfoForPDName.addLibModelByName(libModelName, mappedPorts);
        }
    }
}
