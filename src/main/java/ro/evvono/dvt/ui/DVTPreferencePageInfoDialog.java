package ro.evvono.dvt.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * The dialog informing that build notifications are turned off, with a link to
 * the DVT preference page.
 */
public class DVTPreferencePageInfoDialog extends MessageDialog {

	/**
	 * Creates a DVTPreferencePageInfoDialog dialog with appropriate settings.
	 */
	public DVTPreferencePageInfoDialog() {
		super(Utils.getActiveShell(), "Build Notifications Are Turned Off", // dialog title
				null, // accept the default window icon
				"You have disabled the build notifications.\n\n" // dialog message
						+ "You can re-enable them from the <a href=\"link\">DVT Preference Page</a>",
				MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, // OK button label
				0 // OK is the default
		);
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		Image image = getImage();
		// Without an image or message, nothing is added and the message area stays empty.
		if (image != null && message != null) {
			imageLabel = new Label(composite, SWT.NULL);
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		} else {
			return composite;
		}
		// A Link is used instead of the plain message label so that the <a> markup in the message
		// becomes clickable.
		Link link = new Link(composite, getMessageLabelStyle());
		link.setText(message);
		DVTUiUtils.setPlatformLinkColor(link);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
				.hint(convertHorizontalDLUsToPixels(300), -1).applyTo(link);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the preference page on this dialog's shell and then closes the info
				// dialog, so the two never stay open together.
				PreferencesUtil
						.createPreferenceDialogOn(getShell(), "ro.evvono.dvt.ui.preferences.DVTPreferencePage",
								null, null)
						.open();

				close();
			}
		});
		return composite;
	}

	/**
	 * Displays the dialog.
	 */
	public static void show(DVTPreferencePageInfoDialog dialog) {
		// Display.getCurrent() is null off the UI thread; opening the dialog there would fail, so
		// the call is only logged and skipped.
		if (Display.getCurrent() == null) {
			DVTLogger.INSTANCE.logError("TurnOnAutomaticBuildDialog.show() should never be called on a non-UI thread");
			return;
		}

		int response = dialog.open();
		switch (response) {
		case 0:
			// nothing to do - the user pressed OK ... just closing the dialog should do
			break;
		}

	}

}
