package ro.evvono.dvt.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Placeholder editor shown for files over a size threshold. It displays the file size, a link to
 * the threshold preference page and an Open Anyway button. init records the input and resolves the
 * editor that would normally open it, starting from the IDE default and passing it through
 * DVTEditorAssociationOverride. The button opens that editor on the same input and closes this
 * one. setFocus does the same by itself once the file is no longer judged large, e.g. after the
 * threshold is raised.
 */
public class LargeFileEditor extends EditorPart {

	public static final String ID = "ro.evvono.dvt.ui.editor.LargeFileEditor";

	private static final String PREFERENCE_PAGE_ID = "ro.evvono.dvt.EditorsPreferencePage";

	private Composite controlParent;
	private Button openAnyway;

	private IEditorDescriptor largeFileEditor;
	private IEditorInput largeFileInput;

	public LargeFileEditor() {
	}

	/**
	 * Nothing here is editable, so saving does nothing and isDirty stays false, and closing this
	 * part never prompts.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());

		largeFileInput = input;

		// Casting to FileEditorInput means only workspace file inputs work; any other input type
		// raises ClassCastException during init.
		IEditorDescriptor defaultEditor = IDE.getEditorDescriptor(((FileEditorInput) input).getFile().getName());
		largeFileEditor = DVTEditorAssociationOverride.getEditorDescriptor(((FileEditorInput) input).getFile(), defaultEditor);
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		// Vertical GridLayout of a top spacer, the message container and two bottom spacers. All
		// four grab extra height, so the message sits above the middle.
		controlParent = new Composite(parent, SWT.NONE);
		controlParent.setLayout(new GridLayout());
		DVTUiUtils.setPlatformEditorColors(controlParent);

		// Add upper space
		Label topSpacer = new Label(controlParent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(topSpacer);
		
		// Create a container of the file too big details
		Composite fileToBigContainer = new Composite(controlParent, SWT.NONE);
		fileToBigContainer.setLayout(new GridLayout());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).grab(true, true).applyTo(fileToBigContainer);

		// Add bottom space
		Label bottomSpacer = new Label(controlParent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(bottomSpacer);
		Label bottomSpacer2 = new Label(controlParent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(bottomSpacer2);
		
		// Add title
		Label titleLine = new Label(fileToBigContainer, SWT.NONE);
		titleLine.setText("You are opening a large file");
		titleLine.setFont(DVTUiUtils.getDoubleFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(titleLine);

		// Create Text
		IFile file = getEditorInput().getAdapter(IFile.class);
		Link infoLine = new Link(fileToBigContainer, SWT.NONE);
		infoLine.setText(String
				.format("\nThe file you are trying to open is %.2f MB (<a href=\"configure\">configure threshold</a>).\n"
						+ "Opening large files may lead to excessive memory consumption and slowdowns.\n",
						DVTFileUtils.computeFileSizeMB(file.getLocationURI())));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(infoLine);
		// Any selection on the link opens the preference dialog; the href value is not checked.
		infoLine.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil.createPreferenceDialogOn(DVTUiUtils.getActiveWorkbenchShell(), PREFERENCE_PAGE_ID, null, null)
						.open();
			}
		});
		
		// Create button
		openAnyway = new Button(fileToBigContainer, SWT.NONE);
		openAnyway.setText("Open Anyway");
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, true).applyTo(openAnyway);
		openAnyway.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

					// The clicked button lives in this placeholder, which is the active part here;
					// if there is no active part, nothing happens.
					IEditorReference previous = (IEditorReference) activePage.getActivePartReference();
					if (previous == null)
						return;

					// MATCH_NONE forces a new editor to open. Otherwise the page would reactivate
					// this placeholder, which already holds the same input. Only after the new
					// editor is open is the previous one closed, without saving.
					activePage.openEditor(largeFileInput, largeFileEditor.getId(), true, IWorkbenchPage.MATCH_NONE);
					activePage.closeEditor(previous.getEditor(false), false);
				} catch (CoreException e1) {
					DVTLogger.INSTANCE.logError(e1);
				}
			}
		});
		
		controlParent.setFocus();
	}

	@Override
	public void setFocus() {
		try {
			IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench == null)
				return;

			IWorkbenchPage activePage = workbench.getActiveWorkbenchWindow().getActivePage();
			if (activePage == null)
				return;
			IEditorInput input = getEditorInput();
			if (input == null)
				return;

			IFile adapter = input.getAdapter(IFile.class);
			if (adapter == null)
				return;

			// If the file is still large, the placeholder stays.
			if (DVTFileUtils.isLargeFile(adapter.getLocationURI()))
				return;

			// close the current editor and open the old one
			activePage.closeEditor(this, false);

			// open the editor
			IEditorDescriptor defaultEditor = IDE.getEditorDescriptor(((FileEditorInput) getEditorInput()).getFile().getName());
			IEditorDescriptor overrideEditor = DVTEditorAssociationOverride.getEditorDescriptor(
					((FileEditorInput) input).getFile(), defaultEditor);

			// Opens the resolved editor in place of the closed placeholder; a PartInitException is
			// logged.
			activePage.openEditor(input, overrideEditor.getId());
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
