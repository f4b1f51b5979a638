package ro.evvono.dvt.test;

import java.util.Collections;

@ProductSafe
@ForTestingOrDebuggingOnly
public enum Objection {
  // EXTENSION_POINT: FOR A NEW VIEW
  /**
   * @see ro.evvono.eda.sv.verdi.model.SvVerdiUtil#getActiveBuildConfig
   */
  ACTIVE_BUILD_CONFIG,
  /**
   * @see Build#getBuildJob()
   */
  BUILD,
  /**
   * Used in {@link ro.evvono.dvt.test.testenvironment.helper.InitialSetupTestHelper#buildInitiated} to make sure the runner was started
   */
  BUILD_START,
  /**
   * For the whole refactoring process
   */
  REFACTORING,
  /**
   * Set to true at the end of the console output assembly
   */
  CONSOLE_OUTPUT_COMPLETE,
  
  PROBLEMS_BC,
  
  MACRO_EXPAND,
  MACRO_LABEL,
  // this includes problems on all other projects, like vlog, vhdl, sdl, sln, pss (including MSDL)
  PROBLEMS_EXTERNAL,
  /**
   * Per-language problem objections follow the suffix pattern _NC, _SM and _ST; not every language
   * has all three.
   */
  PROBLEMS_E_NC, PROBLEMS_E_SM, PROBLEMS_E_ST,
  PROBLEMS_SLN_NC, PROBLEMS_SLN_SM, PROBLEMS_SLN_ST, PROBLEMS_SDL_NC, PROBLEMS_SDL_SM, PROBLEMS_SDL_ST,

  PROBLEMS_SV_SM, PROBLEMS_SV_ST,
  
  PROBLEMS_VHDL_NC, PROBLEMS_VHDL_SM, PROBLEMS_VHDL_ST,
  PROBLEMS_PSS_SM, PROBLEMS_PSS_ST,
  PROBLEMS_MSDL_SM, PROBLEMS_MSDL_ST,
  // when the Problems view content is saved to a file, name set as label
  PROBLEM_SAVE,

  /**
   * Stack of ( build config * ( variable set * variables ))
   *              |_ build config files
   */
  LOADED_COMPILE_WAIVERS,
  /**
   * Same structure as {@link #LOADED_COMPILE_WAIVERS}
   */
  APPLIED_COMPILE_WAIVERS,
  // view namespace
  OUTLINE,
  /**
   * Each constant here is one view model's objection; several view classes can share one, as the
   * class-name maps in ObjectionManager show.
   */
  QUICK_OUTLINE, TYPES, TYPES_LABEL_INFO, TYPES_MEMBERS_VIEW, UVM_SEQUENCE_TREE, QUICK_TYPES_VIEW,
  // Org.E rule: models that update all views must end in _VIEW (like
  // DESIGN_HIERARCHY_PORTS_VIEW) while the models
  // responsible for 1 view must not end this way (e.g. DESIGN_HIERARCHY)
  DESIGN_HIERARCHY, DESIGN_HIERARCHY_PORTS_VIEW, 
  
  /**When this objection is clear, it means that the selection in the Design hierarchy ports view
   * is in sync with the selection in the Design hierarchy selection object. The SV Design hierarchy ports view does not 
   * have such an objection, but as soon as it will, 
   * we need to decide if this one will have to be split 
   * into two (one for each view)*/
  DESIGN_HIERARCHY_PORTS_VIEW_SELECTION,
  
  /**
   * Used in SVContextMenuManager.showWhyUnreachableOnDesignHierarchy. Does two things:
   * 1) Adds it busyness to all views affected by the command
   * 2) After it expands one of the views that gets a selection from SVContextMenuManager.showWhyUnreachableOnDesignHierarchy
   * (e.g. - TracePortsView) removes also that type
   */
  DESIGN_HIERARCHY_CONTEXT_MENU,
  INSPECT, INSPECT_JAVASCRIPT_DIAGRAM,
  VERIFICATION_HIERARCHY, VERIFICATION_HIERARCHY_PORTS_VIEW, VERIFICATION_HIERARCHY_INTERPRETED,  COMPILEORDER, QUICK_COMPILEORDER,
  MACROS, QUICK_MACROS_VIEW, LAYERS,
  /**
   * @see TypeHierarchyView
   * @see QuickTypeHierarchyView
   */
  TYPE_HIERARCHY,
  /**
   * Problems view model
   */
  PROBLEMS_VIEW,
  /**
   * XVM Browser view model
   */
  UVM_BROWSER,
  /**
   * Checks view model
   */
  CHECKS,
  /**
   * Coverage view model
   */
  COVERAGE,
  /**
   * Quick Query view model
   */
  QUICK_QUERY,
  /**
   * Hierarchicall ID helper view model
   */
  HIDHOLDER,
  /**
   * Filtered View model - keeps track of filtering process
   */
  FILTERED_VIEW,

  /**
   * The whole Lint runner including error handling
   */
  LINT_DONE,
  /**
   * The whole custom Lint waiver caching mechanism
   * Before we know when the Lint process ended, we need to know when it is safe to
   * cache the snapshot files
   */
  LINT_WAIVERS_APPLIED,
  
  // Trace view namespace
  /**
   * Trace Connections view model
   */
  TRACE_VIEW,
  /**
   * Trace Connections Ports view model. Represents the CompositeTreeViewer for ports in the view
   */
  TRACE_PORTS_VIEW,
  /**
   * Why view model. Represents the WhyViewImpl in Trace Connections view
   */
  TRACE_WHY_VIEW,
  /**
   * Trace's Label and Waveform refresh.
   */
  TRACE_WAVE_LABEL_REFRESH,
  /**
   * When this eventually maps an actual model instance, it will need to be updated after changing the selection object in
   * TraceConnectionsView.NotifyingSelectionProvider.setSelectionRemote or
   * TraceConnectionsView.NotifyingSelectionProvider.setSelection
   */
  TRACE_PORTS_VIEW_SELECTION,
  
  // SkyTracker project
  /**
   * various skytracker jobs, including PreDebug. See PreDebugJob.java
   */
  PRE_RESTORE,
  /**
   * Skytracker's post restore job
   */
  POST_RESTORE, SERIALIZE, DEBUGGER_CONNECT,
  /**
   * One initialization objection per language front end.
   */
  EDT_INITIALIZED, SLNDT_INITIALIZED, SDLDT_INITIALIZED, MSDLDT_INITIALIZED, PSSDT_INITIALIZED, VHDLDT_INITIALIZED, VLOGDT_INITIALIZED,
  SEMANTIC_HIGHLIGHT, ELABORATION_HIGHLIGHT,
  // Diagram namespace
  DIAGRAM_EDITOR, DIAGRAM_EDITOR_CHANGED_SELECTION,
  
  /**
   *  SvCallHierarchyView model 
   */
  CALL_HIERARCHY,

  /**
   *  This is used in EditorSearchTest for overriding indicationwhen switching tests.
   */
  OVERRIDE_INDICATION,
  
  // breadcrumb and dropdown namespace
  BREADCRUMB_DROPDOWN,

  // breadcrumb Design namespace
  DESIGN_BC,
  /**
   * DesignBreadcrumbNotificationProcessor
   */
  DESIGN_BC_NOTIFICATION,
  /**
   * DesignBreadcrumbMarkOccurrencesSelectionListener
   */
  DESIGN_BC_SOI,
  /**
   * SvDesignBreadcrumbClickAction
   */
  DESIGN_BC_CLICK_ELEMENT,
  /**
   * DesignScopeBreadcrumbNotificationProcessor
   */
  SCOPE_BC, 
  // breadcrumb Verification namespace
  VERIFICATION_BC,
  
  // breadcrumb file system namespace
  FILESYSTEM_BC,
  
  // for DesignPathManagerService
  /**
   * is ready after creation or update of the snapshot model
   * it is used by all other services existing in the tests to know when the model is ready
   */
  DESIGN_PATH_MANAGER_READY,
  DESIGN_PATH_MANAGER_UPDATE,
  
  PVLOG_DIFF, 
  FLOATING_NOTIFICATION, FLOATING_NOTIFICATION_TEXT, FLOATING_NOTIFICATION_TRIGGERED_ELAB, 
  /**
   * Resource monitor dialog
   */
  RESOURCE_MONITOR,

  /* UVM VIEWS */
  REGISTERS, REGISTERS_INTERPRETED,REGISTERS_LABEL,
  /**
   * UVM view objections come in triples: the view itself, its interpreted form and its label.
   */
  FACTORY_OVERRIDES, FACTORY_OVERRIDES_INTERPRETED, FACTORY_OVERRIDES_LABEL,
  CONFIG_DB, CONFIG_DB_INTERPRETED, CONFIG_DB_LABEL,
  
  /**
   * SV-CPF
   */
  POWER_DOMAIN,
  
  /**
   * The "show in" services waits also for the quick variables views. Skipped if not in test mode
   */
  QUICK_VARIABLES,
  /**
   * Same object as FormEditor, this is used to wait for the actual content to be fully displayed
   */
  LAZY_RESOURCES,
  /**
   * Set after notifying the SvDesignServicesProvider that the command was executed
   */
  CLI_COMMAND_DONE,
  /**
   * Set after notifying the SvDesignServicesProvider that the XPL has been executed
   * @see ro.evvono.dvt.cli.model.XPLService#executeXPL(java.io.File, boolean,
   *      org.eclipse.core.runtime.IProgressMonitor)
   */
  CLI_XPL_DONE,
  /**
   * Gets set after executing the applyTemplate command, clears when it  finishes the TemplateApplyHelperService
   */
  ADD_FROM_TEMPLATE,
  /**
   * Gets marked by a 'change' key on the TemplateTestingServicesProvider.
   */
  APPLIED_PROPOSAL,
  /**
   * gets set on reset from specador (through Specador.alertSpecadorServer).
   */
  SPECADOR,
  /**
   * FOR TESTING (one part only). In the TestFlow.Build job, it is set while the testflow main build dialog is showing. <br>
   * EclipseTest.wait releases the objection when END_OF_TESTING_RUNNER was different than null or an exception occurs
   */
  BUILD_DONE,
  /**
   * Used by the EditorCompletionProcessor tests, and set when the "file saved" topic is received
   */
  FILE_SAVED,
  
  /**
   * Used to delay the source diagram opening (for instances) until the user a) selects an UVM top or b) it is already selected (goal = TopCommands)
   */
  UVM_SELECT_TOP, 
  /**
   * Used by the sv debugger runner. This objection is cleared when the Debugger.RUN_SIM_STARTED, passed in the value field
   */
  RUN_SIM_STARTED, 
  /**
   * Start and end of runtime elaboration, used as a pair.
   */
  RUNTIME_ELAB_START,
  RUNTIME_ELAB_DONE,
  //Waveform Viewer Events - It supplies new events as we move forward
  /**
   * CanvasElementTest#testShowInSignalViewerMultiple
   */
  WAVEFORM_VIEWER_INSTANCE_SIGNALS,
  /**
   * Each waveform viewer action has its own objection so a test can wait for that action alone.
   */
  WAVEFORM_VIEWER_INSTANCE_SIGNALS_TEXT_FILTER,
  WAVEFORM_VIEWER_INSTANCE_COLLAPSE_ALL,
  WAVEFORM_VIEWER_INSTANCE_EXPAND_ALL,
  WAVEFORM_VIEWER_SIGNAL_TABLE_COLLAPSE_ALL,
  WAVEFORM_VIEWER_SIGNAL_TABLE_EXPAND_ALL,
  WAVEFORM_VIEWER_REFRESH,
  /**
   * DrawSignalDiagramCommandHandler
   */
  WAVEFORM_VIEWER_DIAGRAM_DRAWN,
  /**
   * Set when the signal table provider gets a selection, and it has content
   */
  WAVEFORM_VIEWER_SIGNAL_TABLE,
  /**
   * SIGNAL GENERATION TEST
   */
  WAVEFORM_VIEWER_CODE_FACTORY_INPUT_CACHED,
  WAVEFORM_VIEWER_EXPORT_AS_WAVE_DROM_COMPLETE,
  WAVEFORM_VIEWER_REFRESH_RUN_ALL,
  
  /** When triggering the process for restoring the snapshot */
  RESTORE_START,
  /** When end of the process for restoring the snapshot */
  RESTORE_DONE,
  
  /** Set when the QueryService processes a query */
  QUERY_DONE,
  
  /** For SV Debugger services */ 
  TEST_DEBUGGER_SUSPENDED_EXECUTION,
  
  /** For toggle breakpoint */
  TOGGLE_BREAKPOINT_STATE,
  
  /**AI input dialog, created when AIWizardInitiateCommand is executed*/
  AI_INPUT_DIALOG,
  
  PRECOMPILATION_LIMITATION_POPUP,
  PRECOMPILE_AUTO_BUILD_DONE,
  
  /** 
   * This objection is cleared in {@link ro.evvono.dvt.ui.part.dvtdebug.DVTDebugViewComposite#initializeHeader()} after the view is fully initialized
   */
  DVT_DEBUG_VIEW,
  
  /**
   * Lazy tree user actions, each waited on separately.
   */
  LAZY_TREE_SLIDER_DRAG,
  LAZY_TREE_COLLAPSE,
  LAZY_TREE_COLLAPSE_ALL,
  LAZY_TREE_EXPAND,
  LAZY_TREE_EXPAND_ALL,

  LAZY_TREE_DECORATE_ELEMENTS,
  
  CURSOR_POSITION_CHANGED,
  STATUS_BAR_MESSAGE_UPDATED,

  /** Editor tooltip formed; the _JAVASCRIPT_DIAGRAM one when its diagram is rendered */
  TOOLTIP, TOOLTIP_JAVASCRIPT_DIAGRAM,
  /** Hyperlink opened, parameter jump done */
  HYPERLINK, PARAMETER_JUMP,
  
  /**
   * Log viewer page display and indexing.
   */
  LOG_VIEWER_PAGE,
  LOG_VIEWER_INDEXING,
  /** 
   * Used by the {@link ro.evvono.dvt.ui.handlers.ReindexFilesDialog#executeBackgroundTask(IProgressMonitor)} method, and released in {@link ro.evvono.dvt.ui.handlers.ReindexFilesDialog#aboutToStart()}
   */
  LOG_VIEWER_REFRESH_INDEXING,
  /** 
   * Set in {@link ro.evvono.dvt.ui.views.logviewer.IndexedFilesViewComposite#filterTree()} scheduler method by clearing the {@link Objection#LOG_VIEWER_SEARCH} if the filtering process is not running
   */
  LOG_VIEWER_SEARCH,
  /**
   * To indicate when the fevicon indexing index writer is shut down
   */
  LOG_VIEWER_SHUTDOWN,
  
  SPLIT_INVOCATION,
  /**
   * The lone semicolon closes the constant list so new constants can be added above without
   * touching the line before.
   */
  ;
  
  /**
   * Builds an array holding n references to the same objection, for passing one objection several
   * times to a varargs call. n must not be negative.
   */
  public static final Objection[] nObjectionCopies(int n, Objection syncObjection) {
    return Collections.nCopies(n, syncObjection).toArray(new Objection[] {});
  }
}
