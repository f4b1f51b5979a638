/*
 * Defines the shared base for power-format Tcl commands: when the interpreter runs one, it stores
 * a clone in the shared model instead of acting at once, and subclasses later use the helpers here
 * to turn element strings into elaborated instance paths. Those paths are recorded as power-domain
 * members, boundaries, exclusions or retention elements, and any path that cannot be resolved
 * becomes a reported problem. The model field and the inherited args array are the shared state.
 * setPfModel must run before dvtCmdProc, and args must hold at least one entry wherever a problem
 * is reported, since its file and line come from args[0].
 */
package ro.evvono.dvt.power.format;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfoWithPlainText;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.power.format.cpf.CPFCommandType;
import ro.evvono.dvt.power.format.cpf.DVTCPFMacroModel;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclCommand;
import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;
import ro.evvono.dvt.tcl.model.IDVTTclExecCommand;
import ro.evvono.dvt.ui.projectcolors.ProjectColorsRGBUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public abstract class DVTPFCommand extends DVTTclCommand implements IDVTTclExecCommand {

	protected static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
	private static final Pattern DOT_SEPARATOR_PATTERN = Pattern.compile("\\.");
	/**
	 * Matches one backslash character; replaceSeparators uses it to strip backslashes from element
	 * names.
	 */
	private static final Pattern DASH_SEPARATOR_PATTERN = Pattern.compile("\\\\");
	/**
	 * Captures the text between a pair of braces; the capture cannot contain a closing brace.
	 */
	protected static final Pattern BRACKETS_PATTERN = Pattern.compile("\\{([^}]*)\\}");
	/**
	 * Matches one bracketed decimal index such as "[12]", so a segment like "mem[2][5]" yields two
	 * matches.
	 */
	protected static final Pattern INDEX_PATTERN = Pattern.compile("\\[[0-9]+\\]");

	/**
	 * Orders null before non-null. When both last segments carry indexes, share a parent and share
	 * the name before the first "[", it compares the indexes numerically from left to right. For
	 * example, top.mem[2][5] against top.mem[2][10] gives indexes [2,5] and [2,10]; the first pair
	 * is equal and the second returns 5-10 = -5. Every other pair, and sibling pairs whose shared
	 * indexes are all equal, falls through to ElementPath.compareTo.
	 */
	public static final Comparator<ElementPath> ELEMENT_PATH_COMPARATOR = (o1, o2) -> {
		if (o1 == null && o2 == null) {
			return 0;
		}
		if (o1 == null) {
			return -1;
		}
		if (o2 == null) {
			return 1;
		}
		String lastSegment1 = o1.lastSegment();
		String lastSegment2 = o2.lastSegment();
		if (lastSegment1.contains("[") && lastSegment2.contains("[")) {
			ElementPath parent1 = o1.removeLastSegment();
			ElementPath parent2 = o2.removeLastSegment();

			if (parent1.equals(parent2)) {
				String fieldName1 = lastSegment1.substring(0, lastSegment1.indexOf("["));
				String fieldName2 = lastSegment2.substring(0, lastSegment2.indexOf("["));
				if (fieldName1.equals(fieldName2)) {
					List<Integer> indexes1 = new ArrayList<>();
					List<Integer> indexes2 = new ArrayList<>();

					Matcher matcher = INDEX_PATTERN.matcher(lastSegment1);
					String group;
					while (matcher.find()) {
						group = matcher.group(0);
						indexes1.add(
								Integer.parseInt(group.substring(group.indexOf("[") + 1, group.lastIndexOf("]"))));
					}

					matcher = INDEX_PATTERN.matcher(lastSegment2);
					while (matcher.find()) {
						group = matcher.group(0);
						indexes2.add(
								Integer.parseInt(group.substring(group.indexOf("[") + 1, group.lastIndexOf("]"))));
					}

					// compare indexes from left to right
					for (int i = 0; i < Math.min(indexes1.size(), indexes2.size()); i++) {
						if (!indexes1.get(i).equals(indexes2.get(i))) {
							// A negative difference puts o1 first, so index 3 sorts before index
							// 11 whatever their text order.
							return indexes1.get(i) - indexes2.get(i);
						}
					}
				}
			}
		}

		// Reached for unindexed segments, different parents or field names, or when every common
		// index matched, as with mem[2] against mem[2][3].
		return o1.compareTo(o2);
	};

	/**
	 * The model that collects queued commands and resolution results; while it is null, dvtCmdProc
	 * and resolveElement do nothing.
	 */
	protected DVTPFModel pfModel;

	public DVTPFCommand(IDVTCommandType type) {
		super(type);
	}

	/**
	 * Queues a clone rather than this object, and the clone carries its own copy of the args
	 * array, so a later reuse of this command with other arguments leaves the stored entry
	 * unchanged. A failed clone is only logged and is not rethrown to the interpreter.
	 */
	@Override
	public void dvtCmdProc(DVTTclInterp interp, TclObject[] objv) throws TclException {
		if (pfModel == null) {
			return;
		}
		interp.printCmdProcToConsole(interp, "pfcmd", objv, DVTDebugKind.PF_DEBUG_INFO);
		try {
			DVTPFCommand pfComm = (DVTPFCommand) this.clone();
			pfModel.addPfCommand(pfComm);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Each whitespace-separated element is normalised with replaceSeparators and then resolved
	 * under the given power domain. Before resolution it makes sure the domain has a colour pair
	 * and a registered info. pfModel must be non-null, because the separator is read before any
	 * other check.
	 */
	protected void resolveElements(IRfDesignElement topDesign, String powerDomainName, String elements,
			ElementPath currentScope, PfType pfType) {
		String hierarchySeparator = pfModel.getHierarchySeparator();
		if (elements == null || elements.isEmpty()) {
			return;
		}
		String[] elementsArray = elements.split("\\s+");
		if (elementsArray == null) {
			return;
		}

		DVTTclUtils.printToConsole("[PF] Resolving elements '" + elements + "' for PD '" + powerDomainName + "'",
				pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());
		for (String element : elementsArray) {
			if (element.trim().isEmpty()) {
				continue;
			}
			element = replaceSeparators(element, hierarchySeparator);

			RGB[] powerDomainColors = pfModel.getPowerDomainColor(powerDomainName);
			// Colours are cached in the model per domain name, background at index 0 and
			// foreground at index 1. They are rebuilt from the name when the cache holds nothing
			// or anything other than exactly two entries.
			if (powerDomainColors == null || powerDomainColors.length != 2) {
				RGB powerDomainBgColor = ProjectColorsRGBUtils.makeBackgroundRGB(powerDomainName);
				RGB powerDomainFgColor = ProjectColorsRGBUtils.makeForegroundRGB(powerDomainName);
				powerDomainColors = new RGB[] { powerDomainBgColor, powerDomainFgColor };
				pfModel.addPowerDomainColor(powerDomainName, powerDomainColors);
			}

			DVTPFInfo info;
			if (pfModel.getPDInfoForPDName(powerDomainName) != null) {
				info = pfModel.getPDInfoForPDName(powerDomainName);
			} else {
				// A fresh info spans the lines of the first and last command arguments.
				info = new DVTPFInfo(powerDomainName, pfModel.getCurrentParsedPfFile(), args[0].getArgLine(),
						args[args.length - 1].getArgLine(), powerDomainColors[0], powerDomainColors[1]);
			}

			String currMacroModel = pfModel.getCurrMacroModel();
			// CPF-type commands inside an open macro model register the info with that macro
			// model; all other cases register it with the main model under the domain name.
			if (getType() instanceof CPFCommandType && currMacroModel != null) {
				DVTCPFMacroModel macroModel = pfModel.getMacroModel(currMacroModel);
				macroModel.addPFInfo(info);
			} else {
				pfModel.addPfInfo(powerDomainName, info);
			}

			// Inside a macro model only the first non-blank element is handled, and no element is
			// resolved to design instances.
			if (currMacroModel != null) {
				break;
			}

			// A lone "." means the current scope itself; replaceSeparators leaves it untouched so
			// it still matches here.
			if (".".equals(element) && currentScope != null) {
				resolveElement(topDesign, currentScope, currentScope.toString(hierarchySeparator), powerDomainName,
						false, info);
			} else {
				resolveElement(topDesign, currentScope, element, powerDomainName, false, info);
			}
		}
	}

	/**
	 * Builds the full instance path in one of three ways. If the element equals the scope or is a
	 * suffix of it, the scope is used. If the scope is a prefix of the element, the element is
	 * treated as absolute. Otherwise the element is appended to the scope. With scope top/u1 and
	 * separator "/", "u1" gives top/u1, "top/u1/u2" stays as is, and "u2/u3" gives top/u1/u2/u3.
	 * currentScope must be non-null. info may be null only when excludeElements is true, because
	 * the exclude branch never reads it.
	 */
	public void resolveElement(IRfDesignElement topDesign, ElementPath currentScope, String element, String pdName,
			boolean excludeElements, DVTPFInfo info) {
		if (pfModel == null) {
			return;
		}

		String hierarchySeparator = pfModel.getHierarchySeparator();

		ElementPath instancePath = ElementPath.from(element, hierarchySeparator);
		ElementPath instanceFullPath = null;
		if (element.equals(currentScope.toString(hierarchySeparator)) || currentScope.endsWith(instancePath)) {
			instanceFullPath = currentScope;
		} else if (currentScope.isPrefixOf(instancePath)) {
			instanceFullPath = instancePath;
		} else {
			instanceFullPath = ElementPath.join(currentScope, Arrays.asList(instancePath.getSegments()));
		}

		if (instanceFullPath == null) {
			return;
		}

		DesignForPathResult result = getDesignForPath(topDesign, topDesign.getName(), instanceFullPath, 0);

		if (result == null || result.getStatus() == PFDesignForPathStatus.ERROR
				|| result.getStatus() == PFDesignForPathStatus.NOT_IN_PATH) {
			// The problem is tied to the first argument's file and line, and its message
			// parameters are the format kind, the UPF version text and the unresolved path.
			DVTProblem prob = new DVTProblem(pfModel.getProject(), PFProblemKinds.PF_UNRESOLVED_PATH,
					args[0].getArgFile(), false, args[0].getArgLine(),
					new String[] { pfModel.getPfKind().toString(), pfModel.getUPFVersion().toNiceString(),
							instanceFullPath.toString() });
			if (pfModel.reportErrorsToConsole()) {
				prob.setToConsole(true);
			}
			DVTProblemManager.getInstance().reportProblem(prob);
			return;
		}

		// An undeclared target is still recorded in the domain, but it gets no boundary marks and
		// no children are pulled in.
		if (result.getStatus() == PFDesignForPathStatus.UNDECLARED && !excludeElements) {
			pfModel.addInstanceToPD(instanceFullPath, pdName);
			info.addInstance(instanceFullPath);
			return;
		}

		if (excludeElements) {
			pfModel.addExcludedInstance(instanceFullPath, pdName);
		} else {
			pfModel.addInstanceToPD(instanceFullPath, pdName);
			info.addInstance(instanceFullPath);
			// See if the parent is in another power domain
			ElementPath parent = instanceFullPath.removeLastSegment();
			DVTPFInfo parentDomain = pfModel.getPDInfoForInstance(parent);
			if (parentDomain == null || !parentDomain.getPowerDomainName().equals(info.getPowerDomainName())) {
				info.addUpperBoundaryInstance(instanceFullPath);
			}
			if (parentDomain != null && !parentDomain.getPowerDomainName().equals(info.getPowerDomainName())) {
				parentDomain.addLowerBoundaryInstance(parent);
			}
		}

		if (excludeElements) {
			return;
		}

		// add the direct children not yet in a PD to the current PD
		IRfDesignElement design = result.getDesignElement();
		if (design == null) {
			return;
		}
		IRfSingleLangProject rfProject = design.getRfProject();
		if (rfProject == null) {
			return;
		}
		ELManager elManager = rfProject.getELManager();
		// Only direct children that no domain owns yet are claimed, so an earlier explicit
		// assignment is never overwritten. Generate blocks join the domain but are not listed in
		// the info.
		Map<ElementPath, ELInstance> subtreeOf = elManager.getMemory().subtreeOf(instanceFullPath, false);
		if (subtreeOf == null || subtreeOf.isEmpty()) {
			return;
		}
		for (Map.Entry<ElementPath, ELInstance> child : subtreeOf.entrySet()) {
			ElementPath childPath = child.getKey();
			if (instanceFullPath.isDirectParentOf(childPath) && !pfModel.isInstanceInPD(childPath)) {
				ElementPath childInstancePath = ElementPath.from(childPath.toString(hierarchySeparator),
						hierarchySeparator);
				pfModel.addInstanceToPD(childInstancePath, pdName);
				if (!elManager.getMemory().isGenerateBlock(childInstancePath)) {
					info.addInstance(childInstancePath);
				}
			}
		}
	}

	/**
	 * Does not walk the design tree. It only validates the arguments and asks the project's
	 * elaboration memory whether the full path exists, returning the given design itself on FOUND.
	 * depth must be a valid segment index: with a three-segment path, depth 0 passes and depth 3
	 * gives ERROR. A null design gives UNDECLARED only when depth points at the last segment.
	 */
	protected DesignForPathResult getDesignForPath(IRfDesignElement design, String instanceName, ElementPath path,
			int depth) {
		if (path == null || depth > path.length() - 1 || instanceName == null) {
			return new DesignForPathResult(PFDesignForPathStatus.ERROR, null);
		}
		if (design == null) {
			if (depth == path.length() - 1) {
				return new DesignForPathResult(PFDesignForPathStatus.UNDECLARED, null);
			} else {
				return new DesignForPathResult(PFDesignForPathStatus.ERROR, null);
			}
		}

		IRfSingleLangProject rfProject = design.getRfProject();
		if (rfProject == null) {
			return new DesignForPathResult(PFDesignForPathStatus.ERROR, null);
		}
		ELManager elManager = rfProject.getELManager();
		ELInstance instanceFor = elManager.getMemory().instanceFor(path);
		if (instanceFor == null) {
			return new DesignForPathResult(PFDesignForPathStatus.NOT_IN_PATH, null);
		}

		return new DesignForPathResult(PFDesignForPathStatus.FOUND, design);
	}

	/**
	 * Searches the design's local instances for one whose resolved design has the requested name,
	 * returning FOUND with both design and instance. Otherwise it recurses depth-first into each
	 * generate block's design. It returns null when nothing matches or when there are no generate
	 * blocks. A null design inside the recursion yields ERROR, which the loop skips.
	 */
	protected DesignForPathResult getDesignInstanceForDesign(IRfDesignElement design, String designName) {
		if (designName == null || design == null) {
			return new DesignForPathResult(PFDesignForPathStatus.ERROR, null);
		}

		Collection<? extends IRfInstanceElement> localInstances = design.getLocalInstances();
		if (localInstances != null) {
			for (IRfInstanceElement instance : localInstances) {
				IRfNamedElement instanceDesign = DesignUtils.getDesign(DesignUtils.DesignRequest.of(instance, true));
				if (instanceDesign instanceof IRfDesignElement && designName.equals(instanceDesign.getName())) {
					DesignForPathResult designForPathResult = new DesignForPathResult(PFDesignForPathStatus.FOUND,
							(IRfDesignElement) instanceDesign);
					designForPathResult.setInstance(instance);

					return designForPathResult;
				}
			}
		}

		Collection<? extends IRfBlockElement> localgenerates = design.getLocalGenerateBlocks();
		if (localgenerates == null) {
			return null;
		}

		DesignForPathResult result;
		for (IRfBlockElement generate : localgenerates) {
			IRfNamedElement generDesign = DesignUtils.getDesign(DesignUtils.DesignRequest.of(generate, true));
			result = getDesignInstanceForDesign((IRfDesignElement) generDesign, designName);
			if (result != null && result.getStatus() != PFDesignForPathStatus.NOT_IN_PATH
					&& result.getStatus() != PFDesignForPathStatus.ERROR) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Result of a path or design lookup; the instance is filled in only by
	 * getDesignInstanceForDesign.
	 */
	static public class DesignForPathResult {
		private PFDesignForPathStatus status;
		private IRfDesignElement design;

		private IRfInstanceElement instance;

		public DesignForPathResult(PFDesignForPathStatus status, IRfDesignElement design) {
			this.status = status;
			this.design = design;
		}

		public PFDesignForPathStatus getStatus() {
			return status;
		}

		public IRfDesignElement getDesignElement() {
			return design;
		}

		public void setInstance(IRfInstanceElement instance) {
			this.instance = instance;
		}

		public IRfInstanceElement getInstance() {
			return instance;
		}
	}

	/**
	 * Elements are passed as written, without replaceSeparators. The null domain name and info
	 * rely on resolveElement's exclude branch, which touches neither.
	 */
	protected void resolveExcludeElements(IRfDesignElement topDesign, String excludeElements,
			ElementPath currentScope) {
		if (excludeElements == null || excludeElements.isEmpty()) {
			return;
		}
		String[] excludeElementsArray = excludeElements.split("\\s+");
		if (excludeElementsArray == null) {
			return;
		}
		for (String element : excludeElementsArray) {
			if (element.trim().isEmpty()) {
				continue;
			}

			resolveElement(topDesign, currentScope, element, null, true, null);
		}
	}

	/**
	 * Picks the top design whose name equals the scope's first segment; it returns null when none
	 * matches or the model has no top list.
	 */
	protected IRfDesignElement computeDesignTop(ElementPath currentScope) {
		List<IRfDesignElement> designTops = pfModel.getAllTops();
		if (designTops == null) {
			return null;
		}
		String currentScopeRoot = currentScope.getSegment(0);
		for (IRfDesignElement designTop : designTops) {
			if (currentScopeRoot.equals(designTop.getName())) {
				return designTop;
			}
		}
		return null;
	}

	/**
	 * Prefers the top with the requested name and otherwise falls back to the first top, so an
	 * unknown or null name still returns a design whenever any top exists.
	 */
	protected IRfDesignElement getBCTop(String topName) {
		List<IRfDesignElement> designTops = pfModel.getAllTops();
		if (designTops == null || designTops.isEmpty()) {
			return null;
		}
		if (topName != null) {
			for (IRfDesignElement design : designTops) {
				if (topName.equals(design.getName())) {
					return design;
				}
			}
		}
		return designTops.get(0);
	}

	/**
	 * Returns null when the option is absent; otherwise the option value is split on whitespace.
	 */
	protected String[] getPortList(String portName, DVTCommandResult commandArgs) {
		String portList = commandArgs.getOptionValue(portName);
		if (portList == null) {
			return null;
		}
		return DVTStringUtil.split(WHITESPACE_PATTERN, portList);
	}

	/**
	 * Expects a name/level pair: for {"en", "high"} it returns "en" when getPortName is true and
	 * "high" otherwise. It returns null when the array is null or empty, or when the level is
	 * requested from a single-entry array.
	 */
	protected String getInfoFromString(String[] info, boolean getPortName) {
		if (info == null || info.length == 0) {
			return null;
		}
		if (getPortName) {
			return info[0];
		}
		if (info.length < 2) {
			return null;
		}
		return info[1];
	}

	/**
	 * Only the exact strings listed are accepted; text such as "2" or "2.0.1" maps to null.
	 */
	protected DVTPFModel.UPFVersionType getUPFVersionFromString(String version) {
		if (version == null || version.isEmpty()) {
			return null;
		}

		if ("1.0".equals(version)) {
			return DVTPFModel.UPFVersionType.v1_0;
		} else if ("2.0".equals(version)) {
			return DVTPFModel.UPFVersionType.v2_0;
		} else if ("2.1".equals(version)) {
			return DVTPFModel.UPFVersionType.v2_1;
		} else if ("2.2".equals(version)) {
			return DVTPFModel.UPFVersionType.v2_2;
		} else if ("3.0".equals(version)) {
			return DVTPFModel.UPFVersionType.v3_0;
		}

		return null;

	}

	/**
	 * Only the exact strings listed are accepted; anything else, including UPF-only versions such
	 * as "2.2", maps to null.
	 */
	protected DVTPFModel.CPFVersionType getCPFVersionFromString(String version) {
		if (version == null || version.isEmpty()) {
			return null;
		}

		if ("1.0".equals(version)) {
			return DVTPFModel.CPFVersionType.v1_0;
		} else if ("1.1".equals(version)) {
			return DVTPFModel.CPFVersionType.v1_1;
		} else if ("2.0".equals(version)) {
			return DVTPFModel.CPFVersionType.v2_0;
		} else if ("2.1".equals(version)) {
			return DVTPFModel.CPFVersionType.v2_1;
		}

		return null;

	}

	/**
	 * Returns true only when the model, a non-empty args array, scope, top design, separator and
	 * file are all present, and either no version check is asked or the version is non-null. The
	 * diagnostic reads the model's own getters rather than the passed values, so it may list none
	 * of the actual causes.
	 */
	protected boolean checkInitialConditions(boolean checkVersion, IRfDesignElement topDesign, ElementPath scope,
			PFVersionType version, String currentParsedPfFile, String hierarchySeparator) {
		if (pfModel == null) {
			return false;
		}
		if (args != null && args.length != 0 && scope != null && topDesign != null && hierarchySeparator != null
				&& currentParsedPfFile != null) {
			if (!checkVersion) {
				return true;
			}

			if (version != null) {
				return true;
			}
		}

		String message = "[PF] One or more mandatory null elements. [";
		message += pfModel.getScope() == null ? "Current scope is null. " : "";
		message += pfModel.getTopDesign() == null ? "Current top design is null. " : "";
		message += pfModel.getHierarchySeparator() == null ? "Hierarchy separator is null. " : "";
		message += pfModel.getPfFilePath() == null ? "PF file path is null. " : "";
		message += pfModel.getAllTops() == null ? "Top config is null. " : "";
		message += "]";

		DVTTclUtils.printToConsole("[PF] " + message, pfModel.getProject(), pfModel.getBuildKind(),
				DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());
		return false;
	}

	/**
	 * Only the exact value "true" counts; an absent option, "TRUE" or "1" give false.
	 */
	protected boolean transformCommandOptionInBoolean(String optionName, DVTCommandResult commandArgs) {
		return "true".equals(commandArgs.getOptionValue(optionName));
	}

	/**
	 * The args array is copied so the clone has its own array, but the argument objects inside it
	 * stay shared.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		DVTPFCommand clone = (DVTPFCommand) super.clone();
		clone.args = this.args.clone();
		return clone;
	}

	/**
	 * Splits signalPath into an instance path and a port name, and looks the port up as a member
	 * of the given design rather than of the instance the path names. Go-to entries are added only
	 * when the member is a port. With separator "/", "top/a/b/en" leaves top/a/b (three segments),
	 * so the label is built from "b/en" through the {0} placeholder of labelPattern. Paths with
	 * two or fewer instance segments keep their existing label.
	 */
	protected void addControlSignalGotoInfo(IRfDesignElement design, String signalPath, String currHierarchySeparator,
			DVTPFSupplyPortInfo controlPort, String labelPattern) {
		if (design == null) {
			return;
		}

		ElementPath controlPath = ElementPath.from(signalPath, currHierarchySeparator);
		String portName = controlPath.lastSegment();
		controlPath = controlPath.removeLastSegment();

		IRfDefElement declaration = design.getDeclaration();
		if (declaration == null) {
			return;
		}
		IRfFileDef defFile = declaration.getDefFile();
		if (defFile == null) {
			return;
		}

		String filePath = defFile.getParserPath().path;
		if (filePath == null) {
			return;
		}

		IRfNamedElement port = design.getMember(portName, null, null, false, false, false, false, false);
		if (!(port instanceof IRfPortElement)) {
			return;
		}
		controlPort.addGoToInfo(new GoToInfoWithPlainText("Control signal: " + signalPath + "\n"));
		controlPort.addGoToInfo(filePath, port.getLine(), port.getLine(), port.getLanguageKind());

		if (controlPath.length() > 2) {
			String controlPortLeafInstance = controlPath.getSegment(controlPath.length() - 1);
			String netName = controlPortLeafInstance + currHierarchySeparator + portName;
			controlPort.setLabel(MessageFormat.format(labelPattern, netName));
		}

	}

	public void setPfModel(DVTPFModel pfModel) {
		this.pfModel = pfModel;
	}

	/**
	 * Dots become the model's separator unless the element is a lone "."; afterwards backslashes
	 * are removed unless the separator itself is a backslash. With separator "/", "top.u1.u2"
	 * becomes "top/u1/u2" and "u\[0\]" becomes "u[0]".
	 */
	protected String replaceSeparators(String element, String hierarchySeparator) {
		if (!".".equals(element) && element.contains(".")) {
			element = DVTStringUtil.replaceAll(DOT_SEPARATOR_PATTERN, element, hierarchySeparator);
		}

		if (!"\\".equals(hierarchySeparator) && element.contains("\\")) {
			element = DVTStringUtil.replaceAll(DASH_SEPARATOR_PATTERN, element, "");
		}
		return element;
	}

	/**
	 * Works together with computeRetentionElement. A name that refers to a retention list expands
	 * into that list's own elements and excludes, and the excludeElements flag of the current call
	 * is not passed down to them.
	 */
	protected void computeRetentionElementsFromList(String[] elementsArray, DVTPFRetentionRuleInfo retentionRule,
			ElementPath currentScope, IRfDesignElement currTopDesign, boolean excludeElements) {
		if (elementsArray == null || pfModel == null) {
			return;
		}
		String hierarchySeparator = pfModel.getHierarchySeparator();

		DVTTclUtils.printToConsole(
				"[PF] Resolving retention elements '" + Arrays.toString(elementsArray) + "' for retention rule '"
						+ retentionRule.getRuleName() + "'",
				pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());

		for (String element : elementsArray) {
			if (element.trim().isEmpty()) {
				continue;
			}
			element = replaceSeparators(element, hierarchySeparator);
			computeRetentionElement(element, retentionRule, currTopDesign, currentScope, excludeElements);
		}
	}

	/**
	 * When the path is not an elaborated instance, its last segment is taken as a signal inside
	 * the parent instance. If that parent belongs to a domain, the name is looked up in the
	 * parent's module. An instance found under that name is reported as unresolved, a non-field is
	 * ignored, and a field path is added to or excluded from the rule. currTopDesign must be
	 * non-null.
	 */
	protected void computeRetentionElement(String element, DVTPFRetentionRuleInfo retentionRule,
			IRfDesignElement currTopDesign, ElementPath currentScope, boolean excludeElements) {
		if (pfModel.getRetentionListByName(element) != null) {
			DVTPFRetentionListInfo retentionList = pfModel.getRetentionListByName(element);
			computeRetentionElementsFromList(retentionList.getElements(), retentionRule, currentScope, currTopDesign,
					false);
			computeRetentionElementsFromList(retentionList.getExcludeElements(), retentionRule, currentScope,
					currTopDesign, true);
			return;
		}

		ElementPath instanceFullPath = computeInstancePathFromElement(element, currentScope);
		if (instanceFullPath == null) {
			return;
		}
		boolean isSearchSignal = false;

		DesignForPathResult result = getDesignForPath(currTopDesign, currTopDesign.getName(), instanceFullPath, 0);
		if (result == null || result.getStatus() == PFDesignForPathStatus.NOT_IN_PATH) {
			result = getDesignForPath(currTopDesign, currTopDesign.getName(), instanceFullPath.removeLastSegment(), 0);
			isSearchSignal = true;
		}

		// For a signal the memory lookup uses the parent path, because the signal itself has no
		// instance entry.
		ElementPath hierarchyPath = isSearchSignal ? instanceFullPath.removeLastSegment() : instanceFullPath;
		IELMemory memory = computeElaborationMemory(hierarchyPath, result);
		if (memory == null) {
			return;
		}

		ELInstance currentInstance = memory.instanceFor(hierarchyPath);
		if (currentInstance != null) {

			// When the parent has no domain, control falls through to
			// computeRetentionElementsForInstance with the full signal path, which checks domain
			// membership on that full path.
			if (isSearchSignal && pfModel.isInstanceInPD(instanceFullPath.removeLastSegment())) {
				IRfInstanceElement instance = currentInstance.getDescription();
				if (instance == null) {
					return;
				}
				IRfNamedElement module = instance.getAssociatedType();
				if (module == null) {
					return;
				}
				IRfNamedElement field = DesignUtils.getFieldOrInstanceByName(instanceFullPath.lastSegment(),
						DesignUtils.DesignRequest.of(module));
				if (field instanceof IRfInstanceElement) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNRESOLVED_PATH, pfModel,
							pfModel.getCurrentParsedPfFile(), args[0].getArgLine(), element);
					return;
				} else if (!isValidRetentionElement(field)) {
					return;
				}

				if (excludeElements) {
					retentionRule.excludeElement(instanceFullPath);
				} else {
					retentionRule.addElement(instanceFullPath);
				}
				return;
			}

			computeRetentionElementsForInstance(currentInstance, retentionRule, instanceFullPath, excludeElements);
		}

		Map<ElementPath, ELInstance> subtreeOf = memory.subtreeOf(instanceFullPath, false);
		if (subtreeOf == null || subtreeOf.isEmpty()) {
			return;
		}
		
	}

	/**
	 * Only instances that some domain already owns are added or excluded; any other instance is
	 * ignored without a problem being reported.
	 */
	private void computeRetentionElementsForInstance(ELInstance elInstance, DVTPFRetentionRuleInfo retentionRule,
			ElementPath instancePath, boolean excludeElements) {
		if (!pfModel.isInstanceInPD(instancePath)) {
			return;
		}

		if (!excludeElements) {
			retentionRule.addElement(instancePath);
		} else {
			retentionRule.excludeElement(instancePath);
		}

	}

	/**
	 * Every instance segment is followed by the separator before the signal name, so segments top
	 * and u1 with "/" and signal en give "top/u1/en".
	 */
	protected String computeSignalPath(ElementPath instancePath, String hierarchySeparator, IRfFieldElement signal) {
		StringBuilder signalPath = new StringBuilder();
		for (String segment : instancePath.getSegments()) {
			signalPath.append(segment).append(hierarchySeparator);
		}
		signalPath.append(signal.getName());
		return signalPath.toString();
	}

	/**
	 * Only field elements qualify; null and instance elements return false.
	 */
	protected boolean isValidRetentionElement(IRfNamedElement signal) {
			if (!(signal instanceof IRfFieldElement)) {
				return false;
			}
		return true;
	}

	/**
	 * Uses the same three cases as resolveElement: suffix of the scope, absolute path under the
	 * scope, or path relative to the scope.
	 */
	protected ElementPath computeInstancePathFromElement(String element, ElementPath currentScope) {
		String hierarchySeparator = pfModel.getHierarchySeparator();

		ElementPath instancePath = ElementPath.from(element, hierarchySeparator);
		if (element.equals(currentScope.toString(hierarchySeparator)) || currentScope.endsWith(instancePath)) {
			return currentScope;
		} else if (currentScope.isPrefixOf(instancePath)) {
			return instancePath;
		} else {
			return ElementPath.join(currentScope, Arrays.asList(instancePath.getSegments()));
		}
	}

	/**
	 * Reports the same unresolved-path problem as resolveElement on an ERROR or NOT_IN_PATH
	 * result. On success it returns the project's whole elaboration memory; instancePath serves
	 * only the message.
	 */
	protected IELMemory computeElaborationMemory(ElementPath instancePath, DesignForPathResult result) {
		if (result == null || result.getStatus() == PFDesignForPathStatus.ERROR
				|| result.getStatus() == PFDesignForPathStatus.NOT_IN_PATH) {
			DVTProblem prob = new DVTProblem(pfModel.getProject(), PFProblemKinds.PF_UNRESOLVED_PATH,
					args[0].getArgFile(), false, args[0].getArgLine(),
					new String[] { pfModel.getPfKind().toString(), pfModel.getUPFVersion().toNiceString(),
							instancePath.toString() });
			if (pfModel.reportErrorsToConsole()) {
				prob.setToConsole(true);
			}
			DVTProblemManager.getInstance().reportProblem(prob);
			return null;
		}

		IRfDesignElement design = result.getDesignElement();
		if (design == null) {
			return null;
		}
		IRfSingleLangProject rfProject = design.getRfProject();
		if (rfProject == null) {
			return null;
		}

		ELManager elManager = rfProject.getELManager();
		if (elManager == null) {
			return null;
		}

		return elManager.getMemory();
	}

	/**
	 * The option value must hold at least a signal name and a level. The name is taken as relative
	 * to the model's current scope and is resolved to a field of the module of the signal's parent
	 * instance. The level is parsed into an active state attached to the rule under the given
	 * signal type. The pfModel parameter hides the field of the same name and is the one used
	 * throughout.
	 */
	protected void addRetentionSignal(String signalOption, DVTPFRetentionRuleInfo retentionRule,
			DVTCommandResult commandArgs, DVTPFModel pfModel, DVTPFRetentionRuleInfo.SIGNAL_TYPE type, int line) {

		String[] controlPortList = getPortList(signalOption, commandArgs);

		if (controlPortList == null || controlPortList.length < 2) {
			return;
		}

		String hierarchySeparator = pfModel.getHierarchySeparator();
		IRfDesignElement topDesign = pfModel.getTopDesign();

		String controlPortName = pfModel.getScope().toString(hierarchySeparator) + hierarchySeparator
				+ getInfoFromString(controlPortList, true);

		ElementPath signalFullPath = ElementPath.from(controlPortName, hierarchySeparator);
		if (signalFullPath.isEmpty()) {
			return;
		}

		String level = getInfoFromString(controlPortList, false);
		if (level == null || level.isEmpty()) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_RETENTION_CONDITION, pfModel,
					pfModel.getCurrentParsedPfFile(), line, signalOption);
			return;
		}
		ElementPath instancePath = signalFullPath.removeLastSegment();
		DesignForPathResult result = getDesignForPath(topDesign, topDesign.getName(), instancePath, 0);
		IELMemory memory = computeElaborationMemory(instancePath, result);
		if (memory == null) {
			return;
		}

		ELInstance currentInstance = memory.instanceFor(instancePath);
		if (currentInstance == null) {
			return;
		}

		IRfInstanceElement description = currentInstance.getDescription();
		if (description == null) {
			return;
		}

		IRfNamedElement module = description.getAssociatedType();
		if (!(module instanceof IRfDesignElement)) {
			return;
		}

		IRfNamedElement field = DesignUtils.getFieldOrInstanceByName(signalFullPath.lastSegment(),
				DesignUtils.DesignRequest.of(module));

		retentionRule.setSignal(field, DVTPFRetentionCellInfo.ActiveState.from(level, pfModel,
				pfModel.getCurrentParsedPfFile(), line, signalOption), type);
	}
}
