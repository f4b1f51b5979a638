/*
 * Shows a resizable message dialog about the DVT_COMMON_SETTINGS paths. show() must run on the UI
 * thread. It builds the text from the valid and invalid path sets, picks an error icon when no
 * path is valid and an information icon otherwise, then opens the dialog. createMessageArea puts
 * the message in a wrapping Link inside a vertical scroller whose starting height is capped. The
 * link opens the DVT preference page, and the checkbox added below writes the opposite of its
 * state to the "common.settings.paths.check" preference at once.
 */
package ro.evvono.dvt.ui;

import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class InvalidSettingsLocationDialog extends MessageDialog {

	private static final String TITLE = "Invalid Common Settings Location";
	private static final String VALID_PATHS_MESSAGE = "Using the following locations for DVT_COMMON_SETTINGS:";
	private static final String INVALID_PATHS_MESSAGE = "The following paths set in the environment variable 'DVT_COMMON_SETTINGS' do not exist on the filesystem:";
	private static final String PREFERENCE_PAGE_MESSAGE = "You can prevent this dialog from showing up again from the <a href=\"link\">DVT Preference Page</a>";
	private static final String DONT_SHOW_AGAIN_MESSAGE = "Don't Show Again";

	/**
	 * Pixel cap on the starting height of the scrolled message; taller text gets a scroll bar
	 * instead.
	 */
	private static final int MAX_HEIGHT = 500;

	/**
	 * A single OK button at index 0, which is also the default button.
	 */
	private InvalidSettingsLocationDialog(int imageType, String dialogMessage) {
		super(Utils.getActiveShell(), TITLE, null, dialogMessage, imageType, new String[] { IDialogConstants.OK_LABEL },
				0);
	}

	@Override
	protected Control createMessageArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		composite.setLayout(new GridLayout(2, false));

		Label imageLabel = new Label(composite, SWT.NONE);
		imageLabel.setImage(getImage());
		imageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));

		// The Link sits in an inner composite inside this scroller so long path lists scroll
		// vertically rather than growing the dialog.
		final ScrolledComposite scrolled = new ScrolledComposite(composite, SWT.V_SCROLL);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		final Composite inner = new Composite(scrolled, SWT.NONE);
		inner.setLayout(new GridLayout(1, false));

		// The message ends with the anchor from PREFERENCE_PAGE_MESSAGE, which the Link shows as a
		// clickable link while the path lines stay plain text.
		Link messageLabel = new Link(inner, SWT.WRAP);
		final GridData msgGD = new GridData(SWT.FILL, SWT.TOP, true, false);
		messageLabel.setLayoutData(msgGD);
		messageLabel.setText(message);
		DVTUiUtils.setPlatformLinkColor(messageLabel);
		messageLabel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closes this dialog first, then opens the preference dialog on the DVT preference
				// page id.
				close();

				String preferencePageUID = "ro.evvono.dvt.ui.preferences.DVTPreferencePage";
				PreferenceDialog prefDialog = PreferencesUtil.createPreferenceDialogOn(getShell(), preferencePageUID,
						null, null);

				prefDialog.open();
			}
		});

		scrolled.setContent(inner);
		scrolled.setMinSize(inner.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Set initial size
		Point preferredSize = inner.computeSize(parent.getClientArea().width, SWT.DEFAULT);

		final GridData gd = (GridData) scrolled.getLayoutData();
		if (preferredSize.y > MAX_HEIGHT) {
			gd.heightHint = MAX_HEIGHT;
			scrolled.setAlwaysShowScrollBars(true);
		} else {
			gd.heightHint = preferredSize.y;
			scrolled.setAlwaysShowScrollBars(false);
		}

		// Add reflow support
		scrolled.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				int availableWidth = scrolled.getClientArea().width;
				msgGD.widthHint = availableWidth;
				inner.layout(true, true);
				scrolled.setMinSize(inner.computeSize(availableWidth, SWT.DEFAULT));
			}
		});

		return composite;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// Container below the standard area that holds the checkbox.
		Composite imagePlaceholder = new Composite(composite, SWT.NONE);
		imagePlaceholder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		imagePlaceholder.setLayout(new GridLayout(1, false));

		Button dontShowAgain = new Button(imagePlaceholder, SWT.CHECK);
		dontShowAgain.setText(DONT_SHOW_AGAIN_MESSAGE);
		dontShowAgain.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Button eventSourceButton = (Button) e.getSource();
				if (eventSourceButton == null) {
					return;
				}
				// Stored inverted: checking the box sets the check preference to false, and
				// unchecking sets it back to true. This takes effect at once, not on OK.
				DVTPlugin.getDefault().getPreferenceStore().setValue("common.settings.paths.check",
						!eventSourceButton.getSelection());
			}
		});
		
		return composite;
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	public static void show(Set<String> validDirectories , Set<String> invalidDirectories){
		// A null current Display means this is not the UI thread; the call logs an error and
		// returns without showing anything.
		if (Display.getCurrent() == null) {
			DVTLogger.INSTANCE.logError("InvalidSettingsLocationDialog.show() should never be called on a non-UI thread");
			return;
		}
		
		String dialogMessage = createDialogMessage(validDirectories , invalidDirectories);
		// The error icon is used only when no configured path exists; otherwise the information
		// icon is used.
		int imageType = validDirectories.isEmpty() ? MessageDialog.ERROR : MessageDialog.INFORMATION;
		
		new InvalidSettingsLocationDialog(imageType, dialogMessage).open();
	}
	
	/**
	 * With valid paths, the text is the valid header, a blank line, the valid list, a blank line,
	 * then the invalid block. Without them, it is the invalid block alone. For example, valid {a}
	 * and invalid {b} give "Using…:", a, "The following…:", b, then the preference link, separated
	 * by blank lines. List order follows the sets' iteration.
	 */
	private static String createDialogMessage(Set<String> validDirectories , Set<String> invalidDirectories) {
		String invalidDirList = String.join(System.lineSeparator(), invalidDirectories);
		StringBuilder invalidPathsMessage = new StringBuilder(INVALID_PATHS_MESSAGE);
		invalidPathsMessage.append(System.lineSeparator() + System.lineSeparator());
		invalidPathsMessage.append(invalidDirList);
		
		invalidPathsMessage.append(System.lineSeparator() + System.lineSeparator());
		invalidPathsMessage.append(PREFERENCE_PAGE_MESSAGE);
		
		// No valid paths. Only show the non-existent ones.
		if (validDirectories.isEmpty()) {
			return invalidPathsMessage.toString();
		}
		
		// We have at least one valid path.
		// Show a message which contains the valid path as well as the non-existent ones.
		
		String validDirList = String.join(System.lineSeparator(), validDirectories);
		StringBuilder bothPathsMessage = new StringBuilder(VALID_PATHS_MESSAGE);
		
		bothPathsMessage.append(System.lineSeparator() + System.lineSeparator());
		bothPathsMessage.append(validDirList);
		
		bothPathsMessage.append(System.lineSeparator() + System.lineSeparator());
		bothPathsMessage.append(invalidPathsMessage);
		
		return bothPathsMessage.toString();
	}

}
