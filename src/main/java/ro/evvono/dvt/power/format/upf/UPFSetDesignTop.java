/*
 * Handles set_design_top. After the shared context check and argument parsing, it resolves the
 * command argument to a design element. When one is found, that element becomes the model's top
 * design, and a scope path built from it is pushed. The path is parsed from the element's text
 * followed by the hierarchy separator. For example, text "chip" with separator "/" gives "chip/".
 */
package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class UPFSetDesignTop extends DVTPFCommand
{
	
	protected String currHierarchySeparator;
	protected IRfDesignElement currTopDesign;
	protected ElementPath currScope;
	protected DVTPFModel.UPFVersionType currVersion;
	protected String currParsedPfFile;
	
	public UPFSetDesignTop(IDVTCommandType commandType)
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
		
		String topName=commandArgs.getCommandArg();
		
		IRfDesignElement bcTop = getBCTop(topName);
		
		// When the name does not resolve, the model is left unchanged.
		if (bcTop==null)
			return;
		
		ElementPath topPath=ElementPath.from(bcTop+currHierarchySeparator, currHierarchySeparator);
		
		pfModel.addScope(topPath);
		pfModel.setTopDesign(bcTop);
		
		//also set the information locally
		currScope=topPath;
	}
}
