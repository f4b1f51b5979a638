/*
 * Handles set_domain_supply_net. After the shared context check and argument parsing, it looks up
 * the power domain named by the command argument. It then attaches that domain's primary power and
 * ground nets to it as supply ports. A missing domain name ends the command with no problem
 * reported. An unknown domain is reported as undefined on the first argument's line.
 */
package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

/**
 * Command to set the primary power and ground supply nets of a power domain.
 */
public class UPFSetDomainSupplyNetCommand extends DVTPFCommand
{
	protected String currHierarchySeparator;
	protected IRfDesignElement currTopDesign;
	protected ElementPath currScope;
	protected DVTPFModel.UPFVersionType currVersion;
	protected String currParsedPfFile;
	
	public UPFSetDomainSupplyNetCommand(IDVTCommandType commandType)
	{
		super(commandType);
		
	}

	@Override
	public void executeCommand()
	{
		if (pfModel ==null || args==null || args.length==0) 
			return;
		
		int errorLine=args[0].getArgLine();
		
		currHierarchySeparator=pfModel.getHierarchySeparator();
		currTopDesign=pfModel.getTopDesign();
		currScope=pfModel.getScope();
		currVersion=pfModel.getUPFVersion();
		currParsedPfFile=pfModel.getCurrentParsedPfFile();
		
		if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator))
		{
			//invalid context
			return;
		}
		
		//check in-context command definition
		DVTCommandResult commandArgs= parseCommandArguments(currParsedPfFile);
		if (commandArgs==null)
			return;
		
		String domainName = commandArgs.getCommandArg();
		// Both options are read before the domain checks. Either may be null, and each is passed
		// to addSupplyPort unchanged.
		String primaryPowerNet = commandArgs.getOptionValue("primary_power_net");
		String primaryGroundNet = commandArgs.getOptionValue("primary_ground_net");
		
		if (domainName==null)
		{
			// no domain given, nothing to set
			return;
		}
		
		//get the power domain
		DVTPFInfo pdInfo = pfModel.getPDInfoForPDName(domainName);
		if (pdInfo==null)
		{
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel, currParsedPfFile, errorLine, domainName);
			return;
		}
		
		// The boolean distinguishes the two calls: false goes with the primary power net and true
		// with the primary ground net.
		DVTPFUtils.addSupplyPort(primaryPowerNet, pdInfo, pfModel, false);
		DVTPFUtils.addSupplyPort(primaryGroundNet, pdInfo, pfModel, true);
	}

}
