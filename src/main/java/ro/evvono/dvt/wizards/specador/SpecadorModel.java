/*
 * Holds every option of a documentation export for one workspace project and keeps those options
 * consistent with that project. setProject drives the main sequence: it detects the project's
 * Vlog, Vhdl and Edt natures, resets all options to their PreferenceTag defaults and pre-selects
 * every library the language contributors report, loads global and then project-level XML
 * preference files through SpecadorXMLParser, and then reconciles the saved package and library
 * selections against what the project currently contains before notifying listeners. Most fields
 * carry a PreferenceTagAnnotation naming the preference they hold. The selection sets and library
 * maps are shared state that the add, remove and reconcile methods edit in place. makeCopy
 * produces a snapshot that shares some collections with the original, and the snapshot taken
 * between the global files and the project file is handed to the parser on every save.
 */
package ro.evvono.dvt.wizards.specador;

import static ro.evvono.dvt.specador.api.annotations.PreferenceTag.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.api.annotations.PreferenceTag;
import ro.evvono.dvt.specador.api.annotations.PreferenceTagAnnotation;
import ro.evvono.dvt.specador.templates.ILibraryWrapper;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

public class SpecadorModel {

	/**
	 * Three formats map onto two build targets: HTML and RST both print, build and run as html,
	 * and only PDF uses the latex build folder and the latexpdf console target.
	 */
	public static enum OutputFormat
	{
		HTML, PDF, RST;
		
		/**
		 * RST reports itself as "html", so toString gives "html" for HTML and RST and "pdf" for
		 * PDF; these lowercase names are what parse and getPreferenceFileOutputFormat compare
		 * against.
		 */
		@Override
		public String toString() {
			if(this == RST)
				return HTML.toString().toLowerCase();
			return super.toString().toLowerCase();
		}
		
		/**
		 * Picks the target name passed on the console: "latexpdf" for PDF and "html" for the other
		 * two formats.
		 */
		public String toConsole() {
			if(this == HTML || this == RST)
				return "html";
			return "latexpdf";
		}
		
		/**
		 * Names the build subfolder: PDF output goes under "latex", HTML and RST output under
		 * "html".
		 */
		public String toBuildPath() {
			if(this == HTML || this == RST)
				return "html";
			return "latex";
		}
		
		/**
		 * Case-insensitive match against "pdf" only, so every other text, including "rst" and the
		 * empty string, yields HTML and RST can never come back from parsing. The argument must be
		 * non-null because toLowerCase is called on it.
		 */
		public static OutputFormat parse(String format) {
			if(format.toLowerCase().equals(PDF.toString()))
				return PDF;
			return HTML;
		}
	}	
	
	/**
	 * Snapshot taken by loadFromFile after the defaults and global preference files but before the
	 * project file; every save passes it to the parser alongside this model. It stays null until
	 * loadFromFile or initiateOutsideProjectModel runs.
	 */
	private SpecadorModel outsideProjectModel;
	/**
	 * Parser used by the most recent loadFromFileRaw; the save methods create their own parsers
	 * and do not replace this one.
	 */
	private SpecadorXMLParser parser;
	
	////////////////////////
	////INPUT PARAMETERS////
	////////////////////////
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_GENERAL_OPTIONS)
	public String fDummyGeneralOptions;
	/**
	 * initDefaults sets this through valueOf on the upper-cased default text, so that default must
	 * spell a constant name exactly or valueOf throws.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.OUTPUT_FORMAT)
	public OutputFormat fOutputFormat;
	/**
	 * Location exactly as entered or read from a file, possibly relative and possibly holding
	 * variables; fLocation below is derived from it.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.LOCATION)
	public String fRawLocation;
	/**
	 * Absolute output location computed from fRawLocation by calculateLocation. Null means not
	 * computed yet, and getLocation fills it on demand; initDefaults resets it to null so a new
	 * raw location is picked up.
	 */
	private String fLocation;
	@PreferenceTagAnnotation(tag = PreferenceTag.OUTPUT_FOLDER_NAME)
	public String fOutputFolderName;
	@PreferenceTagAnnotation(tag = PreferenceTag.CLEAN_LOCATION)
	public boolean fCleanLocation;
	@PreferenceTagAnnotation(tag = PreferenceTag.OPEN_IN_BROWSER)
	public boolean fOpenInBrowser;
	@PreferenceTagAnnotation(tag = PreferenceTag.TITLE)
	public String fTitle;
	@PreferenceTagAnnotation(tag = PreferenceTag.AUTHOR)
	public String fAuthor;
	@PreferenceTagAnnotation(tag = PreferenceTag.COPYRIGHT)
	public String fCopyright;
	@PreferenceTagAnnotation(tag = PreferenceTag.VERSION)
	public String fVersion;
	@PreferenceTagAnnotation(tag = PreferenceTag.OVERVIEW_FILE)
	public String fOverviewFile;
	@PreferenceTagAnnotation(tag = PreferenceTag.ENHANCE_COMMENTS)
	public boolean fEnhanceComments;
	@PreferenceTagAnnotation(tag = PreferenceTag.DOC_FORMATTING_TYPE)
	public String fDocFormattingType;
	@PreferenceTagAnnotation(tag = PreferenceTag.CUSTOM_CSS_FILE)
	public String fCustomCssFile;
	@PreferenceTagAnnotation(tag = PreferenceTag.CUSTOM_JS_FILE)
	public String fCustomJsFile;
	@PreferenceTagAnnotation(tag = PreferenceTag.CUSTOM_INDEX_FILE)
	public String fCustomIndexFile;
	@PreferenceTagAnnotation(tag = PreferenceTag.USER_DEFINED_HTML)
	public String fUserDefinedHTML;
	@PreferenceTagAnnotation(tag = PreferenceTag.CREATED_BY_USER_WATERMARK)
	public boolean fCreatedByWatermark;
	@PreferenceTagAnnotation(tag = PreferenceTag.PUBLIC_ONLY)
	public boolean fPublicOnly;
	/**
	 * Comma-separated name patterns; getNamePatterns splits and trims them into matchers on every
	 * call.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_STRING)
	public String fFiltersString;
	/**
	 * Keyed by the path as entered; the value is a matcher on the canonical absolute path, or null
	 * when variable replacement returned null.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_PATH)
	public Map<String, StringMatcher> fFilterPaths = new HashMap<>();
	/**
	 * Keyed by the path as entered; the value is the canonical absolute path, or an empty string
	 * when replacement returned null or canonicalization failed, and getAttachedLocations skips
	 * such entries.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.ATTACH_PATH)
	public Map<String, String> fAttachedPaths = new HashMap<>();
	/**
	 * Same layout as fFilterPaths: entered text to a matcher on the canonical path, or to null
	 * when replacement returned null.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.INCLUDE_PATH)
	public Map<String, StringMatcher> fIncludePaths = new HashMap<>();
	/**
	 * Raw filter tokens as added; getCommentFilters hands them out trimmed, lower-cased and
	 * without blanks, while getCommentFiltersString joins them as stored.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_COMMENTS)
	public Set<String> fCommentFilters = new HashSet<>();
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_COMMENTS_START_TAG)
	public String fCommentFiltersStartTag = "";
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_COMMENTS_END_TAG)
	public String fCommentFiltersEndTag = "";
	/**
	 * Carries no PreferenceTagAnnotation; initDefaults sets it to ALL and makeCopy carries it
	 * over.
	 */
	public CommentFilterStrategy fFilterStrategy;
	@PreferenceTagAnnotation(tag = PreferenceTag.JUST_PROJECT_FILES)
	public boolean fJustProjectFiles;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.UML_CLASS_INHERITANCE_DIAGRAM)
	public boolean fUMLClassInheritanceDiagram;
	@PreferenceTagAnnotation(tag = PreferenceTag.UVM_TEST_DIAGRAM)
	public boolean fUvmTestDiagram;
	/**
	 * Parsed from its default in initDefaults; if that default is not an integer the error is
	 * logged and the previous value stays.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.UVM_COMPONENTS_DIAGRAM_DEPTH)
	public int fUvmComponentDiagramDepth;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.UML_PACKAGE_INHERITANCE_DIAGRAM)
	public boolean fUMLPackageInheritanceDiagram;
	@PreferenceTagAnnotation(tag = PreferenceTag.UML_COLLABORATION_DIAGRAM)
	public boolean fUMLCollaborationDiagram;
	@PreferenceTagAnnotation(tag = PreferenceTag.UML_DIRECT_ASSOCIATIONS_DIAGRAM)
	public boolean fUMLDirectAssociationsDiagram;
	@PreferenceTagAnnotation(tag = PreferenceTag.ORTHOGONAL_CLASS_DIAGRAMS)
	public boolean fOrthogonalClassDiagrams;
	@PreferenceTagAnnotation(tag = PreferenceTag.BLOCK_DIAGRAM)
	public boolean fDesignBlockDiagram;
	@PreferenceTagAnnotation(tag = PreferenceTag.FLOW_DIAGRAM)
	public boolean fDesignFlowDiagram;
	@PreferenceTagAnnotation(tag = PreferenceTag.SCHEMATIC_DIAGRAM)
	public boolean fDesignSchematicDiagram;
	/**
	 * Filter text that getDesignDiagramsFiltersSet parses into fDesignDiagramFiltersSet on first
	 * use.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.DESIGN_DIAGRAM_FILTERS)
	public String fDesignDiagramFilters;
	@PreferenceTagAnnotation(tag = PreferenceTag.SUBINSTANCES_DIAGRAM)
	public boolean fDesignSubInstancesDiagram;
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_DIAGRAM)
	public boolean fFSMDiagrams;
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_DIAGRAM_DIRECTION)
	public String fFSMDiagramDirection;
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_PLACEMENT_STRATEGY)
	public String fFSMPlacementStrategy;
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_ENFORCE_EDGE_PORT_SIDE)
	public String fFSMEnforceEdgePortSide;
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_INITIAL_STATE_POSITION)
	public String fFSMInitialStatePosition;
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_SHOW_DEFAULT_STATE)
	public boolean fFSMShowDefaultState;
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_SHOW_LOOPBACK_EDGES)
	public boolean fFSMShowLoopbackEdges;
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS)
	public boolean fFSMFilterCommonExpressionsInConditions;
	@PreferenceTagAnnotation(tag = PreferenceTag.BITFIELD_DIAGRAM)
	public boolean fBitfieldDiagrams;
	/**
	 * Upper bound on the instances kept for each element by computeElaboratedInstances; zero or a
	 * negative value keeps none. A default that does not parse as an integer leaves the previous
	 * value in place.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.MAX_NOF_ELABORATED_INSTANCES)
	public int fMaxNoElaboratedInstances;
	@PreferenceTagAnnotation(tag = PreferenceTag.INSTANCE_PARAMETERS)
	public boolean fInstanceParameters;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_UNNAMED_ALWAYS_BLOCKS)
	public boolean fExportUnnamedAlwaysBlocks;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_SOURCE_CODE)
	public boolean fexportSourceCode;
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_LINK_PRE_GENERATED)
	public String fDummyLinkPreGenerated;
	/**
	 * Maps each external documentation path as entered to its variable-substituted form;
	 * addDoxygenTagFiles looks up the substituted form by the entered key.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.EXTERNAL_DOC_PATH)
	public Map<String, String> fExternalDocPaths = new HashMap<>();
	/**
	 * Keyed by the substituted external documentation path, not the entered one; filled only by
	 * addDoxygenTagFiles.
	 */
	public Map<String, String> fDoxygenTagFiles = new HashMap<>();
	// End of links pre-generated

	@PreferenceTagAnnotation(tag = PreferenceTag.PROJECT_NATURE)
	public Set<String> fSelectedProjectNatures = new HashSet<String>();

	@PreferenceTagAnnotation(tag = PreferenceTag.SHOW_EXTERAL_DOC_REFS)
	public boolean fShowExternalDocRefs;
	@PreferenceTagAnnotation(tag = PreferenceTag.ORDER_PORTS)
	public boolean fOrderPorts;
	@PreferenceTagAnnotation(tag = PreferenceTag.ORDER_VARIABLES)
	public boolean fOrderVariables;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPAND_INCLUDE_DIRECTIVES)
	public boolean fExpandIncludeDirectivesInModules;

	// SystemVerilog Specific
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_SV_SPECIFIC)
	public String fDummySVSpecific;	
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_MODULES)
	public boolean fExportVlogModules;
	/**
	 * Filled by populateDefaultVlogLibraries with every library whose wrapper reports modules;
	 * makeCopy shares this set rather than copying it.
	 */
	public Set<String> fVlogLibrariesWithModules;
	public Set<String> fVlogLibrariesWithInterfaces;

	/**
	 * Library name to the package names exported from it; doPostCompileProcessing prunes every
	 * package that is no longer selected from each library's set.
	 */
	public Map<String, Set<String>> fVlogLibrariesWithPackages;

	/**
	 * Cached parse of fDesignDiagramFilters; built once by getDesignDiagramsFiltersSet and reused
	 * afterwards, also by copies from makeCopy.
	 */
	private NLFilterSet fDesignDiagramFiltersSet;

	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_MODULES_VARIABLES)
	public boolean fExportVlogModulesVariables;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_INTERFACES)
	public boolean fExportVlogInterfaces;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_PROGRAMS)
	public boolean fExportVlogPrograms;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_MACROS)
	public boolean fExportVlogMacros;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_IFNDEF_GUARDS)
	public boolean fExportVlogIfndefGuards;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_CONTROL_DEFINES)
	public boolean fExportVlogControlDefines;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_GLOBAL_SCOPE)
	public boolean fExportVlogGlobalScope;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_PACKAGES)
	public boolean fExportVlogPackages;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_PACKAGES_VARIABLES)
	public boolean fExportVlogPackagesVariables;
	/**
	 * Insertion-ordered; after doPostCompileProcessing it holds only names the project still has,
	 * in their saved order, or every project package when nothing was saved.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_PACKAGE)
	public Set<String> fVlogSelectedPackageNames = new LinkedHashSet<>();
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_LIBRARIES)
	public boolean fExportVlogLibraries;
	/**
	 * populateDefaultVlogLibraries adds every library here; setVlogSelectedLibraryNames stores the
	 * caller's set itself rather than a copy.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_LIBRARY)
	public Set<String> fVlogSelectedLibraryNames = new LinkedHashSet<>();
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_ASSERTIONS)
	public boolean fExportVlogAssertions;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_COVERGROUPS)
	public boolean fExportVlogCovergroups;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_INNER_CLASSES)
	public boolean fExportVlogInnerClasses;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_LOCALPARAMS)
	public boolean fExportVlogLocalparams;
	@PreferenceTagAnnotation(tag = PreferenceTag.HIDE_VLOG_INTERFACE_SIGNALS)
	public boolean fHideVlogInterfSignals;
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_VLOG_FILTER_CLASS_DIAGRAMS)
	public String fVlogFilterClassDiagramsDummy;
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_FILTER_CLASS_DIAGRAMS)
	public List<String> fVlogFilterClassDiagrams;
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_BRIEF_COMMENTS)
	public boolean fVlogBriefComments;
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_FILTER_INDEX)
	public Set<String> fVlogFilterIndex;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_CLASS_INHERITED_MEMBERS)
	public boolean fExportVlogClassInheritedMembers;

	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_VHDL_SPECIFIC)
	public String fDummyVhdlSpecific;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VHDL_LIBRARIES)
	public boolean fExportVhdlLibraries;
	/**
	 * Filled with every Vhdl library by populateDefaultVhdlLibraries and narrowed by
	 * doPostCompileProcessing to the saved names the project still has.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.VHDL_LIBRARY)
	public Set<String> fVhdlSelectedLibraryNames = new LinkedHashSet<>();

	/**
	 * Libraries whose wrapper reports entities; removeVhdlUnselectedLibraries drops unselected
	 * libraries from this set and from the package map below.
	 */
	public Set<String> fVhdlLibrariesWithEntities;
	public Map<String, Set<String>> fVhdlLibrariesWithPackages;

	// *e Specific
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_EDT_SPECIFIC)
	public String fDummyESpecific;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_MACROS)
	public boolean fExportEdtMacros;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_PACKAGES)
	public boolean fExportEdtPackages;
	/**
	 * Insertion-ordered; doPostCompileProcessing replaces it with the saved names the project
	 * still has, or with every Edt package when nothing was saved.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.EDT_PACKAGE)
	public Set<String> fEdtSelectedPackageNames = new LinkedHashSet<>();
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_COVERGROUPS)
	public boolean fExportEdtCovergroups;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_CHECKS)
	public boolean fExportEdtChecks;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_TESTS)
	public boolean fExportEdtTests;

	/**
	 * Whether this model is in elaboration preview mode.
	 */
	private boolean fEnablePreviewMode;

	/**
	 * Carries no PreferenceTagAnnotation; makeCopy carries it over.
	 */
	public boolean fKeepDotFiles;
	protected SpecadorProgressMonitor fProgressMonitor;
	protected IProject fProject;
	/**
	 * Natures actually present on fProject, rebuilt by setProjectNatures. The hasVlogNature,
	 * hasEdtNature and hasVhdlNature checks and each getAll lookup consult this set, not the
	 * selected one.
	 */
	protected Set<String> fProjectNatures = new HashSet<>();
	/**
	 * Shared by reference with every makeCopy result, so listeners registered through a copy
	 * belong to this model as well.
	 */
	protected List<IProjectChangeListener> fListeners = new ArrayList<IProjectChangeListener>();
	/**
	 * Last file read by loadFromFileRaw, created by saveToFileNoCache or probed by
	 * getPreferenceFileOutputFormat. saveToFile writes here when it is set, and any non-null value
	 * marks the model as loaded from a preference file.
	 */
	private File fCachedPreferencesFile;

	/**
	 * Elaborated instances grouped by the element they are bound to; replaced as a whole by each
	 * doPostCompileProcessing.
	 */
	private Map<IRfNamedElement, List<ELInstance>> fElaboratedInstances = new HashMap<>();


	/**
	 * Get all elaborated instances of a model element
	 */
	public List<ELInstance> getElaboratedInstances( IRfNamedElement namedElement )
	{
		// Reads the grouping built by the last doPostCompileProcessing; elements never seen there
		// get an immutable empty list.
		return fElaboratedInstances.getOrDefault( namedElement, Collections.emptyList() );
	}

	/**
	 * Group the elaborated instances by their bound element, keeping at most
	 * getMaxNumberInstances() instances for each element
	 */
	private Map<IRfNamedElement, List<ELInstance>> computeElaboratedInstances(
			IProject project )
	{
		Map<IRfNamedElement, List<ELInstance>> elaboratedInstances = new HashMap<>();
		// A missing elaboration manager, a missing memory or a memory without bindings each
		// short-circuits to the empty map.
		ELManager elManager = RfMixedLangManager.getInstance().getELManager( project );
		if ( elManager == null )
			return elaboratedInstances;
		IELMemory memory = elManager.getMemory();
		if ( memory == null || !memory.hasBindings() )
			return elaboratedInstances;
		memory.visitBindings( new IELMemory.IELMemoryVisitor()
		{
			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance)
			{
				// The list is created before the size check, so with a limit of zero an element
				// still appears with an empty list. Example with a limit of 2 and three instances
				// bound to the same element: the first two visited are kept and the third is
				// dropped.
				List<ELInstance> instances =  elaboratedInstances.computeIfAbsent(instance.getBinding( false ), 
					(k) -> new ArrayList<>() );
				if ( instances.size() < getMaxNumberInstances() )
					instances.add( instance );
				// Returns true for every binding; the cap is applied by skipping the add, not
				// through this return value.
				return true;
			}
		} );
		return elaboratedInstances;
	}

	/**
	 * Null until a preference file has been loaded, created or probed, and reset to null by
	 * setProject whenever the project changes.
	 */
	public File getPreferencesFile()
	{
		return fCachedPreferencesFile;
	}

	/**
	 * Called by notifyListeners; setProject fires it only after the new project's defaults, files
	 * and selections are in place, and setProjectBatch does not fire it.
	 */
	public static interface IProjectChangeListener {
		public void projectChanged(IProject p);
	}

	/**
	 * Returns the custom index file path as written and with the environment variables replaced.
	 */
	public DVTPair<String, String> getCustomIndexFilePath() {
		// Substitution goes through replaceEnvVars, so the project's user-defined
		// build-configuration variables are used as well.
		return new DVTPair<String, String>(fCustomIndexFile, replaceEnvVars(fCustomIndexFile));
	}

	public void setCustomIndexFile(String rSTIndexFile) {
		this.fCustomIndexFile = rSTIndexFile;
	}

	/**
	 * Always loads the default preference files for the new project.
	 */
	public void setProject(IProject project) {
		setProject(project, true);
	}

	/**
	 * Identity comparison: passing the current project again skips every step below, including
	 * reloading the files and notifying listeners.
	 */
	public void setProject(IProject project, boolean loadDefaultFile) {
		if (fProject == project) // same project, nothing to recalculate
			return;

		fProject = project;
		// Cleared before loading so that isLoadedFromPreferenceFile and saveToFile reflect only
		// the files read for this project.
		fCachedPreferencesFile = null;
		// Natures must be known first, because initDefaults pre-selects libraries only for the
		// natures detected here.
		setProjectNatures();
		// Defaults go in before loading so that values read from the files replace them.
		initDefaults();

		if (loadDefaultFile) {
			loadFromFile();
		}

		// Runs after loading so the package and library selections read from files are matched
		// against what the project currently contains.
		doPostCompileProcessing();
		
		// Listeners come last so they see the fully loaded and reconciled state.
		notifyListeners(project);
	}

	/**
	 * Puts every option back to its PreferenceTag default and replaces each collection with a new
	 * instance instead of clearing it, so collections shared with an earlier makeCopy result keep
	 * their old contents.
	 */
	public void initDefaults()
	{
		fRawLocation = LOCATION.getDefaultValue();
		// Dropping the derived location forces getLocation to recompute it from the new raw
		// location.
		fLocation = null;
		fOutputFolderName = OUTPUT_FOLDER_NAME.getDefaultValue();
		// With a project, its name and a space are put in front of the default title text; without
		// one, the default text alone is used.
		fTitle = (fProject != null) ? fProject.getName() + " " + TITLE.getDefaultValue() : TITLE.getDefaultValue();
		fAuthor = "";
		fVersion = "";
		fCopyright = "";
		fOverviewFile = OVERVIEW_FILE.getDefaultValue();

		fFiltersString = PreferenceTag.FILTER_STRING.getDefaultValue();
		fFilterPaths = new HashMap<>();
		fAttachedPaths = new HashMap<>();
		fIncludePaths = new HashMap<>();
		fExternalDocPaths = new HashMap<>();
		fCommentFilters = new HashSet<>();
		fCommentFiltersStartTag = "";
		fCommentFiltersEndTag = "";
		fFilterStrategy = CommentFilterStrategy.ALL;

		fDocFormattingType = DOC_FORMATTING_TYPE.getDefaultValue();
		fCustomCssFile = CUSTOM_CSS_FILE.getDefaultValue();
		fCustomJsFile = CUSTOM_JS_FILE.getDefaultValue();
		fCustomIndexFile = CUSTOM_INDEX_FILE.getDefaultValue();
		fUserDefinedHTML = USER_DEFINED_HTML.getDefaultValue();
		fEnhanceComments = Boolean.parseBoolean(ENHANCE_COMMENTS.getDefaultValue());
		fCreatedByWatermark = Boolean.parseBoolean(CREATED_BY_USER_WATERMARK.getDefaultValue());
		fCleanLocation = Boolean.parseBoolean(CLEAN_LOCATION.getDefaultValue());
		fOpenInBrowser = Boolean.parseBoolean(OPEN_IN_BROWSER.getDefaultValue());
		fPublicOnly = Boolean.parseBoolean(PUBLIC_ONLY.getDefaultValue());
		fJustProjectFiles = Boolean.parseBoolean(JUST_PROJECT_FILES.getDefaultValue());
		fShowExternalDocRefs = Boolean.parseBoolean(SHOW_EXTERAL_DOC_REFS.getDefaultValue());
		// The default text is upper-cased so that a lowercase default such as "html" matches the
		// constant HTML.
		fOutputFormat = OutputFormat.valueOf(OUTPUT_FORMAT.getDefaultValue().toUpperCase());

		fUMLCollaborationDiagram = Boolean.parseBoolean(UML_COLLABORATION_DIAGRAM.getDefaultValue());
		fUMLDirectAssociationsDiagram = Boolean.parseBoolean(UML_DIRECT_ASSOCIATIONS_DIAGRAM.getDefaultValue());
		fUMLClassInheritanceDiagram = Boolean.parseBoolean(UML_CLASS_INHERITANCE_DIAGRAM.getDefaultValue());
		fUMLPackageInheritanceDiagram = Boolean.parseBoolean(UML_PACKAGE_INHERITANCE_DIAGRAM.getDefaultValue());
		fOrthogonalClassDiagrams = Boolean.parseBoolean(ORTHOGONAL_CLASS_DIAGRAMS.getDefaultValue());
		fDesignBlockDiagram = Boolean.parseBoolean(BLOCK_DIAGRAM.getDefaultValue());
		fDesignFlowDiagram = Boolean.parseBoolean(FLOW_DIAGRAM.getDefaultValue()); 
		fDesignSchematicDiagram = Boolean.parseBoolean(SCHEMATIC_DIAGRAM.getDefaultValue());		
		fDesignDiagramFilters = DESIGN_DIAGRAM_FILTERS.getDefaultValue();		
		fDesignSubInstancesDiagram = Boolean.parseBoolean(SUBINSTANCES_DIAGRAM.getDefaultValue());
		
		try
		{
			// On a non-numeric default the error is only logged, and the depth keeps whatever
			// value it had before.
			fUvmComponentDiagramDepth = Integer.parseInt( UVM_COMPONENTS_DIAGRAM_DEPTH.getDefaultValue() );
		}
		catch (NumberFormatException e)
		{
			DVTLogger.INSTANCE.logError( e );
		}

		fFSMDiagrams = Boolean.parseBoolean(FSM_DIAGRAM.getDefaultValue());	
		fFSMDiagramDirection = FSM_DIAGRAM_DIRECTION.getDefaultValue();	
		fFSMPlacementStrategy = FSM_PLACEMENT_STRATEGY.getDefaultValue();	
		fFSMEnforceEdgePortSide = FSM_ENFORCE_EDGE_PORT_SIDE.getDefaultValue();	
		fFSMInitialStatePosition = FSM_INITIAL_STATE_POSITION.getDefaultValue();	
		fFSMShowDefaultState = Boolean.parseBoolean(FSM_SHOW_DEFAULT_STATE.getDefaultValue());	
		fFSMShowLoopbackEdges = Boolean.parseBoolean(FSM_SHOW_LOOPBACK_EDGES.getDefaultValue());
		fFSMFilterCommonExpressionsInConditions = Boolean.parseBoolean(FSM_FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS.getDefaultValue());
		
		fexportSourceCode = Boolean.parseBoolean(EXPORT_SOURCE_CODE.getDefaultValue());

		fOrderPorts = Boolean.parseBoolean(ORDER_PORTS.getDefaultValue());
		fOrderVariables = Boolean.parseBoolean(ORDER_VARIABLES.getDefaultValue());
		fInstanceParameters = Boolean.parseBoolean(INSTANCE_PARAMETERS.getDefaultValue());
		fExportUnnamedAlwaysBlocks = Boolean.parseBoolean(EXPORT_UNNAMED_ALWAYS_BLOCKS.getDefaultValue());

		// Selections start empty here; populateDefaultVlogLibraries at the end of this method
		// fills the library selection and the library maps.
		fVlogSelectedPackageNames = new LinkedHashSet<>();
		fVlogSelectedLibraryNames = new LinkedHashSet<>();
		fExportVlogGlobalScope = Boolean.parseBoolean(EXPORT_VLOG_GLOBAL_SCOPE.getDefaultValue());
		fExportVlogPackages = Boolean.parseBoolean(EXPORT_VLOG_PACKAGES.getDefaultValue());
		fExportVlogLibraries = Boolean.parseBoolean(EXPORT_VLOG_LIBRARIES.getDefaultValue());
		fExportVlogModules = Boolean.parseBoolean(EXPORT_VLOG_MODULES.getDefaultValue());
		fVlogLibrariesWithModules = new LinkedHashSet<>();
		fVlogLibrariesWithInterfaces = new LinkedHashSet<>();
		fVlogLibrariesWithPackages = new LinkedHashMap<>();
		fExportVlogModulesVariables = Boolean.parseBoolean(EXPORT_VLOG_MODULES_VARIABLES.getDefaultValue());
		fExportVlogPackagesVariables = Boolean.parseBoolean(EXPORT_VLOG_PACKAGES_VARIABLES.getDefaultValue());		
		fExportVlogInterfaces = Boolean.parseBoolean(EXPORT_VLOG_INTERFACES.getDefaultValue());
		fExportVlogPrograms = Boolean.parseBoolean(EXPORT_VLOG_PROGRAMS.getDefaultValue());
		fExportVlogMacros = Boolean.parseBoolean(EXPORT_VLOG_MACROS.getDefaultValue());
		fExportVlogIfndefGuards = Boolean.parseBoolean(EXPORT_VLOG_IFNDEF_GUARDS.getDefaultValue());
		fExportVlogControlDefines = Boolean.parseBoolean(EXPORT_VLOG_CONTROL_DEFINES.getDefaultValue());
		fExportVlogAssertions = Boolean.parseBoolean(EXPORT_VLOG_ASSERTIONS.getDefaultValue());
		fExportVlogCovergroups = Boolean.parseBoolean(EXPORT_VLOG_COVERGROUPS.getDefaultValue());
		fExportVlogInnerClasses = Boolean.parseBoolean(EXPORT_VLOG_INNER_CLASSES.getDefaultValue());
		fExportVlogLocalparams = Boolean.parseBoolean(EXPORT_VLOG_LOCALPARAMS.getDefaultValue());
		fVlogFilterClassDiagrams = new ArrayList<>();
		fHideVlogInterfSignals = Boolean.parseBoolean(HIDE_VLOG_INTERFACE_SIGNALS.getDefaultValue());
		fVlogBriefComments = Boolean.parseBoolean(VLOG_BRIEF_COMMENTS.getDefaultValue());
		fVlogFilterIndex = new HashSet<>();
		fExpandIncludeDirectivesInModules = Boolean.parseBoolean(EXPAND_INCLUDE_DIRECTIVES.getDefaultValue());
		this.fExportVlogClassInheritedMembers = Boolean.parseBoolean(EXPORT_VLOG_CLASS_INHERITED_MEMBERS.getDefaultValue());
		
		
		try
		{
			// Same fallback as the depth above: a non-numeric default is logged and the previous
			// limit stays.
			this.fMaxNoElaboratedInstances = Integer.parseInt( MAX_NOF_ELABORATED_INSTANCES.getDefaultValue() );
		}
		catch (NumberFormatException e)
		{
			DVTLogger.INSTANCE.logError( e );
		}


		fEdtSelectedPackageNames = new LinkedHashSet<>();
		fExportEdtMacros = Boolean.parseBoolean(EXPORT_EDT_MACROS.getDefaultValue());
		fExportEdtCovergroups = Boolean.parseBoolean(EXPORT_EDT_COVERGROUPS.getDefaultValue());
		fExportEdtChecks = Boolean.parseBoolean(EXPORT_EDT_CHECKS.getDefaultValue());
		fExportEdtPackages = Boolean.parseBoolean(EXPORT_EDT_PACKAGES.getDefaultValue());
		fExportEdtTests = Boolean.parseBoolean(EXPORT_EDT_TESTS.getDefaultValue());

		fVhdlSelectedLibraryNames = new LinkedHashSet<>();
		fExportVhdlLibraries = Boolean.parseBoolean(EXPORT_VHDL_LIBRARIES.getDefaultValue());
		
		fVhdlLibrariesWithEntities = new LinkedHashSet<>();
		fVhdlLibrariesWithPackages = new LinkedHashMap<>();
		// Runs last because it needs the empty library collections created above and the natures
		// set by setProjectNatures.
		this.populateDefaultVlogLibraries();
		this.populateDefaultVhdlLibraries();
	}

	////////////////////////
	//// Basic Operations //
	////////////////////////

	/**
	 * Remove a project nature.
	 * @param nature
	 */
	public void removeProjectNature(String nature) {
		// Only the detected set changes; fSelectedProjectNatures may still contain the removed
		// nature.
		fProjectNatures.remove(nature);
	}

	/**
	 * Builds a new set from the three known nature IDs and then selects all of them. The fresh set
	 * is installed before the checks, so if hasNature throws, the set holds only the natures found
	 * so far and the selection is left as it was; the error is logged, not propagated.
	 */
	private void setProjectNatures() {
		try {
			fProjectNatures = new HashSet<String>();
			if (fProject.hasNature("ro.evvono.edt.enature")) {
				fProjectNatures.add("ro.evvono.edt.enature");
			}
			if (fProject.hasNature("ro.evvono.vlogdt.VlogNature")) {
				fProjectNatures.add("ro.evvono.vlogdt.VlogNature");
			}
			if (fProject.hasNature("ro.evvono.vhdldt.VhdlNature")) {
				fProjectNatures.add("ro.evvono.vhdldt.VhdlNature");
			}

			setSelectedProjectNatures(new HashSet<String>(fProjectNatures));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public Set<String> getProjectNatures() {
		return fProjectNatures;
	}

	/**
	 * Keeps only natures present in fProjectNatures: asking for Vlog and Vhdl on a project that
	 * has only Vlog leaves just Vlog. The caller's set is copied, not kept.
	 */
	public void setSelectedProjectNatures(Set<String> selectedProjectNatures) {
		fSelectedProjectNatures = new HashSet<String>();
		for (String nature : selectedProjectNatures) {
			if (fProjectNatures.contains(nature)) {
				fSelectedProjectNatures.add(nature);
			}
		}
	}

	/**
	 * True when two or more natures are selected, regardless of how many the project actually has.
	 */
	public boolean isMixed() {
		if (fSelectedProjectNatures.size() > 1) {
			return true;
		} else {
			return false;
		}
	}

	public Set<String> getSelectedProjectNatures() {
		return fSelectedProjectNatures;
	}

	/**
	 * Tests detected natures; the isVlogNatureSelected family below tests the user's selection
	 * instead.
	 */
	public boolean hasVlogNature() {
		return fProjectNatures.contains("ro.evvono.vlogdt.VlogNature");
	}

	public boolean hasEdtNature() {
		return fProjectNatures.contains("ro.evvono.edt.enature");
	}
	
	public boolean hasVhdlNature() {
		return fProjectNatures.contains("ro.evvono.vhdldt.VhdlNature");
	}

	public boolean isVlogNatureSelected() {
		return fSelectedProjectNatures.contains("ro.evvono.vlogdt.VlogNature");
	}

	public boolean isEdtNatureSelected() {
		return fSelectedProjectNatures.contains("ro.evvono.edt.enature");
	}

	public boolean isVhdlNatureSelected() {
		return fSelectedProjectNatures.contains("ro.evvono.vhdldt.VhdlNature");
	}
	
	/**
	 * Set the project without loading the defaults and without notifying the listeners
	 * 
	 * @param project
	 */
	public void setProjectBatch(IProject project) {
		// Unlike setProject, there is no same-project check, and neither the cached preference
		// file nor the derived location is reset.
		fProject = project;
		setProjectNatures();
	}

	/**
	 * Listeners run in registration order; since the list is shared with makeCopy results,
	 * notifying through a copy reaches the same listeners.
	 */
	public void notifyListeners(IProject p) {
		for (IProjectChangeListener l : fListeners) {
			l.projectChanged(p);
		}
	}

	public void addProjectChangeListener(IProjectChangeListener listener) {
		fListeners.add(listener);
	}

	public void removeProjectChangeListener(IProjectChangeListener listener) {
		fListeners.remove(listener);
	}

	public IProject getProject() {
		return fProject;
	}
	
	/**
	 * Substitutes variables in the relative part, resolves it against the base and collapses . and
	 * .. segments. With base /work/p, "out/../docs" gives /work/p/docs, while an absolute
	 * "/tmp/docs" replaces the base entirely.
	 */
	private String resolveAndNormalizeLocation( String baseLocation, String relativeLocation )
	{
		Path result = Paths.get( baseLocation ).resolve( replaceEnvVars( relativeLocation ) ).normalize();
	
		return result.toString();
	}

	/**
	 * An empty input or the literal "specador_docs" maps to the project folder itself; anything
	 * else is resolved against that folder. A project with a location must be set.
	 */
	private void calculateLocation(String input) {
		String projectPath = getProject().getLocation().toOSString();
		fLocation = (input.isEmpty() || input.equals("specador_docs")) ? projectPath : resolveAndNormalizeLocation( projectPath, input );
	}

	/**
	 * Set the location in its raw form (maybe read from a file) and calculate the location;
	 * 
	 * @param location
	 */
	public void setRawLocation( String location )
	{
		// Computes the location at once, unlike initDefaults, which leaves fLocation null for lazy
		// computation.
		fRawLocation = location;
		calculateLocation( location );
	}

	public String getRawLocation()
	{
		return fRawLocation;
	}
	
	public String getLocation()
	{
		// Computed on first request after a reset, so the project must be set by the time the
		// location is first read.
		if ( fLocation == null )
			calculateLocation( fRawLocation );
		return fLocation;
	}

	public void setTitleText(String titleText)
	{
		this.fTitle = titleText;
	}

	public String getTitleText() {
		return fTitle;
	}

	public String getAuthor() {
		return fAuthor;
	}

	public void setAuthor(String author) {
		this.fAuthor = author;
	}

	public String getCopyright() {
		return fCopyright;
	}

	public void setCopyright(String copyright) {
		this.fCopyright = copyright;
	}

	public String getOutputFolderName() {
		return fOutputFolderName;
	}

	public void setOutputFolderName(String outputFolderName) {
		this.fOutputFolderName = outputFolderName;
	}

	public String getVersion() {
		return fVersion;
	}

	public void setVersion(String version) {
		this.fVersion = version;
	}

	public void setOverviewFile(String overviewFile)
	{
		this.fOverviewFile = overviewFile;
	}

	public String getOverviewFile()
	{
		return this.fOverviewFile;
	}



	public void setEnhanceComments(boolean enhanceComments) {
		this.fEnhanceComments = enhanceComments;
	}

	public boolean isEnhanceComments() {
		return fEnhanceComments;
	}

	public void setCreatedByWatermark(boolean createdByWatermark) {
		this.fCreatedByWatermark = createdByWatermark;
	}

	public boolean isCreatedByWatermark() {
		return this.fCreatedByWatermark;
	}
	
	public void setCleanLocation(boolean cleanLocation)
	{
		this.fCleanLocation = cleanLocation;
	}
	
	public boolean isCleanLocation()
	{
		return this.fCleanLocation;
	}

	/**
	 * RST counts as not PDF, so only the PDF constant makes this true.
	 */
	public boolean isForPDF() {
		return getOutputFormat().equals(SpecadorModel.OutputFormat.PDF);
	}

	public void setExportSourceCode(boolean includeHTML){
		this.fexportSourceCode = includeHTML;
	}

	public boolean getExportSourceCode(){
		return this.fexportSourceCode;
	}
	
	public void setOpenInBrowser(boolean openInBrowser)
	{
		this.fOpenInBrowser = openInBrowser;
	}

	public boolean isOpenInBrowser()
	{
		return this.fOpenInBrowser;
	}

	public void setPublicOnlyAPI(boolean publicOnly) {
		this.fPublicOnly = publicOnly;
	}

	public boolean isPublicOnlyAPI() {
		return fPublicOnly;
	}

	public void setJustProjectFiles(boolean justProjectFiles)
	{
		this.fJustProjectFiles = justProjectFiles;
	}

	public boolean isJustProjectFiles()
	{
		return this.fJustProjectFiles;
	}


	public void setFiltersString( String filtersString )
	{
		this.fFiltersString = filtersString;
	}

	public String getFiltersString()
	{
		return this.fFiltersString;
	}

	public void setUMLPackageInheritanceDiagram( boolean umlInheritanceDiagram ) {
		this.fUMLPackageInheritanceDiagram = umlInheritanceDiagram;
	}

	public boolean getUMLPackageInheritanceDiagram() {
		return fUMLPackageInheritanceDiagram;
	}
	
	public boolean getUvmTestDiagram()
	{
		return fUvmTestDiagram;
	}
	
	public void setUvmTestDiagram( boolean selection )
	{
		fUvmTestDiagram = selection;
	}
	
	public int getUvmComponentDiagramDepth()
	{
		return fUvmComponentDiagramDepth;
	}
	
	public void setUvmComponentDiagramDepth( int uvmComponentDiagramDepth )
	{
		this.fUvmComponentDiagramDepth = uvmComponentDiagramDepth;
	}

	public void setUMLClassInheritanceDiagram( boolean umlPackageInheritanceDiagram ) {
		this.fUMLClassInheritanceDiagram = umlPackageInheritanceDiagram;
	}

	public boolean getUMLClassInheritanceDiagram() {
		return fUMLClassInheritanceDiagram;
	}

	public void setUMLCollaborationDiagram( boolean umlCollaborationDiagram ) {
		this.fUMLCollaborationDiagram = umlCollaborationDiagram;
	}

	public boolean getUMLCollaborationDiagram() {
		return fUMLCollaborationDiagram;
	}

	public void setUMLDirectAssociationsDiagram( boolean umlDirectAssociationsDiagram ) {
		this.fUMLDirectAssociationsDiagram = umlDirectAssociationsDiagram;
	}

	public boolean getUMLDirectAssociationsDiagram() {
		return fUMLDirectAssociationsDiagram;
	}

	public void setOrthogonalClassDiagrams( boolean orthogonalDiagrams ) {
		this.fOrthogonalClassDiagrams = orthogonalDiagrams;
	}

	public boolean getOrthogonalClassDiagrams() {
		return this.fOrthogonalClassDiagrams;
	}

	public void setDesignBlockDiagram( boolean designBlockDiagram ) {
		this.fDesignBlockDiagram = designBlockDiagram;
	}

	public boolean getDesignBlockDiagram() {
		return this.fDesignBlockDiagram;
	}

	public void setDesignFlowDiagram( boolean designFlowDiagram ) {
		this.fDesignFlowDiagram = designFlowDiagram;
	}

	public boolean getDesignFlowDiagram() {
		return this.fDesignFlowDiagram;
	}

	public void setDesignSchematicDiagram( boolean designSchematicDiagram ) {
		this.fDesignSchematicDiagram = designSchematicDiagram;
	}

	public boolean getDesignSchematicDiagram() {
		return this.fDesignSchematicDiagram;
	}
	
	public void setDesignDiagramFilters( String schematicDiagramFilters ) {
		this.fDesignDiagramFilters = schematicDiagramFilters;
	}
	
	public String getDesignDiagramFilters() {
		return this.fDesignDiagramFilters;
	}
	
	public void setDesignSubInstancesDiagram( boolean selection ) {
		this.fDesignSubInstancesDiagram = selection;
	}
	
	public boolean getDesignSubInstancesDiagram()
	{
		return fDesignSubInstancesDiagram;
	}

	public void setBitfieldDiagram( boolean bitfieldDiagram ) {
		this.fBitfieldDiagrams = bitfieldDiagram;
	}

	public boolean getBitfieldDiagram() {
		return this.fBitfieldDiagrams;
	}
	
	/**
	 * Takes effect on the next doPostCompileProcessing, which regroups the elaborated instances
	 * with the new limit.
	 */
	public void setNoElaboratedInstances( int maxNoElaboratedInstances )
	{
		this.fMaxNoElaboratedInstances = maxNoElaboratedInstances;
	}
	
	public int getMaxNumberInstances( )
	{
		return this.fMaxNoElaboratedInstances;
	}
	
	public void setExportInstanceParameters( boolean fInstanceParameters )
	{
		this.fInstanceParameters = fInstanceParameters;
	}

	public boolean isExportInstanceParameters()
	{
		return this.fInstanceParameters;
	}

	public void setExportUnnamedAlwaysBlocks( boolean fExportUnnamedAlwaysBlocks )
	{
		this.fExportUnnamedAlwaysBlocks = fExportUnnamedAlwaysBlocks;
	}

	public boolean isExportUnnamedAlwaysBlocks()
	{
		return this.fExportUnnamedAlwaysBlocks;
	}

	public void setFSMDiagram( boolean fFSMDiagrams ) {
		this.fFSMDiagrams = fFSMDiagrams;
	}

	public boolean getFSMDiagrams() {
		return fFSMDiagrams;
	}

	public void setFSMDiagramDirection( String fFSMDiagramDirection ) {
		this.fFSMDiagramDirection = fFSMDiagramDirection;
	}

	public String getFSMDiagramDirection() {
		return fFSMDiagramDirection;
	}
	
	public void setFSMPlacementStrategy( String fFSMPlacementStrategy ) {
		this.fFSMPlacementStrategy = fFSMPlacementStrategy;
	}

	public String getFSMPlacementStrategy() {
		return fFSMPlacementStrategy;
	}
	
	public void setFSMEnforceEdgePortSide( String fFSMEnforceEdgePortSide ) {
		this.fFSMEnforceEdgePortSide = fFSMEnforceEdgePortSide;
	}

	public String getFSMEnforceEdgePortSide() {
		return fFSMEnforceEdgePortSide;
	}
	
	public void setFSMInitialStatePosition( String fFSMInitialStatePosition ) {
		this.fFSMInitialStatePosition = fFSMInitialStatePosition;
	}

	public String getFSMInitialStatePosition() {
		return fFSMInitialStatePosition;
	}
	
	public void setFSMShowDefaultState( boolean fFSMShowDefaultState ) {
		this.fFSMShowDefaultState = fFSMShowDefaultState;
	}

	public boolean getFSMShowDefaultState() {
		return fFSMShowDefaultState;
	}
	
	public void setFSMShowLoopbackEdges( boolean fFSMShowLoopbackEdges ) {
		this.fFSMShowLoopbackEdges = fFSMShowLoopbackEdges;
	}
	
	public boolean getFSMFilterCommonExpressionsInConditions()
	{
		return fFSMFilterCommonExpressionsInConditions;
	}
	
	public void setFSMFilterCommonExpressionsInConditions( boolean fFSMFilterCommonExpressionsInConditions )
	{
		this.fFSMFilterCommonExpressionsInConditions = fFSMFilterCommonExpressionsInConditions;
	}

	public boolean getFSMShowLoopbackEdges() {
		return fFSMShowLoopbackEdges;
	}

	public void setOrderPorts( boolean fSortPorts ) {
		this.fOrderPorts = fSortPorts;
	}

	public boolean isOrderPortsEnabled() {
		return fOrderPorts;
	}

	public void setOrderVariables( boolean fOrderVariables )
	{
		this.fOrderVariables = fOrderVariables;
	}

	public boolean isOrderVariablesEnabled()
	{
		return fOrderVariables;
	}


	public void setExpandIncludeDirectivesInModules( boolean expand )
	{
		this.fExpandIncludeDirectivesInModules = expand;
	}

	public boolean hasExpandIncludeDirectivesInModules()
	{
		return this.fExpandIncludeDirectivesInModules;
	}

	public void setHideVlogInterfSignals( boolean hideVlogSignals )
	{
		this.fHideVlogInterfSignals = hideVlogSignals;
	}

	public boolean isHideVlogInterfSignals()
	{
		return this.fHideVlogInterfSignals;
	}


	public void setExportVlogModules( boolean exportVlogModules )
	{
		this.fExportVlogModules = exportVlogModules;
	}

	public boolean isExportVlogModules() {
		return fExportVlogModules;
	}

	
	/**
	 * These are the libraries that have modules defined as top-entities, NOT the ones actually selected
	 * by the user
	 * @param librariesWithModules
	 */
	public void setVlogLibrariesWithModules( Set<String> librariesWithModules )
	{
		this.fVlogLibrariesWithModules = librariesWithModules;
	}
	
	/**
	 * These are the libraries that have modules defined as top-entities, NOT the ones actually selected
	 * by the user
	 * @param libraryName
	 */
	public void addVlogLibraryWithModules( String libraryName )
	{
		this.fVlogLibrariesWithModules.add( libraryName );
	}
	
	/**
	 * These are the libraries that have modules defined as top-entities, NOT the ones actually selected
	 * by the user
	 * @param libraryName
	 */
	public void removeVlogLibraryWithModules( String libraryName )
	{
		this.fVlogLibrariesWithModules.remove( libraryName );
	}

	/**
	 * These are the libraries that have modules defined as top-entities, NOT the ones actually selected
	 * by the user
	 * @return libraries
	 */
	public Set<String> getVlogLibrariesWithModules() {
		return fVlogLibrariesWithModules;
	}
	
	
	/**
	 * These are the libraries that have interfaces, NOT the ones actually selected
	 * by the user
	 * @param librariesWithInterfaces
	 */
	public void setVlogLibrariesWithInterfaces( Set<String> librariesWithInterfaces )
	{
		this.fVlogLibrariesWithInterfaces = librariesWithInterfaces;
	}
	
	/**
	 * These are the libraries that have interfaces, NOT the ones actually selected by
	 * the user
	 * @param libraryName
	 */
	public void addVlogLibraryWithInterfaces( String libraryName )
	{
		this.fVlogLibrariesWithInterfaces.add( libraryName );
	}
	
	/**
	 * These are the libraries that have interfaces, NOT the ones actually selected by
	 * the user
	 * @param libraryName
	 */
	public void removeVlogLibraryWithInterfaces( String libraryName )
	{
		this.fVlogLibrariesWithInterfaces.remove( libraryName );
	}

	/**
	 * These are the libraries that have interfaces, NOT the ones actually selected by
	 * the user
	 * @return libraries
	 */
	public Set<String> getVlogLibrariesWithInterfaces() {
		return fVlogLibrariesWithInterfaces;
	}
	
	
	/**
	 * Stores the given map itself; later add and remove calls edit the caller's map.
	 */
	public void setVlogLibrariesWithPackages( Map<String, Set<String>> librariesWithPackages )
	{
		this.fVlogLibrariesWithPackages = librariesWithPackages;
	}
	
	/**
	 * Creates the library's package set on first use, so adding to a library not yet in the map
	 * registers it.
	 */
	public void addVlogPackageFromLibrary( String libraryName, String packageName )
	{
		if ( !this.fVlogLibrariesWithPackages.containsKey( libraryName ) )
		{
			this.fVlogLibrariesWithPackages.put( libraryName, new HashSet<>() );
		}
		
		this.fVlogLibrariesWithPackages.get( libraryName ).add( packageName );
	}
	
	/**
	 * Looks the library up by name among those the Vlog contributor reports and adds all of its
	 * package names. An unknown name, or a project without the Vlog nature, changes nothing; only
	 * the first library with that name is used.
	 */
	public void addVlogPackagesFromLibrary( String libraryName )
	{
		List<ILibraryWrapper> allVlogLibraries = this.getAllVlogLibraries().stream().filter( lib -> lib.getName().equals( libraryName ) ).collect( Collectors.toList() );
		if ( allVlogLibraries.isEmpty() )
		{
			return;
		}
		ILibraryWrapper library = allVlogLibraries.get( 0 );
		if ( library == null )
		{
			return;
		}
		
		if ( !this.fVlogLibrariesWithPackages.containsKey( libraryName ) )
		{
			this.fVlogLibrariesWithPackages.put( libraryName, new HashSet<>() );
		}
		this.fVlogLibrariesWithPackages.get( libraryName ).addAll( library.getPackageNames( this.hasVlogNature() ) );
	}
	
	/**
	 * An empty set stays in the map after its last package is removed, and an unknown library is
	 * ignored.
	 */
	public void removeVlogPackageFromLibrary( String libraryName, String packageName )
	{
		if ( !this.fVlogLibrariesWithPackages.containsKey( libraryName ) )
		{
			return;
		}
		this.fVlogLibrariesWithPackages.get( libraryName ).remove( packageName );
	}
	
	public Map<String, Set<String>> getVlogLibrariesWithPackages( )
	{
		return this.fVlogLibrariesWithPackages;
	}

	public void setExportVlogModulesVariables( boolean exportVlogModulesVariables )
	{
		this.fExportVlogModulesVariables = exportVlogModulesVariables;
	}

	public boolean isExportVlogModulesVariables() {
		return fExportVlogModulesVariables;
	}

	public void setExportVlogPackagesVariables( boolean exportVlogPackagesVariables )
	{
		this.fExportVlogPackagesVariables = exportVlogPackagesVariables;
	}

	public boolean isExportVlogPackagesVariables() {
		return fExportVlogPackagesVariables;
	}
	
	public void setExportVlogInterfaces( boolean exportVlogInterfaces )
	{
		this.fExportVlogInterfaces = exportVlogInterfaces;
	}

	public boolean isExportVlogInterfaces() {
		return fExportVlogInterfaces;
	}
	
	public void setExportVlogPrograms( boolean exportVlogPrograms )
	{
		this.fExportVlogPrograms = exportVlogPrograms;
	}

	public boolean isExportVlogPrograms() {
		return fExportVlogPrograms;
	}

	public void setExportVlogMacros( boolean exportVlogMacros )
	{
		this.fExportVlogMacros = exportVlogMacros;
	}

	public boolean isExportVlogMacros() {
		return fExportVlogMacros;
	}

	public void setExportVlogIfndefGuards( boolean exportVlogIfndefGuards )
	{
		this.fExportVlogIfndefGuards = exportVlogIfndefGuards;
	}

	public boolean isExportVlogIfndefGuards() {
		return fExportVlogIfndefGuards;
	}

	public void setExportVlogControlDefines( boolean exportVlogControlDefines )
	{
		this.fExportVlogControlDefines = exportVlogControlDefines;
	}

	public boolean isExportVlogControlDefines() {
		return fExportVlogControlDefines;
	}

	public void setExportVlogAssertions( boolean exportVlogAssertions )
	{
		this.fExportVlogAssertions = exportVlogAssertions;
	}

	public boolean isExportVlogAssertions() {
		return fExportVlogAssertions;
	}

	public void setExportVlogCovergroups( boolean exportVlogCovergroups )
	{
		this.fExportVlogCovergroups = exportVlogCovergroups;
	}

	public boolean isExportVlogCovergroups() {
		return fExportVlogCovergroups;
	}
	
	public void setExportVlogInnerClasses( boolean exportVlogInnerClasses )
	{
		this.fExportVlogInnerClasses = exportVlogInnerClasses;
	}

	public boolean isExportVlogInnerClasses() {
		return fExportVlogInnerClasses;
	}

	public void setExportVlogLocalparams( boolean exportVlogLocalparams )
	{
		this.fExportVlogLocalparams = exportVlogLocalparams;
	}

	public boolean isExportVlogLocalparams() {
		return fExportVlogLocalparams;
	}


	public void setExportVlogPackages( boolean exportVlogPackages )
	{
		this.fExportVlogPackages = exportVlogPackages;
	}

	public boolean isExportVlogPackages() {
		return fExportVlogPackages;
	}

	public void setExportVlogLibraries( boolean exportVlogLibraries )
	{
		this.fExportVlogLibraries = exportVlogLibraries;
	}

	public boolean isExportVlogLibraries() {
		return fExportVlogLibraries;
	}

	public void setExportVlogGlobalScope( boolean exportVlogGlobalScope )
	{
		this.fExportVlogGlobalScope = exportVlogGlobalScope;
	}

	public boolean isExportVlogGlobalScope() {
		return fExportVlogGlobalScope;
	}

	/**
	 * Duplicates collapse and the first occurrence fixes the order: [b, a, b] becomes {b, a}.
	 */
	public void setVlogSelectedPackageNames( List<String> selectedPackageNames )
	{
		this.fVlogSelectedPackageNames = new LinkedHashSet<>( selectedPackageNames );
	}
	
	/**
	 * Every project package not in the given list is removed from every library's set, so a
	 * package name found in two libraries goes from both. Example: project packages [a, b, c] with
	 * selection [a] removes b and c from each set, while the libraries themselves stay as keys.
	 */
	public void removeVlogUnselectedPackages( List<String> selectedPackageNames )
	{
		List<String> packages = this.getAllVlogPackageNames();
		packages.removeAll( selectedPackageNames );
		
		for ( String packageName : packages )
		{
			for( Set<String> packagesFromLibrary : this.fVlogLibrariesWithPackages.values() )
			{
				packagesFromLibrary.remove( packageName );
			}
		}
	}
	
	/**
	 * Works on whole libraries rather than packages: each project library not in the list is
	 * dropped from the entity set and the package map. The selected-name set itself is not
	 * touched.
	 */
	public void removeVhdlUnselectedLibraries( List<String> selectedLibrariesNames )
	{
		List<String> libraries = this.getAllVhdlLibraryNames();
		libraries.removeAll( selectedLibrariesNames );
		
		for( String libName : libraries )
		{
			this.fVhdlLibrariesWithEntities.remove( libName );
			this.fVhdlLibrariesWithPackages.remove( libName );
		}
	}

	public Set<String> getVlogSelectedPackageNames() {
		return fVlogSelectedPackageNames;
	}
	
	/**
	 * Stores the caller's set itself, so later add and remove calls change that set too.
	 */
	public void setVlogSelectedLibraryNames( Set<String> selectedLibraryNames )
	{
		this.fVlogSelectedLibraryNames = selectedLibraryNames;
	}
	
	public Set<String> getVlogSelectedLibraryNames() {
		return fVlogSelectedLibraryNames;
	}
	
	public void addVlogSelectedLibraryNames( String libraryName )
	{
		this.fVlogSelectedLibraryNames.add( libraryName );
	}
	
	public void removeVlogSelectedLibraryNames( String libraryName )
	{
		this.fVlogSelectedLibraryNames.remove( libraryName );
	}

	public void setVlogFilterClassDiagrams( List<String> filterDiagrams )
	{
		this.fVlogFilterClassDiagrams = filterDiagrams;
	}
	
	public List<String> getVlogFilterClassDiagrams( )
	{
		return this.fVlogFilterClassDiagrams;
	}
	
	public void setVlogBriefComments( boolean briefComments )
	{
		this.fVlogBriefComments = briefComments;
	}
	
	public boolean getVlogBriefComments( )
	{
		return this.fVlogBriefComments;
	}
	
	/**
	 * Copies into a HashSet, so duplicates disappear and the list order is not kept.
	 */
	public void setVlogFilterIndex( List<String> filter )
	{
		this.fVlogFilterIndex = new HashSet<>( filter );
	}
	
	public Set<String> getVlogFilterIndex( )
	{
		return this.fVlogFilterIndex;
	}

	public void setExportVlogClassInheritedMembers( boolean exportVlogClassInheritedMembers )
	{
		this.fExportVlogClassInheritedMembers = exportVlogClassInheritedMembers;
	}

	public boolean isExportVlogClassInheritedMembers() {
		return fExportVlogClassInheritedMembers;
	}

	
	public void setExportVhdlLibraries( boolean exportVhdlLibraries )
	{
		this.fExportVhdlLibraries = exportVhdlLibraries;
	}

	public boolean isExportVhdlLibraries() {
		return fExportVhdlLibraries;
	}

	/**
	 * Copies into a new insertion-ordered set, so the caller's set is not kept.
	 */
	public void setVhdlSelectedLibraryNames( Set<String> selectedLibraryNames )
	{
		this.fVhdlSelectedLibraryNames = new LinkedHashSet<>( selectedLibraryNames );
	}
	
	public void addVhdlSelectedLibraryNames( String libraryName )
	{
		this.fVhdlSelectedLibraryNames.add( libraryName );
	}
	
	public void removeVhdlSelectedLibraryNames( String libraryName )
	{
		this.fVhdlSelectedLibraryNames.remove( libraryName );
	}
	
	public Set<String> getVhdlSelectedLibraryNames() {
		return fVhdlSelectedLibraryNames;
	}
	
	
	/**
	 * These are the libraries that have entities, NOT the ones actually selected
	 * by the user
	 * @param librariesWithEntities
	 */
	public void setVhdlLibrariesWithEntities( Set<String> librariesWithEntities )
	{
		this.fVhdlLibrariesWithEntities = librariesWithEntities;
	}
	
	/**
	 * These are the libraries that have entities, NOT the ones actually selected
	 * by the user
	 * @param libraryName
	 */
	public void addVhdlLibrariesWithEntities( String libraryName )
	{
		this.fVhdlLibrariesWithEntities.add( libraryName );
	}
	
	/**
	 * These are the libraries that have entities, NOT the ones actually selected
	 * by the user
	 * @param libraryName
	 */
	public void removeVhdlLibrariesWithEntities( String libraryName )
	{
		this.fVhdlLibrariesWithEntities.remove( libraryName );
	}

	/**
	 * These are the libraries that have entities, NOT the ones actually selected
	 * by the user
	 * @return libraries
	 */
	public Set<String> getVhdlLibrariesWithEntities() {
		return fVhdlLibrariesWithEntities;
	}
	
	
	public void setVhdlLibrariesWithPackages( Map<String, Set<String>> librariesWithPackages )
	{
		this.fVhdlLibrariesWithPackages = librariesWithPackages;
	}
	
	/**
	 * Like the Vlog version, the package set is created on first use for a library not yet in the
	 * map.
	 */
	public void addVhdlPackageFromLibrary( String libraryName, String packageName )
	{
		if ( !this.fVhdlLibrariesWithPackages.containsKey( libraryName ) )
		{
			this.fVhdlLibrariesWithPackages.put( libraryName, new HashSet<>() );
		}
		
		this.fVhdlLibrariesWithPackages.get( libraryName ).add( packageName );
	}
	
	/**
	 * Mirrors addVlogPackagesFromLibrary for the libraries the Vhdl contributor reports; an
	 * unknown name or a missing Vhdl nature changes nothing.
	 */
	public void addVhdlPackagesFromLibrary( String libraryName )
	{
		List<ILibraryWrapper> allVhdlLibraries = this.getAllVhdlLibraries().stream().filter( lib -> lib.getName().equals( libraryName ) ).collect( Collectors.toList() );
		if ( allVhdlLibraries.isEmpty() )
		{
			return;
		}
		
		ILibraryWrapper library = allVhdlLibraries.get( 0 );
		if ( library == null )
		{
			return;
		}
		
		if ( !this.fVhdlLibrariesWithPackages.containsKey( libraryName ) )
		{
			this.fVhdlLibrariesWithPackages.put( libraryName, new HashSet<>() );
		}
		this.fVhdlLibrariesWithPackages.get( libraryName ).addAll( library.getPackageNames( this.hasVhdlNature() ) );
	}
	
	public void removeVhdlPackageFromLibrary( String libraryName, String packageName )
	{
		if ( !this.fVhdlLibrariesWithPackages.containsKey( libraryName ) )
		{
			return;
		}
		
		this.fVhdlLibrariesWithPackages.get( libraryName ).remove( packageName );
	}
	
	public Map<String, Set<String>> getVhdlLibrariesWithPackages()
	{
		return this.fVhdlLibrariesWithPackages;
	}

	// *e specific
	public void setExportEdtPackages( boolean exportEdtPackages )
	{
		this.fExportEdtPackages = exportEdtPackages;
	}

	public boolean isExportEdtPackages() {
		return fExportEdtPackages;
	}

	public void setExportEdtMacros( boolean exportEdtMacros )
	{
		this.fExportEdtMacros = exportEdtMacros;
	}

	public boolean isExportEdtMacros() {
		return fExportEdtMacros;
	}
	
	public void setExportEdtCovergroups( boolean exportEdtCovergroups )
	{
		this.fExportEdtCovergroups = exportEdtCovergroups;
	}

	public boolean isExportEdtCovergroups() {
		return fExportEdtCovergroups;
	}

	public void setExportEdtChecks( boolean exportEdtChecks )
	{
		this.fExportEdtChecks = exportEdtChecks;
	}
	
	public boolean isExportEdtChecks() {
		return fExportEdtChecks;
	}

	/**
	 * Copies the list into a new insertion-ordered set, dropping duplicates.
	 */
	public void setEdtSelectedPackageNames( List<String> selectedPackageNames )
	{
		this.fEdtSelectedPackageNames = new LinkedHashSet<>( selectedPackageNames );
	}
	
	public void addEdtSelectedPackageNames( String selectedPackageName )
	{
		this.fEdtSelectedPackageNames.add( selectedPackageName );
	}

	public Set<String> getEdtSelectedPackageNames() {
		return fEdtSelectedPackageNames;
	}
	
	
	public void setExportEdtTests(boolean exportEdtTests) {
		this.fExportEdtTests = exportEdtTests;
	}

	public boolean isExportEdtTests() {
		return fExportEdtTests;
	}

	/**
	 * Returns null rather than throwing for a null, blank, unresolvable or missing path. Relative
	 * paths are resolved against the project folder: with the project at /work/p, "doc/intro.rst"
	 * becomes /work/p/doc/intro.rst if that file exists.
	 */
	public File getFileFromPath(String fileName)
	{
		if ( fileName == null )
			return null;

		fileName = fileName.trim();
		if (fileName.isEmpty())
			return null;

		// Uses the one-argument replacement, without the project's user-defined variables that
		// replaceEnvVars consults.
		fileName = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(fileName);
		if (fileName == null)
			return null;

		File file = new File(fileName);
		if (!file.isAbsolute())
			file = new File(getProject().getLocation().toFile(), fileName);

		if ( !file.exists() )
			return null;

		return file;
	}
	

	/**
	 * toString returns the label "Line" or "All", which differs from the constant name, so valueOf
	 * needs LINE or ALL rather than the label.
	 */
	public static enum CommentFilterStrategy
	{
		LINE("Line"),
		ALL("All"),
		;

		String commentStrategy;

		private CommentFilterStrategy(String commentStrategy) {
			this.commentStrategy = commentStrategy;
		}

		public String toString() {
			return commentStrategy;
		}

	}

	/**
	 * Load from the global preference files, then from the project's .dvt folder
	 */
	private void loadFromFile()
	{		
		// PreferenceTag constants are shared by every model, so any read-only flag left on them is
		// cleared before a file is read.
		for(PreferenceTag preferenceTag : PreferenceTag.values() )
			preferenceTag.setReadOnly(false);

		// Global files are read first with projectLevelFile false, in the order the list gives
		// them; each one that exists also becomes the cached preference file.
		List<File> files = DVTSFiles.EXPORT_HTML_DVT.getAllFiles(true);
		if (files != null) {
			for (File fileObj : files) {
				loadFromFile(fileObj, false);
			}
		}
		// The snapshot is taken after the defaults and global files but before the project file,
		// so it holds the values that do not come from the project-level file.
		this.initiateOutsideProjectModel();
		// The project-level file is .dvt/specador_preferences.xml under the project folder; when
		// it is missing, the cached file stays the last global file read, or null.
		File file = fProject.getLocation().append(".dvt").append("specador_preferences.xml").toFile();
		if (!file.exists())
			return;
		
		loadFromFile(file, true);
	}

	/**
	 * Replaces the snapshot with a makeCopy of the current state; because that copy shares several
	 * collections, later edits to them show in the snapshot too.
	 */
	public void initiateOutsideProjectModel() {
		this.outsideProjectModel = this.makeCopy();
	}

	/**
	 * A failure is logged and swallowed, so the model keeps the values it holds at that point.
	 */
	public void loadFromFile(File file, boolean projectLevelFile)
	{	
		try {
			loadFromFileRaw(file, projectLevelFile);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * The cached file and parser are replaced before parsing, so they point at this file even if
	 * the load then throws.
	 */
	public void loadFromFileRaw(File file, boolean projectLevelFile) throws Exception 
	{
		if(file == null || !file.exists())
			return;
		this.fCachedPreferencesFile = file;
		this.parser = SpecadorXMLParser.newParser(file, false);
		this.parser.load(this, projectLevelFile);
	}
	
	/**
	 * Writes to the project root, not to the .dvt folder, and ignores the cached file.
	 */
	public void saveFileForTest()
	{
		try
		{
			File f = fProject.getLocation().append("specador_preferences.xml").toFile();
			
			SpecadorXMLParser.newParser(f, true).save(this, this.outsideProjectModel);
		}
		catch (Exception e) 
		{
			DVTLogger.INSTANCE.logError(e);
		}
		
	}

	public void saveToFile() {
		saveToFile(true);
	}
	
	/**
	 * Save to the cached preferences file, or else to specador_preferences.xml in the .dvt folder
	 */
	public void saveToFile(boolean useTheLatestVersion)
	{
		// The .dvt path is only the fallback; the cached file, which is a global file if no
		// project file was read, takes precedence.
		String path = fProject.getLocation().append(".dvt").append("specador_preferences.xml").toOSString();
		if (path == null)
			return;

		try
		{
			File f = new File(path);
			
			if (this.fCachedPreferencesFile != null) {
				f = this.fCachedPreferencesFile;
			}
			
			// The outside-project snapshot goes with the model; it is null if loadFromFile never
			// ran.
			SpecadorXMLParser.newParser(f, useTheLatestVersion).save(this, this.outsideProjectModel);
		}
		catch(Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Writes only to a file that did not exist before: createNewFile returns false for an existing
	 * file and the method stops without saving. On success the new file becomes the cached file,
	 * so later saveToFile calls target it.
	 */
	public void saveToFileNoCache(String path)
	{
		if (path == null) 
			return;
		try
		{
			File file = new File(path);
			if (!file.createNewFile())
				return;
			
			this.fCachedPreferencesFile = file;
			SpecadorXMLParser.newParser(file, true).save(this, this.outsideProjectModel);
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public SpecadorXMLParser getParser()
	{
		return this.parser;
	}

	/**
	 * Empty, immutable list when the Vlog nature is not among the detected natures.
	 */
	public List<String> getAllVlogPackageNames()
	{
		if ( fProjectNatures.contains( "ro.evvono.vlogdt.VlogNature" ) )
			return LanguageContributor.get( LanguageKind.VLOG ).getPackages( getProject() );
		return Collections.emptyList();
	}

	public List<ILibraryWrapper> getAllVlogLibraries()
	{
		if ( fProjectNatures.contains( "ro.evvono.vlogdt.VlogNature" ) )
			return LanguageContributor.get( LanguageKind.VLOG ).getLibraries( this );
		return Collections.emptyList();
	}
	
	/**
	 * Linear scan by exact name; libraryName must be non-null, and null comes back when no library
	 * matches.
	 */
	public ILibraryWrapper getVlogLibrary( String libraryName )
	{
		List<ILibraryWrapper> libraries = this.getAllVlogLibraries();
		for ( ILibraryWrapper library : libraries )
		{
			if ( libraryName.equals( library.getName() ) )
			{
				return library;
			}
		}
		return null;
	}

	public List<ILibraryWrapper> getAllVhdlLibraries()
	{
		if ( fProjectNatures.contains( "ro.evvono.vhdldt.VhdlNature" ) )
			return LanguageContributor.get( LanguageKind.VHDL ).getLibraries( this );
		return Collections.emptyList();
	}
	
	public ILibraryWrapper getVhdlLibrary( String libraryName )
	{
		List<ILibraryWrapper> libraries = this.getAllVhdlLibraries();
		for ( ILibraryWrapper library : libraries )
		{
			if ( libraryName.equals( library.getName() ) )
			{
				return library;
			}
		}
		return null;
	}
	
	/**
	 * Returns a mutable list in both cases, which lets removeVhdlUnselectedLibraries call
	 * removeAll on it.
	 */
	public List<String> getAllVhdlLibraryNames()
	{
		if ( fProjectNatures.contains( "ro.evvono.vhdldt.VhdlNature" ) )
			return this.getAllVhdlLibraries().stream().map( l -> l.getName() ).collect( Collectors.toList() );
		return new ArrayList<>();
	}
	
	public List<String> getAllEdtPackageNames()
	{
		if ( fProjectNatures.contains( "ro.evvono.edt.enature" ) )
			return LanguageContributor.get( LanguageKind.E ).getPackages( getProject() );
		return new ArrayList<>();
	}

	/**
	 * Example: " a*, ,b " yields matchers for "a*" and "b"; null or blank text yields an empty
	 * array.
	 */
	public StringMatcher[] getNamePatterns()
	{
		if (fFiltersString == null || fFiltersString.trim().length() == 0)
			return new StringMatcher[0];
		String[] filters = fFiltersString.split(",");
		List<StringMatcher> result = new ArrayList<>(filters.length);

		for (String filter : filters)
		{
			filter = filter.trim();
			if (!filter.isEmpty())
				result.add(new StringMatcher(filter, false, false));
		}
		return result.toArray(new StringMatcher[result.size()]);
	}

	/**
	 * Dispatches on the tag; any tag other than these four is ignored.
	 */
	public void addPath(String fileName, PreferenceTag preferenceTag)
	{
		if(PreferenceTag.FILTER_PATH.equals(preferenceTag))
			addFilterPath(fileName);
		else if(PreferenceTag.ATTACH_PATH.equals(preferenceTag))
			addAttachPath(fileName);
		else if(PreferenceTag.INCLUDE_PATH.equals(preferenceTag))
			addIncludePath(fileName);
		else if(PreferenceTag.EXTERNAL_DOC_PATH.equals(preferenceTag))
			addExternalDocPath(fileName);
	}

	/**
	 * Resolves symbolic links and . or .. segments; on IOException the error is logged and an
	 * empty string is returned.
	 */
	private String getRealPath(String path)
	{
		File realFile = new File(path);
		String canonicalPath = "";
		try {
			canonicalPath = realFile.getCanonicalPath();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return canonicalPath;
	}

	/**
	 * Substitutes variables with the LEAVE_UNREPLACED policy; each variable name is looked up
	 * among the project's user-defined build-configuration variables with the LAST_INVOCATION
	 * priority policy.
	 */
	private String replaceEnvVars(String path)
	{
		return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(path,
				DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
				(envVarName) -> {
					return BuildConfigManager.getUserDefinedEnvVar(getProject(), envVarName,
							BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION);
				}
				);
	}

	/**
	 * Blank input is ignored, and adding the same text again overwrites its entry. With the
	 * project at /work/p, "img/../pics" is stored under that text with value /work/p/pics; a path
	 * that is absolute after substitution gets no prefix.
	 */
	public void addAttachPath( String path )
	{
		if(path.trim().isEmpty())
			return;

		String replaced = replaceEnvVars(path);
		if(replaced == null)
		{
			// An empty value keeps the entry listed by getAttachedRelativePaths while
			// getAttachedLocations skips it.
			fAttachedPaths.put(path, "");
			return;
		}
		String fullPath = replaced;

		if (!Paths.get(fullPath).isAbsolute()
				&& getProject() != null
				&& getProject().getLocation() != null )
			fullPath = getProject().getLocation().toOSString() + File.separator + replaced;

		fAttachedPaths.put(path, getRealPath(fullPath));
	}

	/**
	 * Same resolution as addAttachPath, but the canonical path is wrapped in a StringMatcher.
	 */
	public void addFilterPath( String path )
	{
		if(path.trim().isEmpty())
			return;

		String replaced = replaceEnvVars(path);
		if(replaced == null)
		{
			// A null matcher keeps the text listed by getFilterPathsStrings while
			// getFilterPathsMatchers leaves it out.
			fFilterPaths.put(path, null);
			return;
		}
		String fullPath = replaced;

		if (!Paths.get(replaced).isAbsolute()
				&& getProject() != null
				&& getProject().getLocation() != null )
			fullPath = getProject().getLocation() + File.separator + replaced;

		fFilterPaths.put(path, new StringMatcher(getRealPath(fullPath), false, false));        
	}

	public void removeFilterPaths( String[] selection )
	{
		for(String path : selection)
			fFilterPaths.remove(path);        
	}

	/**
	 * Same resolution as addFilterPath, stored in the include map.
	 */
	public void addIncludePath( String path )
	{
		if(path.trim().isEmpty())
			return;

		String replaced = replaceEnvVars(path);
		if(replaced == null)
		{
			fIncludePaths.put(path, null);
			return;
		}
		String fullPath = replaced;

		if (!Paths.get(replaced).isAbsolute()
				&& getProject() != null
				&& getProject().getLocation() != null)
			fullPath = getProject().getLocation() + File.separator + replaced;

		fIncludePaths.put(path, new StringMatcher(getRealPath(fullPath), false, false));               
	}

	public void removeIncludePaths( String[] selection )
	{
		for(String path : selection)
			fIncludePaths.remove(path);        
	}

	/**
	 * Dispatches on the same four tags as addPath; any other tag leaves every map unchanged.
	 */
	public void clearPaths( PreferenceTag preferenceTag )
	{
		if(PreferenceTag.FILTER_PATH.equals(preferenceTag))
			clearFilterPaths();
		else if(PreferenceTag.ATTACH_PATH.equals(preferenceTag))
			fAttachedPaths.clear();
		else if(PreferenceTag.INCLUDE_PATH.equals(preferenceTag))
			fIncludePaths.clear();
		else if(PreferenceTag.EXTERNAL_DOC_PATH.equals(preferenceTag))
			clearExternalDocPaths();
	}

	public void clearFilterPaths() {
		fFilterPaths.clear();
	}

	/**
	 * Live key view of the map, so removing a key from it removes that entry from the model.
	 */
	public Set<String> getFilterPathsStrings()
	{
		return fFilterPaths.keySet();
	}

	/**
	 * Returns a new list without null matchers, so changes to it do not reach the map.
	 */
	public Collection<StringMatcher> getFilterPathsMatchers()
	{
		return fFilterPaths.values().stream().filter(p->p!=null).collect(Collectors.toList());
	}

	public Set<String> getIncludePathsStrings()
	{
		return fIncludePaths.keySet();
	}

	public Collection<StringMatcher> getIncludePathsMatchers()
	{
		return fIncludePaths.values().stream().filter(p->p!=null).collect(Collectors.toList());
	}

	public void clearCommentFitlers()
	{
		fCommentFilters.clear();
	}

	public List<String> getCommentFilters()
	{
		return fCommentFilters.stream().map(String::trim).filter(s->!s.isEmpty()).map(String::toLowerCase).collect(Collectors.toList());
	}

	/**
	 * Getter
	 */
	public String getCommentFiltersStartTag()
	{
		return fCommentFiltersStartTag;
	}

	/**
	 * Getter
	 */
	public String getCommentFiltersEndTag()
	{
		return fCommentFiltersEndTag;
	}
	
	/**
	 * Returns the comment filters joined by commas
	 */
	public String getCommentFiltersString()
	{
		// Joins the tokens as stored, untrimmed and in HashSet iteration order.
		return String.join(",", fCommentFilters);
	}

	public void addCommentFilter(String token)
	{
		fCommentFilters.add(token);        
	}

	/**
	 * Stores the caller's set itself; addCommentFilter and clearCommentFitlers then change that
	 * set.
	 */
	public void setCommentFilter(Set<String> filters)
	{
		fCommentFilters = filters;        
	}

	public CommentFilterStrategy getFilterStrategy() {
		return fFilterStrategy;
	}

	public void setFilterStrategy(CommentFilterStrategy fFilterStrategy) {
		this.fFilterStrategy = fFilterStrategy;
	}
	/**
	 * Setter
	 * @param pm
	 */
	public void setProgressMonitor(SpecadorProgressMonitor pm)
	{
		this.fProgressMonitor = pm;
	}

	public SpecadorProgressMonitor getProgressMonitor() {
		return fProgressMonitor;
	}

	/**
	 * Stored as the XML preference name and parsed back on every call.
	 */
	public DVTComment.CommentFormat getDocFormattingType() {
		return DVTComment.CommentFormat.parse(this.fDocFormattingType);
	}

	public void setDocFormattingType(DVTComment.CommentFormat formattingType) {
		this.fDocFormattingType = formattingType.getSpecadorXMLPreferenceName();
	}

	/**
	 * Variables are substituted on every call, so a later change to the build configuration shows
	 * up without resetting the field.
	 */
	public String getCustomCssFile() {
		return replaceEnvVars(fCustomCssFile).trim();
	}

	public void setCustomCssFile(String customCssFile) {
		this.fCustomCssFile = customCssFile;
	}

	public String getCustomJsFile() {
		return replaceEnvVars(fCustomJsFile).trim();
	}

	public void setCustomJsFile(String customJsFile) {
		this.fCustomJsFile = customJsFile;
	}

	public String getUserDefinedHTML() {
		return fUserDefinedHTML;
	}

	/**
	 * Adding the same text again overwrites its translated form.
	 */
	public void addExternalDocPath(String externalPath)
	{
			String translatedPath = replaceEnvVars(externalPath);
			fExternalDocPaths.put(externalPath, translatedPath);         
	}

	public void clearExternalDocPaths() {
		fExternalDocPaths.clear();
	}

	public Set<String> getFilterExternalDocPathsStrings() {
		return fExternalDocPaths.keySet();
	}

	public Collection<String> getFilterExternalDocPathsStringsTranslated() {
		return fExternalDocPaths.values();
	}

	public boolean isShowExternalDocRefs()
	{
		return fShowExternalDocRefs;
	}

	public void setShowExternalDocRefs( boolean show )
	{
		this.fShowExternalDocRefs = show;
	}

	/**
	 * Make a copy of a {@link SpecadorModel}.
	 */
	public SpecadorModel makeCopy()
	{
		// Builds from the default constructor, so the copy's selected-name sets start as the empty
		// field initializers and receive this model's names through addAll below.
		SpecadorModel result = new SpecadorModel();

		//environment
		result.fProgressMonitor = fProgressMonitor;
		result.fOutputFormat = fOutputFormat;
		result.fEnablePreviewMode = fEnablePreviewMode;
		
		//project
		result.fProject = fProject;
		result.fProjectNatures = fProjectNatures;
		// makeCopy shares several collections with this model: natures, listeners and the library
		// maps. Changing them in the copy also changes this model.
		result.fSelectedProjectNatures = fSelectedProjectNatures;
		result.fListeners = fListeners;
		// Only the path maps, the external doc paths, the comment filters, the class-diagram
		// filter list, the index filter and the selected-name sets get their own copies.
		result.fFilterPaths = new HashMap<>(fFilterPaths);
		result.fAttachedPaths = new HashMap<>(fAttachedPaths);
		result.fIncludePaths = new HashMap<>(fIncludePaths);
		result.fExternalDocPaths = new HashMap<>(fExternalDocPaths);
		result.fDoxygenTagFiles = fDoxygenTagFiles;


		result.fCommentFilters = new HashSet<>(fCommentFilters);
		result.fCommentFiltersStartTag = fCommentFiltersStartTag;
		result.fCommentFiltersEndTag = fCommentFiltersEndTag;
		result.fFilterStrategy = fFilterStrategy;
		result.fEnhanceComments = fEnhanceComments;
		result.fCreatedByWatermark = fCreatedByWatermark;
		result.fCleanLocation = fCleanLocation;
		result.fOpenInBrowser = fOpenInBrowser;
		result.fPublicOnly = fPublicOnly;
		result.fJustProjectFiles = fJustProjectFiles;
		result.fKeepDotFiles = fKeepDotFiles;
		result.fShowExternalDocRefs = fShowExternalDocRefs;

		result.fDocFormattingType = fDocFormattingType;
		result.fCustomCssFile = fCustomCssFile;
		result.fCustomJsFile = fCustomJsFile;
		result.fCustomIndexFile = fCustomIndexFile;
		result.fUserDefinedHTML = fUserDefinedHTML;

		// Filters
		result.fFiltersString = fFiltersString;

		// Input
		result.fRawLocation = fRawLocation;
		// fLocation is not copied; the copy derives it from fRawLocation on its first getLocation
		// call.
		result.fOutputFolderName = fOutputFolderName;
		result.fTitle = fTitle;
		result.fAuthor = fAuthor;
		result.fCopyright = fCopyright;
		result.fVersion = fVersion;

		result.fOverviewFile = fOverviewFile;

		// UML diagrams
		result.fUMLClassInheritanceDiagram = fUMLClassInheritanceDiagram;
		result.fUMLPackageInheritanceDiagram = fUMLPackageInheritanceDiagram;
		result.fUMLDirectAssociationsDiagram = fUMLDirectAssociationsDiagram;
		result.fUMLCollaborationDiagram = fUMLCollaborationDiagram;
		result.fOrthogonalClassDiagrams = fOrthogonalClassDiagrams;
		
		// design diagrams
		result.fDesignBlockDiagram = fDesignBlockDiagram;
		result.fDesignFlowDiagram = fDesignFlowDiagram;
		result.fDesignSchematicDiagram = fDesignSchematicDiagram;
		result.fDesignDiagramFilters = fDesignDiagramFilters;
		// The parsed filter set is shared as it is, so the copy does not parse
		// fDesignDiagramFilters again.
		result.fDesignDiagramFiltersSet = fDesignDiagramFiltersSet;
		result.fDesignSubInstancesDiagram = fDesignSubInstancesDiagram;
		result.fBitfieldDiagrams = fBitfieldDiagrams;
		
		result.fUvmComponentDiagramDepth = fUvmComponentDiagramDepth;
		
		// elaborations
		result.fMaxNoElaboratedInstances = fMaxNoElaboratedInstances;
		result.fInstanceParameters = fInstanceParameters;
		result.fExportUnnamedAlwaysBlocks = fExportUnnamedAlwaysBlocks;

		// FSM
		result.fFSMDiagrams = fFSMDiagrams;
		result.fFSMDiagramDirection = fFSMDiagramDirection;
		result.fFSMPlacementStrategy = fFSMPlacementStrategy;
		result.fFSMEnforceEdgePortSide = fFSMEnforceEdgePortSide;
		result.fFSMInitialStatePosition = fFSMInitialStatePosition;
		result.fFSMShowDefaultState = fFSMShowDefaultState;
		result.fFSMShowLoopbackEdges = fFSMShowLoopbackEdges;
		result.fFSMFilterCommonExpressionsInConditions = fFSMFilterCommonExpressionsInConditions;

		result.fexportSourceCode = fexportSourceCode;

		result.fOrderPorts = fOrderPorts;
		result.fOrderVariables = fOrderVariables;

		result.fExportVlogGlobalScope = this.fExportVlogGlobalScope;
		result.fExportVlogPackages = this.fExportVlogPackages;
		result.fExportVlogLibraries = this.fExportVlogLibraries;
		result.fExportVlogModules = this.fExportVlogModules;
		// These library sets and maps are shared with this model, so clearVlogLibraries or any add
		// or remove through either model changes both.
		result.fVlogLibrariesWithModules = this.fVlogLibrariesWithModules;
		result.fVlogLibrariesWithInterfaces = this.fVlogLibrariesWithInterfaces;
		result.fVlogLibrariesWithPackages = this.fVlogLibrariesWithPackages;
		result.fExportVlogModulesVariables = this.fExportVlogModulesVariables;
		result.fExportVlogPackagesVariables = this.fExportVlogPackagesVariables;
		result.fExportVlogInterfaces = this.fExportVlogInterfaces;
		result.fExportVlogPrograms = this.fExportVlogPrograms;
		result.fExportVlogMacros = this.fExportVlogMacros;
		result.fExportVlogIfndefGuards = this.fExportVlogIfndefGuards;
		result.fExportVlogControlDefines = this.fExportVlogControlDefines;
		result.fExportVlogAssertions = this.fExportVlogAssertions;
		result.fExportVlogCovergroups = this.fExportVlogCovergroups;
		result.fExportVlogInnerClasses = this.fExportVlogInnerClasses;
		result.fExportVlogLocalparams = this.fExportVlogLocalparams;
		result.fHideVlogInterfSignals = this.fHideVlogInterfSignals;
		
		result.fVlogFilterClassDiagrams = new ArrayList<>( this.fVlogFilterClassDiagrams );
		result.fVlogSelectedPackageNames.addAll( this.fVlogSelectedPackageNames );
		result.fVlogSelectedLibraryNames.addAll( this.fVlogSelectedLibraryNames );
		result.fVlogFilterIndex = new HashSet<>( this.fVlogFilterIndex );
		// fDoxygenTagFiles already refers to this model's map, so after this line both models use
		// the one map.
		result.fDoxygenTagFiles.putAll(this.fDoxygenTagFiles);
		result.fExpandIncludeDirectivesInModules = this.fExpandIncludeDirectivesInModules;
		result.fExportVlogClassInheritedMembers = this.fExportVlogClassInheritedMembers;

		result.fExportEdtPackages = this.fExportEdtPackages;
		result.fExportEdtMacros = this.fExportEdtMacros;
		result.fExportEdtCovergroups = this.fExportEdtCovergroups;
		result.fExportEdtChecks = this.fExportEdtChecks;
		result.fEdtSelectedPackageNames.addAll( this.fEdtSelectedPackageNames );
		result.fExportEdtTests = this.fExportEdtTests;
		
		result.fExportVhdlLibraries = this.fExportVhdlLibraries;
		result.fVhdlSelectedLibraryNames.addAll( this.fVhdlSelectedLibraryNames );

		result.fVhdlLibrariesWithEntities = this.fVhdlLibrariesWithEntities;
		result.fVhdlLibrariesWithPackages = this.fVhdlLibrariesWithPackages;
		return result;

	}
	
	
	/**
	 * Recomputes the elaborated instance groups, then reconciles three selections with the
	 * project: Vlog packages, Vhdl libraries and Edt packages. For each, saved names the project
	 * still has are kept in saved order, an empty saved selection selects everything, and a
	 * disabled export or a missing nature leaves the selection empty.
	 */
	public void doPostCompileProcessing()
	{
		this.fElaboratedInstances = computeElaboratedInstances( this.getProject() );
		// Update packages to be exported
		ArrayList<String> selected = new ArrayList<>();
		Set<String> rawSelected = this.getVlogSelectedPackageNames();
		if (isExportVlogPackages() && this.getProjectNatures().contains( "ro.evvono.vlogdt.VlogNature" ) )
		{
			Collection<String> allPackages = this.getAllVlogPackageNames();			
			if ( rawSelected != null && !rawSelected.isEmpty() )
			{
				// The outer loop over saved names keeps their order: saved [b, x, a] against
				// project [a, b] gives [b, a], and x is dropped.
				for(String rawItem : rawSelected)
					for(String allItem : allPackages)
						if( allItem.equals( rawItem ) )
							selected.add( allItem );
			}
			else
			{
				// select all packages if preferences file does not specify otherwise
				selected.addAll( allPackages );
			}
		}
		// remove uvm_pkg when no preferences file was loaded
		if ( !this.isLoadedFromPreferenceFile()) {
			// With no preference file behind this model, uvm_pkg is dropped even from a select-all
			// default.
			selected.removeIf( p -> "uvm_pkg".equals( p ) );
		}

		this.setVlogSelectedPackageNames( selected );
		// The library package map is pruned to match, so with an empty selection every package is
		// removed from it.
		this.removeVlogUnselectedPackages( selected );
		
		// Update vhdl libraries to be exported
		selected = new ArrayList<>();
		rawSelected = this.getVhdlSelectedLibraryNames();
		if (isExportVhdlLibraries() && this.getProjectNatures().contains( "ro.evvono.vhdldt.VhdlNature" ) )
		{
			Collection<String> allLibraries = this.getAllVhdlLibraryNames();			
			if ( rawSelected != null && !rawSelected.isEmpty() )
			{
				for(String rawItem : rawSelected)
					for(String allItem : allLibraries)
						if( allItem.equals( rawItem ) )
							selected.add( allItem );
			}
			else
			{
				// select all libraries if preferences file does not specify otherwise
				selected.addAll( allLibraries );
			}
		}

		// Passing through a HashSet loses the order of saved names before the insertion-ordered
		// copy is made.
		this.setVhdlSelectedLibraryNames( new HashSet<>( selected ) );
		// An empty selection drops every library from the entity set and the package map.
		this.removeVhdlUnselectedLibraries( selected );
		
		selected = new ArrayList<>();
		rawSelected = this.getEdtSelectedPackageNames();
		if (isExportEdtPackages() && this.getProjectNatures().contains( "ro.evvono.edt.enature" ) )
		{
			Collection<String> allPackages = this.getAllEdtPackageNames();		

			if ( rawSelected != null && !rawSelected.isEmpty() )
			{
				for(String rawItem : rawSelected)
					for(String allItem : allPackages)
						if( allItem.equals( rawItem ) )
							selected.add( allItem );
			}
			else
			{
				// select all packages if preferences file does not specify otherwise
				selected.addAll( allPackages );
			}
		}

		// The Edt selection is only replaced; there is no library structure to prune.
		this.setEdtSelectedPackageNames( selected );
	}
	
	/**
	 * True once any preference file is cached, which includes global files and files probed by
	 * getPreferenceFileOutputFormat.
	 */
	private boolean isLoadedFromPreferenceFile() {
		if (this.fCachedPreferencesFile != null) return true;
		else return false;
	}

	/**
	 * Keys of the argument are external doc paths as entered, and each must already be in
	 * fExternalDocPaths. The tag value is stored under the translated path, and entries whose
	 * translation is empty are skipped: "$DOC/lib" translated to "/data/lib" with value "lib.tag"
	 * maps /data/lib to lib.tag.
	 */
	public void addDoxygenTagFiles(Map<String , String > doxygenTagFiles)
	{
		for(Entry<String,String> entry:doxygenTagFiles.entrySet()){
			if(!fExternalDocPaths.get(entry.getKey()).isEmpty()){
				fDoxygenTagFiles.put(fExternalDocPaths.get(entry.getKey()), entry.getValue());
			}
		}
	}

	public Map<String, String> getDoxygenTagFiles() {
		return fDoxygenTagFiles;
	}

	/**
	 * Entries whose value is empty, from a failed replacement or canonicalization, are skipped;
	 * the result is a new list.
	 */
	public List<File> getAttachedLocations()
	{
		ArrayList<File> result = new ArrayList<>();
		for(Entry<String, String> e: fAttachedPaths.entrySet())
		{
			if(e.getValue().isEmpty())
				continue;
			result.add(new File(e.getValue()));
		}
		return result;
	}

	/**
	 * Live key view of the entered texts, including entries whose resolved value is empty.
	 */
	public Collection<String> getAttachedRelativePaths()
	{
		return this.fAttachedPaths.keySet();
	}

	public void setOutputFormat( OutputFormat sphinxOutputFormat ) {
		this.fOutputFormat = sphinxOutputFormat;
	}

	/**
	 * Get the output format.
	 */
	public OutputFormat getOutputFormat()
	{
		return this.fOutputFormat;
	}

	/**
	 * Remove the given attached paths
	 * @param selection
	 */
	public void removeAttachedPaths(String[] selection)
	{
		// Texts that are not present are ignored.
		for(String path : selection)
			fAttachedPaths.remove(path);		
	}

	/**
	 * Set the start tag
	 * @param text
	 */
	public void setCommentFilterStartTag(String text)
	{
		this.fCommentFiltersStartTag = text;
	}
	
	/**
	 * Set the end tag
	 * @param text
	 */
	public void setCommentFilterEndTag(String text)
	{
		this.fCommentFiltersEndTag = text;
	}

	/**
	 * Set the default vlog libraries to be used in case the user does not select what
	 * he wants
	 */
	public void populateDefaultVlogLibraries()
	{
		// Selects every library the Vlog contributor reports and records which have modules,
		// interfaces or packages. It is called at the end of initDefaults, so all of a project's
		// libraries stay selected until a file or the user narrows them.
		if ( !this.hasVlogNature() )
		{
			return;
		}
		List<ILibraryWrapper> allLibraries = this.getAllVlogLibraries();
		for ( ILibraryWrapper lib : allLibraries )
		{
			this.addVlogSelectedLibraryNames( lib.getName() ); // by default select all

			if ( lib.hasModules( this.hasVlogNature() ) )
			{
				this.addVlogLibraryWithModules( lib.getName() );
			}
			if ( lib.hasInterfaces( this.hasVlogNature() ) )
			{
				this.addVlogLibraryWithInterfaces( lib.getName() );
			}
			if ( !lib.getPackageNames( this.hasVlogNature() ).isEmpty() )
			{
				// Adds all of the library's packages to the package map, not just the one checked
				// above.
				this.addVlogPackagesFromLibrary( lib.getName() ); //by default all packages from a library are selected
			}
		}
	}
	
	/**
	 * Set the default vhdl libraries
	 */
	public void populateDefaultVhdlLibraries()
	{
		// Same pattern as the Vlog version: every Vhdl library is selected, libraries with
		// entities are recorded, and all packages of each library go into the package map.
		if ( !this.hasVhdlNature() )
		{
			return;
		}
		List<ILibraryWrapper> allLibraries = this.getAllVhdlLibraries();
		for ( ILibraryWrapper lib : allLibraries )
		{
			this.addVhdlSelectedLibraryNames( lib.getName() ); 

			if ( lib.hasEntities( this.hasVhdlNature() ) )
			{
				this.addVhdlLibrariesWithEntities( lib.getName() );
			}
			if ( !lib.getPackageNames( this.hasVhdlNature() ).isEmpty() )
			{
				this.addVhdlPackagesFromLibrary( lib.getName() ); //by default all packages from a library are selected
			}
		}
	}

	/** 
	 * clear the edt packages
	 */
	
	public void clearEdtPackages() 
	{
		this.fEdtSelectedPackageNames.clear();
	}
	
	/**
	 * Parses on the first call with non-empty filter text, putting the line "Filter" in front, and
	 * later calls return the same object. With empty text it returns whatever was built before, or
	 * null.
	 */
	public NLFilterSet getDesignDiagramsFiltersSet() {
		if (!this.fDesignDiagramFilters.isEmpty()) {
			if(fDesignDiagramFiltersSet == null) {
				fDesignDiagramFiltersSet = NLFilterSet.deserializeSingleSet("Filter\n" + this.fDesignDiagramFilters, null);
			}
		}
		
		return fDesignDiagramFiltersSet;
	}
	
	/**
	 * Clears in place; the entity set and package map are shared with makeCopy results and are
	 * cleared there too, while the selected names are a separate copy in each model.
	 */
	public void clearVhdlLibraries( )
	{
		this.fVhdlLibrariesWithEntities.clear();
		this.fVhdlLibrariesWithPackages.clear();
		this.fVhdlSelectedLibraryNames.clear();
	}
	
	/**
	 * Clears in place; the module, interface and package collections are shared with makeCopy
	 * results, while the selected library names are a separate copy in each model.
	 */
	public void clearVlogLibraries( )
	{
		this.fVlogLibrariesWithModules.clear();
		this.fVlogLibrariesWithInterfaces.clear();
		this.fVlogLibrariesWithPackages.clear();
		this.fVlogSelectedLibraryNames.clear();
	}

	/**
	 * Enables elaboration preview mode 
	 */
	public void enablePreviewMode()
	{
		// No method in the class turns this off again, and makeCopy carries it over.
		fEnablePreviewMode = true;
	}

	/**
	 * Checks whether this model is in elaboration preview mode
	 */
	public boolean isPreviewMode() 
	{
		return fEnablePreviewMode;
	}
	
	/**
	 * A missing file gives HTML without touching state; otherwise the file becomes the cached
	 * preference file, and the result is PDF only when the file holds the output-format preference
	 * with value "pdf". Any other value, RST included, reports HTML.
	 */
	public OutputFormat getPreferenceFileOutputFormat( File file ) throws Exception
	{
		if(file == null || !file.exists())
			return OutputFormat.HTML;
		this.fCachedPreferencesFile = file;
		SpecadorXMLParser7 XMLParser = new SpecadorXMLParser7(file);
		if( XMLParser.containsPreference(OUTPUT_FORMAT.getTagName(), OutputFormat.PDF.toString() ) )
			return OutputFormat.PDF;
		return OutputFormat.HTML;
	}
	
}
