package ro.evvono.dvt.buildconfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * Builds the list of invocations from build config directives; each init directive closes the
 * running section and opens a new one, so state is carried in fields between directives.
 */
public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider, IBuildConfigLexerListener {
	public enum InvocationKind {
		REGULAR, AUTO, AUTO_GLUE, QUESTA, QUESTA_GLUE, XILINX, XILINX_GLUE, ALTERA, ALTERA_GLUE, MAKELIB, MAKELIB_UVM, MAKELIBPOST, PREPEND, UVVM, UVVM_GLUE, UVVM_VVC, UVVM_VVC_GLUE, OSVVM, OSVVM_GLUE, FROM_SIMLOG, FROM_SIMLOG_GLUE, PRECOMPILED_DB_LOAD, PRECOMPILED_DB_LOAD_GLUE, REUSE_CONFIG
	}

	private Deque<PathLine> fPathStack = new ArrayDeque<>();

	private BuildConfigFile fPropertyFile;

	private List<Invocation> fInvocations = new ArrayList<>(); // list of all invocations
	private InvocationState fInvocationState; // information regarding the compile

	private Deque<Invocation> fParentInvocationStack = new ArrayDeque<>();

	public MakelibHandler fMakelibHandler = new MakelibHandler(this);
	public MakelibpostHandler fMakelibpostHandler = new MakelibpostHandler(this);
	public PrependInitHandler fPrependInitHandler;
	public IncludeConfigHandler fIncludeConfigHandler = new IncludeConfigHandler();
	public String fIrunLocation;
	public String fXrunLocation;
	public String fXrunLocationOverwrite;

	private IProject fProject;
	private Map<String, Integer> fUserSpecifiedDirectiveNofArgs = new HashMap<>();

	private static final Set<String> PRECOMPILED_LOAD_ALLOWED_DIRECTIVES_UNDER_INIT = new HashSet<>();


	private void initBenchmark() {
		// Only the parsing watch is started; the filesystem and lexing watches are reset here and
		// accumulate across the individual calls that start and stop them.
		StopWatch.reset(bmTag("[BUILD CONFIG] parsing ")).reset().start();
		StopWatch.get(bmTag("[BUILD CONFIG] filesystem access ")).reset();
		StopWatch.get(bmTag("[BUILD CONFIG] lexing ")).reset();
	}

	private IFileInfo fetchFileInfo(String path) {
		return fetchFileInfo(Path.fromOSString(path));
	}

	private IFileInfo fetchFileInfo(IPath path) {
		// Filesystem time is measured around each lookup so it is added to the shared watch across
		// all files.
		StopWatch.get(bmTag("[BUILD CONFIG] filesystem access ")).start();

		IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(path);

		StopWatch.get(bmTag("[BUILD CONFIG] filesystem access ")).stop();

		return fileInfo;
	}

	private void handleDvtInit(DirTok dirTok, final BuildConfigLexer lexer) {
		final DvtInit dvtInit = getDvtInit(dirTok.directive);
		dvtInit.token = (BuildConfigToken)dirTok.token;
		// Snapshot of the path stack at the init directive, restored once the previous section has
		// been processed.
		dvtInit.pathStack = clone(fPathStack);
		BuildConfigManager.addDirectiveToList(fProject, new ResolvedDirective(dirTok.directive));

		if (IUS_TOOLS.contains(dvtInit.toolCompat)) {

			// A non-empty override wins over running the tool; otherwise the location comes from
			// executing the xrun command, which costs a process launch per IUS init.
			if (fXrunLocationOverwrite != null && !fXrunLocationOverwrite.isEmpty()) {
				fXrunLocation = fXrunLocationOverwrite;
			} else {
				fXrunLocation = computeIXrunLocation("xrun", "xrun -location -nolog -nohistory");
			}

			// The irun location is only computed for the IUS_IRUN variant, so fIrunLocation keeps
			// its previous value for other IUS tools.
			if (ToolCompat.IUS_IRUN == dvtInit.toolCompat) {
				fIrunLocation = computeIXrunLocation("irun", "irun -location -nolog -nohistory");
			}
		}

		// create a new invocation
		Invocation invocation = createInvocation(dirTok);
		if (invocation != null) {
			// Makelib runs before the invocation is registered and pushed, makelibpost only after
			// it is popped, so the two bracket the whole section.
			doMakelib(invocation, fMakelibHandler);

			// add the invocation and push it to the stack so the children can have it as parent
			addInvocation(invocation);
			fParentInvocationStack.push(invocation);

			if (invocation.getState().fKind == InvocationKind.AUTO) {
				// do auto config with the auto config parameters from dvt_init
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, dirTok.token, fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
				// The glue state only carries directives generated by the previous AUTO section
				// while it is expanded; the state for the section that starts at this directive is
				// built further down and replaces it.
				fInvocationState.fKind = InvocationKind.AUTO_GLUE;
				doAutoconfig(invocation, dvtInit);
			} else if (invocation.getState().fKind == InvocationKind.FROM_SIMLOG) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, dirTok.token, fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.FROM_SIMLOG_GLUE;
				doInitFromSimLog(invocation, dvtInit);
			} else if (invocation.getState().fKind == InvocationKind.XILINX) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, dirTok.token, fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.XILINX_GLUE;
				doXilinx(invocation);
			} else if (invocation.getState().fKind == InvocationKind.QUESTA) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, dirTok.token, fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.QUESTA_GLUE;
				doQuesta(invocation);
			} else if (invocation.getState().fKind == InvocationKind.ALTERA) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, dirTok.token, fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.ALTERA_GLUE;
				doAltera(invocation);
			} else if (invocation.getState().fKind == InvocationKind.UVVM) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, dirTok.token, fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.UVVM_GLUE;
				doUvvm(invocation);
			} else if (invocation.getState().fKind == InvocationKind.UVVM_VVC) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, dirTok.token, fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.UVVM_VVC_GLUE;
				doUvvmVvc(invocation);
			} else if (invocation.getState().fKind == InvocationKind.OSVVM) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, dirTok.token, fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.OSVVM_GLUE;
				doOsvvm(invocation);
			} else if (invocation.getState().fKind == InvocationKind.PRECOMPILED_DB_LOAD) {
				fInvocationState = new InvocationState(this, fPropertyFile.getToolCompat(), invocation, dirTok.token, fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
				fInvocationState.fKind = InvocationKind.PRECOMPILED_DB_LOAD_GLUE;
				doPrecompiledDbLoad(invocation);
			}

			// the invocation was pushed to the parent invocation stack above, now remove it
			fParentInvocationStack.pop();

			doMakelib(invocation, fMakelibpostHandler);
		}

		// Every dvt_init branch above may have changed the path stack, so it is rolled back to the
		// snapshot taken at this init; the next invocation starts from the paths in effect where
		// the directive appeared, not where the previous section ended.
		fPathStack = clone(dvtInit.pathStack);

		// create information for the next invocation
		ToolCompat toolCompat = dvtInit.toolCompat == null ? fPropertyFile.getToolCompat() : dvtInit.toolCompat;
		// Built after the previous invocation was finalized, so it holds the invocation just
		// closed (possibly null) and the xrun location computed above for this init.
		fInvocationState = new InvocationState(this, toolCompat, invocation, dirTok.token, fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
		fInvocationState.fDvtInit = dvtInit;

		// On an error the kind stays unset and the prepend-init directives are not replayed for
		// this section.
		if (dvtInit.errorMessage != null) {
			reportProblem(1, dvtInit.errorMessage, dirTok.token);
			return;
		}

		if (dvtInit.isAuto) {
			fInvocationState.fKind = InvocationKind.AUTO;

			// init the auto config parameters and the +dvt_init text
			fInvocationState.fACParameters = new AutoConfigParameters();
			fInvocationState.fACParameters.initText = new StringBuilder("+dvt_init").append(dvtInit.toolCompat == null ? "" : "+" + dvtInit.toolCompat.toString()).toString();
			fInvocationState.fACParameters.lexer = lexer;
			// The mark lets the auto config step later rewind the lexer to this directive when the
			// next init closes the section.
			fInvocationState.fACParameters.lexerMark = lexer.mark(); // marks the place where the init directive was defined
		} else if (dvtInit.isFromSimLog) {
			fInvocationState.fKind = InvocationKind.FROM_SIMLOG;

			fInvocationState.fSimLogParameters = new SimLogConfigParameters();
			fInvocationState.fSimLogParameters.lexer = lexer;
			fInvocationState.fSimLogParameters.lexerMark = lexer.mark(); // marks the place where the init directive was defined
		} else if (dvtInit.isXilinx) {
			fInvocationState.fKind = InvocationKind.XILINX;
		} else if (dvtInit.isQuesta) {
			fInvocationState.fKind = InvocationKind.QUESTA;
		} else if (dvtInit.isAltera) {
			fInvocationState.fKind = InvocationKind.ALTERA;
		} else if (dvtInit.isUvvm) {
			fInvocationState.fKind = InvocationKind.UVVM;
		} else if (dvtInit.isUvvmVvc) {
			fInvocationState.fKind = InvocationKind.UVVM_VVC;
		} else if (dvtInit.isOsvvm) {
			fInvocationState.fKind = InvocationKind.OSVVM;
		} else if (dvtInit.isPrependInit) {
			fInvocationState.fKind = InvocationKind.PREPEND;

			// Only the first +dvt_prepend_init section creates the handler; a second one disables
			// the existing handler, so the directives of this section are dropped as the message
			// says.
			if (fPrependInitHandler == null) {
				fPrependInitHandler = new PrependInitHandler();
			} else {
				fPrependInitHandler.disable();
				reportProblem(1, "A +dvt_prepend_init section is already defined. You can use only one +dvt_prepend_init section. The directives in this section will be ignored.", dirTok.token);
			}
		} else if (dvtInit.isPrecompiledDbLoad) {
			fInvocationState.fKind = InvocationKind.PRECOMPILED_DB_LOAD;
		} else if (dvtInit.isIncludeConfig) {
			fInvocationState.fKind = InvocationKind.REUSE_CONFIG;
		}

		// Runs last so the replayed directives land in the freshly created invocation state of
		// this section.
		doPrependInit();
	}

	/**
	 * Run the +dvt_prepend_init directives as if they would have been specified at the current position in file.
	 */
	private void doPrependInit() {
		// do the prepend_init directives if any
		if (fInvocationState.fKind == InvocationKind.PREPEND || fPrependInitHandler == null) {
			return;
		}

		for (DirTok initReuseTok : fPrependInitHandler.getPrependInitDirToks()) {
			// The true flag marks the directive as a replay rather than one read at this position
			// in the file.
			collect(initReuseTok, true);
		}
	}

	/**
	 * Checks if the directive is relevant during precompiled load.
	 * @param directive the directive to check
	 * @param allowedDirectives set of strings representing the allowed directive prefixes
	 * @return true if the directive is allowed, false otherwise
	 */
	private boolean isPrecompiledRelevantDirective(String directive, Set<String> allowedDirectives) {
		// Assumes a non-empty directive; the first character is dropped so the allowed prefixes
		// are matched without it, and an empty string throws here.
		String strippedDirective = directive.substring(1); // strip the leading character
		for (String allowedDirective : allowedDirectives) {
			if (strippedDirective.startsWith(allowedDirective)) {
				return true; // is relevant
			}
		}

		return false; // not relevant
	}

	/**
	 * Some directives are not relevant during the precompiled load section of the code and can be ignored.
	 * @param dirTok the token to check if should be ignored
	 * @return true if should be ignored, false otherwise
	 */
	private boolean shouldSkipTokenPrecompiled(DirTok dirTok) {
		String directiveString = dirTok.directive;

		// filter out the unsupported directives under the precompiled load init
		if (fInvocationState.isPrecompiledDBInit() && !isPrecompiledRelevantDirective(directiveString, PRECOMPILED_LOAD_ALLOWED_DIRECTIVES_UNDER_INIT)) {
			reportProblem(1, directiveString + " not allowed in precompiled load invocation, this token will be ignored");
			return true;

		}

		return false;
	}

	private boolean shouldSkipIncludedConfigToken(String directiveString) {
		// while an include config is being generated, ignore the directives the handler marks as ignorable
		if (fIncludeConfigHandler.isGenerating() && fIncludeConfigHandler.shouldIgnoreDirective(directiveString)) {
			return true;
		}

		return false;
	}

	private void collect(DirTok dirTok) {
		collect(dirTok, false);
	}
}
