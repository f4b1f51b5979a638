/*
 * Puts a build-configuration selector and several rebuild and clean buttons, most with drop-down
 * menus, on one workbench toolbar, and keeps their labels and visibility in step with the selected
 * project and the active perspective. init() fills the toolbar for the active window, registers
 * this single instance with the build config manager, the navigator selection manager, the
 * workspace, the workbench and the active window's perspectives, and then paints the first state
 * with refresh. Every listener callback ends in refresh, either directly (perspective events) or
 * posted to the display thread through asyncRefresh. Button handlers resolve their project through
 * getLastSelectedProject, which may open a selection dialog, and pass a map of string arguments to
 * ProjectRebuildHandler. Switching the active build configuration runs as a user job that holds
 * the workspace root as its scheduling rule.
 */
package ro.evvono.dvt.ui.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IResourceSelectionChangeListener;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigBuilder;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigXml;
import ro.evvono.dvt.buildconfig.IBuildConfigChangeListener;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.externaltools.ExternalToolsStoreUtil;
import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;
import ro.evvono.dvt.resourcefilters.autofilters.BuildConfigParseMode;
import ro.evvono.dvt.resourcefilters.lazyfilters.LazyResourcesListener;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.utils.Utils;

/**
 * This class dynamically adds the Rebuild Action and Project Selector
 * buttons to the IDE toolbar, updating them for the current build config and
 * refreshing the UI as needed
 */
public enum DynamicBuildButtonsContribution implements IBuildConfigChangeListener, IResourceSelectionChangeListener, IWindowListener, IResourceChangeListener,
		IPerspectiveListener {
	/**
	 * The one instance that every listener source holds; windowOpened registers it again by this
	 * name for the selection manager.
	 */
	INSTANCE;

	/**
	 * Both the toolbar lookup in populateToolbar and the redraw in refresh use this id, so buttons
	 * are added to and repainted in the same toolbar.
	 */
	public static final String TOOLBAR_ID = "ro.evvono.dvt.toolbar.Rebuild"; //$NON-NLS-1$

	private static final String CHANGING_BUILD_CONFIGURATION_JOB_NAME = "Changing active build configuration"; //$NON-NLS-1$

	/**
	 * Windows whose toolbar has already received the buttons; populateToolbar checks it so
	 * activating a window a second time does not add a second set.
	 */
	private Set<IWorkbenchWindow> fWindows = new HashSet<IWorkbenchWindow>();

	/**
	 * Kept so refresh can change its enabled state and its label, which shows the active build
	 * config name; refresh returns at once while this is still null, before any toolbar has been
	 * populated.
	 */
	private Action fSetCurrentBuildAction;

	/**
	 * The contribution items, not the actions, are stored because visibility is set on the item;
	 * refresh hides the external and internal items in two perspectives and shows the tests item
	 * only for e language projects.
	 */
	private ActionContributionItem fRebuildExternalActionItem;
	private ActionContributionItem fRebuildInternalAction;
	private ActionContributionItem fRebuildTestsInternalAction;

	/**
	 * Populating comes first so the stored items exist when listeners start calling refresh.
	 * addListeners reads the active workbench window directly, so this needs an active window to
	 * exist when it is called.
	 */
	public void init() {
		populateToolbar();
		addListeners();

		// will repaint the needed buttons
		refresh();
	}

	/**
	 * Adds the buttons at most once per window, for whichever window is active when called.
	 */
	private void populateToolbar() {
		IWorkbenchWindow window = DVTUiUtils.getActiveWorkbenchWindow();
		// The window is recorded before the toolbar lookup, so a window whose toolbar manager is
		// not found is not tried again on later activations.
		if (fWindows.contains(window)) {
			// we already populated this
			return;
		}
		fWindows.add(window);

		IToolBarManager toolbarManager = DVTUiUtils.getToolbarManager(TOOLBAR_ID);
		if (toolbarManager == null) {
			return;
		}

		// add the buttons to the toolbar
		addSetCurrentBuildAction(toolbarManager);
		// Items are appended, so this call order is the left-to-right order of the buttons on the
		// toolbar.
		addRebuildAction(toolbarManager);
		addRebuildInternalAction(toolbarManager);
		addRebuildTestsInternalAction(toolbarManager);
		addRebuildExternalAction(toolbarManager);
	}

	/**
	 * Registers with every event source once; perspective listeners for windows opened later are
	 * added in windowOpened, and windowClosed removes them.
	 */
	private void addListeners() {
		// build config change listener is used to safely handle build config change
		BuildConfigManager.registerBuildConfigChangeListener(this);

		// lazy resource change listener (it starts listening when buildconfig change)
		BuildConfigManager.registerBuildConfigChangeListener(LazyResourcesListener.INSTANCE);

		// if the selection in project navigator changes, we need to update the
		// rebuild action accordingly
		DVTPlugin.getSelectionManager().addResourceSelectionChangeListener(this);

		// listen for changes in the workspace so we can refresh the dynamics buttons when needed
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);

		// we need to listen window activation changes
		PlatformUI.getWorkbench().addWindowListener(this);
		// Only the window active at this moment gets the perspective listener here.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(this);
	}

	/**
	 * Adds an ActionContributionItem menu instead of a simple action
	 */
	private void addSetCurrentBuildAction(IToolBarManager toolbarManager) {

		// With a menu creator set, the button gets a drop-down arrow; run handles a click on the
		// button body by building the same menu the arrow would show and opening it.
		fSetCurrentBuildAction = new Action() {
			@Override
			public boolean isHandled() {
				return true;
			}

			@Override
			public void run() {
				// Returns early when no accessible DVT project is selected and the selection
				// dialog is cancelled.
				IProject selProject = getLastSelectedProject();
				if (selProject == null) {
					return;
				}
				// The menu is parented to the active window's shell because no toolbar control is
				// at hand in run.
				Menu menu = getMenuCreator().getMenu(DVTUiUtils.getActiveWorkbenchWindow().getShell());
				menu.setVisible(true);
			}
		};

		fSetCurrentBuildAction.setMenuCreator(new IMenuCreator() {
			// Holds the menu built last so dispose can release it; each getMenu(Control) call
			// replaces the reference with a new Menu.
			Menu fMenu = null;

			@Override
			public Menu getMenu(Menu parent) {
				// There is no cascading form of this menu; only the toolbar drop-down variant
				// below is built.
				return null;
			}

			@Override
			public Menu getMenu(Control parent) {

				// When the project is null, closed or not a DVT project, the name stays empty and
				// the list stays empty, which leads to the single help item; for example, with
				// nothing selected the menu holds only No build configs.
				IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
				fMenu = new Menu(parent);
				fMenu.setVisible(true);
				String activeBuildConfig = ""; //$NON-NLS-1$
				List<String> availableBuildConfigs = new ArrayList<String>();
				if (Utils.isAccessibleDVTProject(project)) {
					activeBuildConfig = BuildConfigManager.getActiveBuildConfigName(project);
					availableBuildConfigs = BuildConfigManager.getAvailableBuildConfigs(project);
				}

				// One radio item per configuration; the item whose text equals the active name
				// starts checked, and an empty active name checks none.
				if (!availableBuildConfigs.isEmpty()) {
					for (String buildConfigName : availableBuildConfigs) {
						MenuItem menuItem = new MenuItem(fMenu, SWT.RADIO);
						menuItem.setText(buildConfigName);
						if (activeBuildConfig.equals(buildConfigName)) {
							menuItem.setSelection(true);
						}

						menuItem.addSelectionListener(new SelectionListener() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								if (!(e.widget instanceof MenuItem)) {
									return;
								}

								// SWT sends a selection event to the radio item being unchecked as
								// well as to the one being checked, so only the newly checked item
								// goes on to change the configuration.
								if (!((MenuItem) e.widget).getSelection()) {
									return;
								}

								// Uses the project captured when the menu was built, so the change
								// applies to that project even if the selection moves while the
								// menu is open.
								setActiveBuildConfig(project, buildConfigName);
							}

							@Override
							public void widgetDefaultSelected(SelectionEvent e) {
								widgetSelected(e);
							}
						});
					}
				} else {
					MenuItem menuItem = new MenuItem(fMenu, SWT.NONE);
					menuItem.setText("No build configs - click for more info"); //$NON-NLS-1$
					menuItem.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							DVTUiUtils.openHelpPage("Build_Configurations.html"); //$NON-NLS-1$
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});
				}
				return fMenu;
			}

			@Override
			public void dispose() {
				// Releases the last menu when the action disposes its menu creator.
				if (fMenu != null)
					fMenu.dispose();
			}
		});

		fSetCurrentBuildAction.setToolTipText("Set Current Build Configuration"); //$NON-NLS-1$
		fSetCurrentBuildAction.setText("Set Current Build Configuration"); //$NON-NLS-1$
		fSetCurrentBuildAction.setImageDescriptor(DVTImages.SET_ACTIVE_BUILD_CONFIG);
		fSetCurrentBuildAction.setEnabled(true);
		ActionContributionItem actionContributionItem = new ActionContributionItem(fSetCurrentBuildAction);
		// Forces the text beside the image, so the name written by refresh, such as " sim " or
		// "N/A", is visible on the button.
		actionContributionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		toolbarManager.add(actionContributionItem);

	}

	/**
	 * Sets the active build configuration asyncronously
	 * 
	 * @param buildConfigName
	 */
	private void setActiveBuildConfig(final IProject project, final String buildConfigName) {
		// Used by the radio menu items; a plain switch asks for no automatic filter reparse.
		setActiveBuildConfig(project, buildConfigName, BuildConfigParseMode.NO_PARSE);
	}

	/**
	 * Changes the active build config name asyncronously
	 * 
	 * @param project the configured project
	 * @param buildConfigName the active build configuration name
	 * @param parseMode The parsing mode is used by the filter manager to communicate which type of automatic filter should be reapplied
	 */
	public void setActiveBuildConfig(final IProject project, final String buildConfigName, final BuildConfigParseMode parseMode) {
		// The job makes the progress indeterminate, does the whole change in one call and always
		// reports OK, even when saving the file failed.
		Job setActiveBuildConfigJob = new Job(CHANGING_BUILD_CONFIGURATION_JOB_NAME) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// update the active build configuration
				monitor.beginTask("", IProgressMonitor.UNKNOWN);
				internalSetActiveBuildConfig(project, buildConfigName, parseMode, monitor);
				monitor.done();

				return Status.OK_STATUS;
			}
		};

		// The workspace root rule conflicts with every other rule on workspace resources, so the
		// job waits for, and then blocks, other jobs that modify resources. setUser marks it as
		// user-started so the platform shows its progress.
		try {
			// prevent modifications to resources while changing active build configuration
			ISchedulingRule schedulingRule = ResourcesPlugin.getWorkspace().getRoot();
			setActiveBuildConfigJob.setRule(schedulingRule);
			// set the job as a user initiated action
			setActiveBuildConfigJob.setUser(true);
			// If scheduling throws, the change runs at once on the caller's thread with no
			// progress monitor and without the workspace rule.
			setActiveBuildConfigJob.schedule();
		} catch (IllegalStateException | NullPointerException e) {
			// the job could not be scheduled, so do the change synchronously
			internalSetActiveBuildConfig(project, buildConfigName, parseMode, new NullProgressMonitor());
		}
	}

	/**
	 * Three steps in order: write the new name to .dvt/build.config.xml, refresh that file so the
	 * workspace sees the disk change, and ask the manager to pick up the new configuration. A
	 * failed save only queues an error dialog; the refresh and update steps still run.
	 */
	private void internalSetActiveBuildConfig(final IProject project, final String buildConfigName, final BuildConfigParseMode parseMode,
			IProgressMonitor monitor) {

		// save the new active build configuration name
		if (!BuildConfigXml.load(project).setActiveBuildConfigName(buildConfigName).save()) {
			// Posted to the display thread because this method normally runs inside the job, off
			// the UI thread, where a dialog cannot be opened.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(ro.evvono.dvt.ui.Utils.getActiveShell(), "Failed to save .dvt/build.config.xml", //$NON-NLS-1$ $NON-NLS-2$
							"Unable to save .dvt/build.config.xml.\nPlease check write permissions");//$NON-NLS-1$
				}
			});
		}

		// refresh build config
		try {
			if (project != null) {
				// The file is written straight to disk, so it must be refreshed before the manager
				// reads it through the workspace; the monitor is null, so this step reports no
				// progress.
				project.getFile(".dvt/build.config.xml").refreshLocal(IResource.DEPTH_INFINITE, null); //$NON-NLS-1$
			}
		} catch (CoreException e) {
			// A refresh failure is logged and the update step still runs.
			DVTLogger.INSTANCE.logError(e);
		}

		// actually update the active build configuration
		if (BuildConfigManager.updateActiveBuildConfig(project)) {
			// only notify listeners if build config was actualy updated
			BuildConfigBuilder.refreshActiveBuildConfig(project, monitor);

			// reapply include autofilters according to the parse mode
			BuildConfigManager.reapplyIncludeAutoFilters(project, parseMode);
		}
	}

	/**
	 * Adds an ActionContributionItem menu instead of a simple action
	 */
	private void addRebuildAction(IToolBarManager toolbarManager) {
		// The button body and the Rebuild Project item send an empty parameter map; Clean Project
		// sends cleanOnly set to true. The project chosen by the null check is not passed on;
		// ProjectRebuildHandler.build receives only the event and its parameters.
		Action rebuildAction = new Action() {
			@Override
			public boolean isHandled() {
				return true;
			}

			@Override
			public void run() {

				IProject selProject = getLastSelectedProject();
				if (selProject == null) {
					return;
				}
				// The event has no command, trigger or application context; only the parameter map
				// carries information.
				ProjectRebuildHandler.build(new ExecutionEvent(null, new HashMap<String, String>(), null, null));
			}
		};

		rebuildAction.setMenuCreator(new IMenuCreator() {
			Menu fMenu = null;

			@Override
			public Menu getMenu(Menu parent) {
				return null;
			}

			@Override
			public Menu getMenu(Control parent) {
				fMenu = new Menu(parent);
				fMenu.setVisible(true);

				// add rebuild project menu entry
				MenuItem rebuildMenuItem = new MenuItem(fMenu, SWT.NONE);
				rebuildMenuItem.setText("Rebuild Project"); //$NON-NLS-1$
				rebuildMenuItem.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						IProject selProject = getLastSelectedProject();
						if (selProject == null) {
							return;
						}
						ProjectRebuildHandler.build(new ExecutionEvent(null, new HashMap<String, String>(), null, null));
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});

				// add separator
				@SuppressWarnings("unused")
				MenuItem separator = new MenuItem(fMenu, SWT.SEPARATOR);

				// add clean project menu entry
				MenuItem cleanMenuItem = new MenuItem(fMenu, SWT.NONE);
				cleanMenuItem.setText("Clean Project"); //$NON-NLS-1$
				cleanMenuItem.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {

						IProject selProject = getLastSelectedProject();
						if (selProject == null) {
							return;
						}
						// Double-brace initialisation creates an anonymous HashMap subclass, which
						// is why it declares its own serialVersionUID.
						ProjectRebuildHandler.build(new ExecutionEvent(null, new HashMap<String, String>() {
							private static final long serialVersionUID = 1L;
							{
								put("ro.evvono.dvt.ui.rebuild.cleanOnly", "true"); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}, null, null));
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
				return fMenu;
			}

			@Override
			public void dispose() {
				if (fMenu != null)
					fMenu.dispose();
			}
		});

		rebuildAction.setToolTipText("Rebuild Project"); //$NON-NLS-1$
		rebuildAction.setText("Rebuild Project"); //$NON-NLS-1$
		rebuildAction.setImageDescriptor(DVTImages.REBUILD_FULL);
		rebuildAction.setEnabled(true);
		// This item is not stored in a field, so refresh never hides it and it stays visible in
		// every perspective.
		toolbarManager.add(new ActionContributionItem(rebuildAction));
	}

	/**
	 * Adds an ActionContributionItem directly, to be able to hide it in certain
	 * perspectives
	 */
	private void addRebuildInternalAction(IToolBarManager toolbarManager) {
		// Same layout as the plain rebuild button, but every request carries kind set to internal,
		// and the clean item adds cleanOnly set to true.
		Action rebuildInternalAction = new Action() {
			@Override
			public boolean isHandled() {
				return true;
			}

			@Override
			public void run() {

				IProject selProject = getLastSelectedProject();
				if (selProject == null) {
					return;
				}
				ProjectRebuildHandler.build(new ExecutionEvent(null, new HashMap<String, String>() {
					private static final long serialVersionUID = 1L;
					{
						put("ro.evvono.dvt.ui.rebuild.kind", "internal"); // rebuild kind is internal builder
					}
				}, null, null));
			}
		};

		rebuildInternalAction.setMenuCreator(new IMenuCreator() {
			Menu fMenu = null;

			@Override
			public Menu getMenu(Menu parent) {
				return null;
			}

			@Override
			public Menu getMenu(Control parent) {
				fMenu = new Menu(parent);
				fMenu.setVisible(true);
				// add rebuild project menu entry
				MenuItem rebuildMenuItem = new MenuItem(fMenu, SWT.NONE);
				rebuildMenuItem.setText("Rebuild Project (Internal Builder)"); //$NON-NLS-1$
				rebuildMenuItem.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						IProject selProject = getLastSelectedProject();
						if (selProject == null) {
							return;
						}
						ProjectRebuildHandler.build(new ExecutionEvent(null, new HashMap<String, String>() {
							private static final long serialVersionUID = 1L;

							{
								put("ro.evvono.dvt.ui.rebuild.kind", "internal"); // rebuild kind is internal builder
							}
						}, null, null));
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});

				// add separator
				@SuppressWarnings("unused")
				MenuItem separator = new MenuItem(fMenu, SWT.SEPARATOR);

				// add clean project menu entry
				MenuItem cleanMenuItem = new MenuItem(fMenu, SWT.NONE);
				cleanMenuItem.setText("Clean Project"); //$NON-NLS-1$
				cleanMenuItem.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {

						IProject selProject = getLastSelectedProject();
						if (selProject == null) {
							return;
						}
						ProjectRebuildHandler.build(new ExecutionEvent(null, new HashMap<String, String>() {
							private static final long serialVersionUID = 1L;

							{
								put("ro.evvono.dvt.ui.rebuild.kind", "internal"); // rebuild kind is internal builder
								put("ro.evvono.dvt.ui.rebuild.cleanOnly", "true"); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}, null, null));
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
				return fMenu;
			}

			@Override
			public void dispose() {
				if (fMenu != null)
					fMenu.dispose();
			}
		});

		rebuildInternalAction.setToolTipText("Rebuild Project (Internal Builder)"); //$NON-NLS-1$
		rebuildInternalAction.setText("Rebuild Project (Internal Builder)"); //$NON-NLS-1$
		rebuildInternalAction.setImageDescriptor(DVTImages.REBUILD_INTERNAL);
		rebuildInternalAction.setEnabled(true);

		// Stored so refresh can hide it in the slim and debug perspectives.
		fRebuildInternalAction = new ActionContributionItem(rebuildInternalAction);
		toolbarManager.add(fRebuildInternalAction);
	}

	/**
	 * Adds an ActionContributionItem directly, to be able to hide it in certain
	 * perspectives
	 */
	private void addRebuildTestsInternalAction(IToolBarManager toolbarManager) {
		// A plain push button with no menu; it sends kind set to tests_only.
		Action rebuildInternalAction = new Action() {
			@Override
			public boolean isHandled() {
				return true;
			}

			@Override
			public void run() {

				IProject selProject = getLastSelectedProject();
				if (selProject == null) {
					return;
				}
				ProjectRebuildHandler.build(new ExecutionEvent(null, new HashMap<String, String>() {
					private static final long serialVersionUID = 1L;
					{
						put("ro.evvono.dvt.ui.rebuild.kind", "tests_only"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}, null, null));
			}
		};

		rebuildInternalAction.setToolTipText("Rebuild e Language Tests"); //$NON-NLS-1$
		rebuildInternalAction.setText("Rebuild e Language Tests"); //$NON-NLS-1$
		rebuildInternalAction.setImageDescriptor(DVTImages.REBUILD_TESTS);
		rebuildInternalAction.setEnabled(true);

		// Stored so refresh can show it only for an accessible project with the e language nature.
		fRebuildTestsInternalAction = new ActionContributionItem(rebuildInternalAction);
		toolbarManager.add(fRebuildTestsInternalAction);
	}

	/**
	 * Adds an ActionContributionItem directly, to be able to hide it in certain
	 * perspectives
	 */
	private void addRebuildExternalAction(IToolBarManager toolbarManager) {
		// The button body rebuilds with an empty argument map, the same map the All External
		// Builders item sends.
		Action rebuildExternalAction = new Action() {
			@Override
			public boolean isHandled() {
				return true;
			}

			@Override
			public void run() {

				IProject selProject = getLastSelectedProject();
				if (selProject == null) {
					return;
				}
				ProjectRebuildHandler.rebuildExternalWithArgs(selProject, new HashMap<String, String>());
			}
		};

		rebuildExternalAction.setMenuCreator(new IMenuCreator() {
			Menu fMenu = null;

			@Override
			public Menu getMenu(Menu parent) {
				return null;
			}

			@Override
			public Menu getMenu(Control parent) {

				// Menu layout by configuration count. With two configurations A and B: A, B,
				// separator, All External Builders, separator, Clean, separator, Configure. With
				// one: A, separator, Clean, separator, Configure. With none: Clean, and separator
				// plus Configure only when a project is selected.
				final IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
				fMenu = new Menu(parent);
				fMenu.setVisible(true);
				List<IExternalToolsConfiguration> availableBuildConfigs = new ArrayList<IExternalToolsConfiguration>();
				if (Utils.isAccessibleDVTProject(project)) {
					availableBuildConfigs = ExternalToolsStoreUtil.getBuilderConfigurations(project);
				}

				// Also guards against a null list returned by the store.
				if (availableBuildConfigs != null && !availableBuildConfigs.isEmpty()) {
					for (final IExternalToolsConfiguration buildConfig : availableBuildConfigs) {
						MenuItem menuItem = new MenuItem(fMenu, SWT.PUSH);
						menuItem.setText(buildConfig.getName());
						// The configuration is attached to the item so the listener reads it back
						// from the event widget; disabled configurations still appear but cannot
						// be chosen.
						menuItem.setData(buildConfig);
						menuItem.setEnabled(buildConfig.getEnable());

						menuItem.addSelectionListener(new SelectionListener() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								try {
									if (!(e.widget instanceof MenuItem)) {
										return;
									}
									MenuItem selectedtem = (MenuItem) e.widget;
									Object data = selectedtem.getData();
									IExternalToolsConfiguration selectedConf = null;
									if (data instanceof IExternalToolsConfiguration) {
										selectedConf = (IExternalToolsConfiguration) data;
									}
									if (selectedConf == null) {
										return;
									}

									// The arguments name one configuration under the
									// configurations key, so only that builder runs.
									Map<String, String> args = new HashMap<String, String>();
									// add selected configuration to map
									args.put("configurations", selectedConf.getName()); //$NON-NLS-1$

									// rebuild project with provided args
									ProjectRebuildHandler.rebuildExternalWithArgs(project, args);
								} catch (Exception ex) {
									// Logs any failure instead of letting it escape into the SWT
									// event loop.
									DVTLogger.INSTANCE.logError(ex);
								}
							}

							@Override
							public void widgetDefaultSelected(SelectionEvent e) {
								widgetSelected(e);
							}
						});
					}

					// add separator
					@SuppressWarnings("unused")
					MenuItem separator = new MenuItem(fMenu, SWT.SEPARATOR);

				}
				// Shown only when more than one configuration was loaded, which needs an
				// accessible DVT project, so project is not null when this item is clicked.
				if (availableBuildConfigs != null && availableBuildConfigs.size() > 1) {

					MenuItem rebuildAll = new MenuItem(fMenu, SWT.NONE);
					rebuildAll.setText("All External Builders"); //$NON-NLS-1$
					rebuildAll.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Uses the project captured when the menu was built, so no selection
							// dialog opens here.
							ProjectRebuildHandler.rebuildExternalWithArgs(project, new HashMap<String, String>());
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});

					@SuppressWarnings("unused")
					MenuItem separator = new MenuItem(fMenu, SWT.SEPARATOR);

				}

				// add clean project menu entry
				MenuItem clean = new MenuItem(fMenu, SWT.NONE);
				clean.setText("Clean Project (External Builders)"); //$NON-NLS-1$
				clean.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						IProject selProject = getLastSelectedProject();
						if (selProject == null) {
							return;
						}
						// Clean for external builders: kind set to external together with
						// cleanOnly set to true.
						ProjectRebuildHandler.build(new ExecutionEvent(null, new HashMap<String, String>() {
							private static final long serialVersionUID = 1L;
							{
								put("ro.evvono.dvt.ui.rebuild.kind", "external"); // rebuild kind is external builder
								put("ro.evvono.dvt.ui.rebuild.cleanOnly", "true"); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}, null, null));
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
				// Shown for any selected project, DVT or not.
				if (project != null) {
					@SuppressWarnings("unused")
					MenuItem separator = new MenuItem(fMenu, SWT.SEPARATOR);

					// add configure menu entry
					MenuItem configure = new MenuItem(fMenu, SWT.NONE);
					configure.setText("Configure..."); //$NON-NLS-1$
					configure.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {

							IProject selProject = getLastSelectedProject();
							if (selProject == null) {
								return;
							}
							// Opens the project's properties on the builder page for the project
							// from getLastSelectedProject, which may be chosen in the dialog
							// rather than the project the menu was built for.
							PreferenceDialog pref = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), selProject,
									"ro.evvono.dvt.externaltools.ui.BuilderPropertyPage", null, null);

							// createPropertyDialogOn returns null when the dialog cannot be
							// created, and then nothing opens.
							if (pref != null) {
								pref.open();
							}
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});
				}
				return fMenu;
			}

			@Override
			public void dispose() {
				if (fMenu != null)
					fMenu.dispose();
			}
		});

		rebuildExternalAction.setToolTipText("Rebuild Project (External Builders)"); //$NON-NLS-1$
		rebuildExternalAction.setText("Rebuild Project (External Builders)"); //$NON-NLS-1$
		rebuildExternalAction.setImageDescriptor(DVTImages.REBUILD_EXTERNAL);
		rebuildExternalAction.setEnabled(true);
		fRebuildExternalActionItem = new ActionContributionItem(rebuildExternalAction);
		toolbarManager.add(fRebuildExternalActionItem);
	}

	/**
	 * Recomputes every button's state from the current selection and perspective; it touches
	 * widgets, so it must run on the display thread, which asyncRefresh and the perspective
	 * callbacks provide.
	 */
	private void refresh() {

		if (fSetCurrentBuildAction == null) {
			return;
		}
		// The button ends up enabled when no project is selected or the project is open, and
		// disabled only for a selected but closed project.
		fSetCurrentBuildAction.setEnabled(false);
		IProject lastSelectedProject = DVTPlugin.getSelectionManager().getLastSelectedProject();

		// user can select "choose project" button if no project is selected or project is not accessible
		fSetCurrentBuildAction.setEnabled(lastSelectedProject == null || lastSelectedProject.isAccessible());

		// Example: an open project with active configuration sim shows " sim "; a project without
		// an active configuration, or no selection, shows N/A.
		if (lastSelectedProject != null && BuildConfigManager.hasActiveBuildConfig(lastSelectedProject)) {
			// show the active build configuration on the button
			fSetCurrentBuildAction.setText(" " + BuildConfigManager.getActiveBuildConfigName(lastSelectedProject) + " "); //$NON-NLS-1$ $NON-NLS-2$
		} else {
			fSetCurrentBuildAction.setText("N/A"); //$NON-NLS-1$
		}

		// display 'rebuild e language tests' action only when a project with e nature is selected
		fRebuildTestsInternalAction.setVisible(lastSelectedProject != null && lastSelectedProject.isAccessible()
				&& DVTNature.projectHasNature(lastSelectedProject, LanguageKind.E.NATURE_ID));

		// The perspective check below needs an active window and page; without them the visibility
		// of the internal and external items stays as it was and the toolbar is not redrawn.
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}

		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return;
		}

		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage != null) {
			IPerspectiveDescriptor perspective = activePage.getPerspective();
			if (perspective != null) {
				String perspectiveID = perspective.getId();
				// Example: in the debug perspective both the internal and external rebuild items
				// are hidden; the selector, plain rebuild and tests buttons are not affected by
				// this check.
				boolean isVisible =
						!perspectiveID.equals("ro.evvono.dvt.ui.perspectives.DVTSlimPerspective") && !perspectiveID.equals("ro.evvono.dvt.debug.ui.perspectives.DebugPerspective"); //$NON-NLS-1$ //$NON-NLS-2$
				fRebuildExternalActionItem.setVisible(isVisible);
				fRebuildInternalAction.setVisible(isVisible);
			}
		}
		// redraw the coolbar
		DVTUiUtils.redrawToolbarInCoolbar(TOOLBAR_ID);
	}

	/**
	 * @param clearViews if true, the views will be cleared, if false not
	 */
	private void asyncRefresh(final boolean clearViews) {
		// Posts the work to the display thread, so callers on job or notification threads never
		// touch widgets directly; only a build config change asks for the views to be cleared.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				
				// clear no longer valid views
				if (clearViews) {
					DVTViewManager.getInstanceByCurrentWorkbenchWindow().clearAllViews();
				}
				// repaint buttons
				refresh();
			}
		});
	}

	/**
	 * Returns the last selected project in the Project Navigator or if none, spawns the Project Selection Dialog
	 * 
	 * @return the selected project, or null if none was chosen
	 */
	private IProject getLastSelectedProject() {
		// A project that is accessible and has the DVT setup is returned directly; otherwise a
		// modal dialog opens, so this must only be called from UI event handlers.
		IProject lastSelectedProject = DVTPlugin.getSelectionManager().getLastSelectedProject();
		if (Utils.isAccessibleDVTProject(lastSelectedProject)) {
			return lastSelectedProject;
		}
		return ProjectSelectionDialog.selectProject();
	}

	/**
	 * The arguments are ignored; any configuration change clears the current window's views and
	 * repaints the buttons.
	 */
	@Override
	public void buildConfigListenerChanged(IProject project, String oldConfigName, String newConfigName) {
		// repaint buttons & clear Views
		asyncRefresh(true);
	}

	@Override
	public void resourceSelectionChanged(IResource resource) {
		// repaint buttons
		asyncRefresh(false);
	}

	/**
	 * populateToolbar runs at once, so a window activated for the first time gets its buttons
	 * before the queued refresh paints them.
	 */
	@Override
	public void windowActivated(IWorkbenchWindow window) {
		populateToolbar();

		// repaint buttons
		asyncRefresh(false);
	}

	/**
	 * The perspective listener is added at once; selection listener registration, populating and
	 * painting are queued on the display thread.
	 */
	@Override
	public void windowOpened(IWorkbenchWindow window) {
		// listen perspective changes for the newly opened window
		window.addPerspectiveListener(this);

		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				DVTPlugin.getSelectionManager().addResourceSelectionChangeListener(DynamicBuildButtonsContribution.INSTANCE);
				populateToolbar();
				refresh();
			}
		});
	}

	/**
	 * The selection listener is removed for this window specifically, later on the display thread.
	 */
	@Override
	public void windowClosed(final IWorkbenchWindow window) {
		// remove perspective listener for the closed window
		window.removePerspectiveListener(this);

		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				DVTPlugin.getSelectionManager().removeResourceSelectionChangeListener(window, DynamicBuildButtonsContribution.INSTANCE);
			}
		});
	}
	
	@Override
	public void windowDeactivated(IWorkbenchWindow window) {
		// do nothing
	}
	
	/**
	 * Walks only the top of the delta: the root returns true to visit its children, and each
	 * project returns false so its members are skipped. A project whose flags equal OPEN exactly,
	 * as when it is opened or closed, queues one refresh per such project; a delta with OPEN
	 * combined with other flags does not match.
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			// The delta is null for event types that carry none, and then nothing is done.
			if (event.getDelta() != null) {
				event.getDelta().accept(new IResourceDeltaVisitor() {
					@Override
					public boolean visit(IResourceDelta delta) throws CoreException {
						if (delta == null) {
							return false;
						}
						if (delta.getResource() instanceof IProject && delta.getFlags() == IResourceDelta.OPEN) {
							asyncRefresh(false);
							return false;
						} else if (delta.getResource() instanceof IWorkspaceRoot) {
							// visit children recursively
							return true;
						}
						return false;
					}
				});
			}
		} catch (Exception e) {
			// Any failure while walking the delta is logged rather than passed back to the
			// notifier.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Perspective events arrive on the display thread, so refresh is called directly.
	 */
	@Override
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		refresh();
	}

	/**
	 * Every change except an editor close repaints; for example, showing a view refreshes, closing
	 * an editor does not, and a null change id does nothing.
	 */
	@Override
	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
		// no refresh on editor close
		if (changeId != null && changeId.equals(IWorkbenchPage.CHANGE_EDITOR_CLOSE) == false) {
			refresh();
		}
	}
}
