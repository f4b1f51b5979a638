/*
 * Holds the fixed strings, numbers, patterns and lists that the command line interface uses:
 * command names, option names, folder and jar names, platform identifiers and the text of info,
 * warning and error messages. The class has no behaviour and cannot be created, so every member is
 * a static field set once when the class initializes. Most fields are package-private, so only
 * code in ro.evvono.dvt.cli sees them. The few public ones are option names and messages that
 * other packages can also read. Several messages are built by joining other constants here, so
 * renaming one of those constants changes the text that users see.
 */
package ro.evvono.dvt.cli;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Constants for strings used by the command line interface.
 */
public class CliConstants { 
	// MARK: file system
	static final String SLASH = "/";
	/**
	 * Used together with SLASH to form relative paths that go up one directory level.
	 */
	static final String PARENT_DIRECTORY = "..";
	
	// MARK: miscellanous
	static final String COMMA = ",";
	/**
	 * These single characters are separators for splitting or joining option values and paths, so
	 * changing one changes the syntax users must type.
	 */
	static final String EQUALS = "=";
	static final String BLANK_SPACE = " ";
	static final String COLON = ":";
	static final String FILE = "file";
	static final String DEFAULT_BUILD = "default.build";
	static final String GIT_EXTENSION = ".git";
	static final String JAR_EXTENSION = ".jar";
	static final String LIBS_FILE = "libs";
	/**
	 * Written out in full, unlike BIN_PATH which is built from its parts, so renaming
	 * RO_AMIQ_DVT_BATCH_FOLDER or LIBS_FILE does not change this value and it must be edited by
	 * hand.
	 */
	static final String LIBS_PATH = "ro.evvono.dvt.batch/libs";
	static final String RO_AMIQ_DVT_BATCH_FOLDER = "ro.evvono.dvt.batch";
	static final String BIN_FOLDER = "bin";
	/**
	 * Evaluates to "ro.evvono.dvt.batch/bin". The forward slash is used on every platform.
	 */
	static final String BIN_PATH = RO_AMIQ_DVT_BATCH_FOLDER + SLASH + BIN_FOLDER;
		
	// MARK: commands
	static final String CREATE_PROJECT = "createProject";
	static final String CREATE_E_PROJECT = "createEProject";
	static final String CREATE_SV_PROJECT = "createSVProject";
	static final String IMPORT_PROJECT = "importProject";
	static final String PRINT_ACTIVE_EDITOR_FILE = "printActiveEditorFile";
	static final String CLOSE_FILE = "closeFile";
	static final String COMPARE_FILES = "compareFiles";	
	static final String LAUNCH_RUN_CONFIG = "launchRunConfig";
	static final String LIST_COMPILED_FILES = "listCompiledFiles";
	static final String OPEN_FILE = "openFile";
	static final String OPEN_URL = "openUrl";
	static final String CREATE_PROJECT_FROM_TEMPLATE = "createProjectFromTemplate";
	static final String QUIT = "quit";
	static final String REBUILD_PROJECT = "rebuildProject";
	static final String REBUILD_ALL_PROJECTS = "rebuildAllProjects";
	static final String REFRESH_PROJECT = "refreshProject";
	static final String RUN_PERFORMANCE_EXPLORATION = "runXpl";
	static final String STATUS = "status";
	static final String OPEN_PERSPECTIVE = "openPerspective";
	
	// MARK: Options
	static final String VERSION = "version";
	static final String BLOCKING = "blocking";
	/**
	 * Public, unlike most options here, so code outside this package can read it as well; the same
	 * holds for NAME, FORCE, INCLUDE, EXCLUDE and the other public fields.
	 */
	public static final String LANG = "lang";
	/**
	 * Evaluates to "-lang", the option as typed on the command line, while LANG holds the bare
	 * name without the hyphen.
	 */
	static final String LANG_OPTION = "-" + LANG;
	public static final String NAME = "name";
	static final String PROJECT = "project";
	static final String PERSPECTIVE = "perspective";
	static final String WORKINGSET = "workingset";
	static final String NEWWINDOW = "newwindow";
	public static final String FORCE = "force";
	static final String CLOSE_OTHERS = "close_others";
	static final String CLEARCASE = "clearcase";
	static final String GIT = "git";
	static final String P4 = "p4";
	static final String SVN = "svn";	
	static final String BUILD = "build";	
	static final String BUILD_CONFIG = "build_config";
	/**
	 * The next two names differ only in case, so any comparison of option names must be case
	 * sensitive to keep them apart; ERROR_COMMAND_FILE_MUTUAL_EXCLUSIVE says they cannot be given
	 * together.
	 */
	static final String LOWERCASE_F = "f";
	static final String UPPERCASE_F = "F";
	static final String TOP = "top";
	static final String TEST = "test";
	static final String MAP = "map";
	static final String LINT = "lint";
	public static final String INCLUDE = "include";
	public static final String EXCLUDE = "exclude";
	static final String OPEN_DIALOG = "openResourceFilterDialog";
	public static final String DISABLE_INCLUDE_AUTO_FS_CHECK = "disable_fs_check";
	static final String STRIP_EXT = "strip_extension";
	static final String NAME_ONLY = "name_only";
	static final String FORCE_SAVE = "forceSave";
	static final String BASE = "base";
	static final String DEBUG = "debug";
	static final String SEPARATOR = "separator";
	static final String DIRS = "dirs";
	static final String UNIQUE = "unique";
	static final String LINE = "line";
	static final String SHOW_IN_NAVIGATOR = "showInNavigator";
	static final String TEMPLATE = "template";
	static final String DEPTH = "depth";
	static final String SUBPATH = "subpath";
	static final String FEATURES = "features";
	static final String PART = "part";
	static final String FILTERS = "filters";
	static final String GENERATE_AUTOMATIC_WAIVERS = "generate_automatic_waivers";
	static final String RUNTIME = "runtime";
	static final String OCCURRENCES = "occurrences";
	static final String SKIP_RECOMPILED_FILES = "skip_recompiled_files";
	
	// MARK: Java
	static final String CMD_OPTION = "-cmd";
	static final String CP_OPTION = "-cp";
	
	static final String DVT = "DVT";	
	/**
	 * AUTO also appears inside ERROR_INVALID_INCLUDE_AUTO, so changing it changes the syntax that
	 * message tells users to type.
	 */
	public static final String AUTO = "auto";
	public static final String FIRST_LEVEL = "first_level";
	static final String VLOG = "vlog";
	static final String E = "e";
	static final int THRESHOLD_INCLUDE_AUTO_BY_DEFAULT = 50000;
	static final int TIMEOUT_INCLUDE_AUTO_BY_DEFAULT = 10000;
	
	// constant messages
	static final String SPECIFY_FORCE_FLAG = "Specify -force flag to overwrite.";
	static final String PARSING_BUILD_CONFIG = "Parsing build config for auto-including resources...";

	/**
	 * The private constructor blocks instances; every member is static and is read through the
	 * class name.
	 */
	private CliConstants() {}
	
	// MARK: internal data
	static final boolean DVT_SHARE_PROJECT_SYNCHRONIZED = System.getenv("DVT_SHARE_PROJECT_SYNCHRONIZED") != null; 	
	/**
	 * Computed once, when the class initializes, by joining the kinds returned by
	 * LanguageKind.valuesWithNature() with a comma and a space. It is not recomputed later, so the
	 * set of kinds must be final by the time this class first loads.
	 */
	static final String VALID_LANGS = DVTStringUtil.join(LanguageKind.valuesWithNature(), ", ");	
	/**
	 * Arrays.asList returns a fixed-size list backed by the array, so add or remove throws
	 * UnsupportedOperationException; the three names are checked together as one required set.
	 */
	static final List <String> MANDATORY_P4_ARGS = Arrays.asList(new String[] { "P4CLIENT", "P4PORT", "P4USER" });
	static final String WORKING_SET_NAME_TAG = "workingSetName";
	static final String WORKING_SET_KEY = "WorkingSet";
	static final String STORE_SECTION = "ResourceNavigator";
	static final String STORE_WORKING_SET = "ResourceWorkingSetFilter.STORE_WORKING_SET";
	/**
	 * Matches a jar name made of the batch folder name, a hyphen, one or more non-whitespace
	 * characters and a literal ".jar". The backslash escapes the dot so it matches only a period,
	 * not any character. For example "ro.evvono.dvt.batch-x.jar" matches, while
	 * "ro.evvono.dvt.batch-.jar" or a name with a space after the hyphen does not.
	 */
	static final Pattern BATCH_JAR_PATTERN = Pattern.compile(RO_AMIQ_DVT_BATCH_FOLDER + '-' + "\\S+" + "\\" + JAR_EXTENSION); 
	/**
	 * The leading plus sign is part of the value and must be kept exactly.
	 */
	static final String DVT_INIT_AUTO = "+dvt_init_auto";
	/**
	 * The dollar sign is literal text; Java does not expand environment variables in string
	 * constants.
	 */
	static final String DVT_HOME_ENV_VAR = "$DVT_HOME";
	
	/**
	 * These are identifiers for workbench views and plug-ins; the compiler does not check the
	 * text, so a misspelt value only shows up when whatever uses it fails to find a match.
	 */
	static final String PROJECT_EXPLORER_ID = "org.eclipse.ui.navigator.ProjectExplorer";
	static final String NAVIGATOR_ID = "org.eclipse.ui.views.ResourceNavigator";
	static final String ORG_ECLIPSE_UI_IDE_ID = "org.eclipse.ui.ide";
	static final String ORG_ECLIPSE_UI_WORKBECNH_ID = "org.eclipse.ui.workbench";
	static final String ORG_ECLIPSE_TEAM_SVN_UI_ID = "org.eclipse.team.svn.ui";
	static final String ORG_ECLIPSE_TEAM_SVN_CORE_ID = "org.eclipse.team.svn.core";
	static final String ORG_ECLIPSE_TEAM_CORE_ID = "org.eclipse.team.core";
	static final String ORG_ECLIPSE_EGIT_CORE_ID = "org.eclipse.egit.core";
	
	static final String FILTERED_RESOURCES_SELECTION_ID = "org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog";
	static final String WORKING_SET_PAGE_ID = "org.eclipse.ui.resourceWorkingSetPage";
	
	/**
	 * Kept as an exact identifier string, like the other identifiers here; it must match the
	 * installed plug-in letter for letter.
	 */
	static final String CLEARCASE_PLUGIN_ID = "net.sourceforge.eclipseccase.ui";
	
	/**
	 * Preference keys matched as exact strings; a change here points to a different stored setting
	 * rather than renaming the existing one.
	 */
	static final String ENABLE_AUTO_PREFERENCE_ID = "preference.share.enableAuto";
	static final String GIT_REPOS_VIEW_DIRECTORIES_PREFERENCE_ID = "GitRepositoriesView.GitDirectories.relative";
	static final String CLEARCASE_TOOLBAR_PREFERENCE_ID = "UIActivities.ro.amiq.dvt.activities.enabled.ClearcaseToolbar";
	
	static final String PERFORCE_TEAM_PROVIDER_ID = "com.telsalix.team.core.PerforceTeamProvider";
	
	// MARK: hardcoded info messages
	static final String INFO_WRITING_CONFIGURATION_FILES = "Writing DVT configuration files.";
	static final String INFO_DELETING_OLD_PROJECT = "Deleting old project.";
	static final String INFO_CREATING_PROJECT = "Creating project.";
	static final String INFO_CREATING_LINKED_RESOURCES = "Creating linked resources.";
	static final String INFO_DVT_DONT_RESTORE_FILE_REMOVE_FAIL = "Failed to remove restore lock file ''{0}''";
	/**
	 * Names the -f, -F, -top and -test options literally instead of using LOWERCASE_F,
	 * UPPERCASE_F, TOP and TEST, so renaming those options does not update this text.
	 */
	static final String INFO_REUSING_EXISTING_BUILD_FILE = "Reusing existing: ''{0}'' because none of -f, -F, -top or -test was specified and no build configuration content specified.";
	static final String INFO_SLOW_FS = "The project is located on a slow filesystem ";
	/**
	 * The next four strings are meant to be joined in pairs: each reason fills in its number
	 * through {0} and follows its leading sentence, which ends in a space for that purpose.
	 */
	static final String INFO_SLOW_FS_REASON = "(It takes more than {0} ms to list all files). ";
	static final String INFO_TOO_MANY_RESOURCES = "The project contains too many resources ";
	static final String INFO_TOO_MANY_RESOURCES_REASON = "(more than {0} children).";
	static final String INFO_AUTOMATICALLY_ADD_INCLUDE_AUTO = "To avoid slow downs, DVT will automatically create resource filters.";
	static final String INFO_APPLYING_WORKING_SET = "Applying working set.";
	static final String INFO_CREATING_WORKING_SET = "Creating new working set for project.";
	static final String INFO_ADDING_PROJECT_WORKING_SET = "Adding project to existing working set.";
	static final String INFO_OPENING_NEW_WINDOW = "Opening new window.";
	static final String INFO_SHARING_WITH_CLEAR_CASE = "Sharing project with ClearCase.";
	/**
	 * These end in a colon and a space and have no placeholder, so the value they describe is
	 * appended directly after them.
	 */
	static final String INFO_EXISTING_GIT_REPOSITORIES = "Existing git repositories: ";
	static final String INFO_SETTING_GIT_REPOSITORIES = "Setting git repositories: ";	
	static final String INFO_SHARING_WITH_PERFORCE = "Sharing project with Perforce: ";
	static final String INFO_SHARING_WITH_SVN = "Sharing project with Subversive SVN plugin.";
	static final String INFO_CLOSE_OTHER_PROJECTS_FAIL = "Failed to close other projects due to: ";
	static final String INFO_EXISTING_PROJECT = "Project already exists.";
	static final String INFO_RUNNING = "running";
	
	// MARK: hardcoded warning messages
	static final String WARNING_IGNORING_CPP = "Ignoring -lang CPP, it is valid only if DVT CDT Integration feature is installed.";
	static final String WARNING_IGNORING_PF = "Ignoring -lang PF, it is valid only in combination with at least one of VLOG or VHDL.";
	static final String WARNING_OVERRIDING_PROJECT = "Overwriting Eclipse project ''{0}'' located here: ''{1}''";
	static final String WARNING_OVERRIDING_FILE = "Overwriting ''{0}'' (-force specified).";
	static final String WARNING_LAUNCHER = "The launch files defined under the project might have been filtered.";
	static final String WARNING_OPEN_WINDOW_FAIL = "Failed to open new window.";
	static final String WARNING_NONEXISTENT_PATH = "Provided path does not exist: ''{0}''";
	static final String WARNING_PATH_NOT_DIRECTORY = "Provided path is not a directory: ''{0}''";
	/**
	 * Built from GIT_EXTENSION, so the finished pattern reads "...(must end with .git): ''{0}''".
	 */
	static final String WARNING_NOT_REPOSITORY_ = "Provided path is not a valid git repository (must end with " + GIT_EXTENSION + "): ''{0}''";
	static final String WARNING_REPLACE_EXISTING_PROJECT = "Will replace already existing project with same name located at ''{0}'' (-force specified).";
	
	// MARK: hardcoded error messages
	static final String ERROR_MISSING_PROJECT = "You did not specify the project. It has to be the first parameter.";
	static final String ERROR_INVALID_PROJECT_LOCATION = "Invalid project location.";
	static final String ERROR_EXISTING_PROJECT = "Project with name ''{0}'' already exists and is located here: ''{1}''. ";
	static final String ERROR_NONEXISTENT_PROJECT_DIRECTORY = "Project directory ''{0}'' does not exist.";
	static final String ERROR_UNSPECIFIED_PATH_TO_FILE = "You did not specify the path to file. It has to be the first parameter.";
	public static final String ERROR_NONEXISTENT_PROJECT_IN_WORKSPACE = "Project ''{0}'' does not exist in the workspace.";
	static final String ERROR_IGNORING_LANG = "Invalid language ''{0}''. Valid are: {1}";
	static final String ERROR_COULD_NOT_DETERMINE_PATH_FROM_COMMAND = "Could not determine path from command.";
	static final String ERROR_NONEXISTENT_FILE = "File ''{0}'' does not exist.";
	static final String ERROR_NO_PERMISSIONS = "No permissions to write ''{0}''";
	static final String ERROR_PROJECT_IS_NOT_OPEN = "Project ''{0}'' is not open.";
	static final String ERROR_UNEXPECTED_ARGUMENTS = "Unexpected arguments: {0}";
	/**
	 * Evaluates to "Only one -build option is allowed.". It is public, so code outside this
	 * package can report the same text.
	 */
	public static final String ERROR_MULTIPLE_BUILD_OPTIONS = "Only one -" + BUILD + " option is allowed.";
	static final String ERROR_MISSING_P4_ARGUMENTS = "You did not specify the following mandatory P4 arguments: ";
	static final String ERROR_NO_VALID_LANGUAGE = "No valid language kind specified, at least one expected. Valid are: ";
	static final String ERROR_NULL_WORKSPACE = "Internal error: workspace is null";
	/**
	 * Takes two arguments: {0} is the location that must not be a parent and {1} is what it must
	 * not contain.
	 */
	static final String ERROR_ILLEGAL_PARENT = "{0} location cannot be the parent of the {1}.";
	static final String ERROR_EXISTING_PROJECT_DIFFERENT_NAME = "The project located here: ''{0}'' already exists in this workspace under a different name. Specify -force flag to overwrite.";
	static final String ERROR_MAPPING = "A file or directory with same name as ''{0}'' already exists in the project directory. Please review the mappings.";
	static final String ERROR_PROJECT_DIRECTORY_NOT_WRITABLE = "Project directory is not writable.";
	static final String ERROR_EXISTING_PROJECT_DESCRIPTION = "Project description file ''{0}'' already exists. Specify -force flag to overwrite.";
	static final String ERROR_PROJECT_REFRESH_CANCELED = "Project refresh was canceled.";
	static final String ERROR_OPEN_PROJECT_CANCELED = "Open project was canceled.";
	static final String ERROR_PROJECT_BUILD_CANCELED = "Project build was canceled.";
	/**
	 * Evaluates to "Invalid -include {0}, should be -include auto:<threshold>", where {0} receives
	 * the value the user gave.
	 */
	static final String ERROR_INVALID_INCLUDE_AUTO = "Invalid -include {0}, should be -include " + AUTO + COLON + "<threshold>";
	static final String ERROR_EXISTING_BUILD_CONFIG = "Build config file ''{0}'' already exists. Specify -force flag to overwrite.";
	/**
	 * {0} is placed right after a hyphen, so the argument should be a bare option name such as
	 * "f", not "-f".
	 */
	static final String ERROR_OLD_FLAG_MIX = "It is not allowed to mix -{0} with -build or -<name>.build";
	static final String ERROR_COMMAND_FILE_MUTUAL_EXCLUSIVE = "-f and -F are mutually exclusive.";
	/**
	 * Lists the accepted perspective names as literal text; they are not derived from the DVT, E
	 * or VLOG constants above.
	 */
	static final String ERROR_UNKNOWN_PERSPECTIVE = "Unknown perspective name or id {0}. Valid are DVT, E, VLOG, VHDL or a perspective id.";
	static final String ERROR_CLEAR_CASE_NOT_INSTALLED = "ClearCase plugin is not installed."; 	
	static final String ERROR_SHARING_WITH_PERFORCE_FAIL = "Could not share project ''{0}'' with Perforce. Please make sure the Perforce Eclipse plugin is installed.";
	static final String ERROR_SVN_UI_NOT_INSTALLED = "Subversive UI plugin is not installed.";
	static final String ERROR_SVN_CORE_NOT_INSTALLED = "Subversive core plugin is not installed.";
	static final String ERROR_CONNECTING_TO_SVN_REPOSITORY_FAIL = "Connecting project to Subersive SVN repository failed.";	
	/**
	 * Splits the message over three lines using DVTStringUtil.LINE_SEPARATOR, so the failure
	 * detail in {1} stands on its own line between the file name and the closing note.
	 */
	static final String ERROR_PARSING_BUILD_CONFIG_FAIL = "Auto-include failed while parsing ''{0}'':" + DVTStringUtil.LINE_SEPARATOR + "{1}" + DVTStringUtil.LINE_SEPARATOR + "Only the .dvt directory will be auto-included.";
	static final String ERROR_UNABLE_TO_READ = "Unable to read {0}!";	
	static final String ERROR_UNABLE_TO_FIND_BATCH_JAR_FILE = "Unable to find DVT batch jar file in $DVT_HOME/batch.";
	static final String ERROR_ENVIRONMENT_VARIABLE_NOT_SET = "{0} environment variable not set.";
	static final String ERROR_BUILD_FILE_CREATION = "Error while creating .dvt with default.build!";
	static final String ERROR_INVALID_PROJECT_DESCRIPTION = "Invalid project description!";
	static final String ERROR_NO_PROJECT_FOUND = "No project found at ";
	static final String ERROR_NONEXISTET_FILE_IN_ACTIVE_EDITOR = "NO EDITOR: file in active editor not exist on disk.";
	static final String ERROR_FILE_IN_EDITOR_NOT_LOCAL = "NO EDITOR: file in active editor is not a local file.";
	static final String ERROR_ACTIVE_EDITOR_IS_NOT_A_FILE_EDITOR = "NO EDITOR: active editor is not a file editor.";
	static final String ERROR_NO_ACTIVE_EDITOR = "NO EDITOR: no active editor.";
	/**
	 * Evaluates to "You can't provide 3 files and use -base simultaneously!", reading the option
	 * name from BASE.
	 */
	static final String ERROR_TOO_MANY_FILES_WITH_BASE_OPTION = "You can't provide 3 files and use -" + CliConstants.BASE + " simultaneously!";
	static final String ERROR_AT_LEAST_TWO_FILES_REQUIRED = "You need to provide at least 2 files for comparation. Use dvt_cli.sh -help for more info.";
	static final String ERROR_UNSPECIFIED_FILES_FOR_COMPARE = "You must specify which files you want to compare.";
	static final String ERROR_LEFT_FILE_DOES_NOT_EXIST = "Left file does not exist: ";
	static final String ERROR_LEFT_MEMBER_NOT_A_FILE = "Left member is not a file: ";
	static final String ERROR_RIGHT_FILE_DOES_NOT_EXIST = "Right file does not exist: ";
	static final String ERROR_RIGHT_MEMBER_NOT_A_FILE = "Right member is not a file: ";
	static final String ERROR_BASE_FILE_DOES_NOT_EXIST = "Base file does not exist: ";
	static final String ERROR_BASE_MEMBER_NOT_A_FILE = "Base member is not a file: ";
	static final String ERROR_NO_LAUCH_CONFIGURATIONS_DEFINED = "There are no launch configurations defined!";
	static final String ERROR_MISSING_LAUNCH_CONFIGURATION_NAME = "Internal error: missing launch configuration name.";
	static final String ERROR_LAUNCH_CONFIG_UNSUPPORTED_MODE = "Launch configuration ''{0}'' matches the required name but does not support ''{1}'' mode.";
	static final String ERROR_LAUNCH_CONFIG_NOT_FOUND_FOR_MODE = "Unable to find a launch configuration called ''{0}'' that supports ''{1}'' mode."; 	
	static final String ERROR_SEVERAL_LAUNCH_CONFIGURATIONS_FOR_MODE = "Several matching configurations found, launching ''{0}''.";
	static final String ERROR_NO_FILES_COMPILED_IN_PROJECT = "There are no files compiled in project ''{0}''.";
	static final String ERROR_CORE_EXCEPTION_OPENING_THE_FILE_STORE = "CoreException opening the file store on the URI ";
	public static final String ERROR_UNSUPORTED_ARGUMENT_WHEN_OPENING_MULTIPLE_FILES = "Unsuported argument '-line' when opening multiple files.";
	static final String ERROR_INVALID_LINE_NUMBER = "Invalid line number: ''{0}''.";
	/**
	 * Takes two arguments: {0} is the line number that was rejected and {1} is the upper bound of
	 * the valid range, which starts at 1.
	 */
	static final String ERROR_OUT_OF_RANGE_LINE_NUMBER = "Specified line number ''{0}'' is out of the valid range 1 .. {1}.";
	static final String ERROR_UNSPECIFIED_URL = "You did not specify the URL. It has to be the first parameter.";
	static final String ERROR_COULD_NOT_DETERMINE_URL = "Could not determine URL from command.";
	static final String ERROR_INTERNAL_WHEN_OPENING_BROWSER = "An internal error has occured while trying to open the browser.";
	static final String ERROR_COULD_NOT_DETERMINE_PATH_FROM_TEMPLATE = "Could not determine path to template.";
	static final String ERROR_INVALID_TARGET_LOCATION = "Invalid target location.";
	static final String ERROR_UNSPECIFIED_PROJECT_LOCATION = "You did not specify the project location. It has to be the first parameter.";
	static final String ERROR_NONEXISTENT_PATH_TO_TEMPLATE = "Path to template ''{0}'' does not exist or is not a directory.";
	static final String ERROR_FAILED_TO_SHUTDOWN_WORKBENCH = "Failed to shutdown the Workbench.";
	static final String ERROR_NONEXISTENT_RESOURCE = "The resource ''{0}'' does not exist in the project.";
	/**
	 * {1} receives the list of accepted depths as one string, for example descriptions such as
	 * those in REFRESH_DEPTHS_DESCRIPTIONS.
	 */
	static final String ERROR_INVALID_DEPTH = "Invalid depth ''{0}'' specified. Valid are: {1}";
	/**
	 * Adding a char to a String appends the character itself, so "2" + '(' gives "2(" and not a
	 * numeric sum. The entries run from depth 2 down to 0, so index 0 holds "2", not "0". The
	 * field is final but its array elements can still be replaced.
	 */
	final static String[] REFRESH_DEPTHS_DESCRIPTIONS = { "2" + '(' + "the resource and its direct and indirect members at any depth)",
				                                   		  "1" + '(' + "the resource and its direct members)",
				                                   		  "0" + '(' + "the resource, but not any of its members)" };
	/**
	 * Ends with the platform line separator, so any detail appended after it starts on a new line.
	 */
	static final String ERROR_PROBLEM_OCCURED_DURING_REFRESH = "A problem occured during refresh:" + System.lineSeparator();
	public static final String ERROR_NONEXISTENT_BUILD_CONFIG = "The project ''{0}'' does not have the ''{1}'' build configuration.";
	static final String ERROR_UNSPECIFIED_FEATURES_FOR_XPL = "You must specify the features you want to run the XPL.";
	static final String ERROR_INVALID_FEATURES_FORMAT = "The features format is not valid.";
	static final String ERROR_IGNORING_FEATURES = "Ignoring feature ''{0}''. Valid are: {1}";
	static final String ERROR_IGNORING_PART = "Ignoring part ''{0}''. Valid are: {1}";
	static final String ERROR_INVALID_FILTERS = "The filters you entered are not valid.";
	static final String ERROR_INVALID_FILTERS_FORMAT = "The filters format is not valid.";
	/**
	 * These messages name the runtime, occurrences and generate_automatic_waivers options as
	 * literal text, so renaming RUNTIME, OCCURRENCES or GENERATE_AUTOMATIC_WAIVERS does not update
	 * them.
	 */
	static final String ERROR_OPTIONS_REQUIRE_AUTO_WAIVERS = "The 'runtime' and 'occurences' option are available only if 'generate_automatic_waivers' option is specified.";
	static final String ERROR_MANDATORY_OPTIONS_WHEN_AUTO_WAIVERS_SPECIFIED = "The 'runtime' and 'occurences' options are mandatory when 'generate_automatic_waivers' option is specified.";
	/**
	 * Marks zero as invalid for occurrences, while the next message allows any unsigned integer
	 * for runtime, zero included.
	 */
	static final String ERROR_INVALID_OCCURENCES_VALUE = "The 'occurences' value is not valid. Valid are unsigned integer values bigger than 0.";
	static final String ERROR_INVALID_RUNTIME_VALUE = "The 'runtime' value is not valid. Valid are unsigned integer values.";
	static final String ERROR_UNSPECIFIED_PERSPECTIVE = "No perspective name specified.";
	static final String ERROR_NONEXIENT_PERSPECTIVE = "Perspective ''{0}'' does not exist, available are: {1}";
	
}
