package ro.evvono.dvt.ui.views;

/**
 * Events broadcast to the views through {@link IDVTViewCommon#update(BuildEvents)}: the build kinds,
 * the GUI filter changes and the interpreter mode changes.
 */
public enum BuildEvents {
	/** The whole project was built */
	FULL_BUILD,
	/** Some files of the project were rebuilt */
	INCREMENTAL_BUILD,
	/** The project was cleaned */
	CLEAN_BUILD,
	/** The GUI filters of a project changed */
	GUI_FILTERS_PROJECT,
	/** The workspace GUI filters changed */
	GUI_FILTERS_WORKSPACE,
	/** The interpreter finished and its results can be shown */
	INTERPRETER_MODE,
	/** The interpreter is about to run */
	PRE_INTERPRETER_MODE,
	/** The interpreter run failed */
	INTERPRETER_FAILED,
	/** A view action asked for the interpreter results */
	INTERPRETER_ACTION_VIEW,
}
