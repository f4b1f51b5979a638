package ro.evvono.dvt.linter.launch;

/**
 * Identifiers and launch configuration attribute keys shared by the lint launch code.
 */
public interface ILintConfigurationConstants {

	public static final String PACKET_ID = "ro.evvono.dvt.linter.launch";
	
	//lint mode id
	public static final String ID_LINT_MODE = "ro.evvono.dvt.linter.launch.mode";
	//lint launch group id
	public static final String ID_LINT_LAUNCH_GROUP = "ro.evvono.dvt.linter.launch.group";

	// Sv Lint launch configuration type id
	public static final String ID_SV_LINT_CONFIGURATION_TYPE = "ro.evvono.dvt.linter.launch.SVLintLaunchConfiguration";

	// E Lint launch configuration type id
	public static final String ID_E_LINT_CONFIGURATION_TYPE = "ro.evvono.dvt.linter.launch.ELintLaunchConfiguration";


	//ruleset kind
	public static final String ATTR_RULESET_KIND = "ro.evvono.dvt.linter.launch.ruleset-kind";
	//ruleset file
	public static final String ATTR_RULESET_FILE = "ro.evvono.dvt.linter.launch.ruleset-file";
	//waivers file
	public static final String ATTR_WAIVERS_FILE = "ro.evvono.dvt.linter.launch.waivers-file";
	//manual checks status file
	public static final String ATTR_MANUAL_CHECKS_STATUS_FILE = "ro.evvono.dvt.linter.launch.manual-checks-status-file";
	//html report location
	public static final String ATTR_HTML_REPORT_LOCATION = "ro.evvono.dvt.linter.launch.html-report-location";
	//enable prewaive unchanged files 
	public static final String ATTR_ENABLE_PREWAIVE_UNCHANGED_FILES = "ro.evvono.dvt.linter.launch.prewaive-unchanged-files";

	//baseline report location
	public static final String ATTR_BASELINE_REPORT_LOCATION = "ro.evvono.dvt.linter.launch.baseline-report-location";
	//enable library ovm
	public static final String ATTR_ENABLE_OVM_MODE = "ro.evvono.dvt.linter.launch.library-ovm";
	
	//get project name
	public static final String ATTR_PROJECT_NAME = "ro.evvono.dvt.linter.launch.project";
	
	//get html import name
	public static final String ATTR_HTML_IMPORT_LOCATION = "ro.evvono.dvt.linter.launch.html-import-location";
	
	//attribute used by us to determine if a lint launch configuration was created by firstedit or not 
	public static final String ATTR_FIRST_EDIT = "ro.evvono.dvt.linter.launch.first-edit";
	
	//attribute used by us to determine if the include code html report option was selected or not 
	public static final String ATTR_ENABLE_INCLUDE_CODE_HTML_REPORT = "ro.evvono.dvt.linter.launch.include-code-html-report";
		
	//attribute used by us to determine if the auto expot html report option was selected or not 
	public static final String ATTR_ENABLE_AUTO_EXPORT_HTML_REPORT = "ro.evvono.dvt.linter.launch.auto-export-html-report";
	
	//attribute used by us to determine if the auto open html report option was selected or not 
	public static final String ATTR_ENABLE_AUTO_EXPORT_HTML_OPEN_REPORT = "ro.evvono.dvt.linter.launch.auto-export-html-open-report";
	
	//Linting mode
	public static final String ATTR_LINTING_MODE = "ro.evvono.dvt.linter.launch.linting-mode";
	
	//Linting process timeout value
	public static final String ATTR_PROCESS_TIMEOUT_VALUE = "ro.evvono.dvt.linter.launch.process_timeout_value";
	
	//Linting session timeout value
	public static final String ATTR_SESSION_TIMEOUT_VALUE = "ro.evvono.dvt.linter.launch.session_timeout_value";
	
	//Linting check timeout value
	public static final String ATTR_CHECK_TIMEOUT_VALUE = "ro.evvono.dvt.linter.launch.check_timeout_value";
	
	//Attribute used by contextual launch config to determine if it was launched from the CLI or not
	public static final String ATTR_LAUNCHED_FROM_CLI = "ro.evvono.dvt.linter.launch.launched-from-cli";
	
}
