/*
 * Wizard page that collects the path of an XML preferences file for the Specador Preview. It
 * builds a text field, pre-filled from the project's stored choice or a default file, plus four
 * buttons that can change it: a command that creates new preferences, the same command used to
 * edit the current file, a file-system browser and a workspace browser. Each text change runs
 * validatePreferencesFilePath, which sets the error message and page completion and enables Edit
 * Preferences only when the page is complete. It also records the accepted path, which the wizard
 * reads back through getPathToPreferencesFile on finish.
 */
package ro.evvono.dvt.wizards.specador;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.wizards.AbstractWizardPage;

/**
 * Page to collect the preference file for the Specador Preview.
 */
public class SpecadorPreviewPreferenceWizardContent extends AbstractWizardPage
		implements SpecadorModel.IProjectChangeListener {
	/**
	 * Project whose preference store and location supply the default file; it is set once in the
	 * constructor.
	 */
	private final IProject project;

	public SpecadorPreviewPreferenceWizardContent(String pageName, IProject project) {
		super(pageName);
		setTitle("Specador Preview");
		setDescription("Specify preference file to use for Specador Preview.");
		this.project = project;
	}

	/**
	 * Information decoration from the shared registry, shown beside the path field as a hint.
	 */
	FieldDecoration infoField = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);

	@Override
	/**
	 * This is the main layout for the preference page. It is comprised of a
	 * composite with a single group. A group is a Composite, but we are
	 * emphasizing the logical grouping of the UI elements rather than using a
	 * container that gives up space for a title and border.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout compositeLayout = new GridLayout(1, false);
		GridData gridData;
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Size hints for the page content in pixels: 680 wide and 100 high.
		gridData.widthHint = 680;
		gridData.heightHint = 100;
		
		composite.setLayout(compositeLayout);
		composite.setLayoutData(gridData);

		// create first group, preferences file
		createPreferenceFileDialog(composite);

		// Apply the layout to the parent composite.
		composite.pack();
		parent.setLayout(compositeLayout);

		// Give the page a reference to the top control of this wizard.
		setControl(composite);

		// Apply the dialog font to the page.
		Dialog.applyDialogFont(composite);

		// Do this after completely initializing the page.
		parent.layout();
	}

	/**
	 * Kept as a field so validatePreferencesFilePath can enable or disable the button; it stays
	 * null until createPreferenceFileDialog assigns it.
	 */
	private Button editPreferencesButton;

	/**
	 * This will allow the user to select the path to the preference file used
	 * for the Specador Preview generation.
	 * 
	 * @param composite
	 */
	private void createPreferenceFileDialog(Composite composite) {
		Composite group = new Composite(composite, SWT.NONE);
		GridData gridData;
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 1;
		gridData = new GridData(GridData.FILL_BOTH);
		group.setLayout(groupLayout);
		group.setLayoutData(gridData);

		// create() composite
		Composite createContent = new Composite(group, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		createContent.setLayout(layout);
		createContent.setLayoutData(gridData);

		// Create-- label
		CLabel label = new CLabel(createContent, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Preference file:");

		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_PREFERENCE_FILE));

		// create -- composite for text field and decoration
		Composite textComposite = new Composite(createContent, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginLeft = 5;
		layout.marginHeight = 0;
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		textComposite.setLayout(layout);
		textComposite.setLayoutData(gridData);

		// create --text field
		final Text preferenceFileField = new Text(textComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		preferenceFileField.setLayoutData(gridData);

		// Validation runs on the trimmed text for every change, including changes made by the
		// buttons below through setText.
		preferenceFileField.addModifyListener(e -> validatePreferencesFilePath(preferenceFileField.getText().trim()));

		// trying to set a default preferences file
		ScopedPreferenceStore projectPrefs = new ScopedPreferenceStore(new ProjectScope(project), "ro.evvono.dvt");
		// The project-scoped value written by the wizard on finish is reused only if it still
		// exists on disk.
		String lastUsedPrefFile = projectPrefs.getString("specadorPreferenceFile");
		lastUsedPrefFile = new File(lastUsedPrefFile).exists() ? lastUsedPrefFile : "";

		// if the last used preference file does not exist, try to set one as default
		if (lastUsedPrefFile.isEmpty()) {
			// default location for generated preferences file is $PROJECT/.dvt/specador_preferences.xml
			File defaultPreferencesFile = project.getLocation().append(".dvt").append("specador_preferences.xml").toFile();
			// Falls back to the default file when it exists, and otherwise to an empty field,
			// which validation then reports as an error.
			lastUsedPrefFile = defaultPreferencesFile.exists() ? defaultPreferencesFile.getAbsolutePath() : "";
		}

		// This setText fires the modify listener before the Edit button exists, which is why
		// validation checks editPreferencesButton for null.
		preferenceFileField.setText(lastUsedPrefFile);
		ControlDecoration decoration = new ControlDecoration(preferenceFileField, SWT.LEFT | SWT.TOP);
		decoration.setImage(infoField.getImage());
		decoration.setDescriptionText("Provide a preferences file for the preview");

		Composite buttonGroup = new Composite(group, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		layout = new GridLayout();
		layout.numColumns = 4;
		layout.marginHeight = 0;
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		buttonGroup.setLayout(layout);
		buttonGroup.setLayoutData(gridData);

		// create -- New preferences...
		Button newPreferencesButton = createPushButton(buttonGroup, "New Preferences", 8);//$NON-NLS-1$
		newPreferencesButton.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_NEW_PREFERENCE_FILE));
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		newPreferencesButton.setLayoutData(gridData);
		newPreferencesButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					ICommandService commandService = PlatformUI.getWorkbench()
							.getService(ICommandService.class);
					Command command = commandService
							.getCommand("ro.evvono.dvt.wizards.htmldoc.HtmlDocWizardHandler");

					// The command's result is cast to a pair of a dialog return code and the path
					// of the file it produced.
					@SuppressWarnings("unchecked")
					DVTPair<Integer, String> wizardReturnValues = (DVTPair<Integer, String>) command
							.executeWithChecks(new ExecutionEvent());

					if (wizardReturnValues == null) {
						return;
					}

					int wizardReturnCode = wizardReturnValues.getKey();
					String newPreferenceFilePath = wizardReturnValues.getValue();

					// A cancelled dialog or a missing path leaves the field unchanged; for
					// example, a pair with code Window.CANCEL is ignored even if it carries a
					// path.
					if (wizardReturnCode == Window.CANCEL || newPreferenceFilePath == null) {
						return;
					}

					// Setting the text triggers validation, so the new file is checked like a
					// typed path.
					preferenceFileField.setText(newPreferenceFilePath);

				} catch (Exception ex) {
					DVTLogger.INSTANCE.logError(ex);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});

		// create -- Edit preferences...
		Button editPreferencesButton = createPushButton(buttonGroup, "Edit Preferences", 8);//$NON-NLS-1$
		editPreferencesButton.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_PREFERENCE_FILE));
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		editPreferencesButton.setLayoutData(gridData);
		editPreferencesButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					ICommandService commandService = PlatformUI.getWorkbench()
							.getService(ICommandService.class);

					Command command = commandService
							.getCommand("ro.evvono.dvt.wizards.htmldoc.HtmlDocWizardHandler");
					Map<String, String> parameters = new HashMap<String, String>();
					// Passes the last accepted path, not the raw field text; the button is enabled
					// only while the page is complete, so the two normally agree.
					parameters.put("preferencesFile", preferencesFilePath);
					ExecutionEvent event = new ExecutionEvent(command, parameters, editPreferencesButton, null);

					command.executeWithChecks(event);
				} catch (Exception ex) {
					DVTLogger.INSTANCE.logError(ex);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});
		// The local button is published to the field only after its listener is attached, so
		// validation can toggle it from here on.
		this.editPreferencesButton = editPreferencesButton;

		// create -- File System...
		Button browseButton = createPushButton(buttonGroup, "Browse File System...", 8);//$NON-NLS-1$
		browseButton.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_BROWSE));
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		browseButton.setLayoutData(gridData);

		browseButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				String xmlPath = DVTFileUtils.getInstance().getLastDirectory();
				// When the remembered directory is the user's home, browsing starts in the project
				// location instead.
				if (xmlPath.equals(System.getProperty("user.home"))) {//$NON-NLS-1$
					xmlPath = getModel().getProject().getLocation().toOSString();
				}
				dialog.setFilterPath(xmlPath);
				String path = dialog.open();
				if (path == null || path.length() == 0) {
					return;
				}

				// The chosen path becomes the field text, which runs validation, and is remembered
				// as the last directory for later browsing.
				preferenceFileField.setText(path);
				DVTFileUtils.getInstance().setLastDirectory(path);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});

		// create -- Workspace...
		Button browseWorkspaceButton = createPushButton(buttonGroup, "Browse Workspace...", 8);//$NON-NLS-1$
		browseWorkspaceButton.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_BROWSE));
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		browseWorkspaceButton.setLayoutData(gridData);

		browseWorkspaceButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog shows the whole workspace tree, allows a single selection and enables
				// OK only for .xml files.
				final FileTreeSelectionDialog dialog = new FileTreeSelectionDialog(getShell(),
						new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
				dialog.setTitle("Workspace search");//$NON-NLS-1$
				String xmlPath = DVTFileUtils.getInstance().getLastDirectory();
				if (xmlPath.equals(System.getProperty("user.home"))) {//$NON-NLS-1$
					xmlPath = getModel().getProject().getLocation().toOSString();
				}

				dialog.open();
				Object[] result = dialog.getResult();
				// A null result means the dialog was cancelled; only the first element is used,
				// and it must be a file.
				if (result == null || !(result[0] instanceof IFile)) {
					return;
				}

				IFile file = (IFile) result[0];
				String path = file.getLocation().toOSString();
				if (path == null || path.length() == 0) {
					return;
				}

				preferenceFileField.setText(path);
				DVTFileUtils.getInstance().setLastDirectory(path);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});

		// Apply the layout to the parent composite.
		createContent.pack();

		// Give the page a reference to the top control of this wizard.
		setControl(composite);

		composite.setLayout(groupLayout);
		composite.layout();

		// Runs validation once more now that the Edit button exists, so its enabled state matches
		// the pre-filled path.
		validatePreferencesFilePath(preferenceFileField.getText());
	}

	private void validatePreferencesFilePath(String preferencesFilePath) {
		if (preferencesFilePath.isEmpty()) {
			setErrorMessage("Preferences file path is empty!");//$NON-NLS-1$
			setPageComplete(false);
		} else {
			File preferencesFile = new File(preferencesFilePath);
			// A relative path is resolved against the project location taken from the wizard's
			// model; for example, ".dvt/specador_preferences.xml" is checked under the project
			// folder.
			if (!preferencesFile.isAbsolute()) {
				preferencesFile = new File(getModel().getProject().getLocation().toOSString(), preferencesFilePath);
			}
			if (preferencesFile == null || !preferencesFile.exists()) {
				setErrorMessage("Preferences file path does not point to an existing file!");//$NON-NLS-1$
				setPageComplete(false);
			} else if (!preferencesFilePath.endsWith(".xml")) {
				setErrorMessage("Preferences file is not an Extensible Markup Language file!");//$NON-NLS-1$
				setPageComplete(false);
			} else {
				setErrorMessage(null);
				setPageComplete(true);
				// The stored path is the text as given, not the resolved one, and it is updated
				// only on success, so an invalid entry leaves the previous valid path in place.
				this.preferencesFilePath = preferencesFilePath;
			}
		}
		// Null during the first validation, which is fired while the field is being pre-filled.
		if(editPreferencesButton != null) {
			editPreferencesButton.setEnabled(isPageComplete());
		}
	}

	private SpecadorModel getModel() {
		IWizard wizard = getWizard();
		// Requires the page to belong to a SpecadorPreviewPreferenceWizard; any other wizard makes
		// this cast fail.
		return ((SpecadorPreviewPreferenceWizard) wizard).getModel();
	}

	@Override
	public void projectChanged(IProject project) {
		// empty
	}

	/**
	 * Last path accepted by validation; it stays null until some input passes every check.
	 */
	private String preferencesFilePath;

	/**
	 * This method will return the path to the preference file used for 
	 * Specador Preview tool.
	 */
	public String getPathToPreferencesFile() {
		return preferencesFilePath;
	}

	/**
	 * Workspace picker rooted at the workspace root with single selection.
	 */
	private static class FileTreeSelectionDialog extends ElementTreeSelectionDialog {

		public FileTreeSelectionDialog(Shell parent, ILabelProvider labelProvider,
				ITreeContentProvider contentProvider) {
			super(parent, labelProvider, contentProvider);
			setInput(ResourcesPlugin.getWorkspace().getRoot());
			setAllowMultiple(false);
		}

		@Override
		protected void updateOKStatus() {
			super.updateOKStatus();

			Button okButton = getButton(IDialogConstants.OK_ID);
			if (okButton != null) {
				IStructuredSelection sel = (IStructuredSelection) getTreeViewer().getSelection();
				// After the default status update, a selected file enables OK only when its
				// extension is exactly "xml"; selections that are not files keep the state set by
				// the superclass.
				boolean selectFile = sel.getFirstElement() instanceof IFile;
				if (selectFile) {
					IFile file = (IFile) sel.getFirstElement();
					okButton.setEnabled("xml".equals(file.getFileExtension()));//$NON-NLS-1$
				}
			}
		}
	}
}
