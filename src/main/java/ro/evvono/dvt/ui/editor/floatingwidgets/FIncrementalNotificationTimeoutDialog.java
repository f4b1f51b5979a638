package ro.evvono.dvt.ui.editor.floatingwidgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.RfGUIUtilsDialog;

/**
 * Dialog used to display a message that informs if the incremental build timed out and provides
 * a link to the Preference page where the End build timeout can be set
 *
 */
public class FIncrementalNotificationTimeoutDialog extends RfGUIUtilsDialog {

	private static final String PREFERENCE_PAGE_ID = "ro.evvono.dvt.ui.buildconfig.preferences.BCGeneralPage";

	/**
	 * Constructor
	 * 
	 * @param dialogTitle
	 *            dialog title
	 * @param dialogMessage
	 *            message to be displayed before the link
	 */
	public FIncrementalNotificationTimeoutDialog(String dialogTitle, String dialogMessage) {
		// Link text only turns active when it is wrapped in an anchor tag; the href value is
		// ignored because the listener always opens the same page.
		super(dialogTitle, dialogMessage + System.lineSeparator()
				+ "<a href=\"link\">You can increase the timeout from"
				+ " the Build Configurations Preference Page</a>");
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		// create message
		Image image = getImage();
		// Without an image or a message nothing is created and the bare composite is returned.
		if (image != null && message != null) {
			Link messageLabel = new Link(composite, getMessageLabelStyle());
			messageLabel.setText(message);

			DVTUiUtils.setPlatformLinkColor(messageLabel);

			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
					.hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT)
					.applyTo(messageLabel);

			messageLabel.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The preference dialog opens first and the dialog then closes, so the user
					// ends up on the page that holds the timeout setting.
					PreferencesUtil.createPreferenceDialogOn(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							PREFERENCE_PAGE_ID,
							null,
							null)
							.open();
					close();
				}
			});

			return composite;
		}
		return composite;
	}
}
