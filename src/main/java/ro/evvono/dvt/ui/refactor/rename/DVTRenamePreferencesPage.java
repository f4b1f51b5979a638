package ro.evvono.dvt.ui.refactor.rename;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * This class provides the UI wizard page for rename refactoring operation
 *
 **/
public class DVTRenamePreferencesPage extends UserInputWizardPage {

	/*
	 * Rename refactor info
	 */
	private DVTRenameRefactorInfo fRenameRefactorInfo;

	/* The widget that serves for receiving from user the String to replace
	 * every matched string with.
	 */
	private Text fReplaceText;

	/*
	 * Family object for jobs
	 */
	private Object FAMILY_RENAME;
	/**
	 * Only one check job exists per page. It is cancelled and rescheduled on every keystroke, so
	 * only the latest text is checked.
	 */
	private RenameCheckJob fRenameCheckJob;

	private static final String SWITCH_TO_RENAME_ACROSS_HIERARCHY_BUTTON_TEXT = "Rename across the Design Hierarchy...";
	private String fTextToFillInTextBox;
	private DVTEditor fDvtEditor;

	public DVTRenamePreferencesPage(String name, DVTRenameRefactorInfo refactorInfo, String fillIn,
			DVTEditor dvtEditor) {
		super(name);
		this.fRenameRefactorInfo = refactorInfo;
		// Each page gets its own family object, so belongsTo matches only this page's job.
		FAMILY_RENAME = new Object();
		fRenameCheckJob = new RenameCheckJob();
		fTextToFillInTextBox = fillIn;
		fDvtEditor = dvtEditor;
	}

	public DVTRenamePreferencesPage(String name, DVTRenameRefactorInfo refactorInfo, DVTEditor dvtEditor) {
		this(name, refactorInfo, null, dvtEditor);
	}

	/**
	 * Checks the new name: VLOG names must be valid identifiers, otherwise the refactoring delegate decides.
	 * @return the found status
	 */
	protected IStatus checkNewName() {
		// only valid identifiers are usually allowed
		if (!RfReferencesUtils.isValidIndentifierName(fRenameRefactorInfo.getNewName().trim())
				&& (fRenameRefactorInfo.getElement().getLanguageKind() == LanguageKind.VLOG)) {
			// The format call inserts an empty string, so the message reads "New name is not ...".
			return new Status(IStatus.WARNING, "ro.evvono.dvt",
					MessageFormat.format("New name{0} is not a valid identifier, prefix with '\\' to escape it.", ""));
		} else {
			if (!(getRefactoring() instanceof DVTRenameRefactoring)) {
				return new Status(IStatus.ERROR, "ro.evvono.dvt", "Unexpected error: unknown refactoring");
			}
			// getProcessor is called without a null check, so a refactoring with no processor
			// would throw here. The run method catches this and logs it.
			if (!(((DVTRenameRefactoring) getRefactoring()).getProcessor().getDelegate() != null)) {
				return new Status(IStatus.ERROR, "ro.evvono.dvt", "Unexpected error: null refactoring delegate");
			}
			return ((DVTRenameRefactoring) getRefactoring()).getProcessor().getDelegate().checkNewName();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {

		// create a big container wrapper - this will finally be set as the control for this page
		Composite composite = new Composite(parent, SWT.NONE);
		
		composite.setLayout(
				new GridLayout());
		
		// create the main container with a 2 column layout
		Composite mainComposite = new Composite(composite, SWT.NONE);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
				false));
		mainComposite.setLayout(new GridLayout(2, false));

		//Create refactor description text (rename foo to baz)
		fillInRenameStartingPointLabel(mainComposite);
		// create label & new name text field
		Label replaceLabel = new Label(mainComposite, SWT.NONE);
		replaceLabel.setText("New name: "); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(replaceLabel);

		fReplaceText = new Text(mainComposite, SWT.BORDER);
		// An explicit fill-in text, including "", overrides the old name. Only null falls back to
		// the old name.
		fReplaceText.setText(fTextToFillInTextBox == null ? fRenameRefactorInfo.getOldName() : fTextToFillInTextBox);

		// stretch horizontally
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fReplaceText);

		//Select all the content
		fReplaceText.selectAll();
		fReplaceText.setFocus();
		fReplaceText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateAndValidate();
			}
		});

		//Fill in with other interesting buttons
		fillInWithOtherButtons(composite);

		setControl(composite);
		// This runs once at the end so that the starting text is validated before the user types
		// anything.
		updateAndValidate();
	}

	public void fillInRenameStartingPointLabel(Composite mainComposite) {
		//Create refactor description text (rename foo to baz)
		Label oldNameLabel = new Label(mainComposite, SWT.NONE);
		GridData oldNameLabelGD = new GridData(SWT.FILL, SWT.TOP, true,
				true);
		oldNameLabelGD.horizontalSpan = 2;
		oldNameLabel.setLayoutData(oldNameLabelGD);
		oldNameLabel.setText(getRenamedElementSignature());
	}

	/*
	 * @return initial rename text message
	 */
	protected String getRenamedElementSignature() {
		return "Rename " + fRenameRefactorInfo.getRefactorElementLabel();
	}

	/*
	 * Sets an error message.
	 */
	private void setError(String error) {
		// Skips the update when the error is unchanged, so equal messages do not reset page
		// completeness again.
		if (error == null) {
			if (getErrorMessage() == null) {
				return;
			}
		} else {
			if (error.equals(getErrorMessage())) {
				return;
			}
		}

		setErrorMessage(error);
		setPageComplete(error == null);
	}

	/**
	 * Hook that is called on quick name check fail.
	 */
	protected void onQuickNameCheckFail() {}

	/**
	 * This hook is called when the rename check job starts running.
	 */
	protected void onJobStart() {}

	/*
	 * Stores the new name, runs the quick checks on it and schedules the full name check.
	 */
	protected void updateAndValidate() {
		// Cancel any pending name check
		fRenameCheckJob.cancel();
		String what = fReplaceText.getText();
		// The trimmed name is stored at once, before any check, so the refactoring info always
		// holds the latest text even if it is invalid.
		fRenameRefactorInfo.setNewName(what.trim());
		RenameAcrossHierarchyInfo renameADHInfo = fRenameRefactorInfo.getRenameADHInfo();
		if (renameADHInfo != null && renameADHInfo.getDiagramPreview() != null) {
			renameADHInfo.getDiagramPreview().setNewName(what.trim());
		}

		// The page stays incomplete until the check job marks it complete, or until the quick
		// checks stop it.
		setPageComplete(false);

		// Name empty?
		if (what.trim().length() == 0) {
			setError("You must provide a new name.");
			onQuickNameCheckFail();
			return;
		}

		// Check if name is unchanged (if rename across hierarchy feature is not enabled)
		if (!isRenameAcrossEnabled() && what.trim().equals(fRenameRefactorInfo.getOldName())) {
			setMessage("New name is the same as old name.", WizardPage.INFORMATION);
			setPageComplete(false);
			onQuickNameCheckFail();
			return;
		}

		// Schedule job that checks the validity of the new name
		fRenameCheckJob.schedule(300);

		// Clear previous error message (job will display one if there's one)
		setError(null);
		setMessage(null);

		// Each later warning replaces the earlier message, so only the last one is shown, but any
		// of them forces the preview.
		if (fRenameRefactorInfo.hasPotentialMatches()) {
			setMessage("Found potential matches. It is mandatory to preview the changes.",
					IMessageProvider.WARNING);
			((RefactoringWizard) getWizard()).setForcePreviewReview(true);
		}

		if (fRenameRefactorInfo.hasElaborationMatches()) {
			setMessage("Found post-config matches. It is mandatory to preview the changes.",
					IMessageProvider.WARNING);
			((RefactoringWizard) getWizard()).setForcePreviewReview(true);
		}

		if (fRenameRefactorInfo.hasHitsInsideMacroCalls()) {
			setMessage("Found matches inside macro calls. It is mandatory to preview the changes.",
					IMessageProvider.WARNING);
			((RefactoringWizard) getWizard()).setForcePreviewReview(true);
		}
	}

	/**
	 * Asynchronous job that checks the validity of the new name
	 */
	class RenameCheckJob extends Job {

		public RenameCheckJob() {
			super("RenameCheckJob"); //$NON-NLS-1$
			// As a system job, it is hidden from the progress views.
			setSystem(true);
		}

		@Override
		public boolean belongsTo(Object family) {
			if (family == FAMILY_RENAME) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			try {

				// Start, pre-checks perform
				onJobStart();

				// Check for existing error or warning on UI thread (message & type)
				AtomicBoolean shouldExit = new AtomicBoolean();
				// Page messages are read on the UI thread. An existing error leaves the page
				// incomplete. An existing warning, such as the forced-preview notices, completes
				// the page and skips the name check.
				Display.getDefault().syncExec(() -> {
					if (DVTRenamePreferencesPage.this.getErrorMessage() != null) {

						// There already are error messages
						shouldExit.set(true);
					} else if (DVTRenamePreferencesPage.this.getMessage() != null && DVTRenamePreferencesPage.this
							.getMessageType() == WizardPage.WARNING) {

						// There already are warning messages
						DVTRenamePreferencesPage.this.setPageComplete(true);
						shouldExit.set(true);
					}
				});
				if (shouldExit.get()) {
					return Status.OK_STATUS;
				}

				{
					// The name check runs on the job thread. Only its result is applied through
					// syncExec, because widgets may be touched only on the UI thread.
					final IStatus newNameStatus = checkNewName();

					Display.getDefault().syncExec(() -> {
						// a newer keystroke cancelled this check, so its result is stale
						if (monitor.isCanceled()) {
							return;
						}
						// a name that is not OK forces the preview of the changes
						boolean newNameIsOk = newNameStatus.isOK();
						if (!newNameIsOk) {
							setMessage(newNameStatus.getMessage() + " It is mandatory to preview the changes.",
									WizardPage.WARNING);
						}
						((RefactoringWizard) getWizard()).setForcePreviewReview(newNameIsOk ==
								false);

						// the page is complete whether or not the new name is OK
						setPageComplete(true);
					});

				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			return Status.OK_STATUS;
		}
	}

	/**
	 * Adds the link that switches to rename across the design hierarchy, if the element is a port or signal
	 * that has port connections.
	 *
	 * @param parentComposite the composite to add the link to
	 */
	public void fillInWithOtherButtons(Composite parentComposite) {
		//Only ports or signals can be renamed across the hierarchy
		if (RfSearchUtils.getPortOrSignalEnum(fRenameRefactorInfo.getElement(),
				fRenameRefactorInfo.getProject()).matches() == false) {
			return;
		}
		//hide button if RADH shall not be needed [no port connections]
		if (RfSearchUtils.hasPortConnections(fRenameRefactorInfo.getElement(),
				fRenameRefactorInfo.getProject()) == false) {
			return;
		}

		Link link;
		link = new Link(parentComposite, SWT.NONE);

		//Fill in supplied button text to renderer
		link.setText("<a>" + SWITCH_TO_RENAME_ACROSS_HIERARCHY_BUTTON_TEXT + "</a>");

		//Use the platform link color
		DVTUiUtils.setPlatformLinkColor(link);

		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				switchToRenameAcrossHierarchy();
			}
		});
	}

	/**
	 * Closes rename window and launches the Rename across hierarchy wizard.
	 */
	private void switchToRenameAcrossHierarchy() {
		// Store current text
		String textBoxContent = fReplaceText.getText();
		//0. Close current rename window
		RfGUIReferencesUtils.closeRenameWizard(this);
		//1. Cancel any active RADH session
		if (!RfGUIReferencesUtils.checkAndCancelActiveRADHSession()) {
			// If the active session is not cancelled, the switch stops here, after the current
			// wizard is already closed.
			return;
		}
		//Prepare removal of previous matches [since this will trigger a hierarchy search]
		fRenameRefactorInfo.resetMatches();
		//2. Open the rename across hierarchy wizard
		openRenameAcrossHierarchyWizard(textBoxContent);
	}

	private void openRenameAcrossHierarchyWizard(String newName) {
		List<IRfNamedElement> designInstances = RfGUIReferencesUtils.getDesignInstances(getEditor(),
				fRenameRefactorInfo.getScope(), fRenameRefactorInfo.getElement());
		DVTRenameRefactorInfo info = fRenameRefactorInfo.makeRADHInfo(designInstances);
		info.setNewName(newName);
		
		DVTRenameDelegate delegate = RfSearchUtils.getRenameAcrossHierarchyDelegate(info);
		if (delegate == null) {
			return;
		}
		DVTRenameProcessor processor = new DVTRenameProcessor(delegate);
		DVTRenameRefactoring refactoring = new DVTRenameRefactoring(processor);
		DVTRenamePreferencesPage preferencesPage = new DVTRenameAcrossDesignHierarchyPreferencesPage(
				"Rename across hierarchy page", info, "");
		DVTRenameWizard wizard = new DVTRenameWizard(refactoring, preferencesPage);
		wizard.setWindowTitle("Rename Port Across the Design Hierarchy");

		RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wizard);

		try {
			String titleForFailedChecks = ""; //$NON-NLS-1$
			op.run(getShell(), titleForFailedChecks);
		} catch (InterruptedException e) {
			// interrupted, nothing to do
		}
	}

	public DVTEditor getEditor() {
		return fDvtEditor;
	}

	public DVTRenameRefactorInfo getRefactorInfo() {
		return fRenameRefactorInfo;
	}

	//By default, rename across the hierarchy is not allowed - subclasses may override this one
	public boolean isRenameAcrossEnabled() {
		return false;
	}
}
