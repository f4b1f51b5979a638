/*
 * Shows a block of text read-only inside a titled group, with a single OK button. The constructor
 * only stores the title and the text; the widgets are built when the JFace dialog framework calls
 * the overridden hooks.
 */
package ro.evvono.dvt.ui.reportissue;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.ui.DVTImages;

class InfoViewerDialog extends Dialog {
	private String fTitle;
	private String fInfo;
	/**
	 * Stays null until createDialogArea runs, and is package-visible.
	 */
	Text fInfoText;

	public InfoViewerDialog (Shell parent, String info, String title) {
		super (parent);
		this.fInfo = info;
		this.fTitle = title;
	}

	@Override
	public void configureShell (Shell shell) {
		super.configureShell (shell);
		// The window title prefixes the given title with "Preview", while the group inside shows
		// the bare title.
		shell.setText ("Preview " + fTitle);
		shell.setImage (DVTImages.imageCache.getImage (DVTImages.REPORT_ISSUE_IMAGE));
	}

	@Override
	public void createButtonsForButtonBar (Composite parent) {
		// Only an OK button is created, and it is the default button.
		createButton (parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	public Control createDialogArea (Composite parent) {
		Control container = super.createDialogArea (parent);

		// The cast relies on the inherited dialog area being a Composite, whose grid layout is why
		// GridData is used here.
		final Composite composite = new Composite ((Composite) container, SWT.NONE);
		final GridData gridData = new GridData (SWT.FILL, SWT.FILL, true, true);
		// An 800 by 600 hint sets the preferred size of the preview area, while the fill flags let
		// it grow with the window.
		gridData.widthHint = 800;
		gridData.heightHint = 600;
		composite.setLayoutData (gridData);
		composite.setLayout (new FillLayout ());

		final Group infoGroup = new Group (composite, SWT.BORDER);
		infoGroup.setLayout (new FillLayout ());
		infoGroup.setText (fTitle);

		// SWT.MULTI and SWT.READ_ONLY make the text a multi-line read-only area with scroll bars.
		fInfoText = new Text (infoGroup, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// The info passed to the constructor must be non-null here, since SWT rejects null text.
		fInfoText.setText (fInfo);

		return container;
	}
}
