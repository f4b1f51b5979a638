/*
 * Builds a one-button warning dialog whose message area stacks a fixed low-space message, a
 * clickable workspace path, a second warning and a checkbox. The path comes from the constructor,
 * and clicking it opens the location with the platform's default program and closes the dialog as
 * cancelled. The class is abstract, so it must be subclassed, and subclasses can read the public
 * checkbox once the message area is built.
 */
package ro.evvono.dvt.workspace;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * Warning dialog displayed when workspace free disk space is low
 *
 */
public abstract class DVTDiskSpaceCheckDialog extends MessageDialog {

	/**
	 * Created only in createMessageArea, so it stays null until the dialog's contents exist.
	 */
	public Button dontShowAgain;

	public static final String WARNING_DIALOG_TITLE = "Not Enough Available Space";

	public static final String DONT_SHOW_AGAIN_LABEL = "Don't show me this message again during this session";

	public static final String WARNING_MESSAGE_1_FORMAT = "In order to work properly, DVT needs at least {0} MB of free space in the workspace location:";

	public static final String WARNING_MESSAGE_2_FORMAT = "Continuing may result in lossing unsaved data. It is recomended to exit DVT and free some space.";

	/**
	 * Only link markup; the listener ignores the href and launches diskPath instead.
	 */
	public static final String WARNING_PATH_FORMAT = "<a href=\"link\">{0}</a>";

	private String diskPath;

	public DVTDiskSpaceCheckDialog(String diskPath) {
		// The message is empty because createMessageArea draws its own text; the single OK button
		// gets index 0, which is also the default button.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), WARNING_DIALOG_TITLE, null,
				"", MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0);
		this.diskPath = diskPath;
	}

	@Override
	protected Control createMessageArea(Composite parent) {
		// Replaces the inherited message area and keeps only the standard warning icon.
		Image image = getImage();
		if (image != null) {
			imageLabel = new Label(parent, SWT.NULL);
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(imageLabel);
		}
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(composite);

		// create message
		{
			Label label1 = new Label(composite, SWT.WRAP);
			label1.setText(MessageFormat.format(WARNING_MESSAGE_1_FORMAT, 10L));
			GridDataFactory.fillDefaults().applyTo(label1);
		}
		// create link
		{
			Link label2 = new Link(composite, SWT.WRAP);
			label2.setText(MessageFormat.format(WARNING_PATH_FORMAT, diskPath));
			DVTUiUtils.setPlatformLinkColor(label2);
			// any click will try to open the workspace location folder
			label2.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Deferred with asyncExec so the launch runs after this handler has closed the
					// dialog.
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							Program.launch(diskPath);
						}
					});
					// Setting the CANCEL return code before closing lets callers tell a link click
					// from OK.
					cancelPressed();
					close();
				}
			});
			GridDataFactory.fillDefaults().applyTo(label2);
		}
		// create second message
		{
			Label label3 = new Label(composite, SWT.WRAP);
			label3.setText(WARNING_MESSAGE_2_FORMAT);
			GridDataFactory.fillDefaults().indent(0, 10).applyTo(label3);
		}
		// create the don't show again message
		{
			dontShowAgain = new Button(composite, SWT.CHECK);
			dontShowAgain.setText(DONT_SHOW_AGAIN_LABEL);
		}

		return parent;
	}

}
