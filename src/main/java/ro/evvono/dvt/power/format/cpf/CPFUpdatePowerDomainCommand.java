package ro.evvono.dvt.power.format.cpf;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;
import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

/**
 * This command updates an already defined power domain. It propagates power
 * and ground supply net into power domain structure, if it is defined
 */
public class CPFUpdatePowerDomainCommand extends DVTPFCommand {

  /**
   * Model state captured at the start of each execution; these fields are overwritten every time
   * the command runs.
   */
  protected String currHierarchySeparator;
  protected IRfDesignElement currTopDesign;
  protected ElementPath currScope;
  protected DVTPFModel.CPFVersionType currVersion;
  protected String currParsedPfFile;

  public CPFUpdatePowerDomainCommand(IDVTCommandType commandType) {
    super(commandType);
  }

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
    int errorLine = args[0].getArgLine();
    
    //code that can be executed in blocks only after some initial conditions satisfied
    currHierarchySeparator = pfModel.getHierarchySeparator();
    currTopDesign = pfModel.getTopDesign();
    currScope = pfModel.getScope();
    // Unlike the other update commands, this one checks the CPF version of the model.
    currVersion = pfModel.getCPFVersion();
    currParsedPfFile = pfModel.getCurrentParsedPfFile();

    if (!checkInitialConditions(true, currTopDesign, currScope,
            currVersion, currParsedPfFile, currHierarchySeparator)) {
      return;
    }

    DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
    if (commandArgs == null) {
      return;
    }
    String domainName = commandArgs.getOptionValue("name");
    if (domainName == null) {
      // A missing -name ends the command without reporting a problem.
      return;
    }
    DVTPFInfo pdInfoForPDName = null;
    // Inside a macro model the domain is looked up only in that macro model, never in the top
    // level domains.
    DVTCPFMacroModel macroModel = pfModel.getMacroModel(pfModel.getCurrMacroModel());
    if (macroModel != null) {
      pdInfoForPDName = macroModel.getPFInfo(domainName);
    } else {
      pdInfoForPDName = pfModel.getPDInfoForPDName(domainName);
    }
    if (pdInfoForPDName == null) {
      //invalid PD name
      DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel,
              currParsedPfFile, errorLine, domainName);
      return;
    }

    // The internal net option takes precedence; the primary net option is read only when the
    // internal one is absent.
    String primaryPower = commandArgs.getOptionValue("internal_power_net");
    if (primaryPower == null) {
      primaryPower = commandArgs.getOptionValue("primary_power_net");
    }
    if (primaryPower != null) {
      addSupplyInfo(domainName, primaryPower, pdInfoForPDName, false);
    }

    String primaryGround = commandArgs.getOptionValue("internal_ground_net");
    if (primaryGround == null) {
      primaryGround = commandArgs.getOptionValue("primary_ground_net");
    }
    if (primaryGround != null) {
      addSupplyInfo(domainName, primaryGround, pdInfoForPDName, true);
    }
  }

  /**
   * Add power or ground supply net information to PD structure
   *
   * @param domainName The name specified for this power domain
   * @param netName internal or primary supply net specified for the power
   * domain
   * @param pdInfoForPDName the power domain to update
   * @param isGround true for the ground supply, false for the power supply
   */
  private void addSupplyInfo(String domainName, String netName, DVTPFInfo pdInfoForPDName,
          boolean isGround) {
    if (pdInfoForPDName == null) {
      return;
    }
    //check what I have in supply net list for specified supply net
    DVTPFSupplyNetInfo supplyNetInfo = pfModel.getSupplyNetInfo(netName);
    // Any existing net that is not a CPF net is replaced by a new implicit CPF net, which is
    // registered in the model with a placeholder go-to location of -1,-1.
    if (!(supplyNetInfo instanceof DVTCPFSupplyNetInfo)) {
      //no supply net information available, create it implicitly
      supplyNetInfo = new DVTCPFSupplyNetInfo(netName, isGround ? "ground" : "power");
      supplyNetInfo.addGoToInfo("Implicit net", -1, -1);
      pfModel.addSupplyNet(supplyNetInfo);
    }
    //check what I have in supply ports list for specified supply net
    DVTPFSupplyPortInfo supplyPortInfo = pfModel.getSupplyPortInfo(netName);
    DVTCPFSupplyPortInfo newPort = null;
    // Ground supplies get direction "out" and power supplies "in".
    String direction = isGround ? "out" : "in";

    // Without an existing port, a port named after the net is created; it is registered as an
    // explicitly created port only at top level, not inside a macro model.
    if (supplyPortInfo == null) {
      //supply net not connected to any supply port
      // add a new supply port, which we are including into power domain as primary supply
      newPort = new DVTCPFSupplyPortInfo(
              netName, netName, netName, direction, domainName);
      newPort.addGoToInfo("Implicit port", -1, -1);

      if (pfModel.getCurrMacroModel() == null) {
        pfModel.addExplicityCreatedSupplyPort(newPort);
      }
    } else {
      // assign the supply net to already defined supply port
      newPort = new DVTCPFSupplyPortInfo(supplyPortInfo.getNetName(), supplyPortInfo.getPortName(),
              supplyPortInfo.getNetName(), direction, domainName);
      newPort.setGotoInfos(supplyPortInfo.getGotoInfos());
    }

    // port to net connections are done only at top level model, not inside a macromodel
    if (pfModel.getCurrMacroModel() == null) {
      supplyNetInfo.connectToPort(newPort);
    }

    // the power domain gets its own supply port object, separate from the one connected to the supply net
    DVTCPFSupplyPortInfo primaySupplyPort
            = new DVTCPFSupplyPortInfo(newPort.getNetName(),
                    newPort.getPortName(),
                    newPort.getNetName(),
                    direction,
                    domainName);
    // The domain keeps a separate copy so later changes to the net-connected port do not alter the
    // domain's supply object.
    primaySupplyPort.setGotoInfos(newPort.getGotoInfos());
    if (isGround) {
      pdInfoForPDName.setPrimaryGroundSupply(primaySupplyPort);
    } else {
      pdInfoForPDName.setPrimaryPowerSupply(primaySupplyPort);
    }

  }
}
