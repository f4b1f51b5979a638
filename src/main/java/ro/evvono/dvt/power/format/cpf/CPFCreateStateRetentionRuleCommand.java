/*
 * Turns one parsed retention command into a DVTPFRetentionRuleInfo and registers it in the
 * power-format model. executeCommand copies the model's current separator, top design, scope,
 * version and file into fields and checks them. It then parses the arguments and reads each option
 * in turn onto the rule. The rule is always filed under its name in the model. When the domain
 * option names a known power domain, the rule is also attached to that domain and each of its
 * elements is tagged with the rule name. A missing name or an undefined secondary domain stops the
 * command with a problem recorded, while a bad target_type only records one.
 */
package ro.evvono.dvt.power.format.cpf;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFRetentionRuleInfo;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;
import ro.evvono.dvt.utils.DVTStringUtil;

public class CPFCreateStateRetentionRuleCommand extends DVTPFCommand {

	/**
	 * Copy of the model context taken at the start of each executeCommand call; every run
	 * overwrites these fields, so they only describe the command being executed.
	 */
	private String currHierarchySeparator;
	private IRfDesignElement currTopDesign;
	private ElementPath currScope;
	private DVTPFModel.UPFVersionType currVersion;
	private String currParsedPfFile;

	/**
	 * Constructor for a state retention rule creation command
	 * 
	 * @param type the state retention rule command type
	 */
	public CPFCreateStateRetentionRuleCommand(IDVTCommandType type) {
		super(type);
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void executeCommand() {
		// Without a model or at least one argument there is nothing to build, and the length check
		// must come first because args[0] is read right after.
		if (this.pfModel == null || args == null || args.length == 0) {
			return;
		}
		
		// Problems that are not tied to a single argument are reported at the line of the first
		// argument.
		int errorLine = args[0].getArgLine();

		// get current info
		this.currHierarchySeparator = pfModel.getHierarchySeparator();
		this.currTopDesign = pfModel.getTopDesign();
		this.currScope = pfModel.getScope();
		this.currVersion = pfModel.getUPFVersion();
		this.currParsedPfFile = pfModel.getCurrentParsedPfFile();


		// check current info
		if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
			return;
		}

		// check the command arguments
		DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
		// A null result means argument parsing failed, so no rule is created.
		if (commandArgs == null) {
			return;
		}

		// name (mandatory)
		String retentionRuleName = commandArgs.getOptionValue("name");
		// Without a name the rule cannot be keyed in the model, so the command stops after
		// reporting the missing argument for set_retention.
		if (retentionRuleName == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "name",
					"set_retention");
			return;
		}

		// domain (optional)
		String pdName = commandArgs.getOptionValue("domain");
		// An unknown domain name gives a null pdInfo and reports no problem; the rule still keeps
		// pdName and is registered by name, but it is not attached to any domain.
		DVTPFInfo pdInfo = pdName != null ? pfModel.getPDInfoForPDName(pdName) : null;

		// The rule spans from the first argument's line to the last argument's line, so a command
		// written over several lines is fully covered.
		DVTPFRetentionRuleInfo retentionRule = new DVTPFRetentionRuleInfo(retentionRuleName, pdName,
				currParsedPfFile, args[0].getArgLine(), args[args.length - 1].getArgLine());

		// instances (optional)
		String elements = commandArgs.getOptionValue("instances");
		if (elements != null && !elements.isEmpty()) {
			// The list is split on whitespace and each path is resolved against the current scope
			// and top design; the final false marks these as included elements, as opposed to the
			// exclude call below, which passes true.
			computeRetentionElementsFromList(DVTStringUtil.split(WHITESPACE_PATTERN, elements), retentionRule,
					currScope, currTopDesign, false);
		}

		// exclude (optional)
		String excludeElements = commandArgs.getOptionValue("exclude");
		if (excludeElements != null && !excludeElements.isEmpty()) {
			computeRetentionElementsFromList(DVTStringUtil.split(WHITESPACE_PATTERN, excludeElements), retentionRule,
					currScope, currTopDesign, true);
		}

		// required (optional)
		String required = commandArgs.getOptionValue("required");
		// required is a presence flag: any value turns it on, and leaving it out keeps the rule's
		// default.
		if (required != null) {
			retentionRule.setRequired(true);
		}

		// save_edge value (optional)
		String saveEdge = commandArgs.getOptionValue("save_edge");
		// The edge, level and precondition options are stored as raw strings and are not checked
		// here.
		if (saveEdge != null) {
			retentionRule.setSaveEdge(saveEdge);
		}

		// restore_edge value (optional)
		String restoreEdge = commandArgs.getOptionValue("restore_edge");
		if (restoreEdge != null) {
			retentionRule.setRestoreEdge(restoreEdge);
		}

		// save_level value (optional)
		String saveLevel = commandArgs.getOptionValue("save_level");
		if (saveLevel != null) {
			retentionRule.setSaveLevel(saveLevel);
		}

		// restore_level value (optional)
		String restoreLevel = commandArgs.getOptionValue("restore_level");
		if (restoreLevel != null) {
			retentionRule.setRestoreLevel(restoreLevel);
		}

		// save_precondition value (optional)
		String savePreconition = commandArgs.getOptionValue("save_precondition");
		if (savePreconition != null) {
			retentionRule.setSaveCondition(savePreconition);
		}

		// restore_precondition value (optional)
		String restorePreconition = commandArgs.getOptionValue("restore_precondition");
		if (restorePreconition != null) {
			retentionRule.setRestoreCondition(restorePreconition);
		}

		// retention_precondition value (optional)
		String retentionPrecondition = commandArgs.getOptionValue("retention_precondition");
		if (retentionPrecondition != null) {
			retentionRule.setRetentionCondition(retentionPrecondition);
		}

		// target_type value (optional)
		DVTPFRetentionRuleInfo.TargetType targetType = DVTPFRetentionRuleInfo.TargetType.FLOP;
		String targetTypeOption = commandArgs.getOptionValue("target_type");
		if (targetTypeOption != null) {
			try {
				// Matching ignores case through toUpperCase, so 'flop' and 'Flop' both give FLOP;
				// an unknown name throws and is handled by the catch.
				targetType = DVTPFRetentionRuleInfo.TargetType.valueOf(targetTypeOption.toUpperCase());
			} catch (Exception e) {
				// The problem is recorded, but the command continues with FLOP.
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine,
						targetTypeOption, "target_type");
			}
		}
		retentionRule.seTargetType(targetType);

		// secondary_domain value (optional)
		String secondaryDomainName = commandArgs.getOptionValue("secondary_domain");
		if (secondaryDomainName != null) {
			DVTPFInfo secondaryPD = pfModel.getPDInfoForPDName(secondaryDomainName);
			//secondary domain should already be defined
			if (secondaryPD == null) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel, currParsedPfFile, errorLine,
						secondaryDomainName);
				return;
			}
			retentionRule.setSecondaryDomain(secondaryPD);
		}

		// use_secondary_for_output (optional)
		String useSecondary = commandArgs.getOptionValue("use_secondary_for_output");
		if (useSecondary != null) {
			// use_secondary_for_output is a presence flag; its value is ignored.
			retentionRule.setUseSecondary();
		}
		
		// if a domain is used, add the rule to it
		if (pdInfo != null) {
			pdInfo.addRetentionRule(retentionRule);
			//annotate the elements with the retention rule name
			for (ElementPath element : retentionRule.getElements()) {
				pdInfo.addElementToRetention(element, retentionRuleName);
			}
		}
		
		// add the retention rule by its name
		pfModel.addRetentionRuleByName(retentionRuleName, retentionRule);
	}

}
