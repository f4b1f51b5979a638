package ro.evvono.dvt.power.format.cpf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFRetentionCellInfo;
import ro.evvono.dvt.power.format.DVTPFRetentionRuleInfo;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Implements "update_state_retention_rule" defined by the CPF standard.
 */
public class CPFUpdateStateRetentionRulesCommand extends DVTPFCommand {

  public CPFUpdateStateRetentionRulesCommand(IDVTCommandType commandType) {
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

    // All problems from this command are reported on the line of the first argument.
    int errorLine = args[0].getArgLine();

    //code that can be executed in blocks only after some initial conditions satisfied
    currHierarchySeparator = pfModel.getHierarchySeparator();
    currTopDesign = pfModel.getTopDesign();
    currScope = pfModel.getScope();
    currVersion = pfModel.getUPFVersion();
    currParsedPfFile = pfModel.getCurrentParsedPfFile();

    if (!checkInitialConditions(true, currTopDesign, currScope,
            currVersion, currParsedPfFile, currHierarchySeparator)) {
      return;
    }

    DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
    if (commandArgs == null) {
      return;
    }
    String retentionNameList = commandArgs.getOptionValue("names");
    // The reported argument names mention the retention name list and map_retention_cell even
    // though this command handles update_state_retention_rule.
    if (retentionNameList == null) {
      //set error
      DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel,
              currParsedPfFile, errorLine, "retention_name_list",
              "map_retention_cell");
      return;
    }
    // verify that all listed retention rules are defined
    Set<DVTPFRetentionRuleInfo> retentionRules = new HashSet<DVTPFRetentionRuleInfo>();
    // Unknown names are reported one by one and skipped; duplicates collapse because the rules are
    // kept in a set.
    String[] retentionNames = DVTStringUtil.split(WHITESPACE_PATTERN,
            retentionNameList);
    for (String retentionStrategy : retentionNames) {
      DVTPFRetentionRuleInfo retentionRule = pfModel.getRetentionRuleByName(retentionStrategy);
      if (retentionRule == null) {
        //set undefined retention rule error
        DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_RETENTION,
                pfModel, currParsedPfFile, errorLine, retentionStrategy);
        continue;
      }
      retentionRules.add(retentionRule);
    }

    if (retentionRules.isEmpty()) {
      // error; none of the retention rules is defined
      DVTPFUtils.addPfProblem(PFProblemKinds.PF_NO_VALID_RETENTION_RULE,
              pfModel, currParsedPfFile, errorLine);
      return;
    }

    //check if we have an explicit list of retention cells
    Set<DVTPFRetentionCellInfo> retentionCells = new HashSet<DVTPFRetentionCellInfo>();

    //check if we have -lib_cell_type option
    String libCellsType = commandArgs.getOptionValue("lib_cell_type");
    // An unknown -lib_cell_type aborts the whole command before any rule is changed.
    if (libCellsType != null
            && pfModel.getRetentionCellsByType(libCellsType) == null) {
      // add an error: unknown cell type
      DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNRESOLVED_PATH, pfModel,
              currParsedPfFile, errorLine, libCellsType);
      return;
    }

    //check if we have -set_reset_control option
    String resetControl = commandArgs.getOptionValue("set_reset_control");

    //check if we have "use_model"
    String useModel = commandArgs.getOptionValue("use_model");

    // The pin mapping stays empty here, and the retention cell set is passed on still empty,
    // because computeExtraCellInfo is not called from this method.
    HashMap<String, String> mappedPorts = new HashMap<String, String>();

    mapRetentionCells(retentionRules, retentionCells, resetControl,
            useModel, mappedPorts);

  }

  /**
   * Collects the retention cells given by -cells or -lib_cell_type and the pin
   * mapping given by -pin_mapping.
   *
   * @param commandArgs the parsed command arguments
   * @param retentionCells set receiving the resolved retention cells
   * @param libCellsType the value of -lib_cell_type, may be null
   * @param mappedPorts map receiving the pin mapping pairs
   */
  private void computeExtraCellInfo(DVTCommandResult commandArgs,
          Set<DVTPFRetentionCellInfo> retentionCells, String libCellsType,
          HashMap<String, String> mappedPorts) {

    Set<String> specifiedLibCells = new HashSet<String>();

    // Cells from -cells take precedence; -lib_cell_type is consulted only when no -cells names
    // remain after blank tokens are dropped.
    String cells = commandArgs.getOptionValue("cells");
    if (cells != null) {
      computeLibCells(specifiedLibCells, cells);
    }
    //resolve the retention cells
    computeRetentionCells(specifiedLibCells, retentionCells, libCellsType);

    String pinMappingOption = commandArgs.getOptionValue("pin_mapping");
    if (pinMappingOption != null) {
      //Retrieve mapping information
      Matcher matcher = BRACKETS_PATTERN.matcher(pinMappingOption);
      while (matcher.find()) {
        String pair = matcher.group(1);
        String[] elements = DVTStringUtil.split(WHITESPACE_PATTERN, pair);
        if (elements.length != 2) {
          continue;
        }
        mappedPorts.put(elements[0], elements[1]);

      }
    }
  }

  private void computeRetentionCells(Set<String> specifiedLibCells,
          Set<DVTPFRetentionCellInfo> retentionCells, String libCellsType) {
    // An explicit cell name unknown to the model still produces a cell info with no extra data, so
    // the name is kept.
    if (!specifiedLibCells.isEmpty()) {
      for (String libCell : specifiedLibCells) {
        DVTPFRetentionCellInfo retentionCellInfo = pfModel.getRetentionCellByName(libCell.trim());
        if (retentionCellInfo == null) {
          retentionCellInfo = new DVTPFRetentionCellInfo(libCell, null, null);
        }
        retentionCells.add(retentionCellInfo);
      }
      return;
    }
    //if lib cells are not specified explicitly, try to get a list of lib cells based on cell type
    if (libCellsType == null) {
      return;
    }
    //check if cell type of libcell from already loaded retention rules is equal to cell type 
    Set<DVTPFRetentionCellInfo> retentionCellsByType = pfModel.getRetentionCellsByType(libCellsType);
    // A type that is known but has no cells adds nothing.
    if (retentionCellsByType != null
            && !retentionCellsByType.isEmpty()) {
      retentionCells.addAll(retentionCellsByType);
      return;
    }

  }

  /**
   * Adds the non-empty whitespace separated library cell names, trimmed, to
   * the given set.
   *
   * @param specifiedLibCells set receiving the cell names
   * @param libCells whitespace separated library cell names
   */
  private void computeLibCells(Set<String> specifiedLibCells, String libCells) {
    // Names are trimmed and blank ones dropped, and the set removes duplicates, so "a  a" yields
    // one entry.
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
      specifiedLibCells.add(libCell.trim());
    }

  }

  @SuppressWarnings("unused")
  private void mapRetentionCells(Set<DVTPFRetentionRuleInfo> retentionRules,
          Set<DVTPFRetentionCellInfo> cellsOfInterest, String resetControl,
          String useModel, HashMap<String, String> mappedPorts) {
    if (retentionRules == null) {
      return;
    }

    // Rules marked as no retention are reported and skipped; the other rules currently receive no
    // update here.
    for (DVTPFRetentionRuleInfo rule : retentionRules) {
      //Check if strategy is "none"
      if (rule.isNoRetention()) {
        //error
        DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_MAPPING_OPTION, pfModel,
                currParsedPfFile, args[0].getArgLine(),
                rule.getRuleName());
        continue;
      }
      if (rule.getElements() == null) {
      }
    }

  }

  private void performMapping(Set<DVTPFRetentionCellInfo> cellsOfInterest,
          String resetControl, String useModel, HashMap<String, String> mappedPorts,
          DVTPFRetentionRuleInfo rule) {
    // Cells are mapped for every element of the rule before the rule-wide flags and pin map are
    // set.
    for (ElementPath elementPath : rule.getElements()) {
      //First update applied cells info
      rule.mapRetentionCells(elementPath, cellsOfInterest);
    }
    if (resetControl != null) {
      rule.setResetControl();
    }
    if (useModel != null) {
      rule.setUseModel();
    }
    // The map is handed over as is, so every rule given the same map shares one instance.
    rule.setMappedPort(mappedPorts);
  }
}
