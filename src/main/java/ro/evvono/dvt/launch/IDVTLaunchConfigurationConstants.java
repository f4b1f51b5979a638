package ro.evvono.dvt.launch;

import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Interface defining the constants that are used by the launch configuration.
 * These constants are from the UI perspective the keys and acceptable values
 * for the xml based configurations set by the users.
 */
public interface IDVTLaunchConfigurationConstants {

  /** Plugin identifier. */
  String ID = "ro.evvono.dvt.launch";

  /** Declare that the simulation/testing/etc will run like a script. */
  String VALUE_RUN_AS_SCRIPT = "script";
  /** Declare that the simulation/testing/etc will run like a command. */
  String VALUE_RUN_AS_COMMAND = "command";

  /** The possible values for the RunAs option. */
  String[] VALUES_RUN_AS = new String[] {
      VALUE_RUN_AS_SCRIPT,
      VALUE_RUN_AS_COMMAND
  };

  /** Pass a trigger signal via a common shell. */
  String VALUES_SAME_SESSION = "same";
  /** Pass a trigger signal via a new tab. */
  String VALUES_NEW_SESSION = "new";
  /** Pass a trigger signal via a new xterm session. */
  String VALUES_XTERM_SESSION = "xterm";

  /** Possible values for debug target language */
  String[] VALUES_DEBUG_TARGET_LANGUAGE = new String[] {
      "e-Language",
      "System Verilog",
      "VHDL"
  };


  /** The project name that owns this configuration. */
  String ATTR_PROJECT_NAME = ID + ".PROJECT_ATTR";
  /** The project directory that owns this configuration. */
  String ATTR_PROJECT_DIRECTORY = ID + ".PROJECT_LOCATION_ATTR";
  /** The working directory where the run should happen. */
  String ATTR_WORKING_DIRECTORY = ID + ".WORKING_DIRECTORY";
  /** The execution mode, a script or a command. Is one of VALUE_RUN_AS_*
   *	values. */
  String ATTR_RUN_AS = ID + ".RUN_AS";

  /**
   * The re-launch session to be used when this configuration is re-launched.
   * One of the VALUES_*_SESSION attributes.
   */
  String ATTR_LAUNCH_SESSION = ID + ".LAUNCH_SESSION";
  /** Whether to terminate the session when this configuration's
   *	launches terminate. */
  String ATTR_SESSION_TERMINATE_ON_EXIT = ID
      + ".SESSION_TERMINATE_ON_EXIT";
  /** Whether to redirect stdout or stderr to a separate window. */
  String ATTR_XTERM_REDIRECT = ID + ".XTERM_REDIRECT";
  /**
   * Whether to hold stdout and stderr in an output window after the command
   * completes.
   */
  String ATTR_XTERM_HOLD = ID + ".XTERM_HOLD";

  /** The generic command to execute when this configuration is launched. */
  String ATTR_GENERIC_COMMAND = ID + ".GENERIC_COMMAND_ATTR";
  /**
   * The platform specific generic command to execute when this configuration
   * is launched in Run as Command mode.
   */
  String ATTR_DEFAULT_GENERIC_COMMAND_AS_COMMAND = System
      .getProperty("os.name").startsWith("Windows")
      ? "cmd /c \"echo Hello %username%!\""
      : ExternalToolsUtil.getShellDefaultCommand(false)
          + " \"echo Hello $USER!;exit\"";
  /**
   * The platform specific generic command to execute when this configuration
   * is launched in Run as Script mode.
   */
  String ATTR_DEFAULT_GENERIC_COMMAND_AS_SCRIPT = System
      .getProperty("os.name").startsWith("Windows")
      ? "echo Hello %username%!"
      : "#!" + ExternalToolsUtil.getShellDefaultCommand(true)
          + "\necho Hello $USER!";

  /** The launch patterns. */
  String ATTR_PATTERNS = ID + ".LAUNCH_PATTERNS";
  /**
   * The filters type. One of ExternalProcessTask.FILTER_PATTERNS_KIND_*.
   */
  String ATTR_FILTERS_KIND = ID + ".FILTERS_KIND";
  /** The console title pattern used to rename and change the current console's title. */
  String ATTR_CONSOLE_TITLE_PATTERN = ID + ".CONSOLE_TITLE_PATTERN";
  /** The console original over-written title. */
  String ATTR_ORIGINAL_CONSOLE_TITLE = ID + ".ORIGINAL_CONSOLE_TITLE";
  /**
   * User defined arguments added to tool-specific arguments generated from a
   * BuildPhase configuration.
   */
  String ATTR_ARGUMENTS_BUILD_PHASE = ID
      + ".ARGUMENTS_BUILD_PHASE_ATTR";
  /** The version number of the build phase configuration. */
  String ATTR_VERSION_BUILD_PHASE_CONFIG = ID
      + ".BUILD_PHASE_CONFIG_VERSION_ATTR";

  /** Shortcut creation toggle button. */
  String ATTR_CREATE_TOOLBAR_ITEM = ID + ".CREATE_SHORTCUT";
  /** Accelerator creation toggle button. */
  String ATTR_CREATE_ACCELERATOR = ID + ".CREATE_ACCELERATOR";
  /** A string serialized as "user_id:user_title" or "user_id" only. */
  String ATTR_KEY_BINDING = ID + ".SHORTCUT_BINDING";
  /** The shortcut icon file fully qualified path. */
  String ATTR_SHORTCUT_ICON_PATH = ID + ".SHORTCUT_ICON_PATH";
  /** The shortcut icon string value. */
  String ATTR_SHORTCUT_ICON_LETTER = ID + ".SHORTCUT_ICON_LETTER";
  /** The shortcut icon background color value. */
  String ATTR_SHORTCUT_ICON_BGCOLOR = ID
      + ".SHORTCUT_ICON_BGCOLOR";
  /**
   * The toolbar order of the shortcut relative to other shortcuts.
   * 
   * Free order numbers in between two consecutive groups of shortcuts is
   * allowed but should be done with care.
   */
  String ATTR_TOOLBAR_ORDER = ID + ".SHORTCUT_TOOLBAR_ORDER";

  /** The working set link filter. */
  String WS_LINK_FILTER = ID + ".WORKING_SET_LINK_FILTER";

  /**
   * The value indicating whether the EDA tool will run after the containing
   * build configuration has built the selected resources. True is saved in
   * this attribute when the launch configuration's output file is in the
   * CDT console. In this case the EDA tool is executed in the same CDT
   * console that the build configuration uses. False is for any external to
   * CDT output and in this case the tool will be executed in DVT's EDA
   * console view.
   */
  String ATTR_INTERNAL_BUILD_BEFORE_RUN = ID
      + ".INTERNAL_BUILD_BEFORE_RUN";

  /**
   * The value indicating whether the EDA tool will run before the containing
   * build configuration has built the selected resources.
   *
   * @see #ATTR_INTERNAL_BUILD_BEFORE_RUN
   */
  String ATTR_INTERNAL_BUILD_AFTER_RUN = ID
      + ".INTERNAL_BUILD_AFTER_RUN";

  /**
   * The value indicating whether the EDA Tool will run after an external tool
   * has built the selected resources.
   *
   * @see #ATTR_INTERNAL_BUILD_BEFORE_RUN
   */
  String ATTR_EXTERNAL_BUILD_BEFORE_RUN = ID
      + ".EXTERNAL_BUILD_BEFORE_RUN";

  /**
   * The value indicating whether the EDA Tool will run before an external
   * tool has built the selected resources.
   *
   * @see #ATTR_EXTERNAL_BUILD_BEFORE_RUN
   */
  String ATTR_EXTERNAL_BUILD_AFTER_RUN = ID
      + ".EXTERNAL_BUILD_AFTER_RUN";

  /**
   * The value indicating whether the EDA Tool will run after an external tool
   * has built the selected resources.
   *
   * @see #ATTR_EXTERNAL_BUILD_BEFORE_RUN
   */
  String ATTR_BUILD_BEFORE_RUN = ID + ".BUILD_BEFORE_RUN";

  /**
   * The value indicating whether the EDA Tool will run before an external tool
   * has built the selected resources.
   *
   * @see #ATTR_EXTERNAL_BUILD_BEFORE_RUN
   */
  String ATTR_BUILD_AFTER_RUN = ID + ".BUILD_AFTER_RUN";

  /** The setting value for remove old (terminated) launches automatically. */
  String ATTR_ENABLE_AUTO_REMOVE_OLD_LAUNCHES = ID
      + "ENABLE_AUTO_REMOVE_OLD_LAUNCHES";

  /**
   * The setting representing launch mode. Usage examples: run, debug, etc.
   */
  String ATTR_LAUNCH_MODE = ID + ".LAUNCH_MODE";

  /**
   * The settings that tells the edaLaunchConfigurationDelegate to save the
   * EdaTimeline
   * model
   */
  String ATTR_SAVE_UVM_ELABORATION_MODEL = ID
      + ".SAVE_UVM_ELABORATION_MODEL_ATTR";
  /**
   * The setting that tells the edaLaunchConfigurationDelegate to stop after
   * processing
   * elaboration logs.
   */
  String ATTR_STOP_AFTER_UVM_ELABORATION = ID
      + ".STOP_AFTER_UVM_ELABORATION_ATTR";
};
