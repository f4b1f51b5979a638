/*
 * Refreshes the auto-linked files of a project when its build config turns off auto-linking
 * through links. run() first stores the current setting with the auto-link manager. If the setting
 * is off, it removes the existing auto-link and collects paths from the include properties and
 * from each single-language project's raw compiled files set. It then hands those paths to
 * restoreAutolinked. That method does the per-path work inside a start/modify/end workspace
 * operation: createAutoLinkedResource resolves each path to a project file or creates a link, and
 * the file's ancestors are tagged as imported. openRebuildDialog is an independent static helper
 * that asks the user to rebuild.
 */
package ro.evvono.dvt.model.reflection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Helper class to run autolink update when autolinkUsingLinks is disabled
 */
public class AutolinkWithoutLinksRestorer {

	/**
	 * Single-language projects whose compiled file sets feed the restore; only the map's values
	 * are read here.
	 */
	private Map<String, IRfSingleLangProject> fRfProjects;

	private IProject fProject;

	public AutolinkWithoutLinksRestorer(Map<String, IRfSingleLangProject> rfProjects, IProject project) {
		this.fRfProjects = rfProjects;
		this.fProject = project;
	}

	public void run() {

		try {
			// update build config property for future builds:
			boolean autolinkUsingLinks = BuildConfigManager.autolinkUsingLinks(fProject);
			// The setting is stored before the early return, so the manager holds the current
			// value whether or not any restore follows.
			DVTAutoLinkManager.getInstance().setProjectAutolinkUsingLinks(fProject, autolinkUsingLinks);
			if (autolinkUsingLinks) {
				// projects settings are set correctly, return
				return;
			}

			// check if user has required access to files
			boolean descriptionContainsAutoLinked = DVTAutoLinkManager.getInstance()
					.projectDescriptionContainsAutolink(fProject);
			// Writability of '.project' is checked only when the description holds auto-link
			// entries; if it is read-only, a warning is shown and nothing is removed or restored.
			if (descriptionContainsAutoLinked) {
				IFile projectFile = fProject.getFile(".project");
				if (projectFile.isReadOnly()) {
					Utils.popMessage(MessageDialog.WARNING, "Cannot Update The DVT Auto-Linked",
							new StringBuilder("The '.project' file of project ").append(fProject.getName())
									.append(" is readonly. ")
									.append("Make sure that the '.project' file is writable and run a full build to update the ")
									.append("DVT Auto-Linked").append(" folder").toString());
					return;
				}
			}

			// delete autolink
			DVTAutoLinkManager.getInstance().removeAutolink(fProject);

			// A set, so a path listed both as an include property value and in a compiled-files
			// set is processed once.
			Set<String> compiledFiles = new HashSet<>();
			List<BuildConfigProperty> includeProperties = BuildConfigManager.getIncludeProperties(fProject);
			for (BuildConfigProperty cmdFileCall : includeProperties) {
				compiledFiles.add(cmdFileCall.getValue());
			}
			for (IRfSingleLangProject rfProject : fRfProjects.values()) {
				Set<ParserPath> rawCompiledFilesSet = rfProject.getRawCompiledFilesSet();
				// A project without a compiled-files set contributes no paths.
				if (rawCompiledFilesSet == null) {
					continue;
				}
				Set<String> compiledFilesInSingleLangProj = rawCompiledFilesSet.stream().map(e -> e.path)
						.collect(Collectors.toSet());
				compiledFiles.addAll(compiledFilesInSingleLangProj);
			}
			restoreAutolinked(fProject, compiledFiles);
			return;
		} catch (Exception e) {
			// Any exception from the steps above is logged and not rethrown, so run() never
			// propagates a failure to its caller.
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * Creates auto linked files for all referenced files by a project
	 */
	private void restoreAutolinked(IProject project, Set<String> files) throws CoreException {

		// The start call pairs with the endWorkspaceOperation in the finally block below, which
		// runs even when the modify step throws.
		DVTAutoLinkManager.getInstance().startWorkspaceOperation(project, true);

		DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {

			public void run(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
				long time = System.currentTimeMillis();

				Map<String, List<IFile>> fileCandidates = new HashMap<>();
				Map<IPath, IPath> directorySymlinks = new HashMap<>();
				// cacheDirectories fills fileCandidates and directorySymlinks for all paths at
				// once; the same two maps are then reused by every per-path lookup.
				DVTFileUtils.getInstance().cacheDirectories(project, files, fileCandidates, directorySymlinks);
				DVTLogger.INSTANCE.logDebug("AUTO_LINKED: Time to collect " + directorySymlinks.size()
						+ " symlinked directories takes " + (System.currentTimeMillis() - time));

				// get list of autolinked root folders:
				Map<String, AutoLinkRoot> autoLinkedRoots = BuildConfigManager.getAutoLinkedRoots(project);
				for (String path : files) {
					// autoLinkedResourcesEnable is passed as true, so missing files may get new
					// links; the result can be null, which the loop below tolerates.
					IFile resource = createAutoLinkedResource(project, Path.fromOSString(path), fileCandidates, directorySymlinks,
							cachedLinksMap, true, autoLinkedRoots);

					// add imported file marker to all autolink folders
					IResource parent = resource;
					// Tags each ancestor up to the workspace root, whose parent is null, and stops
					// at the first one already tagged; for a/b/x.v then a/b/y.v, the second path
					// stops at b at once.
					while (parent != null && (parent = parent.getParent()) != null) {
						if (PropertiesManager.getSessionProperty(parent, PropertyTypes.QN_IMPORTED_FILE) != null) {
							break;
						}
						PropertiesManager.addSessionProperty(parent, PropertyTypes.QN_IMPORTED_FILE, "Auto Link Manager");
					}
				}
			}
		};
		try {
			DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, "Auto Link Manager", op, false);
		} finally {
			DVTAutoLinkManager.getInstance().endWorkspaceOperation(project, false);
		}
	}

	/**
	 * With autoLinkedResourcesEnable true, an existing located file is validated and returned;
	 * otherwise a link is created, unless an auto-link error or read-only error is already
	 * recorded for the project. With it false, missing files and files under the "DVT Auto-Linked"
	 * folder give null. Paths with no last segment or a virtual-file prefix also give null.
	 */
	private IFile createAutoLinkedResource(IProject project, IPath parserPath, Map<String, List<IFile>> fileCandidates,
			Map<IPath, IPath> directorySymlinks, Map<IPath, LinkDescription> cachedLinksMap,
			boolean autoLinkedResourcesEnable, Map<String, AutoLinkRoot> autoLinkedRoots) {
		try {
			String lastSegment = parserPath.lastSegment();
			if (lastSegment == null) {
				return null;
			}

			// check virtual files - these are not real :)
			if (lastSegment.startsWith("__vlog__") || lastSegment.startsWith("__sln__")
					|| lastSegment.startsWith("__edt__") || lastSegment.startsWith("__vhdl__")
					|| lastSegment.startsWith("__pss__")) {
				return null;
			}

			// A file found without a location counts as not found and falls to the else branch.
			IFile file = DVTFileUtils.getInstance().findProjectFileAndRegister(project, parserPath, fileCandidates,
					directorySymlinks);

			if (file != null && file.getLocation() != null) {
				if (autoLinkedResourcesEnable) {
					DVTAutoLinkManager.getInstance().validateAutoLink(project, file);
					return file;
				} else {
					// Compares the first project-relative segment, so only files directly under
					// the top-level "DVT Auto-Linked" folder are excluded.
					if (file.getProjectRelativePath().segment(0).equals("DVT Auto-Linked")) {
						return null;
					} else {
						return file;
					}
				}
			} else {
				if (!autoLinkedResourcesEnable) {
					return null;
				}

				// do not create autoLinks when there are parsing errors
				if (DVTAutoLinkManager.getInstance().hasError(project, DVTAutoLinkManager.ERROR_AUTOLINK_ERROR)
						|| DVTAutoLinkManager.getInstance().hasError(project, DVTAutoLinkManager.ERROR_AUTOLINK_READ_ONLY)) {
					return null;
				}

				// check again to see if the file was imported in the meantime
				file = DVTFileUtils.getInstance().findProjectFileAndRegister(project, parserPath, fileCandidates,
						directorySymlinks);
				// The lookup is repeated just before creating a link; if it now finds a located
				// file, that file is validated instead of linked.
				if (file != null && file.getLocation() != null) {
					DVTAutoLinkManager.getInstance().validateAutoLink(project, file);
				} else {
					file = DVTAutoLinkManager.getInstance().createAutoLink(project, parserPath, autoLinkedRoots, cachedLinksMap, false);
				}
				if (file != null) {
					String resourcePath = file.getProjectRelativePath().toOSString();
					// Records the parser path (OS string) against the project-relative path, for
					// both validated and newly created files.
					PropertiesManager.addParser2ResourceMapProperty(project, parserPath.toOSString(), resourcePath);
				}

				return file;
			}

		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			// Reports the same error code that the check above tests before creating links.
			DVTAutoLinkManager.getInstance().reportError(project, DVTAutoLinkManager.ERROR_AUTOLINK_ERROR);
		}
		return null;
	}
	
	/**
	 * Skipped in test mode; the dialog is queued asynchronously on the display thread, so the
	 * caller does not wait for it.
	 */
	public static void openRebuildDialog(final IProject project, final String title, final String message) {
		if (TestHelper.isTestMode()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						title, null, message, MessageDialog.WARNING, new String[] { "Rebuild Now", "Later" }, 0);
				// "Rebuild Now" is button 0 and MessageDialog.OK is 0, so only that button starts
				// the internal builder; any other choice does nothing.
				if (dialog.open() == MessageDialog.OK) {
					DVTBuildUtils.runInternalBuilder(project);
				}
			}
		});
	}

}
