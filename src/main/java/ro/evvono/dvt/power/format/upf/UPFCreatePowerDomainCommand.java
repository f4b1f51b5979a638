/*
 * Handles create_power_domain. It snapshots the top design, scope, UPF version, current file and
 * hierarchy separator from pfModel, checks them, parses the arguments, and reports a missing
 * domain name. For UPF 1.0 to 2.1 it folds -scope into the working scope. It defaults -elements to
 * "." up to 2.2 and reports it missing after that. It then resolves elements and exclude_elements
 * against that scope, and when -supply is given it adds supply ports for the power and ground
 * functions of the named supply set.
 */
package ro.evvono.dvt.power.format.upf;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.PfType;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class UPFCreatePowerDomainCommand extends DVTPFCommand {

	public UPFCreatePowerDomainCommand(IDVTCommandType type) {
		super(type);
	}

	protected String currHierarchySeparator;
	protected IRfDesignElement currTopDesign;
	protected ElementPath currScope;
	protected DVTPFModel.UPFVersionType currVersion;
	protected String currParsedPfFile;

	@Override
	public void executeCommand() {

		if (pfModel == null || args == null || args.length == 0) {
			return;
		}

		// Every problem this command reports, including those from addSupplySet, is tied to the
		// line of the first argument.
		int errorLine = args[0].getArgLine();

		PfType pfType = PfType.UPF;
		currHierarchySeparator = pfModel.getHierarchySeparator();
		currTopDesign = pfModel.getTopDesign();
		currScope = pfModel.getScope();
		currVersion = pfModel.getUPFVersion();
		currParsedPfFile = pfModel.getCurrentParsedPfFile();

		if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
			return;
		}

		DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
		if (commandArgs == null) {
			return;
		}

		// get the power domain commandArgs value
		String powerDomainName = commandArgs.getCommandArg();

		// get the options of command
		String elements = commandArgs.getOptionValue("elements");
		String excludeElements = commandArgs.getOptionValue("exclude_elements");
		// An absent -include_scope flag is read as false here; it only matters later, when no
		// -elements value remains.
		boolean includeScope = transformCommandOptionInBoolean("include_scope", commandArgs);

		if (powerDomainName == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "name",
					"create_power_domain");
			return;
		}

		// in UPF [version <= 2.1], the -scope must be considered
		if (EnumSet.of(DVTPFModel.UPFVersionType.v1_0, DVTPFModel.UPFVersionType.v2_0,
				DVTPFModel.UPFVersionType.v2_1).contains(currVersion)) {
			String scopeString = commandArgs.getOptionValue("scope");
			// The scope is built with the model's hierarchy separator, and generate brackets are
			// stripped before it is compared with the current scope.
			ElementPath scopePath = ElementPath.from(scopeString, currHierarchySeparator);
			scopePath = DVTPFUtils.removeGenBracketsFromPath(scopePath);

			// update the currScope based on power domain create scope
			currScope = !currScope.isPrefixOf(scopePath) && !currScope.equals(scopePath) ? ElementPath.join(currScope,
					Arrays.asList(scopePath.getSegments())) : scopePath;

		}

		if (elements == null || elements.isEmpty()) {
			// in UPF [version<=2.2], the -elements option is optional, it will default to "."

			// otherwise, it is mandatory
			if (EnumSet.of(DVTPFModel.UPFVersionType.v1_0, DVTPFModel.UPFVersionType.v2_0,
					DVTPFModel.UPFVersionType.v2_1, DVTPFModel.UPFVersionType.v2_2).contains(currVersion)) {
				elements = ".";
			} else {
				// Execution continues after this problem. No elements are resolved, but
				// -exclude_elements and -supply are still processed.
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "-elements",
						"create_power_domain");
			}

		}

		// With domain PD1 the console shows "[PF (UPF)] create_power_domain PD1 ...", under the PF
		// debug kind and the model's debug-mode setting.
		StringBuilder message = new StringBuilder("create_power_domain ").append(powerDomainName).append(" ...");
		DVTTclUtils.printToConsole("[PF (UPF)] " + message, pfModel.getProject(), pfModel
				.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());

		if (elements != null && !elements.isEmpty()) {
			resolveElements(currTopDesign, powerDomainName, elements, currScope, pfType);
		} else if (EnumSet.of(DVTPFModel.UPFVersionType.v1_0, DVTPFModel.UPFVersionType.v2_0,
				DVTPFModel.UPFVersionType.v2_1).contains(currVersion) && includeScope) {
			// in UPF <= 2.1, if there is not elements option specified,
			// but include_scope is specified, an elements option is assumed to be { "." }
			// NOTE: this case is also handled at the beginning
			resolveElements(currTopDesign, powerDomainName, ".", currScope, pfType);
		}

		// note: in UPF<=2.1, the exclude_elements are always considered relative to PD's scope
		if (excludeElements != null && !excludeElements.isEmpty()) {
			// Exclusions are resolved against currScope, which may already include the -scope
			// adjustment made above.
			resolveExcludeElements(currTopDesign, excludeElements, currScope);
		}

		String supplySetInfo = commandArgs.getOptionValue("supply");
		if (supplySetInfo != null) {
			// Only a non-null -supply value triggers supply-port creation, using the same error
			// line as the rest of the command.
			addSupplySet(supplySetInfo, powerDomainName, errorLine);
		}

	}

	private void addSupplySet(String supplySetInfo, String pdName, int errorLine) {
		// The domain's info must already exist in the model; if it does not, PF_UNDEFINED_PD is
		// reported and no ports are added.
		DVTPFInfo pfInfo = pfModel.getPDInfoForPDName(pdName);
		if (pfInfo == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel, currParsedPfFile, errorLine, pdName);
			return;
		}

		// -supply must split into exactly two entries, handle then supply-set name, as in "primary
		// SS1". Any other count, including one caused by doubled spaces, is ignored without
		// reporting a problem.
		String[] supplySetInfoArray = supplySetInfo.split("\\s");
		if (supplySetInfoArray == null || supplySetInfoArray.length != 2) {
			return;
		}

		String supplySetHandle = supplySetInfoArray[0];
		String supplySetRef = supplySetInfoArray[1];

		if (supplySetHandle == null || supplySetRef == null) {
			return;
		}

		// now, supplySetRef is the name of create_supply_set
		DVTUPFSupplySet supplySet = pfModel.getSupplySet(supplySetRef);
		// A supply set that was never created is skipped silently.
		if (supplySet == null) {
			return;
		}

		List<DVTUPFSupplySetFunction> functions = supplySet.getFunctions();
		for (DVTUPFSupplySetFunction function : functions) {
			String functionName = function.getName();
			String netName = function.getNetName();

			// Only power and ground functions produce ports. A set with power to VDD, ground to
			// VSS and one other function yields two ports.
			if (!"power".equals(functionName) && !"ground".equals(functionName)) {
				continue;
			}

			// create supply port for each domain function
			DVTPFUtils.addSupplyPort(netName, pfInfo, pfModel, "ground".equals(functionName));

		}

	}
}
