package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELBuildConfigOverriddenParameter;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Parser for the bc format
 */
public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider, IBuildConfigLexerListener {
	/**
	 * Precompiled handling state of an invocation
	 */
	public static enum InvocationPrecompiledState {
		AUTO_LOAD,
		MOCK,
		IGNORE;
		
		/**
		 * The check returns false when no states are given. A null instance matches a null entry
		 * in states.
		 */
		public static boolean isAny(InvocationPrecompiledState instance, InvocationPrecompiledState ... states)  {
			for (InvocationPrecompiledState state : states) {
				if (instance == state)
					return true;
			}
			return false;
		}
	}
	
	public enum InvocationKind {
		REGULAR,
		
		AUTO,
		AUTO_GLUE,
		
		QUESTA,
		QUESTA_GLUE,
		XILINX,
		XILINX_GLUE,
		ALTERA,
		ALTERA_GLUE,
		MAKELIB,
		MAKELIB_UVM,
		MAKELIBPOST,
		PREPEND,
		UVVM,
		UVVM_GLUE,
		UVVM_VVC,
		UVVM_VVC_GLUE,
		OSVVM,
		OSVVM_GLUE,
		FROM_SIMLOG,
		FROM_SIMLOG_GLUE,
		PRECOMPILED_DB_LOAD,
		PRECOMPILED_DB_LOAD_GLUE,
		REUSE_CONFIG;
		
		
	}

	public static class Definition  implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public String value;
		public String file;
		public int	line;

		public Definition(String value, String file, int line) {
			super();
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
			if (this == obj)
				return true;
			// instanceof is used, so a subclass instance can compare equal to a Definition.
			if (!(obj instanceof Definition))
				return false;
			Definition other = (Definition) obj;
			if (file == null) {
				if (other.file != null)
					return false;
			} else if (!file.equals(other.file))
				return false;
			if (value == null) {
				if (other.value != null)
					return false;
			} else if (!value.equals(other.value))
				return false;
			return true;
		}
		
		
	}
	
	/**
	 * Stores various states specific to a certain invocation
	 */
	public static class InvocationState implements Serializable {
		/**
		 * Holds the per-invocation settings that the parser gathers while reading one invocation.
		 */
		public MinTypMax fMinTypMax;
	    public String fQuestaCompiledUvmLib;
		
	
		public Cflags fCflags = new Cflags();
		
		/**
		 * Collection of all command files called
		 */
		public Map<String, CommandFileCall> fCommandFiles = new HashMap<String, BuildConfigParser.CommandFileCall>();
		
		public DvtInit fDvtInit;
		
		/*
		 * This is the kind of the current invocation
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
		public HashSet<String> fIusExtensionOverrides = new HashSet<>();
		public HashSet<String> fQuestaExtensionOverrides = new HashSet<>();
		
		/**
		 * The keys are sets of syntaxes, so each set of languages maps to the single syntax forced
		 * for it.
		 */
		public HashMap<EnumSet<LanguageSyntax>,LanguageSyntax> fQuestaForceSyntaxForLanguage = new HashMap<EnumSet<LanguageSyntax>, BuildConfigParser.LanguageSyntax>(); 
		public boolean fQuestaSvFlagSpecified;
		
		public EnumMap<LanguageKind, String> fIusForceSyntaxForLanguage = new EnumMap<LanguageKind, String>(LanguageKind.class);
		/**
		 * The outer map is keyed by tool compatibility, and each inner map is keyed by string.
		 */
		public EnumMap<ToolCompat, HashMap<String, MinusXVMSpecification>> fMinusXvmSpecifications = new EnumMap<ToolCompat, HashMap<String, MinusXVMSpecification>>(ToolCompat.class);
		
		/**
		 * The -work specifications are kept in a deque, in the order the parser adds them.
		 */
		public ArrayDeque<MinusWorkSpecification> fMinusWorkSpecifications = new ArrayDeque<MinusWorkSpecification>();
		
		/**
		 * {@link BuildConfigProperty} to force a set of configs for this invocation.
		 */
		public BuildConfigProperty fDVTConfigsProperty = new BuildConfigProperty(11, null, null);
		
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
		 * Contains directive skip filters.
		 */
		private Set<StringMatcher> fSkippedDirectiveFilters = new HashSet<StringMatcher>();
		/**
		 * The project of this invocation.
		 */
		public transient IProject fProject;

		/**
		 * User specified directives and their number of arguments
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
				fStartOffset = token.getOffset();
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

	}

	
	/*
	 * Various invocation variables
	 */
	private List<Invocation> fInvocations = new ArrayList<Invocation>();
	private Deque<Invocation> fParentInvocationStack = new ArrayDeque<Invocation>();
	public IncludeConfigHandler fIncludeConfigHandler = new IncludeConfigHandler();
	private IProject fProject;
	/**
	 * User specified directives and their number of arguments
	 */
	private Map<String, Integer> fUserSpecifiedDirectiveNofArgs = new HashMap<String, Integer>();
	
	/**
	 * Holds one -xvm style argument string with the token it came from. Two specifications are
	 * equal when both the string and the token are equal.
	 */
	private static class MinusXVMSpecification implements Serializable  {
		private static final long serialVersionUID = 1L;
		String string;
		BuildConfigToken token;
		public MinusXVMSpecification(String string, Token token) {
			this.string = string;
			this.token = (BuildConfigToken) token;
		}
		@Override
		public int hashCode() {
		  final int prime = 31;
		  int result = 1;
		  result = prime * result
		          + ((string == null) ? 0 : string.hashCode());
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

}
