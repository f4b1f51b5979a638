/*
 * Handles the map_retention_cell command. It reads the model's current context and parses the
 * arguments, then resolves the named power domain and the retention strategies listed for it.
 * After that it gathers the candidate lib cells, the element filters and an optional lib model
 * before checking each resolved strategy. Problems are recorded in the model against the first
 * argument's line, and most failures stop the command at that point. The context is cached in
 * fields by executeCommand, and the helpers it calls read those fields, so they rely on
 * executeCommand having run first.
 */
package ro.evvono.dvt.power.format.upf;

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
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFRetentionCellInfo;
import ro.evvono.dvt.power.format.DVTPFRetentionRuleInfo;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;
import ro.evvono.dvt.utils.DVTStringUtil;

public class UPFMapRetentionCellCommand extends DVTPFCommand
{
	/**
	 * These fields are a snapshot of the model's context, refreshed on every executeCommand. The
	 * helpers read currScope and currParsedPfFile from here.
	 */
	private String currHierarchySeparator;
	private IRfDesignElement currTopDesign;
	private ElementPath currScope;
	private DVTPFModel.UPFVersionType currVersion;
	private String currParsedPfFile;

	public UPFMapRetentionCellCommand(IDVTCommandType commandType)
	{
		super(commandType);
	}

	@Override
	public void executeCommand()
	{
		if (pfModel ==null || args==null || args.length==0) 
			return;
		
		// Every problem raised by this command is reported on the line of the first argument.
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
		
		String retentionNameList = commandArgs.getCommandArg();
		if (retentionNameList==null)
		{
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine,
					"retention_name_list", "map_retention_cell");
			return;
		}
		
		//get the name of the power domain for which the declaration must apply
		String pdName = commandArgs.getOptionValue("domain");
		
		//get the PD model
		DVTPFInfo pdInfoForPDName = pdName!=null?pfModel.getPDInfoForPDName(pdName):null;
		// A missing -domain option and an unknown domain name both end up here, so a null name is
		// reported as an undefined domain.
		if (pdInfoForPDName==null)
		{
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel, currParsedPfFile, errorLine,
					pdName);
			return;
		}
		
		//get the retention strategy
		Set<DVTPFRetentionRuleInfo> retentionRules = new HashSet<DVTPFRetentionRuleInfo>();
		// Each whitespace-separated name is looked up only in the chosen domain, and unknown names
		// are reported one at a time. For example, "ret1 bad ret2" gives one problem and two
		// rules.
		for (String rcStrategy:DVTStringUtil.split(WHITESPACE_PATTERN, retentionNameList))
		{
			DVTPFRetentionRuleInfo ruleInfo=pdInfoForPDName.getRetentionRuleByName(rcStrategy);
			if (ruleInfo==null)
			{
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_RETENTION_FOR_PD, pfModel, currParsedPfFile,
						errorLine, rcStrategy, pdName);
			}
			else
				retentionRules.add(ruleInfo);
		}
		
		// If no name resolved, the command stops without reading the remaining options.
		if (retentionRules.isEmpty())
			return;
		
		Set<DVTPFRetentionCellInfo> retentionCells = new HashSet<DVTPFRetentionCellInfo>();
		
		String libCellsType = commandArgs.getOptionValue("lib_cell_type");
		// A type the model has no cells for is reported and stops the command. This guarantees
		// that computeRetentionCells gets a non-null set whenever a type is given.
		if (libCellsType!=null && pfModel.getRetentionCellsByType(libCellsType)==null)
		{
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNRESOLVED_PATH, pfModel, currParsedPfFile, errorLine,
					libCellsType, pdName);
			return;
		}
		
		TreeSet<ElementPath> specifiedElements=new TreeSet<>(); 
		TreeSet<ElementPath> excludeElements=new TreeSet<>();
		
		// computeExtraInfo fills retentionCells and both element sets in place.
		computeExtraInfo(commandArgs, pdInfoForPDName, retentionCells, libCellsType, specifiedElements, excludeElements);
		
		mapRetentionCells(retentionRules, specifiedElements, excludeElements, retentionCells);
		
		
	}


	/**
	 * The lib model is registered on the domain before the element and cell options are read. A
	 * missing port_map only adds a problem and does not stop the remaining steps.
	 */
	private void computeExtraInfo(DVTCommandResult commandArgs, DVTPFInfo pdInfoForPDName, Set<DVTPFRetentionCellInfo> retentionCells, String libCellsType, 
			TreeSet<ElementPath> specifiedElements, TreeSet<ElementPath> excludeElements)
	{
		String libModelName = commandArgs.getOptionValue("lib_model_name");
		if (libModelName!=null)
		{	
			addLibModel(commandArgs, pdInfoForPDName, libModelName);
		}
		
		// get elements if specified
		
		String elementList = commandArgs.getOptionValue("elements");
		if (elementList != null)
		{
			computeElements(elementList, specifiedElements);
		}
		// get exclude elements if specified
		
		String excludeElementList = commandArgs.getOptionValue("exclude_elements");
		if (excludeElementList != null)
		{
			computeElements(excludeElementList, excludeElements);
		}
		
		Set<String> specifiedLibCells=new HashSet<String>();
		String libCells = commandArgs.getOptionValue("lib_cells");
		if (libCells != null)
		{
			computeLibCells(specifiedLibCells, libCells);
		}
		
		computeRetentionCells(specifiedLibCells, retentionCells, libCellsType);
	}
	
	private void mapRetentionCells(Set<DVTPFRetentionRuleInfo> retentionRules,			 
			TreeSet<ElementPath> specifiedElements, Set<ElementPath> excludeElements, 
			Set<DVTPFRetentionCellInfo> cellsOfInterest)
	{
		
		if (retentionRules==null )
			return;
		
		for (DVTPFRetentionRuleInfo rule:retentionRules)
		{
			if (rule.isNoRetention())
			{
				//is strategy is none, command is illegal
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_MAPPING_OPTION, pfModel, currParsedPfFile, 
						args[0].getArgLine(), rule.getRuleName());
				continue;
			}
			
			// This branch has an empty body, so for rules that are not no-retention this loop
			// takes no action.
			if (rule.getElements()==null)
			{
			}
		}
			
	}
	
	/**
	 * Builds the paths to map for one rule. When no -elements were given it starts from all of the
	 * rule's elements. For each specified element it adds the rule elements in the sorted range
	 * running from that element (inclusive) to the element joined with "{" (exclusive). Ranges for
	 * excluded elements are then removed in the same way. Each remaining path is passed to the
	 * rule along with the candidate cells, and the filtered set is returned.
	 */
	private TreeSet<ElementPath> performMapping(TreeSet<ElementPath> specifiedElements,
			Set<ElementPath> excludeElements, Set<DVTPFRetentionCellInfo> cellsOfInterest,
			DVTPFRetentionRuleInfo rule)
	{
		TreeSet<ElementPath> workingSet=new TreeSet<>();
		
		TreeSet<ElementPath> elements = rule.getElements();
		
		if (specifiedElements.isEmpty()) 
		{
			//add all elements from rule
			workingSet.addAll(elements);
		}
		
		//add specified elements
		for (ElementPath element:specifiedElements)
		{
			ElementPath greaterChildKey = ElementPath.join(element, "{");
			// subSet returns only the entries lying between the two keys in the set's own
			// ordering, so a specified element that is absent from the rule adds only whatever
			// falls inside its range.
			NavigableSet<ElementPath> subset = elements.subSet(element, true, greaterChildKey, false);
			workingSet.addAll(subset);
		}
		
		//remove excluded elements
		for (ElementPath element:excludeElements)
		{
			// Removal runs after all additions, so a path that is both specified and excluded ends
			// up excluded.
			ElementPath greaterChildKey = ElementPath.join(element, "{");
			NavigableSet<ElementPath> subset = elements.subSet(element, true, greaterChildKey, false);
			workingSet.removeAll(subset);
		}
		
		//now we have the filtered elements from retention strategy  
		
		for (ElementPath elementPath:workingSet)
		{
			rule.mapRetentionCells(elementPath, cellsOfInterest);
		}
		
		return workingSet;
	}
	
	/**
	 * Turns each whitespace-separated name into a path under currScope, after replacing its
	 * separators with the model's hierarchy separator. Blank tokens are skipped, and duplicate
	 * paths collapse in the sorted set.
	 */
	private void computeElements(String elementList, TreeSet<ElementPath> specifiedElements)
	{
		String[] elements = DVTStringUtil.split(WHITESPACE_PATTERN, elementList);
		if (elements==null || elements.length==0)
			return;
		
		for (String element:elements)
		{
			//make sure we deal only with non-empty strings
			if (element.trim().isEmpty())
				continue;
			
			element = replaceSeparators(element, pfModel.getHierarchySeparator());
			ElementPath instancePath = computeInstancePathFromElement(element, currScope);
			
			specifiedElements.add(instancePath);
		}

	}
	
	private void computeLibCells(Set<String> specifiedLibCells, String libCells)
	{
		String[] cells = DVTStringUtil.split(WHITESPACE_PATTERN, libCells);
		if (cells==null || cells.length==0)
			return;
		
		// Names are trimmed before being stored, so " A" and "A" count once.
		for (String libCell:cells)
		{
			//make sure we deal only with non-empty strings
			if (libCell.trim().isEmpty())
				continue;
			
			specifiedLibCells.add(libCell.trim());
		}
	}
	
	/**
	 * Without a type, each listed name is looked up in the model. An unknown name still produces a
	 * cell info with null extra fields. With a type and no names, every cell of that type is
	 * taken. With a type and names, the loop stops at the first cell of that type whose name is in
	 * the list, so when both A and B exist only one of them is added.
	 */
	private void computeRetentionCells(Set<String> specifiedLibCells, Set<DVTPFRetentionCellInfo> retentionCells, String libCellsType)
	{
		if (libCellsType==null )
		{
			//create cells
			for (String libCell:specifiedLibCells)
			{
				//check if we know about the cell
				DVTPFRetentionCellInfo retentionCellInfo=pfModel.getRetentionCellByName(libCell.trim());
				if (retentionCellInfo==null)
				{
					//we don't have info- need to create a ghost
					retentionCellInfo = new DVTPFRetentionCellInfo(libCell, null, null);
				}
				retentionCells.add(retentionCellInfo);
			}
			return;
		}
		
		Set<DVTPFRetentionCellInfo> retentionCellsByType = pfModel.getRetentionCellsByType(libCellsType);
		if (specifiedLibCells.isEmpty())
			retentionCells.addAll(retentionCellsByType);
		else for (DVTPFRetentionCellInfo retCell: retentionCellsByType)
		{
			String cellName=retCell.getName();
			if (specifiedLibCells.contains(cellName))
			{
				//only the first matching cell is taken
				retentionCells.add(retCell);
				break;
			}
		}
		
		
	}
	
	/**
	 * Parses the port_map option into a map and registers it on the domain under the model name.
	 * No model is registered when port_map is absent.
	 */
	private  void addLibModel(DVTCommandResult commandArgs, DVTPFInfo pdInfoForPDName, String libModelName)
	{
		String portMap = commandArgs.getOptionValue("port_map");
		if (portMap==null)
		{
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, args[0].getArgLine(), 
					"port_map", "lib_model_name");
			return;
		}
		
		//create the map, extracting the values
		HashMap<String, String> mappedPorts=new HashMap<String, String> ();
		
		Matcher matcher = BRACKETS_PATTERN.matcher(portMap);
		while (matcher.find())
		{
			// The first group of each match is split on whitespace. A group such as "VDD VDDR"
			// maps VDD to VDDR, and a later pair with the same first token replaces the earlier
			// one in the HashMap.
			String pair=matcher.group(1);
			
			String[] elements = DVTStringUtil.split(WHITESPACE_PATTERN, pair);
			// Groups with one token or with three or more are skipped without a problem being
			// reported.
			if (elements.length!=2) continue;
			
			mappedPorts.put(elements[0], elements[1]);
		}
		
		pdInfoForPDName.addLibModelByName(libModelName, mappedPorts);
	}

}
