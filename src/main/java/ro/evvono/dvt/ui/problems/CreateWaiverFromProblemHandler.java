/*
 * Runs the "create waiver from problem" command: it finds the clicked marker, refreshes the
 * waiver-file tree for the marker's project, shows CreateWaiverFromProblemDialog and passes its
 * data on to addNewWaiverFromDialogData. The overridden methods supply the workbench-specific
 * steps declared by CreateWaiverFromProblemHandlerCommon. These steps are resolving the chosen
 * location to an IFile, saving a dirty editor buffer, writing and refreshing the file, running the
 * edit-waivers command, and confirmation and error dialogs. fProject is set in execute and read
 * later by computeProjectWaiversFile and reapplyWaivers, so execute must run first.
 */
package ro.evvono.dvt.ui.problems;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.views.markers.MarkerItem;

import ro.evvono.dvt.model.compilewaivers.CompileWaiversConstants;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversUtil;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTFileUtils;

public class CreateWaiverFromProblemHandler extends CreateWaiverFromProblemHandlerCommon {

	/**
	 * Set on each execute call from the marker's resource and used by the later file lookup and
	 * reapply steps.
	 */
	private IProject fProject;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IMarker marker = computeMarker(event);
		if (marker == null) {
			return null;
		}

		fProject = marker.getResource().getProject();
		if (fProject == null)
			return null;

		// Refreshes the waiver tree before the dialog opens, because the dialog builds its file
		// list from the tree root.
		CompileWaiversUtil.getInstance().updateCompileWaiversTree(fProject);

		// Null when the dialog is cancelled or skipped in test mode, and passed on unchanged.
		Map<String, Object> dialogData = computeData(marker);
		addNewWaiverFromDialogData(dialogData, marker);
		return null;
	}

	private Map<String, Object> computeData(IMarker marker) {
		CreateWaiverFromProblemDialog waiverDialog = createDialog(marker);
		if (waiverDialog == null) {
			return null;
		}
		return waiverDialog.getDialogData();
	}

	private CreateWaiverFromProblemDialog createDialog(IMarker marker) {
		// In test mode the dialog is skipped unless the SWTBot suite is running, so no UI blocks
		// plain tests.
		if (TestHelper.isTestMode() && !TestHelper.isSWTBotSuite()) {
			return null;
		}

		CreateWaiverFromProblemDialog createWaiverDialog = new CreateWaiverFromProblemDialog(marker);
		// Pressing Cancel or closing the dialog returns null, and no dialog data reaches the
		// caller.
		if (createWaiverDialog.open() == IDialogConstants.CANCEL_ID) {
			return null;
		}
		return createWaiverDialog;
	}

	@Override
	protected IFile computeWaiversFile(Map<String, Object> dialogData) {
		String location = extractFileLocation(dialogData);
		if (location == null)
			return null;

		// Settings-managed files are checked before project files, so a location matching the user
		// or common settings file resolves into the DVT-Settings project.
		IFile waiversFile = computeSettingsManagedWaiversFile(location);
		if (waiversFile != null)
			return waiversFile;

		return computeProjectWaiversFile(location);
	}

	private String extractFileLocation(Map<String, Object> dialogData) {
		Object data = extractFileData(dialogData);
		if (data instanceof String)
			return (String) data;
		return null;
	}

	private Object extractFileData(Map<String, Object> dialogData) {
		// In test mode the location comes from the last selected file, ignoring any dialog data.
		if (TestHelper.isTestMode()) {
			return testGetData(); // coming from tests
		}

		if (dialogData == null) {
			return null;
		}

		return dialogData.get("location"); //$NON-NLS-1$
	}

	// called locally, only for tests
	private Object testGetData() {
		return CompileWaiversUtil.getInstance().getLastSelectedFile();
	}

	private IFile computeSettingsManagedWaiversFile(String location) {
		File userSettingsFile = DVTSFiles.WAIVERS.getUserFile(false);
		// A match with the user settings file maps to "user/waivers.xml" in the settings project.
		if (userSettingsFile != null && location.equals(userSettingsFile.getAbsolutePath())) {
			return getSettingsManagementFile("user"); //$NON-NLS-1$
		}

		// Common files are compared one by one, and the first path match maps to
		// "common/waivers.xml".
		List<File> commonSettingsFiles = DVTSFiles.WAIVERS.getCommonFiles(false);
		if (commonSettingsFiles == null)
			return null;
		for (File file : commonSettingsFiles) {
			if (file != null && location.equals(file.getAbsolutePath())) {
				return getSettingsManagementFile("common"); //$NON-NLS-1$
			}
		}
		return null;
	}

	private IFile computeProjectWaiversFile(String location) {
		IFile waiversFile = null;
		// The default project waivers file is resolved as a project-relative path. Any other
		// location is resolved through DVTFileUtils.
		if (location.equals(fProject.getLocation().toOSString() + System.getProperty("file.separator") //$NON-NLS-1$
				+ CompileWaiversConstants.XML_PROJECT_RELATIVE_PATH)) {
			waiversFile = fProject.getFile(CompileWaiversConstants.XML_PROJECT_RELATIVE_PATH);
		} else {
			// Waiver file was chosen in another location.
			waiversFile = DVTFileUtils.getInstance().getProjectFile(fProject, location);
		}
		return waiversFile;
	}

	private IFile getSettingsManagementFile(String folderPrefix) {
		// Returns a handle inside the "DVT-Settings" workspace project, for example "user" plus
		// the separator plus "waivers.xml".
		IProject dvtSettingsProject = ResourcesPlugin.getWorkspace().getRoot().getProject("DVT-Settings"); //$NON-NLS-1$
		return dvtSettingsProject.getFile(folderPrefix + System.getProperty("file.separator") + "waivers.xml"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected boolean saveWaiversFileIfDirty(IFile waiversFile) {
		ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
		ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(waiversFile.getFullPath(),
				LocationKind.IFILE);
		// No open buffer means the file is not being edited, so nothing needs saving.
		if (textFileBuffer == null)
			return true;

		if (!textFileBuffer.isDirty()) {
			return true;
		}

		// For a dirty buffer, the user is asked first, and declining returns false.
		boolean save = MessageDialog.open(MessageDialog.CONFIRM, DVTUiUtils.getActiveWorkbenchShell(),
				"Waivers File has Been Modified", //$NON-NLS-1$
				"The compile waivers file was modified and not saved: \n" + waiversFile.getLocation().toOSString() //$NON-NLS-1$
						+ "\nDo you want to save the file and apply the waiver?", //$NON-NLS-1$
				SWT.NONE);

		if (!save) {
			return false;
		}

		try {
			// Commits the buffer with overwrite set to true. If the commit fails, an error is
			// shown, the exception is logged and false is returned.
			textFileBuffer.commit(null, true);
			return true;
		} catch (CoreException e) {
			MessageDialog.open(MessageDialog.ERROR, DVTUiUtils.getActiveWorkbenchShell(), "Internal Error", //$NON-NLS-1$
					"An internal error has occurred when trying to save '" //$NON-NLS-1$
							+ waiversFile.getLocation().toOSString()
							+ "'", //$NON-NLS-1$
					SWT.NONE);
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	@Override
	protected void createDefaultWaiversFile(IFile waiversFile, boolean overwrite) {
		IWorkbenchWindow activeWorkbenchWindow = Utils.getActiveWorkbenchWindow();
		// Without an active workbench window, no command is run.
		if (activeWorkbenchWindow == null)
			return;
		IHandlerService handlerService = activeWorkbenchWindow.getService(IHandlerService.class);
		ICommandService commandService = activeWorkbenchWindow.getService(ICommandService.class);

		Map<String, String> parameters = new HashMap<>(2);
		// The command receives the workspace full path and the overwrite flag as strings, for
		// example "true".
		parameters.put("filePath", waiversFile.getFullPath().toOSString()); //$NON-NLS-1$
		parameters.put("overwrite", String.valueOf(overwrite)); //$NON-NLS-1$

		ParameterizedCommand editWaiversCommand = ParameterizedCommand.generateCommand(
				commandService.getCommand("org.eclipse.ui.views.problems.editDVTProblemWaivers"), parameters); //$NON-NLS-1$
		try {
			handlerService.executeCommand(editWaiversCommand, null);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private IMarker computeMarker(ExecutionEvent event) {
		// A marker passed directly as the SWT event's data takes precedence. Otherwise the first
		// selected MarkerItem from the evaluation context is used, and an empty or non-list
		// selection gives null.
		if (event.getTrigger() instanceof Event) {
			if (((Event) event.getTrigger()).data instanceof IMarker) {
				return (IMarker) ((Event) event.getTrigger()).data;
			}
		}

		Object defaultVar = ((IEvaluationContext) event.getApplicationContext()).getDefaultVariable();
		if (!(defaultVar instanceof List<?>)) {
			return null;
		}
		if (((List) defaultVar).isEmpty()) {
			return null;
		}
		Object markerItem = ((AbstractList) defaultVar).get(0);
		if (!(markerItem instanceof MarkerItem)) {
			return null;
		}
		return ((MarkerItem) markerItem).getMarker();
	}

	@Override
	protected void reapplyWaivers() {
		ReapplyWaiversHandler.reapplyWaivers(fProject);
	}

	@Override
	protected void showFileCreationError() {
		MessageDialog.open(MessageDialog.ERROR, DVTUiUtils.getActiveWorkbenchShell(), "Internal Error", //$NON-NLS-1$
				"An internal error has occurred when trying to create '" //$NON-NLS-1$
						+ CompileWaiversConstants.XML_PROJECT_RELATIVE_PATH
						+ "'", //$NON-NLS-1$
				SWT.NONE);
	}

	@Override
	protected String getMessageFromMarker(IMarker marker) throws Exception {
		return (String) marker.getAttribute(IMarker.MESSAGE);
	}

	@Override
	protected void writeAndRefreshWaiversFile(IFile waiversFile, String content) throws Exception {
		// Writes the content as UTF-8. FORCE writes even if the workspace is out of sync with the
		// file system, and KEEP_HISTORY keeps the old contents in local history.
		waiversFile.setContents(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)),
				IFile.KEEP_HISTORY | IFile.FORCE, null);
		waiversFile.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	@Override
	protected boolean openCorruptedWaiversFileDialog(IFile waiversFile) {
		MessageDialog dialog = new MessageDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Overwrite Waivers File", //$NON-NLS-1$
				null,
				"The compile waivers file is missing the end </waivers> tag:\n" //$NON-NLS-1$
						+ waiversFile.getLocation().toOSString() + "\nDo you want to overwrite the file?", //$NON-NLS-1$
				MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);

		// Yes is button index 0, which equals IDialogConstants.OK_ID, so Yes returns true and No
		// or closing returns false.
		if (dialog.open() == IDialogConstants.OK_ID) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean isTestMode() {
		return TestHelper.isTestMode();
	}

}
