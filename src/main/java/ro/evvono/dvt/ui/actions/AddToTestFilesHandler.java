package ro.evvono.dvt.ui.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Handler that adds the selected resources as test files to the active build config.
 */

public class AddToTestFilesHandler extends AddResourceToBuildConfigHandler {
	/**
	 * Inserted before every directive, so each appended entry starts on its own line even when the
	 * existing build file does not end with a newline.
	 */
	private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final String TEST_FILE_DIRECTIVE = "+dvt_test+";//$NON-NLS-1$
	private boolean fShouldRebuild = false;

	/**
	 * Sets the inherited configuration fields; both isEnabled and execute call this first, so the
	 * fields never depend on which of the two runs first.
	 */
	public void initialize() {
		fNature = "ro.evvono.edt.enature"; //$NON-NLS-1$

		fContext = AddResourceToBuildConfigHandler.AddResourceContext.FILE;

		fAddedElements = "files"; //$NON-NLS-1$
		fBuildConfigPropertyName = "test file"; //$NON-NLS-1$
	}

	/**
	 * Is this handler enabled?
	 */

	public boolean isEnabled() {

		initialize();

		return super.isEnabled(fNature, fContext);
	}

	/**
	 * Called by the framework to execute this command.
	 */

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The evaluation context must be stored before checkSelection, which works from the
		// inherited fields rather than from the event.
		fEvaluationContext = (IEvaluationContext) event.getApplicationContext();
		initialize();

		// check errors passed through by Eclipse
		super.checkSelection(fContext);

		// Check for selection or filtering errors
		if (fErrorMessage != null) {
			popError(fBuildConfigPropertyName);
			return null;
		}

		List<String> alsoTopFiles = new ArrayList<String>();
		List<String> duplicates = new ArrayList<String>();

		int status = 0;

		try {
			// An empty selection or missing project ends the command silently, with no dialog.
			if (fResources == null || fResources.isEmpty() || fProject == null)
				return null;

			// Only valid for projects having one of these natures
			if (!fProject.hasNature("ro.evvono.edt.enature") //$NON-NLS-1$
					&& !fProject.hasNature("ro.evvono.slndt.slnnature") //$NON-NLS-1$
					&& !fProject.hasNature("ro.evvono.msdldt.msdlnature") //$NON-NLS-1$
					&& !fProject.hasNature("ro.evvono.pssdt.pssnature")) //$NON-NLS-1$
				return null;

			// No rebuild should happen unless we add something
			fShouldRebuild = false;

			// The build file is written under .dvt, so the folder is created first when absent;
			// mkdir creates only this one level.
			File dotDvtDir = new File(fProject.getLocation().toFile(), ".dvt");//$NON-NLS-1$
			if (!dotDvtDir.exists()) {
				dotDvtDir.mkdir();
			}

			List<BuildConfigProperty> allProperties = new ArrayList<BuildConfigProperty>();

			List<String> existingTestFiles = new ArrayList<String>();
			List<String> existingTopFiles = new ArrayList<String>();

			// build compact, resolved info
			List<BuildConfigProperty> activeBuildConfigCompactedCachedInfo = BuildConfigManager
					.getActiveBuildConfigCompactedCachedInfo(fProject);

			// A null cached config is treated as empty, so every selected resource is then a
			// candidate for adding.
			if (activeBuildConfigCompactedCachedInfo != null)
				allProperties.addAll(activeBuildConfigCompactedCachedInfo);
			/*********************
			 * Collect the top files and test files already in the build config
			 *********************/
			for (BuildConfigProperty p : allProperties) {
				// Oops top file!?
				if (p.getKind() == BuildConfigProperty.PATH && !p.hasAttribute("ATTRIBUTE_TEST_FILE")) { //$NON-NLS-1$
					// A PATH entry without the test attribute counts as a top file; a file
					// already listed that way is reported instead of being added again as a test
					// file.
					existingTopFiles.add(p.getValue());
					continue;
				}

				if (p.getKind() == BuildConfigProperty.PATH && p.hasAttribute("ATTRIBUTE_TEST_FILE")) { //$NON-NLS-1$
					existingTestFiles.add(p.getValue());
				}
			}

			/*********************
			 * Get the build config to modify
			 *********************/
			String activeBuildConfig = BuildConfigManager.getActiveBuildConfigName(fProject) + ".build";//$NON-NLS-1$

			// The target file follows the active config name, e.g. a config named "default" is
			// written to .dvt/default.build.
			File activeBuildConfigFile = new File(fProject.getLocation().toFile(), ".dvt/" + activeBuildConfig);//$NON-NLS-1$
			StringBuilder content = new StringBuilder();

			IPath filePath = null;
			for (IResource resource : fResources) {

				// get its full path
				filePath = DVTFileUtils.getInstance().resolveAutoLinkPath(resource);
				// Comparisons below use the resolved OS path, so the cached entries must also hold
				// resolved OS paths for duplicates to be found.
				String filePathString = filePath.toOSString();

				// Oops invalid path
				if (filePathString == null || filePathString.isEmpty())
					continue;

				// Duplicate ?
				if (existingTestFiles.contains(filePathString)) {
					// Duplicates and top-file clashes are reported by project-relative path, which
					// is shorter than the resolved path used for matching.
					duplicates.add(resource.getProjectRelativePath().toOSString());
				} else if (existingTopFiles.contains(filePathString)) {// present as top file?
					alsoTopFiles.add(resource.getProjectRelativePath().toOSString());
				} else {
					/*********************
					 * Add this resource to the build config
					 *********************/

					// add one line for each file


					String toAdd = NEWLINE + TEST_FILE_DIRECTIVE + (DVTFileUtils.getInstance().isLinked(resource) ? filePathString : resource.getProjectRelativePath().toOSString());
					if (resource instanceof IFolder) {
						toAdd += "/**/*";//$NON-NLS-1$
					}
					content.append(toAdd);

					// Set only when a line is appended, so the rebuild prompt is not shown for a
					// selection that adds nothing.
					fShouldRebuild = true;
				}

			}// for

			/*********************
			 * Apply changes to build config
			 *********************/
			status = applyChangesFromUserInput(activeBuildConfigFile, content.toString());

			/*********************
			 * Force refresh
			 *********************/
			if (status == 0)
				fProject.getProject().getFolder(".dvt").getFile(activeBuildConfigFile.getName())
						.refreshLocal(IResource.DEPTH_ONE, null);

		} catch (OperationCanceledException oce) {
			// Do nothing
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		// A non-zero status from applying the changes skips every dialog below; an exception
		// leaves status at 0, so the dialogs still appear.
		if (status != 0)
			return null;

		/*********************
		 * Warn about duplicates
		 *********************/
		if (!duplicates.isEmpty())
			popDuplicates(duplicates, fAddedElements, fBuildConfigPropertyName);

		/*********************
		 * Warn about top files trying to be added as test files
		 *********************/
		if (!alsoTopFiles.isEmpty()) {
			popTestFiles(alsoTopFiles);
		}

		// Shown after the duplicate and top-file warnings, so the user sees those first.
		if (fShouldRebuild) {
			popTriggerRebuild(fBuildConfigPropertyName);
		} else
			popNothingToAdd();

		return null;
	}

	/**
	 * Error dialog that lists the selected files already registered as top files, one per row.
	 */
	private void popTestFiles(final List<String> addedTopFiles) {
		MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Top File Added As Test File", null, //$NON-NLS-1$
				"The following files you tried to add are already set as Top Files:", MessageDialog.ERROR, //$NON-NLS-1$
				new String[] { "OK" }, 0) { //$NON-NLS-1$

			protected Control createCustomArea(Composite parent) {

				parent.setLayout(new GridLayout());

				org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent,
						SWT.BORDER | SWT.V_SCROLL);

				GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
				// Fixed height keeps a long list scrollable instead of growing the dialog.
				layoutData.heightHint = 100;
				list.setLayoutData(layoutData);

				list.setItems(addedTopFiles.toArray(new String[addedTopFiles.size()]));
				// An empty selection leaves no row highlighted when the dialog opens.
				list.setSelection(new String[] {});

				return parent;
			}
		};
		dialog.open();
	}

	private void popNothingToAdd() {
		MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Add Test Files Error", null, //$NON-NLS-1$
				"There were no files eligible for new Test Files in the selection you made.", MessageDialog.INFORMATION, //$NON-NLS-1$
				new String[] { "OK" }, 0); //$NON-NLS-1$

		dialog.open();
	}

}
