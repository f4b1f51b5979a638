package ro.evvono.dvt.power.format.upf;

import com.google.common.base.Enums;
import com.google.common.base.Optional;

import java.util.EnumSet;
import java.util.Set;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFRetentionRuleInfo;
import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Handles the set_retention command: builds a new retention rule or, with -update, amends an
 * existing one of the named power domain, then records the rule and its elements on that domain.
 */
public class UPFSetRetentionCommand extends DVTPFCommand {

	private String currHierarchySeparator;
	private IRfDesignElement currTopDesign;
	private ElementPath currScope;
	private DVTPFModel.UPFVersionType currVersion;
	private String currParsedPfFile;

	public UPFSetRetentionCommand(IDVTCommandType type) {
		super(type);
	}

	@Override
	public void executeCommand() {

		// Without a model or at least one argument there is nothing to report against, so the
		// command is silently ignored.
		if (pfModel == null || (args == null || args.length == 0))
			return;

		// Every problem raised below is anchored at the line of the first argument, not at the
		// line of the offending option.
		int errorLine = args[0].getArgLine();

		currHierarchySeparator = pfModel.getHierarchySeparator();
		currTopDesign = pfModel.getTopDesign();
		currScope = pfModel.getScope();
		currVersion = pfModel.getUPFVersion();
		currParsedPfFile = pfModel.getCurrentParsedPfFile();

		if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator))
			return;

		DVTCommandResult commandArgs = super.parseCommandArguments(currParsedPfFile);
		if (commandArgs == null)
			return;

		String retentionRuleName = commandArgs.getCommandArg();
		if (retentionRuleName == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "name", "set_retention");
			return;
		}

		// get the power domain the retention rule was created in
		String pdName = commandArgs.getOptionValue("domain");
		// A missing -domain and an unknown domain are reported the same way; with a missing option
		// the problem is raised with a null domain name.
		DVTPFInfo pdInfoForPDName = ((pdName != null) ? pfModel.getPDInfoForPDName(pdName) : null);
		if (pdInfoForPDName == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel, currParsedPfFile, errorLine, pdName);
			return;
		}

		// read the save signal, restore signal and retention condition
		String saveSignal = commandArgs.getOptionValue("save_signal");
		// check if also a restore signal was specified
		String restoreSignal = commandArgs.getOptionValue("restore_signal");

		// check if also a retention condition was specified
		String retentionCondition = commandArgs.getOptionValue("retention_condition");

		// override design level retention settings with same name
		DVTPFRetentionRuleInfo retentionRule = null;
		String update = commandArgs.getOptionValue("update");

		// With -update the rule must already exist in this domain; nothing is created, and the
		// options below overwrite or add to the fields of the existing rule.
		if (update != null) {
			// get rule from pd info
			DVTPFRetentionRuleInfo retentionRuleByName = pdInfoForPDName.getRetentionRuleByName(retentionRuleName);
			if (retentionRuleByName == null) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_RETENTION_FOR_PD, pfModel, currParsedPfFile, errorLine, retentionRuleName, pdName);
				return;
			} else {
				// update rule
				retentionRule = retentionRuleByName;
			}
		} else {
			// it is not update command, so we check if it corresponds to a new
			// retention rule
			if ((saveSignal == null) && (restoreSignal == null) && (retentionCondition == null)) {
				// if no save or restore signals or retention condition were
				// specified an error is issued
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_RETENTION_CONDITION, pfModel, currParsedPfFile, errorLine, retentionRuleName);
				// A new rule needs at least one of save signal, restore signal or retention
				// condition; any one of them is enough.
				return;
			} else {
				// if a save signal or restore signal or retention condition was
				// specified we create a new rule

				retentionRule = new DVTPFRetentionRuleInfo(retentionRuleName, pdName, currParsedPfFile, args[0].getArgLine(), args[args.length - 1].getArgLine());
			}

		}

		// parsing elements/exclude_elements and adding them to the rule
		String elements = commandArgs.getOptionValue("elements");
		// An empty -elements value is treated like an absent one, so the rule then covers every
		// instance of the domain.
		if ((elements != null) && (!elements.isEmpty())) {
			super.computeRetentionElementsFromList(DVTStringUtil.split(WHITESPACE_PATTERN, elements), retentionRule, currScope, currTopDesign, false);
		} else {
			// if the elements option was not specified we apply the retention
			// rule to all instances in the pd
			Set<ElementPath> instances = pdInfoForPDName.getInstances();
			// On an update rule this adds the domain instances again on top of the elements it
			// already holds.
			if (instances != null) {
				for (ElementPath instance : instances) {
					retentionRule.addElement(instance);
				}
			}
		}

		// Exclusions are applied after inclusions, so they can remove elements added by either
		// branch above.
		String excludeElements = commandArgs.getOptionValue("exclude_elements");
		if ((excludeElements != null) && (!excludeElements.isEmpty()))
			super.computeRetentionElementsFromList(DVTStringUtil.split(WHITESPACE_PATTERN, excludeElements), retentionRule, currScope, currTopDesign, true);

		addRetentionSignal("save_signal", retentionRule, commandArgs, pfModel, DVTPFRetentionRuleInfo.SIGNAL_TYPE.SAVE, errorLine);
		addRetentionSignal("restore_signal", retentionRule, commandArgs, pfModel, DVTPFRetentionRuleInfo.SIGNAL_TYPE.RESTORE, errorLine);

		// UPF 3.0 reads -retention_supply; every other version reads -retention_supply_set.
		String supplySetInfo = (DVTPFModel.UPFVersionType.v3_0.equals(currVersion)) ? commandArgs.getOptionValue("retention_supply") : commandArgs.getOptionValue("retention_supply_set");
		if (supplySetInfo != null)
			addSupplySet(supplySetInfo, retentionRule);

		String powerNet = commandArgs.getOptionValue("retention_power_net");
		if (powerNet != null) {
			// These nets are still honoured in 2.1, 2.2 and 3.0, but a legacy-argument problem is
			// raised first.
			if (EnumSet.of(DVTPFModel.UPFVersionType.v2_1, DVTPFModel.UPFVersionType.v2_2, DVTPFModel.UPFVersionType.v3_0).contains(currVersion))
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_LEGACY_ARG, pfModel, currParsedPfFile, errorLine, "retention_power_net");

			DVTPFSupplyNetInfo supplyNet = pfModel.getSupplyNetInfo(powerNet);
			// An unknown net name is skipped without a problem and leaves any previous net on the
			// rule.
			if (supplyNet != null)
				retentionRule.setPowerNet(supplyNet);
		}

		String groundNet = commandArgs.getOptionValue("retention_ground_net");
		if (groundNet != null) {
			if (EnumSet.of(DVTPFModel.UPFVersionType.v2_1, DVTPFModel.UPFVersionType.v2_2, DVTPFModel.UPFVersionType.v3_0).contains(currVersion))
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_LEGACY_ARG, pfModel, currParsedPfFile, errorLine, "retention_ground_net");

			DVTPFSupplyNetInfo groundSupplyNet = pfModel.getSupplyNetInfo(groundNet);
			if (groundSupplyNet != null)
				retentionRule.setGroundNet(groundSupplyNet);
		}

		// add retention condition to retention rule
		if (retentionCondition != null)
			retentionRule.setRetentionCondition(retentionCondition);

		// add save condition to retention rule
		String saveCondition = commandArgs.getOptionValue("save_condition");
		if (saveCondition != null)
			retentionRule.setSaveCondition(saveCondition);

		// add restore condition to retention rule
		String restoreCondition = commandArgs.getOptionValue("restore_condition");
		if (restoreCondition != null)
			retentionRule.setRestoreCondition(restoreCondition);

		// check if the no_retention or use_retention_as_primary options were
		// specified
		String noRetention = commandArgs.getOptionValue("no_retention");
		// Only the presence of these flag options matters; their values are ignored.
		if (noRetention != null)
			retentionRule.setNoRetention();
		String useRetentionAsPrimary = commandArgs.getOptionValue("use_retention_as_primary");
		if (useRetentionAsPrimary != null)
			retentionRule.setUseRetentionAsPrimary();

		String parameters = commandArgs.getOptionValue("parameters");
		if (parameters != null)
			addParameters(errorLine, retentionRuleName, retentionRule, parameters);

		String instances = commandArgs.getOptionValue("instance");
		if (instances != null)
			addInstances(retentionRule, instances);

		// add retention rule info to the rule
		retentionRule.setFilePath(currParsedPfFile);
		// The start line is reset even for an updated rule, so it then points at the latest
		// set_retention; the end line keeps the value from creation.
		retentionRule.setStartLine(args[0].getArgLine());

		// update the information related to elements
		for (ElementPath element : retentionRule.getElements()) {
			// Must run after all element options are applied so the domain maps exactly the rule's
			// final element set to the rule name.
			pdInfoForPDName.addElementToRetention(element, retentionRuleName);
		}

		// add the retention rule to the pd info
		pdInfoForPDName.addRetentionRule(retentionRule);

	}

	/* ********************** private methods ************************ */

	private void addSupplySet(String supplySetInfo, DVTPFRetentionRuleInfo retentionRule) {
		// An unknown supply set is ignored without a problem.
		DVTUPFSupplySet supplySet = pfModel.getSupplySet(supplySetInfo);
		if (supplySet == null)
			return;

		retentionRule.setRetentionSupplySet(supplySet);
	}

	/**
	 * Parses -parameters; each name must match a RetentionParameters constant exactly, case
	 * included.
	 */
	private void addParameters(int errorLine, String retentionRuleName, DVTPFRetentionRuleInfo retentionRule, String parameters) {
		String[] specifiedParameters = DVTStringUtil.split(WHITESPACE_PATTERN, parameters);
		if (specifiedParameters == null || specifiedParameters.length == 0)
			return;

		// flags needed for checking valid combinations of parameters
		boolean retCorruptionSpecified = false;
		boolean saveRestoreCorruptionSpecified = false;

		for (String parameter : specifiedParameters) {

			// getIfPresent is used so an unknown name yields a problem instead of the exception
			// valueOf would throw.
			Optional<DVTPFRetentionRuleInfo.RetentionParameters> ifPresent = Enums.getIfPresent(DVTPFRetentionRuleInfo.RetentionParameters.class, parameter);
			// if the parameter is not an existing enum value an error is issued
			if (!ifPresent.isPresent()) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_NON_EXISTING_ARGUMENT, pfModel, currParsedPfFile, errorLine, retentionRuleName);
				continue;
			}

			DVTPFRetentionRuleInfo.RetentionParameters parameterType = DVTPFRetentionRuleInfo.RetentionParameters.valueOf(parameter);
			switch (parameterType) {
			case RET_SUP_COR:
			// The first of the two corruption options wins; any later one, even a repeat of the
			// same value, raises a combination problem. For "RET_SUP_COR NO_RET_SUP_COR" the rule
			// keeps RET_SUP_COR.
			case NO_RET_SUP_COR:
				// check that no mix between RET_SUP_COR and NO_RET_SUP_COR
				// exists
				// because this combination does not make sense
				if (retCorruptionSpecified) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_PARAMETERS_COMBINATION, pfModel, currParsedPfFile, errorLine,
							DVTPFRetentionRuleInfo.RetentionParameters.RET_SUP_COR.toString(), DVTPFRetentionRuleInfo.RetentionParameters.NO_RET_SUP_COR.toString());
				} else {
					retCorruptionSpecified = true;
					retentionRule.setRetentionSupplyCorruption(DVTPFRetentionRuleInfo.RetentionParameters.valueOf(parameter));
				}
				break;
			case SAV_RES_COR:
			case NO_SAV_RES_COR:
				// check that no mix between SAV_RES_COR and NO_SAV_RES_COR
				// exists
				// because this combination does not make sense
				if (saveRestoreCorruptionSpecified) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_PARAMETERS_COMBINATION, pfModel, currParsedPfFile, errorLine,
							DVTPFRetentionRuleInfo.RetentionParameters.SAV_RES_COR.toString(), DVTPFRetentionRuleInfo.RetentionParameters.NO_SAV_RES_COR.toString());
				} else {
					saveRestoreCorruptionSpecified = true;
					retentionRule.setSaveRestoreCorruptionOption(DVTPFRetentionRuleInfo.RetentionParameters.valueOf(parameter));
				}
				break;
			// DEFAULT case does always a no-op
			default:
				break;
			}
		}
	}

	private void addInstances(DVTPFRetentionRuleInfo retentionRule, String instances) {
		String[] specifiedInstances = DVTStringUtil.split(WHITESPACE_PATTERN, instances);
		if (specifiedInstances == null || specifiedInstances.length == 0)
			return;
		for (String instance : specifiedInstances) {
			// Guards against empty tokens the split may return.
			if (instance.trim().isEmpty())
				continue;

			// Hierarchical value change: Update the value of instance path
			// before getting the element
			instance = replaceSeparators(instance, pfModel.getHierarchySeparator());
			// Paths that cannot be resolved against the current scope are dropped without a
			// problem.
			ElementPath instanceFullPath = computeInstancePathFromElement(instance, currScope);
			if (instanceFullPath != null)
				retentionRule.addInstance(instanceFullPath);
		}
	}

}
