package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.utils.DVTUtilsCommon;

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
		
		public ReparseArgs(String filename, Token parentToken,
				String reparseMessage, boolean reportProblemsToLog) {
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
		 * Consistent with equals: both the string and the token take part, so the same text read
		 * from two different tokens gives two distinct entries.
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
            if (!(obj instanceof MinusXVMSpecification))
                return false;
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

	public static final String COMPILATION_ROOT_TEXT = "COMPILATION_ROOT"; //$NON-NLS-1$
	private static final Pattern WITH_SEPARATOR_PATTERN = Pattern.compile("\\+with\\+");
	/**
	 * Splits on a space, a plus or a minus, so "a+b-c d" gives four pieces.
	 */
	private static final Pattern DIRECTIVE_SPLIT_PATTERN = Pattern.compile("[ +-]");
	private static final Pattern DIRECTIVE_PATTERN = Pattern.compile("[a-zA-Z0-9_]+");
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

	private DirTok fDirTok;
	private ResolvedDirective fResolvedDirective;
	private Deque<PathLine> fPathStack = new ArrayDeque<PathLine>();
	private Deque<ReparseArgs> fReparseArgsStack = new ArrayDeque<ReparseArgs>();
	private BuildConfigFile fPropertyFile;
	private List<Invocation> fInvocations = new ArrayList<Invocation>();
	private InvocationState fInvocationState;
	private Deque<Invocation> fParentInvocationStack = new ArrayDeque<Invocation>();
	public  MakelibHandler fMakelibHandler = new MakelibHandler(this);
	public  MakelibpostHandler fMakelibpostHandler = new MakelibpostHandler(this);
	public  PrependInitHandler fPrependInitHandler;
	public  IncludeConfigHandler fIncludeConfigHandler = new IncludeConfigHandler();
	public String fIrunLocation;
	public String fXrunLocation;
	public String fXrunLocationOverwrite;
	public MinusXVMSpecification fUvmHomeOverride;
	private IProject fProject;
	private boolean fBatchMode;
	private boolean fFull;
	private final boolean fSimMode;
	private final boolean fBatchRunCmdMode;
	private int fAutoconfigNo;
	private int fSimLogConfigNo;
	private boolean hasParsedXilinxLibsInvocation;
	private boolean fDisableUvmReuse;
	public List<String> fGlobalExtraTopFiles = new ArrayList<String>();
	/**
	 * A LinkedHashSet keeps the arguments in first-seen order and drops repeated ones.
	 */
	private final Set<String> fSimUserArgs = new LinkedHashSet<String>();
	private boolean fBenchmark;
	private Deque<BuildConfigLexer> lexerStack = new ArrayDeque<BuildConfigLexer>();
	private Map<String, Integer> fUserSpecifiedDirectiveNofArgs = new HashMap<String, Integer>();
	private int fInvocationIndex;
	private Map<String,String> fXilinxAlteraLibrariesToBePrecompiled = new HashMap<String, String>();
	private Map<String,String> fFileSubstitutes;
	private Map<String,String> fDirectorySubstitutes;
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
}
