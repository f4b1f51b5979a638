/*
 * Eclipse command handler that writes the selected files as new entries into the active build
 * configuration file in the project's .dvt folder. setEnabled stores the evaluation context, and
 * isEnabled rebuilds the selection state (fFiles, fProject, fErrorMessage) through checkSelection
 * and reloads the build-config extension list into fCmdFileList. execute runs checkSelection
 * again, then sorts each file against the active configuration's cached properties into
 * already-top, already-test or new. Only new files become directives, which are written out before
 * summary dialogs appear. fCmdFileList is filled only by isEnabled, so if that never ran, execute
 * sees an empty list and no file gets the "-f" form.
 */
package ro.evvono.dvt.ui.actions.addtobuildconfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public class AddToBuildConfigDynamicMenuHandler extends AbstractHandler {

	/**
	 * Placed in front of every directive by getDirective, so each entry starts on its own line.
	 */
	private final static String NEWLINE = System.getProperty("line.separator");
	private List<IFile> fFiles = new ArrayList<IFile>();

	private IProject fProject;
	private String fErrorMessage;
	private IEvaluationContext fEvaluationContext;
	
	/* The file extensions registered for the DVTBuildConfig content type */
	List<String> fCmdFileList = new ArrayList<String>();

	/**
	 * Keeps the context so the later isEnabled call can read the active part, editor input and
	 * selection.
	 */
	@Override
	public void setEnabled(Object evaluationContext) {
		super.setEnabled(evaluationContext);

		if (evaluationContext instanceof IEvaluationContext) {
			fEvaluationContext = (IEvaluationContext) evaluationContext;
		}
	}

	/**
	 * Recomputes on every call: checkSelection resets and refills the shared fields, and the
	 * extension list is reloaded. A selection error such as files from two projects still leaves
	 * fFiles and fProject set, so it is reported only when execute runs.
	 */
	@Override
	public boolean isEnabled() {
		if (fEvaluationContext == null)
			return false;

		checkSelection();
		if (fFiles.isEmpty() || fProject == null)
			return false;

		getCmdFileExtensions();
		for (IFile file : fFiles)
			if (file instanceof IFolder || file instanceof IProject)
				return false;
		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The context carried by the event replaces the one stored by setEnabled, so the selection
		// is read as it is at run time.
		fEvaluationContext = (IEvaluationContext) event.getApplicationContext();
		// Check the current selection
		checkSelection();

		if (fErrorMessage != null) {
			popError();
			return null;
		}

		/* Store the list of duplicates */
		List<String> duplicates = new ArrayList<String>();
		/* store the list of already added TestFiles */
		List<String> addedTestFiles = new ArrayList<String>();
		/* Store the list of successfully added files */
		List<String> added = new ArrayList<String>();

		// The three lists stay empty when the selection yields no files or no project, and then
		// nothing is written or shown.
		if (fFiles != null && !fFiles.isEmpty() && fProject != null) {
			// Stays OK if an exception is thrown before the write, so the dialogs below still run
			// with whatever the lists gathered.
			int writeFileStatus = IStatus.OK;
			try {
				// verify the project has a DVT nature
				if (!fProject.hasNature("ro.evvono.vhdldt.VhdlNature")
						&& !fProject.hasNature("ro.evvono.edt.enature")
						&& !fProject.hasNature("ro.evvono.slndt.slnnature")
						&& !fProject.hasNature("ro.evvono.msdldt.msdlnature")
						&& !fProject.hasNature("ro.evvono.pssdt.pssnature")
						&& !fProject.hasNature("ro.evvono.vlogdt.VlogNature"))
					return null;

				/* Create the .dvt directory if it doesn't exist yet */
				File dotDvtDir = new File(fProject.getLocation().toFile(), ".dvt");
				// The configuration file is built inside .dvt, so the directory must exist before
				// the write.
				if (!dotDvtDir.exists())
					dotDvtDir.mkdir();

				/* Copy the list of build config file extensions */
				List<String> allCmdFileList = new ArrayList<String>(fCmdFileList);

				/* get the list of properties */

				List<BuildConfigProperty> allProperties = new ArrayList<BuildConfigProperty>();
				List<String> existingTopFiles = new ArrayList<String>();
				List<String> existingTestFiles = new ArrayList<String>();

				// May be null, and then no existing entries are known and every selected file
				// counts as new.
				List<BuildConfigProperty> activeBuildConfigCompactedCachedInfo = BuildConfigManager
						.getActiveBuildConfigCompactedCachedInfo(fProject);
				if (activeBuildConfigCompactedCachedInfo != null)
					allProperties.addAll(activeBuildConfigCompactedCachedInfo);

				for (BuildConfigProperty property : allProperties)
				{
					// PATH without the test-file attribute, or CMD_FILE_CALL, counts as a Top File;
					// PATH with the attribute counts as a Test File. Other kinds are ignored.
					if ((property.getKind() == BuildConfigProperty.PATH && !property
							.hasAttribute("ATTRIBUTE_TEST_FILE"))
							|| property.getKind() == BuildConfigProperty.CMD_FILE_CALL)
					{
						existingTopFiles.add(property.getValue());
					}
					else if (property.getKind() == BuildConfigProperty.PATH
							&& property.hasAttribute("ATTRIBUTE_TEST_FILE"))
					{
						existingTestFiles.add(property.getValue());
					}
				}

				/* Get the name of the current build configuration file */
				String activeBuildConfig = BuildConfigManager.getActiveBuildConfigName(fProject) + ".build";
				// Config name plus ".build", resolved under .dvt in the project's file-system
				// location.
				File activeBuildConfigFile = new File(fProject.getLocation().toFile(), ".dvt/" + activeBuildConfig);
				
				StringBuilder content = new StringBuilder();
				for (IFile file : fFiles) {
					String filePath = file.getLocation().toOSString();
					ParserPath parserPath = DVTFileUtils.getInstance().resource2parser(file);
					// A match on either the absolute OS location or the parser path counts, since
					// the stored property value is compared against both forms.
					if (existingTopFiles.contains(filePath) || existingTopFiles.contains(parserPath.path)) {
						duplicates.add(file.getProjectRelativePath().toOSString());
					} else if (existingTestFiles.contains(filePath) || existingTestFiles.contains(parserPath.path)) {
						addedTestFiles.add(file.getProjectRelativePath().toOSString());
					} 
					else {
						// Each directive begins with NEWLINE, so content is a run of
						// line-separated entries in selection order.
						String toAdd = getDirective(file, allCmdFileList);
						if (toAdd == null)
							continue;
						content.append(toAdd);
						added.add(toAdd);
					}
				}
				
				// Receives all new directives at once; if every file was a duplicate or test file,
				// content is empty.
				writeFileStatus = DVTFileUtils.getInstance().writeStringToFileWithCheckout(fProject, activeBuildConfigFile, content.toString());

				// A cancelled checkout is turned into OperationCanceledException, which the empty
				// catch below swallows. The non-OK status then makes the method return before any
				// dialog.
				if (writeFileStatus == IStatus.CANCEL) {
					throw new OperationCanceledException();
				} else if (writeFileStatus == IStatus.ERROR) {
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							"Checkout Error",
							"Unable to check out " + activeBuildConfigFile.getAbsolutePath());
				}

				IFolder dvtProjectSettingsFolder = fProject.getProject().getFolder(".dvt");
				// The file was written through java.io, so the workspace copy is refreshed to pick
				// up the change.
				dvtProjectSettingsFolder.getFile(activeBuildConfig).refreshLocal(IResource.DEPTH_ONE, null);

			}
			catch (OperationCanceledException ex){

			}
			catch (Exception e) {
				// Logged only; writeFileStatus keeps its last value, which decides whether the
				// dialogs below appear.
				DVTLogger.INSTANCE.logError(e);
			}
			if (writeFileStatus != IStatus.OK) {
				return null;
			}

			if (!duplicates.isEmpty())
				popDuplicates(duplicates);

			if (!addedTestFiles.isEmpty())
				popTestFiles(addedTestFiles);

			// A rebuild is offered only when at least one directive was produced.
			if (added.isEmpty()) {
				popNothingToAdd();
			} else {
				popTriggerRebuild();
				return null;
			}
		}
		
		return null;
	}

	/**
	 * On failure the previous list is kept.
	 */
	private void getCmdFileExtensions() {
		try {
			fCmdFileList = getExtensions("ro.evvono.dvt.DVTBuildConfigSource");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private List<String> getExtensions(String context) {
		// Queries the file extensions registered for the given content type id.
		String[] tmpArr = DVTFileUtils.getInstance().getExtensionsForContentType(context, false);
		if (tmpArr == null || tmpArr.length == 0) {
			return new ArrayList<String>();
		}
		// A fixed-size view of the array; callers only read or copy it.
		return Arrays.asList(tmpArr);
	}

	/**
	 * Example: if the list holds "f", a non-linked "src/top.f" gives NEWLINE + "-f src/top.f",
	 * while "src/a.sv" gives NEWLINE + "src/a.sv". Linked files are written with their absolute
	 * file-system location instead of the project-relative path.
	 */
	private String getDirective(IFile file, List<String> allCmdFileList) {
		String toAdd;
		IPath fileLocation = Path.fromOSString(file.toString());
		String fileExtension = fileLocation.getFileExtension();
		// files without an extension are never build config files
		if (fileExtension != null)
			fileExtension = fileExtension.toLowerCase();
		// The extension is lowercased first, so the list must hold lowercase entries to match.
		if(allCmdFileList.contains(fileExtension)) {
			String fileName = DVTFileUtils.getInstance().isLinked(file) ? getFileNameAbsolute(file) : getFileNameRelative(file);
			toAdd = "-f " + fileName;
		} else {
			toAdd = DVTFileUtils.getInstance().isLinked(file) ? getFileNameAbsolute(file) : getFileNameRelative(file);
		}
		return NEWLINE + toAdd;
	}
	
	private String getFileNameRelative(IFile file) {
		if (System.getProperty("os.name").startsWith("Windows")) {
			// On Windows the backslashes of the relative path become forward slashes, e.g.
			// "src\\a.sv" becomes "src/a.sv".
			return file.getProjectRelativePath().toOSString().replaceAll(Matcher.quoteReplacement("\\"), "/");
		}
		return file.getProjectRelativePath().toOSString();
	}
	
	private String getFileNameAbsolute(IFile file) {
		return file.getLocation().toOSString();
	}

	/**
	 * Error dialog listing paths that already exist as Test Files and were therefore not added.
	 */
	private void popTestFiles(final List<String> addedTestFiles) {
		MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Test File Added As Top File",
				null,
				"The following files you tried to add are already set as Test Files:",
				MessageDialog.ERROR,
				new String[] { "OK" }, 0) {
			@Override
			protected Control createCustomArea(Composite parent) {
				parent.setLayout(new GridLayout());

				org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.V_SCROLL);
				GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
				layoutData.heightHint = 100;
				list.setLayoutData(layoutData);

				// Fills the scrollable list, and the empty selection leaves no row highlighted.
				list.setItems(addedTestFiles.toArray(new String[addedTestFiles.size()]));
				list.setSelection(new String[] {});

				return parent;
			}
		};
		dialog.open();
	}

	/**
	 * Button index 0 is "Rebuild Now", the only choice that starts the builder.
	 */
	private void popTriggerRebuild() {
		MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Top Files Changed!",
				null,
				"You added a new Top File to your project. It is recommended to rebuild for refreshing dictionary, errors etc.",
				MessageDialog.INFORMATION,
				new String[] { "Rebuild Now", "Later" }, 0);
		int open = dialog.open();
		if (0 == open) {
			DVTBuildUtils.runInternalBuilder(fProject);
		}
	}

	private void popNothingToAdd() {
		new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Add Top Files Error",
				null,
				"There were no files eligible for new Top Files in the selection you made.",
				MessageDialog.INFORMATION,
				new String[] { "OK" }, 0).open();
	}

	/**
	 * Same list dialog as popTestFiles, but informational, for paths already present as Top Files.
	 */
	private void popDuplicates(List<String> duplicates) {
		MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Existing Top Files",
				null,
				"The following files you tried to add are already set as Top Files:",
				MessageDialog.INFORMATION,
				new String[] { "OK" }, 0) {
			@Override
			protected Control createCustomArea(Composite parent) {
				parent.setLayout(new GridLayout());

				org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.V_SCROLL);
				GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
				layoutData.heightHint = 100;
				list.setLayoutData(layoutData);

				list.setItems(duplicates.toArray(new String[duplicates.size()]));
				list.setSelection(new String[] {});

				return parent;
			}
		};
		dialog.open();
	}

	/**
	 * Shows the message set by checkSelection; execute calls it only when fErrorMessage is
	 * non-null.
	 */
	private void popError() {
		MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Add Top Files Error",
				null,
				fErrorMessage,
				MessageDialog.ERROR,
				new String[] { "OK" }, 0);
		dialog.open();
	}

	/**
	 * Public entry shared by isEnabled and execute; it always starts by clearing the previous
	 * result.
	 */
	public void checkSelection() {
		try {
			fFiles.clear();
			fProject = null;
			fErrorMessage = null;

			Object variable = fEvaluationContext.getVariable("activePartId");
			String partId = "";
			if (variable instanceof String)
				partId = (String) variable;

			// The editor's file is used when a part id is known and that part is neither of the
			// two navigator views. A missing or non-String part id leaves partId empty and falls
			// through to the selection.
			if(!partId.isEmpty() && !partId.equals("org.eclipse.ui.views.ResourceNavigator") && !partId.equals("org.eclipse.ui.navigator.ProjectExplorer")) {
				Object editorInput = fEvaluationContext.getVariable("activeEditorInput");
				if (editorInput instanceof FileEditorInput) {
					FileEditorInput activeEditorInput = (FileEditorInput) editorInput;
					if (activeEditorInput != null) {
						IFile file = activeEditorInput.getFile();
						fFiles.add(file);
						fProject = file.getProject();
						return;
					}
				}
			}
			
			
			// The selection comes from the plugin's selection manager, not from the evaluation
			// context.
			ISelection selection = DVTPlugin.getSelectionManager().getLastSelection();
			if (selection instanceof IStructuredSelection) {
				for (Object element : ((IStructuredSelection) selection).toArray()) {
					if (element instanceof IFile) {
						IFile file = (IFile) element;
						fFiles.add(file);
						if (fProject == null) {
							fProject = file.getProject();
						} else if (fProject != file.getProject()) {
							fErrorMessage = "You have to select files from a single project!";
							return;
						}
					} else {
						// Any element that is not an IFile ends the scan with an error.
						fErrorMessage = "You cannot add folders to Top Files!";
						return;
					}
				}
			} else {
				/* process single selection */
				IResource res = DVTPlugin.getSelectionManager().getLastSelectedResource();
				// if there is no last selected resource, then we return invalid selection
				if (res == null) {
					fErrorMessage = "Selection is not valid!";
					return;
				}
				// if there was a last selected file, use it
				if ((res instanceof IFile)) {
					IFile file = (IFile) res;
					fFiles.add(file);
					fProject = file.getProject();
				} else {
					// otherwise return invalid selection because we don't allow folders
					fErrorMessage = "You cannot add folders to topfiles!";
					return;
				}
			}
		} catch (Exception e) {
			// An exception leaves the fields as far as they were filled, and no error message is
			// set.
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
