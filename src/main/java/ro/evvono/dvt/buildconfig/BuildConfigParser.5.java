package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Parser for the DVT build configuration files
 */
public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider, IBuildConfigLexerListener {
	private DirTok fDirTok;
	
	private Deque<PathLine> fPathStack = new ArrayDeque<>();

	private BuildConfigFile fPropertyFile;

	private List<Invocation> fInvocations = new ArrayList<>();

	private InvocationState fInvocationState;

	private Deque<Invocation> fParentInvocationStack = new ArrayDeque<>();

	/**
	 * The Makelib Handler helps us parse the makelib directives and handle the
	 * transformation of the directives to the needed data structure
	 */
	public MakelibHandler fMakelibHandler = new MakelibHandler(this);

	/**
	 * Handles the +dvt_prepend_init directives
	 */
	public PrependInitHandler fPrependInitHandler;

	public IncludeConfigHandler fIncludeConfigHandler = new IncludeConfigHandler();
	// this represents the path for the xcelium.xrun xrun location
	public String fXrunLocation;

	/**
	 * The project associated with the build file
	 */
	private IProject fProject;

	private Map<String, Integer> fUserSpecifiedDirectiveNofArgs = new HashMap<>();

	private Map<String, String> fXilinxAlteraLibrariesToBePrecompiled = new HashMap<>();
	
	public static class ReparseArgs {
		String filename;
		Token parentToken;
		String reparseMessage;
		boolean reportProblemsToLog;

		public ReparseArgs(String filename, Token parentToken, String reparseMessage, boolean reportProblemsToLog) {
			this.filename = filename;
			this.parentToken = parentToken;
			this.reparseMessage = reparseMessage;
			this.reportProblemsToLog = reportProblemsToLog;
		}
	}

	/**
	 * Thrown to abandon the current directive and resume with the next one. It skips capturing the
	 * stack trace because it is used for control flow, not for diagnosis.
	 */
	private static class ContinueParsingException extends RuntimeException {
		@Override
		public synchronized Throwable fillInStackTrace() {
            return null; // no stack trace, simply continue parsing
		}
		
	}

	private void postProcessXrunLocation() {
		boolean xrunCompatModeSpecified = false;
		Token token = null;
		// the dvt_xrun_location directive has effect only when at least one xrun compat mode is specified
		for (Invocation invocation : fInvocations) {
			InvocationState invocationState = invocation.getState();
			// Only the first invocation that carries a dvt_xrun_location token is kept, so the
			// warning points at that occurrence.
			if (token == null) {
				token = (Token) invocationState.fDVTConfigsProperty.getAttribute(Directive.DVT_XRUN_LOCATION.tokenKey());
			}
			if (invocation.getToolCompat() == ToolCompat.XCELIUM_XRUN) {
				xrunCompatModeSpecified = true;
			}
			// stop looking through the invocations once both are found
			if (token != null && xrunCompatModeSpecified) {
				break;
			}
		}
		if (token != null && !xrunCompatModeSpecified) {
			reportProblem(2, "Directive has no effect because there are no +dvt_init+xcelium.xrun sections", token);
		}
	}

	private void processQuestaCompatSyntaxForLanguage() {
		// Forced syntax per language applies only to the Questa vlog and qrun compat modes.
		if (getToolCompat() != ToolCompat.QUESTA_VLOG && getToolCompat() != ToolCompat.QUESTA_QRUN) {
			return; // nothing to do
		}
		// With the -sv flag, a forced syntax given for either Verilog or SystemVerilog files is
		// copied to the other. If neither has one, both default to SystemVerilog 1800-2012.
		if (fInvocationState.fQuestaSvFlagSpecified && fInvocationState.fQuestaForceSyntaxForLanguage != null) {
			if (fInvocationState.fQuestaForceSyntaxForLanguage.containsKey(VERILOGS)) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(SYSTEM_VERILOGS, fInvocationState.fQuestaForceSyntaxForLanguage.get(VERILOGS));
			}
			else if (fInvocationState.fQuestaForceSyntaxForLanguage.containsKey(SYSTEM_VERILOGS)) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VERILOGS, fInvocationState.fQuestaForceSyntaxForLanguage.get(SYSTEM_VERILOGS));
			} else {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VERILOGS, LanguageSyntax.SYSTEMVERILOG_1800_2012);
				fInvocationState.fQuestaForceSyntaxForLanguage.put(SYSTEM_VERILOGS, LanguageSyntax.SYSTEMVERILOG_1800_2012);
			}
		}
	}

	private void doAltera(Invocation autoInvocation) {
		try {
			final DvtInit dvtInit = autoInvocation.getState().fDvtInit;

			if (dvtInit == null || dvtInit.alteraLibs == null || dvtInit.alteraLibs.isEmpty()) {
				return;
			}
			String quartusRootdir = BuildConfigManager.getenv(autoInvocation, "QUARTUS_ROOTDIR");
			if (quartusRootdir == null) {
				reportProblem(1, "QUARTUS_ROOTDIR must point to a Intel(Altera) Quartus installation.", dvtInit.token);
				return; // root location of the Quartus installation is needed
			}
			if (!new File(quartusRootdir, "eda/sim_lib").exists()) {
				reportProblem(1, "Unknown Quartus installation layout - unable to find 'eda/sim_lib' sub-directory.", dvtInit.token);
				return; // QUARTUS_ROOTDIR points to an unknown Quartus installation layout
			}
			Map<String, String> valueMap = new HashMap<>();
			// Converting through Path normalizes separators before the value is substituted into
			// the library templates and into the +dvt_setenv line.
			quartusRootdir = org.eclipse.core.runtime.Path.fromOSString(quartusRootdir).toOSString();
			valueMap.put("QUARTUS_ROOTDIR", quartusRootdir);
			valueMap.put("DVT_SETENV_QUARTUS_ROOTDIR", "+dvt_setenv+QUARTUS_ROOTDIR=" + quartusRootdir);

			// Only the first invocation's properties decide whether precompilation is disabled, so
			// fInvocations must not be empty when this runs.
			boolean isAlteraPrecompilationDisabled =
								BuildConfigManager.getDisableLibraryPrecompilation(fProject, fInvocations.get(0).getProperties()).contains(DisableXilinxAlteraPrecompilation.ALTERA);
			// LinkedHashSet keeps the first-seen order of the generated lines and drops lines
			// repeated by several libraries, so a shared line is reparsed only once.
			Set<String> reparseText = new LinkedHashSet<>();
			for (Enum<AlteraLibName> alteraLib : dvtInit.alteraLibs) {
				String replacement = StrSubstitutor.replace(ALTERA_LIBRARIES.get(alteraLib), valueMap);
				if (replacement == null) {
					reportProblem(1, "Unsuported library: " + alteraLib.name() + ".", dvtInit.token);
					continue;
				}
				reparseText.addAll(Arrays.asList(replacement.split("\n")));
				// Only libraries whose name ends in "_ver" are queued for precompilation under
				// ALTERA_HOME. For example, a library named ALTERA_MF_VER is stored as
				// "altera_mf_ver".
				if (!isAlteraPrecompilationDisabled && alteraLib.name().toLowerCase().endsWith("_ver")) {
					fXilinxAlteraLibrariesToBePrecompiled.put(alteraLib.name().toLowerCase(), "ALTERA_HOME");
				}
			}
			// register the Altera library
			try {
				// The library home is registered only if at least one Altera library was queued
				// and the project has the Verilog nature.
				if (!isAlteraPrecompilationDisabled && fXilinxAlteraLibrariesToBePrecompiled.containsValue("ALTERA_HOME")
						&& fProject.hasNature("ro.evvono.vlogdt.VlogNature")) {
					PrecompiledDBManager.getInstance().addLibraryHome("ALTERA_HOME", quartusRootdir);
				}
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			// The message names the +dvt_init_altera directive by line and file, so problems found
			// in the generated text can be traced back to it.
			String reparseMessage = "Inside directive +dvt_init_altera @" + dvtInit.token.getLine() + " in " + dvtInit.token.getFilename() + "\n";
			String reparseTextString = DVTStringUtil.join(reparseText, "\n");
			ReparseArgs reparseArgs = new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, reparseMessage, true);
			getPropertiesRecursively(reparseTextString, reparseArgs);
			DVTLogger.INSTANCE.logDebug(reparseMessage + "\n\n" + reparseTextString);
		} finally {
			// finish the glue invocation
			Invocation lastInvocation = createInvocation(fDirTok);
			addInvocation(lastInvocation);
		}
	}

	private void doMakelib(Invocation autoInvocation, MakelibHandler handler) {
		if (IBuildConfigParserConstants.IUS_TOOLS.contains(autoInvocation.getToolCompat()) || ToolCompat.QUESTA_QRUN == autoInvocation.getToolCompat()) {
			if (handler.shouldMakelib()) {
				DirTok uvmDirTok = handler.getUvmDirTok();
				if (uvmDirTok != null) {
					List<DirTok> invocationDirToks = handler.getInvocationDirToks();
					// Set the directive position to the UVM 'library'
					fInvocationState = new InvocationState(this, autoInvocation.getState().fToolCompat, null, uvmDirTok.token, fParentInvocationStack, fInvocations, fProject, fPropertyFile,
							fXrunLocation, fUserSpecifiedDirectiveNofArgs);
					fInvocationState.fKind = InvocationKind.MAKELIB_UVM;
					fInvocationState.fLibrary = autoInvocation.getLibName(); // glue lib
					// Process the collected directives
					for (int i = 0; i < invocationDirToks.size(); i++) {
						try {
							final DirTok dirTok = invocationDirToks.get(i);
							if (dirTok != null) {
								collect(dirTok);
							}
						} catch (ContinueParsingException e) {
							// just continue parsing
						}
					}
					// Create an invocation for the uvm libs + the collected directives
					addInvocation(createInvocation(uvmDirTok));
				}
				// Must run before getMakelibs() is iterated, because it readies the recorded
				// makelib sections for replay.
				handler.preparePlayback();
				// Loop through the libs specified in makelib directives
				for (MakelibHandler.Makelib makelib : handler.getMakelibs()) {
					fInvocationState = new InvocationState(this, autoInvocation.getState().fToolCompat, autoInvocation, makelib.startDirTok.token, fParentInvocationStack, fInvocations, fProject,
							fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
					fInvocationState.fKind = handler.getKind();
					fInvocationState.fLibrary = makelib.lib; // real lib from glue lib
					// Prepend the prepend contents to all starting directive positions from
					// makelib
					doPrependInit();
					for (DirTok dirTok : makelib.toks) {
						try {
							// Each recorded directive restores the compilation root it was seen
							// under, so relative paths resolve as they did at record time.
							fInvocationState.fCompilationRootConsideringMinusF = dirTok.fCompilationRootConsideringMinusF;
							collect(dirTok);
						} catch (ContinueParsingException e) {
							// just continue parsing
						}
					}
					// Create an invocation for the end directive position for all the starting
					// directive position
					// all the directives that were encountered from the starting position till
					// the end position
					addInvocation(createInvocation(makelib.endDirTok));
				}
			}
		}
		// Runs even when the tool compat does not support makelib, so directives recorded for one
		// invocation never leak into the next.
		handler.reset();
	}

	private void doIncludeBuildConfig() {
		if (fIncludeConfigHandler.getIncludedConfigs().isEmpty()) {
			return;
		}
		fIncludeConfigHandler.setGenerating(true);
		// The state is saved because each included config and each glue section replaces
		// fInvocationState. It is restored after the loop.
		final InvocationState prevState = fInvocationState;
		for (IncludeConfigHandler.BuildConfig includedConfig : fIncludeConfigHandler.getIncludedConfigs()) {
			try {
				fIncludeConfigHandler.setCurrentIncludedConfig(includedConfig);
				if (fPrependInitHandler != null) {
					// The prepend-init directives are cleared and the handler dropped, so the
					// including file's +dvt_prepend_init does not apply inside the included
					// config.
					fPrependInitHandler.getPrependInitDirToks().clear();
				}
				fPrependInitHandler = null;
				fInvocationState = includedConfig.getInvocationState();
				// make a -f out of the included build file
				collect(new DirTok("-f " + includedConfig.getBuildFilePath(), includedConfig.startDirTok.token, fInvocationState.fCompilationRootConsideringMinusF));
				final Invocation invocation = createInvocation(fDirTok);
				if (invocation != null) {
					doMakelib(invocation, fMakelibHandler); // process makelib's needed for imported config
					addInvocation(invocation);
					// The included invocation becomes the parent of any glue invocation created
					// below. It is popped again after the kind-specific handling, so pushes and
					// pops stay balanced.
					fParentInvocationStack.push(invocation);
					fPathStack.push(new PathLine(includedConfig.getBuildFilePath(), includedConfig.fCompilationRootConsideringMinusF, includedConfig.startDirTok.token.getLine(), null));
					// run the init kind of the included build file in a glue invocation
					if (invocation.getState().fKind == InvocationKind.AUTO) {
						fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null, fParentInvocationStack, fInvocations, fProject, fPropertyFile,
								fXrunLocation, fUserSpecifiedDirectiveNofArgs);
						fInvocationState.fKind = InvocationKind.AUTO_GLUE;
						doAutoconfig(invocation, null);
					} else if (invocation.getState().fKind == InvocationKind.FROM_SIMLOG) {
						fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null, fParentInvocationStack, fInvocations, fProject, fPropertyFile,
								fXrunLocation, fUserSpecifiedDirectiveNofArgs);
						fInvocationState.fKind = InvocationKind.FROM_SIMLOG_GLUE;
						doInitFromSimLog(invocation, null);
					} else if (invocation.getState().fKind == InvocationKind.XILINX) {
						fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null, fParentInvocationStack, fInvocations, fProject, fPropertyFile,
								fXrunLocation, fUserSpecifiedDirectiveNofArgs);
						fInvocationState.fKind = InvocationKind.XILINX_GLUE;
						doXilinx(invocation);
					} else if (invocation.getState().fKind == InvocationKind.QUESTA) {
						fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null, fParentInvocationStack, fInvocations, fProject, fPropertyFile,
								fXrunLocation, fUserSpecifiedDirectiveNofArgs);
						fInvocationState.fKind = InvocationKind.QUESTA_GLUE;
						doQuesta(invocation);
					} else if (invocation.getState().fKind == InvocationKind.ALTERA) {
						fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null, fParentInvocationStack, fInvocations, fProject, fPropertyFile, 
								fXrunLocation, fUserSpecifiedDirectiveNofArgs);
						fInvocationState.fKind = InvocationKind.ALTERA_GLUE;
						doAltera(invocation);
					} else if (invocation.getState().fKind == InvocationKind.UVVM) {
						fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null, fParentInvocationStack, fInvocations, fProject, fPropertyFile, 
								fXrunLocation, fUserSpecifiedDirectiveNofArgs);
						fInvocationState.fKind = InvocationKind.UVVM_GLUE;
						doUvvm(invocation);
					} else if (invocation.getState().fKind == InvocationKind.UVVM_VVC) {
						fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null, fParentInvocationStack, fInvocations, fProject, fPropertyFile, 
								fXrunLocation, fUserSpecifiedDirectiveNofArgs);
						fInvocationState.fKind = InvocationKind.UVVM_VVC_GLUE;
						doUvvmVvc(invocation);
					} else if (invocation.getState().fKind == InvocationKind.OSVVM) {
						fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null, fParentInvocationStack, fInvocations, fProject, fPropertyFile, 
								fXrunLocation, fUserSpecifiedDirectiveNofArgs);
						fInvocationState.fKind = InvocationKind.OSVVM_GLUE;
						doOsvvm(invocation);
					}
					else if (invocation.getState().fKind == InvocationKind.PRECOMPILED_DB_LOAD) {
                        fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null,
                                fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation,
                                fUserSpecifiedDirectiveNofArgs);
                        fInvocationState.fKind = InvocationKind.PRECOMPILED_DB_LOAD_GLUE;
                        doPrecompiledDbLoad(invocation);
                    }
					fParentInvocationStack.pop();
					// Guarded because the path stack may already have been emptied while the glue
					// section was processed.
					if (!fPathStack.isEmpty()) {
						fPathStack.pop();
					}
				}
				// exiting the included build config; cleanup
				if (fPrependInitHandler != null) {
					fPrependInitHandler.getPrependInitDirToks().clear();
				}
				fPrependInitHandler = null;
			} catch (ContinueParsingException e) {
				// just continue parsing
			}
		}
		// Reset only after all included configs are processed, so the list being iterated is not
		// cleared mid-loop.
		fIncludeConfigHandler.reset();
		fInvocationState = prevState;
	}

	private void postProcessIncrementalChecksKind() {
		// Holds the library names of all invocations, so it can be checked whether the libraries
		// listed in full checks exist.
		final HashSet<String> libraries = new HashSet<>();
		for (Invocation invocation : fInvocations) {
			libraries.add(invocation.getLibName());
		}
		// IncrementalChecksKind
		IncrementalChecksKind incrementalChecksKind = null;
		BuildConfigProperty incrementalChecksProperty = null;
		for (BuildConfigProperty p : getAllParsedProperties()) {
			incrementalChecksKind = (IncrementalChecksKind) p.getAttribute(Directive.INCREMENTAL_COMPILE_CHECKS.toString());
			if (incrementalChecksKind != null) {
				// Only the first occurrence across all parsed properties counts, and later ones
				// are ignored.
				incrementalChecksProperty = p; // remember the first occurrence of incremental checks
				break;
			}
		}
		// FullChecksAndLibs
		FullChecksAndLibs fullChecksAndLibs = null;
		BuildConfigProperty fullChecksProperty = null;
		for (BuildConfigProperty p : getAllParsedProperties()) {
			fullChecksAndLibs = (FullChecksAndLibs) p.getAttribute(Directive.FULL_COMPILE_CHECKS.toString());
			if (fullChecksAndLibs != null) {
				fullChecksProperty = p; // remember the first occurrence of full checks
				break;
			}
		}
		// Without a full compile checks directive there is nothing to check, even when incremental
		// checks are set.
		if (fullChecksAndLibs == null || fullChecksProperty == null) {
			return; // nothing to check
		}
		// libs exists?
		if (fullChecksAndLibs.getFullChecksKind(false).isLibs() || fullChecksAndLibs.getFullChecksKind(false).isPkgs()) {
			Map<String, Set<String>> onlyLibAndPkgNames = fullChecksAndLibs.getLibraryAndPackageNames(false);
			if (onlyLibAndPkgNames != null) {
				// get only the libraries from fullChecksAndLibs
				HashSet<String> allLibraries = new HashSet<>(onlyLibAndPkgNames.keySet());
				// Whatever is left after removing the known libraries is a name that no invocation
				// defines.
				allLibraries.removeAll(libraries);
				if (!allLibraries.isEmpty()) {
					Token token = (Token) fullChecksProperty.getAttribute(Directive.FULL_COMPILE_CHECKS.tokenKey());
					reportProblem(1, "The following specified libraries do not exist: " + DVTStringUtil.join(allLibraries, ", "), token);
				}
			}
		}
		if (incrementalChecksKind == null || incrementalChecksProperty == null) {
			return; // only the lib existence is checked
		}
		// minimum checks
		Map<Enum<?>, Enum<?>> mapTo = new HashMap<>();
		mapTo.put(IncrementalChecksKind.ON, FullChecksKind.PKGS);
		mapTo.put(IncrementalChecksKind.OFF, FullChecksKind.OFF);
		mapTo.put(FullChecksKind.FULL, IncrementalChecksKind.ON);
		mapTo.put(FullChecksKind.LIBS, IncrementalChecksKind.ON);
		mapTo.put(FullChecksKind.NOT_LIBS, IncrementalChecksKind.ON);
		mapTo.put(FullChecksKind.PKGS, IncrementalChecksKind.ON);
		mapTo.put(FullChecksKind.NOT_PKGS, IncrementalChecksKind.ON);
		mapTo.put(FullChecksKind.OFF, IncrementalChecksKind.OFF);
		// both property kinds are specified here; check the minimum full checks kind
		FullChecksKind minimumFullChecksKind = (FullChecksKind) mapTo.get(incrementalChecksKind);
		// An IncrementalChecksKind with no entry in mapTo has no minimum and is not checked.
		if (minimumFullChecksKind == null) {
			return;
		}
		// Ordinals are compared, so this check depends on FullChecksKind constants being declared
		// from least to most checking. E.g. incremental ON maps to a minimum of PKGS, and any full
		// checks kind declared before PKGS is reported.
		if (fullChecksAndLibs.getFullChecksKind(false).ordinal() < minimumFullChecksKind.ordinal()) {
			// report problem on the incremental checks directive as the user has specified a not allowed configuration
			String message = "Configuration not allowed +dvt_full_compile_checks+" + fullChecksAndLibs.getFullChecksKind(false) +
					" and +dvt_incremental_compile_checks+" + incrementalChecksKind +
					"\nUse +dvt_incremental_compile_checks+" + mapTo.get(fullChecksAndLibs.getFullChecksKind(false));
			// translate the message for OFF setting
			if (fullChecksAndLibs.getFullChecksKind(false) == FullChecksKind.OFF) {
				// When full checks are OFF, the generic advice is replaced, since incremental
				// checking cannot be enabled at all.
				message = "No checking will be performed at incremental build because of +dvt_full_compile_checks+" + FullChecksKind.OFF;
			}
			Token token = (Token) incrementalChecksProperty.getAttribute(Directive.INCREMENTAL_COMPILE_CHECKS.tokenKey());
			reportProblem(1, message, token);
		}
	}

	/**
	 * The kind of an invocation
	 */
	public enum InvocationKind {
		REGULAR, AUTO, AUTO_GLUE, QUESTA, QUESTA_GLUE, XILINX, XILINX_GLUE, ALTERA, ALTERA_GLUE, MAKELIB, MAKELIB_UVM, MAKELIBPOST, PREPEND, UVVM, UVVM_GLUE, UVVM_VVC, UVVM_VVC_GLUE, OSVVM, OSVVM_GLUE, FROM_SIMLOG, FROM_SIMLOG_GLUE, PRECOMPILED_DB_LOAD, PRECOMPILED_DB_LOAD_GLUE, REUSE_CONFIG
	}
}
