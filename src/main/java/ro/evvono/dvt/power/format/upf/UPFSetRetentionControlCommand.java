/*
 * Handles set_retention_control by attaching control signals to a retention rule that an earlier
 * command already added to a named power domain. For UPF versions v2_1, v2_2 and v3_0 the command
 * is only reported as deprecated and nothing else happens. For other versions it caches the model
 * state in fields, runs the initial checks and parses the arguments. It then resolves the domain
 * and the rule by name, reporting a problem and stopping at the first lookup that fails. Five
 * signal options are then handed to the inherited addRetentionSignal, each with its own signal
 * type.
 */
package ro.evvono.dvt.power.format.upf;

import java.util.EnumSet;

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

public class UPFSetRetentionControlCommand extends DVTPFCommand {

	private String currHierarchySeparator;
	private IRfDesignElement currTopDesign;
	private ElementPath currScope;
	private DVTPFModel.UPFVersionType currVersion;
	private String currParsedPfFile;

	public UPFSetRetentionControlCommand(IDVTCommandType type) {
		super(type);
	}

	@Override
	public void executeCommand() {
		// A null model or an empty argument array makes the command a silent no-op; the length
		// check also guards the args[0] read just below.
		if (pfModel != null && args != null && args.length != 0) {
			int errorLine = args[0].getArgLine();

			// check if the deprecated command was used in the wrong UPF
			// version.
			if (EnumSet.of(DVTPFModel.UPFVersionType.v2_1, DVTPFModel.UPFVersionType.v2_2, DVTPFModel.UPFVersionType.v3_0).contains(pfModel.getUPFVersion()))
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_DEPRECATED_COMMAND, pfModel, pfModel.getCurrentParsedPfFile(), errorLine, "set_retention_control");
			else {
				// Reached only when the version is outside v2_1, v2_2 and v3_0, so the cached
				// values are taken only on the non-deprecated path.
				currHierarchySeparator = pfModel.getHierarchySeparator();
				currTopDesign = pfModel.getTopDesign();
				currScope = pfModel.getScope();
				currVersion = pfModel.getUPFVersion();
				currParsedPfFile = pfModel.getCurrentParsedPfFile();

				// A false result stops the command here before any rule is looked up or changed.
				if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator))
					return;

				DVTCommandResult commandArgs = super.parseCommandArguments(currParsedPfFile);
				if (commandArgs == null)
					return;

				// get the power domain the retention rule was created in
				String pdName = commandArgs.getOptionValue("domain");
				// A missing -domain option leaves pdName null, and that case falls into the same
				// PF_UNDEFINED_PD report as an unknown domain name, with a null name passed to the
				// problem.
				DVTPFInfo pdInfoForPDName = ((pdName != null) ? pfModel.getPDInfoForPDName(pdName) : null);
				if (pdInfoForPDName == null) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel, currParsedPfFile, errorLine, pdName);
					return;
				}

				// The domain is resolved before the name, so a command missing both reports only
				// the undefined domain.
				String retentionRuleName = commandArgs.getCommandArg();
				if (retentionRuleName == null) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "name", "set_retention_control");
					return;
				}

				// get the retention rule from the pd info
				DVTPFRetentionRuleInfo retentionRule = pdInfoForPDName.getRetentionRuleByName(retentionRuleName);
				// The lookup is limited to this domain, so a rule of the same name in another
				// domain is reported as undefined here.
				if (retentionRule == null) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_RETENTION_FOR_PD, pfModel, currParsedPfFile, errorLine, retentionRuleName, pdName);
					return;
				}

				// otherwise, check the signals to be added to the retention
				// rule
				addRetentionSignal("save_signal", retentionRule, commandArgs, pfModel, DVTPFRetentionRuleInfo.SIGNAL_TYPE.SAVE, args[0].getArgLine());
				addRetentionSignal("restore_signal", retentionRule, commandArgs, pfModel, DVTPFRetentionRuleInfo.SIGNAL_TYPE.RESTORE, args[0].getArgLine());
				// Each call handles one option independently, and all of them report problems
				// against the line of the first argument.
				addRetentionSignal("assert_r_mutex", retentionRule, commandArgs, pfModel, DVTPFRetentionRuleInfo.SIGNAL_TYPE.ASSERT_R_MUTEX, args[0].getArgLine());
				addRetentionSignal("assert_s_mutex", retentionRule, commandArgs, pfModel, DVTPFRetentionRuleInfo.SIGNAL_TYPE.ASSERT_S_MUTEX, args[0].getArgLine());
				addRetentionSignal("assert_rs_mutex", retentionRule, commandArgs, pfModel, DVTPFRetentionRuleInfo.SIGNAL_TYPE.ASSERT_RS_MUTEX, args[0].getArgLine());
			}
		}
	}

}
