/*
 * Serves as the bundle activator and shared singleton for the plugin. start registers a bundle
 * listener; once this bundle reports STARTED, that listener runs non-UI setup on its own thread,
 * polls until the workbench has finished starting, and then queues most of the setup onto the SWT
 * display thread with asyncExec. That deferred block installs workspace, preference, launch and
 * breakpoint listeners, initializes many singleton managers, shows a timed splash popup and
 * finally sets fPluginInitializationDone. stop undoes a subset of those registrations, and the
 * static accessors reach the workbench window, page and shell through the instance stored by the
 * constructor.
 */
package ro.evvono.dvt;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.INavigatorActivationService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.comment.formatter.MarkdownCommentFormatter;
import ro.evvono.dvt.debug.core.intrp.model.IntrpBreakpointListener;
import ro.evvono.dvt.debug.core.model.breakpoints.DVTBreakpointMarkerChangeListener;
import ro.evvono.dvt.debug.ui.actions.DynamicResumeDebuggerButtonContribution;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.dynamicactions.launchconfigs.DynamicLaunchConfigToolbar;
import ro.evvono.dvt.dynamicactions.launchconfigs.LaunchConfigListener;
import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalBuildAutoChangeListener;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.IdleHandler;
import ro.evvono.dvt.resourcemonitor.DVTResourceMonitor;
import ro.evvono.dvt.settings.DVTSManagedCommonTab;
import ro.evvono.dvt.settings.DVTSPreferencesManager;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.DeprecatedBuildConfigurationDialog;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.DVTActionManager;
import ro.evvono.dvt.ui.actions.DynamicBuildButtonsContribution;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.editor.DirtyEditorSaver;
import ro.evvono.dvt.ui.editor.FileAcessEditorDecorator;
import ro.evvono.dvt.ui.editor.emulation.EditorEmulationHelper;
import ro.evvono.dvt.ui.editor.emulation.EditorEmulationToolbar;
import ro.evvono.dvt.ui.editor.formatter.detectindentation.DVTAutoIndentDetectionManager;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.lazy.tree.utils.LazyTreeUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.SwitchToNewViews;
import ro.evvono.dvt.wizards.newfile.NewResourceListener;
import ro.evvono.dvt.workspace.WorkspaceDiskSpaceChecker;

public class DVTPlugin extends AbstractUIPlugin {

	/**
	 * Symbolic name compared against each started bundle in start, and used as the key for the
	 * instance-scope preference node and for image lookup.
	 */
	public static final String PLUGIN_ID = "ro.evvono.dvt"; // $NON-NLS-1$

	/**
	 * Set by the constructor and never cleared, so getDefault and every static helper built on it
	 * throw NullPointerException if used before an instance exists.
	 */
	private static DVTPlugin fPlugin;

	/**
	 * Written only as the last step of the deferred UI block on the display thread, so it stays
	 * false if any earlier step there throws and the catch skips the assignment.
	 */
	private boolean fPluginInitializationDone;

	/**
	 * Set by the workbench postShutdown callback on the UI thread and read through isShuttingDown;
	 * volatile so readers on other threads see the change.
	 */
	private volatile boolean fIsSuttingDown = false;

	/**
	 * Built lazily on the first getCombinedPreferenceStore call and reused after that.
	 */
	private IPreferenceStore fCombinedPreferenceStore;

	/**
	 * Created in the constructor, told the plugin has started inside the deferred UI block, and
	 * disposed in stop.
	 */
	private DVTSelectionManager fSelectionManager;

	/**
	 * Returned by collect; the deferred UI block and the project listener call into it.
	 */
	private final DVTSplash fSplash;

	/**
	 * Publishes this instance to the static field first, so getDefault works from construction on;
	 * the selection manager and splash helper exist before start runs.
	 */
	public DVTPlugin() {
		super();
		fPlugin = this;
		this.fSelectionManager = new DVTSelectionManager();
		fSplash = new DVTSplash();
	}

	/**
	 * Static shortcut through getDefault, so it fails with NullPointerException if no instance has
	 * been constructed.
	 */
	@SuppressWarnings("nls")
	public static DVTSelectionManager getSelectionManager() {

		return getDefault().fSelectionManager;
	}

	/**
	 * Only registration happens here; the heavy setup waits for this bundle's STARTED event, which
	 * OSGi delivers after start has returned.
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		// Bundle-Version is read from the manifest headers, the same header that getVersion
		// returns.
		DVTLogger.INSTANCE.logDebug(">> Started DVT Plugin (version: "
				+ this.getBundle().getHeaders().get("Bundle-Version") + ").");//$NON-NLS-1$ //$NON-NLS-2$

		// answer the command line clients (scripts/dvt-cli)
		DVTCliHandlerV1.startListener();

		// register status bar listener
		PlatformUI.getWorkbench().addWindowListener(StatusBarInitializer.INSTANCE);

		// The listener receives every bundle's events and is never removed, so it filters on both
		// the STARTED type and this plugin's symbolic name and ignores other bundles starting.
		context.addBundleListener(new BundleListener() {

			@Override
			public void bundleChanged(final BundleEvent event) {
				try {
					if (event.getType() == BundleEvent.STARTED) {
						final String bundleName = event.getBundle().getSymbolicName();
						if (bundleName.equals(PLUGIN_ID)) {
							DVTLogger.INSTANCE.logDebug(">> Started DVT initialization.");

							DVTHelp.startPollingHelp();
							ExternalToolsUtil.checkSessionSupport();

							// setup action handlers
							DVTActionManager.init();

							// backward compatibility
							backwardCompatibility();
							// load Mixed language server - initalize
							RfMixedLangManager.getInstance();

							FIncrementalNotificationTracker.INSTANCE.setAutoBuildState();

							// wait for UI
							try {
								// Busy-waits in 50 ms steps on the event thread until the
								// workbench is running and past startup, because the code below
								// needs its Display. An interrupt ends the wait early and
								// execution still continues to getDisplay.
								while (!PlatformUI.isWorkbenchRunning()
										|| PlatformUI.getWorkbench().isStarting()) {
									Thread.sleep(50);
								}
							} catch (final InterruptedException e) {
								// ignore
							}

							final Display display = PlatformUI.getWorkbench().getDisplay();
							// Everything in this block runs later on the UI thread, so it can
							// create widgets and open views. The first exception is logged, skips
							// every later step and leaves fPluginInitializationDone false.
							display.asyncExec(() -> {
								try {
									DVTLogger.INSTANCE.logDebug(">> Started DVT UI initialization.");

									// initialize resources
									collect().x();
									collect().z();

									fSelectionManager.pluginStarted();

									PreferenceUtils.INSTANCE.init();

									// rebuild the help index
									DVTHelp.triggerIndexRebuild();

									// initialize UI managers
									ExternalToolsModelManager.getInstance().init();
									DirtyEditorSaver.getInstance().start();

									DVTExternalProgramOutputCachePersistence.init();
									DVTExternalProgramOutputCacheProgessReporter.init();
									DVTManageLargeFileEditors.INSTANCE.init();
									DVTAutoIndentDetectionManager.INSTANCE.init();
									DebugPlugin.getDefault().getLaunchManager()
											.addLaunchConfigurationListener(
													LaunchConfigListener.INSTANCE);
									WorkspaceDiskSpaceChecker.getInstance().start();

									EditorEmulationHelper.INSTANCE.installListeners();

									// Hooks FIncrementalBuildAutoChangeListener onto the resources
									// preference node, the plugin store and the workspace; stop
									// calls uninstallAutobuildListeners to reverse this.
									installAutobuildListeners();
									// Registered for POST_CHANGE events only, and removed again in
									// stop.
									ResourcesPlugin.getWorkspace()
											.addResourceChangeListener(
													DVTBreakpointMarkerChangeListener.INSTANCE,
													IResourceChangeEvent.POST_CHANGE);
									DVTSanityCheck.checkAutoBuildEnabled();
									DVTSanityCheck.checkCommonSettingsDir();
									// the DVT-Settings project shows the settings directories in the workspace
									Job.create("DVT Settings", (ICoreRunnable) monitor -> DVTSManagedCommonTab.refreshSettingsDirectory()).schedule();

									// init ui elements
									DynamicLaunchConfigToolbar.INSTANCE.init();
									DynamicBuildButtonsContribution.INSTANCE.init();
									DynamicResumeDebuggerButtonContribution.INSTANCE.init();

									EditorEmulationToolbar.INSTANCE.init();

									BreadcrumbMode.init();
									SwitchToNewViews.INSTANCE.start();

									// Compute the height of the trees from hierarchy views
									LazyTreeUtils.computeTreeItemHeight();
									// recompute when the system settings change
									display.addListener(SWT.Settings, new Listener() {
										@Override
										public void handleEvent(final Event arg0) {
											LazyTreeUtils.computeTreeItemHeight();
										}
									});

									InspectViewSelectionListener.getInstance().init();

									// initialize the markdown comment formatter
									MarkdownCommentFormatter.initEngine();

									WaveDromManager.getInstance().init();

									// initialize the WaveDrom engine
									Wavedrom.initEngine();

									// excludes the directives currently set into eclipse.ini
									EclipseConfigurationChecker.excludeDirectivesInEclipseIni();

									// create the file decorator
									FileAcessEditorDecorator.getInstance();

									// Acts only on a new workspace; see hideCDTIncludes.
									hideCDTIncludes();
									DVTEclipseCDTUtils.INSTANCE.backupDotCProjectFiles();

									// Registers the view manager that belongs to the workbench
									// window active at this point.
									BuildEventManager.getInstance()
											.registerListener(DVTViewManager.getInstanceByCurrentWorkbenchWindow());

									DeprecatedBuildConfigurationDialog.runCheck();

									// install idle handler
									IdleHandler.startIdleMonitor(display);

									// close empty editor tabs
									final IWorkbenchPage page = DVTPlugin.getActivePage();
									// With no active page the loop runs over an empty array, so
									// page is dereferenced only when it is non-null.
									final IEditorReference[] editorRefs = page != null
											? page.getEditorReferences()
											: new IEditorReference[0];
									for (final IEditorReference editorRef : editorRefs) {
										final String editorId = editorRef.getId();
										// Tabs with this internal editor id are closed one by one,
										// and the false argument closes them without a save
										// prompt.
										if ("org.eclipse.ui.internal.emptyEditorTab".equals(editorId)) { //$NON-NLS-1$
											page.closeEditors(
													new IEditorReference[] { editorRef }, false);
										}
									}

									final IResourceChangeListener listener = new IResourceChangeListener() {

										@Override
										public void resourceChanged(
												final IResourceChangeEvent event) {
											try {
												final IResourceDelta delta = event.getDelta();
												// Some workspace events, such as pre-close and
												// pre-delete, carry no delta, so they are skipped.
												if (delta == null) {
													return;
												}
												delta.accept(new IResourceDeltaVisitor() {

													@Override
													public boolean visit(
															final IResourceDelta delta)
															throws CoreException {
														final IResource resource = delta
																.getResource();
														// Returning true for the workspace root makes the
														// visitor descend one level to the projects.
														if ((resource.getType() & IResource.ROOT) != 0) {
															return true;
														}

														if ((resource.getType() & IResource.PROJECT) != 0) {
															// Three cases pass, each formed by an && pair
															// because && binds tighter than ||: OPEN flag on a
															// CHANGED project (opened or closed), OPEN flag on
															// an ADDED project, or a REMOVED project whose flags
															// are zero or exactly MARKERS. For example, a
															// project deleted with flags 0 passes, while a
															// project moved away (REMOVED with MOVED_TO set)
															// does not.
															if (((delta.getFlags() & IResourceDelta.OPEN) != 0)
																	&& delta.getKind() == IResourceDelta.CHANGED
																	||
																	((delta.getFlags() & IResourceDelta.OPEN) != 0)
																			&& delta.getKind() == IResourceDelta.ADDED
																	||
																	(delta.getFlags() == 0 || delta
																			.getFlags() == IResourceDelta.MARKERS)
																			&& delta.getKind() == IResourceDelta.REMOVED) {

																if (resource instanceof IProject) {

																	// The splash helper's z runs for every project that
																	// passes the test, whether it is now open or not.
																	collect().z();

																	// Cleanup runs only when the project is not open,
																	// which covers closing and removal, since isOpen is
																	// false for a project that no longer exists.
																	if (!((IProject) resource).isOpen()) {
																		Utils.closeOpenEditors(
																				display, (IProject) resource);
																		PreprocDiffManager.INSTANCE
																				.clear((IProject) resource);
																		DesignPathManager
																				.getInstance()
																				.remove((IProject) resource);
																		DVTBuildConsoleRegistry
																				.removeConsole((IProject) resource);
																	}
																}
															}
														}
														// Returning false for every non-root resource keeps
														// the walk to top-level project deltas only.
														return false; // do not visit the children of the project
													}
												});
											} catch (final CoreException e) {
												// ignore
											}
										}

									};

									// Added without an event mask, so it receives every workspace
									// event type, and it is not removed in stop.
									ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);

									// track workbench shutdown
									PlatformUI.getWorkbench().addWorkbenchListener(
											new IWorkbenchListener() {

												@Override
												public boolean preShutdown(
														final IWorkbench workbench,
														final boolean forced) {
													// Always returns true, so this listener never vetoes
													// shutdown.
													return true;
												}

												@Override
												public void postShutdown(
														final IWorkbench workbench) {
													// Set only after the workbench has shut down;
													// isShuttingDown reports it.
													fIsSuttingDown = true;
												}
											});

									// Workaround for a Progress view bug
									ro.evvono.dvt.utils.Utils.workaroundProgessViewBug();

									// Inject the custom colors into the ColorRegistry object
									if (EclipseUtils.isEclipse4x()) {
										// Runs only on Eclipse 4.x; files are colored only when
										// the perProjectColors preference is true.
										ProjectColorUtils.injectCustomColors();
										// getBoolean returns false for an unset key, so by default
										// files are left uncolored; the result is boxed into a
										// Boolean here.
										final Boolean colorFiles = getDefault()
												.getPreferenceStore().getBoolean("perProjectColors"); //$NON-NLS-1$
										if (colorFiles) {
											ProjectColorUtils.colorFiles();
										}

										// install the editor splitting fix
										try {
											// Catches Throwable rather than only Exception, so
											// even linkage errors from this step are logged and
											// the rest of the setup continues.
											SplitEditorFix.install();
										} catch (final Throwable t) {
											DVTLogger.INSTANCE.logError(t);
										}

									}

									DisableWordWrapFix.INSTANCE.install();

									NewSearchUI.addQueryListener(SearchViewQueryListener
											.getInstance());
									MarkerSelectionManager.INSTANCE.start();

									// In test mode the splash is skipped, so no popup opens during
									// tests.
									if (!TestHelper.isTestMode()) {
										showSplash();
									}

									DVTResourceMonitor.start();
									MemoryMonitor.loadMonitor();

									DVTPlugin.this.setupIntrpDebug();

									registerNewFileListener();

									DVTLogger.INSTANCE.logDebug("<< Ended DVT UI initialization.");
									// Set last so it becomes true only after every step above
									// completed without throwing.
									fPluginInitializationDone = true;

								} catch (final Exception ex) {
									DVTLogger.INSTANCE.logError(ex);
								}
							});

							// Logged right after the UI block is queued, which is usually before
							// that block has run.
							DVTLogger.INSTANCE.logDebug("<< Ended DVT initialization.");
						}
					}
				} catch (final Exception e) {
					// Any failure in the non-UI setup is logged here, and the bundle listener
					// stays registered.
					DVTLogger.INSTANCE.logError(e);
				}

			}

		});

	}

	/**
	 * Creates a fresh NewResourceListener on each call, keeps no reference to it, and registers it
	 * for POST_CHANGE events only.
	 */
	private static void registerNewFileListener() {

		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				new NewResourceListener(), IResourceChangeEvent.POST_CHANGE);

	}

	/**
	 * Registers the shared IntrpBreakpointListener with the breakpoint manager; stop removes the
	 * same instance.
	 */
	protected void setupIntrpDebug() {
		final DebugPlugin debugPlugin = DebugPlugin.getDefault();
		debugPlugin.getBreakpointManager().addBreakpointListener(
				IntrpBreakpointListener.getDefault());

	}

	/**
	 * False until the deferred UI block completes, and it stays false if that block threw.
	 */
	public boolean isPluginInitializationDone() {
		return fPluginInitializationDone;
	}

	/**
	 * Acts only when DVTSPreferencesManager reports a new workspace: it opens the Project
	 * Explorer, deactivates the CDT navigator content extension there, and persists the activation
	 * state so the change survives restarts. A missing active window or a view that is not a
	 * CommonNavigator ends in an exception that is logged.
	 */
	private void hideCDTIncludes() {
		try {
			if (!DVTSPreferencesManager.INSTANCE.isNewWorkspace()) {
				return;
			}
			final CommonNavigator view = (CommonNavigator) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.showView("org.eclipse.ui.navigator.ProjectExplorer");
			final INavigatorActivationService activationService = view
					.getNavigatorContentService()
					.getActivationService();
			activationService.deactivateExtensions(new String[] { "org.eclipse.cdt.ui.navigator.content" }, false);
			activationService.persistExtensionActivations();
		} catch (final Exception e1) {
			DVTLogger.INSTANCE.logError(e1);
		}

	}

	/**
	 * Removes five named value variables from the string variable manager. Names that are not
	 * defined are skipped, so when none exist an empty array is passed to removeVariables. This
	 * runs before the workbench wait in the startup sequence.
	 */
	protected void backwardCompatibility() {
		try {
			final Set<IValueVariable> valVars = new HashSet<IValueVariable>();
			final IStringVariableManager varManager = VariablesPlugin.getDefault()
					.getStringVariableManager();
			final List<String> varNames = Arrays.asList("SPECMAN_PATH", "load_specman_tops",
					"load_specman_tests", "incdir", "ncvlog_incdir");
			for (final String varName : varNames) {
				final IValueVariable valueVariable = varManager.getValueVariable(varName);
				if (valueVariable != null) {
					valVars.add(valueVariable);
				}
			}
			varManager.removeVariables(valVars.toArray(new IValueVariable[0]));

		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * All cleanup shares one try block, so the first exception is logged and skips the remaining
	 * steps, but super.stop still runs after the catch.
	 */
	@Override
	public void stop(final BundleContext context) throws Exception {
		try {
			DVTHelp.stopPoolingHelp();

			// dispose ui elements
			DirtyEditorSaver.getInstance().stop();
			WorkspaceDiskSpaceChecker.getInstance().stop();
			DVTProblemsUiUpdaterRegistry.stopAll();

			NewSearchUI.removeQueryListener(SearchViewQueryListener.getInstance());
			uninstallAutobuildListeners();
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(
					DVTBreakpointMarkerChangeListener.INSTANCE);
			EditorEmulationHelper.INSTANCE.uninstallListeners();
			DVTManageLargeFileEditors.INSTANCE.dispose();
			DVTAutoIndentDetectionManager.INSTANCE.dispose();

			if (fSelectionManager != null) {
				fSelectionManager.dispose();
			}
			MarkerSelectionManager.INSTANCE.stop();
			PreferenceUtils.INSTANCE.dispose();

			final DebugPlugin debugPlugin = DebugPlugin.getDefault();
			debugPlugin.getBreakpointManager().removeBreakpointListener(
					IntrpBreakpointListener.getDefault());
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		DVTLogger.INSTANCE.logDebug("<< Ended DVT Plugin.");
		super.stop(context);
	}

	/**
	 * Returns the same DVTSplash instance, made in the constructor, for the plugin's lifetime.
	 */
	public DVTSplash collect() {
		return fSplash;
	}

	public static DVTPlugin getDefault() {
		return fPlugin;
	}

	/**
	 * Returns the Bundle-Version header, or null if the header is absent. On an exception it logs
	 * the error and returns an empty string.
	 */
	public String getVersion() {
		try {
			return getBundle().getHeaders().get("Bundle-Version");
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Resolves path relative to this bundle through AbstractUIPlugin, which returns null when the
	 * image cannot be found.
	 */
	public static ImageDescriptor getImageDescriptor(final String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Each null or disposed check returns quietly, so no splash appears without an active window.
	 * The popup is built in a later asyncExec on the same display: borderless, on top, sized to
	 * the splash image and centered over the workbench shell. A mouse press, release or
	 * double-click on the image closes it, as does a 2000 ms timer, and both check isDisposed so a
	 * second close is skipped.
	 */
	private void showSplash() {

		try {
			// get shell

			final IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench == null) {
				return;
			}
			final IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
			if (workbenchWindow == null) {
				return;
			}
			final Shell shell = workbenchWindow.getShell();
			if (shell == null || shell.isDisposed()) {
				return;
			}
			final Display display = shell.getDisplay();
			if (display == null || display.isDisposed()) {
				return;
			}
			display.asyncExec(() -> {
				final Shell popupShell = new Shell(shell, SWT.NO_TRIM | SWT.ON_TOP);

				final FillLayout layout = new FillLayout();
				popupShell.setLayout(layout);

				final Label img = new Label(popupShell, SWT.NONE);
				img.setImage(DVTImages.imageCache.getImage(DVTImages.DVT_SPLASH));

				popupShell.pack();
				final Rectangle parentBounds = shell.getBounds();
				// Centers by offsetting half the size difference. A shell at x 100 that is 1200
				// wide, with a popup 400 wide, gives x = 100 + (1200 - 400) / 2 = 500; the y
				// position is computed the same way.
				popupShell.setLocation(parentBounds.x
						+ (parentBounds.width - popupShell.getBounds().width) / 2,
						parentBounds.y
								+ (parentBounds.height - popupShell.getBounds().height)
								/ 2);
				img.addMouseListener(new MouseListener() {

					void close() {
						if (!popupShell.isDisposed()) {
							popupShell.close();
						}
					}

					public void mouseUp(final MouseEvent e) {
						close();
					}

					public void mouseDown(final MouseEvent e) {
						close();
					}

					public void mouseDoubleClick(final MouseEvent e) {
						close();
					}

				});
				display.timerExec(2000, () -> {
					if (!popupShell.isDisposed()) {
						popupShell.close();
					}
				});

				popupShell.open();
			});
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Answers the currently active page in the currently active workbench
	 * window. Returns <code>null</code> if no active workbench window, or no
	 * current page.
	 * 
	 * @return the active workbench page or <code>null</code>
	 */
	public IWorkbenchPage internalGetActivePage() {
		// Goes through this instance's workbench rather than the static getActiveWorkbenchWindow,
		// and so gives the same result without needing getDefault.
		final IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}
		return window.getActivePage();
	}

	/**
	 * Flushes the same instance-scope node that getPreferences returns, writing pending changes to
	 * disk; failures are logged and not rethrown.
	 */
	public void savePreferences() {
		try {
			final IEclipsePreferences prefs = new InstanceScope()
					.getNode(DVTPlugin.PLUGIN_ID);
			prefs.flush();
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public IEclipsePreferences getPreferences() {
		final InstanceScope instanceScope = new InstanceScope();
		return instanceScope.getNode(DVTPlugin.PLUGIN_ID);
	}

	/**
	 * Same lookup as getPreferences but for any plugin id; the autobuild listener helpers use it
	 * to reach the resources plugin's node.
	 */
	public IEclipsePreferences getPreferences(final String pluginId) {
		final InstanceScope instanceScope = new InstanceScope();
		return instanceScope.getNode(pluginId);
	}

	/**
	 * Returns a combined preference store, with DVT and workbench store.
	 * 
	 * @return a combined preference store
	 */
	public IPreferenceStore getCombinedPreferenceStore() {
		// Built on the first call and cached. Lookups check this plugin's store first and fall
		// back to the general text editor store from EditorsUI.
		if (fCombinedPreferenceStore == null) {
			final IPreferenceStore generalTextStore = EditorsUI.getPreferenceStore();
			fCombinedPreferenceStore = new ChainedPreferenceStore(
					new IPreferenceStore[] { getPreferenceStore(), generalTextStore });
		}
		return fCombinedPreferenceStore;
	}

	/**
	 * True only after the workbench postShutdown callback registered in start has run.
	 */
	public boolean isShuttingDown() {
		return fIsSuttingDown;
	}

	/**
	 * Returns null when no workbench window is active.
	 */
	public static Shell getActiveWorkbenchShell() {
		final IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		}
		return null;
	}

	public static IWorkbenchPage getActivePage() {
		final IWorkbenchWindow w = getActiveWorkbenchWindow();
		if (w != null) {
			return w.getActivePage();
		}
		return null;
	}

	/**
	 * Returns null when no window is active, for example when called off the UI thread, and throws
	 * NullPointerException if no instance has been constructed.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Mirrors installAutobuildListeners in reverse order. A null store or node returns early and
	 * leaves the later removals undone.
	 */
	private void uninstallAutobuildListeners() {
		final IPreferenceStore ps = getDefault().getPreferenceStore();
		if (ps == null) {
			return;
		}
		ps.removePropertyChangeListener(FIncrementalBuildAutoChangeListener.INSTANCE);

		final IEclipsePreferences ip = getDefault().getPreferences(
				ResourcesPlugin.PI_RESOURCES);
		if (ip == null) {
			return;
		}
		ip.removePreferenceChangeListener(FIncrementalBuildAutoChangeListener.INSTANCE);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(
				FIncrementalBuildAutoChangeListener.INSTANCE);
	}

	/**
	 * Adds the same listener instance to three sources: the resources plugin preference node,
	 * where the autobuild setting is stored, this plugin's store, and the workspace for all
	 * resource events. A null node or store stops early and skips the remaining registrations.
	 */
	private void installAutobuildListeners() {
		final IEclipsePreferences ip = getDefault().getPreferences(
				ResourcesPlugin.PI_RESOURCES);
		if (ip == null) {
			return;
		}

		ip.addPreferenceChangeListener(FIncrementalBuildAutoChangeListener.INSTANCE);

		final IPreferenceStore ps = getDefault().getPreferenceStore();
		if (ps == null) {
			return;
		}
		ps.addPropertyChangeListener(FIncrementalBuildAutoChangeListener.INSTANCE);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				FIncrementalBuildAutoChangeListener.INSTANCE);
	}

}
