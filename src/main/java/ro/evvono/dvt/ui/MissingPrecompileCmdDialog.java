/*
 * Warns that building a project's precompiled database was canceled because no build commands were
 * found. An extra area explains the directive to add and shows a link to the project's active
 * build configuration file. openWarning opens the dialog on the UI thread and waits for it to
 * close. When the file exists, the link opens it in an editor and closes the dialog.
 */
package ro.evvono.dvt.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTStringUtil;

public class MissingPrecompileCmdDialog extends MessageDialog {

	/**
	 * Project whose active build configuration file the link points to.
	 */
	private IProject project;

	private MissingPrecompileCmdDialog(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex, IProject project) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
		this.project = project;
	}

	public static void openWarning(final IProject currentProject) {
		// In test mode the dialog is not shown unless the SWTBot suite is running.
		if (TestHelper.isTestMode() && !TestHelper.isSWTBotSuite()) {
			return;
		}
		// syncExec makes a caller on a background thread wait until the user closes the dialog.
		PlatformUI
				.getWorkbench()
				.getDisplay()
				.syncExec(
						() -> {
							Shell shell = PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getShell();

							MessageDialog dialog = new MissingPrecompileCmdDialog(
									shell,
									"Build precompiled database canceled for '"
											+ currentProject.getName() + "'!",
									null,
									"Build precompiled database commands not found!",
									MessageDialog.WARNING,
									new String[] { IDialogConstants.OK_LABEL },
									0, currentProject);
							dialog.open();
						});
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		return createLinks(parent);
	}

	/**
	 * Creates the explanatory text and the link to the active build configuration file
	 */
	private Control createLinks(Composite parent) {
		// The path is .dvt/<active configuration name>.build inside the project.
		final IFile currentBuildConfigFile = project
				.getFile(".dvt/"
						+ BuildConfigManager.getActiveBuildConfigName(project)
						+ ".build");
		try {
			// DEPTH_ZERO refreshes only this file, so the exists check below reflects the file system
			// rather than a stale workspace state.
			currentBuildConfigFile.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException e1) {
			// A failed refresh is only logged; the dialog still opens, and exists() below then
			// reports the last known workspace state.
			DVTLogger.INSTANCE.logError(e1);
		}

		Composite wrapper = new Composite(parent, SWT.NONE);
		wrapper.setLayout(new FillLayout(SWT.VERTICAL));

		Text text = new Text(wrapper, SWT.MULTI | SWT.READ_ONLY);
		Link propertyPageLink = new Link(wrapper, SWT.NONE);

		String textMessage = "You can rebuild the precompiled databases by adding the following directive +dvt_"
				+ "precompiled_db_build_cmd=\"<external precompile database command>\" in ";

		StringBuilder sb = DVTStringUtil.textWrap2(100, textMessage);

		text.setText(sb.toString());
		// The anchor has an empty href; clicks are handled only by the selection listener added
		// below.
		propertyPageLink.setText("<a href=\"\">"
				+ currentBuildConfigFile.getProjectRelativePath()
				+ "</a> for each invocation you want to rebuild.");

		DVTUiUtils.setPlatformLinkColor(propertyPageLink);

		text.setEditable(false);
		DVTColorUtil.INSTANCE.setBackground(text,
				DVTColorUtil.INSTANCE.getBackground(parent), true);
		propertyPageLink.setToolTipText("Open "
				+ currentBuildConfigFile.getProjectRelativePath() + " file");
		// Without the file, the link text still shows but clicking it does nothing.
		if (currentBuildConfigFile.exists()) {
			propertyPageLink.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The editor is opened through asyncExec, so it runs after this handler has
					// closed the modal dialog.
					PlatformUI
							.getWorkbench()
							.getDisplay()
							.asyncExec(
									() -> {
										try {
											IDE.openEditor(Utils
													.getActiveWorkbenchWindow()
													.getActivePage(),
													currentBuildConfigFile);
										} catch (PartInitException e1) {
											DVTLogger.INSTANCE.logError(e1);
										}
									});
					MissingPrecompileCmdDialog.this.close();
				}
			});

		}

		// Only the link is returned as the custom area, while the wrapper holding both controls is
		// what sits in the parent.
		return propertyPageLink;
	}

}
