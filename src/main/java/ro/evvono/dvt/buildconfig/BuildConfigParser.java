package ro.evvono.dvt.buildconfig;

import antlr.Token;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;
import com.google.common.collect.ImmutableMap;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrSubstitutor;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.filters.StringInputStream;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.DVTExternalProgramOutputCache;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.logsimulator.LogSimulatorManager;
import ro.evvono.dvt.buildconfig.logsimulator.LogSimulatorResult;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationConfig;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils.SplitInvocationArg;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.core.ELBuildConfigOverriddenParameter;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.model.preproc.DiffAlgorithmType;
import ro.evvono.dvt.model.preproc.PreprocMode;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.precompiled.PrecompiledDBSaveConfig;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.quickfix.QuickFixConstants;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes.DVTProfileAttribute;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.TimeoutUtils;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.benchmark.StopWatch;


public class BuildConfigParser implements IBuildConfigParserConstants,
		DVTUtilsCommon.IEnvironmentProvider, IBuildConfigLexerListener {

	/**
	 * Holds what is needed to parse a file again: its name, the token that led to it, a message,
	 * and whether problems go to the log.
	 */
	public static class ReparseArgs {
    String filename;
    Token parentToken;
    String reparseMessage;
    boolean reportProblemsToLog;

		public ReparseArgs(String filename, Token parentToken, String reparseMessage,
                           boolean reportProblemsToLog) {
			super();
			this.filename = filename;
			this.parentToken = parentToken;
			this.reparseMessage = reparseMessage;
			this.reportProblemsToLog = reportProblemsToLog;
		}
	}
	
	/**
	 * A specification string together with the build configuration token it was read from
	 * (kept in order to report problems)
	 */
    private static class MinusXVMSpecification implements Serializable {

        private static final long serialVersionUID = 1L;
        String string;
        BuildConfigToken token;


		/**
		 * The token must be a BuildConfigToken, otherwise the cast throws ClassCastException; null
		 * passes through.
		 */
		public MinusXVMSpecification(String string, Token token) {
			this.string = string;
			this.token = (BuildConfigToken) token;
		}

        /**
         * Equality uses both the string and the token, so the same option at two source positions
         * counts as two different entries.
         */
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
            if (this == obj)
                return true;
            if (!(obj instanceof MinusXVMSpecification)) {
                return false;
            }
            MinusXVMSpecification other = (MinusXVMSpecification) obj;
            if (string == null) {
                if (other.string != null)
                    return false;
            } else if (!string.equals(other.string))
                return false;
            if (token == null) {
                if (other.token != null)
                    return false;
            } else if (!token.equals(other.token))
                return false;
            return true;
        }
	}

	public static final String COMPILATION_ROOT_TEXT = "COMPILATION_ROOT";

	/**
	 * Splits the +dvt_simlog_replace argument into "regex+with+replacement", and only at the first
	 * "+with+".
	 */
	private static final Pattern WITH_SEPARATOR_PATTERN = Pattern.compile("\\+with\\+");
	/**
	 * A space, '+' or '-' ends a path argument. The Verissimo ruleset, waivers and baseline report
	 * directives keep only the text before the first such character.
	 */
	private static final Pattern DIRECTIVE_SPLIT_PATTERN = Pattern.compile("[ +-]");
    private static final Pattern DIRECTIVE_PATTERN = Pattern
            .compile("[a-zA-Z0-9_]+");
	/**
	 * Accepts only whole numbers 1 to 99 with no leading zero, so "0", "100" and "05" are
	 * rejected.
	 */
	private static final Pattern PERCENTAGE_PATTERN = Pattern.compile("^([1-9]|[1-9][0-9])$");
	/**
	 * Possessive quantifiers absorb any spaces around the plus, so "a + b" and "a+b" split the
	 * same way.
	 */
	private static final Pattern PLUS_SEPARATOR_PATTERN = Pattern.compile("\\s*+\\+\\s*+");
	/**
	 * The option must be followed by at least one whitespace character before the next value, so a
	 * bare trailing "-defineall" does not match as a separator.
	 */
	private static final Pattern DEFINEALL_SEPARATOR_PATTERN = Pattern.compile("\\s*+-defineall\\s+");
	/**
	 * Same rule as for -defineall: whitespace is required after "-define".
	 */
	private static final Pattern MINUS_DEFINE_SEPARATOR_PATTERN = Pattern.compile("\\s*+-define\\s+");
	
	/**
	 * Token which started last directive
	 */
	private DirTok fDirTok;

    private ResolvedDirective fResolvedDirective;
	/**
	 * Command files currently being parsed, innermost on top. Used for recursion detection and
	 * relative-path rules.
	 */
	private Deque<PathLine> fPathStack = new ArrayDeque<PathLine>();
	private Deque<ReparseArgs> fReparseArgsStack = new ArrayDeque<ReparseArgs>();

    /** property file that we parse */
    private BuildConfigFile fPropertyFile;

	// List of invocations (each keeping track of its own specific parameters)
	private List<Invocation> fInvocations = new ArrayList<>();
	
	
	/**
	 * The current invocation state.
	 */
	private InvocationState fInvocationState;

	// -------------------------------------- Makelib stuff ----------------------------------------------------

	private Deque<Invocation> fParentInvocationStack = new ArrayDeque<Invocation>();

	/**
	 * The Makelib Handler helps us parse the makelib directives and handle the
	 * transformation of the directives to the needed data structure
	 */
	public MakelibHandler fMakelibHandler = new MakelibHandler(this);
	
	
	public MakelibpostHandler fMakelibpostHandler = new MakelibpostHandler(this);

	/**
	 * Handles the +dvt_prepend_init directives
	 */
	public PrependInitHandler fPrependInitHandler;

	// -------------------------------------- includeConfig stuff ----------------------------------------------------

	public IncludeConfigHandler fIncludeConfigHandler = new IncludeConfigHandler();
	
	
	public String fIrunLocation;
	// this represents the path for the xcelium.xrun xrun location
	public String fXrunLocation;
	public String fXrunLocationOverwrite;

	public MinusXVMSpecification fUvmHomeOverride;

	/**
	 * The project associated with the build file
	 */
	private IProject fProject;
    private boolean fBatchMode;
	
	/**
	 * full rebuild requested?
	 */
	private boolean fFull;
	private final boolean fSimMode;
	private final boolean fBatchRunCmdMode;
    private int fAutoconfigNo;

    private int fSimLogConfigNo;
    private boolean hasParsedXilinxLibsInvocation;

    /** True if UVM reuse is disabled */
    private boolean fDisableUvmReuse;
	public List<String> fGlobalExtraTopFiles = new ArrayList<String>();
	/**
	 * A LinkedHashSet keeps the arguments in first-seen order and drops repeated ones.
	 */
	private final Set<String> fSimUserArgs = new LinkedHashSet<String>();
	private boolean fBenchmark;
	private Deque<BuildConfigLexer> lexerStack = new ArrayDeque<BuildConfigLexer>();
	
	
	/**
	 * Per-directive argument counts supplied by the user. The map is shared with every
	 * InvocationState created here.
	 */
	private Map<String, Integer> fUserSpecifiedDirectiveNofArgs = new HashMap<>();

	private int fInvocationIndex;

    /** the xilinx altera libraries that should be precompiled */
    private Map<String, String> fXilinxAlteraLibrariesToBePrecompiled = new HashMap<>();

    private Map<String, String> fFileSubstitutes;

    private Map<String, String> fDirectorySubstitutes;
	/**
	 * Filled once in the static block below and never changed by the code shown here.
	 */
	private static final Set<String> PRECOMPILED_LOAD_ALLOWED_DIRECTIVES_UNDER_INIT = new HashSet<String>();

	static {
		PRECOMPILED_LOAD_ALLOWED_DIRECTIVES_UNDER_INIT.add(IBuildConfigParserConstants.Directive.DVT_PRECOMPILED_DB_LOCATION.fDirective);
		PRECOMPILED_LOAD_ALLOWED_DIRECTIVES_UNDER_INIT.add(IBuildConfigParserConstants.Directive.DVT_PRECOMPILED_DB_LOCATION_STRICT.fDirective);
		PRECOMPILED_LOAD_ALLOWED_DIRECTIVES_UNDER_INIT.add(IBuildConfigParserConstants.Directive.DVT_PRECOMPILED_DB_BUILD_CMD.fDirective);
		PRECOMPILED_LOAD_ALLOWED_DIRECTIVES_UNDER_INIT.add(IBuildConfigParserConstants.Directive.DVT_PRECOMPILED_DB_DISABLE_MD5_CHANGE_DETECTION.fDirective);
	}
	
	public boolean fHasNtbOptsUvmCompilation;

	/**
	 * Copies each PathLine into a new object, but pushing while iterating from head to tail
	 * reverses the order, so the copy's head is the original's tail.
	 */
	private Deque<PathLine> clone(Deque<PathLine> pathStack) {
		Deque<PathLine> result = new ArrayDeque<PathLine>();
		for (PathLine pathLine : pathStack) {
			result.push(new PathLine(pathLine.fPath, pathLine.fFileParent, pathLine.fLine, pathLine.fCommandFileCall));
		}
		return result;
	}

	/**
	 * Shorthand for the two-argument overload, with false as the flag.
	 */
	private Invocation createInvocation(DirTok endToken){
		return createInvocation(endToken, false);
	}

  public enum InvocationKind
  {
    /** Regular invocation */
    REGULAR,
    /** Auto invocation */
    AUTO,
    /** Glue part of an auto invocation */
    AUTO_GLUE,
    /** Questa invocation */
    QUESTA,
    /** Glue part of a Questa invocation */
    QUESTA_GLUE,
    /** Xilinx libraries invocation */
    XILINX,
    /** Glue part of a Xilinx libraries invocation */
    XILINX_GLUE,
    /** Altera libraries invocation */
    ALTERA,
    /** Glue part of an Altera libraries invocation */
    ALTERA_GLUE,
    /** Makelib invocation */
    MAKELIB,
    /** Makelib invocation for UVM related libs */
    MAKELIB_UVM,
    /** Makelibpost invocation */
    MAKELIBPOST,
    /** Prepend invocation */
    PREPEND,
    /** UVVM invocation */
    UVVM,
    /** Glue part of a UVVM invocation */
    UVVM_GLUE,
    /** UVVM VVC invocation */
    UVVM_VVC,
    /** Glue part of a UVVM VVC invocation */
    UVVM_VVC_GLUE,
    /** OSVVM invocation */
    OSVVM,
    /** Glue part of an OSVVM invocation */
    OSVVM_GLUE,
    /** Invocation found inside a simlog file */
    FROM_SIMLOG,
    /** Simlog invocation - continuation of an invocation from a simlog file */
    FROM_SIMLOG_GLUE,
    /** Precompiled db load invocation */
    PRECOMPILED_DB_LOAD,
    /** Glue part of a precompiled db load invocation */
    PRECOMPILED_DB_LOAD_GLUE,
    /** Reuse config invocation */
    REUSE_CONFIG;
	}

	/**
	 * Control-flow signal meaning "drop this directive and go on with the next token";
	 * parseSimpleDVTConfig throws it after reporting a problem or when an occurrence is to be
	 * ignored.
	 */
	private static class ContinueParsingException extends RuntimeException {
		/**
		 * No stack trace is captured because this exception is thrown once per rejected directive
		 * and only steers flow, so filling the trace would cost time for nothing.
		 */
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	/**
	 * Closes the current invocation: it resolves the library, syntaxes, methodology libraries and
	 * diagnostics, then returns it. Returns null when no invocation is open.
	 */
	private Invocation createInvocation(DirTok endToken, boolean tokenIsLast) {
		if (fInvocationState == null)
			return null;

		fInvocationState.fEndFile = endToken == null ? fPropertyFile.getPath() : endToken.token.getFilename();
		fInvocationState.fEndLine = endToken == null ? 0 : endToken.token.getLine();
		// The end offset points past the token only when the token is the last one of the
		// invocation; otherwise the invocation ends where the token starts, so the token belongs
		// to the next invocation.
		fInvocationState.fEndOffset = endToken == null ? 0 : ((BuildConfigToken) endToken.token).getOffset() + (tokenIsLast ? ((BuildConfigToken) endToken.token).getLength() : 0);

		// Only one -work style specification is kept per invocation. Questa-compatible tools keep
		// the last one and the others keep the first; the entry used is removed, so the loop below
		// reports only the ignored ones.
		if (fInvocationState.fKind != InvocationKind.MAKELIB && !fInvocationState.fMinusWorkSpecifications.isEmpty()) {
			if (QUESTA_TOOLS.contains(fInvocationState.fToolCompat))
				fInvocationState.fLibrary = fInvocationState.fMinusWorkSpecifications.removeLast().library;
			else
				fInvocationState.fLibrary = fInvocationState.fMinusWorkSpecifications.removeFirst().library;
		}

		if (fInvocationState.fKind != InvocationKind.MAKELIB) {
			for (MinusWorkSpecification mWS : fInvocationState.fMinusWorkSpecifications) {
				// The severity and the message wording follow the same Questa rule as the removal
				// above, so the report names whichever specification was actually kept.
				int severity = QUESTA_TOOLS.contains(fInvocationState.fToolCompat) ? REPORT_WARNING : REPORT_ERROR;
				String firstLast = QUESTA_TOOLS.contains(fInvocationState.fToolCompat) ? "last" : "first";

				String message = new StringBuilder().append("The ").append(mWS.directive).append(" directive can only be specified once per invocation.\n").append("This directive will be ignored, the ").append(firstLast).append(" one will be considered.").toString();
				reportProblem(severity, message, mWS.token);
			}
		}

		for (String libName : fInvocationState.fVlogIrunPkgSearches) {
			// The name "worklib" is stored as "work", so both spellings refer to the same library.
			if ("worklib".equals(libName))
				libName = "work";
			// These properties take the library chosen above, so they must be added after the
			// -work resolution.
			fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.PKGSEARCH, libName).setAttribute("ATTRIBUTE_INVOCATION_LIBRARY", fInvocationState.fLibrary));
		}

		for (String libName : fInvocationState.fVlogLiblists) {
			fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.LIBLIST, libName).setAttribute("ATTRIBUTE_INVOCATION_LIBRARY", fInvocationState.fLibrary));
		}

		if (QUESTA_TOOLS.contains(fInvocationState.fToolCompat)) {
			processQuestaCompatSyntaxForLanguage();

			// A forced syntax replaces every syntax in its key set. It applies both to the default
			// for unmapped files and to each extension mapping whose current syntax falls in that
			// set.
			for (EnumSet<LanguageSyntax> key : fInvocationState.fQuestaForceSyntaxForLanguage.keySet()) {
				if (key.contains(fInvocationState.fSyntaxForUnmapped))
					fInvocationState.fSyntaxForUnmapped = fInvocationState.fQuestaForceSyntaxForLanguage.get(key);

				for (String ext : fInvocationState.fExtensionSyntax.keySet())
					if (key.contains(fInvocationState.fExtensionSyntax.get(ext)))
						fInvocationState.fExtensionSyntax.put(ext, fInvocationState.fQuestaForceSyntaxForLanguage.get(key));
			}
		}

		if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
			// first pass: resolve the language syntax of each file from its name
			if (!fInvocationState.fProperties.isEmpty()) {
				// The list is walked backwards. Only PATH entries without an explicit keyword
				// set get a syntax from their file name, and finding an e file sets fHasEFiles.
				for (int i = fInvocationState.fProperties.size() - 1; i >= 0; i--) {
					BuildConfigProperty property = fInvocationState.fProperties.get(i);
					if (property.getKind() == BuildConfigProperty.PATH && property.getAttribute("ATTRIBUTE_DVTKWSET") == null) {
						LanguageSyntax syntaxByMap = getLanguageSyntaxForFilename(property.getValue());
						if (syntaxByMap != null) {
							if (syntaxByMap.languageKind == LanguageKind.E)
								fInvocationState.fHasEFiles = true;
							property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", syntaxByMap);
						}
					}
				}
			}

			// Each forced language option rewrites the already resolved per-file syntaxes, the
			// unmapped default and the extension map in the same way, so that all three stay
			// consistent.
			for (LanguageKind lk : fInvocationState.fIusForceSyntaxForLanguage.keySet()) {
				if (lk == LanguageKind.VLOG) {
					if ("-sv".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk)) || "+sv".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						if (fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG)
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;

						for (String ext : fInvocationState.fExtensionSyntax.keySet())
							if (fInvocationState.fExtensionSyntax.get(ext).languageKind == LanguageKind.VLOG)
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.SYSTEMVERILOG_1800_2012);
					} else if ("-v1995".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						// -v1995 only downgrades the 2001 and 2005 Verilog flavours. Other Verilog
						// syntaxes, such as SystemVerilog, are left unchanged.
						if (Arrays.asList(LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2005).contains(fInvocationState.fSyntaxForUnmapped)) {
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_1995_IUS;
						}

						for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
							if (Arrays.asList(LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2005).contains(fInvocationState.fExtensionSyntax.get(ext)))
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.VERILOG_1364_1995_IUS);
						}
					} else if ("-ams".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						for (BuildConfigProperty p : fInvocationState.fProperties) {
							if (p.getKind() == BuildConfigProperty.PATH && p.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) {
								LanguageSyntax ls = (LanguageSyntax) p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
								if (ls.languageKind == LanguageKind.VLOG)
									p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VERILOG_AMS_23);
							}
						}

						if (fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG)
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_AMS_23;

						for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
							if (fInvocationState.fExtensionSyntax.get(ext).languageKind == LanguageKind.VLOG) {
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.VERILOG_AMS_23);
							}
						}
					} else if ("-svams_2019".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						for (BuildConfigProperty p : fInvocationState.fProperties) {
							if (p.getKind() == BuildConfigProperty.PATH && p.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) {
								LanguageSyntax ls = (LanguageSyntax) p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
								if (ls.languageKind == LanguageKind.VLOG)
									p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.SYSTEMVERILOG_AMS);
							}
						}

						if (fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG)
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_AMS;

						for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
							if (fInvocationState.fExtensionSyntax.get(ext).languageKind == LanguageKind.VLOG) {
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.SYSTEMVERILOG_AMS);
							}
						}
					}
				} else if (lk == LanguageKind.VHDL) {
					if ("-v93".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						for (BuildConfigProperty p : fInvocationState.fProperties) {
							if (p.getKind() == BuildConfigProperty.PATH && p.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) {
								LanguageSyntax ls = (LanguageSyntax) p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
								// When the unmapped default is VHDL 1076.1-1999, the -v93 and
								// -v200x options do not override it or the per-file syntaxes. This
								// keeps an earlier AMS choice in place.
								if (ls.languageKind == LanguageKind.VHDL && fInvocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999) {
									p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VHDL_1076_1993);
								}
							}
						}

						if (fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VHDL && fInvocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999)
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1993;

						for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
							if (fInvocationState.fExtensionSyntax.get(ext).languageKind == LanguageKind.VHDL && fInvocationState.fExtensionSyntax.get(ext) != LanguageSyntax.VHDL_1076_1_1999) {
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.VHDL_1076_1993);
							}
						}
					} else if ("-v200x".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						for (BuildConfigProperty p : fInvocationState.fProperties) {
							if (p.getKind() == BuildConfigProperty.PATH && p.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) {
								LanguageSyntax ls = (LanguageSyntax) p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
								if (ls.languageKind == LanguageKind.VHDL && fInvocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999) {
									p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VHDL_1076_2008);
								}
							}
						}

						if (fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VHDL && fInvocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999)
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_2008;

						for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
							if (fInvocationState.fExtensionSyntax.get(ext).languageKind == LanguageKind.VHDL && fInvocationState.fExtensionSyntax.get(ext) != LanguageSyntax.VHDL_1076_1_1999) {
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.VHDL_1076_2008);
							}
						}
					} else if ("-ams".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						for (BuildConfigProperty p : fInvocationState.fProperties) {
							if (p.getKind() == BuildConfigProperty.PATH && p.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) {
								LanguageSyntax ls = (LanguageSyntax) p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
								if (ls.languageKind == LanguageKind.VHDL)
									p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VHDL_1076_1_1999);
							}
						}

						if (fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VHDL)
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1_1999;

						for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
							if (fInvocationState.fExtensionSyntax.get(ext).languageKind == LanguageKind.VHDL) {
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.VHDL_1076_1_1999);
							}
						}
					}
				}
			}

			String cadenceLocation = null;
			String runType = null;

			if (fInvocationState.fToolCompat == ToolCompat.IUS_IRUN) {
				cadenceLocation = fIrunLocation;
				runType = "irun";
			} else if (fInvocationState.fToolCompat == ToolCompat.XCELIUM_XRUN) {
				cadenceLocation = fXrunLocation;
				runType = "xrun";
			} else {
				// An IUS-family tool other than irun or xrun has no installation location to
				// resolve -ovm or -uvm against. The remaining steps are abandoned by throwing this
				// stackless exception.
				throw new ContinueParsingException();
			}

			// -ovmhome takes precedence over -ovm. Both are looked up in the map for the current
			// tool, which must already contain an entry for that tool.
			MinusXVMSpecification minusOvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-ovmhome");

			if (minusOvm == null)
				minusOvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-ovm");

			if (minusOvm != null) {
				// "default" means the library shipped with the tool installation. The enhanced
				// CDNS layout is tried first, then the older tools/ovm layout, and finally the
				// environment variables.
				if ("default".equals(minusOvm.string)) {
					if (cadenceLocation == null) {
						reportProblem(REPORT_WARNING, new StringBuilder().append("Unable to infer $OVM_HOME from ").append(runType).append(" installation, please check that ").append(runType).append(" is available in the shell where you started DVT.\n").append("Falling back to $").append("OVM_HOME").append(" or $").append("DVT_OVM_HOME").toString(), minusOvm.token);
						getMinusXvm("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", minusOvm.token);
					} else {
						File defaultEnhancedOvm = new File(cadenceLocation, "tools/methodology/OVM/CDNS-2.1.2");
						if (defaultEnhancedOvm.exists()) {
							new XvmProps(minusOvm.token, defaultEnhancedOvm.getAbsolutePath()).svTop("src/ovm_pkg.sv").incdir("src").submit(1);
						} else {
							File oldOvm = new File(cadenceLocation, "tools/ovm");
							if (oldOvm.exists()) {
								new XvmProps(minusOvm.token, oldOvm.getAbsolutePath()).svTop("src/ovm_pkg.sv").incdir("src").submit(1);
							} else {
								reportProblem(REPORT_WARNING, new StringBuilder().append("Unable to infer $OVM_HOME from ").append(runType).append(" installation, ").append(defaultEnhancedOvm).append(" does not exist\n").append("Falling back to $").append("OVM_HOME").append(" or $").append("DVT_OVM_HOME").toString(), minusOvm.token);
								getMinusXvm("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", minusOvm.token);
							}
						}
					}
				} else {
					// An explicit value is first resolved as a path relative to the compilation
					// root. If nothing exists there, it is taken as a version name under the
					// tool's methodology directory.
					String relativeOrAbsolutePath = getPathFromString(getCompilationRootConsideringMinusF(), minusOvm.string, IBuildConfigParserConstants.PathType.DIR, false, false, REPORT_NONE, minusOvm.token);

					if (new File(relativeOrAbsolutePath).exists()) {
						new XvmProps(minusOvm.token, relativeOrAbsolutePath).svTop("src/ovm_pkg.sv").incdir("src").submit(1);
					} else {
						if (cadenceLocation == null) {
							reportProblem(REPORT_WARNING, new StringBuilder().append("Unable to infer $OVM_HOME from ").append(runType).append(" installation, please check that ").append(runType).append(" is available in the shell where you started DVT.\n").append("Falling back to $").append("OVM_HOME").append(" or $").append("DVT_OVM_HOME").toString(), minusOvm.token);
							getMinusXvm("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", minusOvm.token);
						} else {
							File userEnhancedOvm = new File(cadenceLocation, new StringBuilder().append("tools/methodology/OVM/").append(minusOvm.string).toString());

							if (userEnhancedOvm.exists()) {
								new XvmProps(minusOvm.token, userEnhancedOvm.getAbsolutePath()).svTop("src/ovm_pkg.sv").incdir("src").submit(1);
							} else {
								reportProblem(REPORT_ERROR, new StringBuilder().append("Unable locate the specified OVM library, tried:\n").append(relativeOrAbsolutePath).append(NEWLINE).append(userEnhancedOvm.getAbsolutePath()).toString(), minusOvm.token);
							}
						}
					}
				}
			}

			MinusXVMSpecification minusUvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvmhome");
			MinusXVMSpecification minusUvmExtHome = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvmexthome");
			boolean minusMlUvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).containsKey("-ml_uvm");
			final MinusXVMSpecification plusUvmHomeOverride = fUvmHomeOverride;

			// -uvmexthome without -uvmhome only produces a warning. The extension home is still
			// used below if it exists.
			if (minusUvm == null && minusUvmExtHome != null)
				reportProblem(REPORT_WARNING, "'-uvmexthome' should be used in conjunction with '-uvmhome'");

			// -uvmhome wins over -uvm and -ml_uvm. When -ml_uvm is present, it replaces -uvm as
			// the fallback specification.
			if (minusUvm == null && !minusMlUvm) {
				minusUvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvm");
			} else if (minusUvm == null && minusMlUvm) {
				minusUvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-ml_uvm");
			}

			// A global UVM home override replaces the specification only when some UVM option was
			// given. It never enables UVM on its own.
			if (minusUvm != null && plusUvmHomeOverride != null) {
				minusUvm = plusUvmHomeOverride;
			}

			if (minusUvm != null) {
				if ("default".equals(minusUvm.string)) {
					if (cadenceLocation == null) {
						reportProblem(REPORT_WARNING, new StringBuilder().append("Unable to infer $UVM_HOME from ").append(runType).append(" installation, please check that ").append(runType).append(" is available in the shell where you started DVT.\n").append("Falling back to $").append("UVM_HOME").append(" or $").append("DVT_UVM_HOME").toString(), minusUvm.token);
						getMinusXvm(minusMlUvm ? "-ml_uvm" : "-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", minusUvm.token);
					} else {
						File defaultEnhancedUvm = new File(cadenceLocation, "tools/methodology/UVM/CDNS-1.1d/sv");
						if (defaultEnhancedUvm.exists()) {
							// The ml and additions packages are added before the base UVM package.
							// They share the same token but use a different submit level.
							if (minusMlUvm)
								new XvmProps(minusUvm.token, new File(defaultEnhancedUvm.getParentFile(), "ml").getAbsolutePath()).svTop("sv/ml_uvm_pkg.sv").incdir("sv").submit(2);
							new XvmProps(minusUvm.token, new File(defaultEnhancedUvm.getParentFile(), "additions").getAbsolutePath()).svTop("sv/cdns_uvm_pkg.sv").incdir("sv").submit(2);

							new XvmProps(minusUvm.token, defaultEnhancedUvm.getAbsolutePath()).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
						} else {
							File oldUvm = new File(cadenceLocation, "tools/uvm/uvm_lib/uvm_sv");
							if (oldUvm.exists()) {
								new XvmProps(minusUvm.token, oldUvm.getAbsolutePath()).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
							} else {
								reportProblem(REPORT_WARNING, new StringBuilder().append("Unable to infer $UVM_HOME from ").append(runType).append(" installation, ").append(defaultEnhancedUvm).append("does not exist\n").append("Falling back to $").append("UVM_HOME").append(" or $").append("DVT_UVM_HOME").toString(), minusUvm.token);
								getMinusXvm(minusMlUvm ? "-ml_uvm" : "-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", minusUvm.token);
							}
						}
					}
				} else {
					String relativeOrAbsolutePath = getPathFromString(getCompilationRootConsideringMinusF(), minusUvm.string, IBuildConfigParserConstants.PathType.DIR, false, false, REPORT_NONE, minusUvm.token);

					if (new File(relativeOrAbsolutePath).exists()) {

						String relativeOrAbsolutePathExt = minusUvmExtHome != null
											? getPathFromString(getCompilationRootConsideringMinusF(),
																minusUvmExtHome.string, IBuildConfigParserConstants.PathType.DIR, false, false, REPORT_NONE,
																		minusUvmExtHome.token)
							: "";

						// The additions directory comes from -uvmexthome when that path exists,
						// and from the UVM home otherwise.
						File uvmAdditionsHome = minusUvmExtHome != null && new File(relativeOrAbsolutePathExt).exists() ? new File(new File(relativeOrAbsolutePathExt), "additions" ) : new File(new File(relativeOrAbsolutePath), "additions" );
						File uvmhomeSlashSv;

						try {
							// The real path is checked so that a home given directly as its "sv"
							// directory, or a symlink to one, is not extended to sv/sv. If the
							// path cannot be resolved, "sv" is appended.
							Path realPath = Paths.get(relativeOrAbsolutePath).toRealPath();
							Path svSuffix = Paths.get("sv");
							if (realPath != null && realPath.endsWith(svSuffix) ) {
								uvmhomeSlashSv = new File(relativeOrAbsolutePath);
							} else {
								uvmhomeSlashSv = new File(relativeOrAbsolutePath, "sv");
							}
						} catch (IOException | SecurityException | InvalidPathException e) {
							uvmhomeSlashSv = new File(relativeOrAbsolutePath, "sv");
						}

						if (uvmhomeSlashSv.exists()) {
							if (minusMlUvm)
								new XvmProps(minusUvm.token, new File(new File(relativeOrAbsolutePath), "ml").getAbsolutePath()).svTop("sv/ml_uvm_pkg.sv").incdir("sv").submit(2);

							new XvmProps(minusUvmExtHome != null ? minusUvmExtHome.token : minusUvm.token, uvmAdditionsHome.getAbsolutePath()).svTop("sv/cdns_uvm_pkg.sv").incdir("sv").submit(2);
							new XvmProps(minusUvm.token, uvmhomeSlashSv.getAbsolutePath()).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
						} else {
							if (minusMlUvm)
								new XvmProps(minusUvm.token, new File(new File(relativeOrAbsolutePath), "uvm_lib/uvm_ml").getAbsolutePath()).svTop("sv/ml_uvm_pkg.sv").incdir("sv").submit(2);

							new XvmProps(minusUvmExtHome != null ? minusUvmExtHome.token : minusUvm.token, uvmAdditionsHome.getAbsolutePath()).svTop("sv/cdns_uvm_pkg.sv").incdir("sv").submit(2);

							new XvmProps(minusUvm.token, relativeOrAbsolutePath).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
						}

					} else {
						if (cadenceLocation == null) {
							reportProblem(REPORT_WARNING, new StringBuilder().append("Unable to infer $UVM_HOME from ").append(runType).append(" installation, please check that ").append(runType).append(" is available in the shell where you started DVT.\n").append("Falling back to $").append("UVM_HOME").append(" or $").append("DVT_UVM_HOME").toString(), minusUvm.token);
							getMinusXvm(minusMlUvm ? "-ml_uvm" : "-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", minusUvm.token);
						} else {
							// For a version name, the candidate is
							// tools/methodology/UVM/<name>/sv. Its parent directory holds the ml
							// and additions packages.
							File userEnhancedUvm = new File(cadenceLocation, new StringBuilder().append("tools/methodology/UVM/").append(minusUvm.string).append("/sv").toString());

							if (userEnhancedUvm.exists()) {
								if (minusMlUvm)
									new XvmProps(minusUvm.token, new File(userEnhancedUvm.getParentFile(), "ml").getAbsolutePath()).svTop("sv/ml_uvm_pkg.sv").incdir("sv").submit(2);
								new XvmProps(minusUvm.token, new File(userEnhancedUvm.getParentFile(), "additions").getAbsolutePath()).svTop("sv/cdns_uvm_pkg.sv").incdir("sv").submit(2);

								new XvmProps(minusUvm.token, userEnhancedUvm.getAbsolutePath()).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
							} else {
								reportProblem(REPORT_ERROR, new StringBuilder().append("Unable locate the specified UVM library, tried:\n").append(relativeOrAbsolutePath).append(NEWLINE).append(userEnhancedUvm.getAbsolutePath()).toString(), minusUvm.token);
							}
						}
					}
				}
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.VCS_VLOGAN) {
			MinusXVMSpecification uvmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("uvm");
			if (uvmSpecification != null && fUvmHomeOverride != null) {
				uvmSpecification = fUvmHomeOverride;
			}

			// The full UVM package, with its top files, is compiled at most once. After that,
			// fHasNtbOptsUvmCompilation is set and later invocations that have top files only get
			// the include directories and the optional wrapper location.
			if (uvmSpecification != null && (!fInvocationState.hasTopFiles() || !fHasNtbOptsUvmCompilation) ) {
				new XvmProps(uvmSpecification.token, uvmSpecification.string).svTop("/uvm_pkg.sv").cTop("dpi//uvm_dpi.cc").incdir("").submit(1);
				fHasNtbOptsUvmCompilation = true;
			} else if (uvmSpecification != null) {
				new XvmProps(uvmSpecification.token, uvmSpecification.string).incdir("").submit(1);

				String vcsWrapLocation =  getVcsWrapLocation(uvmSpecification.token) ;
				if ( vcsWrapLocation != null )
					new XvmProps(uvmSpecification.token, vcsWrapLocation).incdir("").submit(1);
			} else {
				MinusXVMSpecification minusOvmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-ovm");
				if (minusOvmSpecification != null) {
					getMinusXvm("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", minusOvmSpecification.token, false);
				}

				MinusXVMSpecification minusUvmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvm");
				if (minusUvmSpecification != null) {
					getMinusXvm("-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", minusUvmSpecification.token, false);
				}
			}

			MinusXVMSpecification vmmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("vmm");
			MinusXVMSpecification minusVmmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-vmm");
			// A plain vmm specification takes precedence over -vmm.
			if (vmmSpecification != null) {
				new XvmProps(vmmSpecification.token, vmmSpecification.string).svTop("/vmm.sv").incdir("").submit(1);
			} else if (minusVmmSpecification != null) {
				getMinusXvm("-vmm", "sv", "sv/vmm.sv", null, "VMM_HOME", "DVT_VMM_HOME", minusVmmSpecification.token, false);
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
			MinusXVMSpecification minusUvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvmhome");
			MinusXVMSpecification minusUvmHome = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvmhome");
			MinusXVMSpecification minusUvmExtHome = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvmexthome");
			final MinusXVMSpecification plusUvmHomeOverride = fUvmHomeOverride;

			if (minusUvm == null && minusUvmExtHome != null)
				reportProblem(REPORT_WARNING, "'-uvmexthome' should be used in conjunction with '-uvmhome'");

			if (minusUvm == null) {
				minusUvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvm");
			}

			if (minusUvm != null && plusUvmHomeOverride != null) {
				minusUvm = plusUvmHomeOverride;
			}

			if (minusUvm != null) {
				// When neither -uvmhome nor an override is present, the compiled library path
				// decides the Questa home and the UVM version segment. Without that path, the
				// Questa installation and "uvm-1.1d" are used.
				if (minusUvmHome == null && plusUvmHomeOverride == null) {
					String questaHome = fInvocationState.fQuestaCompiledUvmLib != null
							? new File(fInvocationState.fQuestaCompiledUvmLib).getParent()
							: QuestaHome.get();

					String questaUvmSegment = fInvocationState.fQuestaCompiledUvmLib != null
							? org.eclipse.core.runtime.Path.fromOSString(fInvocationState.fQuestaCompiledUvmLib).lastSegment()
							: "uvm-1.1d";

					getDefaultQuestaMinusUvm(minusUvm, questaHome, questaUvmSegment);
				} else {
					String relativeOrAbsolutePath = getPathFromString(
							getCompilationRootConsideringMinusF(),
							minusUvm.string, IBuildConfigParserConstants.PathType.DIR, false, false, REPORT_NONE, minusUvm.token);

					final File specifiedPath = new File(relativeOrAbsolutePath);

					// The parent directory and the last segment of an existing path are used as
					// the Questa home and the version. These values only matter for the fallback
					// when the path does not exist.
					String questaHome = specifiedPath.exists()
							? specifiedPath.getParent()
							: QuestaHome.get();

					String questaUvmSegment = specifiedPath.exists()
							   ? org.eclipse.core.runtime.Path.fromOSString(relativeOrAbsolutePath).lastSegment()
							   : "uvm-1.1d";

					if (specifiedPath.exists()) {
						String relativeOrAbsolutePathExt = minusUvmExtHome != null
										? getPathFromString(getCompilationRootConsideringMinusF(),
															minusUvmExtHome.string, IBuildConfigParserConstants.PathType.DIR, false, false, REPORT_NONE,
															minusUvmExtHome.token)
										: "";

						// With -uvmexthome, the Questa UVM package comes from the extension home
						// when that path exists. Otherwise it comes from the UVM home.
						File uvmAdditionsHome = minusUvmExtHome != null && new File(relativeOrAbsolutePathExt).exists()
										? new File(relativeOrAbsolutePathExt)
										: new File(relativeOrAbsolutePath);


						new XvmProps(minusUvmExtHome != null ? minusUvmExtHome.token : minusUvm.token,
								uvmAdditionsHome.getAbsolutePath()).svTop("src/questa_uvm_pkg.sv").incdir("src").submit(2);
						new XvmProps(minusUvm.token, relativeOrAbsolutePath).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
					} else {
						reportProblem(REPORT_ERROR, new StringBuilder().append("The specified location does not exist: ").append(specifiedPath).append("\n").append("Falling back to $").append("UVM_HOME").append(", Questa installation location or $").append("DVT_UVM_HOME").toString(), minusUvm.token);

						getDefaultQuestaMinusUvm(minusUvm, questaHome, questaUvmSegment);
					}
				}
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_VLOG) {
			MinusXVMSpecification uvmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvm");
			final MinusXVMSpecification plusUvmHomeOverride = fUvmHomeOverride;

			if (uvmSpecification != null) {
				if (plusUvmHomeOverride != null) {
					String relativeOrAbsolutePath = getPathFromString(
							getCompilationRootConsideringMinusF(), plusUvmHomeOverride.string,
							IBuildConfigParserConstants.PathType.DIR, false, false, REPORT_NONE, plusUvmHomeOverride.token);

					final File specifiedPath = new File(relativeOrAbsolutePath);

					// When the override path does not exist, nothing is added and no problem is
					// reported.
					if (specifiedPath.exists()) {
						new XvmProps(plusUvmHomeOverride.token, relativeOrAbsolutePath).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
					}
				} else {
					String questaHome = fInvocationState.fQuestaCompiledUvmLib != null
							? new File(fInvocationState.fQuestaCompiledUvmLib).getParent()
							: QuestaHome.get();

					String questaUvmSegment = fInvocationState.fQuestaCompiledUvmLib != null
							? org.eclipse.core.runtime.Path.fromOSString(fInvocationState.fQuestaCompiledUvmLib).lastSegment()
							: "uvm-1.1d";

					getDefaultQuestaMinusUvm(uvmSpecification, questaHome, questaUvmSegment);
				}
			}

			MinusXVMSpecification ovmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-ovm");
			if (ovmSpecification != null) {
				// $OVM_HOME takes precedence over $DVT_OVM_HOME. The environment variable name is
				// stored rather than its value.
				String ovmHome = getenv("OVM_HOME");
				if (ovmHome != null) {
					new XvmProps(ovmSpecification.token, "$OVM_HOME").svTop("src/ovm_pkg.sv").incdir("src").submit(1);
				} else {
					String dvtOvmHome = getDistroLibEnvVarValue("DVT_OVM_HOME", ovmSpecification.token);
					if (dvtOvmHome != null) {
						reportProblem(REPORT_WARNING, "$OVM_HOMEis not defined, falling back to $DVT_OVM_HOME...", ovmSpecification.token);
						new XvmProps(ovmSpecification.token, "$DVT_OVM_HOME").svTop("src/ovm_pkg.sv").incdir("src").submit(1);
					} else {
						reportProblem(REPORT_ERROR, "Unable to infer OVM library location, none of $OVM_HOME $DVT_OVM_HOME is defined", ovmSpecification.token);
					}
				}
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.DVT) {
			// DVT will just add the library and files

			MinusXVMSpecification uvmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvm");
			final MinusXVMSpecification plusUvmHomeOverride = fUvmHomeOverride;

			// Under DVT compatibility, an override enables UVM even without a -uvm option.
			if (plusUvmHomeOverride != null) {
				uvmSpecification = plusUvmHomeOverride;
			}

			if (uvmSpecification != null) {
				if (plusUvmHomeOverride != null) {
					String relativeOrAbsolutePath = getPathFromString(
							getCompilationRootConsideringMinusF(), plusUvmHomeOverride.string,
							IBuildConfigParserConstants.PathType.DIR, false, false, REPORT_NONE, plusUvmHomeOverride.token);

					final File specifiedPath = new File(relativeOrAbsolutePath);

					if (specifiedPath.exists()) {
						new XvmProps(plusUvmHomeOverride.token, relativeOrAbsolutePath).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
					}
				} else {
					getMinusXvm("-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", uvmSpecification.token, false);
				}
			}

			MinusXVMSpecification ovmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-ovm");
			if (ovmSpecification != null) {
				getMinusXvm("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", ovmSpecification.token, false);
			}

			MinusXVMSpecification vmmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-vmm");
			if (vmmSpecification != null) {
				getMinusXvm("-vmm", "sv", "sv/vmm.sv", null, "VMM_HOME", "DVT_VMM_HOME", vmmSpecification.token, false);
			}
		}

		// mark the last file of the invocation as the end of its compilation unit
		if (!fInvocationState.fProperties.isEmpty()) {
			for (int i = fInvocationState.fProperties.size() - 1; i >= 0; i--) {
				if (fInvocationState.fProperties.get(i).getKind() == BuildConfigProperty.PATH) {
					fInvocationState.fProperties.get(i).setAttribute("ATTRIBUTE_CUNAME_END", "*");
					break;
				}
			}
		}

		// SYNTAX_FOR_UNMAPPED is a placeholder. It is replaced with the final unmapped default
		// only after all forcing options have been applied.
		for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
			if (fInvocationState.fExtensionSyntax.get(ext) == LanguageSyntax.SYNTAX_FOR_UNMAPPED) {
				fInvocationState.fExtensionSyntax.put(ext, fInvocationState.fSyntaxForUnmapped);
			}
		}

		// resolve the unmapped syntax and drop the properties marked as skipped
		for (Iterator<BuildConfigProperty> propertyIterator = fInvocationState.fProperties.iterator(); propertyIterator.hasNext(); ) {
			BuildConfigProperty p = propertyIterator.next();

			if (p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX") == LanguageSyntax.SYNTAX_FOR_UNMAPPED) {
				p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", fInvocationState.fSyntaxForUnmapped);
				if (fInvocationState.fSyntaxForUnmapped != null && fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.E)
					fInvocationState.fHasEFiles = true;
			}

			// Properties whose syntax is SKIP are removed here. Removal goes through the iterator
			// so that it is safe during the loop.
			if (p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX") == LanguageSyntax.SKIP)
				propertyIterator.remove();
		}

		// Problems that were recorded with the placeholder syntax id are rewritten to the final
		// unmapped default.
		for (DVTProblem p : fInvocationState.fProblems) {
			if (LanguageSyntax.SYNTAX_FOR_UNMAPPED.id.equals(p.getAttribute("LANGUAGE_SYNTAX_INFO"))) {
				p.setAttribute("LANGUAGE_SYNTAX_INFO", fInvocationState.fSyntaxForUnmapped.id);
			}
		}

		// The keyword set settings are added after the syntax resolution, so they capture the
		// final extension map and the default syntax.
		BuildConfigProperty kwsetSettings = new BuildConfigProperty(BuildConfigProperty.KEYWORDSET_SETTINGS, null, null);

		kwsetSettings.setAttribute("ATTRIBUTE_INCLUDED_OBEYS_EXTENSION", fInvocationState.fIncludedObeysExtension);
		kwsetSettings.setAttribute("ATTRIBUTE_AMS_MODE", fInvocationState.fAmsMode);

		HashMap<String, String> extensionSyntaxIdMap = new HashMap<>();

		for (String ext : fInvocationState.fExtensionSyntax.keySet())
			extensionSyntaxIdMap.put(ext, fInvocationState.fExtensionSyntax.get(ext).id);

		kwsetSettings.setAttribute("ATTRIBUTE_EXTENSION_KEYWORDSET_MAP", extensionSyntaxIdMap);
		kwsetSettings.setAttribute("ATTRIBUTE_DEFAULT_KEYWORDSET", fInvocationState.fSyntaxForUnmapped == null ? null : fInvocationState.fSyntaxForUnmapped.id);

		fInvocationState.fProperties.add(kwsetSettings);

		if (!fInvocationState.fDVTDefinedEnvVariablesMap.isEmpty()) {
			BuildConfigProperty envVarDefs = new BuildConfigProperty(BuildConfigProperty.ENV_VAR_DEFS, null, null);

			for (String key : fInvocationState.fDVTDefinedEnvVariablesMap.keySet()) {
				envVarDefs.setAttribute(key, fInvocationState.fDVTDefinedEnvVariablesMap.get(key).value);
			}

			fInvocationState.fProperties.add(envVarDefs);
		}

		List<BuildConfigProperty> libdirProps = new ArrayList<>();

		// collect the +libdir properties
		for (BuildConfigProperty p : fInvocationState.fProperties) {
			if (p.getKind() == BuildConfigProperty.LIBDIR)
				libdirProps.add(p);
		}

		// Questa-compatible tools also turn each libdir into an INCDIR property, whether or not a
		// libext is present.
		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_VLOG || fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
			for (BuildConfigProperty p : libdirProps)
				fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.INCDIR, p.getValue()));
		}

		// A single LIBEXT property in the invocation clears the list, which suppresses the
		// warnings below.
		if (!libdirProps.isEmpty()) {
			for (BuildConfigProperty p : fInvocationState.fProperties) {
				if (p.getKind() == BuildConfigProperty.LIBEXT) {
					libdirProps.clear();
					break;
				}
			}
		}

		// warn users about useless +libdir properties if no libext property is
		// encountered in this invocation
		for (BuildConfigProperty p : libdirProps) {
			// Libdirs without a source token cannot be located, so no warning is reported for
			// them.
			if (!p.hasAttribute("ATTRIBUTE_TOKEN"))
				continue;

			reportProblem(REPORT_WARNING, "This directive has no effect because no +libext was specified", (Token) p.getAttribute("ATTRIBUTE_TOKEN"));
		}

		boolean isAutoMethodDisable = false;
		BuildConfigProperty methodTranslateProps = null;
		for (BuildConfigProperty p : fInvocationState.fProperties) {
			if (p.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD") != null) {
				methodTranslateProps = p;
			}

			// The disable directive stops the scan. A translate-method property that appears after
			// it is therefore not captured, but the disable flag alone already prevents the
			// warnings.
			if (p.hasAttribute(Directive.E_AUTO_AS_COMPUTED_METHODS_TRANSLATE_DISABLE.toString())) {
				isAutoMethodDisable = true;
				break;
			}
		}

		if (methodTranslateProps != null && !isAutoMethodDisable) {
			@SuppressWarnings("unchecked") List<Token> tokens = (List<Token>) methodTranslateProps.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD");
			// In test mode, the obsolete translate-method directive is not reported.
			if (tokens != null && !TestHelper.isTestMode()) {
				for (Token token : tokens) {
					reportProblem(REPORT_WARNING, "+dvt_e_as_computed_translate_method no longer needed (remove the directive or add +dvt_e_as_computed_auto_translate_method_disable to use non-auto translate mode)", token);
				}
			}
		}

		// Top files are grouped by path so that repeats can be found. Only properties that carry a
		// token take part, because the report needs a location.
		Map<String, List<Token>> topFileDefinitionsMap = new HashMap<>();
		for (BuildConfigProperty topFileProperty : fInvocationState.fProperties) {
			if (topFileProperty.getKind() != BuildConfigProperty.PATH) {
				continue;
			}

			Token token = (Token) topFileProperty.getAttribute("ATTRIBUTE_TOKEN");

			if (token == null) {
				continue;
			}

			List<Token> topFileDefinitions = topFileDefinitionsMap.get(topFileProperty.getValue());
			if (topFileDefinitions == null) {
				topFileDefinitions = new ArrayList<>();
				topFileDefinitionsMap.put(topFileProperty.getValue(), topFileDefinitions);
			}

			topFileDefinitions.add(token);
		}

		for (Map.Entry<String, List<Token>> entry : topFileDefinitionsMap.entrySet()) {
			String path = entry.getKey();
			List<Token> tokens = entry.getValue();
			if (tokens.size() < 2) {
				continue;
			}

			// The first occurrence is the reference definition. Each later occurrence gets a
			// warning that points back to it.
			Token definitionToken = tokens.remove(0);
			for (Token token : tokens) {
				String pattern = "Top file {0} already specified at line {1} in file {2}";
				reportProblem(REPORT_WARNING,
						MessageFormat.format(pattern, path, definitionToken.getLine(), definitionToken.getFilename()),
						token.getFilename(), token.getLine());
			}
		}

		// The global extra top files are inserted at the front, as SystemVerilog, and only into
		// invocations that have at least one top file with a token.
		if (!topFileDefinitionsMap.isEmpty() && !fGlobalExtraTopFiles.isEmpty()) {
			List<BuildConfigProperty> extraTopFileProps = new ArrayList<>();
			for (String path : fGlobalExtraTopFiles) {
				BuildConfigProperty extraTopFileProp = new BuildConfigProperty(BuildConfigProperty.PATH, path).setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.SYSTEMVERILOG_1800_2012);
				extraTopFileProps.add(extraTopFileProp);
			}

			fInvocationState.fProperties.addAll(0, extraTopFileProps);
		}

		addBuiltIns();

		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_SKIP_COMPILE", fInvocationState.fSkipCompileFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_OVERRIDE_PARAMETERS", fInvocationState.fBuildConfigOverriddenParameters);

		// Skip-compile is applied in advance, after the skip filter and the overridden parameters
		// have been attached and before the remaining filters are set.
		preApplySkipCompile();
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_SHALLOW_COMPILE", fInvocationState.fShallowCompileFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_CLOSE", fInvocationState.fEncryptedCodeAutoCloseFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE", fInvocationState.fEncryptedCodeAutoDefineFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE_BY_NAME", fInvocationState.fEncryptedCodeAutoDefineByNameFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_SKIP_MODULES_NAME", fInvocationState.fElaborationSkipModuleFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_SKIP_PATHS_NAME", fInvocationState.fElaborationSkipPathFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_SKIP_INSTANCES_NAME", fInvocationState.fElaborationSkipInstanceFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_BBOX_MODULES_NAME", fInvocationState.fElaborationBBoxModuleFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_BBOX_PATHS_NAME", fInvocationState.fElaborationBBoxPathFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_BBOX_INSTANCES_NAME", fInvocationState.fElaborationBBoxInstanceFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_INCREMENTAL_PROFILE", fInvocationState.fIncrementalProfileWrapper);

		if (!fInvocationState.fProperties.isEmpty()) {
			for (int i = fInvocationState.fProperties.size() - 1; i >= 0; i--) {
				if (fInvocationState.fProperties.get(i).getKind() == BuildConfigProperty.PATH) {
					fInvocationState.fProperties.get(i).setAttribute("ATTRIBUTE_CUNAME_END", "*");
					break;
				}
			}
		}

		// The invocation index increases once per created invocation. The state is cleared so that
		// the next call returns null until a new invocation begins.
		Invocation invocation = new Invocation(fInvocationState, fInvocationIndex++);
		fInvocationState = null;

		return invocation;
	}
	
	
	
	/**
	 * Resolves the UVM sources for a Questa -uvm spec. The order of precedence is $UVM_HOME, then
	 * the Questa install (compiled UVM lib or QuestaHome set), then $DVT_UVM_HOME. If none is
	 * available, a REPORT_ERROR problem is reported and nothing is submitted.
	 */
	private void getDefaultQuestaMinusUvm(MinusXVMSpecification minusUvm, final String questaHome,
	        final String questaUvmSegment) {
		
		// $UVM_HOME wins even when a Questa location is known. The user is warned with REPORT_WARNING
		// that the default location is overridden.
		String uvmHome = getenv("UVM_HOME");
		if (uvmHome != null) {
			reportProblem(REPORT_WARNING,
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
					reportProblem(REPORT_WARNING,
					        "Unable to infer Questa installation location, falling back to $DVT_UVM_HOME...",
					        minusUvm.token);
					
					new XvmProps(minusUvm.token, "$DVT_UVM_HOME").svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc")
					        .incdir("src").submit(1);
				} else {
					
					reportProblem(REPORT_ERROR,
					        "Unable to infer UVM library location from Questa installation and none of $OVM_HOME $DVT_UVM_HOME is defined",
					        minusUvm.token);
				}
				
			}
			
		}
		
	}
	
	
	/**
	 * Drops top files (PATH), -y lib dirs (LIBDIR) and -v lib files (LIBFILE) that the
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
			case BuildConfigProperty.PATH:
				kindString = "top file";
				break;
			case BuildConfigProperty.LIBDIR:
				kindString = "lib dir (-y)";
				isFile = false;
				break;
			case BuildConfigProperty.LIBFILE:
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
		        REPORT_WARNING,
		        new StringBuilder("$").append(distroEnvVar).append(" not defined, using $DVT_HOME").append(distroRelPath)
		                .append(" instead.").toString(), token);
		// The relative path is appended to $DVT_HOME. For example, a mapping such as "/libs/x"
		// with DVT_HOME=/opt/dvt gives /opt/dvt/libs/x.
		return org.eclipse.core.runtime.Path.fromOSString(dvtHome).append(distroRelPath).toOSString();
		
	}
	
	
	/**
	 * Returns the VCS UVM wrap directory, preferring $VCS_HOME over the copy under $DVT_HOME. It
	 * reports a REPORT_ERROR problem and returns null if neither variable is set.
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
		        REPORT_ERROR,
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
			// SV defines are always appended as DEFINE properties, even if the user already
			// defined the same name.
			fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.DEFINE, entry.getKey(), entry.getValue()));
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
		
		// A synthetic CMD_FILE_CALL property records the root file at call depth 1, the same way
		// nested command-file calls are recorded.
		BuildConfigProperty cmdFileCallProperty = new BuildConfigProperty(BuildConfigProperty.CMD_FILE_CALL,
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
			
			cmdFileCallProperty = new BuildConfigProperty(BuildConfigProperty.CMD_FILE_CALL, propertyFileAbsolutePath)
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
	 * Precompiled handling state of an invocation
	 */
	public static enum InvocationPrecompiledState {
        AUTO_LOAD,
    /** mock invocation standing for an invocation from a precompiled database */
    MOCK,
    /** invocation that was ignored */
    IGNORE;

        /**
         * Returns false when no states are given.
         */
        public static boolean isAny(InvocationPrecompiledState instance, InvocationPrecompiledState... states) {
            for (InvocationPrecompiledState state : states) {
                if (instance == state) {
                    return true;
                }
            }
            return false;
        }
	}

    /**
     * Numbers each library's invocations in order: the first keeps the adjusted library name and
     * later ones get "__dvt_inv_<n>", so three invocations of "work" map to "work",
     * "work__dvt_inv_2" and "work__dvt_inv_3". Precompiled DB load, MOCK and IGNORE invocations
     * are not renamed and do not advance the count. Returns the invocations whose precompiled
     * library cannot be reused.
     */
    private Set<Invocation> postProcessAutoPrecompile() {
        Map<String, Integer> libraryInvocationsCount = new HashMap<>();
        for (Invocation invocation : fInvocations) {

            if (!BuildConfigManager.isPrecompiledDbLoadInvocation(invocation)
                    && invocation.getState().fPrecompiledState != InvocationPrecompiledState.MOCK
                    && invocation.getState().fPrecompiledState != InvocationPrecompiledState.IGNORE) {
                String libName = PrecompiledDBUtils.adjustLibraryName(invocation.getLibName(), invocation.getToolCompat());
                Integer invCount = libraryInvocationsCount.get(libName);
                if (invCount != null) {
                    invCount = invCount + 1;
                    invocation.getState().fPrecompiledLibrary = libName + "__dvt_inv_" + invCount;
                    invocation.getState().fLibrary = libName + "__dvt_inv_" + invCount;
                }
                else {
                    invCount = 1;
                    invocation.getState().fPrecompiledLibrary = libName;
                    invocation.getState().fLibrary = libName;
                }
                libraryInvocationsCount.put(libName, invCount);
            }
        }

        Path precompiledDbPath = Paths.get(BuildConfigManager.getPrecompiledDbAutoLocation(fProject));

        // Retrieve the irrelevant libraries and add the excluded ones
        Set<String> irelevantLibraries = PrecompiledDBManager.getInstance().getPrecompileIrelevantLibraries();
        // This adds to the set returned by the manager, so the excluded libraries also land in the
        // manager's irrelevant set.
        irelevantLibraries.addAll(BuildConfigManager.getPrecompiledDbAutoExcludedLibraries(fProject));

        Set<String> autoExcludedLibraries = new HashSet<>(BuildConfigManager.getPrecompiledDbAutoExcludedLibraries(fProject));

        // Discover precompiled libraries, if any
        Map<String, String> availablePrecompiledLibrariesNamesToPaths = PrecompiledDBUtils.discoverPrecompiledLibraries(precompiledDbPath);

        // Try to load the cached configuration file
        Map<String, List<Invocation>> deserializedInvocationsMap = new HashMap<>();
        ActiveBuildConfig activeBuildConfig = BuildConfigManager.getBuildConfigMap().get(fProject);
        List<BuildConfigProperty> deserializedCompactedCachedInfo = null;

        // Any failure while loading the cached build config leaves the map empty and the compacted
        // info null, so every invocation then fails the integrity check and is rebuilt.
        try {
            ActiveBuildConfig deserializedBC = BuildConfigManager.loadBuildConfig(
                    (org.eclipse.core.runtime.Path) org.eclipse.core.runtime.Path.fromPortableString(precompiledDbPath.toString()),
                    activeBuildConfig.getName(), fProject);

            // Get the initial list of invocations and the compacted cached info
            for (Invocation deserializedInvocation : deserializedBC.getCachedInfo()) {
                String libName = deserializedInvocation.getLibName();
                deserializedInvocationsMap.putIfAbsent(libName, new ArrayList<>());
                deserializedInvocationsMap.get(libName).add(deserializedInvocation);
            }
            deserializedCompactedCachedInfo = deserializedBC.getCompactedCachedInfo();

        }
        catch (Exception e) {
            // Something happened while trying to deserialize the object, therefore all libraries will be loaded from scratch
        }

        // Create the invocation to md5 check map
        Map<Integer, Boolean> invocationToMd5CheckMap = PrecompiledDBUtils.getInvocationToMd5CheckMap(fProject, fInvocations,
                BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE);

        // Clean the last load libraries
        PrecompiledDBManager.getInstance().clearLibrariesToBeLoaded();

        // Keep track of the invocations irrelevant for the precompiled database
        int numOfInvocations = fInvocations.size();
        int irelevantLibrariesInvocationsCount = 0;

        Set<Invocation> failedIntegrityInvocations = new HashSet<>();

        // Check if the global directives have changed
        boolean globalDirectivesChanged = PrecompiledDBUtils.checkIfGlobalDirectivesChanged(deserializedCompactedCachedInfo,
                activeBuildConfig.getCompactedCachedInfo());

        for (int invocNumber = 0; invocNumber < numOfInvocations; invocNumber++) {
            Invocation invocation = fInvocations.get(invocNumber);
            // Deserialized invocations are consumed in list order per library name, so the n-th
            // current invocation of a library is compared with the n-th cached one; a library
            // invoked more often now than when cached gets null here and fails the check.
            Invocation deserializedInvocation = getAndRemoveNextInvocationForIntegrityCheck(invocation, deserializedInvocationsMap);
            String libNameWithoutSuffix = PrecompiledDBUtils.getLibNameWithoutInvocationSuffix(invocation.getPrecompiledLibName());

            // Compared by the name with the "__dvt_inv_" suffix stripped, so excluding a library
            // also excludes all of its numbered invocations.
            if (autoExcludedLibraries.contains(libNameWithoutSuffix)) {
                // Invocation becomes irrelevant
                irelevantLibrariesInvocationsCount++;
                irelevantLibraries.add(invocation.getPrecompiledLibName());
                continue;
            }
            else if (BuildConfigManager.getTopFiles(invocation, LanguageKind.VLOG).isEmpty()
                    || BuildConfigManager.isPrecompiledDbAutoExcluded(fProject, invocation)) {
                // Invocation becomes irrelevant
                irelevantLibrariesInvocationsCount++;
                irelevantLibraries.add(invocation.getPrecompiledLibName());
                continue;
            }

            // Any one of these sends the invocation to be precompiled again: changed global
            // directives, no precompiled library on disk under its numbered name, a failed or
            // missing md5 check for its index, no cached counterpart, or a state different from
            // the cached one.
            if (globalDirectivesChanged || !availablePrecompiledLibrariesNamesToPaths.containsKey(invocation.getPrecompiledLibName())
                    || !Boolean.TRUE.equals(invocationToMd5CheckMap.get(invocNumber)) || deserializedInvocation == null
                    || !invocation.getState().equals(deserializedInvocation.getState())) {
                // Integrity check failed
                failedIntegrityInvocations.add(invocation);
            }
            else {
                // Add the library to be loaded
                String invocationPath = availablePrecompiledLibrariesNamesToPaths.get(invocation.getPrecompiledLibName());

                boolean isExcludedByPath = PrecompiledDBManager.getInstance().getPrecompiledDBSaveConfig(invocationPath)
                        .getExcludedByPath();

                if (isExcludedByPath) {
                    irelevantLibrariesInvocationsCount++;
                    PrecompiledDBManager.getInstance().addLibraryExcludedByPath(invocation.getPrecompiledLibName());
                }
                else {
                    PrecompiledDBManager.getInstance().addLibraryToBeLoaded(invocNumber,
                            availablePrecompiledLibrariesNamesToPaths.get(invocation.getPrecompiledLibName()));
                }
            }
        }

        // Check if all auto invocations can be loaded
        boolean allAutoLibsAvailable = (numOfInvocations
                == PrecompiledDBManager.getInstance().getLibrariesToBeLoaded().size() + irelevantLibrariesInvocationsCount);
        PrecompiledDBManager.getInstance().setAllLibrariesAvailable(allAutoLibsAvailable);

        return failedIntegrityInvocations;
    }

    /**
     * Groups the Xilinx/Altera invocations by library name and checks each library as a whole: if
     * any invocation of it fails, all of its invocations are returned for precompilation. Reads
     * the disable setting from the first invocation's properties, so the invocation list must not
     * be empty.
     */
    private Set<Invocation> postProcessXilinxAlteraPrecompile() {

        // Get the vendors whose library precompilation is disabled
        List<DisableXilinxAlteraPrecompilation> disableLibraryPrecompilation = BuildConfigManager
                .getDisableLibraryPrecompilation(fProject, fInvocations.get(0).getProperties());

        boolean isAlteraPrecompilationDisabled = disableLibraryPrecompilation.contains(DisableXilinxAlteraPrecompilation.ALTERA);
        boolean isXilinxPrecompilationDisabled = disableLibraryPrecompilation.contains(DisableXilinxAlteraPrecompilation.XILINX);

        // Store all relevant invocations based on library name
        int irelevantLibrariesInvocationsCount = 0;
        Map<String, Set<Invocation>> librariesToBePrecompiled = new HashMap<>();

        for (Invocation invocation : fInvocations) {
            String libName = invocation.getLibName();

            if (PrecompiledDBUtils.xilinxAlteraLibraryShouldBePrecompiled(libName, fXilinxAlteraLibrariesToBePrecompiled,
                    isAlteraPrecompilationDisabled, isXilinxPrecompilationDisabled)) {

                Set<Invocation> workInvocations = librariesToBePrecompiled.get(libName);

                if (workInvocations == null) {
                    // Identity-based set, so two invocations with equal state stay as separate
                    // entries.
                    workInvocations = Collections.newSetFromMap(new IdentityHashMap<>());
                    librariesToBePrecompiled.put(libName, workInvocations);
                }

                workInvocations.add(invocation);
            }
            else {
                PrecompiledDBManager.getInstance().getPrecompileIrelevantLibraries().add(libName);
                irelevantLibrariesInvocationsCount++;
            }
        }

        Path precompiledLibrariesPath = Paths.get(BuildConfigManager.getPrecompiledDbDVTDataLocation(fProject));
        // create invocation to md5 check map
        Map<Integer, Boolean> invocationToMd5CheckMap = PrecompiledDBUtils.getInvocationToMd5CheckMap(fProject,
                librariesToBePrecompiled.values().stream().flatMap(Set::stream).collect(Collectors.toList()),
                BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE);

        Set<Invocation> failedIntegrityInvocations = new HashSet<>();
        Map<String, String> discoveredPrecompiledLibraries = PrecompiledDBUtils.discoverPrecompiledLibraries(precompiledLibrariesPath);

        // Check each invocation of each library and its precompiled version
        for (Map.Entry<String, Set<Invocation>> workInvocationsToBePrecompiled : librariesToBePrecompiled.entrySet()) {
            String requiredLibrary = workInvocationsToBePrecompiled.getKey();
            Set<Invocation> workInvocations = workInvocationsToBePrecompiled.getValue();

            if (!discoveredPrecompiledLibraries.containsKey(requiredLibrary)
                    || !PrecompiledDBUtils.checkMd5ForInvocations(invocationToMd5CheckMap, workInvocations)
                    || PrecompiledDBUtils.checkMacrosOrPathChanged(fProject, requiredLibrary, precompiledLibrariesPath,
                            workInvocations)) {
                // Failed integrity, the whole library should be precompiled
                failedIntegrityInvocations.addAll(workInvocations);
            }
            else {
                // Add all invocations from the library
                for (Invocation invocation : workInvocations) {
                    // Loaded under each invocation's own number, since the manager keys libraries
                    // by invocation number.
                    PrecompiledDBManager.getInstance().addLibraryToBeLoaded(invocation.getState().invocationNumber,
                            discoveredPrecompiledLibraries.get(requiredLibrary));
                }
            }
        }

        // Check if all libraries can be loaded
        boolean allLibrariesAvailable = (fInvocations.size() == irelevantLibrariesInvocationsCount
                + PrecompiledDBManager.getInstance().getLibrariesToBeLoaded().size());
        PrecompiledDBManager.getInstance().setAllLibrariesAvailable(allLibrariesAvailable);

        return failedIntegrityInvocations;
    }

    /***
     * Removes one invocation with the same name so we could check for multiple with same name
     * @param invocationToCheck whose name will be used to find the correct list
     * @param deserializedInvocations map with all invocations
     * @return invocation that has the same name
     */
    private Invocation getAndRemoveNextInvocationForIntegrityCheck(Invocation invocationToCheck,
            Map<String, List<Invocation>> deserializedInvocations) {
        String invocationToCheckLibName = invocationToCheck.getLibName();

        List<Invocation> deserializedInvocationsToCheck = deserializedInvocations.get(invocationToCheckLibName);

        // Returns null when the library has no cached invocations left; callers treat null as a
        // failed integrity check.
        if (deserializedInvocationsToCheck == null || deserializedInvocationsToCheck.isEmpty()) {
            // Integrity test failed as there aren't any more invocations
            return null;
        }

        // Remove the next invocation and return it
        return deserializedInvocationsToCheck.remove(0);
    }

    /**
     * When auto-linked roots are not realized as links, each root's path is replaced by its
     * expanded file system path.
     */
    private void postProcessAutoLinkRootsNolinks() {
        Map<String, AutoLinkRoot> autoLinkedRoots = BuildConfigManager.getAutoLinkedRoots(fProject);
        if (autoLinkedRoots == null || autoLinkedRoots.isEmpty()) {
            return;
        }
        if (BuildConfigManager.autolinkUsingLinks(fProject)) {
            return;
        }

        for (AutoLinkRoot autoLinkRoot : autoLinkedRoots.values()) {
            autoLinkRoot.setPath(autoLinkRoot.getExpandedPath().toOSString());
        }
    }

    /**
     * When the precompiled DB is saved and the project uses UVM/OVM, prepends an invocation that
     * holds the -uvm style settings of all invocations. Afterwards, only the first top file of
     * each UVM flavor is kept and later duplicates are removed.
     */
    private void postProcessUVMReuse() {
        // check whether the precompiled database is saved
        boolean precompiledDbSave = BuildConfigManager.hasDirective(fProject, fInvocations.get(0).getProperties(),
                Directive.DVT_PRECOMPILED_DB_SAVE);

        if (precompiledDbSave && projectHasUvm()) {
            // create the precompiled invocation with dvt_init and add it at the beginning with index 0

            InvocationState precompiledUvmInvocationState = new InvocationState(this, fInvocations.get(0).getToolCompat(), null, null,
                    fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
            precompiledUvmInvocationState.invocationString = "[UVM] +dvt_init";
            precompiledUvmInvocationState.invocationNumber = 0;
            precompiledUvmInvocationState.fLibrary = "dvt_uvm_library";
            precompiledUvmInvocationState.fStartFile = fPropertyFile.getPath();
            precompiledUvmInvocationState.fStartLine = 0;
            precompiledUvmInvocationState.fStartOffset = 0;
            // Copies from every invocation, so if several tool compats have settings, the last one
            // copied decides dest.fToolCompat.
            for (Invocation inv : fInvocations) {
                copyMinusXVMInfo(inv.getState(), precompiledUvmInvocationState);
            }

            // createInvocation works on the current invocation state, so set it temporarily
            this.fInvocationState = precompiledUvmInvocationState;
            Invocation uvmInv = this.createInvocation(null);
            uvmInv.setIndex(0);
            this.fInvocationState = null;

            fInvocations.add(0, uvmInv);
            // Starts at 1 because index 0 was set just above; both the index and invocationNumber
            // must match the position in the list, since precompiled libraries are looked up by
            // invocation number.
            for (int i = 1; i < fInvocations.size(); ++i) {
                Invocation inv = fInvocations.get(i);
                inv.setIndex(i);
                inv.getState().invocationNumber = i;
            }
        }

        //end precompiledDbSave related stuff

        // then do UVM reuse
        Set<UvmReuseEnum> uvmReuse = fPropertyFile.getUVMReuse();
        for (Invocation invocation : fInvocations) {
            InvocationState invocationState = invocation.getState();
            for (Iterator<BuildConfigProperty> iterator = invocation.getProperties().iterator(); iterator.hasNext();) {
                BuildConfigProperty bcProperty = iterator.next();
                if (!bcProperty.hasAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION")) {
                    continue;
                }
                String topSegment = bcProperty
                        .getValue();
                if (topSegment == null) {
                    continue;
                }
                // The first non-AUTO invocation that has a given package records its flavor, and
                // later occurrences are then removed. AUTO invocations never record a flavor, so
                // their copy is kept unless another invocation recorded it first. Disabling UVM
                // reuse keeps every occurrence.
                if (topSegment.endsWith("/uvm_pkg.sv") && !fDisableUvmReuse) {
                    if (uvmReuse.contains(UvmReuseEnum.UVM)) {
                        removeUvmTop(precompiledDbSave, invocation, iterator, bcProperty, topSegment);
                    }
                    else if (invocationState.fKind != InvocationKind.AUTO) {
                        uvmReuse.add(UvmReuseEnum.UVM);
                    }
                }
                else if (topSegment.endsWith("/ovm_pkg.sv") && !fDisableUvmReuse) {
                    if (uvmReuse.contains(UvmReuseEnum.OVM)) {
                        removeUvmTop(precompiledDbSave, invocation, iterator, bcProperty, topSegment);
                    }
                    else if (invocationState.fKind != InvocationKind.AUTO) {
                        uvmReuse.add(UvmReuseEnum.OVM);
                    }
                }
                else if (topSegment.endsWith("sv/cdns_uvm_pkg.sv") && !fDisableUvmReuse) {
                    if (uvmReuse.contains(UvmReuseEnum.UVM_CDNS)) {
                        removeUvmTop(precompiledDbSave, invocation, iterator, bcProperty, topSegment);
                    }
                    else if (invocationState.fKind != InvocationKind.AUTO) {
                        uvmReuse.add(UvmReuseEnum.UVM_CDNS);
                    }
                }
                else if (topSegment.endsWith("sv/ml_uvm_pkg.sv") && !fDisableUvmReuse) {
                    if (uvmReuse.contains(UvmReuseEnum.UVM_ML)) {
                        removeUvmTop(precompiledDbSave, invocation, iterator, bcProperty, topSegment);
                    }
                    else if (invocationState.fKind != InvocationKind.AUTO) {
                        uvmReuse.add(UvmReuseEnum.UVM_ML);
                    }
                }
                else if (topSegment.endsWith("src/questa_uvm_pkg.sv") && !fDisableUvmReuse) {
                    if (uvmReuse.contains(UvmReuseEnum.UVM_QUESTA)) {
                        removeUvmTop(precompiledDbSave, invocation, iterator, bcProperty, topSegment);
                    }
                    else if (invocationState.fKind != InvocationKind.AUTO) {
                        uvmReuse.add(UvmReuseEnum.UVM_QUESTA);
                    }
                }
            }
        }
    }

    /**
     * The project counts as UVM if any invocation, under any tool compat, has one of -uvm,
     * -uvmhome, -ovm or -ml_uvm.
     */
    private boolean projectHasUvm() {
        // If any invocation has -ml_uvm or -uvm or -ovm or -uvmhome set the project has uvm
        for (Invocation invoc : fInvocations) {
            for (HashMap<String, MinusXVMSpecification> minusXVMSpecifications : invoc.getState().fMinusXvmSpecifications.values()) {
                if (minusXVMSpecifications.containsKey("-uvm") || minusXVMSpecifications.containsKey("-uvmhome")
                        || minusXVMSpecifications.containsKey("-ovm") || minusXVMSpecifications.containsKey("-ml_uvm")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only tool compats with settings are copied. dest must already have a map for each such tool
     * compat, otherwise get returns null.
     */
    private void copyMinusXVMInfo(InvocationState src, InvocationState dest) {
        for (Map.Entry<ToolCompat, HashMap<String, MinusXVMSpecification>> toolCompatXVMSpecifications : src.fMinusXvmSpecifications
                .entrySet()) {
            ToolCompat toolCompat = toolCompatXVMSpecifications.getKey();
            HashMap<String, MinusXVMSpecification> minusXVM = toolCompatXVMSpecifications.getValue();
            if (!minusXVM.isEmpty()) {
                dest.fToolCompat = toolCompat;
                dest.fMinusXvmSpecifications.get(toolCompat).putAll(minusXVM);
                dest.fDVTDefinedEnvVariablesMap.putAll(src.fDVTDefinedEnvVariablesMap);
            }
        }
    }

    private void removeUvmTop(boolean precompiledDbSave, Invocation invocation, Iterator<BuildConfigProperty> iterator,
            BuildConfigProperty bcProperty, String topSegment) {
        // With the DB saved and other PATH properties in the invocation, the duplicate
        // uvm_pkg.sv top is turned into uvm_macros.svh from the same directory instead of being
        // removed, so the macros stay available. For example, "/x/src/uvm_pkg.sv" becomes
        // "/x/src/uvm_macros.svh".
        if (precompiledDbSave && topSegment.endsWith("/uvm_pkg.sv") &&
                invocation.getProperties().stream()
                        .anyMatch(
                                prop -> prop.getKind() == BuildConfigProperty.PATH
                                        && !prop.hasAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION")

                        )) {
            String uvmMacrosPath = Paths.get(topSegment.substring(0, topSegment.lastIndexOf('/')), "/uvm_macros.svh").toString();
            LanguageSyntax langSyntax = (LanguageSyntax) bcProperty.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
            BuildConfigToken tokenAttribute = (BuildConfigToken) bcProperty.getAttribute("ATTRIBUTE_TOKEN");
            // Only the syntax and token attributes are put back, so the top-specification marker
            // is dropped and the property is no longer treated as a UVM top.
            bcProperty.getAttributes().clear();
            bcProperty.setValue(uvmMacrosPath);
            bcProperty.setKind(BuildConfigProperty.PATH);

            bcProperty.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", langSyntax);
            bcProperty.setAttribute("ATTRIBUTE_TOKEN", tokenAttribute);
        }
        else {
            // Uses the caller's iterator so the property can be removed while the caller loops
            // over the list.
            iterator.remove();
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
			reportProblem(REPORT_WARNING, "Directive has no effect because there are no +dvt_init+xcelium.xrun sections", token);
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
				reportProblem(REPORT_ERROR, "QUARTUS_ROOTDIR must point to a Intel(Altera) Quartus installation.", dvtInit.token);
				return; // root location of the Quartus installation is needed
			}
			if (!new File(quartusRootdir, "eda/sim_lib").exists()) {
				reportProblem(REPORT_ERROR, "Unknown Quartus installation layout - unable to find 'eda/sim_lib' sub-directory.", dvtInit.token);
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
					reportProblem(REPORT_ERROR, "Unsuported library: " + alteraLib.name() + ".", dvtInit.token);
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
					reportProblem(REPORT_ERROR, "The following specified libraries do not exist: " + DVTStringUtil.join(allLibraries, ", "), token);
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
			reportProblem(REPORT_ERROR, message, token);
		}
	}

	private void getPropertiesRecursively(String path) {
		try {
			initBenchmark();
			IFileInfo fileStoreInfo = fetchFileInfo(path);

			if (!fileStoreInfo.exists()) {
				// A missing top-level file is skipped silently. Only a missing nested file, with
				// more than one path on the stack, is reported.
				if (fPathStack.size() > 1) {
					reportProblem(REPORT_ERROR, "The specified file does not exist: " + path);
				}
				return;
			}
			try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(path)))) {
				getPropertiesRecursively(bis, new ReparseArgs(path, null, null, false));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private void getIncludeConfigProperties(String path) {
		try {
			try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(path)))){
				collectIncludeConfigProperties(bis, new ReparseArgs(path, null, null, false));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	public Token getNextTokenApi() {
		Token parentToken = null;
		// Tokens read through this API inherit the parent token of the innermost reparse, so
		// problems point back to the including directive.
		ReparseArgs top = fReparseArgsStack.peek();
		if (top != null) {
			parentToken = top.parentToken;
		}
		Token token = null;
		try {
			BuildConfigLexer peek = lexerStack.peek();
			token = getNextToken(peek, parentToken);		
		} catch (TokenStreamException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// This requires a lexer on lexerStack, so it is only valid while a parse is running. Null
		// means "nothing usable": the continue-parsing flag is set, lexing failed, or the end of
		// input was reached.
		if (lexerStack.peek().getContinueParsingException() || token == null || token.getType() == Token.EOF_TYPE) {
			return null;
		} else
			return token;
	}

	private BuildConfigToken getNextToken(BuildConfigLexer lexer, Token parentToken) throws TokenStreamException {
		StopWatch.get(bmTag("[BUILD CONFIG] lexing ")).start();
		// Double quotes are kept in the token text only in SVR compatibility mode.
		lexer.setKeepStringDoubleQuotes(fInvocationState.fToolCompat == ToolCompat.SVR);
		BuildConfigToken nextToken = (BuildConfigToken) lexer.nextToken();

		// scan for directive's comments. if we find them, insert as markers. <-- AUTO mode
		while (nextToken.getType() == BuildConfigLexerTokenTypes.COMMENT) {
			String commentText = nextToken.getText().trim();
			if (commentText.startsWith("### AUTOCONFIG ")) {
				// The word between the prefix and the first ':' must name an
				// AutoConfig.CommentType, in any case. For example "### AUTOCONFIG warning: x"
				// gives WARNING, REPORT_WARNING and the message "[AUTO] x".
				String commentTypeStr = commentText.substring("### AUTOCONFIG ".length(), commentText.indexOf(':'));
				final AutoConfig.CommentType commentType = AutoConfig.CommentType.valueOf(commentTypeStr.toUpperCase());
				// Comment types other than ERROR and WARNING are reported with REPORT_NONE.
				int severity = REPORT_NONE;
				if (commentType == AutoConfig.CommentType.ERROR) {
					severity = REPORT_ERROR;
				} else if (commentType == AutoConfig.CommentType.WARNING) {
					severity = REPORT_WARNING;
				}
				String message = "[AUTO] " + commentText.substring(commentText.indexOf(":") + 1).trim();
				reportProblem(severity, message, nextToken.getFilename(), nextToken.getLine());
			}
			nextToken = (BuildConfigToken) lexer.nextToken();
		}
		nextToken.setParentToken(parentToken);
		StopWatch.get(bmTag("[BUILD CONFIG] lexing ")).stop();
		return nextToken;
	}

	private void collectIncludeConfigProperties(InputStream inputStream, ReparseArgs reparseArgs) {
		IProgressMonitor progressMonitor = BuildConfigManager.getProgressMonitor(fProject);
		try {
			BuildConfigLexer lexer = new BuildConfigLexer(inputStream);
			lexerStack.push(lexer);
			lexer.setParser(this);
			lexer.setFilename(reparseArgs.filename);
			Token initialToken = null;

			while (true) {
				Token lastToken = getNextToken(lexer, reparseArgs.parentToken);
				initialToken = lastToken;
				if (initialToken.getType() == Token.EOF_TYPE) {
					break;
				}
				try {
					if (progressMonitor != null && progressMonitor.isCanceled()) {
						return;
					}
					if (lexer.getContinueParsingException()) {
						continue;
					}
					String nextTokenText = initialToken.getText();

					if (nextTokenText.startsWith("+dvt_include_config+")) {
						initialToken.setFilename(reparseArgs.filename);
						DirTok dirTok = new DirTok(nextTokenText, initialToken, fInvocationState.fCompilationRootConsideringMinusF);
						collect(dirTok);
					}
				} catch (ContinueParsingException e) {
					// jump to the next token
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			lexerStack.pop();
			reportBenchmark();
		}
	}
	
	private void getPropertiesRecursively(String content, ReparseArgs parseArgs) {
		try {
			try (InputStream is = new StringInputStream(content)) {
				getPropertiesRecursively(is, parseArgs);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private void getPropertiesRecursively(InputStream inputStream, ReparseArgs reparseArgs) {
		IProgressMonitor progressMonitor = BuildConfigManager.getProgressMonitor(fProject);

		try {
			// Every push here is matched by a pop in the finally block, so the stacks stay
			// balanced on cancel, error and EOF alike.
			fReparseArgsStack.push(reparseArgs);
			BuildConfigLexer lexer = new BuildConfigLexer(inputStream);
			lexerStack.push(lexer);
			lexer.setParser(this);
			lexer.setFilename(reparseArgs.filename);
			Token initialToken = null;
			boolean insideSVR = false;
			// insideSVR is set only for .svr and .psf files in SVR mode. In that case all tokens
			// except the listed directives are ignored.
			if (fInvocationState.fToolCompat == ToolCompat.SVR
					&& (reparseArgs.filename.endsWith(".svr") || reparseArgs.filename.endsWith(".psf"))) {
				// here we know that we are parsing from SVR config file
				insideSVR = true;
			}
			// "continue reparse" abandons the current directive and reads a fresh token. "continue
			// nextDirective" reprocesses the token already in hand as a new directive.
			reparse: while (true) {
				Token nextToken = getNextToken(lexer, reparseArgs.parentToken);
				initialToken = nextToken;
				if (initialToken.getType() == Token.EOF_TYPE) {
					break reparse;
				}
				try {
					if (progressMonitor != null && progressMonitor.isCanceled()) {
						return;
					}
					if (lexer.getContinueParsingException()) {
						continue reparse;
					}
					if (insideSVR) {
						String nextTokenText = nextToken.getText();
						if (!"-pss".equals(nextTokenText) && !"-sln".equals(nextTokenText)
								&& !"-svr".equals(nextTokenText) && !"-csv".equals(nextTokenText)
								&& !"-psf".equals(nextTokenText) && !"-f".equals(nextTokenText)
								&& !"-define".equals(nextTokenText)) {
							// do not handle tokens that are not matching the expected args
							continue reparse;
						}
					}
					nextDirective: while (true) {
						if (nextToken == null || nextToken.getType() == Token.EOF_TYPE) {
							break;
						}
						// This needs a non-empty fPathStack. It records the line used by
						// reportProblem calls that take no token.
						fPathStack.peek().fLine = nextToken.getLine();
						String nextTokenText = nextToken.getText();
						// +dvt_include_config+ is rejected while generating an included config. It
						// is silently dropped unless the handler is recording.
						if (nextTokenText.startsWith("+dvt_include_config+")) {
							if (fIncludeConfigHandler.isGenerating()) {
								reportProblem(REPORT_ERROR, "The directive '" + nextTokenText + "' is not allowed in included configs",
										nextToken.getFilename(), nextToken.getLine());
								break;
							} else if (!fIncludeConfigHandler.isRecording()) {
								break;
							}
						}

						// handle -var_args directive
						if (nextTokenText.startsWith("-")
								&& !fUserSpecifiedDirectiveNofArgs.containsKey(nextTokenText.substring(1))) {
							// A var-args handler may rewrite the token text and fall back to the
							// normal algorithm. Otherwise it has consumed the directive itself.
							while (VarArgsCompatibilityUtils.contains(nextTokenText)) {
								VarArgsHandlerStatus status = VarArgsCompatibilityUtils.handle(nextTokenText, this);
								if (status != null && status.getContinueWithOldAlgorithm()) {
									nextTokenText = status.getTokenText();
								} else {
									continue reparse;
								}
							}
						}

						if (nextTokenText.startsWith("+dvt_init") || nextTokenText.equals("+dvt_prepend_init")) {
							// The compilation root is captured before the virtual invocation, so
							// the real +dvt_init keeps the root that was in effect when it was
							// read.
							String currentDirectiveToBeConsidered = fInvocationState.fCompilationRootConsideringMinusF;
							// Included configs met before any invocation are wrapped in a virtual
							// +dvt_init invocation. That invocation is pushed as parent only while
							// doIncludeBuildConfig runs.
							if (fInvocations.isEmpty() && !fIncludeConfigHandler.getIncludedConfigs().isEmpty()) {
								// we may have some "+dvt_include_config" content
								// we have these files parsed with a virtual +dvt_init
								Invocation invocation = createInvocation(fDirTok);
								if (invocation != null) {
									doMakelib(invocation, fMakelibHandler);
									fParentInvocationStack.push(invocation);
									addInvocation(invocation);
									doIncludeBuildConfig();  // similar with +dvt_init
									fParentInvocationStack.pop();
								}
							}
							DirTok dirTok = new DirTok(nextTokenText, nextToken, currentDirectiveToBeConsidered);
							handleDvtInit(dirTok, lexer);
							break;
						}
						String tokenToBeCollected = nextTokenText;
						if (nextTokenText.startsWith("-")) {
							// IUS tools treat directives case-insensitively, except for the case-sensitive ones
							if (IUS_TOOLS.contains(fInvocationState.fToolCompat)
									&& !MinusArgsCompatiblity.isIusCaseSensitive(nextTokenText)) {
								nextTokenText = nextTokenText.toLowerCase();
								tokenToBeCollected = nextTokenText;
							}
							// The argument count is looked up after lower-casing, so IUS
							// directives match regardless of case.
							int nofArgs = fInvocationState.getNofArgs(nextTokenText.substring(1));

							//for SVR, always consume the next token for -svr/-psf,
							//since this is supposed to be a filename
							if (fInvocationState.fToolCompat == ToolCompat.SVR) {
								if ("-svr".equals(nextTokenText) || "-psf".equals(nextTokenText)) {
									nofArgs = 1;
								}
							}
							//also for SVR, always consume one argument for -sln & -pss
							if (insideSVR && "-sln".equals(nextTokenText)) {
								nofArgs = 1;
							}
							if (insideSVR && "-pss".equals(nextTokenText)) {
								nofArgs = 1;
							}
							// The arguments are appended with single spaces. For example, "-foo a
							// b" with nofArgs 2 becomes "-foo a b". For -sln and -pss inside SVR
							// files, each argument replaces the text instead, so "-sln x" is
							// collected as just "x".
							for (int argIndex = 0; argIndex < nofArgs; argIndex++) {
								try {
									Token parentToken = nextToken;
									nextToken = getNextToken(lexer, reparseArgs.parentToken);
									// An argument slot hit by the continue-parsing flag still
									// counts toward nofArgs.
									if (lexer.getContinueParsingException()) {
										continue;
									}
									// End of input before all arguments are read drops the whole
									// directive, and the error points at the directive token.
									if (nextToken.getType() == Token.EOF_TYPE) {
										reportProblem(REPORT_ERROR,
												"The directive '" + nextTokenText + "' requires " + nofArgs + (nofArgs == 1 ? " argument" : " arguments"),
												parentToken);
										continue reparse;
									}
									String nextNextToken = nextToken.getText();
									String tokenToBeCollected2 = nextNextToken;
									// IUS tools treat directives case-insensitively, except for the case-sensitive ones
									if (IUS_TOOLS.contains(fInvocationState.fToolCompat) && !MinusArgsCompatiblity.isIusCaseSensitive(nextTokenText)) {
										nextNextToken = nextNextToken.toLowerCase();
									}
									// A known or user-defined directive in argument position ends
									// this directive with only the arguments gathered so far. The
									// argument is then handled as a directive, unless this
									// directive takes directives as arguments.
									if (nextNextToken.startsWith("-") && (MinusArgsCompatiblity.contains(nextNextToken.substring(1))
													|| fUserSpecifiedDirectiveNofArgs.containsKey(nextNextToken.substring(1)))
											&& !MinusArgsCompatiblity.takesDirectiveAsArgument(nextTokenText)) {
										// the argument is another directive: report it and handle it as a directive of its own;
										// for -assert on VCS this is only a warning
										int severity = REPORT_ERROR;
										if ("-assert".equals(nextTokenText) && VCS_TOOLS.contains(fInvocationState.fToolCompat)) {
											severity = REPORT_WARNING;
										}
										reportProblem(severity,
												"The directive '"+ nextTokenText + "' has another directive '"+ nextNextToken
														+ "' as argument",
												nextToken.getFilename(), nextToken.getLine());
										continue nextDirective;
									}
									if (insideSVR && ("-sln".equals(nextTokenText) || "-pss".equals(nextTokenText))) {
										//for SVR, force the argument to replace the existing ones, 
										//and not append to them
										tokenToBeCollected = tokenToBeCollected2;
									} else {
										tokenToBeCollected += " " + tokenToBeCollected2;
									}
								} catch (TokenStreamException e) {
									// ignored
								}
							}
						} else if (nextTokenText.startsWith("+") && IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
							// Only the option name after the first '+' is lower-cased, and the
							// values keep their case. split drops a trailing empty string, so the
							// trailing '+' is put back. For example, "+INCDIR+a+" becomes
							// "+incdir+a+". A name without values (length 2) is left as is.
							String[] split = nextTokenText.split("\\+");
							if (split.length > 2 && !MinusArgsCompatiblity.isIusCaseSensitive(split[1])) {
								split[1] = split[1].toLowerCase();
								if (nextTokenText.endsWith("+")) {
									split[split.length - 1] += "+";
								}
								tokenToBeCollected = DVTStringUtil.join(Arrays.asList(split), "+");
							}
						}
						nextToken.setFilename(reparseArgs.filename);
						DirTok dirTok = new DirTok(tokenToBeCollected, nextToken, fInvocationState.fCompilationRootConsideringMinusF);
						// drop directives matching one of the skip filters
						boolean skipDirective = false;
						// Skip filters are matched against the collected text, so after case
						// folding and with the arguments appended.
						if (!fInvocationState.fSkippedDirectiveFilters.isEmpty()) {
							for (StringMatcher skip : fInvocationState.fSkippedDirectiveFilters) {
								if (skip.match(tokenToBeCollected)) {
									skipDirective = true;
									break;
								}
							}
						}
						// skip this directive
						if (skipDirective) {
							break;
						} else if ( fInvocationState.fKind == InvocationKind.PREPEND) {
							if (fPrependInitHandler != null) {
								fPrependInitHandler.doRecord(dirTok);
							}
							break;
						} else if (IBuildConfigParserConstants.ToolCompat.QUESTA_QRUN == fInvocationState.fToolCompat) {
							boolean fromMakeLibHandler = false;
							// Under QUESTA_QRUN, -makelibpost is only warned about. Other
							// directives are collected unless the makelib handler takes them.
							if (nextTokenText.startsWith("-makelibpost")) {
								String qrunBannedStr = "-makelibpost is ignored in " + fInvocationState.fToolCompat.toString()
												+ " compatibility mode, use " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.IUS_IRUN.toString() + ", " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.XCELIUM_XRUN.toString() + " instead";
								reportProblem(REPORT_WARNING, qrunBannedStr, nextToken);
							} else {
								fromMakeLibHandler = fMakelibHandler.doRecord(dirTok, fInvocationState.fCompilationRootConsideringMinusF);
							}

							if (!fromMakeLibHandler) {
								collect(dirTok);
							}
							break;
						} else if (IBuildConfigParserConstants.IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
							boolean fromMakelibpost=false;
							// Once -makelibpost starts recording, every following directive goes
							// to that handler until it stops.
							if (nextTokenText.startsWith("-makelibpost") || fMakelibpostHandler.isRecording()) {
								fromMakelibpost = fMakelibpostHandler.doRecord(dirTok, fInvocationState.fCompilationRootConsideringMinusF);
							} else {
								fromMakelibpost = fMakelibHandler.doRecord(dirTok, fInvocationState.fCompilationRootConsideringMinusF);
							}
							
							if (!fromMakelibpost) {
								collect(dirTok);
							}
							break;
						} else {
							if (nextTokenText.startsWith("-makelibpost")) {
								String qrunBannedStr = "-makelibpost is ignored in " + fInvocationState.fToolCompat.toString()
												+ " compatibility mode, use " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.IUS_IRUN.toString() + ", " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.XCELIUM_XRUN.toString() + " instead";
								reportProblem(REPORT_WARNING, qrunBannedStr, nextToken);
							} else if (nextTokenText.startsWith("-makelib")) {
								String qrunBannedStr = "-makelib is ignored in " + fInvocationState.fToolCompat.toString()
												+ " compatibility mode, use " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.IUS_IRUN.toString() + ", " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.XCELIUM_XRUN.toString() + " or " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.QUESTA_QRUN.toString() + " instead";
								reportProblem(REPORT_WARNING, qrunBannedStr, nextToken);
							}

							collect(dirTok);
							break;
						}
					}
				} catch (ContinueParsingException e) {
					// jump to the next token
				}
			}
		} catch (TokenStreamRecognitionException e) {
			// Lexer errors set the line on the element at the bottom of fPathStack, not on the top
			// as elsewhere.
			fPathStack.getLast().fLine = e.recog.getLine();
			reportProblem(REPORT_ERROR, e.recog.getMessage());
		} catch (Exception e) {
			reportProblem(REPORT_ERROR, e.getMessage());
			DVTLogger.INSTANCE.logError(e);
		} finally {
			fReparseArgsStack.pop();
			lexerStack.pop();
			reportBenchmark();
		}
	}

	private String bmTag(String tag) {
		// Stopwatch keys include the current path. The path stack must not change between start
		// and stop, or the two calls address different watches.
		return tag + (fPathStack.isEmpty() ? "" : fPathStack.peek().fPath);
	}

	private void reportBenchmark() {
		// Benchmarks are logged only when both debug mode and fBenchmark are on.
		if (!DVTLogger.INSTANCE.isDebugMode()) {
			return;
		}
		if (!fBenchmark) {
			return;
		}
		DVTLogger.INSTANCE.logInfo(
				bmTag("[BUILD CONFIG] parsing ") + " took: " + StopWatch.stop(bmTag("[BUILD CONFIG] parsing ")).timeFormatted());
		DVTLogger.INSTANCE.logInfo(bmTag("[BUILD CONFIG] filesystem access ") + " took: "
				+ StopWatch.get(bmTag("[BUILD CONFIG] filesystem access ")).timeFormatted());
		DVTLogger.INSTANCE.logInfo(
				bmTag("[BUILD CONFIG] lexing ") + " took: " + StopWatch.get(bmTag("[BUILD CONFIG] lexing ")).timeFormatted());
	}


	private void initBenchmark() {
		// Only the parsing watch is started; the filesystem and lexing watches are reset here and
		// accumulate across the individual calls that start and stop them.
		StopWatch.reset(bmTag("[BUILD CONFIG] parsing ")).reset().start();
		StopWatch.get(bmTag("[BUILD CONFIG] filesystem access ")).reset();
		StopWatch.get(bmTag("[BUILD CONFIG] lexing ")).reset();
	}

	private IFileInfo fetchFileInfo(String path) {
		return fetchFileInfo(org.eclipse.core.runtime.Path.fromOSString(path));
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
			reportProblem(REPORT_ERROR, dvtInit.errorMessage, dirTok.token);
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
				reportProblem(REPORT_ERROR, "A +dvt_prepend_init section is already defined. You can use only one +dvt_prepend_init section. The directives in this section will be ignored.", dirTok.token);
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
			reportProblem(REPORT_ERROR, directiveString + " not allowed in precompiled load invocation, this token will be ignored");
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

	/**
	 * Holds an expanded environment-variable value and whether it was built by appending or
	 * prepending to an existing one.
	 */
	private static class SetEnvVarDirInfo {
		private String definition;
		private boolean isAppendOrPrepend;

		private SetEnvVarDirInfo(String pDefinition, boolean pAppendedOrPrepended) {
			super();
			this.definition = pDefinition;
			this.isAppendOrPrepend = pAppendedOrPrepended;
		}


		private String getDefinition() {
			return definition;
		}


		private boolean getAppendedOrPrepended() {
			return isAppendOrPrepend;
		}
	}

   /**
    * Flags enumeration for the adding/removing operation of an extension.
    */
   private enum ExtensionOperation {
      ADD,
      REMOVE,
      OVERRIDE;
	}

  /**
   * Equality uses value and file only, but hashCode also includes line. Two Definitions that
   * differ only in line are therefore equal but can have different hashes.
   */
  public static class Definition implements Serializable
  {
    private static final long serialVersionUID = 1L;
		
		public String value;
    public String file;
    public int line;

    public Definition(String value, String file, int line)
    {
      this.value = value;
      this.file = file;
      this.line = line;
    }


		/**
		 * The hash is built from file, line and value, combined with the usual 31 multiplier.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((file == null) ? 0 : file.hashCode());
			result = prime * result + line;
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof Definition)) {
				return false;
			}
			// equals checks only file and value, while hashCode also mixes in line.
			Definition other = (Definition) obj;
			if(file == null) {
				if(other.file != null) {
					return false;
				}
			} else if(!file.equals(other.file)) {
				return false;
			}
			if(value == null) {
				if(other.value != null) {
					return false;
				}
			} else if(!value.equals(other.value)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Handles one build-config directive for the current invocation. Checks run in a fixed order,
	 * and most branches return after handling. Specific prefixes must stay above the general
	 * prefixes that would also match them, for example "+not+" forms before plain forms, and
	 * "+dvt..." handlers before the generic "+" fallback. Later blocks that do not return let a
	 * directive reach further handlers.
	 */
	private void collect(DirTok dirTok, boolean isFromPrepend) {

		// The current directive and its resolved record are stored before any filtering, so every
		// directive, even a skipped one, is registered with the build config manager.
		fDirTok = dirTok;
		fResolvedDirective = new ResolvedDirective(dirTok.directive, isFromPrepend);
		BuildConfigManager.addDirectiveToList(fProject, fResolvedDirective);

		// The resolved record holds the variable-expanded text when expansion succeeds. The raw
		// text stays in directiveString for the prefix checks below.
		String dirPathString = dirTok.directive;
		if ((dirPathString = replaceSysVars(dirPathString, true, false)) != null) {
			fResolvedDirective.setDirective(dirPathString);
		}

		BuildConfigToken token = (BuildConfigToken) dirTok.token;
		String directiveString = dirTok.directive;
		// Precompiled-database skipping happens after registration but before any state change.
		if (shouldSkipTokenPrecompiled(dirTok)) {
			return;
		}

		if (directiveString.startsWith("+disable_ext")) {
			reportProblem(REPORT_WARNING,
					"The +disable_ext directive has been deprecated in DVT v3.2 and support has been removed in DVT v16.1.5." + "\n"
							+ "Use +dvt_ext_unmapped_syntax+<syntax> directive instead.");
			return;
		}
		if (directiveString.startsWith("+dvt_skip_ext")) {
			updateExtensionKeywordsetMap(ExtensionOperation.ADD, directiveString.substring("+dvt_skip_ext".length()), "\\+",
					LanguageSyntax.SKIP);
			return;
		}
		// The syntax name is the text before the first '+'. The rest, including its leading '+',
		// is passed on as the '+'-separated extension list.
		if (directiveString.startsWith("+dvt_ext_map+")) {
			directiveString = directiveString.substring("+dvt_ext_map+".length());
			if (directiveString.indexOf("+") == -1) {
				reportProblem(REPORT_ERROR, "+dvt_ext_map+ should be followed by <syntax>+<ext>.");
				return;
			}
			LanguageSyntax syntax = LanguageSyntax.from(directiveString.substring(0, directiveString.indexOf("+")));
			if (syntax == null) {
				reportProblem(REPORT_ERROR,
						"Unknown Language Syntax '" + directiveString.substring(0, directiveString.indexOf("+")) + "'.");
				return;
			}
			updateExtensionKeywordsetMap(ExtensionOperation.ADD, directiveString.substring(directiveString.indexOf("+")), "\\+",
					syntax);
			return;
		}
		if (directiveString.startsWith("+dvt_cdt_file_type_map+")) {
			directiveString = directiveString.substring("+dvt_cdt_file_type_map+".length());
			if (directiveString.indexOf("+") == -1) {
				reportProblem(REPORT_ERROR,
						"+dvt_cdt_file_type_map+ should be followed by <file_type>+.<file_extension> or <file_type>+<file_name>.");
				return;
			}

			CdtFileType type = CdtFileType.from(directiveString.substring(0, directiveString.indexOf("+")));
			if (type == null) {
				reportProblem(REPORT_ERROR, "Unknown CDT file type '" + directiveString.substring(0, directiveString.indexOf("+")) + "'.");
				return;
			}

			// The map is created lazily, so it stays null when no mapping directive was seen.
			if (fInvocationState.fCdtFileTypeMap == null) {
				fInvocationState.fCdtFileTypeMap = new HashMap<String, CdtFileType>();
			}

			// The key keeps everything after the first '+', so it may be an extension starting
			// with '.' or a bare file name. Remapping the same key replaces the old type and
			// warns.
			String nameOrExtension = directiveString.substring(directiveString.indexOf("+") + 1);
			CdtFileType prevFileType = fInvocationState.fCdtFileTypeMap.put(nameOrExtension, type);
			if (prevFileType != null) {
				reportProblem(REPORT_WARNING, "'" + nameOrExtension + "' was previously mapped to " + prevFileType.toString() + ".");
			}
			return;
		}
		if (directiveString.startsWith("+dvt_ext_unmap+")) {
			updateExtensionKeywordsetMap(ExtensionOperation.REMOVE, directiveString.substring("+dvt_ext_unmap+".length()), "\\+",
					null);
			return;
		}
		if (directiveString.startsWith("+dvt_ext_unmap_all")) {
			fInvocationState.fExtensionSyntax.clear();
			return;
		}
		if (directiveString.startsWith("+dvt_ext_unmapped_syntax+")) {
			String syntaxName = directiveString.substring("+dvt_ext_unmapped_syntax+".length());
			LanguageSyntax syntax = LanguageSyntax.from(syntaxName);
			if (syntax == null) {
				reportProblem(REPORT_ERROR, "Unknown Language Syntax '" + syntaxName + "'.");
				return;
			}
			fInvocationState.fSyntaxForUnmapped = syntax;
			return;
		}
		if (directiveString.startsWith("+dvt_ext_included+")) {
			String mode = directiveString.substring("+dvt_ext_included+".length());
			if ("by_ext".equals(mode)) {
				fInvocationState.fIncludedObeysExtension = true;
			} else if ("by_parent".equals(mode)) {
				fInvocationState.fIncludedObeysExtension = false;
			} else {
				reportProblem(REPORT_ERROR, "Unknown mode '" + mode + "' for " + "+dvt_ext_included+"
						+ ", allowed are 'by_ext' and 'by_parent'");
			}
			return;
		}
		// The "+not+" variants must be tested before their plain prefixes, because the plain
		// prefix also matches them and would treat "not" as part of the pattern.
		if (directiveString.startsWith("+dvt_encrypted_code_auto_api+not+")) {
			directiveString = directiveString.substring("+dvt_encrypted_code_auto_api+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fEncryptedCodeAutoDefineFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_encrypted_code_auto_api+")) {
			directiveString = directiveString.substring("+dvt_encrypted_code_auto_api+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fEncryptedCodeAutoDefineFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_encrypted_code_auto_close+not+")) {
			directiveString = directiveString.substring("+dvt_encrypted_code_auto_close+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fEncryptedCodeAutoCloseFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_encrypted_code_auto_close+")) {
			directiveString = directiveString.substring("+dvt_encrypted_code_auto_close+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fEncryptedCodeAutoCloseFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_encrypted_code_auto_macro+")) {
			directiveString = directiveString.substring("+dvt_encrypted_code_auto_macro+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fEncryptedCodeAutoDefineByNameFilter.add(directiveString);
			return;
		}

		// The same ordering rule holds for every skip and bbox filter pair below: the negated form
		// is tested first.
		if (directiveString.startsWith("+dvt_elaboration_skip_modules+not+")) {
			directiveString = directiveString.substring("+dvt_elaboration_skip_modules+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationSkipModuleFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_skip_modules+")) {
			directiveString = directiveString.substring("+dvt_elaboration_skip_modules+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationSkipModuleFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_skip_paths+not+")) {
			directiveString = directiveString.substring("+dvt_elaboration_skip_paths+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationSkipPathFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_skip_paths+")) {
			directiveString = directiveString.substring("+dvt_elaboration_skip_paths+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationSkipPathFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_skip_instances+not+")) {
			directiveString = directiveString.substring("+dvt_elaboration_skip_instances+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationSkipInstanceFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_skip_instances+")) {
			directiveString = directiveString.substring("+dvt_elaboration_skip_instances+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationSkipInstanceFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_bbox_modules+not+")) {
			directiveString = directiveString.substring("+dvt_elaboration_bbox_modules+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationBBoxModuleFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_bbox_modules+")) {
			directiveString = directiveString.substring("+dvt_elaboration_bbox_modules+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationBBoxModuleFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_bbox_paths+not+")) {
			directiveString = directiveString.substring("+dvt_elaboration_bbox_paths+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationBBoxPathFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_bbox_paths+")) {
			directiveString = directiveString.substring("+dvt_elaboration_bbox_paths+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationBBoxPathFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_bbox_instances+not+")) {
			directiveString = directiveString.substring("+dvt_elaboration_bbox_instances+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationBBoxInstanceFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_bbox_instances+")) {
			directiveString = directiveString.substring("+dvt_elaboration_bbox_instances+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationBBoxInstanceFilter.add(directiveString, false);
			return;
		}

		// directive for profiling feature
		if (directiveString.startsWith("+dvt_profile_incremental")) {

			// With no arguments the profile gets its defaults. Two tokens with "disable" as the
			// second turn it off. Three tokens set delay and period and enable it; any other count
			// is ignored. The index-1 access suggests the split keeps a leading element before the
			// first separator.
			String dvtProfileIncrementalArguments = directiveString.substring("+dvt_profile_incremental".length());
			if (dvtProfileIncrementalArguments.trim().isEmpty()) {
				fInvocationState.fIncrementalProfileWrapper.setDefaultValues();
			} else {

				String[] argumentsList = DVTStringUtil.split(DVTStringUtil.BUILD_CONFIG_ARGS_SPLIT_PATTERN, dvtProfileIncrementalArguments);
				if (argumentsList == null) {
					return;
				}

				if (argumentsList.length == 2) {
					if ("disable".equals(argumentsList[1])) {
						fInvocationState.fIncrementalProfileWrapper.disable();
					}
					return;
				}
				if (argumentsList.length != 3) {
					return;
				}

				String delayString = argumentsList[1];
				String periodString = argumentsList[2];

				try {
					int delayTime = Integer.parseInt(delayString);
					int periodTime = Integer.parseInt(periodString);

					fInvocationState.fIncrementalProfileWrapper.setDelayTime(delayTime);
					fInvocationState.fIncrementalProfileWrapper.setPeriod(periodTime);
					fInvocationState.fIncrementalProfileWrapper.enable();
				} catch (NumberFormatException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			return;
		}

		// -ams picks an AMS mode for the current tool and then returns. IUS tools fall through, so
		// the VHDL and Verilog force-syntax handling further down also records -ams.
		if ("-ams".equals(directiveString)) {
			fInvocationState.fUsesAms = true;
			if (fInvocationState.fToolCompat == ToolCompat.QUESTA_VLOG
					|| fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
				fInvocationState.fAmsMode = AmsMode.WREAL;
			} else if (fInvocationState.fToolCompat == ToolCompat.VCS_VLOGAN
					|| fInvocationState.fToolCompat == ToolCompat.DVT) {
				fInvocationState.fAmsMode = AmsMode.FULL_AMS;
			}

			// only IUS tools continue processing -ams
			if (!IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
				return;
			}
		}
		// Like -ams, -svams_2019 continues only for IUS tools, where it is recorded as a forced
		// Verilog syntax below.
		if ("-svams_2019".equals(directiveString)) {
			fInvocationState.fUsesAms = true;
			if (fInvocationState.fToolCompat == ToolCompat.DVT) {
				fInvocationState.fAmsMode = AmsMode.SV_AMS;
			}

			if (!IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
				return;
			}
		}
		// The "-wreal " check includes the trailing space, so only the argument-taking form
		// matches. It applies only to vlogan.
		if ((directiveString.startsWith("-wreal ") || directiveString.equals("-realport"))
				&& fInvocationState.fToolCompat == ToolCompat.VCS_VLOGAN) {
			fInvocationState.fAmsMode = AmsMode.WREAL;
			return;
		}

		// --------------------------------- Typical simulator arguments ----------------------------------------

		MinTypMax minTypMax = MinTypMax.from(directiveString);
		// The first min/typ/max delay selection wins and later ones are reported. There is no
		// return after storing it, so the directive still goes through the remaining handlers.
		if (minTypMax != null) {
			if (fInvocationState.fMinTypMax != null) {
				reportProblem(REPORT_ERROR, "Ignoring '" + directiveString
						+ "' timing delay, already specified as '" + fInvocationState.fMinTypMax.toString().toLowerCase() + "'");
				return;
			}
			fInvocationState.fMinTypMax = minTypMax;
		}

		if (directiveString.equals("+dvt_wreal")) {
			fInvocationState.fAmsMode = AmsMode.WREAL;
			return;
		}
		// For qrun -sysc, SYSTEMC_HOME is tried before the distribution's DVT_SYSTEMC_HOME. The
		// include dir is <home>/src.
		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN && directiveString.equals("-sysc")) {
			String systemCHome = getenv("SYSTEMC_HOME");
			if (systemCHome == null) {
				systemCHome = getDistroLibEnvVarValue("DVT_SYSTEMC_HOME", token);
			}

			if (systemCHome == null) {
				reportProblem(REPORT_ERROR,
						"Unable to infer SystemC libray location, none of $SYSTEMC_HOME or $DVT_SYSTEMC_HOME is defined.");
			} else {
				fInvocationState.fCflags.incdirs.add(org.eclipse.core.runtime.Path.fromOSString(systemCHome).append("src").toOSString());
			}
			return;
		}

		String directiveName = IBuildConfigParserConstants.Directive.extractDirectiveName(directiveString);
		if (directiveName != null) {
			Directive directive = Directive.getDirectiveByName(directiveName);
			// A known directive is handled here only when its argument is valid and
			// parseSimpleDVTConfig accepts it. Otherwise the directive falls through to the
			// handlers below.
			if (directive != null && Directive.isValidDirectiveArg(directiveString, directiveName.length() + 1)
					&& parseSimpleDVTConfig(token, directiveString, directive)) {
				if (directive == Directive.COMPILATION_ROOT) {
					// The compilation root is also exported as DVT_COMPILATION_ROOT, and it resets
					// the -f relative root to the same value.
					String compilationRoot = (String) fInvocationState.fDVTConfigsProperty.getAttribute(IBuildConfigParserConstants.Directive.COMPILATION_ROOT.toString());
					if (compilationRoot != null) {
						fInvocationState.fDVTDefinedEnvVariablesMap.put("DVT_COMPILATION_ROOT", new Definition(compilationRoot, token.getFilename(), token.getLine()));
						fInvocationState.fCompilationRoot = compilationRoot;
						fInvocationState.fCompilationRootConsideringMinusF = fInvocationState.fCompilationRoot;
					}
				}
				else if (directive == Directive.DISABLE_UVM_REUSE) {
					fDisableUvmReuse = true;
				}
				else if (directive == Directive.BENCHMARK_BUILD_CONFIG) {
					fBenchmark = true;
				}
				else if (directive == Directive.SNPS_VIP_MACROS) {
					File topFile = genSnpsVipFile("auto_snps_vip_macros.svh");
					if (topFile != null) {
						fGlobalExtraTopFiles.add(topFile.getAbsolutePath());
					}
				} else if (directive == Directive.SNPS_VIP_WAIVERS) {
					File waiverFile = genSnpsVipFile("auto_snps_vip_waivers.xml");
					if (waiverFile != null) {
						fInvocationState.fExtraWaivers.add(waiverFile);
					}
				} else if (directive == Directive.SYSTEMC) {
					// The SystemC include dir is added only when the directive's stored value is
					// true. This mirrors the qrun -sysc lookup order.
					if ((Boolean) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.SYSTEMC.toString())) {
						String systemCHome = getenv("SYSTEMC_HOME");
						if (systemCHome == null) {
							systemCHome = getDistroLibEnvVarValue("DVT_SYSTEMC_HOME", token);
						}

						if (systemCHome == null) {
							reportProblem(REPORT_ERROR,
									"Unable to infer SystemC libray location, none of $SYSTEMC_HOME or $DVT_SYSTEMC_HOME is defined.");
						} else {
							fInvocationState.fCflags.incdirs.add(org.eclipse.core.runtime.Path.fromOSString(systemCHome).append("src").toOSString());
						}
					}
				} else if (directive == Directive.PSS_CPP) {
					if ((Boolean) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.PSS_CPP.toString())) {
						String pssCppHome = getenv("PSS_CPP_HOME");
						if (pssCppHome == null) {
							pssCppHome = getDistroLibEnvVarValue("DVT_PSS_CPP_HOME", token);
						}

						if (pssCppHome == null) {
							reportProblem(REPORT_ERROR,
									"Unable to infer PSS CPP libray location, none of $PSS_CPP_HOME or $DVT_PSS_CPP_HOME is defined.");
						} else {
							fInvocationState.fCflags.incdirs.add(org.eclipse.core.runtime.Path.fromOSString(pssCppHome).append("include").toOSString());
						}
					}
				}
				else if (directive == Directive.BUILD_LOG_FILE_LOCATION) {
					DVTBuildConsoleRegistry.getConsole(fProject).setBuildLogFileLocation((String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.BUILD_LOG_FILE_LOCATION.toString()));
				}
				else if (directive == Directive.BUILD_LOG_TO_CONSOLE) {
					DVTBuildConsoleRegistry.getConsole(fProject).setBuildLogToConsole((Boolean) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.BUILD_LOG_TO_CONSOLE.toString()));
				}
				else if (directive == Directive.BUILD_LOG_TO_FILE) {
					DVTBuildConsoleRegistry.getConsole(fProject).setBuildLogToFile((Boolean) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.BUILD_LOG_TO_FILE.toString()));
				}
				else if (directive == Directive.PVERILOG_RUN_ON_SAVE) {
					String runConfigOnSave = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.PVERILOG_RUN_ON_SAVE.toString());
					try {
						PreprocUtils.getInstance().resolveRunOnSaveTool(runConfigOnSave);
					} catch (Exception e) {
						reportProblem(REPORT_WARNING, e.getMessage());
					}
				}
				else if (directive == Directive.UPF) {
					String powerFormatPath = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.UPF.toString());

					// UPF and CPF share one power-format slot per invocation. The property is
					// always added, but only the first file is kept as the power-format info;
					// later ones are reported.
					fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.POWER_FORMAT_FILE, powerFormatPath).setAttribute("ATTRIBUTE_TOKEN", token));
					if (fInvocationState.fPowerFormatBCInfo != null && fInvocationState.fPowerFormatBCInfo.getPowerFormatFilePath() != null) {
						reportProblem(REPORT_ERROR, "UPF file '" + fInvocationState.fPowerFormatBCInfo.getPowerFormatFilePath() + "' already specified.");
					} else {
						fInvocationState.fPowerFormatBCInfo = new DVTPowerFormatBCInfo(powerFormatPath, DVTPowerFormatKind.UPF);
					}
				}
				else if (directive == Directive.CPF) {
					String powerFormatPath = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.CPF.toString());

					fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.POWER_FORMAT_FILE, powerFormatPath).setAttribute("ATTRIBUTE_TOKEN", token));
					if (fInvocationState.fPowerFormatBCInfo != null && fInvocationState.fPowerFormatBCInfo.getPowerFormatFilePath() != null) {
						reportProblem(REPORT_ERROR, "CPF file '" + fInvocationState.fPowerFormatBCInfo.getPowerFormatFilePath() + "' already specified.");
					} else {
						fInvocationState.fPowerFormatBCInfo = new DVTPowerFormatBCInfo(powerFormatPath, DVTPowerFormatKind.CPF);
					}
				}
				else if (directive == Directive.UPF_STD_DEFS) {
					addUpfPackageFile("upf.sv", LanguageSyntax.SYSTEMVERILOG_1800_2012, token);
					addUpfPackageFile("upf.vhd", LanguageSyntax.VHDL_1076_2008, token);
				}
				else if (directive == Directive.SKIP_DIRECTIVE) {
					String value = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.SKIP_DIRECTIVE.toString());
					if (value != null) {
						fInvocationState.fSkippedDirectiveFilters.add(new StringMatcher(value, false, false));
					}
				} else if (directive == Directive.DVT_SET_DIRECTIVE_NOFARGS) {
					String value = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.DVT_SET_DIRECTIVE_NOFARGS.toString());
					if (value != null) {
						// The value is "<name>=<count>", split at the first '='. For example
						// "-foo=2" gives the name "-foo" and the count 2. A count of 2 for a
						// predefined directive that already takes 2 yields the "already set"
						// message instead of the override one.
						int indexOfEquals = value.indexOf("=");
						if (indexOfEquals == -1) {
							reportProblem(REPORT_ERROR, Directive.DVT_SET_DIRECTIVE_NOFARGS.fDirective + " must be followed by <directive_name>=<nof_args>");
							return;
						}

						String innerDirectiveName = value.substring(0, indexOfEquals);
						String nofArgsString = value.substring(indexOfEquals + 1);
						try {
							int nofArgs = Integer.parseInt(nofArgsString);

							if (MinusArgsCompatiblity.contains(innerDirectiveName)) {
								int predefNofArgs = MinusArgsCompatiblity.getNofArgsFor(innerDirectiveName, fInvocationState.fToolCompat);
								String message = "Overriding number of arguments for directive '" + innerDirectiveName + "' from '" + predefNofArgs + "' to '" + nofArgs + "'";
								if (predefNofArgs == nofArgs) {
									message = "Number of arguments for directive '" + innerDirectiveName + "' already set to '" + predefNofArgs + "'";
								}
								reportProblem(REPORT_WARNING, message);
							}
							// A user count is stored even for directives that have no predefined
							// count, and it applies to every invocation of this parser.
							fUserSpecifiedDirectiveNofArgs.put(innerDirectiveName, nofArgs);
						} catch (NumberFormatException e) {
							reportProblem(REPORT_ERROR, Directive.DVT_SET_DIRECTIVE_NOFARGS.fDirective + " must be followed by <directive_name>=<nof_args> but '" + nofArgsString + "' is not a positive integer");
							return;
						}
					}
				}
				else if (directive == Directive.DVT_UVMHOME_OVERRIDE) {
					String location = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.DVT_UVMHOME_OVERRIDE.toString());
					fUvmHomeOverride = new MinusXVMSpecification(location, token);
				}
				else if (directive == Directive.INCLUDE_CONFIG) {
					// The path is expanded and resolved against the -f relative root. An
					// unresolvable path stops processing after the resolved record notes the
					// failure.
					String directivePath = directiveString.substring("+dvt_include_config+".length());
					// support env var
					directivePath = replaceSysVars(directivePath, false, false);
					if (directivePath == null) {
						return;
					}

					String buildFile = getPathFromString(getCompilationRootConsideringMinusF(),
							directivePath, PathType.FILE, false, true, REPORT_WARNING, token);

					fResolvedDirective.addFullPath(directivePath, buildFile);

					if (buildFile == null) {
						return;
					}
					// The generating flag is set only while the included config and its invocation
					// state are being set up. Command files found at depth one during generation
					// are then labelled as include-config calls.
					fIncludeConfigHandler.setGenerating(true);
					String newRelativeToPath = Utils
							.getProjectDirectoryPathFromBuildConfigPath(buildFile);
					fIncludeConfigHandler.addConfig(dirTok, token.getText(), buildFile, newRelativeToPath);
					// The included config gets its own REUSE_CONFIG invocation state, starting at
					// the top of the build file. It uses the included project's location when one
					// is known, and the current one otherwise.
					InvocationState invocationState = new InvocationState(this,
							fInvocationState.fToolCompat, null, token, fParentInvocationStack, fInvocations,
							fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
					invocationState.fKind = InvocationKind.REUSE_CONFIG;
					invocationState.projectLocation = fIncludeConfigHandler.getProjectPath() != null
							? fIncludeConfigHandler.getProjectPath()
							: fInvocationState.getProjectLocation();
					invocationState.fStartFile = buildFile;
					invocationState.fStartLine = 0;
					invocationState.fStartOffset = 0;
					// The token's text is replaced by the unexpanded path so that the included
					// config refers to the path as written.
					token.setText(directivePath);
					fIncludeConfigHandler.getCurrentIncludedConfig().token = token;
					fIncludeConfigHandler.getCurrentIncludedConfig().setInvocationState(invocationState);
					fIncludeConfigHandler.setGenerating(false);
					return;
				}

				// These two checks run after every accepted simple directive. In sim mode each
				// distinct directive is passed to the simulation once.
				if (directive == Directive.DVT_XRUN_LOCATION) {
					fXrunLocationOverwrite = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.DVT_XRUN_LOCATION.toString());
				}

				if (fSimMode && !fSimUserArgs.contains(directiveString)) {
					fSimUserArgs.add(directiveString);
				}
				return;
			}
		}

		if (directiveString.startsWith("+dvt_disable_collect_portconnections")) {
			fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.DVT_CONFIG, null, null).setAttribute(
					"ATTRIBUTE_DISABLE_COLLECT_PORTCONNECTIONS", Boolean.valueOf(true)));
			return;
		}

		if (directiveString.startsWith("+dvt_skip_compile+not+regex+")
				|| directiveString.startsWith("+dvt_skip_compile+regex+not+")) {
			// Both "+not+regex+" and "+regex+not+" have the same length, so one substring length
			// strips either.
			directiveString = directiveString.substring("+dvt_skip_compile+not+regex+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fSkipCompileFilter.add(directiveString, true, true);
			return;
		}
		if (directiveString.startsWith("+dvt_skip_compile+not+")) {
			directiveString = directiveString.substring("+dvt_skip_compile+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fSkipCompileFilter.add(directiveString, false, true);
			return;
		}
		if (directiveString.startsWith("+dvt_skip_compile+regex+")) {
			directiveString = directiveString.substring("+dvt_skip_compile+regex+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fSkipCompileFilter.add(directiveString, true, false);
			return;
		}
		if (directiveString.startsWith("+dvt_skip_compile+")) {
			directiveString = directiveString.substring("+dvt_skip_compile+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fSkipCompileFilter.add(directiveString, false, false);
			return;
		}
		if (directiveString.startsWith("+dvt_shallow_compile+")) {
			String workingDirective = directiveString.substring("+dvt_shallow_compile+".length());
			String[] shallowArguments = DVTStringUtil.split(DVTStringUtil.PLUS, workingDirective);
			if (shallowArguments.length < 2) {
				reportProblem(REPORT_ERROR, "Shallow compilation mode and pattern are mandatory.");
				return;
			}

			ShallowCompileMode shallowCompileMode = null;
			try {
				shallowCompileMode = ShallowCompileMode.valueOf(shallowArguments[0]);
			} catch (Exception e) {
				reportProblem(REPORT_ERROR, "Shallow compilation mode not recognized. The modes are: "
						+ EnumSet.allOf(ShallowCompileMode.class).stream().map(Object::toString).collect(Collectors.joining(",")));
				return;
			}

			boolean isRegex = false;
			boolean isNot = false;
			// The mode name is cut off by its length, which leaves the text starting at the '+'
			// that follows it. For example "+dvt_shallow_compile+SKIP+not+x" leaves "+not+x", and
			// then "x".
			workingDirective = workingDirective.substring(shallowCompileMode.toString().length());

			if (workingDirective.startsWith("+not+regex+") || workingDirective.startsWith("+regex+not+")) {
				isRegex = true;
				isNot = true;
				workingDirective = workingDirective.substring("+not+regex+".length());
			} else if (workingDirective.startsWith("+not+")) {
				isNot = true;
				workingDirective = workingDirective.substring("+not+".length());
			} else if (workingDirective.startsWith("+regex+")) {
				isRegex = true;
				workingDirective = workingDirective.substring("+regex+".length());
			} else {
				// means we have no matcher type, just the plus in front
				workingDirective = workingDirective.substring(1);
			}
			workingDirective = replaceSysVars(workingDirective, false, true);
			fInvocationState.fShallowCompileFilter.add(workingDirective, isRegex, isNot, shallowCompileMode);
			return;
		}
		if (directiveString.startsWith("+dvt_defparam+")) {
			String association = directiveString.substring("+dvt_defparam+".length());
			int separatorIndex = association.indexOf('=');
			// Check if " ' *IDENT* (.*IDENT)* ' '=' ' *EXPRESSION* "
			if ((separatorIndex <= 0) || (separatorIndex == association.length() - 1)) {
				reportProblem(REPORT_ERROR,
						"Directive +dvt_defparam+ should be followed by <path_to_parameter>=<value>");
				return;
			}
			String value = association.substring(separatorIndex + 1);
			// A '+' in the value is taken as a second directive argument and rejected, since only
			// one parameter can be overridden per directive.
			if (value.indexOf('+') >= 0) {
				reportProblem(REPORT_ERROR,
						"+dvt_defparam+<top>.<instance1>.[...].<instanceN>.<PARAM_NAME>=<expression> overrides one parameter at a time! (no expressions allowed, only simple values)");
				return;
			}

			String rawPath = association.substring(0, separatorIndex);
			// A path containing '/' is split on '/', otherwise on '.'.
			ElementPath absolutePath = rawPath.contains("/") ? ElementPath.from(rawPath, "/")
					: ElementPath.from(rawPath, ".");

			ParserPath parserPath = new ParserPath(dirTok.token.getFilename());
			ELBuildConfigOverriddenParameter overriddenParam = new ELBuildConfigOverriddenParameter(parserPath, ((BuildConfigToken) dirTok.token).getOffset() , value);
			fInvocationState.fBuildConfigOverriddenParameters.put(absolutePath, overriddenParam);
			return;
		}
		if (directiveString.startsWith("+dvt_e_as_computed_translate_method_disable")) {
			String trimmed = null;
			String directiveText1 = "+dvt_e_as_computed_translate_method_disable+";
			// Without the trailing '+', trimmed stays null and the usage error is reported.
			if (directiveString.startsWith(directiveText1)) {
				trimmed = directiveString.substring(directiveText1.length()).trim();
			}

			if ((trimmed != null) && DVT_AS_COMPUTED_TRANSLATE_METHOD_PATTERN.matcher(trimmed).matches()) {

				@SuppressWarnings("unchecked")
				ArrayList<Token> current = (ArrayList<Token>) fInvocationState.fDVTConfigsProperty.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD_DISABLE");
				if (current == null) {
					current = new ArrayList<>();
					fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD_DISABLE", current);
				}

				token.setText(trimmed);
				current.add(token);
				return;
			}
			reportProblem(REPORT_ERROR,
					"+dvt_e_as_computed_translate_method_disable must be followed by [<package_name>::]<struct_name>.<method_name>");
			return;
		}
		// The disable variant is tested above, because this broader prefix also matches it.
		if (directiveString.startsWith("+dvt_e_as_computed_translate_method")
				|| directiveString.startsWith("+dvt_as_computed_translate_method")) {

			String trimmed = null;
			String directiveText1 = "+dvt_e_as_computed_translate_method+";
			String directiveText2 = "+dvt_as_computed_translate_method+";
			if (directiveString.startsWith(directiveText1)) {
				trimmed = directiveString.substring(directiveText1.length()).trim();
			} else if (directiveString.startsWith(directiveText2)) {
				trimmed = directiveString.substring(directiveText2.length()).trim();
			}
			if ((trimmed != null) && DVT_AS_COMPUTED_TRANSLATE_METHOD_PATTERN.matcher(trimmed).matches()) {

				@SuppressWarnings("unchecked")
				ArrayList<Token> current = (ArrayList<Token>) fInvocationState.fDVTConfigsProperty.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD");
				if (current == null) {
					current = new ArrayList<>();
					fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD", current);
				}

				token.setText(trimmed);
				current.add(token);
				return;
			}
			reportProblem(REPORT_ERROR,
					"+dvt_e_as_computed_translate_method must be followed by [<package_name>::]<struct_name>.<method_name>");
			return;
		}
		if (directiveString.startsWith("-cuname")) {
			String cuname = directiveString.substring("-cuname".length()).trim();
			if (!cuname.matches("[a-zA-Z_][a-zA-Z0-9_]*")) {
				reportProblem(REPORT_ERROR, "Compilation unit name '" + cuname
						+ "' is not a valid identifier. This directive will be ignored.");
			} else {
				fInvocationState.fCuname = cuname;
			}
			return;
		}
		if (directiveString.startsWith("+dvt_env") || directiveString.startsWith("+dvt_setenv")
				|| directiveString.startsWith("-setenv")) {
			Matcher dvtEnvMatcher = DVT_ENV_PATTERN.matcher(directiveString);

			if (dvtEnvMatcher.matches()) {
				// A missing group 2 means overriding is allowed. When it is present, an existing
				// definition is not replaced.
				boolean override = dvtEnvMatcher.group(2) == null;

				String envvarName = dvtEnvMatcher.group(3);
				if (envvarName == null) {
					return;
				}

				envvarName = replaceSysVars(envvarName, true, true);

				// A missing value defines the variable as empty. References to other variables in
				// the value are expanded, and append or prepend forms skip the redefinition
				// warning.
				String envvarValue = dvtEnvMatcher.group(4);
				envvarValue = envvarValue == null ? "" : envvarValue;
				SetEnvVarDirInfo tmpEnvResult = searchAndReplaceEnvVars(envvarValue, envvarName, true, true, null);
				envvarValue = tmpEnvResult.getDefinition();

				if (!isEnvvarRedefined(envvarName, envvarValue) || override) {
					if (!tmpEnvResult.getAppendedOrPrepended()) {
						warnEnvvarRedefinition(envvarName, envvarValue);
					}
					fInvocationState.fDVTDefinedEnvVariablesMap.put(envvarName, new Definition(envvarValue, token.getFilename(), token.getLine()));
				}
				return;
			}
		}

		// ------------------------------------------ Common directives parsing
		// ------------------------------------------------

		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_VLOG) {

			if (directiveString.equals("-ovm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ovm",
						new MinusXVMSpecification("-ovm", token));
				return;
			}

			if (directiveString.equals("-uvm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvm",
						new MinusXVMSpecification("-uvm", token));
				return;
			}

		} else if (fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {

			if (directiveString.startsWith("-ovmhome")) {
				checkOncePerInvocation(directiveString);
				String replaced = replaceSysVars(directiveString.substring("-ovmhome".length() + 1), false, false);
				if (replaced == null) {
					return;
				}
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ovmhome",
						new MinusXVMSpecification(replaced, token));
				return;
			}

			if (directiveString.startsWith("-uvmhome")) {
				checkOncePerInvocation(directiveString);
				String replaced = replaceSysVars(directiveString.substring("-uvmhome".length() + 1), false, false);
				if (replaced == null) {
					return;
				}
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvmhome",
						new MinusXVMSpecification(replaced, token));
				return;
			}

			if (directiveString.equals("-ovm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ovm",
						new MinusXVMSpecification("-ovm", token));
				return;
			}

			if (directiveString.startsWith("-uvmexthome")) {
				checkOncePerInvocation(directiveString);
				String replaced = replaceSysVars(directiveString.substring("-uvmexthome".length() + 1), false, false);
				if (replaced == null) {
					return;
				}
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvmexthome",
						new MinusXVMSpecification(replaced, token));
				return;
			}

			if (directiveString.equals("-uvm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvm",
						new MinusXVMSpecification("-uvm", token));
				return;
			}

		} else if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {

			if (directiveString.startsWith("-ovmhome")) {
				checkOncePerInvocation(directiveString);
				String replaced = replaceSysVars(directiveString.substring("-ovmhome".length() + 1), false, false);
				if (replaced == null) {
					return;
				}
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ovmhome",
						new MinusXVMSpecification(replaced, token));
				return;
			}

			if (directiveString.startsWith("-uvmhome")) {
				checkOncePerInvocation(directiveString);
				String replaced = replaceSysVars(directiveString.substring("-uvmhome".length() + 1), false, false);
				if (replaced == null) {
					return;
				}
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvmhome",
						new MinusXVMSpecification(replaced, token));
				return;
			}

			// For IUS tools, plain -ovm, -uvm and -ml_uvm are not limited to once per invocation.
			// A repeat simply replaces the stored "default" spec.
			if (directiveString.equals("-ovm")) {
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ovm",
						new MinusXVMSpecification("default", token));
				return;
			}

			if (directiveString.startsWith("-uvmexthome")) {
				checkOncePerInvocation(directiveString);
				String replaced = replaceSysVars(directiveString.substring("-uvmexthome".length() + 1), false, false);
				if (replaced == null) {
					return;
				}
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvmexthome",
						new MinusXVMSpecification(replaced, token));
				return;
			}

			if (directiveString.equals("-uvm")) {
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvm",
						new MinusXVMSpecification("default", token));
				return;
			}

			if (directiveString.startsWith("-ml_uvm")) {
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ml_uvm",
						new MinusXVMSpecification("default", token));
				return;
			}

		} else {

			if (directiveString.equals("-ovm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ovm",
						new MinusXVMSpecification("default", token));
				return;
			}

			if (directiveString.equals("-uvm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvm",
						new MinusXVMSpecification("default", token));
				return;
			}

			if (directiveString.equals("-vmm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-vmm",
						new MinusXVMSpecification("default", token));
				return;
			}

		}

		if (fInvocationState.fToolCompat == ToolCompat.VCS_VLOGAN) {

			if (directiveString.startsWith("+verilog1995ext+")) {
				updateExtensionKeywordsetMap(ExtensionOperation.ADD,
						directiveString.substring("+verilog1995ext+".length()), "\\+",
						LanguageSyntax.VERILOG_1364_1995);
				return;
			}
			if (directiveString.startsWith("+verilog2001ext+")) {
				updateExtensionKeywordsetMap(ExtensionOperation.ADD,
						directiveString.substring("+verilog2001ext+".length()), "\\+",
						LanguageSyntax.VERILOG_1364_2001);
				return;
			}
			if (directiveString.startsWith("+systemverilogext+")) {
				updateExtensionKeywordsetMap(ExtensionOperation.ADD,
						directiveString.substring("+systemverilogext+".length()), "\\+",
						LanguageSyntax.SYSTEMVERILOG_1800_2012);
				return;
			}
			if (directiveString.equals("-sverilog")) {
				fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
				return;
			}
			if (directiveString.equals("+v2k")
					&& fInvocationState.fSyntaxForUnmapped != LanguageSyntax.SYSTEMVERILOG_1800_2012) {
				fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_2001;
				return;
			}
			if (directiveString.equals("-extinclude")) {
				fInvocationState.fIncludedObeysExtension = true;
				return;
			}
		}

		if (QUESTA_TOOLS.contains(fInvocationState.fToolCompat)) {
			if (directiveString.startsWith("-G")) {
				String association = directiveString.substring("-G".length()).trim();
				int separatorIndex = association.indexOf('=');

				// A -G path must contain '/'. Empty segments from repeated slashes are dropped, so
				// "top//u1/P" becomes "top/u1/P".
				if ((separatorIndex <= 0) || (separatorIndex == association.length() - 1)
						|| association.indexOf('/') == -1) {
					reportProblem(REPORT_ERROR,
							"Directive -G should be followed by <path>/to/param>=<value>");
					return;
				}
				String rawPath = association.substring(0, separatorIndex);

				// drop empty segments produced by repeated slashes
				StringJoiner sj = new StringJoiner("/");
				for (String segment : DVTStringUtil.split(DVTStringUtil.SLASHES, rawPath)) {
					if (!segment.isEmpty()) {
						sj.add(segment);
					}
				}
				String path = sj.toString();
				String value = association.substring(separatorIndex + 1);

				ElementPath absolutePath = ElementPath.from(path, "/");
				ParserPath parserPath = new ParserPath(dirTok.token.getFilename());

				ELBuildConfigOverriddenParameter overriddenParam = new ELBuildConfigOverriddenParameter(parserPath, ((BuildConfigToken) dirTok.token).getOffset() , value);
				fInvocationState.fBuildConfigOverriddenParameters.put(absolutePath, overriddenParam);
				return;
			}

		} else if (VCS_TOOLS.contains(fInvocationState.fToolCompat)) {
			if (directiveString.startsWith("-pvalue+")) {
				String association = directiveString.substring("-pvalue+".length());
				int separatorIndex = association.indexOf('=');
				// Check if " ' *IDENT* (.*IDENT)* ' '=' ' *EXPRESSION* "
				if ((separatorIndex <= 0) || (separatorIndex == association.length() - 1)) {
					reportProblem(REPORT_ERROR,
							"Directive -pvalue+ should be followed by <path.to.param>=<value>");
					return;
				}
				String value = association.substring(separatorIndex + 1);
				String rawPath = association.substring(0, separatorIndex);

				ElementPath absolutePath = rawPath.contains("/") ? ElementPath.from(rawPath, "/")
						: ElementPath.from(rawPath, ".");

				ParserPath parserPath = new ParserPath(dirTok.token.getFilename());
				ELBuildConfigOverriddenParameter overriddenParam = new ELBuildConfigOverriddenParameter(parserPath, ((BuildConfigToken) dirTok.token).getOffset() , value);

				fInvocationState.fBuildConfigOverriddenParameters.put(absolutePath, overriddenParam);
				return;
			}
			if (directiveString.startsWith("-ntb_opts")) {
				String ntbOtsString = directiveString.substring("-ntb_opts".length()).trim();
				String[] ntbOpts = ntbOtsString.split("\\+");
				for (String ntbOpt : ntbOpts) {
					// Each '+'-separated option is handled separately. VCS_UVM_HOME wins over
					// VCS_HOME/etc/<opt>/src, which wins over DVT_UVM_HOME/src. With none of them
					// set the option is skipped.
					if (NTB_UVM_OPTS.contains(ntbOpt)) {
						// Only one UVM spec is kept per invocation. Later UVM options are reported
						// and ignored.
						if (fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat)
								.containsKey("uvm")) {
							reportProblem(REPORT_WARNING, "-ntb_opts [" + DVTStringUtil.join(NTB_UVM_OPTS, "|")
									+ "] can only be specified once per invocation. This directive will be ignored.");
						} else {
							MinusXVMSpecification minusXVMSpecification = null;
							if (getenv("VCS_UVM_HOME") != null) {
								reportProblem(REPORT_WARNING, "$VCS_UVM_HOME is defined as "
										+ getenv("VCS_UVM_HOME") + ", overriding default UVM location.");
								minusXVMSpecification = new MinusXVMSpecification(getenv("VCS_UVM_HOME"), token);
							} else if (getenv("VCS_HOME") != null) {
								minusXVMSpecification = new MinusXVMSpecification(
										getenv("VCS_HOME") + "/etc/" + ntbOpt + "/src", token);
							} else if (getDistroLibEnvVarValue("DVT_UVM_HOME", token) != null) {
								reportProblem(REPORT_WARNING,
										"$VCS_HOME is not defined, falling back to $DVT_UVM_HOME");
								minusXVMSpecification = new MinusXVMSpecification(
										getDistroLibEnvVarValue("DVT_UVM_HOME", token) + "/src", token);
							} else {
								reportProblem(REPORT_ERROR,
										"Unable to infer UVM library location, none of $VCS_UVM_HOME $VCS_HOME $DVT_UVM_HOME is defined");
								continue;
							}
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
							fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("uvm",
									minusXVMSpecification);
						}

					} else if (NTB_VMM_OPTS.contains(ntbOpt)) {

						if (fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat)
								.containsKey("vmm")) {
							reportProblem(REPORT_WARNING, "-ntb_opts [" + DVTStringUtil.join(NTB_VMM_OPTS, "|")
									+ "] can only be specified once per invocation. This directive will be ignored.");
						} else {
							MinusXVMSpecification minusXVMSpecification = null;
							if (getenv("VCS_HOME") != null) {
								minusXVMSpecification = new MinusXVMSpecification(
										getenv("VCS_HOME") + "/etc/" + ntbOpt, token);
							} else if (getDistroLibEnvVarValue("DVT_VMM_HOME", token) != null) {
								reportProblem(REPORT_WARNING,
										"$VCS_HOME is not defined, falling back to $DVT_VMM_HOME");
								minusXVMSpecification = new MinusXVMSpecification(
										getDistroLibEnvVarValue("DVT_VMM_HOME", token) + "/sv", token);
							} else {
								reportProblem(REPORT_ERROR,
										"Unable to infer " + ntbOpt.toUpperCase() + " library location, none of $"
												+ "VCS_HOME" + " $" + "DVT_VMM_HOME" + " is defined");
								continue;
							}
							// Only "vmm" forces SystemVerilog as the unmapped syntax. Other VMM
							// options keep the current setting.
							if ("vmm".equals(ntbOpt)) {
								fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
							}

							fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("vmm",
									minusXVMSpecification);
						}
					}
				}
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.VCS_VHDLAN) {
			if (directiveString.startsWith("-vhdl87")) {
				fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1987;
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_VLOG
				|| fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
			if (directiveString.equals("-vlog95compat")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VERILOGS, LanguageSyntax.VERILOG_1364_1995);
				fInvocationState.fQuestaForceSyntaxForLanguage.put(SYSTEM_VERILOGS, LanguageSyntax.VERILOG_1364_1995);
				return;
			}
			if (directiveString.equals("-vlog01compat")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VERILOGS, LanguageSyntax.VERILOG_1364_2001);
				fInvocationState.fQuestaForceSyntaxForLanguage.put(SYSTEM_VERILOGS, LanguageSyntax.VERILOG_1364_2001);
				return;
			}
			if (directiveString.equals("-sv05compat")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(SYSTEM_VERILOGS, LanguageSyntax.SYSTEMVERILOG_1800_2005);
				return;
			}
			if (directiveString.equals("-sv09compat")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(SYSTEM_VERILOGS, LanguageSyntax.SYSTEMVERILOG_1800_2009);
				return;
			}
			if (directiveString.equals("-sv12compat")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(SYSTEM_VERILOGS, LanguageSyntax.SYSTEMVERILOG_1800_2012);
				return;
			}
			if (directiveString.equals("-sv")) {
				fInvocationState.fQuestaSvFlagSpecified = true;
				return;
			}
			if (directiveString.startsWith("-svfilesuffix")) {
				String svExtensionsString = directiveString.substring("-svfilesuffix".length()).trim();
				if (!svExtensionsString.startsWith("=")) {
					reportProblem(REPORT_ERROR, "-svfilesuffix directive must be followed by =<ext1>[,<ext2>, ...]");
					return;
				}
				svExtensionsString = svExtensionsString.substring(1);

				// Empty entries from repeated commas are skipped, and a missing leading '.' is
				// added. For example "=sv,,.svh" maps ".sv" and ".svh".
				String[] svExtensions = svExtensionsString.split(",");
				for (String svExtension : svExtensions) {
					if ((svExtension != null) && (!svExtension.isEmpty())) {
						if (!svExtension.startsWith(".")) {
							svExtension = "." + svExtension;
						}

						fInvocationState.fExtensionSyntax.put(svExtension, LanguageSyntax.SYSTEMVERILOG_1800_2012);
					}
				}
			} else if (directiveString.startsWith("-L ")) {
				fInvocationState.fQuestaCompiledUvmLib = checkAndGetQuestaCompiledUvmLib(
						directiveString.substring("-L".length() + 1), token);
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_VCOM
				|| fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
			if (directiveString.equals("-87")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VHDLS, LanguageSyntax.VHDL_1076_1987);
				return;
			}
			if (directiveString.equals("-93")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VHDLS, LanguageSyntax.VHDL_1076_1993);
				return;
			}
			if (directiveString.equals("-2002")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VHDLS, LanguageSyntax.VHDL_1076_2002);
				return;
			}
			if (directiveString.equals("-2008")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VHDLS, LanguageSyntax.VHDL_1076_2008);
				return;
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
			if (directiveString.startsWith("-defaultHDLCompiler=")) {
				checkOncePerInvocation(directiveString);
				String defaultSyntaxName = directiveString.substring("-defaultHDLCompiler=".length()).trim();
				if ("vlog".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_2001;
				} else if ("vcom".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1987;
				} else {
					reportProblem(REPORT_ERROR, "Unknown language: " + defaultSyntaxName);
				}
				return;
			}
			Matcher qrunKwsetSpecifierMatcher = QRUN_KWSET_SPECIFIER_PATTERN.matcher(directiveString);
			if (qrunKwsetSpecifierMatcher.matches()) {
				ExtensionOperation operation = ExtensionOperation.ADD;
				// The first plain mapping for an extension group in an invocation replaces the
				// defaults. Later ones, and "+"-prefixed ones, add to them.
				if (qrunKwsetSpecifierMatcher.group(2) == null && !fInvocationState.fQuestaExtensionOverrides.contains(qrunKwsetSpecifierMatcher.group(3))) {
					fInvocationState.fQuestaExtensionOverrides.add(qrunKwsetSpecifierMatcher.group(3));
					operation = ExtensionOperation.OVERRIDE;
				}

				LanguageSyntax syntax = null;
				if ("vlog".equals(qrunKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VERILOG_1364_2001;
				}
				else if ("vcom".equals(qrunKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VHDL_1076_1987;
				}
				else {
					reportProblem(REPORT_ERROR, "Unknown extension mapping directive " + directiveString);
					return;
				}

				updateExtensionKeywordsetMap(operation, qrunKwsetSpecifierMatcher.group(3), ",", syntax);
				return;
			}
		}

		if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
			if (directiveString.startsWith("-defparam")) {
				String association = directiveString.substring("-defparam".length()).trim();
				int separatorIndex = association.indexOf('=');
				// The value may be empty, in which case it becomes "0". The path must contain '.'
				// and is always split on '.'.
				if ((separatorIndex <= 0) || (association.indexOf('.') == -1)) {
					reportProblem(REPORT_ERROR,
							"Directive -defparam should be followed by <path.to.param>=<value>");
					return;
				}
				String value = association.substring(separatorIndex + 1);
				if (value.isEmpty()) {
					value = "0";
				}

				String rawPath = association.substring(0, separatorIndex);
				ElementPath absolutePath = ElementPath.from(rawPath, ".");

				ParserPath parserPath = new ParserPath(dirTok.token.getFilename());
				ELBuildConfigOverriddenParameter overriddenParam = new ELBuildConfigOverriddenParameter(parserPath, ((BuildConfigToken) dirTok.token).getOffset() , value);
				fInvocationState.fBuildConfigOverriddenParameters.put(absolutePath, overriddenParam);
				return;
			}

			if (directiveString.startsWith("-default_ext")) {
				checkOncePerInvocation(directiveString);
				String defaultSyntaxName = directiveString.substring("-default_ext".length()).trim();
				if ("verilog".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_2001;
				} else if (Arrays.asList("vcnf", "systemverilog").contains(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
				} else if ("verilog95".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_1995;
				} else if (Arrays.asList("vhdl", "vhcfg").contains(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1987;
				} else if ("e".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.E_1647_2011;
				} else if ("vhdl-ams".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1_1999;
				} else if ("psl_vhdl".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_2008;
				} else if ("verilog-ams".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_AMS_23;
				} else if ("c".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.C;
				} else if ("cpp".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.C;
				} else if (Arrays.asList("psl_vlog", "psl_sc", "assembly", "o", "a", "so", "scs")
						.contains(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SKIP;
				} else {
					reportProblem(REPORT_ERROR, "Unknown language: " + defaultSyntaxName);
				}
				return;
			}

			Matcher iusKwsetSpecifierMatcher = IUS_KWSET_SPECIFIER_PATTERN.matcher(directiveString);
			if (!directiveString.startsWith("-libext") && iusKwsetSpecifierMatcher.matches()) {
				ExtensionOperation operation = ExtensionOperation.ADD;
				// An IUS mapping that uses the override form and is the first one for its language
				// replaces that language's extensions. Every other mapping adds.
				if (iusKwsetSpecifierMatcher.group(2) != null && iusKwsetSpecifierMatcher.group(3) == null && !fInvocationState.fIusExtensionOverrides.contains(iusKwsetSpecifierMatcher.group(1))) {
					fInvocationState.fIusExtensionOverrides.add(iusKwsetSpecifierMatcher.group(1));
					operation = ExtensionOperation.OVERRIDE;
				}

				LanguageSyntax syntax = null;
				if ("vlog".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VERILOG_1364_2001;
				} else if (Arrays.asList("vcfg", "sysv").contains(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.SYSTEMVERILOG_1800_2012;
				} else if ("vlog95".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VERILOG_1364_1995;
				} else if (Arrays.asList("vhdl", "vhcfg").contains(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VHDL_1076_1987;
				} else if ("e".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.E_1647_2011;
				} else if ("amsvhdl".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VHDL_1076_1_1999;
				} else if ("propvhdl".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VHDL_1076_2008;
				} else if ("amsvlog".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VERILOG_AMS_23;
				} else if ("c".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.C;
				} else if ("cc".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.C;
				} else if ("cpp".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.C;
				} else if ("cxx".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.C;
				} else if (Arrays.asList("propvlog", "propsc", "as", "o", "obj", "a", "dynlib", "spice")
						.contains(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.SKIP;
				} else {
					reportProblem(REPORT_ERROR, "Unknown extension mapping directive " + directiveString);
					return;
				}

				updateExtensionKeywordsetMap(operation, iusKwsetSpecifierMatcher.group(4), ",", syntax);
				return;
			}

			if (directiveString.equals("-sv")) {
				if ("-v1995".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VLOG))) {
					reportProblem(REPORT_WARNING,
							"-v95 or -v1995 already specified in this invocation, will be overridden");
				}
				fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "-sv");
				return;
			}
			if (directiveString.equals("+sv")) {
				if ("-v1995".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VLOG))) {
					reportProblem(REPORT_WARNING,
							"-v95 or -v1995 already specified in this invocation, will be overridden");
				}
				fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "+sv");
				return;
			}
			// -sv and +sv take precedence over -v1995. A Verilog 1995 request made after either of
			// them is ignored, and one made before them is overridden.
			if (directiveString.equals("-v1995") || directiveString.equals("-v95")) {
				if ("-sv".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VLOG))) {
					reportProblem(REPORT_WARNING,
							"-sv already specified in this invocation, this directive will be ignored");
				} else if ("+sv".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VLOG))) {
					reportProblem(REPORT_WARNING,
							"+sv already specified in this invocation, this directive will be ignored");
				} else {
					fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "-v1995");
				}
				return;
			}
			if (directiveString.equals("-v200x")) {
				if ("-ams".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VHDL))) {
					reportProblem(REPORT_WARNING,
							"-ams already specified in this invocation, this directive will be ignored");
				}
				if ("-v93".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VHDL))) {
					reportProblem(REPORT_WARNING,
							"-v93 already specified in this invocation, will be overridden");
				}
				reportProblem(REPORT_WARNING, "-v200x directive will enforce VHDL 1076-2008 syntax");
				fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VHDL, "-v200x");
				return;
			}
			if (directiveString.equals("-v93")) {
				if ("-ams".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VHDL))) {
					reportProblem(REPORT_WARNING,
							"-ams already specified in this invocation, this directive will be ignored");
				}
				// -v200x takes precedence over -v93 regardless of order.
				if ("-v200x".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VHDL))) {
					reportProblem(REPORT_WARNING,
							"-v200x already specified in this invocation, this directive will be ignored");
				} else {
					fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VHDL, "-v93");
				}
				return;
			}
			if (directiveString.equals("-ams")) {
				fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VHDL, "-ams");
				fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "-ams");
				return;
			}
			if (directiveString.equals("-svams_2019")) {
				fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "-svams_2019");
				return;
			}
			if (directiveString.startsWith("-snpath")) {
				String value = directiveString.substring("-snpath".length()).trim();
				warnEnvvarRedefinition("SPECMAN_PATH", value);
				// Repeated -snpath values are joined with ':' onto the existing definition, in
				// directive order.
				Definition specmanPathDefinition = fInvocationState.fDVTDefinedEnvVariablesMap.get("SPECMAN_PATH");
				if (specmanPathDefinition == null) {
					specmanPathDefinition = new Definition(value, token.getFilename(), token.getLine());
					fInvocationState.fDVTDefinedEnvVariablesMap.put("SPECMAN_PATH", specmanPathDefinition);
				} else {
					specmanPathDefinition.value += ":" + value;
				}
				return;
			}
			if (directiveString.startsWith("-sndefine")) {
				// (-sndefine <name>[=<value>])
				String macroDefinition = DVTStringUtil.unquote(directiveString.substring("-sndefine".length()).trim());
				// The name ends at '=' if one is present, otherwise at the first space. A split at
				// index 0 keeps the whole text as the name with no value.
				int splitIndex = macroDefinition.contains("=") ? macroDefinition.indexOf("=")
						: (macroDefinition.contains(" ") ? macroDefinition.indexOf(" ") : -1);

				String name = splitIndex > 0 && splitIndex < macroDefinition.length() ? macroDefinition.substring(0, splitIndex) : macroDefinition;
				String value = splitIndex > 0 && splitIndex < macroDefinition.length() ? macroDefinition.substring(splitIndex + 1, macroDefinition.length()).trim() : null;

				fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.DEFINE, name, value));
				return;
			}
		}

		if (directiveString.startsWith("+dvt_preprocess_translate_pragmas")) {
			HashSet<String> pragmas = new HashSet<>();
			String[] split = directiveString.substring("+dvt_preprocess_translate_pragmas".length()).split("\\+");
			for (String s : split) {
				if (s.length() == 0) {
					continue;
				}
				pragmas.add(s);
			}

			fInvocationState.fProperties
					.add(new BuildConfigProperty(BuildConfigProperty.ATTRIBUTE_HOLDER, null, null)
							.setAttribute("ATTRIBUTE_DVT_PREPROCESS_TRANSLATE_PRAGMAS", pragmas));
			return;
		}
		if (directiveString.equals("+librescan") || directiveString.equals("-librescan")) {
			fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.LIBRESCAN, null, null));
			return;
		}

		// Defines are detected on the text with system variables expanded. The path-style
		// expansion that follows replaces the stored directive text for all later handlers; when
		// it fails, the directive is dropped.
		String replacedSysVars = replaceSysVars(directiveString, true, false);
		if ((replacedSysVars != null) && isDefine(replacedSysVars)) {
			getDefinesFromString(replacedSysVars);
			return;
		}
		if ((directiveString = replaceSysVars(directiveString, false, false)) == null) {
			return;
		}
		dirTok.directive = directiveString;
		fResolvedDirective.setDirective(directiveString);
		if (directiveString.startsWith("+dvt_test+")) {
			fMakelibHandler.ignore(dirTok);
			fMakelibpostHandler.ignore(dirTok);
			getTopFiles(token, directiveString.substring("+dvt_test+".length()), null,
					ImmutableMap.of("ATTRIBUTE_TEST_FILE", ""));
			return;
		}
		if (isIncdir(directiveString)) {
			// +incdir+<path1>+<path2>+<path3>...
			String compilationRootConsideringMinusF = getCompilationRootConsideringMinusF();
			getIncdirsFromString(compilationRootConsideringMinusF, dirTok, 2);
			return;
		}
		if ((IUS_TOOLS.contains(fInvocationState.fToolCompat)
				|| DVT_TOOLS.contains(fInvocationState.fToolCompat))
				&& directiveString.startsWith("-pkgsearch")) {
			String libName = directiveString.substring("-pkgsearch".length()).trim();
			fInvocationState.fVlogIrunPkgSearches.add(libName);
			return;
		}
		if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
			if (directiveString.startsWith("-rnm_tech")) {
				fInvocationState.fIrunRnmTech = true;
				return;
			}
			if (directiveString.startsWith("-rnm_coerce")) {
				String value = directiveString.substring("-rnm_coerce".length()).trim();
				fInvocationState.fIrunRnmTech = !"none".equals(value);
				return;
			}
		}

		if ((VCS_TOOLS.contains(fInvocationState.fToolCompat)
				|| DVT_TOOLS.contains(fInvocationState.fToolCompat))
				&& directiveString.startsWith("-liblist ")) {
			String libNamesStr = directiveString.substring("-liblist ".length()).trim();
			String[] libNamesArr = libNamesStr.split("\\+");
			for (String libName : libNamesArr) {
				if (!libName.isEmpty()) {
					fInvocationState.fVlogLiblists.add(libName);
				}
			}
			return;
		}
		// qrun -reflib libraries are stored in the same liblist as the vlogan -liblist entries.
		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN && directiveString.startsWith("-reflib")) {
			String libNamesStr = directiveString.substring("-reflib".length()).trim();
			String[] libNamesArr = libNamesStr.split("\\+");
			for (String libName : libNamesArr) {
				if (!libName.isEmpty()) {
					fInvocationState.fVlogLiblists.add(libName);
				}
			}
			return;
		}
		if (directiveString.startsWith("-sv_root")) {
			String rootString = directiveString.substring("-sv_root".length()).trim();

			String rootPathString = getPathFromString(getCompilationRootConsideringMinusF(),
					rootString, PathType.DIR, false, true, REPORT_ERROR, token);
			fResolvedDirective.addFullPath(rootString, rootPathString);
			if (rootPathString == null) {
				return;
			}
			fInvocationState.fSvRootForSo = rootPathString;
			return;
		}
		if (directiveString.startsWith("-sv_liblist")) {
			String liblistString = directiveString.substring("-sv_liblist".length()).trim();
			// Shared libraries resolve against the -sv_root directory when one was given, and
			// otherwise against the -f relative root. "<name>.so" is tried before the bare name,
			// and finding only the bare name gives a warning instead of an error.
			String root = fInvocationState.fSvRootForSo != null
					? fInvocationState.fSvRootForSo
					: getCompilationRootConsideringMinusF();
			String liblistPathString = getPathFromString(root,
					liblistString, PathType.FILE, false, true, REPORT_ERROR, token);

			fResolvedDirective.addFullPath(liblistString, liblistPathString);
			if (liblistPathString == null) {
				return;
			}
			fInvocationState.fProperties
					.add(new BuildConfigProperty(BuildConfigProperty.ATTRIBUTE_HOLDER, liblistPathString).setAttribute("ATTRIBUTE_TOKEN", token));

			List<String> soNames = getSoNamesFromLiblist(liblistPathString);
			if (soNames == null) {
				return;
			}
			for (String soName : soNames) {
				String soPathString = getPathFromString(root, soName + ".so", PathType.FILE, false, true, REPORT_NONE, token);
				if (soPathString == null) {
					soPathString = getPathFromString(root, soName, PathType.FILE, false, true, REPORT_NONE, token);

					String message = "The specified location does not exist: "
							+ new File(root, soName + ".so").getAbsolutePath();
					if (soPathString == null) {
						reportProblem(REPORT_ERROR, message + "\n and neither: "
								+ new File(root, soName).getAbsolutePath());
						continue;
					}
					reportProblem(REPORT_WARNING, message + "\n but found: "
							+ new File(root, soName).getAbsolutePath());
				}

				StringBuilder directivePathNormalized = new StringBuilder("-sv_lib").append(" ").append(soPathString);
				if (fSimMode) {
					fSimUserArgs.add(directivePathNormalized.toString());
				}

				fInvocationState.fProperties
						.add(new BuildConfigProperty(BuildConfigProperty.PATH, soPathString).setAttribute("ATTRIBUTE_TOKEN", token)
								.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.SO));
			}
			return;
		}
		// In sim mode the DVTX toggles become properties and are passed on only in batch
		// run-command mode.
		if (fSimMode) {
			for (String dvtxDirective : XValueHolderFactory.DVTX_TOGGLES) {
				if (directiveString.equals(dvtxDirective)) {
					fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.DVT_CONFIG, dvtxDirective,
							String.valueOf(true)));

					if (fBatchRunCmdMode) {
						fSimUserArgs.add(directiveString);
					}
					return;
				}
			}
		}

		if (directiveString.startsWith("-sv_lib")) {
			String libString = directiveString.substring("-sv_lib".length()).trim();
			String root = fInvocationState.fSvRootForSo != null
					? fInvocationState.fSvRootForSo
					: getCompilationRootConsideringMinusF();
			String soPathString = getPathFromString(root,
					libString + ".so", PathType.FILE, false, true, REPORT_NONE, token);
			if (soPathString == null) {
				soPathString = getPathFromString(root, libString, PathType.FILE, false, true, REPORT_NONE, token);

				String message = "The specified location does not exist: " + new File(root, libString + ".so").getAbsolutePath();
				if (soPathString == null) {
					fResolvedDirective.addFullPath(libString, soPathString);
					reportProblem(REPORT_ERROR,
							message + "\n and neither: " + new File(root, libString).getAbsolutePath());
					return;
				}
				reportProblem(REPORT_WARNING,
						message + "\n but found: " + new File(root, libString).getAbsolutePath());
			}

			fResolvedDirective.addFullPath(libString, soPathString);
			if (fSimMode) {
				fSimUserArgs.add("-sv_lib " + soPathString);
			}

			fInvocationState.fProperties
					.add(new BuildConfigProperty(BuildConfigProperty.PATH, soPathString).setAttribute("ATTRIBUTE_TOKEN", token)
							.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.SO));
			return;
		}

		// --------------------------------------- LIBMAP ------------------------------------------------------

		if (directiveString.startsWith("-libmap")) {
			// -libmap <filespec mapping file>
			String substring = directiveString.substring("-libmap".length());
			// -libmap needs whitespace after it, so longer options starting with "-libmap" fall
			// through.
			if ((substring.length() > 0) && Character.isWhitespace(substring.charAt(0))) {
				String libmapPath = getPathFromString(getCompilationRootConsideringMinusF(),
						substring.trim(), PathType.FILE, false, true, REPORT_ERROR, token);
				fResolvedDirective.addFullPath(substring.trim(), libmapPath);
				if (libmapPath == null) {
					return;
				}
				fInvocationState.fProperties
						.add(new BuildConfigProperty(BuildConfigProperty.LIBMAP, libmapPath).setAttribute("ATTRIBUTE_TOKEN", token));
				return;
			}
		}

		// --------------------------------------- TIMESCALE ------------------------------------------------------

		if (directiveString.startsWith("-timescale")) {
			String configName = directiveString.substring("-timescale".length()).trim();

			if (configName.startsWith("=")) {
				configName = configName.substring(1);
			}
			BuildConfigProperty directive = new BuildConfigProperty(BuildConfigProperty.TIMESCALE, null, configName);
			directive.setAttribute("ATTRIBUTE_LINE", token.getLine());
			directive.setAttribute("ATTRIBUTE_FILE", token.getFilename());
			fInvocationState.fProperties.add(directive);
		}
		if (directiveString.startsWith("-override_timescale")) {
			String configName = directiveString.substring("-override_timescale".length()).trim();

			if (configName.startsWith("=")) {
				configName = configName.substring(1);
			}
			BuildConfigProperty directive = new BuildConfigProperty(BuildConfigProperty.OVERRIDE_TIMESCALE, null, configName);
			directive.setAttribute("ATTRIBUTE_LINE", token.getLine());
			directive.setAttribute("ATTRIBUTE_FILE", token.getFilename());
			fInvocationState.fProperties.add(directive);
		}

		// --------------------------------------- TOP ------------------------------------------------------

		if (directiveString.startsWith("-top")) {
			String[] configNames = directiveString.substring("-top".length()).trim().split("\\+");
			for (String configName : configNames) {
				if (!configName.isEmpty()) {
					BuildConfigProperty directive = new BuildConfigProperty(BuildConfigProperty.ELAB_TOP, null, configName);
					directive.setAttribute("ATTRIBUTE_LINE", token.getLine());
					directive.setAttribute("ATTRIBUTE_FILE", token.getFilename());
					fInvocationState.fProperties.add(directive);
				}
			}
			return;
		}
		if (directiveString.startsWith("+nctop")) {
			parseXmNcTop("+nctop", token, directiveString);
			return;
		}
		if (directiveString.startsWith("+xmtop")) {
			parseXmNcTop("+xmtop", token, directiveString);
			return;
		}
		if (directiveString.startsWith("+dvt_e_vtop+")) {
			final String[] configNames = directiveString.substring("+dvt_e_vtop+".length()).trim()
					.split("\\+");
			for (final String configName : configNames) {
				if (!configName.isEmpty()) {
					BuildConfigProperty directive = new BuildConfigProperty(BuildConfigProperty.VERIFICATION_TOP, null, configName);
					directive.setAttribute("ATTRIBUTE_LINE", token.getLine());
					directive.setAttribute("ATTRIBUTE_FILE", token.getFilename());
					fInvocationState.fProperties.add(directive);
				}
			}
			return;
		}
		if (isLibExt(directiveString)) {
			getLibExtsFromString(directiveString);
			return;
		}

		String directive = null;
		// "-w" counts as a work library only for the VHDL analyzer, since other tools have
		// different options starting with "-w".
		if (directiveString.startsWith("-work")) {
			directive = "-work";
		} else if (directiveString.startsWith("-w")
				&& fInvocationState.fToolCompat == ToolCompat.VCS_VHDLAN) {
			directive = "-w";
		}
		if (directive != null) {
			fInvocationState.fMinusWorkSpecifications.add(
					new MinusWorkSpecification(directive, directiveString.substring(directive.length()).trim(), token));
			return;
		}

		if (directiveString.startsWith("+lib_read+")) {
			getLibraryPath(directiveString);
			return;
		}
		if (directiveString.startsWith("+pre_incr_build_cmd+")) {
			fInvocationState.fProperties
					.add(new BuildConfigProperty(BuildConfigProperty.INCRBUILD, null,
							directiveString.substring("+pre_incr_build_cmd+".length())));
			return;
		}
		// Any remaining '+' directive, except +dvt_include_build+, ends here. Unknown "+dvt"
		// directives are always reported, others only when unknown-directive warnings are on.
		if ((directiveString.startsWith("+"))
				&& !directiveString.startsWith("+dvt_include_build+")) {
			if (directiveString.startsWith("+dvt") || fInvocationState.fEnableUnknownDirectiveWarnings) {
				reportProblem(REPORT_WARNING, "Unknown directive: " + directiveString);
			}
			if (fSimMode && !fSimUserArgs.contains(directiveString)) {
				fSimUserArgs.add(directiveString);
			}
			return;
		}

		if (isLibDir(directiveString)) {
			// Under IUS inside an -f file, the -f root is tried and then the compilation root,
			// silently. A warning is given only when both fail.
			if (IUS_TOOLS.contains(fInvocationState.fToolCompat) && hasMinusFCompilationRoot()) {
				/*
				 * if we are in -f case, search -libdir first relative to -f's location, then
				 * relative to manually set compilation root
				 */
				if (!getLibDirsFromString(getCompilationRootConsideringMinusF(), dirTok, 0)
						&& !getLibDirsFromString(getCompilationRoot(), dirTok, 0)) {
					reportProblem(REPORT_WARNING,
							"Unable to solve '" + directiveString + "'. " + "Tried '"
									+ getCompilationRootConsideringMinusF() + "' " + "and '"
									+ getCompilationRoot() + "'.");
				}
			} else {
				getLibDirsFromString(getCompilationRootConsideringMinusF(), dirTok, 2);
			}
			return;
		}
		if (isLibFile(directiveString)) {
			if (IUS_TOOLS.contains(fInvocationState.fToolCompat) && hasMinusFCompilationRoot()) {
				/*
				 * if we are in -f case, search -libfile first relative to -f's location, then
				 * relative to manually set compilation root
				 */
				if (!getLibFilesFromString(getCompilationRootConsideringMinusF(), dirTok, 0)
						&& !getLibFilesFromString(getCompilationRoot(), dirTok, 0)) {
					reportProblem(REPORT_WARNING,
							"Unable to solve '" + directiveString + "'. " + "Tried '"
									+ getCompilationRootConsideringMinusF() + "' " + "and '"
									+ getCompilationRoot() + "'.");
				}
			} else {
				getLibFilesFromString(getCompilationRootConsideringMinusF(), dirTok, 2);
			}
			return;
		}

		CommandFileCall cmdFileCall = getCommandFileCall(directiveString, token);
		if ((cmdFileCall != null) && cmdFileCall.isCompatible()) {
			fMakelibHandler.ignore(dirTok);
			fMakelibpostHandler.ignore(dirTok);

			String cmdFilePath = null;
			// SVR resolves command files with its own path rules. A -f there also records the
			// file's directory in fDashfPaths, once per directory.
			if (fInvocationState.fToolCompat == ToolCompat.SVR) {
				cmdFilePath = getSVRPathFromString(
						getCompilationRootConsideringMinusF(),
						cmdFileCall.path,
						PathType.FILE, false, true, REPORT_ERROR,
						token);

				if ((cmdFilePath != null) && "-f".equals(cmdFileCall.recur)) {
					String newPath = new File(cmdFilePath).getParent();
					if ((newPath != null)
							&& !fInvocationState.fDashfPaths.contains(newPath)) {
						fInvocationState.fDashfPaths.add(newPath);
					}
				}
			} else {
				// For IUS tools and qrun, a nested -f (any enclosing file with a parent set) is
				// resolved against the plain compilation root first. When that fails it falls back
				// to the -f relative root below.
				if ((IUS_TOOLS.contains(fInvocationState.fToolCompat)
						|| (fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN))
						&& "-f".equals(cmdFileCall.recur)) {
					// nested -f files are resolved relative to the compilation root
					for (PathLine prev : fPathStack) {
						if (prev.fFileParent != null) {
							cmdFilePath = getPathFromString(getCompilationRoot(),
									cmdFileCall.path, PathType.FILE, false, true, REPORT_ERROR, true, token);
							break;
						}
					}
				}
			}

			if (cmdFilePath == null) {
				cmdFilePath = getPathFromString(getCompilationRootConsideringMinusF(),
						cmdFileCall.path,
						PathType.FILE, false, true, REPORT_ERROR, true, token);
			}

			fResolvedDirective.addFullPath(cmdFileCall.path, cmdFilePath);

			if (cmdFilePath == null) {
				return;
			}
			// The substitute file is applied after resolution and the empty check, so the
			// duplicate and recursion checks see the substituted path.
			cmdFilePath = getFileSubstitute(cmdFilePath);
			// Duplicates are keyed by canonical path, so the same file reached through different
			// relative paths or links counts once. A failure to canonicalize is only logged, and
			// the file is still parsed.
			try {
				String cannonicCmdFilePath = new File(cmdFilePath).getCanonicalPath();
				if (!fInvocationState.fCommandFiles.containsKey(cannonicCmdFilePath)) {
					fInvocationState.fCommandFiles.put(cannonicCmdFilePath, cmdFileCall);
				} else {
					boolean skip = fInvocationState.fDVTConfigsProperty.hasAttribute(
							IBuildConfigParserConstants.Directive.SKIP_DUPLICATE_F_FILE.toString());
					CommandFileCall duplicatedCmdFileCall = fInvocationState.fCommandFiles
							.get(cannonicCmdFilePath);
					String pattern = (skip ? "Skipping argument" : "Argument")
							+ " file {0} already specified at line {1} in file {2}";

					reportProblem(REPORT_WARNING,
							MessageFormat.format(pattern,
									duplicatedCmdFileCall.path,
									duplicatedCmdFileCall.token.getLine(),
									duplicatedCmdFileCall.token.getFilename()),
							token.getFilename(), token.getLine());
					// When SKIP_DUPLICATE_F_FILE is set, a repeated argument file is dropped after
					// the warning. Otherwise it is parsed again.
					if (skip) {
						return;
					}
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			// The check uses the resolved path, not the canonical one. A file already on the
			// current chain of command files is rejected before recursing into it again.
			for (PathLine pathLine : fPathStack) {
				if (pathLine.fPath.equals(cmdFilePath)) {
					reportProblem(REPORT_ERROR, "Infinite Recursion Detected");
					return;
				}
			}
			// The "+dvt_include_config+" label is used only for a top-level command file reached
			// while an include config is being generated, and never for AUTO_GLUE invocations.
			boolean generating = fIncludeConfigHandler.isGenerating() && fPathStack.size() == 1 && fInvocationState.fKind != InvocationKind.AUTO_GLUE;

			BuildConfigProperty cmdFileCallProperty = null;
			cmdFileCallProperty = new BuildConfigProperty(BuildConfigProperty.CMD_FILE_CALL, cmdFilePath).setAttribute("ATTRIBUTE_TOKEN", token)
					.setAttribute("ATTRIBUTE_CMD_FILE_CALL_DIRECTIVE",
							generating ? "+dvt_include_config+" : cmdFileCall.recur)
					.setAttribute("ATTRIBUTE_CALL_DEPTH", fPathStack.size());

			fInvocationState.fProperties.add(cmdFileCallProperty);

			// Glue invocations point the property at the init token and at the auto-config or
			// simlog file, so navigation leads to the user-facing source rather than the generated
			// one.
			if (fInvocationState.fKind == InvocationKind.AUTO_GLUE) {
				cmdFileCallProperty
						.setAttribute("ATTRIBUTE_TOKEN", fInvocationState.fDvtInit.token);
				cmdFileCallProperty.setValue(fInvocationState.fACParameters.autoConfigFile);
			}

			if (fInvocationState.fKind == InvocationKind.FROM_SIMLOG_GLUE) {
				cmdFileCallProperty
						.setAttribute("ATTRIBUTE_TOKEN", fInvocationState.fDvtInit.token);
				cmdFileCallProperty.setValue(fInvocationState.fSimLogParameters.simLogBuildConfigFile);
			}

			String newRelativeToPath = null;

			// The relative root for the nested file depends on the directive and the tool.
			// +dvt_include_build+ uses the included project's directory; -F (and -svr/-psf/-f
			// under SVR) uses the file's own directory. IUS -f under another file falls back to
			// the compilation root, and the user is warned.
			if (cmdFileCall.recur.equals("+dvt_include_build+")) {
				newRelativeToPath = Utils
						.getProjectDirectoryPathFromBuildConfigPath(cmdFilePath);
			} else {
				if (fInvocationState.fToolCompat == ToolCompat.SVR) {
					if (cmdFileCall.recur.equals("-svr") || cmdFileCall.recur.equals("-psf")
							|| cmdFileCall.recur.equals("-f")) {
						newRelativeToPath = Utils.getFileDirectoryPath(cmdFilePath);
					}
				} else if (DVT_TOOLS.contains(fInvocationState.fToolCompat)
						|| VCS_TOOLS.contains(fInvocationState.fToolCompat)
						|| QUESTA_TOOLS.contains(fInvocationState.fToolCompat)) {
					if (cmdFileCall.recur.equals("-F")) {
						newRelativeToPath = Utils.getFileDirectoryPath(cmdFilePath);
					}
				} else if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
					if (cmdFileCall.recur.equals("-F")) {
						newRelativeToPath = Utils.getFileDirectoryPath(cmdFilePath);
					} else if (cmdFileCall.recur.equals("-f")) {
						// Only the first enclosing file with a parent triggers the warning, and
						// the loop stops there.
						for (PathLine prev : fPathStack) {
							if (prev.fFileParent != null) {
								reportProblem(REPORT_WARNING,
										"The arguments from " + directiveString
												+ " will be processed as relative to the compilation"
												+ " root. They will not be taken relative to the parent "
												+ prev.fCommandFileCall.recur + " file ("
												+ prev.fFileParent + ").");

								newRelativeToPath = getCompilationRoot();
								break;
							}
						}
					}
				}
			}

			// The parsing stopwatch is paused while the nested file is parsed and restarted
			// afterwards, so time is not counted twice across recursion levels.
			StopWatch.get(bmTag("[BUILD CONFIG] parsing ")).stop();
			// Both roots are saved before the nested parse, because the nested file may overwrite
			// them with its own compilation root directives.
			String compilationRootBefore = fInvocationState.fCompilationRoot;
			String compilationRootConsideringMinusFToRestore = fInvocationState.fCompilationRootConsideringMinusF;

			if (newRelativeToPath != null) {
				fInvocationState.fCompilationRootConsideringMinusF = newRelativeToPath;
			}

			// The open makelib blocks get the new relative root too, so paths inside them resolve
			// the same way as in the nested file.
			MakelibHandler.Makelib currentMakelibpost = fMakelibpostHandler.getCurrentMakelib();
			if (currentMakelibpost != null) {
				currentMakelibpost.updateCompilationRootConsideringMinusF(newRelativeToPath);
			}
			MakelibHandler.Makelib currentMakelib = fMakelibHandler.getCurrentMakelib();
			if (currentMakelib != null) {
				currentMakelib.updateCompilationRootConsideringMinusF(newRelativeToPath);
			}

			// The path stack is pushed before recursing so that nested calls can detect recursion
			// and see their parent's relative root. It is popped right after the recursive parse
			// returns.
			fPathStack.push(new PathLine(cmdFilePath, newRelativeToPath,
					token.getLine(), cmdFileCall));
			getPropertiesRecursively(cmdFilePath);

			PathLine pathLine = null;
			// The stack is checked for emptiness before popping, so an unbalanced stack skips
			// attaching comment lines instead of throwing.
			if (!fPathStack.isEmpty()) {
				pathLine = fPathStack.pop();
			}
			if (pathLine != null) {
				cmdFileCallProperty
						.setAttribute("ATTRIBUTE_COMMENT_LINES_LIST", pathLine.commentLines);
			}

			// An included build restores both roots, so a compilation root set inside it never
			// leaks back to the including file.
			if (cmdFileCall.recur.equals("+dvt_include_build+")) {
				// the included build restores both compilation roots
				fInvocationState.fCompilationRootConsideringMinusF = compilationRootConsideringMinusFToRestore;
				fInvocationState.fCompilationRoot = compilationRootBefore;
			} else {
				// A nested file that changed the compilation root makes that new root the base for
				// relative paths; otherwise the caller's -f relative root comes back unchanged.
				if (compilationRootBefore.equals(fInvocationState.fCompilationRoot)) {
					fInvocationState.fCompilationRootConsideringMinusF = compilationRootConsideringMinusFToRestore;
				} else {
					fInvocationState.fCompilationRootConsideringMinusF = fInvocationState.fCompilationRoot;
				}
			}

			StopWatch.get(bmTag("[BUILD CONFIG] parsing ")).start();
			return;
		}

		if (((fInvocationState.fToolCompat == ToolCompat.IUS_IRUN)
				|| (fInvocationState.fToolCompat == ToolCompat.XCELIUM_XRUN))
				&& directiveString.startsWith("-propfile")) {
			Matcher matcher = IUS_PROPFILE_SPECIFIER_PATTERN.matcher(directiveString);
			if (matcher.matches()) {
				// For -propfile, vlog maps to SystemVerilog 2012, vhdl to VHDL 2008 and sc to C.
				// Other kinds fall through.
				LanguageSyntax syntax = "vlog".equals(matcher.group(1))
						? LanguageSyntax.SYSTEMVERILOG_1800_2012
						: "vhdl".equals(matcher.group(1)) ? LanguageSyntax.VHDL_1076_2008
								: "sc".equals(matcher.group(1)) ? LanguageSyntax.C : null;
				if (syntax != null) {
					getTopFiles(token, matcher.group(2), syntax, null);
					return;
				}
			}
		}
		if (IUS_TOOLS.contains(fInvocationState.fToolCompat)
				&& directiveString.startsWith("-amscompilefile")) {
			// -amscompilefile "file:<file_path>[ file:<file_path> ... ][ library:<library_name>]"
			Matcher matcher = IUS_AMSCOMPILEFILE_SPECIFIER_PATTERN.matcher(directiveString);
			if (!matcher.find()) {
				reportProblem(REPORT_ERROR, "Unrecognized format for " + directiveString
						+ " expecting -amscompilefile \"file:<file_path>[ ...]\"");
				return;
			}

			String file = matcher.group(1);
			if (file == null || file.isEmpty()) {
				reportProblem(REPORT_ERROR, "Unrecognized format for " + directiveString
						+ " expecting -amscompilefile \"file:<file_path>[ ...]\"");
				return;
			}
			// A library makes the file compile outside the current makelib blocks, tagged with
			// that library.
			String library = matcher.group(3);
			if (library == null || library.isEmpty()) {
				getTopFiles(token, file, null, null);
			} else {
				fMakelibHandler.ignore(dirTok);
				fMakelibpostHandler.ignore(dirTok);
				getTopFiles(token, file, null, ImmutableMap.of("ATTRIBUTE_AMSCOMPILEFILE_LIB", library));
			}
			return;
		}
		if (((fInvocationState.fToolCompat == ToolCompat.IUS_IRUN)
				|| (fInvocationState.fToolCompat == ToolCompat.XCELIUM_XRUN))
				&& directiveString.startsWith("-snload")) {

			getTopFiles(token, directiveString.substring("-snload".length()).trim(),
					LanguageSyntax.E_1647_2011, null);
			return;
		}

		getUpfInfo(token, directiveString);

		String prefixDirective = null;
		if ((prefixDirective = computePrefixDirective("-I", directiveString)) != null) {
			String incdir = getPathFromString(getCompilationRootConsideringMinusF(),
					prefixDirective, PathType.DIR, false, true, REPORT_WARNING, token);
			fResolvedDirective.addFullPath(prefixDirective, incdir);
			if (incdir == null) {
				return;
			}
			fInvocationState.fCflags.incdirs.add(incdir);
			return;
		}
		if ((prefixDirective = computePrefixDirective("-D", directiveString)) != null) {
			int indexOfEq = prefixDirective.indexOf('=');
			if (indexOfEq == -1) {
				fInvocationState.fCflags.defines.put(prefixDirective, null);
			} else {
				fInvocationState.fCflags.defines.put(prefixDirective.substring(0, indexOfEq),
						prefixDirective.substring(indexOfEq + 1));
			}
			return;
		}
		// A -l argument that the current tool treats as its own option is not taken as a link
		// library.
		if (directiveString.startsWith("-l")) {
			List<String> args = MINUS_L_TOOL_ARGS.get(fInvocationState.fToolCompat);
			if (((args == null) || !args.contains(directiveString))
					&& (prefixDirective = computePrefixDirective("-l", directiveString)) != null) {
				fInvocationState.fCflags.libs.add(prefixDirective);
				return;
			}
		}
		if ((prefixDirective = computePrefixDirective("-L", directiveString)) != null) {
			// -L library directories are used only for DVT, GCC and IUS tools, and ignored for the
			// rest.
			if (!((fInvocationState.fToolCompat == ToolCompat.DVT)
					|| (fInvocationState.fToolCompat == ToolCompat.GCC)
					|| (IBuildConfigParserConstants.IUS_TOOLS
							.contains(fInvocationState.fToolCompat)))) {
				return;
			}
			String libdir = getPathFromString(getCompilationRootConsideringMinusF(),
					prefixDirective, PathType.DIR, false, true, REPORT_WARNING, token);

			fResolvedDirective.addFullPath(prefixDirective, libdir);
			if (libdir == null) {
				return;
			}
			fInvocationState.fCflags.libdirs.add(libdir);
			return;
		}
		if (directiveString.startsWith("-imacros")) {
			String imacros = getPathFromString(getCompilationRootConsideringMinusF(),
					directiveString.substring("-imacros".length() + 1), PathType.FILE,
					false, true, REPORT_WARNING, token);

			fResolvedDirective.addFullPath(
					directiveString.substring("-imacros".length() + 1), imacros);

			if (imacros != null) {
				fInvocationState.fCflags.imacros.add(imacros);
			}
			return;
		}
		if (directiveString.startsWith("-include")) {
			String include = getPathFromString(getCompilationRootConsideringMinusF(),
					directiveString.substring("-imacros".length() + 1), PathType.FILE,
					false, true, REPORT_WARNING, token);

			fResolvedDirective.addFullPath(
					directiveString.substring("-imacros".length() + 1), include);

			if (include != null) {
				fInvocationState.fCflags.includes.add(include);
			}
			return;
		}
		if (directiveString.startsWith("-csv")) {
			String csvFileName = directiveString.substring("-csv".length() + 1);
			csvFileName = csvFileName.trim();
			if (csvFileName.length() > 1 && csvFileName.startsWith("\"")
					&& csvFileName.endsWith("\"")) {
				csvFileName = csvFileName.substring(1, csvFileName.length() - 1);
			}
			// <file>::<sheet> selects a sheet of the file
			String csvSheetName = null;
			int indexof = csvFileName.indexOf("::");
			if (indexof != -1) {
				csvSheetName = csvFileName.substring(indexof + 2);
				csvFileName = csvFileName.substring(0, indexof);
			}

			String initCsvFileName = directiveString.substring("-csv".length() + 1).trim();
			csvFileName = getPathFromString(getCompilationRootConsideringMinusF(),
					csvFileName, PathType.FILE, false, true, REPORT_ERROR, token);

			fResolvedDirective.addFullPath(initCsvFileName, csvFileName);
			if (csvFileName == null) {
				return;
			}
			BuildConfigProperty topFileProperty = new BuildConfigProperty(BuildConfigProperty.PATH, csvFileName)
					.setAttribute("ATTRIBUTE_TOKEN", token)
					.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.PSS)
					.setAttribute("ATTRIBUTE_CSV_SHEET", csvSheetName);
			fInvocationState.fProperties.add(topFileProperty);
			return;
		}
		// -ccflags, -cflags and -ccargs are matched without regard to case. Their text is parsed
		// again as directives, and problems are not sent to the log.
		if (directiveString.toLowerCase().startsWith("-ccflags")) {
			ReparseArgs reparseArgs=new ReparseArgs(token.getFilename(),token, "[inside -ccflags] ",false);
			getPropertiesRecursively(directiveString.substring("-ccflags".length()),reparseArgs);
		} else if (directiveString.toLowerCase().startsWith("-cflags")) {
			ReparseArgs reparseArgs=new ReparseArgs(token.getFilename(),token, "[inside -cflags] ",false);
			getPropertiesRecursively(directiveString.substring("-cflags".length()),reparseArgs);
		} else if (directiveString.toLowerCase().startsWith("-ccargs")) {
			ReparseArgs reparseArgs=new ReparseArgs(token.getFilename(),token, "[inside -ccargs] ",false);
			getPropertiesRecursively(directiveString.substring("-ccargs".length()),reparseArgs);
		}
		// Leftover '-' options are never treated as files.
		if (directiveString.startsWith("-")) {
			if (fInvocationState.fEnableUnknownDirectiveWarnings) {
				reportProblem(REPORT_WARNING, "Unknown directive: " + directiveString);
			}
			return;
		}
		// Any other text is a source file. It is excluded from makelib blocks and added as a top
		// file with the syntax taken from its extension.
		fMakelibHandler.ignore(dirTok);
		fMakelibpostHandler.ignore(dirTok);

		getTopFiles(token, directiveString, null, null);
	}

	/**
	 * Returns the substitute mapped to the canonical form of filePath, or filePath itself when
	 * there is no mapping; null input gives null.
	 */
	private String getFileSubstitute(final String filePath) {
		if (filePath == null)
			return null;
		String result = null;
		if (fFileSubstitutes != null && !fFileSubstitutes.isEmpty())
			result = fFileSubstitutes.get(Utils.canonicPath(filePath));
		if (result == null)
			result = filePath;
		return result;
    }

    public Set<String> getfSimUserArgs() {
        return fSimUserArgs;
    }

    public void cleanfSimUserArgs() {
        fSimUserArgs.clear();
    }

    /**
     * Expects upArgs to be topSpecifier followed by "+<config_name>" with a non-empty name, e.g.
     * "-top+cfg" gives the config "cfg"; a bare "+" is reported as a problem.
     */
    private void parseXmNcTop(final String topSpecifier, final Token parentToken, final String upArgs) {
        String config_name = upArgs.substring (topSpecifier.length()).trim();
        if (config_name.length() >= 2 && config_name.startsWith("+")) {
            config_name = config_name.substring (1);
            BuildConfigProperty prop = new BuildConfigProperty (15, null, config_name);
            prop.setAttribute("ATTRIBUTE_LINE",     parentToken.getLine());
            prop.setAttribute("ATTRIBUTE_FILE",     parentToken.getFilename());
            fInvocationState.fProperties.add(prop);
        } else {
            reportProblem(REPORT_ERROR, "Invalid config name specification, must be " + topSpecifier + "+<config_name>");
        }
    }

    /**
     * Collects the trimmed, non-empty lines of the list file that do not start with '#'. A read
     * failure is only logged, and whatever was read up to that point is returned.
     */
    private List<String> getSoNamesFromLiblist(final String liblistPathString) {
        final List<String> result = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(new File(liblistPathString)));) {
            String line = null;
            while ((line = br.readLine()) != null) {
                if (!line.trim().startsWith("#") && !line.trim().isEmpty()) {
                    result.add(line.trim());
                }
            }
        } catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
        }
        return result;
    }

    private void getUpfInfo (final Token parentToken, final String upfArgs) {
		int upfArgLength = -1;
		boolean isCPF = false;
		switch (fInvocationState.fToolCompat) {
		case VCS_VLOGAN:
		case VCS_VHDLAN:
			if (upfArgs.startsWith("-upf")) {
				// The extra 1 skips the separator after the option, e.g. "-upf top.upf" gives
				// length 5 and the path starts at "top.upf".
				upfArgLength = "-upf".length() + 1;
			}
			break;
		case IUS_IRUN:
		case XCELIUM_XRUN:
			if (upfArgs.startsWith("-lps_1801")) {
				upfArgLength = "-lps_1801".length() + 1;
			}
			else if (upfArgs.startsWith("-lps_cpf")) {
				upfArgLength = "-lps_cpf".length() + 1;
				isCPF = true;
			}
			break;
		case QUESTA_VLOG:
		case QUESTA_VCOM:
		case QUESTA_QRUN:
			if (upfArgs.startsWith("-pa_upf")) {
				// -pa_upf file
				upfArgLength = "-pa_upf".length() + 1;
			}
			break;
		default:
			break;
		}
		// Only the tool-specific option names above are recognized; any other text, or an unknown
		// tool compat mode, leaves upfArgLength at -1 and the argument is ignored.
		if (upfArgLength <= 0) {
			return; // unknown UPF argument format so we do nothing
		}

		final String aFile = getCompilationRootConsideringMinusF();
		// The path is resolved against the compilation root that honors -f nesting, not the plain
		// compilation root.
		final String aPathString = getPathFromString(aFile, upfArgs.substring(upfArgLength), PathType.FILE, false, true, REPORT_ERROR, parentToken);
		fResolvedDirective.addFullPath(upfArgs.substring(upfArgLength), aPathString);
		fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.POWER_FORMAT_FILE, aPathString).setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) parentToken));
		// At most one power format file is kept per invocation.
		if (fInvocationState.fPowerFormatBCInfo != null && fInvocationState.fPowerFormatBCInfo.getPowerFormatFilePath() != null) {
			reportProblem(REPORT_WARNING, "Power Format file '" + fInvocationState.fPowerFormatBCInfo.getPowerFormatFilePath() + "' already specified.");
			// Throwing ContinueParsingException here skips the rest of this directive's handling,
			// so a second power format file is reported and dropped and the first one stays in
			// effect.
			throw new ContinueParsingException();
		}

		fInvocationState.fPowerFormatBCInfo = new DVTPowerFormatBCInfo(aPathString, isCPF ? DVTPowerFormatKind.CPF : DVTPowerFormatKind.UPF);
		// Every recognized UPF/CPF argument ends by throwing ContinueParsingException; callers
		// must catch it and go on with the next directive rather than treat it as a failure.
		throw new ContinueParsingException();
	}

    /**
     * The package file is looked up under the predefined upf_std_defs directory, in a subdirectory
     * named by the configured UPF standard version. Nothing is added if that directory or the
     * resolved path cannot be determined.
     */
    private void addUpfPackageFile (final String packageFileName, final LanguageSyntax langSyntax, final BuildConfigToken parentToken) {
		final String version = (String) BuildConfigManager.getDVTConfig(fProject, new DummyInvocation(fInvocationState), Directive.UPF_STD_DEFS);

		final String upfPackageDefaultDirectory = replaceSysVars("$DVT_PREDEFINED_PROJECTS/libs/upf_std_defs", false,
				false);

		if (upfPackageDefaultDirectory == null)
			return;

		final String fileName = org.eclipse.core.runtime.Path.fromOSString(upfPackageDefaultDirectory).append(version).append(packageFileName).toOSString();
		String relDir = getPathFromString(null, fileName, PathType.FILE, false, true, REPORT_ERROR, parentToken);
		if (relDir == null) {
			return;
		}
		
		fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.PATH, relDir).setAttribute("ATTRIBUTE_TOKEN", parentToken)
				.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", langSyntax));
	}

    private boolean hasMinusFCompilationRoot() {
    	// True when the root that honors -f nesting differs from the plain compilation root.
    	return !fInvocationState.fCompilationRoot.equals(fInvocationState.fCompilationRootConsideringMinusF);
    }
    /**
     * Returns the argument that follows prefix, or null when there is none. For prefix "-x", "-x
     * foo bar" gives "foo bar" and "-xfoo" gives "foo". Content equal to prefix gives null. A
     * glued form like "-xfoo" is rejected when the prefix is known to take separate arguments,
     * either built in or user specified.
     */
    private String computePrefixDirective(final String prefix, final String content) {
		if (content.startsWith(prefix)) {
			if (content.length() == prefix.length()) {
				return null;
			}
			if (content.charAt(prefix.length()) == ' ') {
				return content.substring(prefix.length() + 1);
			}
			else if (content.indexOf(' ') == -1) {
				if (MinusArgsCompatiblity.contains(prefix) || fUserSpecifiedDirectiveNofArgs.containsKey(prefix)) {
					return null;
				}
				return content.substring(prefix.length());
			}
		}
		return null;
	}

    /**
     * Classifies a +dvt_init family directive. Problems are returned in errorMessage rather than
     * thrown, and the flags stay false for text that is not recognized.
     */
    private DvtInit getDvtInit(final String line) {
		final DvtInit result = new DvtInit();
		if (line.equals("+dvt_prepend_init")) {
			result.isPrependInit = true;
		} else if (line.startsWith("+dvt_include_config+")) {
			result.isIncludeConfig = true;
		} else {
			Matcher m = DVT_INIT_PATTERN.matcher(line);
			if (!m.matches()) {
				result.errorMessage = "Unrecognized +dvt_init directive, should be one of:"
						+ "+dvt_init[+<compat_mode>], +dvt_init_auto[+<compat_mode>], +dvt_init_from_simlog[+<compat_mode>]+<simulator_log_file>, +dvt_init_xilinx+<lib1>+<lib2>+..., +dvt_init_altera+<lib1>+<lib2>+..., +dvt_init_questa_libs+<lib1>+<lib2>+..., "
						+ "+dvt_init_uvvm, +dvt_init_uvvm_vvc or +dvt_init_osvvm";
				return result;
			}
			if ("_auto".equals(m.group(1))) {
				result.isAuto = true;
			}
			else if ("_from_simlog".equals(m.group(1))) {
				result.isFromSimLog = true;
			}
			else if ("_xilinx".equals(m.group(1))) {
				result.isXilinx = true;
			}
			else if ("_questa_libs".equals(m.group(1))) {
				result.isQuesta = true;
			}
			else if ("_altera".equals(m.group(1))) {
				result.isAltera = true;
			}
			else if ("_uvvm".equals(m.group(1))) {
				result.isUvvm = true;
			}
			else if ("_uvvm_vvc".equals(m.group(1))) {
				result.isUvvmVvc = true;
			}
			else if ("_osvvm".equals(m.group(1))) {
				result.isOsvvm = true;
			}
			else if ("_precompiled_db_load".equals(m.group(1))) {
				result.isPrecompiledDbLoad = true;
			}
			final String tmpArg = m.group(2);
			if (result.isXilinx) {
				try {
					result.xilinxLibs = new LinkedHashSet<>();
					// Library names are matched case-insensitively by upper-casing before valueOf.
					// Any unknown name, or a missing argument (null tmpArg), fails the whole list
					// and sets the error message.
					for (String xLib : tmpArg.toUpperCase().split("\\+")) {
						result.xilinxLibs.add(XilinxLibName.valueOf(xLib));
					}
				} catch (Exception e) {
					result.errorMessage = "+dvt_init_xilinx directive should be followed by a + separated list of "
							+ DVTStringUtil.join(XilinxLibName.values(), ", ");
				}
			} else if (result.isQuesta) {
				try {
					result.questaLibs = new LinkedHashSet<>();
					for (String xLib : tmpArg.toUpperCase().split("\\+")) {
						result.questaLibs.add(QuestaLibName.valueOf(xLib));
					}
				} catch (Exception e) {
					result.errorMessage = "+dvt_init_questa_libs directive should be followed by a + separated list of "
							+ DVTStringUtil.join(QuestaLibName.values(), ", ");
				}
			} else if (result.isAltera) {
				try {
					result.alteraLibs = new LinkedHashSet<>();
					for (String xLib : tmpArg.toUpperCase().split("\\+")) {
						result.alteraLibs.add(AlteraLibName.valueOf(xLib));
					}
				} catch (Exception e) {
					result.errorMessage = "+dvt_init_altera directive should be followed by a + separated list of "
							+ DVTStringUtil.join(AlteraLibName.values(), ", ");
				}
			} else if (result.isFromSimLog) {
				// The argument is either "<log>" or "<compat>+<log>". A single token that parses
				// as a compat mode means the log file is missing.
				if (tmpArg != null && !tmpArg.isEmpty()) {
					String[] split = tmpArg.split("\\+");
					result.toolCompat = ToolCompat.from(split[0]);
					if (split.length == 1) { // only the simLog
						if (result.toolCompat != null) {
							result.errorMessage = "Invalid usage! The directive '+dvt_init_from_simlog[+<compat_mode>]+<simulator_log_file>' "
									+ "has argument simulator_log_file mandatory.";
						} else {
							result.simLogFilename = split[0];
						}
					}
					if (split.length == 2) {
						if (result.toolCompat == null || (!INIT_FROM_SIMLOG_TOOLS.contains(result.toolCompat))) {
							result.errorMessage = "Invalid compatibility mode " + split[0] + ". Valid are: "
									+ "ius.irun, vcs.vlogan, vcs.vhdlan, xcelium.xrun, questa.vlog, questa.vcom, questa.qrun";
						} else {
							result.simLogFilename = split[1];
						}
					}
				} else {
					result.errorMessage = "Invalid usage! The directive '+dvt_init_from_simlog[+<compat_mode>]+<simulator_log_file>' "
							+ "has argument simulator_log_file mandatory.";
				}
			} else {
				// An absent compat argument is allowed and leaves toolCompat null.
				if (tmpArg != null) {
					result.toolCompat = ToolCompat.from(tmpArg);
					if (result.toolCompat == null) {
						result.errorMessage = "Invalid compatibility mode " + tmpArg + ". Valid are: "
								+ "dvt, ius.irun, xcelium.xrun, vcs.vlogan, vcs.vhdlan, questa.vlog, questa.vcom, questa.qrun";
					}
				}
			}
		}
		return result;
	}

    /**
     * Completes the auto-config parameters from the invocation that holds +dvt_init, writes the
     * generated file, and then parses it as a -f file. The finally block always starts a new
     * invocation, even on an early return or an exception, so later directives never land in the
     * auto-config invocation.
     */
    private void doAutoconfig(final Invocation autoconfInvocation, final DvtInit endingDvtInit) {
		try {
			final InvocationState autoconfInvocationState = autoconfInvocation.getState();
			// first, finish building the AutoConfigParameters
			final AutoConfigParameters acParameters = autoconfInvocationState.fACParameters;
			final DvtInit dvtInit = autoconfInvocationState.fDvtInit;
			acParameters.invocation = autoconfInvocation;
			// drop the ending +dvt_init token from the reused text
			acParameters.reuseText = acParameters.lexer.getInputBuffer().getMarkedChars();
			// The ending +dvt_init token is cut off the reused text only when the text ends with
			// exactly that token.
			if (endingDvtInit != null && acParameters.reuseText.endsWith(endingDvtInit.token.getText())) {
				int lengthToKeep = acParameters.reuseText.length() - endingDvtInit.token.getText().length();
				acParameters.reuseText = acParameters.reuseText.substring(0, lengthToKeep);	
			}
			acParameters.defines = getDefines(autoconfInvocation);
			acParameters.autoconfigDebugKind = BuildConfigManager.getAutoconfigDebugKind(fProject,
					acParameters.invocation);
			// The lexer mark is released only after the marked text has been captured above;
			// releasing it earlier would lose that text.
			acParameters.lexer.getInputBuffer().release(acParameters.lexerMark);
			acParameters.extensionsMap = getExtensionsMapForAutoconfig(
					autoconfInvocationState.fSyntaxForUnmapped, autoconfInvocationState.fExtensionSyntax);
			acParameters.timeoutSeconds = (Integer) BuildConfigManager.getDVTConfig(fProject, autoconfInvocation,
					Directive.AUTOCONFIG_TIMEOUT);
			// A timeout of 0 is treated as no limit.
			if (acParameters.timeoutSeconds == 0) { // we assume 0 timeout to mean no timeout
				acParameters.timeoutSeconds = Integer.MAX_VALUE;
			}
			final String tmpCompilationRoot = (String) BuildConfigManager.getDVTConfig(fProject, autoconfInvocation,
					Directive.COMPILATION_ROOT);
			if (tmpCompilationRoot == null) {
				reportProblem(REPORT_ERROR,
						"[AUTO] Unable to perform auto-configuration because compilation root could not be determined.",
						dvtInit.token);
				return;
			}
			acParameters.compilationRoot = org.eclipse.core.runtime.Path.fromOSString(tmpCompilationRoot);
			acParameters.hasPreviousInitXilinxInvocation = hasParsedXilinxLibsInvocation;
			final AdditiveValueStringList autoconfigScanDirs = BuildConfigManager.getAutoconfigScanDirs(fProject,
					acParameters.invocation);
			if (autoconfigScanDirs != null) {
				acParameters.autoconfigScanDirs = autoconfigScanDirs.getData();
				acParameters.autoconfigScanDirs = acParameters.autoconfigScanDirs.stream()
						.map(x -> "COMPILATION_ROOT".equals(x) ? acParameters.compilationRoot.toOSString()
								: x)
						.collect(Collectors.toList());
			}

			final File autoConfigFile = makeAutoconfigFile();
			// The session property is read and cleared, so skipping auto-config affects one build
			// only.
			if (!DVTUtilsCommon.INSTANCE.readClearBooleanSessionProperty(fProject, DVTStartupConstants.QN_DVT_DONT_RUN_AUTOCONFIG)) {

				StringBuilder fileWriteStream = new StringBuilder();
				String guideline = StrSubstitutor.replace(GENERATED_BUILD_CONFIG_WARN_HEADER,
											ImmutableMap.<String, String>of(
													"FILE", autoconfInvocation.getFilename(),
													"LINE", autoconfInvocation.getLine() + "",
													"DATETIME", DVTUtilsCommon.INSTANCE.getCurrentTime()));
				fileWriteStream.append(guideline).append(NEWLINE);
				// Only a full build runs auto-config. An incremental build writes just the header
				// when no file exists yet, keeps any existing file and asks for a rebuild.
				if (fFull) {
					AutoConfigResult acResult = AutoConfig.getAutoConfigResult(fProject, acParameters);
					switch (acResult.getResultKind()) {
					case NO_FILES:
						String anotherMessage = new StringBuilder(
								"# Auto-config did not find any files suitable for compilation. \n")
										.append("# The following directory was scanned:\n# ")
										.append(acParameters.compilationRoot).toString();
						String autoConfigHowToChangeCompilationRoot = "# To change compilation root use +dvt_compilation_root. To change file extension mapping use +dvt_ext_map.";
						fileWriteStream.append(anotherMessage).append(NEWLINE);
						fileWriteStream.append(autoConfigHowToChangeCompilationRoot).append(NEWLINE);
						reportProblem(REPORT_ERROR,
								"[AUTO] " + anotherMessage.replace("#", ""),
								dvtInit.token);
						break;
					case OK:
						fileWriteStream.append(acResult.getDirectives());
						break;
					case FATAL_ERROR:
						List<String> errorMessages = acResult.getErrorMessages();
						if (errorMessages.isEmpty()) {
							errorMessages = Arrays.asList("An error has occured during auto-configuration.");
						}
						for (String msg : errorMessages) {
							reportProblem(REPORT_ERROR, "[AUTO] " + msg, dvtInit.token);
							fileWriteStream.append(msg.replaceAll("(?m:^)", "# ")).append(NEWLINE);
						}
						fileWriteStream.append(acResult.getDirectives());
						break;
					case CANCELED:
						String acCanceledMessage = "# Auto-config was canceled!";
						reportProblem(REPORT_ERROR,
								"[AUTO] " + acCanceledMessage.replace("#", ""),
								dvtInit.token);
						fileWriteStream.append(acCanceledMessage);
						break;
					case TIMEOUT:
						// The suggested timeout doubles the current one, e.g. 60 becomes 120.
						String acTimeoutMessage = new StringBuilder(
								"# Auto-config timeout, try to increase timeout threshold using +dvt_autoconfig_timeout+")
										.append(acParameters.timeoutSeconds * 2).append("!").toString();
						reportProblem(REPORT_ERROR,
								"[AUTO] " + acTimeoutMessage,
								dvtInit.token);
						fileWriteStream.append(acResult.getDirectives());
						break;
						
					}
					// If the file cannot be written, parsing of it is skipped; the finally block
					// still opens a new invocation.
					if (!DVTFileUtils.getInstance().writeStringToFile(autoConfigFile, fileWriteStream.toString(), false)) {
						reportProblem(REPORT_ERROR,
								"[AUTO] Unable to write auto-config file: " + autoConfigFile.getAbsolutePath(),
								dvtInit.token);
						return;
					}
					DVTBuildConsoleRegistry.getConsole(fProject).print(AutoConfig.AUTO_CONFIG_MSG_PREFIX + "Wrote:\n    " + autoConfigFile);
				} else {
					// incremental build
					if (!autoConfigFile.exists()){
						DVTFileUtils.getInstance().writeStringToFile(autoConfigFile, fileWriteStream.toString(), false);
					}
					reportProblem(REPORT_WARNING, "[AUTO] Rebuild the project to update the auto-config", dvtInit.token);	
				}
			}

			// The active state takes over the auto-config parameters and dvt_init, so the reparsed
			// directives are attributed to them.
			acParameters.autoConfigFile = autoConfigFile.getAbsolutePath();
			fInvocationState.fACParameters = acParameters;
			fInvocationState.fDvtInit = dvtInit;

			// parse the auto-config file as a -f file, relative to the current path
			final ReparseArgs reparseArgs = new ReparseArgs(fPathStack.peek().fPath, dvtInit.token, null,
					false);
			getPropertiesRecursively("-f \"" + autoConfigFile.getAbsolutePath() + "\"", reparseArgs);
		} finally {
			// create a new invocation, so that succeeding directives
			// can be added to this new one
			final Invocation newActive = createInvocation(fDirTok);
			addInvocation(newActive);
		}
	}

	/**
	 * Generates a simlog-config build file from the simulator log(s) and reparses it as if it came
	 * from a "-f" include. nextDvtInit is the following simlog init directive, if any; its text is
	 * cut from the reused text.
	 */
	private void doInitFromSimLog(Invocation invocation, DvtInit nextDvtInit) {
        try {
			InvocationState state = invocation.getState();
			SimLogConfigParameters simLogParameters = state.fSimLogParameters;
			DvtInit dvtInit = state.fDvtInit;
			// The file name may hold system variables. A null result after substitution ends the
			// init without generating anything.
			dvtInit.simLogFilename = replaceSysVars(dvtInit.simLogFilename, false, true, dvtInit.token);

			if(dvtInit.simLogFilename == null) {
				return;
			}

			List<String> simLogPaths = new ArrayList<>();

			// A name containing "*" may match several log files. Without a wildcard exactly one
			// existing file is required. Either way, finding nothing ends the init silently here.
			if(dvtInit.simLogFilename.contains("*")) {
				List<String> foundPaths = getWildcardPathsFromString(state.fCompilationRoot, dvtInit.simLogFilename,
						PathType.FILE, REPORT_ERROR, dvtInit.token, false);
				if(foundPaths == null || foundPaths.isEmpty()){
					return;
				}
				simLogPaths.addAll(foundPaths);
			} else {
				String foundPath = getPathFromString(state.fCompilationRoot, dvtInit.simLogFilename,
						PathType.FILE, false, true, REPORT_ERROR, dvtInit.token);
				if(foundPath == null){
					return;
				}
				simLogPaths.add(foundPath);
			}

			simLogParameters.simLogFiles = simLogPaths.stream()
					.map(x -> new org.eclipse.core.runtime.Path(x))
					.collect(Collectors.toList());
			simLogParameters.reuseText = simLogParameters.lexer.getInputBuffer().getMarkedChars().trim();
			simLogParameters.timeoutSeconds = (Integer) BuildConfigManager.getDVTConfig(fProject, invocation, Directive.DVT_SIMLOG_TIMEOUT);

			// Drops the next directive's text from the tail of reuseText. This assumes the marked
			// chars end with exactly that token's text; if the token text were longer than the
			// buffer, the index would be negative and substring would throw.
			if(nextDvtInit != null) {
				// the simLogParameters.reuseText shouldn't contain the next +dvt_init_simlog directive text
				int index = simLogParameters.reuseText.length() - nextDvtInit.token.getText().length();
				simLogParameters.reuseText = simLogParameters.reuseText.substring(0, index);
			}

			// The mark is released only after reuseText has been read from the marked chars. Doing
			// it earlier would lose the captured text.
			simLogParameters.lexer.getInputBuffer().release(simLogParameters.lexerMark);

			simLogParameters.maxSizeBuffer = BuildConfigManager.getSimLogBufferMaxSize(fProject, invocation);
			simLogParameters.fullParsing = (Boolean) BuildConfigManager
							.getDVTConfig(fProject, invocation, Directive.DVT_SIMLOG_FULL_SCAN);
			simLogParameters.userSpecifiedPatterns = BuildConfigManager.getSimLogUserSpecifiedPatterns(fProject, invocation);
			simLogParameters.replaceMap = BuildConfigManager.getSimLogReplaceMap(fProject, invocation);

			// create empty build config file
			File resultDefaultBuild = makeSimLogConfigFile();
			// fill in content of the build config file
			StringBuilder content = new StringBuilder();
			String header = GENERATED_BUILD_CONFIG_WARN_HEADER;
			header = StrSubstitutor.replace(header, ImmutableMap.of("FILE", invocation.getFilename(), "LINE", ""
					+ invocation.getLine(), "DATETIME", DVTUtilsCommon.INSTANCE.getCurrentTime()));
			content.append(header);
			// Only a full rebuild runs the log simulator and rewrites the file. Otherwise an
			// existing generated file is kept as is, and a header-only file is written when none
			// exists, so the "-f" reparse below always has a file to read.
			if(fFull) {
				// get result object
				LogSimulatorResult result = LogSimulatorManager.getResult(fProject, invocation, simLogParameters);
				switch(result.getStatus()) {
					case EMPTY: {
						String emptyMessage = "### Init from log simulator is empty!";
						// "#" marks comment lines in the generated file. It is stripped from the
						// text reported as a problem, but kept in the file content.
						reportProblem(REPORT_ERROR, "[SIMLOG] " + emptyMessage.replace("#", ""), dvtInit.token);
						content.append(emptyMessage).append(NEWLINE);
						break;
					}
					case OK: {
						String gen_file = result.getEntireContent();
						content.append(gen_file);
						break;
					}
					case ERROR: {
						String errorMessage = "### Init from log simulator contains errors!";
						// The summary line is put first so it precedes the individual errors, both
						// in the reports and in the file.
						List<String> errors = new ArrayList<>(result.getErrors());
						errors.add(0, errorMessage);
						for(String error : errors) {
							reportProblem(REPORT_ERROR, "[SIMLOG] " + error.replace("#", ""), dvtInit.token);
							content.append(error).append(NEWLINE);
						}
						break;
					}
					case CANCELED: {
						String canceledMessage = "### Init from log simulator was cancelled!";
						reportProblem(REPORT_ERROR, "[SIMLOG] " + canceledMessage.replace("#", ""), dvtInit.token);
						content.append(canceledMessage).append(NEWLINE);
						break;
					}
					case TIMEOUT: {
						String timeoutError = "### Init from log simulator timed out";
						String timeoutMessage = "### Consider using +dvt_simlog_timeout build configuration directive " +
								"to adjust the timeout value which is currently set to " +
								simLogParameters.timeoutSeconds + " seconds.";
						reportProblem(REPORT_ERROR, "[SIMLOG] " + timeoutError.replace("#", ""), dvtInit.token);
						content.append(timeoutError + "\n" + timeoutMessage).append(NEWLINE);
						break;
					}
				}

				// write content to build config file
				if(!DVTFileUtils.getInstance().writeStringToFile(resultDefaultBuild, content.toString(), false)) {
					reportProblem(REPORT_ERROR, "[SIMLOG] Unable to write simlog-config file: " + resultDefaultBuild.getAbsolutePath(), dvtInit.token);
					return;
				}
				DVTBuildConsoleRegistry.getConsole(fProject).print("SimLog-Config - Wrote:\n    " + resultDefaultBuild);
			} else {
				// full rebuild was not requested
				if(!resultDefaultBuild.exists()) {
					DVTFileUtils.getInstance().writeStringToFile(resultDefaultBuild, content.toString(), false);
				}
				reportProblem(REPORT_WARNING, "[SIMLOG] Rebuild the project to update the simlog-config", dvtInit.token);
			}

			simLogParameters.simLogBuildConfigFile = resultDefaultBuild.getAbsolutePath();
			// The state is copied back into the parser's current invocation state before the
			// reparse, so the directives read from the generated file see the same simlog
			// settings.
			fInvocationState.fDvtInit = dvtInit;
			fInvocationState.fSimLogParameters = simLogParameters;
			// reparse the default build config generated
			ReparseArgs reparseArgs = new ReparseArgs(fPathStack.peek().fPath, dvtInit.token, null, false);
			getPropertiesRecursively("-f \"" + resultDefaultBuild.getAbsolutePath() + "\"", reparseArgs);
        } finally {
        	//create new invocation for next invocations
			Invocation lastInvocation = createInvocation(fDirTok);
			doMakelib(lastInvocation, fMakelibHandler);
	    	addInvocation(lastInvocation);
        }
	}

	/**
	 * Expands +dvt_init_osvvm into a +dvt_init of the OSVVM sources in library "osvvm" and
	 * reparses it. OSVVM_HOME takes precedence; DVT_OSVVM_HOME is the fallback. A missing value
	 * for both is reported as an error, and nothing is reparsed.
	 */
	private void doOsvvm(Invocation invocation) {
		try {
            DvtInit dvtInit = invocation.getState().fDvtInit;
            if(dvtInit == null) {
                return;
            }

                /*
        check for $OSVVM_HOME
        if it not exists, try to fall back to $DVT_OSVVM_HOME
         */
            String osvvmHome = BuildConfigManager.getenv(invocation, "OSVVM_HOME");
            if(osvvmHome == null || osvvmHome.isEmpty()) {
                reportProblem(REPORT_WARNING, "$OSVVM_HOME environment variable not set, falling back to $DVT_OSVVM_HOME", dvtInit.token);
                osvvmHome = getDistroLibEnvVarValue("DVT_OSVVM_HOME", dvtInit.token);
                if(osvvmHome == null || osvvmHome.isEmpty()) {
                    reportProblem(REPORT_ERROR, "Unable to locate the library, neither $OSVVM_HOME nor $DVT_OSVVM_HOME environment variables are set", dvtInit.token);
                    return;
                }
            }

                /*
        calculate path relative from build config filename
        $OSVVM_HOME
         */

            osvvmHome = getPathFromString(getCompilationRootConsideringMinusF(), osvvmHome, PathType.DIR, false, true, REPORT_ERROR, dvtInit.token);
            if(osvvmHome == null) {
                return;
            }

            String reparseMessage = "Inside directive +dvt_init_osvvm @" + dvtInit.token.getLine() + " in "
                    + dvtInit.token.getFilename() + "\n";

            // replace reparse text with contents of properties in osvvm library
            Map<String, String> valueMap = new HashMap<>();
            osvvmHome = org.eclipse.core.runtime.Path.fromOSString(osvvmHome).toOSString();
            valueMap.put("OSVVM_HOME", osvvmHome);

            // The Aldec coverage API package is matched by the *.vhd wildcard but excluded from
            // compilation.
            String replacement = StrSubstitutor.replace("+dvt_init -work osvvm ${OSVVM_HOME}/*.vhd +dvt_skip_compile+${OSVVM_HOME}/VendorCovApiPkg_Aldec.vhd", valueMap);

            ReparseArgs reparseArgs = new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, reparseMessage, true);
            getPropertiesRecursively(replacement, reparseArgs);

            DVTLogger.INSTANCE.logDebug(reparseMessage + "\n\n" + replacement);

        } finally {
            //create new invocation for next invocations
            Invocation lastInvocation = createInvocation(fDirTok);
            addInvocation(lastInvocation);
        }
	}

	/**
	 * Expands +dvt_init_uvvm into two +dvt_init+dvt invocations, for uvvm_util and
	 * uvvm_vvc_framework, using UVVM_HOME with DVT_UVVM_HOME as fallback.
	 */
	private void doUvvm(Invocation invocation) {
		try {
            DvtInit dvtInit = invocation.getState().fDvtInit;
            if(dvtInit == null) {
                return;
            }

            String uvvmHome = BuildConfigManager.getenv(invocation, "UVVM_HOME");
            if(uvvmHome == null || uvvmHome.isEmpty()) {
                reportProblem(REPORT_WARNING, "$UVVM_HOME environment variable not set, falling back to $DVT_UVVM_HOME", dvtInit.token);
                uvvmHome = getDistroLibEnvVarValue("DVT_UVVM_HOME", dvtInit.token);
                if(uvvmHome == null || uvvmHome.isEmpty()) {
                    reportProblem(REPORT_ERROR, "Unable to locate the library, neither $UVVM_HOME nor $DVT_UVVM_HOME environment variables are set", dvtInit.token);
                    return;
                }
            }

                /*
        	calculate path relative from build config filename
        	$UVVM_HOME
        	 */
            uvvmHome = getPathFromString(getCompilationRootConsideringMinusF(), uvvmHome, PathType.DIR, false, true, REPORT_ERROR, dvtInit.token);
            if(uvvmHome == null) {
                return;
            }

        	/*
        	 * create replacement text
        	 */
            String reparseMessage = "Inside directive +dvt_init_uvvm @" + dvtInit.token.getLine() + " in "
                    + dvtInit.token.getFilename() + "\n";

            // replace reparse text with contents of properties in uvvm library
            Map<String, String> valueMap = new HashMap<>();
            uvvmHome = org.eclipse.core.runtime.Path.fromOSString(uvvmHome).toOSString();
            valueMap.put("UVVM_HOME", uvvmHome);

            // uvvm_util comes first in the text, ahead of uvvm_vvc_framework.
            String replacement = StrSubstitutor.replace("+dvt_init+dvt -work uvvm_util ${UVVM_HOME}/uvvm_util/src/* +dvt_init+dvt -work uvvm_vvc_framework ${UVVM_HOME}/uvvm_vvc_framework/src/*", valueMap);

            ReparseArgs reparseArgs = new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, reparseMessage, true);
            getPropertiesRecursively(replacement, reparseArgs);

            DVTLogger.INSTANCE.logDebug(reparseMessage + "\n\n" + replacement);

        } finally {
        	//create new invocation for next invocations
			Invocation lastInvocation = createInvocation(fDirTok);
	    	addInvocation(lastInvocation);
        }
	}

    /**
     * Expands +dvt_init_uvvm_vvc over the target-dependent framework sources. Unlike doUvvm, no
     * library is fixed here; the invocation's own library is appended when one was given.
     */
    private void doUvvmVvc(Invocation invocation) {
        try {
            DvtInit dvtInit = invocation.getState().fDvtInit;
            if(dvtInit == null) {
                return;
            }

            String uvvmHome = BuildConfigManager.getenv(invocation, "UVVM_HOME");
            if(uvvmHome == null || uvvmHome.isEmpty()) {
                reportProblem(REPORT_WARNING, "$UVVM_HOME environment variable not set, falling back to $DVT_UVVM_HOME", dvtInit.token);
                uvvmHome = getDistroLibEnvVarValue("DVT_UVVM_HOME", dvtInit.token);
                if(uvvmHome == null || uvvmHome.isEmpty()) {
                    reportProblem(REPORT_ERROR, "Unable to locate the library, neither $UVVM_HOME nor $DVT_UVVM_HOME environment variables are set", dvtInit.token);
                    return;
                }
            }

                /*
                calculate path relative from build config filename
                $UVVM_HOME
                 */
            uvvmHome = getPathFromString(getCompilationRootConsideringMinusF(), uvvmHome, PathType.DIR, false, true, REPORT_ERROR, dvtInit.token);
            if(uvvmHome == null) {
                return;
            }

            /*
             * create replacement text
             */
            String reparseMessage = "Inside directive +dvt_init_uvvm_vvc @" + dvtInit.token.getLine() + " in "
                    + dvtInit.token.getFilename() + "\n";

            // replace reparse text with contents of properties in uvvm_vvc library
            Map<String, String> valueMap = new HashMap<>();
            uvvmHome = org.eclipse.core.runtime.Path.fromOSString(uvvmHome).toOSString();
            valueMap.put("UVVM_HOME", uvvmHome);

            String replacement = StrSubstitutor.replace("+dvt_init+dvt ${UVVM_HOME}/uvvm_vvc_framework/src_target_dependent/*", valueMap);

            // Also add the -work libname if one was specified
            if(invocation.getState() != null && invocation.getState().fLibrary != null)
                replacement += " -work " + invocation.getState().fLibrary;

            ReparseArgs reparseArgs = new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, reparseMessage, true);
            getPropertiesRecursively(replacement, reparseArgs);

            DVTLogger.INSTANCE.logDebug(reparseMessage + "\n\n" + replacement);

        } finally {
            //create new invocation for next invocations
            Invocation lastInvocation = createInvocation(fDirTok);
            addInvocation(lastInvocation);
        }
    }

	/**
	 * Expands +dvt_init_questa_libs into the build text of each requested Questa library and
	 * reparses all of it at once. A missing or empty library list does nothing beyond starting the
	 * next invocation.
	 */
	private void doQuesta(Invocation invocation) {
		try {
            DvtInit dvtInit = invocation.getState().fDvtInit;
            if(dvtInit == null || dvtInit.questaLibs == null || dvtInit.questaLibs.isEmpty()) {
                return;
            }

            // check $MTI_HOME and get replacements
            String questaHome = BuildConfigManager.getUserDefinedEnvVar(invocation, "MTI_HOME");
            if(questaHome == null || questaHome.isEmpty()) {
                questaHome = IBuildConfigParserConstants.QuestaHome.get();
            }
            if(questaHome == null || questaHome.isEmpty()) {
                reportProblem(REPORT_ERROR, "Unable to locate the library, $MTI_HOME environment variable is not set.", dvtInit.token);
                return;
            }

            // make questaHome relative
            questaHome = getPathFromString(getCompilationRootConsideringMinusF(), questaHome, PathType.DIR, false, true, REPORT_ERROR, dvtInit.token);
            if(questaHome == null) {
                return;
            }

            /*
            	 * create replacement text with libraries identified by the user
            	 */
            Map<String, String> valueMap = new HashMap<>();
            questaHome = org.eclipse.core.runtime.Path.fromOSString(questaHome).toOSString();
            valueMap.put("MTI_HOME", questaHome);

            // A LinkedHashSet keeps the first-seen order and drops lines shared between libraries.
            // This way a common dependency line is emitted only once when several libraries need
            // it.
            Set<String> reparseText = new LinkedHashSet<>();
            for(QuestaLibName questaLib : dvtInit.questaLibs) {
                String replacement = StrSubstitutor.replace(QUESTA_LIBRARIES.get(questaLib), valueMap);
                // A library with no entry in QUESTA_LIBRARIES gives null from the lookup and is
                // reported. The other libraries are still expanded.
                if(replacement == null) {
                    reportProblem(REPORT_ERROR, "Unsupported library: " + questaLib.name() + ".", dvtInit.token);
                    continue;
                }
                reparseText.addAll(Arrays.asList(replacement.split("\n")));
            }

            String reparseMessage = "Inside directive +dvt_init_questa_libs @" + dvtInit.token.getLine() + " in "
                    + dvtInit.token.getFilename() + "\n";

            String reparseTextString = DVTStringUtil.join(reparseText, "\n");
            ReparseArgs reparseArgs = new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, reparseMessage, true);
            getPropertiesRecursively(reparseTextString, reparseArgs);

            DVTLogger.INSTANCE.logDebug(reparseMessage + "\n\n" + reparseTextString);

        } finally {
            //create new invocation for next invocations
            Invocation lastInvocation = createInvocation(fDirTok);
            addInvocation(lastInvocation);
        }
	}

  /**
   * <p>
   * Internal function used to handle the Xilinx lib initialization.
   * </p>
   *
   * @param invocation
   *          - Invocation to be processed.
   */
  private void doXilinx(Invocation invocation)
  {
    try
    {
      // The flag is set before any check, so it is true even when the directive lists no libraries
      // or the home directory is invalid.
      hasParsedXilinxLibsInvocation = true;

      DvtInit dvtInit = invocation.getState().fDvtInit;

      if ((dvtInit == null) || (dvtInit.xilinxLibs == null) || dvtInit.xilinxLibs.isEmpty())
        return;

      String xilinxHome = BuildConfigManager.getenv(invocation, "DVT_XILINX_HOME");

      if (xilinxHome == null)
      {
        reportProblem(REPORT_ERROR, "DVT_XILINX_HOME must point to a Xilinx Vivado or Xilinx ISE installation.", dvtInit.token);

        return;
      }

      XilinxHomeType xilinxHomeType = XilinxHomeType.ISE;

      // look for Xilinx ISE 'verilog' and 'vhdl' directories otherwise check for Xilinx Vivado 'data/verilog' and
      // 'data/vhdl' paths
      if (!new File(xilinxHome, "verilog").exists() || !new File(xilinxHome, "vhdl").exists())
      {
        xilinxHomeType = XilinxHomeType.VIVADO;
        xilinxHome += "/data";
      }

      if ((new File(xilinxHome, "verilog").exists() == false) || (new File(xilinxHome, "vhdl").exists() == false))
      {
        reportProblem(REPORT_ERROR, "Unknown Xilinx home layout - unable to find '" + "verilog" + "' and '" + "vhdl"
            + "' or '" + "data/verilog" + "' and '" + "data/vhdl" + "' sub-directories.", dvtInit.token);

        return;
      }

      Map<String, String> valueMap = new HashMap<>();
      // The path is made canonical before it is put into valueMap, so the substituted library text
      // and the precompiled library home both see the same path.
      xilinxHome = Utils.canonicPath(org.eclipse.core.runtime.Path.fromOSString(xilinxHome));
      valueMap.put("XILINX_HOME", xilinxHome);
      valueMap.put("DVT_SETENV_XILINX_HOME", "+dvt_setenv+DVT_XILINX_HOME=" + xilinxHome);

      boolean isXilinxPrecompilationDisabled = BuildConfigManager.getDisableLibraryPrecompilation(fProject, fInvocations.get(0).getProperties()).contains(DisableXilinxAlteraPrecompilation.XILINX);

      String xilinxToolName = xilinxHomeType == XilinxHomeType.ISE ? "XILINX_ISE_HOME" : "XILINX_VIVADO_HOME";

      // The set is ordered and ignores duplicates, so a line shared by several library templates
      // is reparsed only once, at its first position.
      Set<String> reparseText = new LinkedHashSet<>();

      for (XilinxLibName xilinxLib : dvtInit.xilinxLibs)
      {
        // A library with no template for this home type gives null here, and it is reported and
        // skipped.
        String replacement = StrSubstitutor.replace(XILINX_LIBRARIES.get(new XilinxLib(xilinxLib, xilinxHomeType)), valueMap);

        if (replacement == null)
        {
          reportProblem(REPORT_ERROR, "Unsupported library: " + xilinxLib.name() + " for the declared type of Xilinx Home: " + xilinxHomeType.name(),
              dvtInit.token);

          continue;
        }

        reparseText.addAll(Arrays.asList(replacement.split("\n")));

        if (isXilinxPrecompilationDisabled)
          continue;

        // Only libraries whose names end in "_ver" are queued for precompilation, under their
        // lowercased name and the tool name of the home type.
        if (xilinxLib.name().toLowerCase().endsWith("_ver"))
          fXilinxAlteraLibrariesToBePrecompiled.put(xilinxLib.name().toLowerCase(), xilinxToolName);
      }

      try
      {
        // The home is registered only for a project with the Verilog nature, and only when at
        // least one library for this tool is queued.
        if (!isXilinxPrecompilationDisabled && fXilinxAlteraLibrariesToBePrecompiled.containsValue(xilinxToolName) && fProject.hasNature("ro.evvono.vlogdt.VlogNature"))
          PrecompiledDBManager.getInstance().addLibraryHome(xilinxToolName, xilinxHome);
      }
      catch (CoreException e)
      {
        DVTLogger.INSTANCE.logError(e);
      }

      String reparseMessage = new StringBuilder().append("Inside directive +dvt_init_xilinx @").append(dvtInit.token.getLine()).append(" in ")
          .append(dvtInit.token.getFilename()).append("\n").toString();

      String reparseTextString = DVTStringUtil.join(reparseText, "\n");

      ReparseArgs reparseArgs = new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, reparseMessage, true);

      getPropertiesRecursively(reparseTextString, reparseArgs);

      DVTLogger.INSTANCE.logDebug(reparseMessage + "\n\n" + reparseTextString);
    }
    finally
    {
      // end the previous invocation
      Invocation lastInvocation = createInvocation(fDirTok);
      addInvocation(lastInvocation);
    }
  }

  /**
   * <p>
   * Internal function used to handle the dvt init precompiled database load.
   * </p>
   *
   * @param invocation
   *          - Invocation to be processed.
   */
  private void doPrecompiledDbLoad(Invocation invocation)
  {
    try
    {

      DvtInit dvtInit = invocation.getState().fDvtInit;

      if (dvtInit == null)
        return;

      boolean onlyPrecompiledLoadInvocationsBefore = true;

      // Invocations 0 and 1 and any mock invocations are not counted. If any later invocation is
      // not a precompiled init, this load is out of place and is ignored.
      for (Invocation inv : fInvocations)
        if (!inv.getState().isPrecompiledDBInit() && inv.getState().fPrecompiledState != InvocationPrecompiledState.MOCK && inv.getIndex() > 1)
        {
          onlyPrecompiledLoadInvocationsBefore = false;

          break;
        }

      // While an include config is being generated, the ordering rule is not enforced.
      if (fIncludeConfigHandler.isGenerating())
        onlyPrecompiledLoadInvocationsBefore = true;

      if (!onlyPrecompiledLoadInvocationsBefore)
      {
        reportProblem(REPORT_ERROR, "+dvt_init_precompiled_load invocations should be grouped at the beginning of the build config file," + " this invocation will be ignored",
            dvtInit.token);

        dvtInit.isPrecompiledDbLoad = false;
        invocation.getState().fPrecompiledState = InvocationPrecompiledState.IGNORE;
        return;
      }
    }
    finally
    {
      // end the previous invocation
      Invocation lastInvocation = createInvocation(fDirTok);
      addInvocation(lastInvocation);
    }

    // This step is reached only when the checks above did not return, because a return inside the
    // try also skips it. The finally block has already closed the previous invocation, so any
    // mocks added below follow it in fInvocations.
    String precompiledDbLocation = BuildConfigManager.getPrecompiledDbLoadLocation(fProject, invocation);

    if (precompiledDbLocation == null)
      return;

    boolean uvmInvocationAdded = false;

    // check if the precompiled library contains *uvm* library
    if (PrecompiledDBUtils.precompiledLibraryContainsUvmLibrary(precompiledDbLocation, "dvt_uvm_library") && fPropertyFile.getUVMReuse().isEmpty())
    {
      fPropertyFile.getUVMReuse().add(UvmReuseEnum.UVM);

      addMockInvocation(invocation, 0, true, false);

      fInvocationIndex++;

      uvmInvocationAdded = true;
    }

    PrecompiledDBSaveConfig precompiledLibraryConfig = PrecompiledDBManager.getInstance().getPrecompiledDBSaveConfig(precompiledDbLocation);

    if (precompiledLibraryConfig == null)
      return;

    fPropertyFile.addUVMReuse(precompiledLibraryConfig.getUvmReuse());

    for (String top : precompiledLibraryConfig.getDHTops())
    {
      BuildConfigProperty directive = new BuildConfigProperty(BuildConfigProperty.ELAB_TOP, null, top);
      directive.setAttribute("ATTRIBUTE_LINE", invocation.getLine());
      directive.setAttribute("ATTRIBUTE_FILE", invocation.getFilename());

      invocation.getState().fProperties.add(directive);
    }

    for (int invocNum = 0; invocNum < precompiledLibraryConfig.getPrecompiledInvocationsCount(); invocNum++)
    {
      addMockInvocation(invocation, uvmInvocationAdded ? invocNum + 1 : invocNum, false, uvmInvocationAdded);
    }

    // a mock invocation is produced for each invocation in the precompiled database, incrementing the index of these
    // invocations with the number of these invocations in the precompiled db will lead to correct indices for the
    // invocations from the current build config file
    fInvocationIndex += precompiledLibraryConfig.getPrecompiledInvocationsCount() - 1;
  }

  /**
   * Builds one placeholder invocation for an entry of the loaded precompiled database. Its number
   * is the load invocation's number plus invocNum plus one, so with load number 2, entries 0, 1
   * and 2 get numbers 3, 4 and 5. The label gets "[implicit]" on the first non-UVM entry, which is
   * entry 0, or entry 1 when a UVM entry took slot 0.
   */
  private void addMockInvocation(Invocation precompiledLoadInvocation, int invocNum, boolean uvmLib, boolean uvmInvocationAdded)
  {
    // build mock invocation
    InvocationState invocState = new InvocationState(this, fPropertyFile.getToolCompat(), null, null, fParentInvocationStack, fInvocations, fProject,
        fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
    invocState.invocationString = "[P]";

    if (uvmLib)
      invocState.invocationString += "[UVM] ";

    invocState.invocationString += "+dvt_init";

    if ((invocNum == 0 && uvmLib == false) || (invocNum == 1 && uvmInvocationAdded))
      invocState.invocationString += " [implicit]";

    invocState.fStartFile = precompiledLoadInvocation.getState().fStartFile;
    invocState.fStartLine = precompiledLoadInvocation.getState().fStartLine;
    invocState.fStartOffset = precompiledLoadInvocation.getState().fStartOffset;

    invocState.fPrecompiledState = InvocationPrecompiledState.MOCK;

    addInvocation(new Invocation(invocState, precompiledLoadInvocation.getState().invocationNumber + invocNum + 1));
  }

  /**
   * Collects the names of DEFINE properties of the invocation and skips unnamed ones. A duplicate
   * name is kept once.
   */
  private Set<String> getDefines(Invocation invocation)
  {
    Set<String> defines = new HashSet<String>();

    List<BuildConfigProperty> properties = invocation.getProperties();

    for (int i = 0; i < properties.size(); i++)
    {
      BuildConfigProperty property = properties.get(i);

      if (property.getKind() == BuildConfigProperty.DEFINE && property.getName() != null)
        defines.add(property.getName());
    }

    return defines;
  }

  /**
   * Merges glue and auxiliary invocations into an existing invocation instead of listing them.
   * Auto, Xilinx, Questa, Altera, UVVM, OSVVM and prepend kinds only give their problems to
   * invocation 0, so fInvocations must not be empty when they arrive. Only an auto glue also
   * passes on its properties. A precompiled load glue joins the last invocation. Every other kind
   * is numbered by its position in the list and then appended. A null invocation is ignored.
   */
  private void addInvocation(Invocation invocation)
  {
    if (invocation == null)
      return;

    if (invocation.getState().fKind == InvocationKind.AUTO)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.AUTO_GLUE)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      // glue the properties with the last invocation instead when it is a reuse config
      // invocation of a config being generated
      if (fIncludeConfigHandler.isGenerating()
          && fInvocations.get(fInvocations.size() - 1).getState().fKind == InvocationKind.REUSE_CONFIG)
        firstInvocation = fInvocations.get(fInvocations.size() - 1);

      firstInvocation.getProperties().addAll(invocation.getProperties());

      return;
    }

    if (invocation.getState().fKind == InvocationKind.XILINX_GLUE || invocation.getState().fKind == InvocationKind.XILINX)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.QUESTA_GLUE || invocation.getState().fKind == InvocationKind.QUESTA)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.ALTERA_GLUE || invocation.getState().fKind == InvocationKind.ALTERA)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.UVVM_GLUE || invocation.getState().fKind == InvocationKind.UVVM)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.UVVM_VVC_GLUE || invocation.getState().fKind == InvocationKind.UVVM_VVC)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.OSVVM_GLUE || invocation.getState().fKind == InvocationKind.OSVVM)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.PREPEND)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.PRECOMPILED_DB_LOAD_GLUE)
    {
      // glue with the last invocation
      Invocation associatedPrecompiledInvocation = fInvocations.get(fInvocations.size() - 1);
      associatedPrecompiledInvocation.getProblems().addAll(invocation.getProblems());
      associatedPrecompiledInvocation.getProperties().addAll(invocation.getProperties());
      return;
    }

    invocation.getState().invocationNumber = fInvocations.size();
    fInvocations.add(invocation);
  }

  private void warnEnvvarRedefinition(String envvarName, String envvarValue)
  {
    Definition prevDef = fInvocationState.fDVTDefinedEnvVariablesMap.get(envvarName);

    // A previous DVT definition with a different value takes precedence. If no such definition
    // exists, or the value is the same, a variable that is already set in the process environment
    // is reported instead.
    if (prevDef != null && !envvarValue.equals(prevDef.value))
    {
      reportProblem(REPORT_WARNING,
          "Environment variable '" + envvarName + "' already defined as '" + prevDef.value + "' at line " + prevDef.line + " in file '" + prevDef.file + "'");
    }
    else if (System.getenv().containsKey(envvarName))
        reportProblem(REPORT_WARNING,
            "Environment variable '" + envvarName + "' already defined as '" + System.getenv().get(envvarName) + "' in the underlying shell.");
  }

  /**
   * This applies the same test as warnEnvvarRedefinition but reports nothing. A variable that is
   * already in the shell counts as redefined even when the value is the same.
   */
  private boolean isEnvvarRedefined(String envvarName, String envvarValue)
  {
    Definition prevDef = fInvocationState.fDVTDefinedEnvVariablesMap.get(envvarName);

    if (prevDef != null && !envvarValue.equals(prevDef.value))
      return true;
    else if (System.getenv().containsKey(envvarName))
        return true;
    return false;
  }

	/**
	 * Applies one simple directive to fInvocationState.fDVTConfigsProperty. It returns true when
	 * the directive was handled or is to be ignored silently, and throws ContinueParsingException
	 * after a rejected occurrence. The startToken has the form "+name" or "+name+arg", so most
	 * branches cut the argument at cmdName.length() + 2 to skip both '+' characters. Example:
	 * "+dvt_x+abc" gives "abc".
	 */
	private boolean parseSimpleDVTConfig(BuildConfigToken token, String startToken, Directive directive) {
		String cmdName = directive.toString();
		if (startToken == null || cmdName == null || directive.getDefaultValue() == null) {
			throw new IllegalArgumentException("Null argument");
		}
		// Directive names are matched in lower case for IUS-compatible tools. The prefix checks
		// below then use the lowered cmdName.
		if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
			cmdName = cmdName.toLowerCase();
		}

		if (directive.isDeprecated()) {
			reportProblem(REPORT_WARNING, directive.getDeprecationMessage());
			if (directive.isDeprecatedIgnored()) {
				// stop processing it
				throw new ContinueParsingException();
			}
		}
		// While an included config is being generated, first-invocation-only directives are
		// accepted even after invocations exist.
		if (!fIncludeConfigHandler.isGenerating() && directive.fFirstInvocationOnly && !fInvocations.isEmpty()) {
			reportProblem(REPORT_ERROR, "Ignoring directive "
					+ cmdName + ". Must be specified before any +dvt_init directive.");
			throw new ContinueParsingException();
		}

		final BuildConfigProperty dvtConfigs = fInvocationState.fDVTConfigsProperty;
		// The presence test uses directive.toString(), but the token is stored under
		// directive.tokenKey() below. Some branches store their values under toString().
		if (dvtConfigs.hasAttribute(directive.toString())) {
			switch (directive.getMultipleOccurencesStrategy()) {
			case TAKE_FIRST:
				// ignore the second occurrence
				throw new ContinueParsingException();
			case TAKE_LAST:
				break;
			case ERROR:
				reportProblem(REPORT_ERROR, "Ignoring directive " + cmdName + ", was already specified");
				throw new ContinueParsingException();
			}

		}
		handleIncludedConfigDirectivesWarning(directive, cmdName);
		// The token is recorded before the argument is validated, so it stays recorded even when a
		// branch below rejects the argument.
		dvtConfigs.setAttribute(directive.tokenKey(), token);
		if (directive == Directive.FILE_SUBSTITUTE) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by <file_path>=<substitute_file_path>");
				throw new ContinueParsingException();
			}

			// Takes the text after "+name+" and splits it only at the first '=', so a substitute
			// path may itself contain '='. With no '=', pieces has length 1 and substitute stays
			// null.
			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String orig = pieces[0];
			String substitute = pieces.length == 2 ? pieces[1] : null;
			if (substitute == null || substitute.length() == 0
					|| orig == null || orig.length() == 0) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by <file_path>=<substitute_file_path>");
				throw new ContinueParsingException();
			}
			// When replaceSysVars returns null, the raw text is kept rather than the directive
			// being rejected. The PVerilog branches below reject instead.
			String origReplaced = replaceSysVars(orig, false, false);
			if (origReplaced != null) {
				orig = origReplaced;
			}
			String substituteReplaced = replaceSysVars(substitute, false, false);
			if (substituteReplaced != null) {
				substitute = substituteReplaced;
			}

			putFileSubstitute(dvtConfigs, orig, substitute);
		} else if (directive == Directive.DIRECTORY_SUBSTITUTE) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by <file_path>=<substitute_file_path>");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String orig = pieces[0];
			String substitute = pieces.length == 2 ? pieces[1] : null;
			if (substitute == null || substitute.length() == 0
					|| orig == null || orig.length() == 0) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by <directory_path>=<substitute_directory_path>");
				throw new ContinueParsingException();
			}
			String origReplaced = replaceSysVars(orig, false, false);
			if (origReplaced != null) {
				orig = origReplaced;
			}
			String substituteReplaced = replaceSysVars(substitute, false, false);
			if (substituteReplaced != null) {
				substitute = substituteReplaced;
			}

			putDirectorySubstitute(dvtConfigs, orig, substitute);
		} else if (directive == Directive.PRECOMPILED_DB_SRC_MAP) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by <file_path>=<substitute_file_path>");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String orig = pieces[0];
			String substitute = pieces.length == 2 ? pieces[1] : null;
			if (substitute == null || substitute.length() == 0
					|| orig == null || orig.length() == 0) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by <directory_path>=<substitute_directory_path>");
				throw new ContinueParsingException();
			}
			String origReplaced = replaceSysVars(orig, false, false);
			if (origReplaced != null) {
				orig = origReplaced;
			}
			String substituteReplaced = replaceSysVars(substitute, false, false);
			if (substituteReplaced != null) {
				substitute = substituteReplaced;
			}

			putPrecompiledSrcMap(dvtConfigs, orig, substitute);
		} else if (directive == Directive.ELABORATION_LIBLIST) {
			// Only the first liblist is kept. Later occurrences return early without a problem
			// report.
			ElabLiblist map = (ElabLiblist) dvtConfigs.getAttribute(directive
					.toString());
			if (map != null) {
				return true;
			}
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by <lib1>[+<lib2>+...]");
				throw new ContinueParsingException();
			}

			map = new ElabLiblist();
			// Cuts at the length of "+dvt_elaboration_liblist" without the trailing '+'. The
			// resulting leading '+' makes an empty first element, which the loop skips.
			String libNamesStr = startToken.substring("+dvt_elaboration_liblist"
					.length());
			String[] libNamesArr = libNamesStr.split("\\+");
			for (String libName : libNamesArr) {
				if (libName.isEmpty()) {
					continue;
				}
				map.add(libName);
			}
			dvtConfigs.setAttribute(directive.toString(), map);
		} else if (directive == Directive.EDITOR_ASSOCIATION_OVERRIDE) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by <pattern>=<editor>");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String pattern = pieces[0];
			String editorIdString = pieces.length == 2 ? pieces[1] : null;
			if (pattern == null || pattern.length() == 0
					|| editorIdString == null || editorIdString.length() == 0) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by <pattern>=<editor>");
				throw new ContinueParsingException();
			}
			// Batch mode keeps editor associations unchecked, because checking them needs the
			// editor registry.
			if (fBatchMode) {
				return true;
			}

			// we resolve sys vars now
			pattern = replaceSysVars(pattern, true, false);
			editorIdString = replaceSysVars(editorIdString, true, false);

			
			OverrideEditor overrideEditor = OverrideEditor.make(editorIdString);
			
			// OverrideEditor.make returns null when the text is neither a known editor ID nor an
			// executable.
			if(overrideEditor==null){
				reportProblem(REPORT_ERROR, "'" +editorIdString + "' is neither a valid editor ID nor an executable");
				throw new ContinueParsingException();
			}
			// Predefined editors from an optional plug-in get a message that names the plug-in to
			// install. Other editors without a descriptor get the generic message below.
			if (overrideEditor instanceof PredefinedOverrideEditor
					&& overrideEditor.getEditorDescriptor() == null) {
				reportProblem(REPORT_ERROR, "The '" +overrideEditor.toString() + "' editor is not available (additional plug-in "
						+ ((PredefinedOverrideEditor)overrideEditor).getPluginName() + " needs to be installed)");
				throw new ContinueParsingException();
			}
			if(overrideEditor.getEditorDescriptor() == null){
				reportProblem(REPORT_ERROR, "The '" +overrideEditor.toString() + "' editor is not available");
				throw new ContinueParsingException();
			}


			@SuppressWarnings("unchecked")
			HashMap<StringMatcher, OverrideEditor> map = (HashMap<StringMatcher, OverrideEditor>) dvtConfigs
					.getAttribute(directive.toString());
			if (map == null) {
				map = new HashMap<StringMatcher, OverrideEditor>();
				dvtConfigs.setAttribute(directive.toString(), map);
			}

			// Keys are pattern matchers, so a repeated pattern replaces the earlier editor with a
			// warning and is not rejected.
			OverrideEditor oldOverrideEditor = map.put(new StringMatcher(
					pattern, false, false), overrideEditor);
			if (oldOverrideEditor != null) {
				reportProblem(REPORT_WARNING, "Pattern '" + pattern
						+ "' was previously mapped to '" + oldOverrideEditor.toString() + "' editor");
			}
		} else if (directive == Directive.AUTO_LINK_ROOT) {
			// Alias roots are accepted only before the first +dvt_init, except inside a
			// REUSE_CONFIG invocation.
			if (!fInvocations.isEmpty() && fInvocationState.fKind != InvocationKind.REUSE_CONFIG) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be specified before any +dvt_init+ directive");
				throw new ContinueParsingException();
			}

			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by <alias>=<root_path>");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String alias = pieces[0];
			String root = pieces.length == 2 ? pieces[1] : null;
			if (root == null || root.length() == 0 || alias == null
					|| alias.length() == 0) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by <alias>=<root_path>");
				throw new ContinueParsingException();
			}

			// Aliases are limited to word characters because each alias becomes a top-level
			// "/alias" path, which is checked below.
			if (!alias.matches("[a-zA-Z0-9_]+")) {
				reportProblem(REPORT_ERROR, "'" + alias
						+ "' is not a valid name for an alias. "
						+ "Only letters, numbers and underscores may be used.");
				throw new ContinueParsingException();
			}
			String replacedSysvars = root;
			Matcher matcher = IDVTConstants.SYSTEM_VARIABLE_PATTERN
					.matcher(root);
			boolean result = matcher.find();
			if (result) {
				// An environment variable is allowed only as the path prefix. Example: "$PROJ/src"
				// resolves, but "src/$PROJ" is rejected.
				if (matcher.start() != 0) {
					reportProblem(REPORT_ERROR, "Environment variables "
					+ "may only be specified at the beginning of the path.");
					throw new ContinueParsingException();
				}
				String sysVarName = null;
				// the first non-null group holds the variable name
				for (int i = 1; i <= matcher.groupCount(); i++) {
					sysVarName = matcher.group(i);
					if (sysVarName != null) {
						break;
					}
				}

				// The process environment is consulted first. A value found only through this
				// parser's own getenv is remembered in fDVTDefinedVarAutoLinkRootsMap.
				String sysVarValue = System.getenv(sysVarName);
				if (sysVarValue == null) {
					sysVarValue = getenv(sysVarName);
					if (sysVarValue != null) {
						fInvocationState.fDVTDefinedVarAutoLinkRootsMap.put(
								sysVarName, sysVarValue);
					}
				}
				if (sysVarValue == null) {
					reportProblem(REPORT_ERROR, "Environment variable "
							+ sysVarName + " could not be resolved.");
					throw new ContinueParsingException();
				}

				replacedSysvars = sysVarValue
						+ root.substring(matcher.end());
			}

			String resolvedAsPathString = getPathFromString(
					getCompilationRootConsideringMinusF(), replacedSysvars,
					directive.getLocationType(), false, true,
					REPORT_ERROR, token);
			// The resolution is recorded even when it failed and is null, so the raw path still
			// appears among the resolved directives.
			fResolvedDirective.addFullPath(replacedSysvars,
					resolvedAsPathString);
			if (resolvedAsPathString == null) {
				throw new ContinueParsingException();
			}

			@SuppressWarnings("unchecked")
			HashMap<String, AutoLinkRoot> map = (HashMap<String, AutoLinkRoot>) dvtConfigs
					.getAttribute(directive.toString());
			if (map == null) {
				map = new HashMap<String, AutoLinkRoot>();
				dvtConfigs.setAttribute(directive.toString(), map);
			}
			// Each alias may map only once, and each resolved root only under one alias. The first
			// mapping wins in both cases.
			if (map.containsKey(alias)) {
				reportProblem(REPORT_ERROR, "Alias '" + alias + "' has already been mapped to: '"
						+ map.get(alias).getPath() + "'" + "\nThis directive will be ignored.");
				throw new ContinueParsingException();
			}

			IPath resolvedAsPathPath = org.eclipse.core.runtime.Path.fromOSString(resolvedAsPathString);
			// check if the path has already been mapped under another alias
			for (Entry<String, AutoLinkRoot> entry : map.entrySet()) {
				String existingAlias = entry.getKey();
				IPath expandedPath = entry.getValue().getExpandedPath();
				if (expandedPath != null
						&& resolvedAsPathPath.equals(expandedPath)) {
					reportProblem(REPORT_ERROR, "'" + resolvedAsPathString + "'"
							+ " has already been specified under the alias: '"
							+ existingAlias + "'" + "\nThis directive will be ignored.");

					throw new ContinueParsingException();
				}
			}
			// An alias that already exists at the filesystem root would clash with the "/alias"
			// link path.
			IFileInfo fileInfo = fetchFileInfo("/" + alias);
			if (fileInfo.exists()) {
				reportProblem(REPORT_ERROR, "The alias must not exist "
						+ "directly under the filesystem root, but /" + alias
						+ " exists.");
				throw new ContinueParsingException();
			}

			// prev is always null here, because an existing alias was already rejected above.
			AutoLinkRoot prev = map.put(alias, new AutoLinkRoot(alias, root,
					resolvedAsPathString));

			if (prev != null) {
				reportProblem(REPORT_WARNING, prev.getAlias()
						+ " was previously mapped to " + prev);
			}
		} else if (directive == Directive.PVERILOG_MODE) {
			PreprocMode mode = null;
			// A bare "+name" means COMPILE_PREPROC. An argument is compared to the mode names
			// without regard to case.
			if (startToken.equals("+" + cmdName)) {
				mode = PreprocMode.COMPILE_PREPROC;
			} else if (startToken.length() > 2 + cmdName.length()){
				String directiveArgument = startToken
						.substring(2 + cmdName.length());
				
				if (PreprocMode.COMPILE_PREPROC.toString().equalsIgnoreCase(
						directiveArgument)) {
					mode = PreprocMode.COMPILE_PREPROC;
				} else if (PreprocMode.COMPILE_GENERATED.toString()
						.equalsIgnoreCase(directiveArgument)) {
					mode = PreprocMode.COMPILE_GENERATED;
				}
			}
			
			if (mode == null) {
				// On a bad argument the attribute is still set to true before the problem is
				// reported.
				dvtConfigs.setAttribute(directive.toString(), true);
				reportProblem(REPORT_ERROR,
						"Expecting either '" + PreprocMode.COMPILE_PREPROC.toString()
								+ "' or '" + PreprocMode.COMPILE_GENERATED.toString()
								+ "' as argument for directive " + cmdName);
				throw new ContinueParsingException();
			}
			PreprocUtils.getInstance().pverilogModeDirective(fProject, mode);
		} else if (directive == Directive.PVERILOG_PATH_MAP) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by "
						+ "<original_file_root_path>=<generated_file_root_path>");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String originalRoot = pieces[0];
			String generatedRoot = pieces.length == 2 ? pieces[1] : null;
			if (originalRoot == null || originalRoot.length() == 0
					|| generatedRoot == null || generatedRoot.length() == 0) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by "
						+ "<original_file_root_path>=<generated_file_root_path>");
				throw new ContinueParsingException();
			}
			// Both roots are normalized to the cross-platform form before use. The original root
			// must exist as a directory.
			originalRoot = replaceSysVars(originalRoot, false, false);
			if (originalRoot == null) {
				throw new ContinueParsingException();
			}
			generatedRoot = replaceSysVars(generatedRoot, false, false);
			if (generatedRoot == null) {
				throw new ContinueParsingException();
			}
			originalRoot = DVTUtilsCommon.INSTANCE
					.getCrossPlatformPath(originalRoot);
			generatedRoot = DVTUtilsCommon.INSTANCE
					.getCrossPlatformPath(generatedRoot);
			IFileInfo fileInfo = fetchFileInfo(originalRoot);
			if (!fileInfo.isDirectory()) {
				reportProblem(REPORT_ERROR,
						"The specified root path for original (PVerilog) files does not exist or is not a directory: "
								+ originalRoot);
				throw new ContinueParsingException();
			}
			Svp2SvPathMap map = (Svp2SvPathMap) dvtConfigs
					.getAttribute(directive.toString());
			if (map == null) {
				map = new Svp2SvPathMap();
				dvtConfigs.setAttribute(directive.toString(), map);
			}
			// Keys are normalized through Path, so equivalent spellings of the original root map
			// to one entry.
			map.put(org.eclipse.core.runtime.Path.fromOSString(originalRoot).toOSString(), generatedRoot);

			PreprocUtils.getInstance().notifyPVlogProject(fProject);
		} else if (directive == Directive.PVERILOG_EXT_MAP) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by <pverilog_ext>=<verilog_ext>");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String svp_ext = pieces[0];
			String sv_ext = pieces.length == 2 ? pieces[1] : null;
			if (sv_ext == null || sv_ext.length() == 0 || svp_ext == null || svp_ext.length() == 0) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by <pverilog_ext>=<verilog_ext>");
				throw new ContinueParsingException();
			}
			// Extensions are stored without a leading dot, so ".svp" and "svp" are treated the
			// same.
			if (sv_ext.startsWith(".")) {
				sv_ext = sv_ext.substring(1);
			}
			if (svp_ext.startsWith(".")) {
				svp_ext = svp_ext.substring(1);
			}

			Svp2SvExtMap sv2svpMap = (Svp2SvExtMap) dvtConfigs
					.getAttribute(directive.toString());
			if (sv2svpMap == null) {
				sv2svpMap = new Svp2SvExtMap();
				dvtConfigs.setAttribute(directive.toString(), sv2svpMap);
			}

			String errorMessage = sv2svpMap.putWithErrorReporting(sv_ext,
					svp_ext);
			if (errorMessage != null) {
				reportProblem(REPORT_ERROR, errorMessage);
				throw new ContinueParsingException();
			}

			PreprocUtils.getInstance().notifyPVlogProject(fProject);
		} else if (directive == Directive.PVERILOG_DIRECT_MAP) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by "
						+ "$SOURCE/preproc.sv=$TARGET/generated.sv");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String svpPreproc = pieces[0];
			String svGen = pieces.length == 2 ? pieces[1] : null;
			if (svpPreproc == null || svpPreproc.length() == 0
					|| svGen == null || svGen.length() == 0) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by "
						+ "$SOURCE/preproc.sv=$TARGET/generated.sv");
				throw new ContinueParsingException();
			}

			Svp2SvDirectMap sv2svpMap = (Svp2SvDirectMap) dvtConfigs
					.getAttribute(directive.toString());
			if (sv2svpMap == null) {
				sv2svpMap = new Svp2SvDirectMap();
				dvtConfigs.setAttribute(directive.toString(), sv2svpMap);
			}

			svGen = replaceSysVars(svGen, false, false);
			if (svGen == null) {
				throw new ContinueParsingException();
			}
			svpPreproc = replaceSysVars(svpPreproc, false, false);
			if (svpPreproc == null) {
				throw new ContinueParsingException();
			}

			String initSvPreproc = svpPreproc;
			String initSvGen = svGen;

			// The generated file is resolved before the source file, and each result is recorded
			// even when it is null. Keys use OS path form.
			svGen = getPathFromString(getCompilationRootConsideringMinusF(),
					svGen, PathType.FILE, false, true, REPORT_WARNING,
					token);
			if (svGen == null) {
				fResolvedDirective.addFullPath(initSvGen, svGen);
				throw new ContinueParsingException();
			}
			svGen = org.eclipse.core.runtime.Path.fromOSString(svGen).toOSString();
			fResolvedDirective.addFullPath(initSvGen, svGen);

			svpPreproc = getPathFromString(
					getCompilationRootConsideringMinusF(), svpPreproc,
					PathType.FILE, false, true, REPORT_ERROR, token);
			if (svpPreproc == null) {
				fResolvedDirective.addFullPath(initSvPreproc, svpPreproc);
				throw new ContinueParsingException();
			}
			svpPreproc = org.eclipse.core.runtime.Path.fromOSString(svpPreproc).toOSString();
			fResolvedDirective.addFullPath(initSvPreproc, svpPreproc);
			String errorMessage = sv2svpMap.putWithErrorReporting(svGen,
					svpPreproc);
			if (errorMessage != null) {
				reportProblem(REPORT_ERROR, errorMessage);
				throw new ContinueParsingException();
			}
			PreprocUtils.getInstance().notifyPVlogProject(fProject);
		} else if (directive == Directive.PVERILOG_COMPILE_PREPROC_DEBUG) {
			PVlogCompilePreprocDebugKind value = null;
			if (startToken.equals("+" + cmdName)) {
				value = new PVlogCompilePreprocDebugKind(true);
			} else if (startToken.length() > 2 + cmdName.length()) {
				String directiveArgument = startToken.substring(2 + cmdName.length());
				value = DiffAlgorithmType.getCompilePreprocDebugKind(directiveArgument);
			}
			if (value == null) {
				reportProblem(REPORT_ERROR, "Expecting a boolean value (true/false) or an algorithm type (ALGORITHM_1/ALGORITHM_2/ALGORITHM_3) as argument for directive " + cmdName);
				throw new ContinueParsingException();
			}
			dvtConfigs.setAttribute(directive.toString(), value);
		} else if (directive == Directive.PVERILOG_PATTERN_TAG_MAP) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by pattern1=pattern2");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String svpPatternString = pieces[0];
			String svPatternString = pieces.length == 2 ? pieces[1] : null;
			if (svpPatternString == null || svpPatternString.length() == 0
					|| svPatternString == null || svPatternString.length() == 0) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by pattern1=pattern2");
				throw new ContinueParsingException();
			}

			Svp2SvPatternTagMap sv2svpMap = (Svp2SvPatternTagMap) dvtConfigs
					.getAttribute(directive.toString());
			if (sv2svpMap == null) {
				sv2svpMap = new Svp2SvPatternTagMap();
				dvtConfigs.setAttribute(directive.toString(), sv2svpMap);
			}

			svpPatternString = replaceSysVars(svpPatternString, false, false);
			if (svpPatternString == null) {
				throw new ContinueParsingException();
			}
			svPatternString = replaceSysVars(svPatternString, false, false);
			if (svPatternString == null) {
				throw new ContinueParsingException();
			}

			// The argument order is reversed here: the second pattern (sv) is passed first, then
			// the first pattern (svp).
			String errorMessage = sv2svpMap.putWithErrorReporting(
					svPatternString, svpPatternString);

			if (errorMessage != null) {
				reportProblem(REPORT_ERROR, errorMessage);
				throw new ContinueParsingException();
			}
			PreprocUtils.getInstance().notifyPVlogProject(fProject);

		} else if (directive == Directive.PVERILOG_COMMENT_MAP) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by a regular expressions pattern");
				throw new ContinueParsingException();
			}

			String patternString = startToken.substring(cmdName.length() + 2);

			Svp2SvCommentMap sv2svpMap = (Svp2SvCommentMap) dvtConfigs
					.getAttribute(directive.toString());
			if (sv2svpMap == null) {
				sv2svpMap = new Svp2SvCommentMap(fProject);
				dvtConfigs.setAttribute(directive.toString(), sv2svpMap);
			}

			String errorMessage = sv2svpMap
					.putWithErrorReporting(patternString);

			if (errorMessage != null) {
				reportProblem(REPORT_ERROR, errorMessage);
				throw new ContinueParsingException();
			}
			PreprocUtils.getInstance().notifyPVlogProject(fProject);
		} else if (directive == Directive.PVERILOG_SCAN_LOCATION_ADD || directive == Directive.PVERILOG_SCAN_LOCATION_SKIP) {
			this.resolveDirectiveWithPathArgs(directive, token, dvtConfigs);
		} else if (directive == Directive.PVERILOG_SCAN_LOCATION_CLEAR) {
			if (!startToken.equals("+" + cmdName)) {
				reportProblem(REPORT_ERROR, "Ignoring the +" + cmdName
						+ " directive: no arguments are supported. "
						+ "In order to skip the scanning of a particular "
						+ "directory, use +" + Directive.PVERILOG_SCAN_LOCATION_SKIP.toString()
						+ "+<directory_path>.");
				throw new ContinueParsingException();
			}

			// Clearing resets both the add set and the skip set to empty.
			dvtConfigs.setAttribute(
					Directive.PVERILOG_SCAN_LOCATION_ADD.toString(),
					new HashSet<IPath>());
			dvtConfigs.setAttribute(
					Directive.PVERILOG_SCAN_LOCATION_SKIP.toString(),
					new HashSet<IPath>());
		} else if (directive == Directive.PROFILE) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by a list of attributes.");
				throw new ContinueParsingException();
			}

			String patternString = startToken.substring(cmdName.length() + 2);

			DVTThreadDumpCollectorAttributes tdAttributes = (DVTThreadDumpCollectorAttributes) dvtConfigs
					.getAttribute(directive.toString());
			if (tdAttributes == null) {
				tdAttributes = new DVTThreadDumpCollectorAttributes();
				dvtConfigs.setAttribute(directive.toString(), tdAttributes);
			}

			StringTokenizer tokenizer = new StringTokenizer(patternString, "+");
			ArrayList<String> tokens = new ArrayList<String>();
			while (tokenizer.hasMoreTokens()) {
				tokens.add(tokenizer.nextToken());
			}

			if (tokens.isEmpty()) {
				return true;
			}
			// If the last '+'-separated token is numeric, it is the sampling period in ms and
			// applies to every attribute. Otherwise 500 ms is used. Example:
			// "+dvt_profile+A+B+200" gives A and B at 200 ms.
			int periodMS = 500;
			boolean hasTimeValue = false;
			if (StringUtils.isNumeric(tokens.get(tokens.size() - 1))) {
				hasTimeValue = true;
				periodMS = Integer.parseInt(tokens.get(tokens.size() - 1));
			}
			for (int i = 0; i < (hasTimeValue ? tokens.size() - 1 : tokens
					.size()); i++) {
				// Names that do not match a DVTProfileAttribute are warned about and skipped
				// without aborting the directive.
				try {
					tdAttributes.addAttribute(
							DVTProfileAttribute.valueOf(tokens.get(i)),
							periodMS);
				} catch (Exception e) {
					reportProblem(REPORT_WARNING, "Ignoring unknown profile name: " + tokens.get(i));
				}
			}

		} else if (directive == Directive.PVERILOG_COMMENT_MAP_DEBUG) {

			// The debug flag is set on the comment map itself, so that map is created if needed
			// even when no test string follows.
			Svp2SvCommentMap sv2svpMap = (Svp2SvCommentMap) dvtConfigs.getAttribute(Directive.PVERILOG_COMMENT_MAP.fDirective);

			if (sv2svpMap == null) {
				sv2svpMap = new Svp2SvCommentMap(fProject);
				dvtConfigs.setAttribute(Directive.PVERILOG_COMMENT_MAP.fDirective,
						sv2svpMap);
			}

			sv2svpMap.setDebug();

			if (startToken.length() < cmdName.length() + 2) {
				throw new ContinueParsingException();
			}

			String testString = startToken.substring(cmdName.length() + 2);
			String testResult = sv2svpMap.test(testString);

			if (testResult != null) {
				reportProblem(REPORT_WARNING, testResult);
				throw new ContinueParsingException();
			}
		} else if (directive == Directive.FULL_COMPILE_CHECKS) {
			// The first '+' part selects the FullChecksKind. Libs and pkgs kinds need at least one
			// more part, and pkgs entries must be written as lib::pkg.
			try {
				String stringValue = startToken.substring((2 + cmdName.length()));
				String[] parts = stringValue.split("\\+");
				FullChecksKind value = Enum.valueOf(FullChecksKind.class, parts[0].toUpperCase());
				Set<String> libs = null;
				
				if(value.isLibs() && parts.length < 2 ){
					reportProblem(REPORT_ERROR, "+" + cmdName + "+" + value +" directive should be followed by +lib1+lib2+...");
					throw new ContinueParsingException();
				}
				
				if(value.isPkgs() && parts.length < 2 ){
					reportProblem(REPORT_ERROR, "+" + cmdName + "+" + value +" directive should be followed by +lib1::pkg1+lib2::pkg2+...");
					throw new ContinueParsingException();
				}
				
				if(value.isPkgs() && parts.length >= 2 ){
					for (int i = 1; i < parts.length; i++) {
						if(parts[i] == null || parts[i].indexOf("::") < 0){
							reportProblem(REPORT_ERROR, "+" + cmdName + "+" + value +" directive should be followed by +lib1::pkg1+lib2::pkg2+...");
							throw new ContinueParsingException();
						}
					}
				}else	if(parts.length == 0){
					reportProblem(REPORT_ERROR, "+" + cmdName + "+ directive should be followed by one of: "
							+ DVTStringUtil.join(FullChecksKind.values(), ", "));
					throw new ContinueParsingException();
				}
				if(value.isLibs() || value.isPkgs()){
					libs = new HashSet<String>();
					for (int i = 1; i < parts.length; i++) {
						libs.add(parts[i]);
					}
				}

				dvtConfigs.setAttribute(directive.toString(), new FullChecksAndLibs(value, libs));
			}catch(ContinueParsingException e){
				throw e;
			}catch(Exception e){
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by one of: "
						+ DVTStringUtil.join(FullChecksKind.values(), ", "));
				throw new ContinueParsingException();
			}
		} else if (directive == Directive.DVT_SIMLOG_REPLACE) {
			String pairKeyValue = startToken.substring((2 + cmdName.length()));
			String[] mapping = WITH_SEPARATOR_PATTERN.split(pairKeyValue, 2);
			try {
				Pattern.compile(mapping[0]);  // validate the regex
			} catch (PatternSyntaxException e) {
				reportProblem(REPORT_ERROR, "Invalid regex!");
				throw new ContinueParsingException();
			}
			@SuppressWarnings("unchecked")
			HashMap<String, String> existing = (HashMap<String, String>) dvtConfigs.getAttribute(directive.toString());
			if (existing == null) {
				// Use LinkedHashMap to keep the order of the elements
				existing = new LinkedHashMap<String, String>();
				dvtConfigs.setAttribute(directive.toString(), existing);
			}
			if (existing.containsKey(mapping[0])) {
				reportProblem(REPORT_WARNING, "Overwriting mapping " + mapping[0] + "=" + existing.get(mapping[0]));
			}
			existing.put(mapping[0], mapping.length == 2 ? mapping[1] : "");
		} else if (directive == Directive.COMPILE_WAIVERS_FILE) {

			String usage = "+" + cmdName + "+ directive should be followed by a path to a waiver file";
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem( REPORT_ERROR, usage);
				throw new ContinueParsingException();
			}

			// The extension check runs on the whole token, before environment variables are
			// replaced.
			if (!startToken.endsWith(".xml")) {
				reportProblem( REPORT_ERROR,
						"+" + cmdName
						+ "+ directive should point to a waivers file with a .xml extension");
				throw new ContinueParsingException();
			}
			// Splitting on '+' gives ["", name, path], so a path that contains '+' would be cut
			// short.
			String[] parameters = startToken.split("\\+");
			String filePathWithEnvVars = parameters[2];

			String filePath = replaceSysVars(filePathWithEnvVars, false, false);
			if ( null == filePath ) {
				throw new ContinueParsingException();
			}

			String canonicalPath = getPathFromString(getCompilationRootConsideringMinusF(), filePath, PathType.FILE, false, false, REPORT_WARNING, token);
			fResolvedDirective.addFullPath(filePath, canonicalPath);
			if ( null == canonicalPath ) {
				throw new ContinueParsingException();
			}

			File file = new File(canonicalPath);
			if (!file.exists()) {
				reportProblem( REPORT_ERROR, "file does not exist");
				throw new ContinueParsingException();
			}

			// The token keeps the unexpanded path text. The file is also added as a separate
			// property that carries the token.
			token.setText(filePathWithEnvVars);
			@SuppressWarnings("unchecked")
			LinkedHashSet<File> compileWaiversFiles = ( LinkedHashSet<File> ) dvtConfigs.getAttribute(directive.toString());
			if (compileWaiversFiles == null) {
				compileWaiversFiles = new LinkedHashSet<File>(5);
				dvtConfigs.setAttribute(directive.toString(), compileWaiversFiles);
			}

			compileWaiversFiles.add(file);
			BuildConfigProperty compileWaiverFileProperty = new BuildConfigProperty(
					BuildConfigProperty.COMPILE_WAIVERS_FILE, canonicalPath).setAttribute(
							"ATTRIBUTE_TOKEN", token);
			fInvocationState.fProperties.add(compileWaiverFileProperty);

		}else if ( directive == Directive.DISABLE_MEM_STARVATION_HANDLING ){
			dvtConfigs.setAttribute(directive.toString(), true);
			
		}else if(directive == Directive.ENABLE_MEM_STARVATION_HANDLING_DEBUG ){
			dvtConfigs.setAttribute(directive.toString(), true);
			
		}else if (directive == Directive.SET_MEM_STARVATION_HANDLING_PARAMETERS ) {
			//parses the parameters of the memory monitoring functionality
			extractMemoryMonitorCustomParatemers(startToken);
		}else if(directive == Directive.ENABLE_MEM_STARVATION_HEAP_HISTOGRAM ){
			dvtConfigs.setAttribute(directive.toString(), true);
		}else if(directive == Directive.ENABLE_MEM_STARVATION_PROACTIVE_MODE){
			String[] parameters = startToken.split("\\+");
			// Exactly "+name+proactive" is accepted; any other mode or argument count is reported.
			if ( parameters.length != 3 ) {
				reportProblem(REPORT_ERROR, "+" + cmdName + "+<mode> should have exactly one argument");
				throw new ContinueParsingException();
			}
			if (!"proactive".equals(parameters[2]) ) {
				reportProblem(REPORT_ERROR, "'" + parameters[2]  + "' is not a valid memory starvation handling strategy");
				throw new ContinueParsingException();
			}			
			dvtConfigs.setAttribute(directive.toString(), true);
		}else if (directive == Directive.VERISSIMO_CHECKS) {
			String stringValue = startToken.substring((2 + cmdName.length()));
			String[] parameters = stringValue.split("\\+");
			List<String> directiveAttributes = new ArrayList<String>();

			// Unknown check names are reported one by one but do not abort the directive. Only
			// valid names are kept.
			for(String parameter : parameters) {
				if (VerissimoChecksKind.from(parameter) == null) {
					reportProblem(REPORT_ERROR, "+" + cmdName
							+ "+ directive has invalid value: " + parameter);
				} else {
					directiveAttributes.add(parameter);
				}
			}
			dvtConfigs.setAttribute(directive.toString(), new VerissimoCompilationChecks(directiveAttributes));
		} else if (directive == Directive.VERISSIMO_RULESET || directive == Directive.VERISSIMO_WAIVERS || directive == Directive.VERISSIMO_BASELINE_REPORT ) {
			String fileType = (directive == Directive.VERISSIMO_RULESET) ? "ruleset" : ((directive == Directive.VERISSIMO_WAIVERS) ? "waivers" : "baseline report");
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem( REPORT_ERROR, "+" + cmdName + "+ directive should be followed by " + fileType + " path");
				throw new ContinueParsingException();
			}

			String[] pathSplit = DVTStringUtil.split(DIRECTIVE_SPLIT_PATTERN, startToken.substring(cmdName.length() + 2), 1);
			String path = pathSplit[0];
			if ( path == null || path.length() == 0) {
				reportProblem( REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by " + fileType
						+ " path");
				throw new ContinueParsingException();
			}
			path = replaceSysVars(path, false, false);
			if ( null == path ) {
				throw new ContinueParsingException();
			}
			
			final String initPath = path; 
			if ("baseline report".equals(fileType)) {
				// For baseline reports only the parent folder is resolved, because the report
				// folder itself may not exist yet. The folder name is then appended again.
				String parrentFolder = DVTFileUtils.getParrentReportFolder(path);
				String htmlReportFolderName = path.substring(parrentFolder.length());
				parrentFolder = getPathFromString(getCompilationRootConsideringMinusF(), parrentFolder, PathType.DIR, false, true, REPORT_WARNING, token);
				// A failed folder resolution becomes the text "null" in the path, so the
				// null check below does not catch that case.
				path = parrentFolder + DVTFileUtils.FILE_SEPARATOR + htmlReportFolderName;
			} else {
				path = getPathFromString(getCompilationRootConsideringMinusF(), 
						path, PathType.FILE, false, true, REPORT_WARNING,
						token);
			}
			
			if ( null == path ) {
				fResolvedDirective.addFullPath(initPath, path);
				throw new ContinueParsingException();
			}
			path = org.eclipse.core.runtime.Path.fromOSString(path).toOSString();
			
			fResolvedDirective.addFullPath(initPath, path);
			dvtConfigs.setAttribute(directive.toString(), path);
		} else if (directive == Directive.DVT_DB_LOCATION  || directive == Directive.DVT_UVMHOME_OVERRIDE ) {
			if (startToken.length() < 2 + cmdName.length()) {
				reportProblem(REPORT_ERROR, "+" + cmdName	+ "+ directive should be followed by a string");
				throw new ContinueParsingException();
			}
			String s = startToken.substring((2 + cmdName.length()));
			//substitute sysvars
			s = replaceSysVars(s, false, false);
			final String initS = s;
			if ( null == s ) {
				throw new ContinueParsingException();
			}
			
			// The resolved path is stored even when it is null; no mapping failure aborts this
			// branch.
			s = getPathFromString(getCompilationRootConsideringMinusF(), s,
					directive.getLocationType(), false, false, REPORT_NONE, token);
			fResolvedDirective.addFullPath(initS, s);
			
			
			dvtConfigs.setAttribute(directive.toString(), s);
		}else if (directive == Directive.PRE_FULL_BUILD_CMD) {

			String prefix = "+"+cmdName+"+";
			if (startToken.startsWith(prefix) == false) {
				reportProblem(REPORT_ERROR, prefix
						+ " directive requires a value.");
				throw new ContinueParsingException();
			}
			@SuppressWarnings("unchecked")
			ArrayList<PreFullBuildCommandValue> values = (ArrayList<PreFullBuildCommandValue>) dvtConfigs
					.getAttribute(directive.toString());
			if (values == null) {
				values = new ArrayList<PreFullBuildCommandValue>();
				dvtConfigs.setAttribute(directive.toString(), values);
			}

			// stringValue cannot be null here; rejection comes only from directive.validate.
			String stringValue = startToken.substring(prefix.length());
			if (null == stringValue) {
				throw new ContinueParsingException();
			}
			
			String error = directive.validate(stringValue);
			if (error != null) {
				reportProblem(REPORT_ERROR, error);
				throw new ContinueParsingException();
			}
			
			PreFullBuildCommandValue cmd = new PreFullBuildCommandValue(stringValue,
					token.getLine(), token.getFilename()); 
			values.add(cmd);
		}
		else if (directive == Directive.DVT_PRECOMPILED_DB_LOCATION || directive == Directive.DVT_PRECOMPILED_DB_LOCATION_STRICT) {
			if (startToken.length() < 2 + cmdName.length()) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by a string");
				throw new ContinueParsingException();
			}
			String s = startToken.substring((2 + cmdName.length()));
			// substitute sysvars
			s = replaceSysVars(s, false, false);
			if (null == s) {
				throw new ContinueParsingException();
			}

			final String originalPath = s;

			// A mapped resolution is tried first. If it fails, an unmapped resolution of the same
			// path is used.
			s = getPathFromString(getCompilationRootConsideringMinusF(),
					originalPath, PathType.DIR, false, true,
					REPORT_ERROR, token);
			if (null != s) {
				// path was mapped
			} else {
				s = getPathFromString(getCompilationRootConsideringMinusF(),
						originalPath, PathType.DIR, false, false,
						REPORT_ERROR, token);
			}

			fResolvedDirective.addFullPath(originalPath, s);

			dvtConfigs.setAttribute(directive.toString(), s);
		}
		else if (directive == Directive.DVTX_RUNTIME_ELAB_ISSUE_FILTER_REGEX) {
			final int baseDirectiveLength = 2 + cmdName.length();
			if (startToken.length() <= baseDirectiveLength) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by a regex");
				throw new ContinueParsingException();
			}
			String regexString = startToken.substring(baseDirectiveLength);
			// Check and compile pattern
			Pattern pattern = null;
			try {
				pattern = Pattern.compile(regexString);
			} catch (Exception e) {
				reportProblem(REPORT_ERROR, e.getMessage());
				DVTLogger.INSTANCE.logError(e);
				throw new ContinueParsingException();
			}
			@SuppressWarnings("unchecked")
			ArrayList<Pattern> values = (ArrayList<Pattern>) dvtConfigs
			.getAttribute(cmdName);
			if (values == null) {
				values = new ArrayList<Pattern>();
				dvtConfigs.setAttribute(cmdName, values);
			}
			values.add(pattern);
		}
		else if (directive == Directive.DVTX_RUNTIME_ELAB_BBOX_INSTANCE_PREFIX) {
			final int baseDirectiveLength = 2 + cmdName.length();
			if (startToken.length() <= baseDirectiveLength) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by a prefix path");
				throw new ContinueParsingException();
			}
			String prefixPathString = startToken.substring(baseDirectiveLength);
			// Check and create elementpath
			ElementPath elementPath = null;
			try {
				elementPath = ElementPath.from(prefixPathString, ".");
			} catch (Exception e) {
				reportProblem(REPORT_ERROR, e.getMessage());
				DVTLogger.INSTANCE.logError(e);
				throw new ContinueParsingException();
			}
			@SuppressWarnings("unchecked")
			ArrayList<ElementPath> values = (ArrayList<ElementPath>) dvtConfigs
			.getAttribute(cmdName);
			if (values == null) {
				values = new ArrayList<ElementPath>();
				dvtConfigs.setAttribute(cmdName, values);
			}
			values.add(elementPath);
		}
		else if (directive == Directive.AUTO_SPLIT_INVOCATION) {
			EnumMap<SplitInvocationArg,String> parsedArgs = new EnumMap<SplitInvocationArg,String>(SplitInvocationArg.class);
			boolean useDefault = false;
			// The text after "+name" is kept with its leading '+' so that a bare "+name" and
			// "+name+" can both be detected as a request for the defaults.
			String splitInvocationArgs = startToken.substring(1 + cmdName.length());
			if (splitInvocationArgs.isEmpty() || splitInvocationArgs.equals("+")) {
				useDefault = true;
			} else {
				splitInvocationArgs = splitInvocationArgs.substring(1);
				String[] splitInvocationTokens = splitInvocationArgs.split("\\+");
				for (String splitInvocationArg : splitInvocationTokens) {
					if (splitInvocationArg.equals(SplitInvocationArg.DV.toString())) {
						parsedArgs.put(SplitInvocationArg.DV, Boolean.TRUE.toString());

					} else if (splitInvocationArg.startsWith(SplitInvocationArg.NOF_LINES.toString())) {
						// The argument must be exactly "NOF_LINES=<n>" with n >= 0. Any parse
						// problem drops all arguments and falls back to the full default set.
						String[] lineCountTokens = splitInvocationArg.split("=");
						if (!lineCountTokens[0].equals("NOF_LINES")) {
							reportProblem(REPORT_WARNING, "Unknown argument: "
									+ splitInvocationArg
									+ ". Using default values.");
							useDefault = true;
							break;
						}
						if (lineCountTokens.length != 2) {
							reportProblem(REPORT_WARNING,
									"\"NOF_LINES\" cannot take multiple values. Using default values.");
							useDefault = true;
							break;
						}
						try {
							// check to see if it is a valid number.
							Long lineCountVal = Long.parseLong(lineCountTokens[1]);
							if (lineCountVal < 0) {
								reportProblem(REPORT_WARNING,
										"Value of \"NOF_LINES\" must be a valid number. Using default values.");
								useDefault = true;
								break;
							}
						} catch (NumberFormatException e) {
							reportProblem(REPORT_WARNING,
									"Value of \"NOF_LINES\" must be a valid number. Using default values.");
							useDefault = true;
							break;
						}
						parsedArgs.put(SplitInvocationArg.NOF_LINES, lineCountTokens[1]);

					} else if (splitInvocationArg.equals(SplitInvocationArg.LIBRARIES.toString())) {
						parsedArgs.put(SplitInvocationArg.LIBRARIES, Boolean.TRUE.toString());

					} else if (splitInvocationArg.isEmpty()) {
						reportProblem(REPORT_WARNING, "Invalid empty argument. Using default values.");
						useDefault = true;
						break;

					} else {
						reportProblem(REPORT_WARNING,
								"Unknown argument: " + splitInvocationArg + ". Using default values.");
						useDefault = true;
						break;
					}
				}
			}
			// The defaults replace every option together: DV and LIBRARIES enabled, with the
			// default line count.
			if (useDefault) {
				parsedArgs.put(SplitInvocationArg.DV, Boolean.TRUE.toString());
				parsedArgs.put(SplitInvocationArg.NOF_LINES, SplitInvocationConfig.DEFAULT_SPLIT_VALUE.toString());
				parsedArgs.put(SplitInvocationArg.LIBRARIES, Boolean.TRUE.toString());
			}
			dvtConfigs.setAttribute(directive.toString(), parsedArgs);

		} else if (directive.getDefaultValue() instanceof String) {
			if (startToken.length() < 2 + cmdName.length()) {
				reportProblem(REPORT_ERROR, "+" + cmdName
						+ "+ directive should be followed by a string");
				throw new ContinueParsingException();
			}
			String s = startToken.substring((2 + cmdName.length()));
			// substitute sysvars
			s = replaceSysVars(s, false, false);
			final String initS = s;
			if (null == s) {
				throw new ContinueParsingException();
			}
			if (directive.resolveAsPath()) {
				s = getPathFromString(getCompilationRootConsideringMinusF(), s,
						directive.getLocationType(), false, true,
						REPORT_ERROR, token);
				fResolvedDirective.addFullPath(initS, s);
			}

			dvtConfigs.setAttribute(directive.toString(), s);
		} else if (directive.getDefaultValue() instanceof Integer) {
			try {
				dvtConfigs.setAttribute(directive.toString(), Integer
						.parseInt(startToken.substring((2 + cmdName.length()))));
			} catch (IndexOutOfBoundsException e) {
				reportProblem(REPORT_ERROR, "Expected a number as argument for +"
						+ cmdName + " directive");
			} catch (NumberFormatException e) {
				// The word "disable" is stored as Integer.MIN_VALUE, which serves as the disabled
				// marker.
				if ("disable".equalsIgnoreCase(startToken
						.substring((2 + cmdName.length())))) {
					dvtConfigs.setAttribute(directive.toString(),
							Integer.MIN_VALUE);
				} else {
					reportProblem(REPORT_ERROR, "Expected a number as argument for +"
							+ cmdName + " directive");
				}
			}
		} else if (directive.getDefaultValue() instanceof Boolean) {
			Boolean value = null;
			// A bare "+name" means true. Any other argument except true or false is reported and
			// leaves the value unchanged.
			if (startToken.equals("+" + cmdName)) {
				value = true;
			} else if ("true".equalsIgnoreCase(startToken
					.substring((2 + cmdName.length())))) {
				value = true;
			} else if ("false".equalsIgnoreCase(startToken
					.substring((2 + cmdName.length())))) {
				value = false;
			} else {
				reportProblem(REPORT_ERROR, "Expecting a boolean value (true/false) as argument for directive " + cmdName);
			}
			if (value != null) {
				dvtConfigs.setAttribute(directive.toString(), value);
				if (directive == Directive.ENABLE_UNKNOWN_DIRECTIVE_WARNINGS) {
					fInvocationState.fEnableUnknownDirectiveWarnings = value;
				}
			}
		} else if (directive.getDefaultValue() instanceof AdditiveValueStringList) {
			// "+name_clear" empties the list. "+name_add+a+b" appends to the current list, or to
			// the default list if none is set. "+name+a+b" replaces the list.
			if (startToken.equals("+" + cmdName + "_clear")) {
				dvtConfigs.setAttribute(directive.toString(),
						new AdditiveValueStringList());
			} else if (startToken.startsWith("+" + cmdName + "_add+")) {
				List<String> result = new ArrayList<String>();
				if (!dvtConfigs.hasAttribute(directive.toString())) {
					result.addAll(((AdditiveValueStringList) directive
							.getDefaultValue()).getData());
				} else {
					result.addAll(((AdditiveValueStringList) dvtConfigs
							.getAttribute(directive.toString())).getData());
				}
				int cmdSkipLength = ("+" + cmdName + "_add+").length();
				for (String piece : startToken.substring(cmdSkipLength).split(
						"\\+")) {
					// substitute sysvars
					piece = replaceSysVars(piece, false, false);
					final String initPiece = piece;
					if (null == piece) {
						throw new ContinueParsingException();
					}
					if (directive.resolveAsPath()) {
						piece = getPathFromString(
								getCompilationRootConsideringMinusF(), piece,
								directive.getLocationType(), false, true,
								REPORT_ERROR, token);
						fResolvedDirective.addFullPath(initPiece, piece);
					}

					if (null == piece) {
						throw new ContinueParsingException();
					}
					// Empty pieces, such as those from "a++b", are dropped.
					if (!piece.isEmpty()) {
						result.add(piece);
					}
				}
				dvtConfigs.setAttribute(directive.toString(),
						new AdditiveValueStringList(result));
				return true;
			} else if (startToken.startsWith("+" + cmdName + "+")) {
				List<String> result = new ArrayList<String>();
				int cmdSkipLength = ("+" + cmdName + "+").length();
				for (String piece : startToken.substring(cmdSkipLength).split(
						"\\+")) {
					// The replace form does not substitute environment variables, unlike the
					// "_add" form above.
					final String initPiece = piece;
					if (null == piece) {
						throw new ContinueParsingException();
					}
					if (directive.resolveAsPath()) {
						piece = getPathFromString(
								getCompilationRootConsideringMinusF(), piece,
								directive.getLocationType(), false, true,
								REPORT_ERROR, token);
						fResolvedDirective.addFullPath(initPiece, piece);
					}

					if (null == piece) {
						throw new ContinueParsingException();
					}
					if (!piece.isEmpty()) {
						result.add(piece);
					}
				}
				dvtConfigs.setAttribute(directive.toString(),
						new AdditiveValueStringList(result));
				return true;
			}
		} else if (directive.getDefaultValue() instanceof List<?>) {
			String prefix = "+" + cmdName + "+";
			if (startToken.startsWith(prefix) == false) {
				reportProblem(REPORT_ERROR, prefix
						+ " directive requires a value.");
				throw new ContinueParsingException();
			}
			@SuppressWarnings("unchecked")
			ArrayList<String> values = (ArrayList<String>) dvtConfigs
					.getAttribute(directive.toString());
			if (values == null) {
				values = new ArrayList<String>();
				dvtConfigs.setAttribute(directive.toString(), values);
			}

			String stringValue = startToken.substring(prefix.length());
			// substitute sysvars
			stringValue = replaceSysVars(stringValue, false, false);
			final String initStringValue = stringValue;
			if (null == stringValue) {
				throw new ContinueParsingException();
			}
			if (directive.resolveAsPath()) {
				stringValue = getPathFromString(
						getCompilationRootConsideringMinusF(), stringValue,
						directive.getLocationType(), false, true,
						REPORT_ERROR, token);
				fResolvedDirective.addFullPath(initStringValue, stringValue);
			}
			if (null == stringValue) {
				throw new ContinueParsingException();
			}
			String error = directive.validate(stringValue);
			if (error != null) {
				reportProblem(REPORT_ERROR, error);
				throw new ContinueParsingException();
			}
			values.add(stringValue);
		} else if (directive.getDefaultValue() instanceof Enum) {
			try {
				String stringValue = startToken.substring(
						(2 + cmdName.length())).toUpperCase();
				@SuppressWarnings({ "unchecked", "rawtypes" })
				Enum value = Enum.valueOf(
						((Enum<?>) directive.getDefaultValue()).getClass(),
						stringValue);
				if (value instanceof IBuildConfigEnum
						&& ((IBuildConfigEnum) value)
								.isDeprecatedBuildConfigEnum()) {
					reportProblem(
							REPORT_WARNING,
							"Support for the following +"
									+ directive.fDirective
									+ " parameters has been dropped since DVT 18.1.14: "
									+ DVTStringUtil.join(
											((IBuildConfigEnum) value)
													.getEnums(true), ", "),
							token);
					value = (Enum<?>) directive.getDefaultValue();
				}
				dvtConfigs.setAttribute(directive.toString(), value);
			} catch (Exception e) {

				// The hint lists only the non-deprecated constants when the enum provides a
				// filtered list.
				Object[] filteredValues = (directive.getDefaultValue() instanceof IBuildConfigEnum) ? ((IBuildConfigEnum) directive
						.getDefaultValue()).getEnums(false)
						: directive.getDefaultValue().getClass()
								.getEnumConstants();
				reportProblem(
						REPORT_ERROR,
						"+"
								+ cmdName
								+ "+ directive should be followed by one of: "
								+ DVTStringUtil.join(filteredValues, ", "));
				throw new ContinueParsingException();
			}
		} else if (directive.getDefaultValue() instanceof AdditiveValueEnumList) {
			@SuppressWarnings("rawtypes")
			List<Enum> result = new ArrayList<Enum>();
			if (dvtConfigs.hasAttribute(directive.toString())) {
				result.addAll(((AdditiveValueEnumList) dvtConfigs
						.getAttribute(directive.toString())).getData());
			}
			@SuppressWarnings("rawtypes")
			Class directiveClass = ((AdditiveValueEnumList) directive
					.getDefaultValue()).getType();

			try {
				String[] stringValues = startToken.substring((2 + cmdName
						.length())).toUpperCase().split("\\+");
				for (String stringValue : stringValues) {
					// Values are added to the existing entries. One unknown name rejects the whole
					// directive and keeps the earlier list.
					result.add(Enum.valueOf(directiveClass, stringValue));
				}
			} catch (Exception e) {
				reportProblem(
						REPORT_ERROR,
						"+"
								+ cmdName
								+ "+ directive should be followed by one or more of: "
								+ DVTStringUtil.join(
										directiveClass.getEnumConstants(), ", "));
				throw new ContinueParsingException();
			}
			dvtConfigs.setAttribute(directive.toString(),
					new AdditiveValueEnumList<>(result, directiveClass));
		} else if (directive.getDefaultValue() instanceof Map<?, ?>) {
			// Splits at the first '=' only. A key with no '=' maps to the empty string, and a
			// repeated key overwrites with a warning.
			String[] mapping = startToken.substring((2 + cmdName.length()))
					.split("=", 2);
			@SuppressWarnings("unchecked")
			HashMap<String, String> existing = (HashMap<String, String>) dvtConfigs
					.getAttribute(directive.toString());
			if (existing == null) {
				existing = new HashMap<String, String>();
				dvtConfigs.setAttribute(directive.toString(), existing);
			}
			if (existing.containsKey(mapping[0])) {
				reportProblem(REPORT_WARNING, "Overwriting mapping " + mapping[0] + "=" + existing.get(mapping[0]));
			}
			existing.put(mapping[0], mapping.length == 2 ? mapping[1] : "");
		} else {
			throw new IllegalArgumentException(
					"Simple DVT config of type "
							+ directive.getDefaultValue().getClass()
									.toString() + " not implemnted");
		}
		return true;
	}

    private void handleIncludedConfigDirectivesWarning(Directive directive, String directiveString) {
        if (fIncludeConfigHandler.isGenerating() && fInvocations != null) {
            //only directives taken from the first invocation and boolean directives are checked
            boolean shouldIgnoreMultipleSpecifications = directive.fFirstInvocationOnly
                    || directive.getDefaultValue() instanceof Boolean;

            if (!shouldIgnoreMultipleSpecifications) {
                return;
            }

            // Allow the directive if it explicitly allows multiple occurences
            MultipleOccurencesStrategy multipleOccurencesStrategy = directive.getMultipleOccurencesStrategy();
            // NONE and TAKE_LAST let a later occurrence replace an earlier one, so no duplicate
            // check is done.
            if (MultipleOccurencesStrategy.NONE == multipleOccurencesStrategy
                    || MultipleOccurencesStrategy.TAKE_LAST == multipleOccurencesStrategy) {
                // No duplication checking, every occurence override the old one
                return;
            }

            // Only completed invocations in fInvocations are searched, so a repeat within the
            // current invocation is not caught by this check.
            for (Invocation invocation : fInvocations) {
                InvocationState state = invocation.getState();
                if (state != null && state.fDVTConfigsProperty.hasAttribute(directive.toString())) {
                    // A duplicate is always skipped, but the warning is reported only under the
                    // ERROR strategy; other strategies skip it silently.
                    if (MultipleOccurencesStrategy.ERROR == multipleOccurencesStrategy) {
                        reportProblem(REPORT_WARNING, "Ignoring directive " + directiveString
                                + ", was already specified");
                    }
                    //DO NOT WRITE DIRECTIVE TO CONFIG FILE
                    throw new ContinueParsingException();
                }
            }
        }
    }

    private void resolveDirectiveWithPathArgs(Directive directive, BuildConfigToken token,
            BuildConfigProperty dvtConfigs) {
        if (directive == null || token == null || dvtConfigs == null) {
            return;
        }

        String tokenText = token.getText();
        if (tokenText == null) {
            throw new ContinueParsingException();
        }

        String directiveString = directive.toString();

        HashSet<String> result = new HashSet<String>();

        // Prepopulate the set with the values already set or with the directive's defaults
        if (dvtConfigs.hasAttribute(directiveString)) {
            // The stored attribute and the directive default are both assumed to be Set<String>;
            // any other type makes this cast fail at runtime.
            result.addAll((Set<String>) dvtConfigs.getAttribute(directiveString));
        }else {
            result.addAll((Set<String>) directive.getDefaultValue());
        }

        boolean hasOnlyEmptyArgs = true;
        // The directive name plus one separator character is stripped before splitting, so
        // "+incdir+a+b" becomes "a+b" and yields the arguments "a" and "b".
        String args[] = PLUS_REGEX_PATTERN.split(tokenText.substring(directiveString.length() + 1));
        for (String arg: args) {
            arg = resolvePathArgument(arg,directive, token);
            if (arg == null) {
                // The path could not be resolved
                hasOnlyEmptyArgs=false;
            }else if (arg.isEmpty()) {
                // Sysvar couldn't be resolved, we won't add it to the library
            }else {
                hasOnlyEmptyArgs=false;
                result.add(arg);
            }
        }
        // An empty string from resolvePathArgument counts as empty, but a null (unresolvable path)
        // clears hasOnlyEmptyArgs, so the error is reported only when every argument was blank or
        // an unresolved sysvar.
        if (args.length == 0 || hasOnlyEmptyArgs) {
            reportProblem(REPORT_ERROR, "The +" + directiveString+"+ directive should be " +
                    "followed by one or more directory paths.");
            //DO NOT WRITE DIRECTIVE TO CONFIG FILE
            throw new ContinueParsingException();
        }
        // The set is written back whole, so values from earlier occurrences, or the defaults on
        // the first occurrence, are kept alongside the new ones.
        dvtConfigs.setAttribute(directiveString, result);
    }

    /**
     * Returns "" for a missing argument or one that expands to nothing, so callers must tell ""
     * (skip) apart from a null path result.
     */
    private String resolvePathArgument(String arg, Directive directive, BuildConfigToken token) {
        //empty arg or null directive
        if (arg == null|| arg.isEmpty() || directive == null) {
            return "";
        }
        if (directive.isCheckSysvars()) {
            arg = replaceSysVars(arg, false, false);
        }
        //arg was maybe completely elaborated from an invalid sysvar
        if (arg == null || arg.isEmpty()) {
            return "";
        }

        if (directive.resolveAsPath()) {
            String initArg = arg;
            arg = getPathFromString(getCompilationRootConsideringMinusF(), arg,
                    directive.getLocationType(), false, true, REPORT_ERROR, token);
            // The resolved path is recorded against the raw argument, after sysvar expansion, so
            // the resolved directive can map each written value back to its source text.
            fResolvedDirective.addFullPath(initArg, arg);
        }
        return arg;
    }

    private void extractMemoryMonitorCustomParatemers (String lineText){
        String [] parameters = lineText.split("\\+");
        Integer customStartDelay = null;
        Integer customTimeInGcPerWindowPercent = null;
        Integer customWarningPercentage = null;
        Integer customGcTimeWindowPercentage = null;
        Double  stopOperationPercentage = null;
        boolean ignoreWarning = false;


        for(String parameter : parameters){
            // Only "key=value" pairs and bare flags are recognised; a piece with more than one '='
            // yields three or more elements and is ignored.
            String [] elements = parameter.split("=");
            if(elements.length == 2){
                // PERCENTAGE_PATTERN accepts only whole numbers from 1 to 99, so "0", "100", "05"
                // or a decimal are silently ignored and the corresponding parameter stays null.
                Matcher isPercentage = PERCENTAGE_PATTERN.matcher(elements[1]);
                switch (elements[0]) {
                case "start_delay":
                    // start_delay is not range-checked; a non-numeric value makes parseInt throw
                    // NumberFormatException, which is not caught here.
                    customStartDelay = Integer.parseInt(elements[1]);
                    break;
                case "gc_time":
                    if(isPercentage.find()){
                        customTimeInGcPerWindowPercent = Integer.parseInt(elements[1]);
                    }
                    break;
                case "warning_th":
                    if(isPercentage.find()){
                        customWarningPercentage = Integer.parseInt(elements[1]);
                    }
                    break;
                case "time_window":
                    if(isPercentage.find()){
                        customGcTimeWindowPercentage = Integer.parseInt(elements[1]);
                    }
                    break;
                case "stop_operation_th":
                    if(isPercentage.find()){
                        stopOperationPercentage = Double.parseDouble(elements[1]);
                    }
                    break;
                default:
                    break;
                }
            }else if(elements.length == 1){
                if(("ignore_warning").equals(elements[0])){
                    ignoreWarning = true;
                }
            }
        }

        {
            // Parameters that were absent or rejected are passed as null, and ignoreWarning is
            // passed as false unless the bare flag appeared.
            MemoryMonitor.getInstance().setDebugParameters(customStartDelay, customTimeInGcPerWindowPercent,
                    customWarningPercentage, customGcTimeWindowPercentage, stopOperationPercentage, ignoreWarning);
        }
    }

    /**
     * Sets the dvt mapping for source files
     * which will be correlated with the declared substitute file.
     *
     * @param dvtConfigs
     *            attribute map
     * @param orig
     *            / absolute path of the key
     * @param substitute
     *            / absolute path of the path
     */
    private void putFileSubstitute(BuildConfigProperty dvtConfigs, String orig, String substitute) {
        //normalize the paths to their cross-platform form
        orig = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(org.eclipse.core.runtime.Path.fromOSString(orig).toOSString());
        substitute = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(org.eclipse.core.runtime.Path.fromOSString(substitute).toOSString());

        IFileInfo origFileInfo = this.fetchFileInfo(orig);
        // Both paths must be existing regular files; otherwise the directive is reported and
        // skipped rather than stored.
        if (origFileInfo.exists() && (!origFileInfo.isDirectory())) {
            IFileInfo substitutefileInfo = this.fetchFileInfo(substitute);
            if (substitutefileInfo.exists() && (!substitutefileInfo.isDirectory())) {
                if (fFileSubstitutes == null) {
                    fFileSubstitutes = new HashMap<String, String>();
                }
                // The attribute is bound to the shared fFileSubstitutes map, so later puts,
                // including those from other invocations, show up in every property that holds it.
                if (dvtConfigs.getAttribute(IBuildConfigParserConstants.Directive.FILE_SUBSTITUTE.toString()) == null) {
                    dvtConfigs.setAttribute(IBuildConfigParserConstants.Directive.FILE_SUBSTITUTE.toString(),
                            (HashMap<String, String>) fFileSubstitutes);
                }

                //canonicalize path to use it as a map key
                String canonicOrig = Utils.canonicPath(orig);
                // A repeated original path is warned about but still overwritten, so the last
                // directive wins.
                if (fFileSubstitutes.get(canonicOrig) != null) {
                    reportProblem(REPORT_WARNING, "File '" + canonicOrig + "' has already been mapped to: '"
                        + fFileSubstitutes.get(canonicOrig) + "'\n"
                        + "This directive will override the previous one.");
                }

                //canonicalize substitute path as well
                String canonicSubst = Utils.canonicPath(substitute);
                fFileSubstitutes.put(canonicOrig, canonicSubst);
            } else {
                reportProblem(REPORT_ERROR, "The specified file does not exist: "
                    + substitute);
                //DO NOT WRITE DIRECTIVE TO CONFIG FILE
                throw new ContinueParsingException();
            }
        } else {
            reportProblem(REPORT_ERROR, "The specified file does not exist: "
                + orig);
            //DO NOT WRITE DIRECTIVE TO CONFIG FILE
            throw new ContinueParsingException();
        }
    }

    //the same as above but for directory
    private void putDirectorySubstitute(BuildConfigProperty dvtConfigs, String orig, String substitute) {
        //normalize the paths to their cross-platform form
        orig = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(org.eclipse.core.runtime.Path.fromOSString(orig).toOSString());
        substitute = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(org.eclipse.core.runtime.Path.fromOSString(substitute).toOSString());

        IFileInfo origFileInfo = this.fetchFileInfo(orig);
        // Both paths must be existing directories, and the uncanonicalised cross-platform paths
        // are used as keys.
        if (origFileInfo.exists() && (origFileInfo.isDirectory())) {
            IFileInfo substitutefileInfo = this.fetchFileInfo(substitute);
            if (substitutefileInfo.exists() && substitutefileInfo.isDirectory()) {
                if (fDirectorySubstitutes == null) {
                    fDirectorySubstitutes = new HashMap<String, String>();
                }
                if (dvtConfigs.getAttribute(IBuildConfigParserConstants.Directive.DIRECTORY_SUBSTITUTE.toString())
                        == null) {
                    // The same shared map is attached to dvtConfigs, so every property that holds
                    // it sees later entries.
                    dvtConfigs.setAttribute(IBuildConfigParserConstants.Directive.DIRECTORY_SUBSTITUTE.toString(),
                            (HashMap<String, String>) fDirectorySubstitutes);
                }

                if (fDirectorySubstitutes.get(orig) != null) {
                    reportProblem(REPORT_WARNING, "Directory '" + orig + "' has already been mapped to: '"
                        + fDirectorySubstitutes.get(orig) + "'\n"
                        + "This directive will override the previous one.");
                }

                fDirectorySubstitutes.put(orig, substitute);
            } else {
                reportProblem(REPORT_ERROR, "The specified directory does not exist: "
                    + substitute);
                //DO NOT WRITE DIRECTIVE TO CONFIG FILE
                throw new ContinueParsingException();
            }
        } else {
            reportProblem(REPORT_ERROR, "The specified directory does not exist: "
                + orig);
            //DO NOT WRITE DIRECTIVE TO CONFIG FILE
            throw new ContinueParsingException();
        }
    }

    //the same as above but for precompiled src folder; in case of precompiled src
    //we don't require that the path be valid - it's not written on disk yet
    private void putPrecompiledSrcMap(BuildConfigProperty dvtConfigs, String savePath, String loadPath) {
        //normalize the paths to their cross-platform form
        savePath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(org.eclipse.core.runtime.Path.fromOSString(savePath).toOSString());
        loadPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(org.eclipse.core.runtime.Path.fromOSString(loadPath).toOSString());

        @SuppressWarnings("unchecked")
        HashMap<String, String> map = (HashMap<String, String>)
        dvtConfigs.getAttribute(IBuildConfigParserConstants.Directive.PRECOMPILED_DB_SRC_MAP.toString());
        // Unlike the substitute maps, this map belongs to the given dvtConfigs and is created on
        // first use, and neither path is checked for existence.
        if (map == null) {
            map = new HashMap<String, String>();
            dvtConfigs.setAttribute(IBuildConfigParserConstants.Directive.PRECOMPILED_DB_SRC_MAP.toString(), map);
        }

        // A repeated save path is warned about and then overwritten by the new load path.
        if (map.get(savePath) != null) {
            reportProblem(REPORT_WARNING, "Directory '" + savePath + "' has already been mapped to: '"
                + map.get(savePath) + "'\n"
                + "This directive will override the previous one.");
        }

        map.put(savePath, loadPath);
    }

    /**
     *
     * @return the current syntax for each extension
     */
    public Map<String, LanguageSyntax> getExtensionSyntaxMap () {
        // This returns the live map of the current invocation, so it fails if no invocation has
        // started, and changes made through it affect parsing.
        return fInvocationState.fExtensionSyntax;
    }

    private static Map<LanguageKind, Set<String>> getExtensionsMapForAutoconfig
    (LanguageSyntax syntaxForUnmapped, Map<String, LanguageSyntax> extensionSyntax) {

        Map<String, LanguageSyntax> currentSyntaxMap;
        // With SKIP, extensions missing from the file are left out entirely; otherwise the
        // defaults are copied first and the file's entries override them.
        if (syntaxForUnmapped != LanguageSyntax.SKIP) {
            //use .p file values and supplement with default values for unspecified extensions
            currentSyntaxMap = ToolCompat.DVT.getExtensionSyntaxCopy();
            currentSyntaxMap.putAll(extensionSyntax);
        } else {
            //use .p file values ONLY - this means that any unspecified extensions
            //will be skipped by default when generating autoconfig files
            currentSyntaxMap = new HashMap<String, LanguageSyntax>(extensionSyntax);
        }

        //build the new map for autoconfig
        Map<LanguageKind,Set<String>> result = new EnumMap<LanguageKind, Set<String>>(LanguageKind.class);
        for (Map.Entry<String, LanguageSyntax> entry: currentSyntaxMap.entrySet()) {
            String keyExt = entry.getKey();
            LanguageSyntax valSyntax = entry.getValue();

            //skip the extensions whose syntax has no language kind
            if (valSyntax.languageKind == null) {
                continue;
            }
            Set<String> extensions = result.get(valSyntax.languageKind);
            if (extensions == null) {
                extensions = new HashSet<String>();
                result.put(valSyntax.languageKind,extensions);
            }
            extensions.add(keyExt);
        }
        return result;
    }

    private File makeAutoconfigFile () {
        // The counter is bumped before the name is built, so the first file gets the suffix
        // ".auto.1" and each later call gets a new name.
        fAutoconfigNo++;
        if (!fBatchMode) {
            // Outside batch mode the property file path is relative to the project location; in
            // batch mode it is used as a file-system path directly.
            return fProject.getLocation().append(fPropertyFile.getPath()+".auto"+"."+fAutoconfigNo).toFile();
        } else {
            return org.eclipse.core.runtime.Path.fromOSString(fPropertyFile.getPath()+".auto"+"."+fAutoconfigNo).toFile();
        }
    }

    private File makeSimLogConfigFile () {
        // Numbering works as for autoconfig files, giving ".from_simlog.1", ".from_simlog.2" and
        // so on.
        fSimLogConfigNo++;
        if (!fBatchMode) {
            return fProject.getLocation().append(fPropertyFile.getPath()+".from_simlog"+"."+fSimLogConfigNo).toFile();
        } else {
            return org.eclipse.core.runtime.Path.fromOSString(fPropertyFile.getPath()+".from_simlog"+"."+fSimLogConfigNo).toFile();
        }
    }

    private File genSnpsVipFile (String name) {
        File file = null;
        if (!fBatchMode) {
            // The resource is placed next to the property file, under its own name.
            file = fProject.getLocation()
            .append(fPropertyFile.getPath()).removeLastSegments(1)
            .append(name)
            .toFile();
        } else {
            file = org.eclipse.core.runtime.Path.fromOSString(fPropertyFile.getPath()).removeLastSegments(1)
            .append(name).toFile();
        }

        // When the build is not full, the file is not written; its path is still returned and the
        // user is told to rebuild.
        if (!fFull) { //edge case
            reportProblem(REPORT_WARNING, "Rebuild the project for the directive to take effect");
            return file;
        }

        try {
            // getResource returns null for a missing resource, so openStream would then throw a
            // NullPointerException that this handler does not catch.
            InputStream is = BuildConfigParser.class.getResource(name).openStream();
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // If Files.copy throws, this close is skipped and the stream is not closed.
            is.close();
        } catch (IOException e) {
            reportProblem(REPORT_ERROR, "An internal error has occured while writing: "
                +file.getAbsolutePath());
            DVTLogger.INSTANCE.logError(e);
        }
        return file;
    }

    /**
     * Check if a directive that is only allowed once per invocation has already
     * been seen. If so, report a problem and skip the directive.
     *
     * Works by matching anything that could be a DVT directive from the full
     * directive text, then maches with previously seen directives.
     *
     * No effort is made to ensure thread safety among the different calls to
     * this method.
     *
     * @param fullDirective the full directive text
     */
    private void checkOncePerInvocation(String fullDirective) throws ContinueParsingException {
        checkOncePerInvocation(fullDirective, REPORT_ERROR);
    }
/**
 * Same as above, with the severity of the problem reported when a directive
 * is specified twice per invocation.
 */
    private void checkOncePerInvocation(String fullDirective, int severity) throws ContinueParsingException {
        if (fullDirective == null) {
            return;
        }
        // The text is split on space, '+' and '-', and the first piece made only of letters,
        // digits and underscores becomes the key, e.g. "+dvt_x+1" gives "dvt_x".
        List<String> pieces = Arrays.asList(DVTStringUtil.split(DIRECTIVE_SPLIT_PATTERN, fullDirective));
        String directive = null;
        for (String p : pieces) {
            if (p.length() > 0 && DVTStringUtil.matches(DIRECTIVE_PATTERN, p)) {
                directive = p;
                break;
            }
        }
        if (directive == null) {
            // Text with no usable directive name is only logged and let through, never rejected.
            DVTLogger.INSTANCE.logInfo("Unable to infer a directive from '" + fullDirective + "'");
            return;
        }

        // The first occurrence is recorded and the directive goes ahead; any later one in the same
        // invocation is reported and skipped.
        if (fInvocationState.fOncePerInvocation.contains(directive)) {
            reportProblem(severity, directive + " can only be specified once per invocation. "
                + "This directive will be ignored.");
            throw new ContinueParsingException();
        } else {
            fInvocationState.fOncePerInvocation.add(directive);
        }
    }

    /**
     * Gets the properties of all the invocations, including the current one.
     *
     * @return an aggregated collection of all the properties created through successive calls
     */
    private List<BuildConfigProperty> getAllParsedProperties(){
        List<BuildConfigProperty> allProperties = new ArrayList<BuildConfigProperty>();

        // Completed invocations come first in their own order, followed by the current one, so
        // later entries come from later invocations.
        for (Invocation invocation : fInvocations) {
            allProperties.addAll(invocation.getProperties());
        }

        if(fInvocationState != null){
            allProperties.addAll(fInvocationState.fProperties);
        }

        return allProperties;
    }
   
   private void getTopFiles(BuildConfigToken token, String filenameString, LanguageSyntax dvtkwset,
       Map<String, String> forcedAttributes) {
      String fullPath = null;
      List<String> fullPaths = new ArrayList<>();
      boolean wildCard = false;
      // Insertion order of this set is the search order: earlier roots take precedence, and
      // duplicate roots are searched only once.
      LinkedHashSet<String> rootPaths = new LinkedHashSet<>();
      // Questa tools also search the invocation's compilation root, but only when it differs from
      // the -f aware root, so the same directory is not searched twice.
      if (QUESTA_TOOLS.contains(fInvocationState.fToolCompat) &&
          // exclude the case when compilation root is passed with -f
          !fInvocationState.fCompilationRoot.equals(getCompilationRootConsideringMinusF())) {
        rootPaths.add(fInvocationState.fCompilationRoot);
      }
      rootPaths.add(getCompilationRootConsideringMinusF());
      if (IUS_TOOLS.contains(fInvocationState.fToolCompat) && getLanguageSyntaxForFilename(filenameString).languageKind == LanguageKind.E) {
        // includes DVT_SN_WHICH
        rootPaths.addAll(
            BuildConfigManager.internalGetSpecmanPath(fProject, new DummyInvocation(fInvocationState), this, 
                SpecmanPathSource.COMPILATION_ROOT, SpecmanPathSource.DVT_SPECMAN_PATH, SpecmanPathSource.SPECMAN_PATH,
                SpecmanPathSource.DVT_SN_WHICH));
      }
      if (fInvocationState.fToolCompat == ToolCompat.SVR) {
        rootPaths.addAll(
            BuildConfigManager.internalGetSpecmanPath(fProject, new DummyInvocation(fInvocationState), this, 
                SpecmanPathSource.COMPILATION_ROOT, SpecmanPathSource.PERSPEC_PATH, SpecmanPathSource.SVR_PATH));
      }
      // A name with no '*' or '?' is resolved as a single path; a name containing either is
      // expanded as a wildcard and every match becomes a top file.
      if (!(filenameString.contains("*") || filenameString.contains("?"))) {
         for (String rootDir : rootPaths) {
            fullPath = getPathFromString(rootDir, filenameString, PathType.FILE, false, true, REPORT_NONE, token);
            if (fullPath != null) {
               // stop after the first rootDir which contains a match
               break;
            }
         }
         fResolvedDirective.addFullPath(filenameString, fullPath);

         // A missing file is reported once; relative names list every searched root, while
         // absolute names only say the file does not exist.
         if (fullPath == null) {
            DVTProblem problem;
            final String rootDirStr = DVTStringUtil.join(rootPaths, NEWLINE);
            if (!org.eclipse.core.runtime.Path.fromOSString(filenameString).isAbsolute()) {
               problem = reportProblem(REPORT_ERROR,
                   "Unable to locate: " + filenameString + ". The relative path was searched in:\n" + rootDirStr, token);
            } else {
               problem = reportProblem(
                   REPORT_ERROR, "The specified file does not exist: " + filenameString, token);
            }
            if (problem != null) {
               problem.setAttribute("QUICKFIX_ELEMENT_NAME", filenameString);
               problem.setAttribute("QUICKFIX_KIND", QuickFixConstants.KIND_CREATE_INCLUDED_FILE);
               problem.setAttribute("LANGUAGE_SYNTAX_INFO", getLanguageSyntaxForFilename(filenameString).id);
               problem.setAttribute("BUILD_CONFIG_ROOT_PATHS", rootDirStr);
            }
         } else {
            fullPaths.add(fullPath);
         }
      } else {
         // selects the first rootDir which contains a match
         for (String rootDir : rootPaths) {
           fullPaths = getWildcardPathsFromString(rootDir, filenameString, PathType.FILE, REPORT_NONE, token, true);
           fResolvedDirective.addFullPath(filenameString, fullPaths);
           if (!fullPaths.isEmpty()) {
             break;
           }
         }
         if (fullPaths.isEmpty()) {
            reportProblem(REPORT_WARNING, "Wildcard '" + filenameString + "' did not match any path.");
         } else {
           wildCard = true;
         }
      }

      for (String path : fullPaths) {
         IFileInfo fileInfo = fetchFileInfo(path);

         // A directory given as a top file is recorded as a PATH property without language
         // data, and the loop moves on to the next path.
         if (fileInfo.isDirectory()) {
            fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.PATH, path).setAttribute("ATTRIBUTE_TOKEN", token));
            continue;
         }

         // An explicit syntax from the caller overrides the mapping by file extension.
         LanguageSyntax kwset = dvtkwset != null ? dvtkwset : getLanguageSyntaxForFilename(path);

         // Files whose syntax is SKIP produce no property at all.
         if (kwset != LanguageSyntax.SKIP) {
            BuildConfigProperty topFileProperty = new BuildConfigProperty(BuildConfigProperty.PATH,
               path).setAttribute("ATTRIBUTE_TOKEN", token).setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", kwset)
               .setAttribute("ATTRIBUTE_DVTKWSET", dvtkwset != null ? dvtkwset.id : null);

            if (wildCard) {
               topFileProperty.setAttribute("ATTRIBUTE_WILDCARD_FILE", true);
            }
            if (kwset.languageKind == LanguageKind.E || kwset.languageKind == LanguageKind.SLN
                  || kwset.languageKind == LanguageKind.PSS) {
               fInvocationState.fHasEFiles = true;
            }
            if (fInvocationState.fCuname != null) {
               boolean addCuname = false;
               // Files mapped to the unmapped syntax also get the unit name when the syntax chosen
               // for unmapped files is Verilog.
               if (kwset.languageKind == LanguageKind.VLOG) {
                  addCuname = true;
               } else if (kwset == LanguageSyntax.SYNTAX_FOR_UNMAPPED
                      && fInvocationState.fSyntaxForUnmapped != null
                      && fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG) {
                  addCuname = true;
               }

               if (addCuname) {
                  topFileProperty.setAttribute("ATTRIBUTE_CUNAME_START", fInvocationState.fCuname);
                  // The compilation unit name is attached only to the first Verilog top file that
                  // follows it, then cleared so later files start no new unit.
                  fInvocationState.fCuname = null;
               }
            }

            // Forced attributes are applied last, so they overwrite any attribute of the same name
            // set above.
            if (forcedAttributes != null) {
               for (Map.Entry<String, String> attrEntry : forcedAttributes.entrySet()) {
                  topFileProperty.setAttribute(attrEntry.getKey(), attrEntry.getValue());
               }
            }

            fInvocationState.fProperties.add(topFileProperty);
         }
      }
   }

   /**
    * @param operation
    *           flag indicting the operation to execute on the extension
    * @param extensions
    *           file extensions list to be added/removed from listed language
    * @param extensionsSeparator
    *           separator for the extensions when the string contains more extensions
    * @param languageSyntax
    *           language syntax the extensions are mapped to
    */
   private void updateExtensionKeywordsetMap(ExtensionOperation operation, String extensions,
      String extensionsSeparator, LanguageSyntax languageSyntax) {
      String[] segments = extensions.split(extensionsSeparator);
      if (segments.length == 0) {
         reportProblem(REPORT_ERROR, "No extension specified.");
         return;
      }

      // OVERRIDE first drops every extension currently mapped to this syntax and then proceeds as
      // ADD, so the listed extensions become the only ones for it.
      if (operation == ExtensionOperation.OVERRIDE) {
         reportProblem(REPORT_WARNING, "Overwriting extension mapping for: " + languageSyntax.getName());
         // remove extensions mapping with the specified language kind
         for (String ext : new ArrayList<>(fInvocationState.fExtensionSyntax.keySet())) {
            if (fInvocationState.fExtensionSyntax.get(ext) == languageSyntax) {
               fInvocationState.fExtensionSyntax.remove(ext);
            }
         }
         operation = ExtensionOperation.ADD;
      }

      for (String extension : segments) {
         // consecutive separators leave empty extension strings
         if (extension.length() == 0) {
            continue;
         }

         // A missing leading '.' is added for every tool, but only IUS tools report it as an
         // error.
         if (!extension.startsWith(".")) {
            if (IBuildConfigParserConstants.IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
               reportProblem(REPORT_ERROR, "Unexpected extension '" + extension
                  + "', extensions must be specified with the preceding '.'");
            }
            extension = "." + extension;
         }

         switch (operation) {
            case ADD: {
               // Keys are stored lower case, so ".SV" and ".sv" share one mapping; remapping to a
               // different syntax warns but still replaces the old one.
               LanguageSyntax prevSyntax = fInvocationState.fExtensionSyntax.get(extension.toLowerCase());
               if (prevSyntax != null && prevSyntax != languageSyntax) {
                  reportProblem(REPORT_WARNING, extension + " was previously mapped to " + prevSyntax.getName());
               }
               fInvocationState.fExtensionSyntax.put(extension.toLowerCase(), languageSyntax);
            }
               break;
            case REMOVE: {
               fInvocationState.fExtensionSyntax.remove(extension.toLowerCase());
            }
               break;
            default:
               break;
         }
      }
   }

   /**
    * The first extension with a mapping wins, longest first: for "a.pkg.sv" the candidates are
    * ".pkg.sv" then ".sv".
    */
   private LanguageSyntax getLanguageSyntaxForFilename(String filename) {
       for (String fileExtension : getFileExtensions(filename)) {
         LanguageSyntax ks = fInvocationState.fExtensionSyntax.get(fileExtension);
         if (ks != null) {
            return ks;
         }
      }
      return LanguageSyntax.SYNTAX_FOR_UNMAPPED;
   }

   private Collection<String> getFileExtensions(String fName) {
      List<String> result = new ArrayList<>();
      IPath path = org.eclipse.core.runtime.Path.fromOSString(fName);
      if (path == null) {
         return result;
      }
      fName = path.lastSegment();
      if (fName == null || fName.isEmpty()) {
        return result;
      }
      // Collects every suffix starting at a dot in the last segment, e.g. "x.tar.gz" gives
      // ".tar.gz" and ".gz"; a leading-dot name like ".f" yields ".f".
      for (int i = -1; (i = fName.indexOf('.', i + 1)) != -1;) {
        result.add(fName.substring(i).toLowerCase());
      }
      return result;
   }

   private void getIncdirsFromString(String relativeToDirectory, DirTok dirtok, int existanceSeverity) {
      String segments[] = null;

      if (dirtok.directive.startsWith("-incdir")) {
         // Skips "-incdir" plus one separator character; later repetitions of "-incdir" in the
         // same directive act as separators.
         segments = dirtok.directive.substring(8).split("\\s+-incdir\\s+");
      } else if (dirtok.directive.startsWith("+incdir+")) {
         // Repeated "+incdir+" markers are folded into '+', so "+incdir+a+incdir+b+c" yields a, b
         // and c.
         segments = dirtok.directive.substring(8).replaceAll("\\+incdir\\+", "+").split("\\+");
      }

      if (segments == null) {
         return;
      }

      for (String segment : segments) {
         segment = segment.trim();
         if (segment.length() == 0) {
            continue;
         }

         if (segment.contains("*") || segment.contains("?")) {

            // Each wildcard match is resolved again as a directory so that existence is checked
            // with the given severity.
            List<String> fullPaths = getWildcardPathsFromString(relativeToDirectory, segment, PathType.DIR, REPORT_NONE, dirtok.token, true);
            
            for (String fullPath : fullPaths) {
               // obtain the fullPath
               fullPath = getPathFromString(relativeToDirectory, fullPath, PathType.DIR, false, true, existanceSeverity, dirtok.token);

               fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.INCDIR, fullPath));
            }

         } else {
            // obtain the fullPath
            String fullPath = getPathFromString(relativeToDirectory, segment, PathType.DIR, false, true,
                  existanceSeverity, dirtok.token);

            fResolvedDirective.addFullPath(segment, fullPath);

            if (fullPath != null) {
               fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.INCDIR, fullPath));
            }
         }
      }
   }

   private void getDefinesFromString(String segment) {
      String segments[] = null;
      boolean undefine = false;
      boolean defineForC = false;
      if (segment.startsWith("-defineall")) {
         // The offsets 11 and 8 skip the directive name plus one separator character; -defineall
         // and +defineall+ also feed the C flag defines.
         segments = DVTStringUtil.split(DEFINEALL_SEPARATOR_PATTERN, segment.substring(11));
         defineForC = true;
      } else if (segment.startsWith("-define")) {
         segments = DVTStringUtil.split(MINUS_DEFINE_SEPARATOR_PATTERN, segment.substring(8));
      } else if (segment.startsWith("+define+")) {
         segments = DVTStringUtil.split(PLUS_SEPARATOR_PATTERN, segment.substring(8).replaceAll("\\+define\\+", "+"));
      } else if (segment.startsWith("+defineall+")) {
         segments = DVTStringUtil.split(PLUS_SEPARATOR_PATTERN, segment.substring(11).replaceAll("\\+defineall\\+", "+"));
         defineForC = true;
      } else if (segment.startsWith("+dvt_undefine+")) {
         // keeps track of +dvt_undefine+<variable_name>
         segments = DVTStringUtil.split(PLUS_SEPARATOR_PATTERN, segment.substring(14));
         undefine = true;
      }

      if (segments == null) {
         return;
      }

      for (String name : segments) {
         name = name.trim();
         if (name.length() == 0) {
            continue;
         }

         int equals = name.indexOf("=");
         // An entry with no '=' or one starting with '=' is a bare name; undefines always use the
         // whole entry as the name, even if it contains '='.
         if (undefine || equals <= 0) {
        	 	name = name.trim();
        	 
        	 if (!MacroNameValidator.isValidMacroName(fProject, name)) {
              	reportProblem(REPORT_ERROR, "Cannot redefine compiler directive: `" + name);
             } else {
	         // UNDEFINE records an undefine and DEFINE a define, both with a null value here.
	         fInvocationState.fProperties.add(new BuildConfigProperty(undefine ? BuildConfigProperty.UNDEFINE : BuildConfigProperty.DEFINE,
	            name, null));
	         if (defineForC) {
	            fInvocationState.fCflags.defines.put(name, null);
	         }
             }
         } else {
        	 String name1 = name.substring(0, equals).trim(); 
        	 
             if (!MacroNameValidator.isValidMacroName(fProject, name1)) {
              	reportProblem(REPORT_ERROR, "Cannot redefine compiler directive: `" + name1);
             } else {
        	 
	            // Everything after the first '=' is the value, so "A=B=C" defines A as "B=C".
	            String value = name.substring(equals + 1).trim();
	            // replace escaped comment characters with '#'
	            if (value != null && !value.isEmpty()) {
	               value = DVTStringUtil.replaceAll(ESCAPED_COMMENT_PATTERN, value, "#");
	            }
	            fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.DEFINE, name1, value));
	            if (defineForC) {
	               fInvocationState.fCflags.defines.put(name1, value);
	            }
             }
         }
      }
   }

   private void getLibExtsFromString(String segment) {
      String segments[] = null;
      String Split_regex = "\\+";
      // IUS tools accept ',' as well as '+' between extensions, e.g. "+libext+.v,.sv".
      if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
         // !! for ius tools '+libext+' allows for more separators: '+' and ','
         Split_regex = "\\+|,";
      }
      // Skips the 8 characters of "+libext+"; the shorter "-libext" accepted by isLibExt also
      // loses its first following character.
      segments = segment.substring(8).split(Split_regex);

      for (String ext : segments) {
         ext = ext.trim();
         if (ext.length() == 0) {
            continue;
         }

         // The stored extension has no leading '.'; DVT tools accept a bare extension with a
         // warning, other tools reject it.
         if (ext.charAt(0) == '.') {
            // strip the leading '.'
            fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.LIBEXT, null, ext.substring(1)));
         } else {
        	 if (DVT_TOOLS.contains(fInvocationState.fToolCompat)) {
        	    // allow extension without preceding '.' for DVT tools, but show a warning
        	    reportProblem(REPORT_WARNING,
        	       "Unexpected extension '" + ext + "', extensions must be specified with the preceding '.'");
        	 fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.LIBEXT, null, ext));
        	 } else {
        	 reportProblem(REPORT_ERROR,
                  "Unexpected extension '" + ext + "', extensions must be specified with the preceding '.'");
        	 }
         }
      }
   }

   private void getLibraryPath(String segment) {
      // Repeated "+lib_read+" markers split the list; an empty entry is reported and skipped.
      String segments[] = segment.substring("+lib_read+".length()).split("\\+lib_read\\+");

      for (String lib : segments) {
         lib = lib.trim();
         if (lib.length() == 0) {
            reportProblem(REPORT_ERROR, "+lib_read+ should be followed by the path to the library file.");
            continue;
         } else {
            IFileInfo fileInfo = fetchFileInfo(lib);
            // Paths that do not exist are still added; only an existing directory is rejected.
            if (fileInfo.exists() && fileInfo.isDirectory()) {
               reportProblem(REPORT_ERROR, "The library path does not point to a file.");
               continue;
            }
         }

         fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.READLIB, null, lib));
      }
   }

   private boolean getLibDirsFromString(String relativeToDirectory, DirTok dirtok, int existanceSeverity) {
      String[] segments = null;
      if (dirtok.directive.startsWith("-y")) {
         // Skips "-y" plus one whitespace character; the result is true only if at least one
         // directory resolved.
         segments = dirtok.directive.substring(3).split("\\s+-y\\s+");
      }

      if (segments == null) {
         return false;
      }

      boolean atLeastOne = false;
      for (String segment : segments) {
         segment = segment.trim();
         if (segment.length() == 0) {
            continue;
         }

         String fullPath = getPathFromString(relativeToDirectory, segment, PathType.DIR, false, true, existanceSeverity,
            dirtok.token);
         fResolvedDirective.addFullPath(segment, fullPath);

         if (fullPath != null) {
            atLeastOne = true;
            fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.LIBDIR,
               fullPath).setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) dirtok.token));
         }
      }

      return atLeastOne;
   }

   private boolean getLibFilesFromString(String relativeToDirectory, DirTok dirtok, int existanceSeverity) {
      String segments[] = null;

      if (dirtok.directive.startsWith("-v")) {
         // Skips "-v" plus one whitespace character; the result is true only if at least one file
         // resolved.
         segments = dirtok.directive.substring(3).split("\\s+-v\\s+");
      }

      if (segments == null) {
         return false;
      }

      boolean atLeastOne = false;
      for (String segment : segments) {
         segment = segment.trim();
         if (segment.length() == 0) {
            continue;
         }

         String fullPath = getPathFromString(relativeToDirectory, segment, PathType.FILE, false, true, existanceSeverity,
            dirtok.token);
         fResolvedDirective.addFullPath(segment, fullPath);

         if (fullPath != null) {
            atLeastOne = true;
            fInvocationState.fProperties.add(new BuildConfigProperty(BuildConfigProperty.LIBFILE,
               fullPath).setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) dirtok.token));
         }
      }

      return atLeastOne;
   }

   private void getMinusXvm(String dirName, String evarName1, String evarName2, String evarName3, String evarXvmHome,
      String evarDvtXvmHome, Token token) {
      getMinusXvm(dirName, evarName1, evarName2, evarName3, evarXvmHome, evarDvtXvmHome, token, true);
   }

   private void getMinusXvm(String dirName, String evarName1, String evarName2, String evarName3, String evarXvmHome,
      String evarDvtXvmHome, Token token, boolean checkOncePerInvocation) {
      // Unless told otherwise, each library directive is checked to appear once per invocation.
      if (checkOncePerInvocation) {
         checkOncePerInvocation(dirName);
      }

      // The tool's own home variable is preferred; the DVT distribution variable is only a
      // fallback, with a warning.
      String xvmDir = getenv(evarXvmHome);
      if (xvmDir == null || xvmDir.isEmpty()) {
         reportProblem(REPORT_WARNING, "$" + evarXvmHome + " environment variable not set, falling back to $"
            + evarDvtXvmHome, token);
         xvmDir = getDistroLibEnvVarValue(evarDvtXvmHome, token);
         if (xvmDir == null || xvmDir.isEmpty()) {
            reportProblem(REPORT_ERROR,
               "Unable to locate the library, neither $" + evarXvmHome + " nor $" + evarDvtXvmHome
                  + " environment variables are set", token);
            return;
         }
      }
      new XvmProps(token, xvmDir).svTop(evarName2).cTop(evarName3).incdir(evarName1).submit(1);
   }

   private boolean isDefine(String segment) {
      // The whitespace check keeps "-defineall" from matching as "-define"; a bare "-define" with
      // nothing after it would index past the end.
      if (segment.startsWith("-define") && Character.isWhitespace(segment.charAt("-define".length()))) {
         return true;
      }
      if (segment.startsWith("-defineall") && Character.isWhitespace(segment.charAt("-defineall".length()))) {
         return true;
      }
      if (segment.startsWith("+define" + "+")) {
         return true;
      }
      if (segment.startsWith("+defineall" + "+")) {
         return true;
      }
      if (segment.startsWith("+dvt_undefine+")) {
         return true;
      }
      return false;
   }

   private boolean isIncdir(String segment) {
      // "-incdir" must be followed by whitespace; the length guard admits a 7-character "-incdir"
      // whose charAt(7) is out of range.
      if (segment.length() > 6 && segment.startsWith("-incdir") && Character.isWhitespace(segment.charAt(7))
         || segment.startsWith("+incdir+")) {
         return true;
      }
      return false;
   }

   private boolean isLibExt(String segment) {
      if (segment.startsWith("+libext") || IUS_TOOLS.contains(fInvocationState.fToolCompat) && segment.startsWith("-libext")) {
         return true;
      }
      return false;
   }

   private boolean isLibDir(String segment) {
      // Requires whitespace after "-y" so options that merely start with "-y" are not taken as
      // library directories.
      if (segment.length() > 2 && segment.startsWith("-y") && Character.isWhitespace(segment.charAt(2))) {
         return true;
      }
      return false;
   }


	private boolean isLibFile(String lineText) {
		// Requires a whitespace right after "-v", so options such as "-vlog" are not taken as
		// library files.
		if (lineText.length() > 2 && lineText.startsWith("-v") && Character.isWhitespace(lineText.charAt(2)))
			return true;
		return false;
	}

	private DVTProblem reportProblem(int reportKind, String message) {
		// Without a directive token a synthetic one is built from the innermost path on the stack,
		// which must not be empty here.
		Token token = fDirTok == null ? null : fDirTok.token;
		if (token == null) {
			token = new BuildConfigToken();
			token.setLine(fPathStack.getLast().fLine);
			token.setFilename(fPathStack.getLast().fPath);
		}
		return reportProblem(reportKind, message, token);
	}

	public DVTProblem reportProblem(int reportKind, String message, Token token) {
		if (token != null) {
			// Problems are always reported at the outermost parent token, so errors inside
			// expanded text point at the line that produced it.
			while (((BuildConfigToken) token).getParentToken() != null)
				token = ((BuildConfigToken) token).getParentToken();
			return reportProblem(reportKind, message, token.getFilename(), token.getLine());
		}
		return reportProblem(reportKind, message, "N/A", 0);
	}

	@Override
	public DVTProblem reportProblem(int reportKind, String message, String file, int line) {
		return reportProblem(reportKind, message, file, line, -1, -1);
	}

	public DVTProblem reportProblem(int reportKind, String message, String file, int startOffset, int endOffset) {
		return reportProblem(reportKind, message, file, -1, startOffset, endOffset);
	}

	public DVTProblem reportProblem(int reportKind, String message, String file, int line, int startOffset,
			int endOffset) {
		// A reportKind of REPORT_NONE suppresses the report, which lets callers probe paths silently; REPORT_ERROR is
		// an error, REPORT_WARNING a warning, any other value gives a null kind.
		if (reportKind == REPORT_NONE)
			return null;

		if (message == null)
			message = "Internal error"; //$NON-NLS-1$

		// Only the innermost reparse on the stack decides the message prefix and whether the
		// problem goes to the log instead of a marker.
		ReparseArgs reparseArgs = fReparseArgsStack.isEmpty() ? null : fReparseArgsStack.peek();
		String reparseMessage = reparseArgs == null ? "" : reparseArgs.reparseMessage;

		String printMessage = ""; // $NON-NLS-1$
		if (fBatchMode)
			printMessage = (reparseMessage != null ? reparseMessage : "").concat(message); //$NON-NLS-1$
		message = "BUILD_CONFIG: ".concat(reparseMessage != null ? reparseMessage : "").concat(message); //$NON-NLS-1$ //$NON-NLS-2$

		if (reparseArgs != null && reparseArgs.reportProblemsToLog) {
			DVTLogger.INSTANCE.logError(fBatchMode ? printMessage : message);
			return null;
		}

		DVTProblemKind kind = null;
		if (reportKind == REPORT_ERROR) {
			kind = DVTProblemKinds.BUILDCONFIG_ERROR;
		} else if (reportKind == REPORT_WARNING) {
			kind = DVTProblemKinds.BUILDCONFIG_WARNING;
		}

		Invocation invocation = null;
		InvocationState invocationState = null;
		// The current invocation state wins; otherwise the problem goes to the first invocation,
		// and with neither it is only logged as an internal error.
		if (fInvocationState != null) {
			invocationState = fInvocationState;
		}
		else {
			if (!fInvocations.isEmpty()) {
				invocation = fInvocations.get(0);
				invocationState = invocation.getState();
			}
		}

		DVTProblem dvtProblem = new DVTProblem(fProject, kind, file, true, line, invocationState != null ? invocationState.invocationNumber : -1,
				message);
		// Character offsets are attached only for a non-empty range, so the -1 defaults leave the
		// marker line-based.
		if (endOffset > startOffset) {
			dvtProblem.setAttribute(IMarker.CHAR_START, startOffset);
			dvtProblem.setAttribute(IMarker.CHAR_END, endOffset);
		}

		if (invocationState != null) {
			invocationState.fProblems.add(dvtProblem);
		}
		else {
			DVTLogger.INSTANCE.logError(new Exception("An error was reported, but an invocation state is not available!!"));
		}
		return dvtProblem;
	}

	public String getPathFromString(String relativeToPath, String path, PathType pathKind, boolean noCrossPlatform,
			boolean checkExists, int reportKind, Token token) {
		return getPathFromString(relativeToPath, path, pathKind, noCrossPlatform, checkExists, reportKind, false,
				token);
	}

	private String getPathFromString(String relativeToPath, String path, PathType pathKind, boolean noCrossPlatform,
			boolean checkExists, int reportKind, boolean isRecursiveBuildFile, Token token) {
		return getPathFromString(relativeToPath, path, EnumSet.of(pathKind), noCrossPlatform, checkExists, reportKind,
				isRecursiveBuildFile, token);
	}

	private String getSVRPathFromString(String relativeToPath, String path, PathType pathKind, boolean noCrossPlatform,
			boolean checkExists, int reportKind, Token token) {
		LinkedHashSet<String> rootPaths = new LinkedHashSet<String>();
		// Specman-style roots are tried in order with reporting off; only the final fallback
		// against relativeToPath reports a missing path.
		rootPaths.addAll(BuildConfigManager.internalGetSpecmanPath(fProject, new DummyInvocation(fInvocationState), this,
				SpecmanPathSource.COMPILATION_ROOT, SpecmanPathSource.PERSPEC_PATH, SpecmanPathSource.SVR_PATH));
		for (String rootPath : rootPaths) {
			String tryPath = getPathFromString(rootPath, path, EnumSet.of(pathKind), noCrossPlatform, checkExists, REPORT_NONE,
					token);
			if (tryPath != null)
				return tryPath;
		}
		return getPathFromString(relativeToPath, path, EnumSet.of(pathKind), noCrossPlatform, checkExists, reportKind,
				token);
	}

	private String getPathFromString(String relativeToPath, String path, EnumSet<PathType> pathKinds,
			boolean noCrossPlatform, boolean checkExists, int reportKind, Token token) {
		return getPathFromString(relativeToPath, path, pathKinds, noCrossPlatform, checkExists, reportKind, false,
				token);
	}

	private String getPathFromString(String relativeToPath, String path, EnumSet<PathType> pathKinds,
			boolean noCrossPlatform, boolean checkExists, int reportKind, boolean isRecursiveBuildFile, Token token) {
		String result = noCrossPlatform ? path : DVTUtilsCommon.INSTANCE.getCrossPlatformPath(path);
		if (pathKinds == null || pathKinds.isEmpty()) {
			return result;
		}
		// A relative path with no relativeToPath is kept as given, so existence is then checked
		// against the process working directory.
		boolean isAbsolutePath = new File(result).isAbsolute();

		if (!isAbsolutePath) {
			if (relativeToPath != null) {
				path = new File(relativeToPath, result).getAbsolutePath();
			}
			result = noCrossPlatform ? path : DVTUtilsCommon.INSTANCE.getCrossPlatformPath(path);
		}

		if (checkExists) {
			IFileInfo fileInfo = fetchFileInfo(result);

			// A path that is not found is retried in canonical form, which resolves links and '..'
			// segments before giving up.
			if (!fileInfo.exists()) {
				try {
					result = new File(result).getCanonicalFile().getAbsolutePath();
					fileInfo = fetchFileInfo(result);
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			} else {
				result = org.eclipse.core.runtime.Path.fromOSString(result).toOSString();
			}

			if (!fileInfo.exists()) {
				// The quick-fix attributes record the missing location and, for relative paths,
				// the roots it was resolved against.
				DVTProblem problem = reportProblem(reportKind, "The specified location does not exist: " //$NON-NLS-1$
						+ result.replace("/", File.separator), token); //$NON-NLS-1$
				if (problem != null) {
					problem.setAttribute("QUICKFIX_ELEMENT_NAME", result);
					problem.setAttribute("QUICKFIX_KIND", QuickFixConstants.KIND_CREATE_INCLUDED_FILE);
					problem.setAttribute("LANGUAGE_SYNTAX_INFO", isRecursiveBuildFile ?
							"BUILD_CONFIG_FILE" : getLanguageSyntaxForFilename(path).id);
					if (!isAbsolutePath)
						problem.setAttribute("BUILD_CONFIG_ROOT_PATHS", relativeToPath);
				}
				return null;
			}

			// The type checks only apply when exactly one kind is asked for; a set of several
			// kinds accepts either.
			if (pathKinds.equals(EnumSet.of(PathType.DIR)) && fileInfo.exists() && !fileInfo.isDirectory()) {
				reportProblem(reportKind, "Expected a directory but found a file: " + result.replace("/", File.separator), //$NON-NLS-1$ //$NON-NLS-2$
						token);
				return null;
			}

			if (pathKinds.equals(EnumSet.of(PathType.FILE)) && fileInfo.exists() && fileInfo.isDirectory()) {
				reportProblem(reportKind, "Expected a file but found a directory: " + result.replace("/", File.separator), //$NON-NLS-1$ //$NON-NLS-2$
						token);
				return null;
			}
		}

		return result;
	}

	private List<String> getWildcardPathsFromString(String relativeToPath, String path, PathType pathKind,
			int reportKind, Token token, boolean sortPaths) {
		// Only one trailing separator is removed.
		if (path.endsWith(File.separator)) // Remove trailing file separator
			path = path.substring(0, path.length() - 1);


		ArrayList<String> result = new ArrayList<String>();

		// A relative pattern is resolved against relativeToPath; the scan then starts
		// from the last directory before the first wildcard segment
		DirectoryScanner ds = new DirectoryScanner();
		IPath absolutePath = null;

		if ((new org.eclipse.core.runtime.Path(path)).isAbsolute()) {
			absolutePath = org.eclipse.core.runtime.Path.fromOSString(path);
		} else {
			absolutePath = org.eclipse.core.runtime.Path.fromOSString(relativeToPath).append(path);
		}

		// The loop has no exit condition of its own; every path through the body returns on the
		// first wildcard segment or past the last segment.
		for (int i = 0; ; i++) {
			if (i >= absolutePath.segmentCount() || absolutePath.segment(i).contains("*")
					|| absolutePath.segment(i).contains("?")) {
				String basedir = absolutePath.removeLastSegments(absolutePath.segmentCount() - i).toOSString();

				// A missing or non-directory base reports through reportKind and yields an empty
				// list rather than null.
				if (getPathFromString(null, basedir, PathType.DIR, false, true, reportKind, token) == null)
					return result;


				ds.setBasedir(basedir);

				IPath patternPiece = absolutePath.removeFirstSegments(i);
				// The device is dropped so a Windows drive letter does not end up inside the
				// scanner's include pattern.
				patternPiece = patternPiece.setDevice(null);

				ds.setIncludes(new String[] { patternPiece.toOSString() });

				// The scan runs under a timeout given in seconds, so it is scaled to milliseconds;
				// exceptions inside it are only logged, so a failed scan can still count as
				// finished.
				boolean didFinishScanning = TimeoutUtils.INSTANCE.runWithTimeout(getPathPatternTimeout() * 1000L, null,
						() -> {
							try {
								ds.scan();
							} catch (Exception e) {
								DVTLogger.INSTANCE.logError(e);
							}
						});

				if (!didFinishScanning) {
					reportProblem(REPORT_ERROR,
							"Timed out after " + getPathPatternTimeout() + " seconds while scanning wildcard path '" //$NON-NLS-1$ //$NON-NLS-2$
									+ path + "'.\n" //$NON-NLS-1$
									+ "Use +" + Directive.PATH_PATTERN_TIMEOUT.toString() //$NON-NLS-1$
									+ " directive to set timeout value."); //$NON-NLS-1$
					return result;
				}

				// Without sorting, files are returned and directories are never listed, whatever
				// pathKind is.
				if (sortPaths == false) {
					for (String included : ds.getIncludedFiles()) {
						result.add(new File(basedir, included).getAbsolutePath());
					}
					return result;
				}

				if (pathKind == PathType.FILE) {

					int wildcardTimeout = getWildcardSortingTimeout();
					// Sorting only happens on a full build with a positive timeout; a timeout of 0
					// keeps the scanner order.
					if (fFull && wildcardTimeout > 0) {
						DVTBuildConsoleRegistry.getConsole(fProject).print("Sorting wildcard files: '" + absolutePath + "' ..."); //$NON-NLS-1$ //$NON-NLS-2$
						List<IPath> includedFiles = Arrays.asList(ds.getIncludedFiles()).stream().map(str -> {
							return new org.eclipse.core.runtime.Path(new File(basedir, str).getAbsolutePath());
						}).collect(Collectors.toList());

						boolean didFinish = TimeoutUtils.INSTANCE.runWithTimeout(wildcardTimeout * 1000L, null,
								() -> {
									try {
										AutoConfigParameters parameters = new AutoConfigParameters();
										parameters.invocation = fInvocationState != null ? fInvocationState.fParentInvocation : null;
										parameters.compilationRoot = new org.eclipse.core.runtime.Path(basedir);
										parameters.extensionsMap = fInvocationState != null ? getExtensionsMapForAutoconfig(fInvocationState.fSyntaxForUnmapped,
												fInvocationState.fExtensionSyntax) : null;
										parameters.autoconfigDebugKind = EnumSet.of(AutoconfigDebugKind.SCAN);
										parameters.isWildcardSortingAutoconfig = true;
										AutoConfig.scanAndSortFilePaths(fProject, parameters, includedFiles);
									} catch (Exception e) {
										DVTLogger.INSTANCE.logError(e);
									}
								});

						// The sorted list is used only if sorting finished; on timeout a warning
						// is raised and the unsorted scanner order is used instead.
						if (didFinish) {
							for (IPath included : includedFiles) {
								result.add(included.toOSString());
							}
						}
						else {
							reportProblem(REPORT_WARNING,
									"Timed out after " + wildcardTimeout + " seconds while sorting wildcard files: " //$NON-NLS-1$ //$NON-NLS-2$
											+ "'" + absolutePath + "'\n" //$NON-NLS-1$ //$NON-NLS-2$
											+ "Use +" + Directive.PATH_PATTERN_SORTING_TIMEOUT.toString() //$NON-NLS-1$
											+ " directive to set timeout value in seconds (0 to disable sorting)."); //$NON-NLS-1$
							for (String included : ds.getIncludedFiles()) {
								result.add(new File(basedir, included).getAbsolutePath());
							}
						}
					}
					else {
						for (String included : ds.getIncludedFiles()) {
							result.add(new File(basedir, included).getAbsolutePath());
						}
					}
				}
				if (pathKind == PathType.DIR) {
					for (String included : ds.getIncludedDirectories()) {

						result.add(new File(basedir, included).getAbsolutePath());
					}
					return result;
				}

				return result;
			}
		}
	}


	/**
	 * Returns null when there is no project or it has no location on disk.
	 */
	protected String makeAbsolutePath(String pathFilePath) {
		if (fProject != null && fProject.getLocation() != null)
			return fProject.getLocation().append(pathFilePath).toOSString();
		return null;
	}

	private String replaceSysVars(String input, boolean silentFail, boolean replaceWithEmptyString) {
		return replaceSysVars(input, silentFail, replaceWithEmptyString, null);
	}

	private String replaceSysVars(String input, boolean silentFail, boolean replaceWithEmptyString, Token token) {

		SetEnvVarDirInfo tmpEnvVarResult = searchAndReplaceEnvVars(input, "", silentFail, replaceWithEmptyString,
				token);
		if (tmpEnvVarResult != null)
			return tmpEnvVarResult.getDefinition();
		else
			return null;
	}


	/**
	 * Returns null only when a variable is unresolved and silentFail is off; the flag is set when
	 * searchedEnvVar itself is referenced, as in a self-append.
	 */
	private SetEnvVarDirInfo searchAndReplaceEnvVars(String input, String searchedEnvVar, boolean silentFail,
			boolean replaceWithEmptyString, Token token) {

		Matcher matcher = IDVTConstants.SYSTEM_VARIABLE_PATTERN.matcher(input);
		boolean appendedOrPrepended = false;

		boolean result = matcher.find();
		if (result) {
			StringBuffer sb = new StringBuffer();
			do {

				String sysVarName = null;
				// Find first non-null group.
				for (int i = 1; i <= matcher.groupCount(); i++) {
					sysVarName = matcher.group(i);
					if (sysVarName != null) {
						break;
					}
				}

				if ((sysVarName != null) && (sysVarName.equals(searchedEnvVar))) {
					appendedOrPrepended = true;
				}

				String sysVarValue = getenv(sysVarName);
				// A silent failure without replaceWithEmptyString leaves the reference untouched,
				// because appendTail later copies the skipped text back in.
				if (sysVarValue == null) {
					if (silentFail) {
						if (replaceWithEmptyString)
							matcher.appendReplacement(sb, "");
					} else {
						if (token == null) {
							reportProblem(REPORT_ERROR, "System variable " + sysVarName + " could not be resolved..."); //$NON-NLS-1$ //$NON-NLS-2$
						} else {
							reportProblem(REPORT_ERROR, "System variable " + sysVarName + " could not be resolved...",
									token); //$NON-NLS-1$ //$NON-NLS-2$
						}
						return null;
					}
				} else {
					// The value is quoted so that '$' and '\' in it are taken literally by the
					// matcher.
					matcher.appendReplacement(sb, Matcher.quoteReplacement(sysVarValue));
				}
			} while ((result = matcher.find()) != false);

			matcher.appendTail(sb);
			input = sb.toString();
		}

		return new SetEnvVarDirInfo(input, appendedOrPrepended);
	}

	@Override
	public String getenv(String sysVarName) {
		return getenv(sysVarName, true);
	}

	/**
	 * Variables defined by directives shadow the process environment; with checkSystemEnv off an
	 * unknown name yields an empty string, not null. Needs a current invocation state.
	 */
	public String getenv(String sysVarName, boolean checkSystemEnv) {
		if (fInvocationState.fDVTDefinedEnvVariablesMap
				.get(sysVarName) != null)
			return fInvocationState.fDVTDefinedEnvVariablesMap
					.get(sysVarName).value;
		else
			return checkSystemEnv ? System.getenv(sysVarName) : ""; //$NON-NLS-1$

	}


	private CommandFileCall getCommandFileCall(String line, Token token) {
		for (String recur : fPropertyFile.getRecursives()) {
			// A recursive directive ending in '+' may be followed directly by its argument,
			// any other one needs a whitespace after it.
			if (line.startsWith(recur) && line.length() > recur.length()
					&& (Character.isWhitespace(line.charAt(recur.length())) || recur.endsWith("+"))) { //$NON-NLS-1$
				return new CommandFileCall(recur, line.substring(recur.length()).trim(), token,
						fInvocationState.fToolCompat);
			}
		}
		return null;
	}


	// Check if library is a Questa compiled uvm library and return its resolved path
	private String checkAndGetQuestaCompiledUvmLib(String libString, Token token) {
		if (libString == null) {
			return null;
		}


		// Unresolved variables are kept as written, so the path check below reports them as a
		// missing location.
		libString = replaceSysVars(libString, true, false);
		if (libString == null) {
			return null;
		}


		String initLibString = libString;
		libString = getPathFromString(getCompilationRootConsideringMinusF(), libString, PathType.DIR, false, true,
				REPORT_WARNING, token);
		// The resolved path is recorded even when it is null, pairing the written text with its
		// result.
		fResolvedDirective.addFullPath(initLibString, libString);


		if (libString == null) {
			return null;
		}


		IPath libPath = org.eclipse.core.runtime.Path.fromOSString(libString);

		String libName = libPath.lastSegment();
		// Only a resolved directory whose last segment starts with "uvm" counts as a compiled UVM
		// library.
		if (!libName.startsWith("uvm")) //$NON-NLS-1$
			return null;

		return libPath.toOSString();
	}


	private String getCompilationRootConsideringMinusF() {
		return fInvocationState.fCompilationRootConsideringMinusF;
	}

	private String getCompilationRoot() {
		return fInvocationState.fCompilationRoot;
	}

	// Timeout in seconds for scanning wildcard paths
	private int getPathPatternTimeout() {
		if (!fInvocationState.fDVTConfigsProperty.hasAttribute(Directive.PATH_PATTERN_TIMEOUT.toString()))
			return (Integer) Directive.PATH_PATTERN_TIMEOUT.fDefaultValue;
		return (Integer) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.PATH_PATTERN_TIMEOUT.toString());
	}

	// Timeout in seconds for sorting wildcard files, 0 disables sorting
	private int getWildcardSortingTimeout() {
		return (Integer) BuildConfigManager.getDVTConfig(fProject, new DummyInvocation(fInvocationState),
				Directive.PATH_PATTERN_SORTING_TIMEOUT);
	}

	ToolCompat getToolCompat() {
		return fInvocationState.fToolCompat;
	}
	/**
	 * Collects the tops and include directories under one home directory and turns them into
	 * properties when submitted.
	 */
	private class XvmProps {
		private Token token;
		private String xvmhome;
		/**
		 * The map is ordered by insertion and keyed by segment, so adding the same top twice keeps
		 * its first position but the last syntax given.
		 */
		private Map<String, LanguageSyntax> tops = new LinkedHashMap<String, LanguageSyntax>();
		private List<String> incdirs = new ArrayList<String>();

		/**
		 * Does nothing when no home was given. Otherwise it adds a property for each resolvable
		 * top and incdir under that home.
		 */
		public void submit(int reportSeverity) {
			if (xvmhome == null) {
				return;
			}
			// The home is resolved against system variables first; when that resolution yields
			// null, nothing is submitted.
			xvmhome = replaceSysVars(xvmhome, false, false);
			if (xvmhome == null) {
				return;
			}
			// tops are added first
			for (Map.Entry<String, LanguageSyntax> topsEntry : tops.entrySet()) {
				String topSegment = topsEntry.getKey();
				if (topSegment == null) {
					continue;
				}
				// Each top is resolved as a file under the resolved home, relative to the
				// compilation root; a path that does not resolve is skipped, not reported here.
				String topFilePath = getPathFromString(getCompilationRootConsideringMinusF(), new File(xvmhome, topSegment).getPath(), PathType.FILE, true, true, reportSeverity, token);
				if (topFilePath == null) {
					continue;
				}
				// Each top is inserted at index 0, so the tops end up ahead of every existing
				// property and in reverse of their insertion order in the map.
				fInvocationState.fProperties.add(0, new BuildConfigProperty(BuildConfigProperty.PATH, topFilePath).setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", topsEntry.getValue()).setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken)token).setAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION", Boolean.valueOf(true)));
			}
			// then the incdirs
			for (String incdirSegment : incdirs) {
				if (incdirSegment == null) {
					// A null incdir segment stops the whole incdir loop, so later incdirs are
					// dropped; null tops are only skipped.
					return;
				}
				String incdirPath = getPathFromString(getCompilationRootConsideringMinusF(), new File(xvmhome, incdirSegment).getPath(), PathType.DIR, true, true, reportSeverity, token);
				if (incdirPath == null) {
					continue;
				}
				fInvocationState.fProperties.add(0, new BuildConfigProperty(BuildConfigProperty.INCDIR, incdirPath));
			}
		}

		public XvmProps(Token token, String xvmhome) {
			this.token = token;
			this.xvmhome = xvmhome;
		}

		public XvmProps incdir(String incdir) {
			incdirs.add(incdir);
			return this;
		}

		public XvmProps svTop(String top) {
			tops.put(top, LanguageSyntax.SYSTEMVERILOG_1800_2012);
			return this;
		}

		public XvmProps cTop(String top) {
			tops.put(top, LanguageSyntax.C);
			return this;
		}
	}

	/**
	 * One entry of the path stack: a file being parsed, the line reached in it, and the comments
	 * seen there with the lines where each one occurs.
	 */
	private static class PathLine implements Serializable {
		private static final long serialVersionUID = 1L;
		String fFileParent;
		String fPath;
		public int fLine;
		CommandFileCall fCommandFileCall;
		HashMap<String, ArrayList<Integer>> commentLines = new HashMap<String, ArrayList<Integer>>();

		public PathLine(String pPath, String pFileParent, int pLine, CommandFileCall pCommandFileCall) {
			this.fPath = pPath;
			this.fLine = pLine;
			this.fFileParent = pFileParent;
			this.fCommandFileCall = pCommandFileCall;
		}

		@Override
		public String toString() {
			return org.eclipse.core.runtime.Path.fromOSString(fPath).lastSegment() + "@" + fLine;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((commentLines == null) ? 0 : commentLines.hashCode());
			result = prime * result + ((fCommandFileCall == null) ? 0 : fCommandFileCall.hashCode());
			result = prime * result + ((fFileParent == null) ? 0 : fFileParent.hashCode());
			// The line is part of the hash but not of equals. Objects that differ only in line are
			// equal yet usually hash differently.
			result = prime * result + fLine;
			result = prime * result + ((fPath == null) ? 0 : fPath.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof PathLine)) {
				return false;
			}
			PathLine other = (PathLine)obj;
			if (commentLines == null) {
				if (other.commentLines != null) {
					return false;
				}
			} else if (!commentLines.equals(other.commentLines)) {
				return false;
			}
			if (fCommandFileCall == null) {
				if (other.fCommandFileCall != null) {
					return false;
				}
			} else if (!fCommandFileCall.equals(other.fCommandFileCall)) {
				return false;
			}
			if (fFileParent == null) {
				if (other.fFileParent != null) {
					return false;
				}
			} else if (!fFileParent.equals(other.fFileParent)) {
				return false;
			}
			if (fPath == null) {
				if (other.fPath != null) {
					return false;
				}
			} else if (!fPath.equals(other.fPath)) {
				return false;
			}
			return true;
		}
	}

	private static class MinusWorkSpecification implements Serializable {
		private static final long serialVersionUID = 1L;

		String directive;
		String library;
		BuildConfigToken token;

		public MinusWorkSpecification(String pDirective, String pLibrary, Token pToken) {
			directive = pDirective;
			library = pLibrary;
			token = (BuildConfigToken)pToken;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((directive == null) ? 0 : directive.hashCode());
			result = prime * result + ((library == null) ? 0 : library.hashCode());
			result = prime * result + ((token == null) ? 0 : token.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof MinusWorkSpecification)) {
				return false;
			}
			MinusWorkSpecification other = (MinusWorkSpecification)obj;
			if (directive == null) {
				if (other.directive != null) {
					return false;
				}
			} else if (!directive.equals(other.directive)) {
				return false;
			}
			if (library == null) {
				if (other.library != null) {
					return false;
				}
			} else if (!library.equals(other.library)) {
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
	 * Instances are made only through the static entry points, so each parse gets a fresh path
	 * stack and a fresh invocation list.
	 */
	private BuildConfigParser(boolean pBatchMode, boolean pFull, boolean pSimMode, boolean pBatchRunCmdMode) {
		fBatchMode = pBatchMode;
		fFull = pFull;
		fSimMode = pSimMode;
		fBatchRunCmdMode = pBatchRunCmdMode;
	}


	/**
	 * Flattens the properties of all invocations in order. A property is dropped only when a
	 * filter is given and the property carries a language syntax of a different language kind.
	 * Null or empty input gives an immutable empty list.
	 */
	public static List<BuildConfigProperty> compact(List<Invocation> pInvocations, LanguageKind pFilterOnly) {
		if (pInvocations == null || pInvocations.isEmpty()) return Collections.emptyList();
		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();
		for (Invocation i : pInvocations) {
			for (BuildConfigProperty p : i.getProperties()) {
				if (pFilterOnly != null && p.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX") && ((LanguageSyntax)p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind != pFilterOnly) {
					continue;
				}
				result.add(p);
			}
		}
		return result;
	}

	/**
	 * Parses the file in non-simulation mode. The batch mode comes from the manager.
	 */
	public static void parse(BuildConfigFile pPathFile, boolean pFull, boolean pAfterSplit) {
		new BuildConfigParser(BuildConfigManager.isBatchMode(), pFull, false, false).parseInternal(pPathFile, pAfterSplit);
	}

	@Override
	public void registerComment(String comment, int line) {
		// Comments are recorded against the file on top of the path stack, so a path must already
		// be pushed before the lexer reports any comment.
		ArrayList<Integer> lines = fPathStack.peek().commentLines.get(comment);
		
		if (lines == null) {
			lines = new ArrayList<Integer>();
			fPathStack.peek().commentLines.put(comment, lines);
		}
		lines.add(line);
	}

	public static class SimLogConfigParameters implements Serializable {
		private static final long serialVersionUID = 1L;
		public int timeoutSeconds;
		public Map<Pattern, String> replaceMap;
		public List<Pattern> userSpecifiedPatterns;
		public boolean fullParsing;
		public long maxSizeBuffer;
		public String reuseText;
		public int lexerMark;
		/**
		 * The lexer is transient, so a deserialized instance always has a null lexer.
		 */
		public transient BuildConfigLexer lexer;
		public String simLogBuildConfigFile;
		public transient List<org.eclipse.core.runtime.Path> simLogFiles;

		/**
		 * The paths are written as portable strings after a count, since the list field itself is
		 * transient and is skipped by default serialization.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			if (this.simLogFiles != null) {
				out.writeInt(this.simLogFiles.size());
				for (org.eclipse.core.runtime.Path path : this.simLogFiles) {
					out.writeObject(path.toPortableString());
				}
			} else {
				// A null list is written as a zero count, so after reading it comes back as an
				// empty list, not null.
				out.writeInt(0);
			}
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int size = in.readInt();
			// Always rebuilt here, because default deserialization leaves transient fields null.
			this.simLogFiles = new ArrayList<org.eclipse.core.runtime.Path>();
			for (int i = 0; i < size; i++) {
				this.simLogFiles.add((org.eclipse.core.runtime.Path)org.eclipse.core.runtime.Path.fromPortableString((String)in.readObject()));
			}
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (fullParsing ? 1231 : 1237);
			result = prime * result + lexerMark;
			result = prime * result + (int)(maxSizeBuffer ^ (maxSizeBuffer >>> 32));
			result = prime * result + ((replaceMap == null) ? 0 : replaceMap.hashCode());
			result = prime * result + ((reuseText == null) ? 0 : reuseText.hashCode());
			result = prime * result + ((simLogBuildConfigFile == null) ? 0 : simLogBuildConfigFile.hashCode());
			result = prime * result + ((simLogFiles == null) ? 0 : simLogFiles.hashCode());
			result = prime * result + timeoutSeconds;
			result = prime * result + ((userSpecifiedPatterns == null) ? 0 : userSpecifiedPatterns.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof SimLogConfigParameters)) {
				return false;
			}
			SimLogConfigParameters other = (SimLogConfigParameters)obj;
			if (fullParsing != other.fullParsing) {
				return false;
			}
			if (lexerMark != other.lexerMark) {
				return false;
			}
			if (maxSizeBuffer != other.maxSizeBuffer) {
				return false;
			}
			if (replaceMap == null) {
				if (other.replaceMap != null) {
					return false;
				}
			} else if (!replaceMap.equals(other.replaceMap)) {
				return false;
			}
			if (reuseText == null) {
				if (other.reuseText != null) {
					return false;
				}
			} else if (!reuseText.equals(other.reuseText)) {
				return false;
			}
			if (simLogBuildConfigFile == null) {
				if (other.simLogBuildConfigFile != null) {
					return false;
				}
			} else if (!simLogBuildConfigFile.equals(other.simLogBuildConfigFile)) {
				return false;
			}
			if (simLogFiles == null) {
				if (other.simLogFiles != null) {
					return false;
				}
			} else if (!simLogFiles.equals(other.simLogFiles)) {
				return false;
			}
			if (timeoutSeconds != other.timeoutSeconds) {
				return false;
			}
			if (userSpecifiedPatterns == null) {
				if (other.userSpecifiedPatterns != null) {
					return false;
				}
			} else if (!userSpecifiedPatterns.equals(other.userSpecifiedPatterns)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Parses in simulation mode with full parsing on. Returns null when no invocation was
	 * produced; otherwise the state of the first invocation becomes the current one.
	 */
	static BuildConfigParser parseSimArgs(BuildConfigFile pPathFile, boolean pBatchRunCmdMode) {
		BuildConfigParser buildConfigParser = new BuildConfigParser(BuildConfigManager.isBatchMode(), true, true, pBatchRunCmdMode);
		buildConfigParser.parseInternal(pPathFile, false);
		if (buildConfigParser.fInvocations == null || buildConfigParser.fInvocations.isEmpty()) {
			return null;
		}
		buildConfigParser.fInvocationState = buildConfigParser.fInvocations.get(0).getState();
		return buildConfigParser;
	}
 
  /**
   * The InvocationState is a structure that keeps parsing info
   */
  public static class InvocationState implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Holds the per-invocation settings that the parser gathers while reading one invocation.
		 */
		public MinTypMax fMinTypMax;
		
	
		public Cflags fCflags = new Cflags();
	    public String fQuestaCompiledUvmLib;
		
		/**
		 * Collection of all command files called
		 */
		public Map<String, CommandFileCall> fCommandFiles = new HashMap<String, BuildConfigParser.CommandFileCall>();
		
		public DvtInit fDvtInit;
    /**
     * Every invocation starts as REGULAR until parsing sets another kind.
     */
    public InvocationKind fKind = InvocationKind.REGULAR;
		
		
		public ToolCompat fToolCompat;
		
		public AutoConfigParameters fACParameters;
		
		public SimLogConfigParameters fSimLogParameters;
		
		/**
		 * Whether to issue errors or not for unknown Build Config directives inside this invocation 
		 */
		public boolean fEnableUnknownDirectiveWarnings;
		
		public Invocation fParentInvocation;

		public String invocationString;
		
		public int invocationNumber;
    public int fStartLine;

		public int fStartOffset;
    public String fStartFile;
    public int fEndLine;

		public int fEndOffset;
    public String fEndFile;

		/**
		 * Syntax to be used for files whose extension is not mapped.
		 */
		public LanguageSyntax fSyntaxForUnmapped;
		
		/*
		 * Specifies what CDT file type to be used for each key
		 */
		public Map<String, CdtFileType> fCdtFileTypeMap;
    public Map<String, LanguageSyntax> fExtensionSyntax;
    public boolean fIncludedObeysExtension;
		
		/**
		 * The analog mode of this invocation
		 */
		public AmsMode fAmsMode;
		/**
		 * Indicating whether this invocation involves a compilation which includes analog definitions or not
		 */
		public boolean fUsesAms;
		
		public String fCuname;
		
		/*
		 * Lib name. Note that if this is null
		 * then the default, ("work") should be returned
		 */
	    public String fLibrary = null;
	    public String fPrecompiledLibrary;
		
		/**
		 * Environment variables defined by DVT
		 */
		public Map<String /*symbol*/, Definition> fDVTDefinedEnvVariablesMap = new HashMap<String, BuildConfigParser.Definition>();
		
		/**
		 * Key: environment variable
		 * Value: the corresponding path used as a root for variable autolink
		 */
		public Map<String, String> fDVTDefinedVarAutoLinkRootsMap = new HashMap<>();
		
		/** list of build config properties of this invocation */
		public List<BuildConfigProperty> fProperties = new ArrayList<>();
		
		/** list of problems found during parsing */
		public List<DVTProblem> fProblems = new ArrayList<>();
		
		/**
		 * Filter for files whose compilation is skipped
		 */
		public SkipCompileFilter fSkipCompileFilter;
		
		/**
		 * Holds all elaboration overridden parameters specified in .bc
		 */
		public HashMap<ElementPath, ELBuildConfigOverriddenParameter> fBuildConfigOverriddenParameters = new HashMap<>();
		
		public ShallowCompileFilter fShallowCompileFilter = new ShallowCompileFilter();
		
		public Set<ShallowCompileMode> fShallowCompileMode = EnumSet.noneOf(ShallowCompileMode.class);
		
		public EncryptedCodeAutoFilter fEncryptedCodeAutoCloseFilter;
    public EncryptedCodeAutoFilter fEncryptedCodeAutoDefineFilter;
    public EncryptedCodeAutoDefineByNameFilter fEncryptedCodeAutoDefineByNameFilter;
		/**
		 * Elaboration skip module filter
		 */
		public ElaborationSkipModuleFilter fElaborationSkipModuleFilter = new ElaborationSkipModuleFilter();
		
		/**
		 * Elaboration skip path filter
		 */
		public ElaborationSkipPathFilter fElaborationSkipPathFilter = new ElaborationSkipPathFilter();
		/**
		 * Elaboration skip instance filter
		 */
		public ElaborationSkipInstanceFilter fElaborationSkipInstanceFilter = new ElaborationSkipInstanceFilter();
		
		/**
		 * Elaboration bbox module filter
		 */
		public ElaborationSkipModuleFilter fElaborationBBoxModuleFilter = new ElaborationSkipModuleFilter();
		
		/**
		 * Elaboration bbox path filter
		 */
		public ElaborationSkipPathFilter fElaborationBBoxPathFilter = new ElaborationSkipPathFilter();
		/**
		 * Elaboration bbox instance filter
		 */
		public ElaborationSkipInstanceFilter fElaborationBBoxInstanceFilter = new ElaborationSkipInstanceFilter();
		
		/**
		 * Incremental profiling wrapper filter
		 */
		public IncrementalProfilingWrapper fIncrementalProfileWrapper = new IncrementalProfilingWrapper();
		
		/**
		 * Transient set used to keep track of settings/parameters that should only be set once per invocation.
		 */
		public transient Set<String> fOncePerInvocation = new HashSet<String>();
    public HashSet<String> fIusExtensionOverrides = new HashSet<String>();
    public HashSet<String> fQuestaExtensionOverrides = new HashSet<String>();
		
		/**
		 * The keys are sets of syntaxes, so each set of languages maps to the single syntax forced
		 * for it.
		 */
		public HashMap<EnumSet<LanguageSyntax>,LanguageSyntax> fQuestaForceSyntaxForLanguage = new HashMap<EnumSet<LanguageSyntax>, BuildConfigParser.LanguageSyntax>();
    public boolean fQuestaSvFlagSpecified;
    /**
     * Keyed by language kind; an EnumMap keeps its entries in the enum's declaration order.
     */
    public EnumMap<LanguageKind, String> fIusForceSyntaxForLanguage = new EnumMap<LanguageKind, String>(LanguageKind.class);

    /**
     * -xvm specifications are kept separately for each tool compat, and within one tool compat
     * they are keyed by string.
     */
    public EnumMap<ToolCompat, HashMap<String, MinusXVMSpecification>> fMinusXvmSpecifications = new EnumMap<ToolCompat, HashMap<String,MinusXVMSpecification>>(ToolCompat.class);
    
    /**
     * An ArrayDeque, which is why equals compares it element by element instead of calling equals.
     */
    public java.util.ArrayDeque<MinusWorkSpecification> fMinusWorkSpecifications = new ArrayDeque<>();

    /**
     * This property is created with every state and added to fProperties by init, so the list
     * holds the same object this field refers to.
     */
    public BuildConfigProperty fDVTConfigsProperty = new BuildConfigProperty(BuildConfigProperty.DVT_CONFIG, null, null);
		
		/**
		 * The single compilation root.
		 */
		public String fCompilationRoot;
		
		/** compilation folder for .so task */
		public String fSvRootForSo;
		
		public String fCompilationRootConsideringMinusF;
		/**
		 * Transient fields (fParser, fProject, fOncePerInvocation) are not serialized and are null
		 * after deserialization.
		 */
		public transient BuildConfigParser	fParser;
		/**
		 * The '-f' paths.
		 */
		public List<String> fDashfPaths = new ArrayList<String>();
    public List<File> fExtraWaivers = new ArrayList<File>();
    public boolean fHasEFiles;
    public DVTPowerFormatBCInfo fPowerFormatBCInfo;
	    public List<String> fVlogIrunPkgSearches = new ArrayList<String>();
	    public List<String> fVlogLiblists = new ArrayList<String>();
	    public boolean fIrunRnmTech;
		public InvocationPrecompiledState fPrecompiledState;
    /**
     * Private, with no accessor in this class; equals still compares it.
     */
    private Set<StringMatcher> fSkippedDirectiveFilters = new HashSet<>();

    /**
     * Transient, so it is not serialized; setInfoAfterDeserialization puts it back. It also takes
     * no part in equals.
     */
    public transient IProject fProject;
    /**
     * A separate map from the parser's own field of the same name. getNofArgs reads this one, and
     * equals compares it.
     */
    private Map<String, Integer> fUserSpecifiedDirectiveNofArgs;
    private String projectLocation;

		public InvocationState(BuildConfigParser parser, ToolCompat toolCompat, Invocation prevInvocation, Token token,
				Deque<Invocation> fParentInvocationStack, List<Invocation> fInvocations, IProject fProject,BuildConfigFile fPropertyFile,String fXrunLocation, Map<String, Integer> fUdMap) {
			this.fProject = fProject;
			this.fUserSpecifiedDirectiveNofArgs = fUdMap;
			
			// The start position has four sources, tried in order: the invocation token, then the
			// previous invocation, then the property file resolved against the project, then the
			// property file path as given.
			if (token != null) {
				fStartFile = token.getFilename();
				fStartLine = token.getLine();
				fStartOffset = ((BuildConfigToken) token).getOffset();
				invocationString = token.getText();
				// The number is the count of invocations already registered, so the first
				// invocation numbered this way gets 0.
				invocationNumber = fInvocations.size();
				
				
			} else if (prevInvocation != null) {
				// With no token, the start file, line and offset are taken from the previous
				// invocation.
				fStartFile = prevInvocation.getFilename();
				fStartLine = prevInvocation.getLine();
				fStartOffset = prevInvocation.getState().fStartOffset;
			} else if (invocationNumber == 0) {
				// The property file path is appended to the project location and starts at line 1,
				// offset 0.
				fStartFile = fProject.getLocation().append(fPropertyFile.getPath()).toOSString();
				fStartLine = 1;
				fStartOffset = 0;
			} else {
				fStartFile = fPropertyFile.getPath();
				fStartLine = 0;
				fStartOffset = 0;
			}
			

			// The parent is the top of the stack. peek leaves it in place, and an empty stack
			// leaves the parent null.
			if (!fParentInvocationStack.isEmpty()) {
				fParentInvocation = fParentInvocationStack.peek();
			}
			
			fToolCompat = toolCompat;
			
			// The token may be null here, and a null reference casts without error, so the configs
			// property can end up with a null token attribute.
			fDVTConfigsProperty.setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) token);
			// The project location comes from the include-config handler only while it is
			// generating and has a project path. Otherwise it is the parser's project location,
			// not the fProject argument.
			projectLocation = parser.fIncludeConfigHandler.isGenerating() && parser.fIncludeConfigHandler.getProjectPath() != null ? parser.fIncludeConfigHandler.getProjectPath() : parser.fProject.getLocation().toOSString();
			// These variables are defined with the invocation's start file and line, so they point
			// to where the invocation begins.
			fDVTDefinedEnvVariablesMap.put("DVT_PROJECT_LOC", new Definition(getProjectLocation(), fStartFile, fStartLine));
			fDVTDefinedEnvVariablesMap.put("DVT_PROJECT_PARENT_LOC", new Definition(getProjectParentLocation(), fStartFile, fStartLine));
			// The compilation root starts out equal to the project location.
			fDVTDefinedEnvVariablesMap.put("DVT_COMPILATION_ROOT", new Definition(getProjectLocation(), fStartFile, fStartLine));
			// For example, a project location of /p gives DVT_DATA = /p/dvt.data.
			fDVTDefinedEnvVariablesMap.put("DVT_DATA", new Definition(Paths.get(getProjectLocation(), "dvt.data").toString(), fStartFile, fStartLine));
			
			// _XRUNROOT_ is defined only for IUS tool compatibilities that have an xrun location.
			// Its value is that location with "tools" appended.
			if (IUS_TOOLS.contains(toolCompat)) {
				if (fXrunLocation != null)
					fDVTDefinedEnvVariablesMap.put("_XRUNROOT_", new Definition(org.eclipse.core.runtime.Path.fromOSString(fXrunLocation).append("tools").toOSString(), fStartFile, fStartLine));
			}
			
			// The extension mapping, the included-file rule and the unmapped syntax all come from
			// the tool compatibility given to the constructor.
			fExtensionSyntax = fToolCompat.getExtensionSyntaxCopy();
			fIncludedObeysExtension = fToolCompat.isIncludedObeysExtension();
			fSyntaxForUnmapped = fToolCompat.getDefaultSyntax();
			// Each filter is created for this invocation's project.
			fSkipCompileFilter = new SkipCompileFilter(fProject);
			fEncryptedCodeAutoCloseFilter = new EncryptedCodeAutoFilter(fProject);
			fEncryptedCodeAutoDefineFilter = new EncryptedCodeAutoFilter(fProject);
			fEncryptedCodeAutoDefineByNameFilter = new EncryptedCodeAutoDefineByNameFilter(fProject);
			
			// Every ToolCompat gets its own empty map, so lookups in fMinusXvmSpecifications never
			// find a missing key.
			for (ToolCompat tc : ToolCompat.values()) {
				fMinusXvmSpecifications.put(tc, new HashMap<String, MinusXVMSpecification>());
			}
			// init runs last, after every default above is in place.
			init(prevInvocation);
		}

		/**
		 * A null library means the default library "work".
		 */
		public String getLibName() {
			if (fLibrary == null)
				return "work";
			else
				return fLibrary;
		}
		
        /**
         * The hash covers nearly every field but skips the transient ones and the start and end
         * positions.
         */
        @Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((fACParameters == null) ? 0 : fACParameters.hashCode());
			result = prime * result
					+ ((fAmsMode == null) ? 0 : fAmsMode.hashCode());
			result = prime
					* result
					+ ((fBuildConfigOverriddenParameters == null) ? 0
							: fBuildConfigOverriddenParameters.hashCode());
			result = prime
					* result
					+ ((fCdtFileTypeMap == null) ? 0 : fCdtFileTypeMap
							.hashCode());
			result = prime * result
					+ ((fCflags == null) ? 0 : fCflags.hashCode());
			result = prime
					* result
					+ ((fCommandFiles == null) ? 0 : fCommandFiles.hashCode());
			result = prime
					* result
					+ ((fCompilationRoot == null) ? 0 : fCompilationRoot
							.hashCode());
			result = prime
					* result
					+ ((fCompilationRootConsideringMinusF == null) ? 0
							: fCompilationRootConsideringMinusF.hashCode());
			result = prime * result
					+ ((fCuname == null) ? 0 : fCuname.hashCode());
			result = prime
					* result
					+ ((fDVTConfigsProperty == null) ? 0 : fDVTConfigsProperty
							.hashCode());
			result = prime
					* result
					+ ((fDVTDefinedEnvVariablesMap == null) ? 0
							: fDVTDefinedEnvVariablesMap.hashCode());
			result = prime
					* result
					+ ((fDVTDefinedVarAutoLinkRootsMap == null) ? 0
							: fDVTDefinedVarAutoLinkRootsMap.hashCode());
			result = prime * result
					+ ((fDashfPaths == null) ? 0 : fDashfPaths.hashCode());
			result = prime * result
					+ ((fDvtInit == null) ? 0 : fDvtInit.hashCode());
			result = prime
					* result
					+ ((fElaborationBBoxInstanceFilter == null) ? 0
							: fElaborationBBoxInstanceFilter.hashCode());
			result = prime
					* result
					+ ((fElaborationBBoxModuleFilter == null) ? 0
							: fElaborationBBoxModuleFilter.hashCode());
			result = prime
					* result
					+ ((fElaborationBBoxPathFilter == null) ? 0
							: fElaborationBBoxPathFilter.hashCode());
			result = prime
					* result
					+ ((fElaborationSkipInstanceFilter == null) ? 0
							: fElaborationSkipInstanceFilter.hashCode());
			result = prime
					* result
					+ ((fElaborationSkipModuleFilter == null) ? 0
							: fElaborationSkipModuleFilter.hashCode());
			result = prime
					* result
					+ ((fElaborationSkipPathFilter == null) ? 0
							: fElaborationSkipPathFilter.hashCode());
			// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
			result = prime * result
					+ (fEnableUnknownDirectiveWarnings ? 1231 : 1237);
			result = prime
					* result
					+ ((fEncryptedCodeAutoCloseFilter == null) ? 0
							: fEncryptedCodeAutoCloseFilter.hashCode());
			result = prime
					* result
					+ ((fEncryptedCodeAutoDefineByNameFilter == null) ? 0
							: fEncryptedCodeAutoDefineByNameFilter.hashCode());
			result = prime
					* result
					+ ((fEncryptedCodeAutoDefineFilter == null) ? 0
							: fEncryptedCodeAutoDefineFilter.hashCode());
			result = prime
					* result
					+ ((fExtensionSyntax == null) ? 0 : fExtensionSyntax
							.hashCode());
			result = prime * result
					+ ((fExtraWaivers == null) ? 0 : fExtraWaivers.hashCode());
			result = prime * result
					+ (fHasEFiles ? 1231 : 1237);
			result = prime * result
					+ (fIncludedObeysExtension ? 1231 : 1237);
			result = prime
					* result
					+ ((fIncrementalProfileWrapper == null) ? 0
							: fIncrementalProfileWrapper.hashCode());
			result = prime * result
					+ (fIrunRnmTech ? 1231 : 1237);			
			result = prime
					* result
					+ ((fIusExtensionOverrides == null) ? 0
							: fIusExtensionOverrides.hashCode());
			result = prime
					* result
					+ ((fIusForceSyntaxForLanguage == null) ? 0
							: fIusForceSyntaxForLanguage.hashCode());
			result = prime * result + ((fKind == null) ? 0 : fKind.hashCode());
			// getLibName is hashed instead of fLibrary, so a null library and an explicit "work"
			// give the same hash.
			result = prime * result + getLibName().hashCode();
			result = prime * result
					+ ((fMinTypMax == null) ? 0 : fMinTypMax.hashCode());
			result = prime
					* result
					+ ((fMinusWorkSpecifications == null) ? 0
							: fMinusWorkSpecifications.hashCode());
			result = prime
					* result
					+ ((fPowerFormatBCInfo == null) ? 0 : fPowerFormatBCInfo
							.hashCode());
			result = prime * result
					+ ((fProperties == null) ? 0 : fProperties.hashCode());
			result = prime
					* result
					+ ((fQuestaCompiledUvmLib == null) ? 0
							: fQuestaCompiledUvmLib.hashCode());
			result = prime
					* result
					+ ((fQuestaExtensionOverrides == null) ? 0
							: fQuestaExtensionOverrides.hashCode());
			result = prime
					* result
					+ ((fQuestaForceSyntaxForLanguage == null) ? 0
							: fQuestaForceSyntaxForLanguage.hashCode());
			result = prime * result
					+ (fQuestaSvFlagSpecified ? 1231 : 1237);
			result = prime
					* result
					+ ((fShallowCompileFilter == null) ? 0
							: fShallowCompileFilter.hashCode());
			result = prime
					* result
					+ ((fSimLogParameters == null) ? 0 : fSimLogParameters
							.hashCode());
			result = prime * result
					+ ((fSkipCompileFilter == null) ? 0 : fSkipCompileFilter.hashCode());
			result = prime
					* result
					+ ((fSkippedDirectiveFilters == null) ? 0
							: fSkippedDirectiveFilters.hashCode());
			result = prime * result
					+ ((fSvRootForSo == null) ? 0 : fSvRootForSo.hashCode());
			result = prime
					* result
					+ ((fSyntaxForUnmapped == null) ? 0 : fSyntaxForUnmapped
							.hashCode());
			result = prime * result
					+ ((fToolCompat == null) ? 0 : fToolCompat.hashCode());
			result = prime
					* result
					+ ((fUserSpecifiedDirectiveNofArgs == null) ? 0
							: fUserSpecifiedDirectiveNofArgs.hashCode());
			result = prime * result
					+ (fUsesAms ? 1231 : 1237);
			result = prime
					* result
					+ ((fMinusXvmSpecifications == null) ? 0 : fMinusXvmSpecifications.hashCode());
			result = prime
					* result
					+ ((fVlogIrunPkgSearches == null) ? 0 : fVlogIrunPkgSearches
							.hashCode());
			result = prime
					* result
					+ ((fVlogLiblists == null) ? 0 : fVlogLiblists
							.hashCode());
			return result;
		}
    /**
     * Two states are equal when their configuration fields match. The parent invocation, the start
     * and end file and line, fProject and projectLocation are left out, so invocations at
     * different places with the same settings compare equal.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }

      // The instanceof check also makes a null argument return false before any field is read.
      if (!(obj instanceof InvocationState)) {
        return false;
      }

      InvocationState other = (InvocationState) obj;
      
      // Each reference field is compared null-safely: two nulls match, while one null and one
      // non-null do not.
      if (fACParameters == null) {
        if (other.fACParameters != null) {
          return false;
        }
      } else if (!fACParameters.equals(other.fACParameters)) {
        return false;
      }
      
      if (fAmsMode != other.fAmsMode) {
        return false;
      }
      if (fBuildConfigOverriddenParameters == null) {
        if (other.fBuildConfigOverriddenParameters != null) {
          return false;
        }
      } else if (!fBuildConfigOverriddenParameters.equals(other.fBuildConfigOverriddenParameters)) {
        return false;
      }
      if (fCdtFileTypeMap == null) {
        if (other.fCdtFileTypeMap != null) {
          return false;
        }
      } else if (!fCdtFileTypeMap.equals(other.fCdtFileTypeMap)) {
        return false;
      }
      if (fCflags == null) {
        if (other.fCflags != null) {
          return false;
        }
      } else if (!fCflags.equals(other.fCflags)) {
        return false;
      }
      if (fCommandFiles == null) {
        if (other.fCommandFiles != null) {
          return false;
        }
      } else if (!fCommandFiles.equals(other.fCommandFiles)) {
        return false;
      }
      if (fCompilationRoot == null) {
        if (other.fCompilationRoot != null) {
          return false;
        }
      } else if (!fCompilationRoot.equals(other.fCompilationRoot)) {
        return false;
      }
      if (fCompilationRootConsideringMinusF == null) {
        if (other.fCompilationRootConsideringMinusF != null) {
          return false;
        }
      } else if (!fCompilationRootConsideringMinusF.equals(other.fCompilationRootConsideringMinusF)) {
        return false;
      }
      if (fCuname == null) {
        if (other.fCuname != null) {
          return false;
        }
      } else if (!fCuname.equals(other.fCuname)) {
        return false;
      }
      if (fDVTConfigsProperty == null) {
        if (other.fDVTConfigsProperty != null) {
          return false;
        }
      } else if (!fDVTConfigsProperty.equals(other.fDVTConfigsProperty)) {
        return false;
      }
      if (fDVTDefinedEnvVariablesMap == null) {
        if (other.fDVTDefinedEnvVariablesMap != null) {
          return false;
        }
      } else if (!fDVTDefinedEnvVariablesMap.equals(other.fDVTDefinedEnvVariablesMap)) {
        return false;
      }
      if (fDVTDefinedVarAutoLinkRootsMap == null) {
        if (other.fDVTDefinedVarAutoLinkRootsMap != null) {
          return false;
        }
      } else if (!fDVTDefinedVarAutoLinkRootsMap.equals(other.fDVTDefinedVarAutoLinkRootsMap)) {
        return false;
      }
      if (fDashfPaths == null) {
        if (other.fDashfPaths != null) {
          return false;
        }
      } else if (!fDashfPaths.equals(other.fDashfPaths)) {
        return false;
      }
      if (fDvtInit == null) {
        if (other.fDvtInit != null) {
          return false;
        }
      } else if (!fDvtInit.equals(other.fDvtInit)) {
        return false;
      }
      if (fElaborationBBoxInstanceFilter == null) {
        if (other.fElaborationBBoxInstanceFilter != null) {
          return false;
        }
      } else if (!fElaborationBBoxInstanceFilter.equals(other.fElaborationBBoxInstanceFilter)) {
        return false;
      }
      if (fElaborationBBoxModuleFilter == null) {
        if (other.fElaborationBBoxModuleFilter != null) {
          return false;
        }
      } else if (!fElaborationBBoxModuleFilter.equals(other.fElaborationBBoxModuleFilter)) {
        return false;
      }
      if (fElaborationBBoxPathFilter == null) {
        if (other.fElaborationBBoxPathFilter != null) {
          return false;
        }
      } else if (!fElaborationBBoxPathFilter.equals(other.fElaborationBBoxPathFilter)) {
        return false;
      }
      if (fElaborationSkipInstanceFilter == null) {
        if (other.fElaborationSkipInstanceFilter != null) {
          return false;
        }
      } else if (!fElaborationSkipInstanceFilter.equals(other.fElaborationSkipInstanceFilter)) {
        return false;
      }
      if (fElaborationSkipModuleFilter == null) {
        if (other.fElaborationSkipModuleFilter != null) {
          return false;
        }
      } else if (!fElaborationSkipModuleFilter.equals(other.fElaborationSkipModuleFilter)) {
        return false;
      }
      if (fElaborationSkipPathFilter == null) {
        if (other.fElaborationSkipPathFilter != null) {
          return false;
        }
      } else if (!fElaborationSkipPathFilter.equals(other.fElaborationSkipPathFilter)) {
        return false;
      }
      if (fEnableUnknownDirectiveWarnings != other.fEnableUnknownDirectiveWarnings) {
        return false;
      }
      if (fEncryptedCodeAutoCloseFilter == null) {
        if (other.fEncryptedCodeAutoCloseFilter != null) {
          return false;
        }
      } else if (!fEncryptedCodeAutoCloseFilter.equals(other.fEncryptedCodeAutoCloseFilter)) {
        return false;
      }
      if (fEncryptedCodeAutoDefineByNameFilter == null) {
        if (other.fEncryptedCodeAutoDefineByNameFilter != null) {
          return false;
        }
      } else if (!fEncryptedCodeAutoDefineByNameFilter.equals(other.fEncryptedCodeAutoDefineByNameFilter)) {
        return false;
      }
      if (fEncryptedCodeAutoDefineFilter == null) {
        if (other.fEncryptedCodeAutoDefineFilter != null) {
          return false;
        }
      } else if (!fEncryptedCodeAutoDefineFilter.equals(other.fEncryptedCodeAutoDefineFilter)) {
        return false;
      }
      if (fExtensionSyntax == null) {
        if (other.fExtensionSyntax != null) {
          return false;
        }
      } else if (!fExtensionSyntax.equals(other.fExtensionSyntax)) {
        return false;
      }
      if (fExtraWaivers == null) {
        if (other.fExtraWaivers != null) {
          return false;
        }
      } else if (!fExtraWaivers.equals(other.fExtraWaivers)) {
        return false;
      }
      if (fHasEFiles != other.fHasEFiles) {
        return false;
      }
      if (fIncludedObeysExtension != other.fIncludedObeysExtension) {
        return false;
      }
      if (fIncrementalProfileWrapper == null) {
        if (other.fIncrementalProfileWrapper != null) {
          return false;
        }
      } else if (!fIncrementalProfileWrapper.equals(other.fIncrementalProfileWrapper)) {
        return false;
      }
      if (fIrunRnmTech != other.fIrunRnmTech) {
        return false;
      }
      if (fIusExtensionOverrides == null) {
        if (other.fIusExtensionOverrides != null) {
          return false;
        }
      } else if (!fIusExtensionOverrides.equals(other.fIusExtensionOverrides)) {
        return false;
      }
      if (fIusForceSyntaxForLanguage == null) {
        if (other.fIusForceSyntaxForLanguage != null) {
          return false;
        }
      } else if (!fIusForceSyntaxForLanguage.equals(other.fIusForceSyntaxForLanguage)) {
        return false;
      }
      if (fKind != other.fKind) {
        return false;
      }

      // The library name is compared through getLibName() on both sides rather than through a
      // field, and neither result is null-checked first.
      if (!getLibName().equals(other.getLibName())) {
        return false;
      }
      if (fMinTypMax != other.fMinTypMax) {
        return false;
      }
      if (fMinusWorkSpecifications == null) {
        if (other.fMinusWorkSpecifications != null) {
          return false;
        }
      } else if (!DVTUtilsCommon.compareDeques(fMinusWorkSpecifications, other.fMinusWorkSpecifications)) {
        return false;
      }
      if (fPowerFormatBCInfo == null) {
        if (other.fPowerFormatBCInfo != null) {
          return false;
        }
      } else if (!fPowerFormatBCInfo.equals(other.fPowerFormatBCInfo)) {
        return false;
      }
      if (fProperties == null) {
        if (other.fProperties != null) {
          return false;
        }
      } else if (!fProperties.equals(other.fProperties)) {
        return false;
      }
      if (fQuestaCompiledUvmLib == null) {
        if (other.fQuestaCompiledUvmLib != null) {
          return false;
        }
      } else if (!fQuestaCompiledUvmLib.equals(other.fQuestaCompiledUvmLib)) {
        return false;
      }
      if (fQuestaExtensionOverrides == null) {
        if (other.fQuestaExtensionOverrides != null) {
          return false;
        }
      } else if (!fQuestaExtensionOverrides.equals(other.fQuestaExtensionOverrides)) {
        return false;
      }
      if (fQuestaForceSyntaxForLanguage == null) {
        if (other.fQuestaForceSyntaxForLanguage != null) {
          return false;
        }
      } else if (!fQuestaForceSyntaxForLanguage.equals(other.fQuestaForceSyntaxForLanguage)) {
        return false;
      }
      if (fQuestaSvFlagSpecified != other.fQuestaSvFlagSpecified) {
        return false;
      }
      if (fShallowCompileFilter == null) {
        if (other.fShallowCompileFilter != null) {
          return false;
        }
      } else if (!fShallowCompileFilter.equals(other.fShallowCompileFilter)) {
        return false;
      }
      if (fSimLogParameters == null) {
        if (other.fSimLogParameters != null) {
          return false;
        }
      } else if (!fSimLogParameters.equals(other.fSimLogParameters)) {
        return false;
      }
      if (fSkipCompileFilter == null) {
        if (other.fSkipCompileFilter != null) {
          return false;
        }
      } else if (!fSkipCompileFilter.equals(other.fSkipCompileFilter)) {
        return false;
      }
      if (fSkippedDirectiveFilters == null) {
        if (other.fSkippedDirectiveFilters != null) {
          return false;
        }
      } else if (!fSkippedDirectiveFilters.equals(other.fSkippedDirectiveFilters)) {
        return false;
      }
      if (fSvRootForSo == null) {
        if (other.fSvRootForSo != null) {
          return false;
        }
      } else if (!fSvRootForSo.equals(other.fSvRootForSo)) {
        return false;
      }
      if (fSyntaxForUnmapped != other.fSyntaxForUnmapped) {
        return false;
      }
      if (fToolCompat != other.fToolCompat) {
        return false;
      }
      if (fUserSpecifiedDirectiveNofArgs == null) {
        if (other.fUserSpecifiedDirectiveNofArgs != null) {
          return false;
        }
      } else if (!fUserSpecifiedDirectiveNofArgs.equals(other.fUserSpecifiedDirectiveNofArgs)) {
        return false;
      }
      if (fUsesAms != other.fUsesAms) {
        return false;
      }
      if (fMinusXvmSpecifications == null) {
        if (other.fMinusXvmSpecifications != null) {
          return false;
        }
      } else if (!fMinusXvmSpecifications.equals(other.fMinusXvmSpecifications)) {
        return false;
      }
      if (fVlogIrunPkgSearches == null) {
        if (other.fVlogIrunPkgSearches != null) {
          return false;
        }
      } else if (!fVlogIrunPkgSearches.equals(other.fVlogIrunPkgSearches)) {
        return false;
      }
      if (fVlogLiblists == null) {
        if (other.fVlogLiblists != null) {
          return false;
        }
      } else if (!fVlogLiblists.equals(other.fVlogLiblists)) {
        return false;
      }
      return true;
    }

    /**
     * Walks the chain of parent invocations and sets the project on each state and on its
     * skip-compile filter. Every state in the chain needs a non-null fSkipCompileFilter, or this
     * throws.
     */
    private void setInfoRecursively(InvocationState invocationState, IProject fProject2) {
      invocationState.fSkipCompileFilter.setProject(fProject2);
      invocationState.fProject = fProject2;
      if (invocationState.fParentInvocation != null) {
        setInfoRecursively(invocationState.fParentInvocation.getState(), fProject2);
      }
    }

    /**
     * Call this after deserializing a state. fProject is transient and comes back null, and parent
     * states need it restored as well.
     */
    public void setInfoAfterDeserialization(IProject fProject2) {
      this.setInfoRecursively(this, fProject2);
    }

    /**
     * True as soon as any PATH property is present; an empty property list gives false.
     */
    public boolean hasTopFiles() {
      for (BuildConfigProperty p : fProperties) {
        if (p.getKind() == BuildConfigProperty.PATH) {
          return true;
        }
      }
      return false;
    }

    /**
     * The compilation root always starts at the project location. The root adjusted for -f is
     * inherited from the previous invocation only when that invocation's two roots differ. For
     * example, with previous roots /p and /p/sub, this state starts with
     * fCompilationRootConsideringMinusF = /p/sub. If they were both /p, or the previous root was
     * null, it stays at the project location.
     */
    private void init(Invocation prevInvocation) {
      fCompilationRoot = getProjectLocation();
      fCompilationRootConsideringMinusF = fCompilationRoot;
      if (prevInvocation != null) {
        String prevCRCMF = prevInvocation.getState().fCompilationRootConsideringMinusF;
        String prevCR = prevInvocation.getState().fCompilationRoot;
        if ((prevCR != null) && (!prevCR.equals(prevCRCMF))) {
          fCompilationRootConsideringMinusF = prevInvocation.getState().fCompilationRootConsideringMinusF;
        }
      }
      // Adds the shared configs property to the property list, so it is always the first entry
      // added by init.
      fProperties.add(fDVTConfigsProperty);
    }

    /**
     * @param minusArg minus argument to check nofargs for
     * for a user specified directive it returns the user specified value; 
     * otherwise it asks MinusArgsCompatiblity for the current tool compat.
     */
    public int getNofArgs(String minusArg) {
      // A directive whose argument count was given by the user takes precedence over the
      // tool-compat table. Only unknown keys fall through to MinusArgsCompatiblity for the current
      // fToolCompat.
      if(!fUserSpecifiedDirectiveNofArgs.containsKey(minusArg)) {
        return MinusArgsCompatiblity.getNofArgsFor(minusArg, fToolCompat);
      }
      return fUserSpecifiedDirectiveNofArgs.get(minusArg);
    }

    /**
     * @return if this invocation's init loads a precompiled-db
     */
    public boolean isPrecompiledDBInit() {
      // A state with no init always reports false.
      return ((fDvtInit != null) && (fDvtInit.isPrecompiledDbLoad));
    }
   
    @Override
    public String toString() {
      // Only the file names, not full paths, are printed. Both fStartFile and fEndFile must be
      // set, because new File(null) throws.
      return new StringBuilder("[").append(fKind).append("] Start @").append(fStartLine).append(" in ")
          .append(new File(fStartFile).getName()).append(" end @").append(fEndLine).append(" in ").append(new File(fEndFile).getName()).toString();
    }

    public String getProjectLocation() {
      return projectLocation;
    }

    /**
     * Returns null when the stored location is not a valid path or has no parent, for example a
     * filesystem root.
     */
    public String getProjectParentLocation() {
      Path projectPath = null;
      try {
        projectPath = Paths.get(this.projectLocation);
        Path parentPath = projectPath.getParent();
        return (parentPath != null) ? parentPath.toString() : null;
      } catch (InvalidPathException e) {
        return null;
      }
    }
	}

	/**
	 * Serializable snapshot of the parser's initial state: the include path stack, the current
	 * token, the vendor library sets and the tool/library flags. Instances are compared by value,
	 * so every field added here should also go into hashCode and equals.
	 */
	public static class DvtInit implements Serializable {
		private static final long serialVersionUID = 1L;

		public Deque<PathLine> pathStack;
		public BuildConfigToken token;

		public LinkedHashSet<XilinxLibName> xilinxLibs;
		public LinkedHashSet<AlteraLibName> alteraLibs;
		public LinkedHashSet<QuestaLibName> questaLibs;

		public String         errorMessage;

		public ToolCompat     toolCompat;

		public boolean        isAuto;
		public boolean        isFromSimLog;
		public String         simLogFilename;

		public boolean        isXilinx;
		public boolean        isQuesta;
		public boolean        isAltera;
		public boolean        isUvvm;
		public boolean        isUvvmVvc;
		public String         uvvmVvcLib;
		public boolean        isOsvvm;
		public boolean        isPrecompiledDbLoad;

		public boolean        isPrependInit;
		public boolean        isIncludeConfig;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((alteraLibs == null) ? 0: alteraLibs.hashCode());
			result = prime * result + ((errorMessage == null) ? 0: errorMessage.hashCode());
			// 1231 and 1237 are the values Boolean.hashCode gives for true and false, so each flag
			// adds the same amount a boxed Boolean would.
			result = prime * result + (isAltera ? 1231: 1237);
			result = prime * result + (isAuto ? 1231: 1237);
			result = prime * result + (isFromSimLog ? 1231: 1237);
			result = prime * result + (isOsvvm ? 1231: 1237);
			result = prime * result + (isPrecompiledDbLoad ? 1231: 1237);
			result = prime * result + (isPrependInit ? 1231: 1237);
			result = prime * result + (isQuesta ? 1231: 1237);
			result = prime * result + (isUvvm ? 1231: 1237);
			result = prime * result + (isUvvmVvc ? 1231: 1237);
			result = prime * result + (isXilinx ? 1231: 1237);
			result = prime * result + (isIncludeConfig ? 1231: 1237);
			result = prime * result + ((pathStack == null) ? 0: pathStack.hashCode());
			result = prime * result + ((questaLibs == null) ? 0: questaLibs.hashCode());
			result = prime * result + ((simLogFilename == null) ? 0: simLogFilename.hashCode());
			result = prime * result + ((token == null) ? 0: token.hashCode());
			result = prime * result + ((toolCompat == null) ? 0: toolCompat.hashCode());
			result = prime * result + ((uvvmVvcLib == null) ? 0: uvvmVvcLib.hashCode());
			result = prime * result + ((xilinxLibs == null) ? 0: xilinxLibs.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof DvtInit)) {
				return false;
			}
			DvtInit other = (DvtInit) obj;
			if(alteraLibs == null) {
				if(other.alteraLibs != null) {
					return false;
				}
			} else if(!alteraLibs.equals(other.alteraLibs)) {
				return false;
			}
			if(errorMessage == null) {
				if(other.errorMessage != null) {
					return false;
				}
			} else if(!errorMessage.equals(other.errorMessage)) {
				return false;
			}
			if(isAltera != other.isAltera) {
				return false;
			}
			if(isAuto != other.isAuto) {
				return false;
			}
			if(isFromSimLog != other.isFromSimLog) {
				return false;
			}
			if(isOsvvm != other.isOsvvm) {
				return false;
			}
			if(isPrecompiledDbLoad != other.isPrecompiledDbLoad) {
				return false;
			}
			if(isPrependInit != other.isPrependInit) {
				return false;
			}
			if(isQuesta != other.isQuesta) {
				return false;
			}
			if(isUvvm != other.isUvvm) {
				return false;
			}
			if(isUvvmVvc != other.isUvvmVvc) {
				return false;
			}
			if(isXilinx != other.isXilinx) {
				return false;
			}
			if(isIncludeConfig != other.isIncludeConfig) {
				return false;
			}
			// The path stack is compared through DVTUtilsCommon.compareDeques and not
			// Deque.equals, which for common Deque implementations is identity-based. hashCode
			// still calls pathStack.hashCode().
			if(!DVTUtilsCommon.compareDeques(pathStack, other.pathStack)) {
				return false;
			}
			if(questaLibs == null) {
				if(other.questaLibs != null) {
					return false;
				}
			} else if(!questaLibs.equals(other.questaLibs)) {
				return false;
			}
			if(simLogFilename == null) {
				if(other.simLogFilename != null) {
					return false;
				}
			} else if(!simLogFilename.equals(other.simLogFilename)) {
				return false;
			}
			if(token == null) {
				if(other.token != null) {
					return false;
				}
			} else if(!token.equals(other.token)) {
				return false;
			}
			// ToolCompat is compared with != because it is used as a single constant value, as in
			// the SVR check below.
			if(toolCompat != other.toolCompat) {
				return false;
			}
			if(uvvmVvcLib == null) {
				if(other.uvvmVvcLib != null) {
					return false;
				}
			} else if(!uvvmVvcLib.equals(other.uvvmVvcLib)) {
				return false;
			}
			if(xilinxLibs == null) {
				if(other.xilinxLibs != null) {
					return false;
				}
			} else if(!xilinxLibs.equals(other.xilinxLibs)) {
				return false;
			}
			return true;
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	// File inclusion stuff

	private static class CommandFileCall implements Serializable {
		private static final long serialVersionUID = 1L;

		String recur;
		String path;
		BuildConfigToken token;
		ToolCompat toolCompat;

		public CommandFileCall(String recur, String path, Token token, ToolCompat toolCompat) {
			this.recur = recur;
			this.path = path;
			// The cast assumes every token passed in is a BuildConfigToken; any other Token
			// subtype throws ClassCastException here.
			this.token = (BuildConfigToken) token;
			this.toolCompat = toolCompat;
		}

		/**
		 * Tells whether this file-inclusion switch is honoured. "-F", "-f", "-file" and
		 * "+dvt_include_build+" are always accepted, while "-svr" and "-psf" are accepted only
		 * under ToolCompat.SVR. Matching is exact and case-sensitive, and a null recur throws on
		 * the first equals call.
		 */
		public boolean isCompatible() {
			if(recur.equals("-F") || recur.equals("-f") || recur.equals("-file")) {
				return true;
			}
			if(toolCompat == ToolCompat.SVR) {
				if("-svr".equals(recur) || "-psf".equals(recur)) {
					return true;
				}
			}
			if(recur.equals("+dvt_include_build+")) {
				return true;
			}

			return false;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// toolCompat is left out of both hashCode and equals, so calls that differ only in
			// tool compatibility are treated as the same call.
			result = prime * result + ((path == null) ? 0: path.hashCode());
			result = prime * result + ((recur == null) ? 0: recur.hashCode());
			result = prime * result + ((token == null) ? 0: token.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof CommandFileCall)) {
				return false;
			}
			CommandFileCall other = (CommandFileCall) obj;
			if(path == null) {
				if(other.path != null) {
					return false;
				}
			} else if(!path.equals(other.path)) {
				return false;
			}
			if(recur == null) {
				if(other.recur != null) {
					return false;
				}
			} else if(!recur.equals(other.recur)) {
				return false;
			}
			if(token == null) {
				if(other.token != null) {
					return false;
				}
			} else if(!token.equals(other.token)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Parameters for one auto-config run, including where the lexer stopped (lexerMark) so that
	 * scanning can resume. Fields marked transient are restored by hand or not at all after
	 * deserialization.
	 */
	public static class AutoConfigParameters implements Serializable {
		private static final long serialVersionUID = 1L;

		public String                     autoConfigFile;
		// the directories to be set in the -autoconfig_scan_dir
		public List<String>               autoconfigScanDirs;
		// what kind of debugging to use
		public EnumSet<AutoconfigDebugKind>  autoconfigDebugKind;
		// invocation to make
		public Invocation                 invocation;
		// BuildConfig.in lexer; not serialized
		public transient BuildConfigLexer lexer;
		// the offset in file where we left
		public int                        lexerMark;
		public String                     initText;            // text of output configuration (when -init was called)
		public String                     reuseText;           // text corresponding to content that needs to be reused
		/**
		 * No unit beyond seconds is applied here; the value is stored and compared as a plain int.
		 */
		public int                        timeoutSeconds;      // how many seconds we can wait
		public transient IPath            compilationRoot;     // compilation root, serialized as a portable string
		public Map<LanguageKind, Set<String>> extensionsMap;   // extension map of the project
		// configuration collected until now set
		public Set<String>                defines;
		// does it have a previous initXILINX ?
		public boolean                    hasPreviousInitXilinxInvocation;

		/**
		 * Defaults to false, so deserialized or newly built instances start with wildcard sorting
		 * off unless it is set.
		 */
		public boolean isWildcardSortingAutoconfig = false;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((autoConfigFile == null) ? 0: autoConfigFile.hashCode());
			result = prime * result + ((autoconfigDebugKind == null) ? 0: autoconfigDebugKind.hashCode());
			result = prime * result + ((autoconfigScanDirs == null) ? 0: autoconfigScanDirs.hashCode());
			result = prime * result + ((compilationRoot == null) ? 0: compilationRoot.hashCode());
			result = prime * result + ((defines == null) ? 0: defines.hashCode());
			result = prime * result + ((extensionsMap == null) ? 0: extensionsMap.hashCode());
			result = prime * result + (hasPreviousInitXilinxInvocation ? 1231: 1237);
			result = prime * result + ((initText == null) ? 0: initText.hashCode());
			result = prime * result + ((invocation == null) ? 0: invocation.hashCode());
			result = prime * result + (isWildcardSortingAutoconfig ? 1231: 1237);
			result = prime * result + lexerMark;
			result = prime * result + ((reuseText == null) ? 0: reuseText.hashCode());
			result = prime * result + timeoutSeconds;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof AutoConfigParameters)) {
				return false;
			}
			AutoConfigParameters other = (AutoConfigParameters) obj;
			if(autoConfigFile == null) {
				if(other.autoConfigFile != null) {
					return false;
				}
			} else if(!autoConfigFile.equals(other.autoConfigFile)) {
				return false;
			}
			if(autoconfigDebugKind == null) {
				if(other.autoconfigDebugKind != null) {
					return false;
				}
			} else if(!autoconfigDebugKind.equals(other.autoconfigDebugKind)) {
				return false;
			}
			if(autoconfigScanDirs == null) {
				if(other.autoconfigScanDirs != null) {
					return false;
				}
			} else if(!autoconfigScanDirs.equals(other.autoconfigScanDirs)) {
				return false;
			}
			if(compilationRoot == null) {
				if(other.compilationRoot != null) {
					return false;
				}
			} else if(!compilationRoot.equals(other.compilationRoot)) {
				return false;
			}
			if(defines == null) {
				if(other.defines != null) {
					return false;
				}
			} else if(!defines.equals(other.defines)) {
				return false;
			}
			if(extensionsMap == null) {
				if(other.extensionsMap != null) {
					return false;
				}
			} else if(!extensionsMap.equals(other.extensionsMap)) {
				return false;
			}
			if(hasPreviousInitXilinxInvocation != other.hasPreviousInitXilinxInvocation) {
				return false;
			}
			if(initText == null) {
				if(other.initText != null) {
					return false;
				}
			} else if(!initText.equals(other.initText)) {
				return false;
			}
			if(invocation == null) {
				if(other.invocation != null) {
					return false;
				}
			} else if(!invocation.getState().equals(other.invocation.getState())) {
				return false;
			}
			if(isWildcardSortingAutoconfig != other.isWildcardSortingAutoconfig) {
				return false;
			}
			if(lexerMark != other.lexerMark) {
				return false;
			}
			if(reuseText == null) {
				if(other.reuseText != null) {
					return false;
				}
			} else if(!reuseText.equals(other.reuseText)) {
				return false;
			}
			if(timeoutSeconds != other.timeoutSeconds) {
				return false;
			}
			return true;
		}

		/**
		 * Custom serialization: the default fields go first, then the path string. readObject
		 * depends on this exact order.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();

			// compilationRoot is transient, so it is written by hand as a portable string after
			// the default fields; a null root throws here when dereferenced.
			out.writeObject(compilationRoot.toPortableString());
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();

			// Rebuilds the transient compilationRoot from the portable string written after the
			// default fields; it must read in the same order writeObject wrote.
			compilationRoot = org.eclipse.core.runtime.Path.fromPortableString( (String) in.readObject());
		}
	}

	/**
	 * Throws the given throwable as it is, checked or not; the declared return type only lets
	 * callers write "throw rethrow$(t)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
