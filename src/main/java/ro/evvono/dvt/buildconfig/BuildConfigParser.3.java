package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTExternalProgramOutputCache;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Parses a build config file (and the files it calls) into invocations.
 */
public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider,
        IBuildConfigLexerListener {
	
	
	
	public enum InvocationKind {
		REGULAR, AUTO, AUTO_GLUE, QUESTA, QUESTA_GLUE, XILINX, XILINX_GLUE, ALTERA, ALTERA_GLUE, MAKELIB, MAKELIB_UVM, MAKELIBPOST, PREPEND,
		UVVM, UVVM_GLUE,
		UVVM_VVC, UVVM_VVC_GLUE,
		OSVVM, OSVVM_GLUE, FROM_SIMLOG, FROM_SIMLOG_GLUE,
		
		PRECOMPILED_DB_LOAD, PRECOMPILED_DB_LOAD_GLUE, REUSE_CONFIG
	};
	
	
	
	/**
	 * Resolves the UVM sources for a Questa -uvm spec. The order of precedence is $UVM_HOME, then
	 * the Questa install (compiled UVM lib or QuestaHome set), then $DVT_UVM_HOME. If none is
	 * available, a severity 1 problem is reported and nothing is submitted.
	 */
	private void getDefaultQuestaMinusUvm(MinusXVMSpecification minusUvm, final String questaHome,
	        final String questaUvmSegment) {
		
		// $UVM_HOME wins even when a Questa location is known. The user is warned with severity 2
		// that the default location is overridden.
		String uvmHome = getenv("UVM_HOME");
		if (uvmHome != null) {
			reportProblem(2,
			        "$UVM_HOME is defined as " + getenv("UVM_HOME") + ", overriding default UVM location.",
			        minusUvm.token);
			
			new XvmProps(minusUvm.token, "$UVM_HOME").svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src")
			        .submit(1);
			
		} else {
			
			if (fInvocationState.fQuestaCompiledUvmLib != null
			        || IBuildConfigParserConstants.QuestaHome.get() != null) {
				
				// The Questa layout also brings in questa_uvm_pkg, so two SV tops and two incdirs
				// are submitted instead of one each.
				new XvmProps(minusUvm.token, questaHome + "/verilog_src").incdir(questaUvmSegment + "/src")
				        .incdir("questa_uvm_pkg-1.2/src").cTop(questaUvmSegment + "/src/dpi/uvm_dpi.cc")
				        .svTop("questa_uvm_pkg-1.2/src/questa_uvm_pkg.sv")
				        .svTop(questaUvmSegment + "/src/uvm_pkg.sv").submit(1);
				
			} else {
				
				// This may fall back to the $DVT_HOME distribution copy when $DVT_UVM_HOME itself
				// is unset.
				String dvtUvmHome = getDistroLibEnvVarValue("DVT_UVM_HOME", minusUvm.token);
				if (dvtUvmHome != null) {
					reportProblem(2,
					        "Unable to infer Questa installation location, falling back to $DVT_UVM_HOME...",
					        minusUvm.token);
					
					new XvmProps(minusUvm.token, "$DVT_UVM_HOME").svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc")
					        .incdir("src").submit(1);
				} else {
					
					reportProblem(1,
					        "Unable to infer UVM library location from Questa installation and none of $OVM_HOME $DVT_UVM_HOME is defined",
					        minusUvm.token);
				}
				
			}
			
		}
		
	}
	
	
	/**
	 * Drops top files (kind 0), -y lib dirs (kind 4) and -v lib files (kind 5) that the
	 * skip-compile filter matches. Other property kinds are never filtered. It does nothing when
	 * no filter is set.
	 */
	private void preApplySkipCompile() {
		if (fInvocationState.fSkipCompileFilter == null) {
			return;
		}
		for (Iterator<BuildConfigProperty> iter = fInvocationState.fProperties.iterator(); iter.hasNext(); ) {
			BuildConfigProperty pathPropertyVal = iter.next();
			String value = pathPropertyVal.getValue();
			int kind = pathPropertyVal.getKind();
			String kindString = "";
			// Only -y entries are directories. The filter is told whether the path names a file or
			// a directory.
			boolean isFile = true;
			switch (kind) {
			case 0:
				kindString = "top file";
				break;
			case 4:
				kindString = "lib dir (-y)";
				isFile = false;
				break;
			case 5:
				kindString = "lib file (-v)";
				break;
			// Properties of any other kind are left in place untouched.
			default:
				continue;
			}
			if (fInvocationState.fSkipCompileFilter.shouldSkip(new ParserPath(value), isFile)) {
				// Each skipped entry is echoed to the build console only on a full build.
				if (fFull) {
					DVTBuildConsoleRegistry.getConsole(fProject).print("Skipping " + kindString + ": " + value);
				}
				// The removal goes through the iterator so the property list can be changed while
				// it is walked.
				iter.remove();
			}
		}
	}
	
	
	public List<Invocation> getfInvocations() {
		return fInvocations;
	}
	
	
	/**
	 * Returns the value of the given environment variable or, for a known
	 * distribution library, its location under $DVT_HOME. Returns null if
	 * neither is available.
	 * 
	 * @param distroEnvVar
	 */
	private String getDistroLibEnvVarValue(String distroEnvVar, Token token) {
		String result = getenv(distroEnvVar);
		if (result != null) {
			return result;
		}
		
		// Only variables listed in DVT_DISTRO_LIB_HOMES have a fallback. For any other name an
		// unset variable simply yields null.
		String distroRelPath = DVT_DISTRO_LIB_HOMES.get(distroEnvVar);
		if (distroRelPath == null) {
			return null;
		}
		
		String dvtHome = getenv("DVT_HOME");
		if (dvtHome == null) {
			return null;
		}
		
		reportProblem(
		        2,
		        new StringBuilder("$").append(distroEnvVar).append(" not defined, using $DVT_HOME").append(distroRelPath)
		                .append(" instead.").toString(), token);
		// The relative path is appended to $DVT_HOME. For example, a mapping such as "/libs/x"
		// with DVT_HOME=/opt/dvt gives /opt/dvt/libs/x.
		return org.eclipse.core.runtime.Path.fromOSString(dvtHome).append(distroRelPath).toOSString();
		
	}
	
	
	/**
	 * Returns the VCS UVM wrap directory, preferring $VCS_HOME over the copy under $DVT_HOME. It
	 * reports a severity 1 problem and returns null if neither variable is set.
	 */
	private String getVcsWrapLocation(Token token) {
		
		String getenvVcsHome = getenv("VCS_HOME");
		if (getenvVcsHome != null) {
			return org.eclipse.core.runtime.Path.fromOSString(getenvVcsHome).append("etc/uvm/vcs/wrap/").toOSString();
			
		}
		
		String getenvDvtHome = getenv("DVT_HOME");
		if (getenvDvtHome != null) {
			return org.eclipse.core.runtime.Path.fromOSString(getenvDvtHome)
			        .append("predefined_projects/libs/uvm/vcs/wrap/").toOSString();
		}
		
		reportProblem(
		        1,
		        "Unable to find $VCS_HOME/etc/uvm/vcs/wrap/ or $DVT_HOME/predefined_projects/libs/uvm/vcs/wrap/", token);
		return null;
	}
	
	
	/**
	 * Adds the tool's built-in SV defines, C defines and existing C include
	 * dirs to the current invocation state, if it has top files.
	 */
	private void addBuiltIns() {
		// Built-ins are added only when the invocation compiles something. An invocation without
		// top files gets no tool defines.
		if (!fInvocationState.hasTopFiles()) {
			return;
		}
		
		Map<String, String> svDefines = fInvocationState.fToolCompat.getSVDefines();
		for (Map.Entry<String, String> entry : svDefines.entrySet()) {
			// SV defines are always appended as kind 1 properties, even if the user already
			// defined the same name.
			fInvocationState.fProperties.add(new BuildConfigProperty(1, entry.getKey(), entry.getValue()));
		}
		
		Map<String, String> cDefines = fInvocationState.fToolCompat.getCDefines();
		for (Map.Entry<String, String> entry : cDefines.entrySet()) {
			String cDefine = entry.getKey();
			// C defines given by the user take precedence. A built-in value is used only for names
			// not already present.
			if (!fInvocationState.fCflags.defines.containsKey(cDefine)) {
				fInvocationState.fCflags.defines.put(cDefine, entry.getValue());
			}
		}
		
		List<String> cIncdirs = fInvocationState.fToolCompat.getCIncdirs();
		for (String cIncdir : cIncdirs) {
			
			// With RETURN_NULL, an incdir that still holds an unresolvable variable yields null
			// and is skipped.
			final String replaced = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(cIncdir,
			        DVTUtilsCommon.ReplaceSysvarsPolicy.RETURN_NULL, new DVTUtilsCommon.IEnvironmentProvider() {
				        
				        @Override
				        public String getenv(String name) {
					        final String result = BuildConfigParser.this.getenv(name);
					        if (result != null) {
						        return result;
					        }
					        // CDSROOT and CDSXROOT fall back to the computed irun and xrun
					        // locations. The environment still takes precedence.
					        if ("CDSROOT".equals(name)) { //$NON-NLS-1$
						        return fIrunLocation;
					        }
					        if ("CDSXROOT".equals(name)) { //$NON-NLS-1$
						        return fXrunLocation;
					        }
					        return null;
				        }
			        });
			
			if (replaced == null) {
				continue;
			}
			
			File file = new File(replaced);
			// Relative incdirs are resolved against the compilation root, which takes any -f into
			// account.
			if (!file.isAbsolute()) {
				file = new File(getCompilationRootConsideringMinusF(), replaced);
			}
			// Only directories that exist are added, so tool incdirs missing on this host are
			// silently dropped.
			if (!file.exists()) {
				continue;
			}
			fInvocationState.fCflags.incdirs.add(file.getAbsolutePath());
		}
		
	}
	
	
	/**
	 * Returns the location reported by the given external command, waiting for
	 * it if not yet available, or null if the result is invalid.
	 */
	private String computeIXrunLocation(String name, String cmd) {
		
		DVTExternalProgramOutputCache.DVTExternalProgram p = DVTExternalProgramOutputCache.getInstance().get(cmd);
		
		// The cache is polled first without blocking. The console message is printed only when a
		// real wait is needed, and is suppressed in test mode.
		DVTExternalProgramOutputCache.DVTExternalProgram.Result irunLocationResult = p.getResult(false);
		if (!irunLocationResult.isDone()) {
			if (!TestHelper.isTestMode()) {
				DVTBuildConsoleRegistry.getConsole(fProject)
				        .print(new StringBuilder("Waiting for ").append(name).append(" location...").toString());
			}
			irunLocationResult = p.getResult(true);
		}
		
		if (irunLocationResult.isValid()) {
			return irunLocationResult.value;
		} else {
			DVTLogger.INSTANCE.logError(new StringBuilder("Build config is unable to use ").append(name)
			        .append(" location, status is: ").append(irunLocationResult.getInvalidReason()).toString());
			return null;
		}
		
	}
	
	
	/**
	 * Parses the build config file into fInvocations, then runs the post-processing steps. It
	 * returns early, with no invocations, when the project is missing, has no location or is
	 * inaccessible.
	 */
	private void parseInternal(BuildConfigFile propertyFile, boolean afterSplit) {
		
		fPropertyFile = propertyFile;
		fProject = propertyFile.getProject();
		
		if (fProject == null || fProject.getLocation() == null || !fProject.isAccessible()) {
			return;
		}
		// Cleared before parsing so that UVM reuse data from a previous parse does not linger.
		fPropertyFile.clearUVMReuse();
		
		String propertyFileAbsolutePath = org.eclipse.core.runtime.Path.fromOSString(fPropertyFile.getPath())
		        .isAbsolute() ? fPropertyFile.getPath() : makeAbsolutePath(fPropertyFile.getPath());
		PathLine pathLine = new PathLine(propertyFileAbsolutePath, null, 1, null);
		fPathStack.push(pathLine);
		
		fInvocationState = new InvocationState(this, propertyFile.getToolCompat(), null, null, fParentInvocationStack,
		        fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
		
		// A synthetic kind 12 call property records the root file at call depth 1, the same way
		// nested command-file calls are recorded.
		BuildConfigProperty cmdFileCallProperty = new BuildConfigProperty(12,
		        propertyFileAbsolutePath).setAttribute(
		"ATTRIBUTE_TOKEN", null).setAttribute("ATTRIBUTE_CMD_FILE_CALL_DIRECTIVE", null).setAttribute(
		"ATTRIBUTE_CALL_DEPTH", fPathStack.size());
		fInvocationState.fProperties.add(cmdFileCallProperty);
		
		// After a split, a second stack frame for the ".split" file is pushed at depth 2.
		if (afterSplit) {
			// The ternary binds first, so ".split" is appended only when the path is relative. An
			// absolute path is left as it is.
			propertyFileAbsolutePath = org.eclipse.core.runtime.Path.fromOSString(fPropertyFile.getPath()).isAbsolute() ? fPropertyFile
			        .getPath() : makeAbsolutePath(fPropertyFile.getPath()) + ".split";
			pathLine = new PathLine(propertyFileAbsolutePath, null, 1, null);
			fPathStack.push(pathLine);
			
			cmdFileCallProperty = new BuildConfigProperty(12, propertyFileAbsolutePath)
			.setAttribute("ATTRIBUTE_TOKEN", null)
			.setAttribute("ATTRIBUTE_CMD_FILE_CALL_DIRECTIVE", null)
			.setAttribute("ATTRIBUTE_CALL_DEPTH", fPathStack.size());
			fInvocationState.fProperties.add(cmdFileCallProperty);
		}
		
		// Comment lines are attached to the innermost call property, which is the .split one when
		// afterSplit is true.
		cmdFileCallProperty.setAttribute("ATTRIBUTE_COMMENT_LINES_LIST", pathLine.commentLines);
		
		// Include-config directives are gathered in a separate recording pass before the main
		// property walk.
		fIncludeConfigHandler.setRecording(true);
		getIncludeConfigProperties(propertyFileAbsolutePath);
		fIncludeConfigHandler.setRecording(false);
		
		getPropertiesRecursively(propertyFileAbsolutePath);
		
		// A missing file still gets its properties walked, but it produces no invocations and
		// skips all post-processing.
		if (!fPropertyFile.exists()) {
			return;
		}
		
		final Invocation invocation = createInvocation(fDirTok, true);
		
		if (invocation != null) {
			// Makelib runs before the invocation is added and makelibpost runs after its glue is
			// processed, so the generated invocations surround it.
			doMakelib(invocation, fMakelibHandler);
			addInvocation(invocation);
			
			// Pushed so that included and glue invocations created below see this invocation as
			// their parent. It is popped before makelibpost runs.
			fParentInvocationStack.push(invocation);
			
			if (fIncludeConfigHandler.shouldIncludeConfig()) {
				doIncludeBuildConfig();
			}
			// Each special kind gets a fresh state parented to the invocation, with the matching
			// _GLUE kind, for the invocations it generates.
			if (invocation.getState().fKind == InvocationKind.AUTO) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null,
				        fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation,
				        fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.AUTO_GLUE;
				doAutoconfig(invocation, null);
			} else if (invocation.getState().fKind == InvocationKind.FROM_SIMLOG) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null,
				        fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation,
				        fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.FROM_SIMLOG_GLUE;
				doInitFromSimLog(invocation, null);
			} else if (invocation.getState().fKind == InvocationKind.XILINX) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null,
				        fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation,
				        fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.XILINX_GLUE;
				doXilinx(invocation);
			} else if (invocation.getState().fKind == InvocationKind.QUESTA) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null,
				        fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation,
				        fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.QUESTA_GLUE;
				doQuesta(invocation);
			} else if (invocation.getState().fKind == InvocationKind.ALTERA) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null,
				        fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation,
				        fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.ALTERA_GLUE;
				doAltera(invocation);
			} else if (invocation.getState().fKind == InvocationKind.UVVM) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null,
				        fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation,
				        fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.UVVM_GLUE;
				doUvvm(invocation);
			} else if (invocation.getState().fKind == InvocationKind.UVVM_VVC) {
				
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null,
				        fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation,
				        fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.UVVM_VVC_GLUE;
				doUvvmVvc(invocation);
			} else if (invocation.getState().fKind == InvocationKind.OSVVM) {
				
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null,
				        fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation,
				        fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.OSVVM_GLUE;
				doOsvvm(invocation);
			} else if (invocation.getState().fKind == InvocationKind.PRECOMPILED_DB_LOAD) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, null,
				        fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation,
				        fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.PRECOMPILED_DB_LOAD_GLUE;
				doPrecompiledDbLoad(invocation);
			}
			
			fParentInvocationStack.pop();
			doMakelib(invocation, fMakelibpostHandler);
		}
		
		postProcessUVMReuse();
		postProcessXrunLocation();
		postProcessIncrementalChecksKind();
		// The cache is set after the location and incremental fix-ups and before precompile. The
		// precompile step mutates fLibrary on the cached invocations.
		fPropertyFile.setCache(fInvocations);
		postProcessPrecompile();
		postProcessAutoLinkRootsNolinks();
		
		// This runs after all post-processing, so the mappings reflect the final invocations.
		BuildConfigManager.updateActiveBuildConfigFileMappings(fInvocations);
		
		DVTBuildConsoleRegistry.getConsole(fProject).buildConfigEnded();
		
	} // parseInternal
	
	
	/**
	 * Marks precompiled libraries as unavailable unless the mode is neither save mode. After a
	 * save pass, it strips the invocation suffix from library names if the mode now allows
	 * loading.
	 */
	private void postProcessPrecompile() {
		
		// Reset first, so only the no-save branch re-enables all libraries.
		PrecompiledDBManager.getInstance().setAllLibrariesAvailable(false);
		
		BuildConfigManagerCommon.PrecompileGlobalMode precompiledDbMode = BuildConfigManager.getPrecompiledDbMode(
		        fProject, true);
		
		Set<Invocation> failedIntegrityInvocations = new HashSet<>();
		if (precompiledDbMode == BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE) {
			failedIntegrityInvocations = postProcessAutoPrecompile();
		} else if (precompiledDbMode == BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE) {
			failedIntegrityInvocations = postProcessXilinxAlteraPrecompile();
		} else {
			// no save mode: all libraries are considered available
			PrecompiledDBManager.getInstance().setAllLibrariesAvailable(true);
			return;
		}
		
		// The invocations that failed the integrity check are recorded, so the manager can detect
		// repeated save/load cycles.
		PrecompiledDBManager.getInstance().setFailedIntegrityInvocationsForInfiniteLoopDetection(
		        failedIntegrityInvocations);
		
		// check whether the mode now allows loading
		precompiledDbMode = BuildConfigManagerCommon.getPrecompiledDbMode(fProject, true);
		if (precompiledDbMode.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD,
		        BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD)) {
			
			for (int invocNumber = 0; invocNumber < fInvocations.size(); invocNumber++) {
				Invocation invocation = fInvocations.get(invocNumber);
				
				invocation.getState().fLibrary = PrecompiledDBUtils.getLibNameWithoutInvocationSuffix(invocation
				        .getLibName());
			}
		}
		
	}
	
	
	/**
	 * A -uvm style specification: the option text plus the token it came from, used in problem
	 * reports. Equality and hash cover both fields, with nulls allowed.
	 */
	private static class MinusXVMSpecification implements Serializable {
		private static final long serialVersionUID = 1L;
		String string;
		BuildConfigToken token;
		
		
		public MinusXVMSpecification(String string, Token token) {
			super();
			this.string = string;
			// This cast throws unless the lexer supplies BuildConfigToken instances.
			this.token = (BuildConfigToken) token;
		}
		
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((string == null) ? 0 : string.hashCode());
			result = prime * result + ((token == null) ? 0 : token.hashCode());
			return result;
		}
		
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof MinusXVMSpecification)) {
				return false;
			}
			MinusXVMSpecification other = (MinusXVMSpecification) obj;
			if (string == null) {
				if (other.string != null) {
					return false;
				}
			} else if (!string.equals(other.string)) {
				return false;
			}
			if (token == null) {
				if (other.token != null) {
					return false;
				}
			} else if (!token.equals(other.token)) {
				return false;
			}
			return true;
		}
		
		
	}
	
	
	/**
	 * The current invocation state.
	 */
	private InvocationState fInvocationState;
	
	
	public MakelibHandler fMakelibHandler = new MakelibHandler(this);
	
	
	public MakelibpostHandler fMakelibpostHandler = new MakelibpostHandler(this);
	
	
	public IncludeConfigHandler fIncludeConfigHandler = new IncludeConfigHandler();
	
	
	public String fIrunLocation;
	
	
	public String fXrunLocation;
	
	
	private IProject fProject;
	
	
	private boolean fFull;
	
	
	/**
	 * Stack of the command files being parsed.
	 */
	private Deque<PathLine> fPathStack = new ArrayDeque<>();
	
	
	private DirTok fDirTok;
	
	private BuildConfigFile fPropertyFile;
	
	/**
	 * The invocations computed when parsing.
	 */
	private List<Invocation> fInvocations = new ArrayList<>();
	
	/**
	 * Stack of parent invocations (maintained during parsing).
	 */
	private Deque<Invocation> fParentInvocationStack = new ArrayDeque<>();
	
	
	/**
	 * Per-directive argument counts supplied by the user. The map is shared with every
	 * InvocationState created here.
	 */
	private Map<String, Integer> fUserSpecifiedDirectiveNofArgs = new HashMap<>();
	
	
}
