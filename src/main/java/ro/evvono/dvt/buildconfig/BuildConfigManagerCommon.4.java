package ro.evvono.dvt.buildconfig;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTExternalProgramOutputCache;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public abstract class BuildConfigManagerCommon {

	private static final Pattern IUS_INSTALL_LOCATION_PATTERN = Pattern.compile("<IUS_install_location>");

	/**
	 * An environment override takes precedence over the project setting. Unboxing throws if the
	 * setting resolves to null.
	 */
	public static boolean isEncryptedCodeDebug(IProject project){
		Boolean override = (Boolean)IBuildConfigParserConstants.Directive.ENABLE_ENCRYPTED_CODE_DEBUG.getEnvVarOverride();
		if (override!=null) {
			return override;
		} else {
			return (Boolean)getDVTConfig(project, IBuildConfigParserConstants.Directive.ENABLE_ENCRYPTED_CODE_DEBUG);
		}
	}

	public static boolean isElaborationWidthMismatchDisabled(IProject project) {
		Set<CheckIdKind> disabledChecks = BuildConfigManager.getDisabledChecks(project);
		return disabledChecks.contains(CheckIdKind.ELABORATION_WIDTH_MISMATCH);
	}
	public static boolean isElaborationSkipDefparams(IProject project) {
		Boolean override = (Boolean)IBuildConfigParserConstants.Directive.ELABORATION_SKIP_DEFPARAMS.getEnvVarOverride();
		if (override!=null) {
			return override;
		} else {
			return (Boolean)getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_SKIP_DEFPARAMS);
		}
	}
	/**
	 * Resolution order is: an environment override of the right type, then the project setting,
	 * then the directive default. An override or a setting of any other type, or an exception,
	 * falls through to the default.
	 */
	public static IncrementalElaborationKind getIncrementalElaborationKind(IProject project) {
		try {
			{
				Object override = IBuildConfigParserConstants.Directive.ENABLE_ELABORATION_INCREMENTAL.getEnvVarOverride();
				if (override instanceof IncrementalElaborationKind) {
					return (IncrementalElaborationKind) override;
				}
			}
			Object value = getDVTConfig(project, IBuildConfigParserConstants.Directive.ENABLE_ELABORATION_INCREMENTAL);

			if (value instanceof IncrementalElaborationKind) {
				return  (IncrementalElaborationKind )value;
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return (IncrementalElaborationKind) IBuildConfigParserConstants.Directive.ENABLE_ELABORATION_INCREMENTAL.fDefaultValue;

	}

	public static boolean isEnableElaborationEmptyTops(IProject project) {
		Boolean override = (Boolean)IBuildConfigParserConstants.Directive.ENABLE_ELABORATION_EMPTY_TOPS.getEnvVarOverride();
		if (override!=null) {
			return override;
		} else {
			return (Boolean)getDVTConfig(project, IBuildConfigParserConstants.Directive.ENABLE_ELABORATION_EMPTY_TOPS);
		}
	}

	/**
	 * Uses the same resolution order as getIncrementalElaborationKind: a typed override, then the
	 * project setting, then the default.
	 */
	public static ElaborationKind getElaborationKind(IProject project) {
		try {
			{
				Object override = IBuildConfigParserConstants.Directive.ELABORATION_KIND.getEnvVarOverride();
				if (override instanceof ElaborationKind) {
					return (ElaborationKind) override;
				}
			}
			Object value = getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_KIND);

			if (value instanceof ElaborationKind) {
				return  (ElaborationKind )value;
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return (ElaborationKind) IBuildConfigParserConstants.Directive.ELABORATION_KIND.fDefaultValue;

	}
	public static boolean shouldPrintLibScanDebug(IProject project) {
		Boolean override = (Boolean)IBuildConfigParserConstants.Directive.PRINT_LIB_SCAN_DEBUG.getEnvVarOverride();
		if (override!=null) {
			return override;
		} else {
			return (Boolean)getDVTConfig(project, IBuildConfigParserConstants.Directive.PRINT_LIB_SCAN_DEBUG);
		}
	}
	public static boolean isCompactMacros(IProject project) {
		return (Boolean)getDVTConfig(project, IBuildConfigParserConstants.Directive.COMPACT_MACROS);
	}
	/**
	 * An override of the right type wins even in precompiled DB save mode. Otherwise, save mode
	 * forces FULL regardless of the project setting.
	 */
	public static UnelaboratedChecksKind getUnelaboratedCompileChecksKind(IProject project) {
		try {
			{
				Object override = IBuildConfigParserConstants.Directive.UNELABORATED_COMPILE_CHECKS.getEnvVarOverride();
				if (override instanceof UnelaboratedChecksKind) {
					return (UnelaboratedChecksKind) override;
				}
			}
			Object value = getDVTConfig(project, IBuildConfigParserConstants.Directive.UNELABORATED_COMPILE_CHECKS);
			if (BuildConfigManager.isPrecompiledDbSaveMode(project)) {
				value = UnelaboratedChecksKind.FULL;
			}
			if (value instanceof UnelaboratedChecksKind) {
				return  (UnelaboratedChecksKind )value;
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return (UnelaboratedChecksKind) IBuildConfigParserConstants.Directive.UNELABORATED_COMPILE_CHECKS.fDefaultValue;
	}

	/**
	 * Never returns null. An array override replaces the project setting completely instead of
	 * adding to it. A setting of an unexpected type, or an exception, yields an empty set.
	 */
	@NotNull
	public static EnumSet<ElaborationControl> getElaborationControl(IProject project) {
		try {
			{
				ElaborationControl[]  override = (ElaborationControl[] )
						IBuildConfigParserConstants.Directive.ELABORATION_CONTROL.getEnvVarOverride();
				if (override!=null) {
					EnumSet<ElaborationControl> result = EnumSet.noneOf(ElaborationControl.class);
					Collections.addAll(result, override);
					return result;
				}
			}
			Object value = BuildConfigManager.getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_CONTROL);
			if (value instanceof AdditiveValueEnumList) {
				AdditiveValueEnumList<ElaborationControl> enums =
						(AdditiveValueEnumList<ElaborationControl> ) value;
				EnumSet<ElaborationControl> result = EnumSet.noneOf(ElaborationControl.class);
				for (ElaborationControl e : enums) {
					result.add(e);
				}
				return result;
			} else {
				return EnumSet.noneOf(ElaborationControl.class);
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return EnumSet.noneOf(ElaborationControl.class);
	}

	/**
	 * This directive cannot be overridden from the environment. A single String value is accepted
	 * as a one-element list. A missing or empty value gives an immutable empty set, so callers
	 * must not add to the result.
	 */
	@NotNull
	public static Set<String> getElaborationExpressionOperatorControl(IProject project) {
		try {
			String[] controls = null;

			/* no override */

			Object value = BuildConfigManager.getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_EXPRESSION_OPERATOR_CONTROL);

			if (value instanceof AdditiveValueStringList) {
				controls = ((AdditiveValueStringList)value).toArray();
			} else if (value instanceof String) {
				controls = new String[] { (String)value };
			}

			if (controls==null || controls.length==0) {
				return Collections.emptySet();
			} else {
				Set<String> result = new HashSet<String>();
				Collections.addAll(result, controls);
				return result;

			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return Collections.emptySet();
	}
	/**
	 * Same contract as getElaborationControl: an override replaces the project setting, and the
	 * result is empty rather than null.
	 */
	@NotNull
	public static Set<ElaborationExpressionControl> getElaborationExpressionControl(IProject project) {
		try {
			{
				ElaborationExpressionControl[]  override = (ElaborationExpressionControl[] )
						IBuildConfigParserConstants.Directive.ELABORATION_EXPRESSION_CONTROL.getEnvVarOverride();
				if (override!=null) {
					Set<ElaborationExpressionControl> result = EnumSet.noneOf(ElaborationExpressionControl.class);
					Collections.addAll(result, override);
					return result;
				}
			}
			Object value = BuildConfigManager.getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_EXPRESSION_CONTROL);
			if (value instanceof AdditiveValueEnumList) {
				AdditiveValueEnumList<ElaborationExpressionControl> enums =
						(AdditiveValueEnumList<ElaborationExpressionControl> ) value;
				Set<ElaborationExpressionControl> result = EnumSet.noneOf(ElaborationExpressionControl.class);
				for (ElaborationExpressionControl e : enums) {
					result.add(e);
				}
				return result;
			} else {
				return EnumSet.noneOf(ElaborationExpressionControl.class);
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return EnumSet.noneOf(ElaborationExpressionControl.class);
	}

	/**
	 * The default is used only when reading the setting throws. This includes a ClassCastException
	 * from an override or setting that is not an Integer.
	 */
	public static int getElaborationMaxNofBindPasses(IProject project) {
		try {
			{
				Integer override = (Integer)IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_RESOLVE_BINDS_PASSES.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Integer) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_RESOLVE_BINDS_PASSES);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Integer)IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_RESOLVE_BINDS_PASSES.fDefaultValue;
		}
	}

	public static int getElaborationMaxRecurrenceDepth(IProject project) {
		try {
			{
				Integer override = (Integer)IBuildConfigParserConstants.Directive.ELABORATION_MAX_RECURRENCE_DEPTH.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Integer) getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_MAX_RECURRENCE_DEPTH);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Integer)IBuildConfigParserConstants.Directive.ELABORATION_MAX_RECURRENCE_DEPTH.fDefaultValue;
		}
	}

	public static int getElaborationMaxNofProblemsPerZone(IProject project) {
		try {
			{
				Integer override = (Integer)IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_PROBLEMS_PER_ZONE.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Integer) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_PROBLEMS_PER_ZONE);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Integer)IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_PROBLEMS_PER_ZONE.fDefaultValue;
		}
	}
	public static int getElaborationMaxNofRecursionThreads(IProject project) {
		try {
			{
				Integer override = (Integer)IBuildConfigParserConstants.Directive.MAX_NOF_THREADS.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Integer) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.MAX_NOF_THREADS);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Integer)IBuildConfigParserConstants.Directive.MAX_NOF_THREADS.fDefaultValue;
		}
	}
	public static int getElaborationLoopBlockCutoff(IProject project) {
		try {
			{
				Integer override = (Integer)IBuildConfigParserConstants.Directive.ELABORATION_LOOP_BLOCK_CUTOFF.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Integer) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.ELABORATION_LOOP_BLOCK_CUTOFF);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Integer)IBuildConfigParserConstants.Directive.ELABORATION_LOOP_BLOCK_CUTOFF.fDefaultValue;
		}
	}
	public static int getElaborationLoopStatementCutoff(IProject project) {
		try {
			{
				Integer override = (Integer)IBuildConfigParserConstants.Directive.ELABORATION_LOOP_STATEMENT_CUTOFF.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Integer) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.ELABORATION_LOOP_STATEMENT_CUTOFF);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Integer)IBuildConfigParserConstants.Directive.ELABORATION_LOOP_STATEMENT_CUTOFF.fDefaultValue;
		}
	}
	/**
	 * An ALL entry in the environment override expands to every zone, regardless of what other
	 * entries appear with it. ALL coming from the project setting is added as a plain element and
	 * is not expanded here.
	 */
	@NotNull
	public static EnumSet<ElaborationDebugZone> getElaborationDebug(IProject project) {
		try {
			{
				ElaborationDebugZone[] debugZones =
						(ElaborationDebugZone[])
								IBuildConfigParserConstants.Directive.ELABORATION_DEBUG.getEnvVarOverride();
				if (debugZones==null) {
					Object value = BuildConfigManager.getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_DEBUG);
					if (value instanceof AdditiveValueEnumList) {
						AdditiveValueEnumList<ElaborationDebugZone> enums =
								(AdditiveValueEnumList<ElaborationDebugZone>) value;
						EnumSet<ElaborationDebugZone> result =
								EnumSet.noneOf(ElaborationDebugZone.class);
						for (ElaborationDebugZone e : enums) {
							result.add(e);
						}
						return result;
					} else {
						return EnumSet.noneOf(ElaborationDebugZone.class);
					}
				} else {
					EnumSet<ElaborationDebugZone> result =
							EnumSet.noneOf(ElaborationDebugZone.class);
					for (ElaborationDebugZone zone : debugZones) {
						if (zone== ElaborationDebugZone.ALL) {
							return EnumSet.allOf(ElaborationDebugZone.class);
						} else {
							result.add(zone);
						}
					}
					return result;
				}
			}


		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return EnumSet.noneOf(ElaborationDebugZone.class);
	}


	public static boolean isElabDisabledMethodEvaluation(IProject project) {
		try {
			{
				Boolean override = (Boolean)IBuildConfigParserConstants.Directive.ELABORATION_DISABLE_METHOD_EVAL.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Boolean) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.ELABORATION_DISABLE_METHOD_EVAL);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Boolean)IBuildConfigParserConstants.Directive.ELABORATION_DISABLE_METHOD_EVAL.fDefaultValue;
		}
	}

	public static boolean isUnelaboratedDisabledPackageConstants(IProject project) {
		try {
			{
				Boolean override = (Boolean)IBuildConfigParserConstants.Directive.UNELABORATED_DISABLE_PACKAGE_CONSTANTS.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Boolean) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.UNELABORATED_DISABLE_PACKAGE_CONSTANTS);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Boolean)IBuildConfigParserConstants.Directive.UNELABORATED_DISABLE_PACKAGE_CONSTANTS.fDefaultValue;
		}
	}

	/**
	 * Returns null when the project does not declare the directive, so callers can tell "not set"
	 * apart from a default path.
	 */
	public static String getAsComputedDumpPath(IProject project) {
		if (hasDirective(project, IBuildConfigParserConstants.Directive.E_AS_COMPUTED_DUMP_PATH)) {
			return (String)getDVTConfig(project, IBuildConfigParserConstants.Directive.E_AS_COMPUTED_DUMP_PATH);
		} else {
			return null;
		}
	}

	public static boolean isEnableIncludeEnvVarExpansion(IProject project) {
		return (Boolean)getDVTConfig(project,
				IBuildConfigParserConstants.Directive.ENABLE_INCLUDE_ENV_VAR_EXPANSION);
	}

	public static boolean isStrictNonStandardChecks(IProject project) {
		Boolean override = (Boolean)IBuildConfigParserConstants.Directive.STRICT_NON_STANDARD_CHECKS.getEnvVarOverride();
		if (override!=null) {
			return override;
		} else {
			return (Boolean)getDVTConfig(project, IBuildConfigParserConstants.Directive.STRICT_NON_STANDARD_CHECKS);
		}
	}

	/**
	 * Builds the directories to add to SPECMAN_PATH for the VIPs configured for this invocation.
	 * The result is ordered and holds no duplicate directory, because several VIPs may resolve to
	 * the same one. Returns an empty list when no VIPs are configured.
	 */
	private static List<String> getVIPSpecmanPath(IProject project, Invocation invocation) {
		// The VIP list is copied because names found under the install location are removed from
		// it, leaving only the names that still need an sn_which lookup.
		List<String> vipNames = new ArrayList<String>( getVipsFor(project, invocation).getData());
		if (vipNames.isEmpty()) {
			return new ArrayList<String>(0);
		}

		Set<String> result = new LinkedHashSet<String>();

		Boolean isSnWhichEmulation = (Boolean)getDVTConfig(project, invocation,
				IBuildConfigParserConstants.Directive.E_SN_WHICH_EMULATION);
		// The emulation is tried first and resolves VIPs without starting one sn_which.sh process
		// per VIP. Only the names it cannot place fall through to sn_which.sh below.
		if (isSnWhichEmulation) {
			// Look up the VIPs in the predefined search paths below the Cadence install location
			DVTExternalProgramOutputCache.DVTExternalProgram cadenceLocation =
					DVTExternalProgramOutputCache.getInstance().get("xrun -location -nolog -nohistory");
			// A failed xrun query falls back to the irun query. If both fail, the emulation is
			// skipped and every VIP is looked up with sn_which.sh.
			DVTExternalProgramOutputCache.DVTExternalProgram.Result cadenceLocationResult = cadenceLocation.getResult(true);
			if (! cadenceLocationResult.isValid()) {
				DVTLogger.INSTANCE.logInfo("Unable to use sn_which xrun emulation because '"+cadenceLocation.getCommandLine()+
						"' status is: "+ cadenceLocationResult.getInvalidReason());
				cadenceLocation =
						DVTExternalProgramOutputCache.getInstance().get("irun -location -nolog -nohistory");
				cadenceLocationResult = cadenceLocation.getResult(true);
			}
			if (cadenceLocationResult.isValid()) {
				for (Iterator<String> vit = vipNames.iterator(); vit.hasNext();) {
					String vipName = vit.next();

					for (String path : IBuildConfigParserConstants.PREDEFINED_VIP_SEARCH_PATHS) {
						// Only the first <IUS_install_location> token in each predefined path is
						// replaced with the location that xrun or irun printed.
						path = DVTStringUtil.replaceFirst(IUS_INSTALL_LOCATION_PATTERN, path, cadenceLocationResult.value);

						// The first predefined path containing a subdirectory or file named after
						// the VIP wins. The search stops there so that later paths cannot add a
						// second directory for the same VIP.
						if (new File(path, vipName).exists()) {
							result.add(path);
							vit.remove();
							break;
						}
					}

				}
			} else {
				DVTLogger.INSTANCE.logInfo("Unable to use sn_which irun emulation because '"+cadenceLocation.getCommandLine()+
						"' status is: "+cadenceLocationResult.getInvalidReason());
			}
		}

		// Every VIP was placed by the emulation, so no external sn_which.sh process is needed.
		if (vipNames.isEmpty()) {
			return Arrays.asList(result.toArray(new String[result.size()]));
		}

		// All sn_which.sh commands are requested from the cache before any result is read. This
		// presumably lets them run concurrently, so the waits in the next loop overlap instead of
		// adding up.
		for (String vipName : vipNames) {
			// The command text must match the one in the next loop exactly so that both loops use
			// the same cached entry.
			DVTExternalProgramOutputCache.getInstance().get("sn_which.sh "+vipName);
		}

		for (String vipName : vipNames) {
			DVTExternalProgramOutputCache.DVTExternalProgram p =
					DVTExternalProgramOutputCache.getInstance().get("sn_which.sh "+vipName);
			// A VIP with no cache entry is skipped without logging, and the remaining VIPs are
			// still resolved.
			if (p==null) {
				continue;
			}
			DVTExternalProgramOutputCache.DVTExternalProgram.Result snWhichResult = p.getResult(true);
			if (snWhichResult.isValid() == false) {
				DVTLogger.INSTANCE.logInfo("Could not find location of VIP " + vipName +  " sn_which status is: "+snWhichResult.getInvalidReason());
				continue;
			}

			// sn_which.sh prints the path of the VIP itself. Dropping the last segment gives the
			// containing directory, which is what SPECMAN_PATH needs. For example,
			// /tools/vips/my_vip becomes /tools/vips.
			String output = Path.fromOSString(snWhichResult.value.trim()).removeLastSegments(1).toOSString();
			DVTLogger.INSTANCE.logInfo("Adding to SPECMAN_PATH "+output+" for VIP "+vipName);
			result.add(output);
		}

		return Arrays.asList(result.toArray(new String[result.size()]));
	}

	/**
	 * Concatenates path entries from the given sources in the order they are passed, so the
	 * caller's order decides lookup precedence. Duplicates across sources are kept. Environment
	 * variables are read through envProvider, so callers can supply a different environment.
	 */
	protected static List<String> internalGetSpecmanPath(IProject project, Invocation invocation, DVTUtilsCommon.IEnvironmentProvider envProvider, IBuildConfigParserConstants.SpecmanPathSource... sources) {
		List<String> result = new ArrayList<>();
		for (IBuildConfigParserConstants.SpecmanPathSource source : sources) {
			switch (source) {
			case SPEC_PATH_OPT:
				result.add(getCompilationRoot(project, invocation));
				break;
			case SN_WHICH:
				result.addAll(getVIPSpecmanPath(project, invocation));
				break;
			case SPECMAN_PATH:
				result.addAll(conditionSpecmanPath(project, invocation, envProvider.getenv("SPECMAN_PATH")));
				break;
			case PERSPEC_PATH:
				result.addAll(conditionSpecmanPath(project, invocation, envProvider.getenv("PERSPEC_PATH")));
				break;
			case SVR_PATH:
				result.addAll(conditionSpecmanPath(project, invocation, envProvider.getenv("SVR_PATH")));
				break;
			case DVT_SPECMAN_PATH:
				result.addAll(conditionSpecmanPath(project, invocation, envProvider.getenv("DVT_SPECMAN_PATH")));
				break;
			// An unknown source is logged and skipped, and the remaining sources are still
			// processed.
			default:
				DVTLogger.INSTANCE.logInfo("Unknown SpecmanPathSource: "+source);
			}
		}
		return result;
	}


	/**
	 * Reads environment variables as seen by the given invocation rather than from the process
	 * environment.
	 */
	public static List<String> getSpecmanPath(IProject project, Invocation invocation, IBuildConfigParserConstants.SpecmanPathSource ... sources) {
		DVTUtilsCommon.IEnvironmentProvider environmentProvider = name -> BuildConfigManager.getenv(invocation, name);

		return internalGetSpecmanPath(project, invocation, environmentProvider, sources);

	}

}
