/*
 * Static helpers, plus two instance helpers, for CLI handlers that create or import a project.
 * They switch the perspective, build or reuse a working set named after the project, and copy that
 * working set's name into the IDE plugin's dialog settings. They also link the project to a source
 * control provider, through preferences, persistent properties or reflection into optional
 * bundles, and select the project once it appears in the workspace. The only shared state is
 * fWindowListener: it is registered at most once and writes the active working set again whenever
 * a workbench window is activated. Several steps are posted to the display thread, so their
 * effects can land after the calling method has returned.
 */
package ro.evvono.dvt.cli;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.service.prefs.Preferences;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.DVTPerspectiveSwitcher;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Base for project create/import handlers; subclasses share the option names below and call the
 * static helpers with a result builder that collects info, warning and error lines.
 */
public abstract class CreateImportProjectBase extends AbstractCliHandlerDelegate {

	/**
	 * Written into the project's .dvt folder by createBuildFileIfNotExists; its base name
	 * "default" is what that method returns when it falls back.
	 */
	public static final String DEFAULT_BUILD = "default.build";

	public static final String CREATE_PROJECT = "createProject";
	public static final String CREATE_E_PROJECT = "createEProject";
	public static final String CREATE_SV_PROJECT = "createSVProject";

	public static final String LOWERCASE_F = "f";
	public static final String UPPERCASE_F = "F";
	public static final String MAP = "map";
	public static final String NAME = "name";
	public static final String LANG = "lang";
	public static final String TOP = "top";

	public static final String TEST = "test";

	public static final String PROJECT_EXPLORER_ID = "org.eclipse.ui.navigator.ProjectExplorer";
	public static final String NAVIGATOR_ID = "org.eclipse.ui.views.ResourceNavigator";

	// Scope options
	public static final String PERSPECTIVE = "perspective";
	/**
	 * Compared case-insensitively against the perspective option value, so "dvt" and "Dvt" both
	 * select the DVT perspective.
	 */
	public static final String DVT = "DVT";
	public static final String WORKINGSET = "workingset";
	public static final String NEWWINDOW = "newwindow";
	public static final String FORCE = "force";
	public static final String CLOSE_OTHERS = "close_others";

	// Filter options
	public static final String EXCLUDE = "exclude";
	/**
	 * Option names for resource filters, read by subclasses from the parsed command line.
	 */
	public static final String INCLUDE = "include";
	public static final String OPEN_DIALOG = "openResourceFilterDialog";
	public static final String DISABLE_INCLUDE_AUTO_FS_CHECK = "disable_fs_check";

	// Scm option
	public static final String CLEARCASE = "clearcase";
	/**
	 * Option names that select which of the share helpers below runs.
	 */
	public static final String GIT = "git";
	public static final String P4 = "p4";
	public static final String SVN = "svn";
	public static final String ORG_ECLIPSE_EGIT_CORE = "org.eclipse.egit.core";
	/**
	 * Preference key in the node named by ORG_ECLIPSE_EGIT_CORE; handleGitRepos stores repository
	 * paths under it as one colon-separated string.
	 */
	public static final String GIT_REPOS_VIEW_DIRECTORIES = "GitRepositoriesView.GitDirectories.relative";

	// working set persistence
	public static final String IDE_WORKBENCH_BUNDLE = "org.eclipse.ui.ide";
	/**
	 * Dialog settings section and keys inside the IDE bundle; the two working set helpers write
	 * the active working set name into them.
	 */
	public static final String OPEN_RESOURCE_SECTION = "org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog";
	public static final String WORKING_SET_NAME_TAG = "workingSetName";
	public static final String WORKING_SET_KEY = "WorkingSet";
	public static final String STORE_SECTION = "ResourceNavigator";
	public static final String STORE_WORKING_SET = "ResourceWorkingSetFilter.STORE_WORKING_SET";

	// build config
	public final static String BUILD_CONFIG = "build_config";
	/**
	 * Build configuration option names.
	 */
	public final static String BUILD = "build";
	public final static String AUTO = "auto";
	public final static String FIRST_LEVEL = "first_level";
	private static final String AUTO_FILTERS_ROOT = ",root=";
	private static final String AUTO_FILTERS_APPLIES = ",applies=fd";
	private static final String AUTO_FILTERS_NAME = "name=*";
	/**
	 * Built from AUTO_FILTERS_NAME, so its value is "name=*,lazy".
	 */
	private static final String AUTO_FILTERS_LAZY = AUTO_FILTERS_NAME + ",lazy";

	// lint config
	public final static String LINT = "lint";
	/**
	 * Lint option name and a prefix for project-relative path regular expressions.
	 */
	public final static String PROJECT_RELATIVE_PATH_REGEX = "projectRelativePath_regex=";

	/**
	 * Null until the first successful new-window open; ensureListenerActive sets it once, so the
	 * workbench gets this listener at most once per session.
	 */
	private static IWindowListener fWindowListener;

	/**
	 * @param project
	 *            The project to use in the working set.
	 * @param inNewWindow
	 *            {@code True} to open a new window and associate the new working set
	 *            with this window. {@code False} to add the project content to the
	 *            current window.
	 * @param result
	 * @return The window that the working set was applied to.
	 * @throws CoreException
	 */
	public static IWorkbenchWindow handleWorkingSetNewWindow(final IProject project, boolean inNewWindow,
			DVTCliHandlerV1.ResultBuilder result) throws CoreException {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkingSetManager workingSetManager = workbench.getWorkingSetManager();
		// Working sets are looked up by project name, so each project name maps to one working
		// set; reusing it replaces its elements with only this project and drops whatever it held
		// before.
		IWorkingSet workingSet = workingSetManager.getWorkingSet(project.getName());
		if (workingSet != null) {
			result.appendInfo("Adding project to existing working set");
			workingSet.setElements(new IAdaptable[] { project });
		} else {
			// create a new working set
			result.appendInfo("Creating new working set for project");
			// A newly created working set is not known to the manager until addWorkingSet
			// registers it.
			workingSet = workingSetManager.createWorkingSet(project.getName(), new IAdaptable[] { project });
			workingSetManager.addWorkingSet(workingSet);
		}
		// The active window stays the target unless a new window is requested and actually opens.
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
		if (inNewWindow) {
			result.appendInfo("Opening new window");
			// A one-element array lets the anonymous Runnable hand the opened window back, because
			// captured locals must be effectively final.
			final IWorkbenchWindow[] newWindow = new IWorkbenchWindow[1];
			// syncExec blocks until the UI thread has run the opener, so newWindow[0] is already
			// set or still null when checked below.
			workbench.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// The perspective comes from the project's natures and is null when none
						// of the known natures is present.
						newWindow[0] = workbench.openWorkbenchWindow(getPerspectiveName(project), null);
					}
					catch (WorkbenchException e) {
					}
				}
			});
			// Null here means openWorkbenchWindow threw; the work then continues on the previously
			// active window and only a warning is recorded.
			if (newWindow[0] != null) {
				window = newWindow[0];
				// Only the new-window path registers the activation listener, which later copies
				// the active working set again for whichever window gains focus.
				ensureListenerActive();
			} else {
				result.appendWarning("Failed to open new window.");
			}
		}
		// Marks the set as a resource working set so the IDE treats its elements as workspace
		// resources.
		workingSet.setId("org.eclipse.ui.resourceWorkingSetPage");

		result.appendInfo("Applying working set");
		IWorkbenchWindow finalWindow = window;
		// Replaces every working set on the active page with this one alone.
		finalWindow.getActivePage().setWorkingSets(new IWorkingSet[] { workingSet });

		// The open-resource settings are written at once; the navigator settings are written
		// later, on the display thread.
		applyWorkingSetForOpenResource(window);
		applyWorkingSetForView(window, NAVIGATOR_ID, STORE_SECTION);

		return finalWindow;
	}

	/**
	 * The perspective is resolved in this order: the perspective option, then preferredDefault,
	 * then the DVT perspective id; switchPerspective is called even when the option is absent.
	 */
	public static void handlePerspectiveSwitch(CommandLine commandLine, String preferredDefault) throws DVTCliException {
		String perspectiveId = null;

		if (commandLine.hasOption(PERSPECTIVE)) {
			String value = commandLine.getOptionValue(PERSPECTIVE);

			if (DVT.equalsIgnoreCase(value)) {
				perspectiveId = "ro.evvono.dvt.ui.perspectives.DVTPerspective";
			}

			try {
				if (perspectiveId == null) {
					// The value is upper-cased and matched against LanguageKind constant names, so
					// "vhdl" is looked up as VHDL.
					perspectiveId = LanguageKind.valueOf(value.toUpperCase()).PERSPECTIVE_ID;
				}
			}
			catch (IllegalArgumentException e) {
				// valueOf threw because no constant matched, so the raw value is tried as a
				// perspective id in the workbench registry.
				IPerspectiveDescriptor descriptor = PlatformUI.getWorkbench().getPerspectiveRegistry()
						.findPerspectiveWithId(value);

				if (descriptor == null) {
					// Neither a language name nor a registered id: the CLI call fails here and no
					// switch happens.
					throw new DVTCliException("Unknown perspective name or id " + value
							+ ". Valid are DVT, E, VLOG, VHDL or a perspective id.");
				}

				perspectiveId = descriptor.getId();
			}
		}

		if (perspectiveId == null) {
			perspectiveId = preferredDefault;
		}

		if (perspectiveId == null) {
			perspectiveId = "ro.evvono.dvt.ui.perspectives.DVTPerspective";
		}

		DVTPerspectiveSwitcher.switchPerspective(perspectiveId);
	}

	public static void handleShareWithClearcase(final IProject project, DVTCliHandlerV1.ResultBuilder result)
			throws CoreException {
		// A null project ends the call quietly without touching preferences or the result.
		if (project == null) {
			return; // project not created yet
		}

		result.appendInfo("Sharing project with ClearCase");

		// A missing bundle is reported as an error line rather than thrown, so the rest of the CLI
		// command can go on.
		final Bundle clearCasePlugin = Platform.getBundle("net.sourceforge.eclipseccase.ui");
		if (clearCasePlugin == null) {
			result.appendError("ClearCase plugin is not installed");
			return;
		}
		IPreferencesService prefService = Platform.getPreferencesService();
		IEclipsePreferences rootNode = prefService.getRootNode();
		Preferences instancePreferenceNode = rootNode.node("instance");

		Preferences node = instancePreferenceNode.node("org.eclipse.ui.workbench");

		String pluginNameAndToolbarId = "ClearcaseToolbar";
		boolean enableToolbar = true;
		String key = "UIActivities.ro.amiq.dvt.activities.enabled." + pluginNameAndToolbarId;
		// Enables the UI activity for the provider's toolbar in the workbench instance preferences
		// before the association action runs.
		node.putBoolean(key, enableToolbar);

		// Association runs later on the UI thread; this method returns before it does, and
		// failures in it are only logged.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				try {
					// The action class is loaded through the plugin's own bundle, so this code
					// needs no compile-time dependency on it.
					Class<?> associateProjectActionClass = clearCasePlugin
							.loadClass("net.sourceforge.eclipseccase.ui.actions.AssociateProjectAction");
					Method selectionChangedMethod = associateProjectActionClass.getMethod("selectionChanged",
							new Class<?>[] { IAction.class, ISelection.class });
					Method executeMethod = associateProjectActionClass.getDeclaredMethod("execute",
							new Class<?>[] { IAction.class });
					final Object associateProjectActionObj = associateProjectActionClass.newInstance();
					// The selection must be set before execute, because the action works on the
					// current selection; here that is the project, with a null action.
					selectionChangedMethod.invoke(associateProjectActionObj, null,
							new StructuredSelection(project));

					// A one-element array passes a single null IAction to execute.
					executeMethod.invoke(associateProjectActionObj, new Object[1]);
				}
				catch (Throwable e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}

		});

	}

	public static void handleGitRepos(IProject project, String reposString, final DVTCliHandlerV1.ResultBuilder result)
			throws CoreException {
		// Without a project or a repository list there is nothing to add, and the stored
		// preference is left as it is.
		if (project == null || reposString == null) {
			return; // project not created yet
		}

		final IPreferencesService prefService = Platform.getPreferencesService();
		IEclipsePreferences rootNode = prefService.getRootNode();
		Preferences instancePreferenceNode = rootNode.node("instance");

		Preferences egitNode = instancePreferenceNode.node(ORG_ECLIPSE_EGIT_CORE);

		// The stored value is colon-separated; with the empty default, split yields one empty
		// string, which the check below skips.
		String existingReposString = egitNode.get(GIT_REPOS_VIEW_DIRECTORIES, "");
		// LinkedHashSet keeps existing entries first, in stored order, and drops duplicates, so a
		// repository that is already listed is stored once.
		Set<String> repos = new LinkedHashSet<>();
		for (String existingRepoString : existingReposString.split(":")) {
			if (!existingRepoString.isEmpty()) {
				repos.add(existingRepoString);
			}
		}

		result.appendInfo("Existing git repositories: " + DVTStringUtil.join(repos, ":"));

		IPath workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();

		// Each entry must exist, be a directory and be named exactly ".git"; a failing entry adds
		// a warning and is skipped, and the rest are still processed.
		for (String repoString : reposString.split(":", 0)) {
			if (!repoString.isEmpty()) {
				File repoFile = new File(repoString);
				if (!repoFile.exists()) {
					result.appendWarning("Provided path does not exist: " + repoString);
				} else if (!repoFile.isDirectory()) {
					result.appendWarning("Provided path is not a directory: " + repoString);
				} else if (!".git".equals(repoFile.getName())) {
					result.appendWarning(
							"Provided path is not a valid git repository (must end with .git): " + repoString);
				} else {
					IPath repoIPath = Path.fromOSString(repoString);
					// Paths under the workspace are stored relative to it: with workspace /ws,
					// /ws/proj/.git becomes proj/.git, while /repos/x/.git stays absolute.
					if (workspacePath.isPrefixOf(repoIPath)) {
						repos.add(repoIPath.makeRelativeTo(workspacePath).toOSString());
					}
					else{
						repos.add(repoFile.getAbsolutePath());
					}
				}
			}
		}

		result.appendInfo("Setting git repositories: " + DVTStringUtil.join(repos, ":"));
		// Writes the merged list back under the same key it was read from.
		egitNode.put(GIT_REPOS_VIEW_DIRECTORIES, DVTStringUtil.join(repos, ":"));

	}

    public static void handleShareWithPerforce(IProject project, String param, DVTCliHandlerV1.ResultBuilder result)
            throws CoreException {
        // A null or empty parameter means no sharing was asked for, so the project is left
        // unshared.
        if (project == null || param == null || param.isEmpty()) {// nothing set
            return;
        }
        // Both separators become spaces, so "a=1,b=2" is stored as "a 1 b 2".
        String value = param.replaceAll("=", " ").replaceAll(",", " ");

        result.appendInfo("Sharing project with Perforce: " + value);

	    // Stores the connection string, records the provider id under the team core repository
	    // property, then maps the project; any exception in these steps becomes a CoreException
	    // with an ERROR status.
	    try {
	        // set Perforce connection data
	        project.setPersistentProperty(new QualifiedName("com.telsalix.team.core.PerforceTeamProvider", "connection"), value);

	        // assumes project is being linked to Perforce
	        project.setPersistentProperty(new QualifiedName("org.eclipse.team.core", "repository"),
	                "com.telsalix.team.core.PerforceTeamProvider");

	        // map the project to the Repository Provider
	        RepositoryProvider.map(project, "com.telsalix.team.core.PerforceTeamProvider");
	    } catch (Exception e) {
	        throw new CoreException(
	                new Status(
	                        Status.ERROR,
	                        "ro.evvono.dvt",
	                        "Could not share project "
	                                + project.getName()
	                                + " with Perforce. Please make sure the Perforce Eclipse plugin is installed."));
	    }
    }
	public static void handleShareWithSVN(IProject project, String repoUrl, DVTCliHandlerV1.ResultBuilder result)
			throws CoreException {
		if (project == null) {
			return; // project not created yet
		}

		result.appendInfo("Sharing project with Subversive SVN plugin");

		// The UI bundle is checked before the auto-share preference is written and the core bundle
		// after, so a missing core bundle still leaves that preference set.
		final Bundle subversivePlugin = Platform.getBundle("org.eclipse.team.svn.ui");
		if (subversivePlugin == null) {
			result.appendError("Subversive UI plugin is not installed");
			return;
		}

		IPreferencesService prefService = Platform.getPreferencesService();
		IEclipsePreferences rootNode = prefService.getRootNode();
		Preferences instancePreferenceNode = rootNode.node("instance");

		Preferences node = instancePreferenceNode.node("org.eclipse.team.svn.ui");

		String key = "preference.share.enableAuto";
		boolean enableAutoShare = true;
		node.putBoolean(key, enableAutoShare);

		final Bundle subversiveCorePlugin = Platform.getBundle("org.eclipse.team.svn.core");
		if (subversiveCorePlugin == null) {
			result.appendError("Subversive core plugin is not installed");
			return;
		}
		try {
			Class<?> svnUtilityClass = subversiveCorePlugin.loadClass("org.eclipse.team.svn.core.utility.SVNUtility");
			Method findRootsMethod = svnUtilityClass.getMethod("findRoots", String.class, boolean.class);

			Class<?> repoRootClass = subversiveCorePlugin.loadClass("org.eclipse.team.svn.core.resource.IRepositoryRoot");
			Class<?> repoLocationClass = subversiveCorePlugin
					.loadClass("org.eclipse.team.svn.core.resource.IRepositoryLocation");

			// get repository location
			Object repoLocation = null;
			// Static call with the URL and true; a null or empty array means no known root
			// matches, which is treated as a new repository below.
			Object repoRootsArray = findRootsMethod.invoke(null, repoUrl, true);

			// this is a new repository
			// we must create a new repository location object
			boolean isNewRepository = repoRootsArray == null || Array.getLength(repoRootsArray) == 0;
			// A new location is obtained from the remote storage singleton and initialised from
			// the URL.
			if (isNewRepository) {
				Class<?> svnRemoteStorageClass = subversiveCorePlugin
						.loadClass("org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage");
				Method instanceMethod = svnRemoteStorageClass.getMethod("instance");
				Object svnRemoteStorageInstance = instanceMethod.invoke(null);
				Method newRepoLocationMethod = svnRemoteStorageClass.getMethod("newRepositoryLocation");
				repoLocation = newRepoLocationMethod.invoke(svnRemoteStorageInstance);

				Method initializeRepositoryLocationMethod = svnUtilityClass
						.getMethod("initializeRepositoryLocation", repoLocationClass, String.class);
				initializeRepositoryLocationMethod.invoke(null, repoLocation, repoUrl);
			} else {
				// For a known repository, the location of the first matching root is reused.
				Object repoRoot = Array.get(repoRootsArray, 0);
				Method getRepoLocationMethod = repoRootClass.getMethod("getRepositoryLocation");
				repoLocation = getRepoLocationMethod.invoke(repoRoot);
			}

			Class<?> reconnectProjectOpClass = subversiveCorePlugin
					.loadClass("org.eclipse.team.svn.core.operation.local.management.ReconnectProjectOperation");
			Constructor<?> reconnectProjectOpConstructor = reconnectProjectOpClass.getConstructor(IProject[].class,
					repoLocationClass);
			// The reconnect operation covers exactly this one project.
			Object reconnectProjectOperation = reconnectProjectOpConstructor
					.newInstance(new Object[] { new IProject[] { project }, repoLocation });

			Class<?> actionOperationClass = subversiveCorePlugin
					.loadClass("org.eclipse.team.svn.core.operation.IActionOperation");

			// create composite operation
			Class<?> compositeOpClass = subversiveCorePlugin
					.loadClass("org.eclipse.team.svn.core.operation.CompositeOperation");
			Constructor<?> compositeOpConstructor = compositeOpClass.getConstructor(String.class,
					NLS.class.getGenericSuperclass().getClass());
			Method addToCompositeOperationMethod = compositeOpClass.getMethod("add", actionOperationClass);

			Method getIdMethod = reconnectProjectOpClass.getMethod("getId");
			Method getMessagesClass = reconnectProjectOpClass.getMethod("getMessagesClass");
			// The composite takes the reconnect operation's id and messages class as its own.
			Object compositeOperation = compositeOpConstructor.newInstance(getIdMethod.invoke(reconnectProjectOperation),
					getMessagesClass.invoke(reconnectProjectOperation));

			// For a new repository, adding the location and saving the locations are queued ahead
			// of the reconnect step.
			if (isNewRepository) {
				Class<?> addRepoLocationOpClass = subversiveCorePlugin
						.loadClass("org.eclipse.team.svn.core.operation.remote.management.AddRepositoryLocationOperation");
				Constructor<?> addRepoLocationOpConstructor = addRepoLocationOpClass
						.getConstructor(repoLocationClass);
				addToCompositeOperationMethod.invoke(compositeOperation,
						addRepoLocationOpConstructor.newInstance(repoLocation));

				Class<?> saveRepoLocationOpClass = subversiveCorePlugin
						.loadClass("org.eclipse.team.svn.core.operation.remote.management.SaveRepositoryLocationsOperation");
				Constructor<?> saveRepoLocationOpConstructor = saveRepoLocationOpClass.getConstructor();
				addToCompositeOperationMethod.invoke(compositeOperation, saveRepoLocationOpConstructor.newInstance());
			}

			// The reconnect step is always the last child queued.
			addToCompositeOperationMethod.invoke(compositeOperation, reconnectProjectOperation);

			// now connect the project to svn repository
			Class<?> progressMonitorUtilityClass = subversiveCorePlugin
					.loadClass("org.eclipse.team.svn.core.utility.ProgressMonitorUtility");
			Method doTaskExternalMethod = progressMonitorUtilityClass.getMethod("doTaskExternal", actionOperationClass,
					IProgressMonitor.class);

			// Runs the whole composite on the calling thread with a NullProgressMonitor, so no
			// progress is reported.
			doTaskExternalMethod.invoke(null, compositeOperation, new NullProgressMonitor());
		}
		catch (Throwable e) {
			// Any Throwable, including reflection failures, becomes one error line plus a log
			// entry, so this method only throws CoreException from code outside this block.
			result.appendError("Connecting project to Subersive SVN repository failed");
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/*
	 * Re-applies the active working set to the navigator and the open resource
	 * dialog whenever a workbench window gets activated.
	 */
	private static void ensureListenerActive() {
		// The null check keeps the listener from being added to the workbench a second time.
		if (fWindowListener == null) {
			fWindowListener = new IWindowListener() {

				@Override
				public void windowOpened(IWorkbenchWindow window) {
				}

				@Override
				public void windowDeactivated(IWorkbenchWindow window) {
				}

				@Override
				public void windowClosed(IWorkbenchWindow window) {
				}

				@Override
				public void windowActivated(IWorkbenchWindow window) {
					// Passing null makes both helpers use whichever window is active when they
					// run.
					applyWorkingSetForView(null, NAVIGATOR_ID, STORE_SECTION);
					applyWorkingSetForOpenResource(null);
				}
			};
			PlatformUI.getWorkbench().addWindowListener(fWindowListener);
		}
	}

	/**
	 * The window is fixed on the calling thread, but its working set is read later on the display
	 * thread.
	 */
	private static void applyWorkingSetForView(IWorkbenchWindow window, final String viewId, final String storeSection) {
		final IWorkbenchWindow activeWindow;
		if (window == null) {
			activeWindow = DVTUiUtils.getActiveWorkbenchWindow();
		} else {
			activeWindow = window;
		}
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Reads the page's aggregate working set, which is what the page exposes after
				// setWorkingSets.
				final IWorkingSet workingSet = activeWindow.getActivePage().getAggregateWorkingSet();
				AbstractUIPlugin plugin = getIdePlugin();
				// Without the IDE plugin instance nothing is written.
				if (plugin == null) {
					return;
				}

				// The section is created the first time it is needed.
				IDialogSettings settings = plugin.getDialogSettings().getSection(storeSection);
				if (settings == null) {
					settings = plugin.getDialogSettings().addNewSection(storeSection);
				}

				// Stores only the working set name, under the navigator's working set key.
				settings.put(STORE_WORKING_SET, workingSet.getName());
			}
		});

	}

	/**
	 * Unlike applyWorkingSetForView, this helper runs on the calling thread.
	 */
	private static void applyWorkingSetForOpenResource(IWorkbenchWindow window) {
		if (window == null) {
			window = DVTUiUtils.getActiveWorkbenchWindow();
		}
		// The working set is read from the page synchronously.
		IWorkingSet workingSet = window.getActivePage().getAggregateWorkingSet();

		AbstractUIPlugin plugin = getIdePlugin();
		if (plugin == null) {
			return;
		}

		// The section is created the first time it is needed.
		IDialogSettings settings = plugin.getDialogSettings().getSection(OPEN_RESOURCE_SECTION);
		if (settings == null) {
			settings = plugin.getDialogSettings().addNewSection(OPEN_RESOURCE_SECTION);
		}

		// A memento rooted at WorkingSet holds the name under workingSetName, and its serialized
		// XML is stored as one string value.
		XMLMemento memento = XMLMemento.createWriteRoot(WORKING_SET_KEY);
		memento.putString(WORKING_SET_NAME_TAG, workingSet.getName());
		StringWriter writer = new StringWriter();
		try {
			memento.save(writer);
			// If saving throws, the settings keep their previous value.
			settings.put(WORKING_SET_KEY, writer.getBuffer().toString());
		}
		catch (IOException e) {
			// ignore any exception
		}
	}

	/**
	 * Resolves the IDE plugin instance reflectively: it reads the Bundle-Activator header, loads
	 * that class and calls its static getDefault.
	 */
	private static AbstractUIPlugin getIdePlugin() {
		Bundle bundle = Platform.getBundle(IDE_WORKBENCH_BUNDLE);
		if (bundle == null) {
			return null;
		}

		// A bundle without an activator header has no plugin instance to return.
		String activator = bundle.getHeaders().get(Constants.BUNDLE_ACTIVATOR);
		if (activator == null) {
			return null;
		}

		Object activatorInstance = null;
		try {
			// Any reflection failure leaves activatorInstance null, so callers just get null.
			Class<?> activatorClass = bundle.loadClass(activator);
			Method method = activatorClass.getMethod("getDefault");
			activatorInstance = method.invoke(null);
		}
		catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalArgumentException
				| IllegalAccessException | InvocationTargetException e) {
			// problem getting the IDE plugin implementation
		}
		if (activatorInstance == null) {
			return null;
		}
		// An instance that is not an AbstractUIPlugin has no dialog settings to use, so it also
		// yields null.
		if (!(activatorInstance instanceof AbstractUIPlugin)) {
			return null;
		}
		return (AbstractUIPlugin) activatorInstance;
	}

	/**
	 * Find the perspective for the project.
	 */
	public static String getPerspectiveName(IProject project) {
		// Natures are checked in a fixed order and the first match wins, so a project with both
		// the Verilog and VHDL natures gets the Verilog perspective; three natures share one
		// perspective id.
		try {
			if (project.getNature("ro.evvono.edt.enature") != null) {
				return "ro.evvono.edt.ui.perspectives.EDTPerspective";
			}
			if (project.getNature("ro.evvono.slndt.slnnature") != null) {
				return "ro.evvono.edt.ui.perspectives.EDTPerspective";
			}
			if (project.getNature("ro.evvono.pssdt.pssnature") != null) {
				return "ro.evvono.edt.ui.perspectives.EDTPerspective";
			}
			if (project.getNature("ro.evvono.vlogdt.VlogNature") != null) {
				return "ro.evvono.vlogdt.ui.perspectives.VlogPerspective";
			}
			if (project.getNature("ro.evvono.vhdldt.VhdlNature") != null) {
				return "ro.evvono.vhdldt.ui.perspectives.VhdlPerspective";
			}
			if (project.getNature("ro.evvono.msdldt.msdlnature") != null) {
				return "ro.evvono.dvt.ui.perspectives.DVTPerspective";
			}
		}
		catch (CoreException e) {
			// getNature throws CoreException when the project does not exist or is closed; that
			// case gives null, as unknown natures do.
			return null;
		}
		return null;
	}

	/**
	 * Registers a one-shot workspace listener; the project is selected only after a change event
	 * that adds resources arrives.
	 */
	public static void handleSelection(final IWorkbenchWindow window, final IProject project) {
		// The return value is discarded; only the call's effect for this window is wanted.
		DVTViewManager.getInstanceByWorkbenchWindow(window);

		IResourceChangeListener listener = new IResourceChangeListener() {

			@Override
			public void resourceChanged(IResourceChangeEvent event) {
				// Events without a delta carry no additions and are ignored.
				if (event == null || event.getDelta() == null) {
					return;
				}
				List<IResourceDelta> addedChildren = Arrays
						.asList(event.getDelta().getAffectedChildren(IResourceDelta.ADDED));
				// The listener stays registered until an event adds at least one top-level child.
				if (addedChildren.isEmpty()) {
					return;
				}
				// Removed on the first event that has additions, even when this project is not
				// among them.
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);

				// Resources are compared by identity with the project handle.
				Optional<IResourceDelta> addedProject = addedChildren.stream()
								.filter(d -> d.getResource() == project)
								.findFirst();
				// If other resources arrived instead, they are logged, and selection is still
				// attempted.
				if (!addedProject.isPresent()) {
					String addedResourcesString = addedChildren.stream()
							.map(d -> d.getResource().getFullPath().toOSString())
							.collect(Collectors.joining(", "));
					DVTLogger.INSTANCE.logInfo("DVT CLI: Unexpected resources added upon creation / addition of project '"
							+ project.getName() + "': \n    " + addedResourcesString);
				}

				// Selection and view work are posted to the UI thread.
				Utils.safeRunAsynchInUIThread(() -> {
					try {
						// The last selection is reset before selectAndReveal for this window.
						DVTPlugin.getSelectionManager().resetLastSelectedResource(window);
						DVTPlugin.getSelectionManager().selectAndReveal(project, window);
						// The console view is opened last in the same UI task.
						window.getActivePage().showView("org.eclipse.ui.console.ConsoleView");
					}
					catch (PartInitException e) {
					}
					catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				});
			}
		};
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
	}

	/**
	 * Closes every accessible project except this one and the DVT-Settings project.
	 */
	protected void closeOtherProjects(IProgressMonitor monitor, String thisProjectName,
			DVTCliHandlerV1.ResultBuilder result) {
		// Without a name to keep or a builder for reporting, nothing is closed.
		if (thisProjectName == null || result == null) {
			return;
		}
		// A null monitor is replaced, so project.close always gets a monitor.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (IProject project : projects) {
				// Projects are matched by exact name only.
				if ("DVT-Settings".equals(project.getName())) {
					continue;
				}
				if (thisProjectName.equals(project.getName())) {
					continue;
				}
				// Closed or missing projects are skipped, since only accessible ones can be
				// closed.
				if (project.isAccessible()) {
					project.close(monitor);
				}
			}
		}
		catch (Exception e) {
			// The first failure stops the loop, projects closed before it stay closed, and the
			// failure is reported as info rather than as an error.
			DVTLogger.INSTANCE.logError(e);
			result.appendInfo("Failed to close other projects due to: " + e.getMessage());
		}
	}

	/**
	 * Returns the build configuration to activate: the given name when .dvt/<name>.build exists,
	 * otherwise "default".
	 */
	protected String createBuildFileIfNotExists(IPath projectLocation, String activeBuildFileName) {
		try {
			File dotDVT = new File(projectLocation.toOSString(), ".dvt");
			// With name "sim" and an existing .dvt/sim.build, "sim" is returned and no file is
			// written.
			if (dotDVT.exists()) {
				File activeBuildFile = new File(dotDVT, activeBuildFileName + ".build");
				// A missing named build file falls through to creating default.build.
				if (activeBuildFile.exists()) {
					return activeBuildFileName;
				}
			} else {
				// A missing .dvt folder is created, so the requested build file cannot exist yet.
				dotDVT.mkdir();
			}
			File defaultBuild = new File(dotDVT, DEFAULT_BUILD);
			// createNewFile returns false when default.build already exists, and its contents are
			// then left as they are.
			boolean fileCreated = defaultBuild.createNewFile();
			if (fileCreated == false) {
				return "default";
			}
			try (Writer fw = new BufferedWriter(new FileWriter(defaultBuild))) {
				// A newly created default.build gets the single directive "+dvt_init_auto".
				fw.write("+dvt_init_auto");
			}
		}
		catch (IOException e) {
			// I/O failures are logged, and the method still falls back to "default".
			DVTLogger.INSTANCE.logDebug("Errror while creating .dvt with default.build!");
			DVTLogger.INSTANCE.logError(e);
		}
		// Reached after writing a new default.build or after an I/O failure.
		return "default";
	}
}
