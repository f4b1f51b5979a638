package ro.evvono.dvt.power.format.cpf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFIsolationCellInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * This command implements "update_isolation_rule" command.
 */
public class CPFUpdateIsolationRulesCommand extends DVTPFCommand {

  /**
   * Builds the command handler for the given command type; all parsing and model updates happen
   * later in executeCommand.
   */
  public CPFUpdateIsolationRulesCommand(IDVTCommandType commandType) {
    super(commandType);
  }

  private String currHierarchySeparator;
  private IRfDesignElement currTopDesign;
  private ElementPath currScope;
  private DVTPFModel.UPFVersionType currVersion;
  private String currParsedPfFile;

  @Override
  public void executeCommand() {

    if (pfModel == null) {
      return;
    }
    if (args == null) {
      return;
    }
    if (args.length == 0) {
      return;
    }

    // Every problem reported by this command is attached to the line of the first argument, so a
    // bad name anywhere in the list points at the command's start.
    int errorLine = args[0].getArgLine();

    //code that can be executed in blocks only after some initial conditions satisfied
    currHierarchySeparator = pfModel.getHierarchySeparator();
    currTopDesign = pfModel.getTopDesign();
    currScope = pfModel.getScope();
    currVersion = pfModel.getUPFVersion();
    currParsedPfFile = pfModel.getCurrentParsedPfFile();

    // Aborts silently when the model state is incomplete; the version passed here is the UPF
    // version even though this is a CPF command.
    if (!checkInitialConditions(true, currTopDesign, currScope,
            currVersion, currParsedPfFile, currHierarchySeparator)) {
      return;
    }

    DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
    if (commandArgs == null) {
      return;
    }
    // Only -names is mandatory; every other option below is optional and a null value means it was
    // not given.
    String isolationStrategiesNames = commandArgs.getOptionValue("names");
    if (isolationStrategiesNames == null) {
      //set error
      DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel,
              currParsedPfFile, errorLine, "retention_name_list",
              "map_retention_cell");
      return;
    }
    // verify that all listed isolation rules are defined
    Set<DVTPFIsolationStrategyInfo> isolationStrategies = new HashSet<DVTPFIsolationStrategyInfo>();
    // Names are whitespace separated, so "iso1 iso2" yields two lookups; an unknown name is
    // reported and skipped instead of aborting the whole command.
    String[] strategyNames = DVTStringUtil.split(WHITESPACE_PATTERN,
            isolationStrategiesNames);
    for (String isolationStrategy : strategyNames) {
      DVTPFIsolationStrategyInfo isolationStrategyInfo = pfModel.getIsolationStrategyByName(isolationStrategy);
      if (isolationStrategyInfo == null) {
        //set undefined isolation rule error
        DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_ISOLATION,
                pfModel, currParsedPfFile, errorLine, isolationStrategy);
        continue;
      }
      // A set is used so a name listed twice updates its strategy only once.
      isolationStrategies.add(isolationStrategyInfo);
    }

    // Reached when every listed name was unknown, e.g. "-names a b" with neither defined gives two
    // undefined errors plus this one.
    if (isolationStrategies.isEmpty()) {
      // error; none of the isolation strategies mapped, no isolation rules defined
      DVTPFUtils.addPfProblem(PFProblemKinds.PF_NO_VALID_ISOLATION_STRATEGY,
              pfModel, currParsedPfFile, errorLine);
      return;
    }

    //check if we have an explicit list of cells
    Set<DVTPFIsolationCellInfo> specifiedLibCells = new HashSet<DVTPFIsolationCellInfo>();

    //check if we have "use_model"
    String useModel = commandArgs.getOptionValue("use_model");

    // The same mapping object is handed to every strategy below, so all of them share one map
    // instance.
    HashMap<String, String> mappedPorts = new HashMap<String, String>();
    String pinMappingOption = commandArgs.getOptionValue("pin_mapping");
    if (pinMappingOption != null) {
      //Retrieve mapping information
      Matcher matcher = BRACKETS_PATTERN.matcher(pinMappingOption);
      // Each bracketed group must hold exactly two whitespace separated tokens, e.g. "{A Z}" maps
      // A to Z; groups with one or three tokens are ignored, and a repeated first token keeps the
      // last mapping.
      while (matcher.find()) {
        String pair = matcher.group(1);
        String[] elements = DVTStringUtil.split(WHITESPACE_PATTERN, pair);
        if (elements.length != 2) {
          continue;
        }
        mappedPorts.put(elements[0], elements[1]);

      }
    }
    //get prefix
    String prefix = commandArgs.getOptionValue("prefix");

    //get suffix
    String suffix = commandArgs.getOptionValue("suffix");

    //check if open_source_pins_only is specified
    String openSourcePinsOnly = commandArgs.getOptionValue("open_source_pins_only");

    //check if within_hierarchy is specified
    String withinHierarchyInstance = commandArgs.getOptionValue("within_hierarchy");

    //check if -location option is specified
    String locationOption = commandArgs.getOptionValue("location");

    // Strategies are visited in HashSet order, so nothing here may depend on the order of the
    // -names list.
    for (DVTPFIsolationStrategyInfo strategy : isolationStrategies) {
      //Check if strategy is "none"
      if (strategy.isNoIsolation()) {
        //error
        DVTPFUtils.addPfProblem(PFProblemKinds.PF_NO_ISOLATION, pfModel,
                currParsedPfFile, args[0].getArgLine(),
                strategy.getStrategyName());
        // A "none" strategy is reported and left untouched, while the remaining strategies are
        // still updated.
        continue;
      }
      //Now we have a valid isolation rule defined
      TreeSet<ElementPath> elements = strategy.getElements();
      //First update applied cells info
      for (ElementPath elementPath : elements) {
        // specifiedLibCells is always empty at this point, so the mapping runs without an explicit
        // cell list.
        strategy.mapIsolationCells(elementPath, specifiedLibCells);
      }
      if (useModel != null) {
        strategy.setUseModel();
      }
      strategy.setMappedPort(mappedPorts);
      if (suffix != null) {
        strategy.setNameSufix(suffix);
      }
      if (prefix != null) {
        strategy.setNamePrefix(prefix);
      }

      if (openSourcePinsOnly != null) {
        // apply only to isolation cells corresponding to isolation sources
        strategy.setOpenSourcePinsOnly();
      }
      if (withinHierarchyInstance != null) {
        strategy.setWithinHierarchyInstance(withinHierarchyInstance);
      }
      // Set location of insertion
      DVTPFIsolationStrategyInfo.CPFValidLocation location;
      // Default location depends on the strategy: forced isolation defaults to SELF, everything
      // else to TO.
      if (strategy.isForceIsolation()) {
        location = DVTPFIsolationStrategyInfo.CPFValidLocation.SELF;
      } else {
        location = DVTPFIsolationStrategyInfo.CPFValidLocation.TO;
      }

      if (locationOption != null) {
        //check if valid location
        try {
          // The option is matched case-insensitively against the enum names; an unknown value is
          // reported and the default chosen above is kept.
          location = DVTPFIsolationStrategyInfo.CPFValidLocation.valueOf(locationOption.toUpperCase());
        } catch (Exception e) {
          DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel,
                  currParsedPfFile, errorLine, locationOption, "location");
        }
      }
      strategy.setCPFLocation(location);
    }
  }

  /**
   * Resolves the whitespace separated library cell names into isolation cell
   * infos, creating a new info for cells not known by the model.
   *
   * @param specifiedLibCells set receiving the resolved cells
   * @param libCells whitespace separated library cell names
   */
  private void computeLibCells(Set<DVTPFIsolationCellInfo> specifiedLibCells, String libCells) {
    // Blank tokens are skipped, and cells unknown to the model get a fresh info with no extra data
    // so they are still recorded.
    String[] cells = DVTStringUtil.split(WHITESPACE_PATTERN, libCells);
    if (cells == null) {
      return;
    }
    if (cells.length == 0) {
      return;
    }
    for (String libCell : cells) {
      if (libCell.trim().isEmpty()) {
        continue;
      }
      DVTPFIsolationCellInfo isolationCellInfo = pfModel.getIsolationCellByName(libCell.trim());
      if (isolationCellInfo == null) {
        isolationCellInfo = new DVTPFIsolationCellInfo(libCell, null, null);
      }
      specifiedLibCells.add(isolationCellInfo);
    }
  }
}
