/*
 * Error dialog for a failed external conversion, with an OK button at index 0 and an Open Settings
 * button at index 1. Its message area is built by hand: an error icon, a wrapping label with the
 * short message, and below it a bordered, read-only, scrollable monospace box with the details.
 * The static show method opens it only on the UI thread and, when the second button is pressed,
 * opens the preference dialog on the waveform viewer page.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;

public class WaveformViewerExternalConversionScriptErrorDialog extends MessageDialog {

	/**
	 * Id of the preference page that the Open Settings button opens.
	 */
	private static final String PREFERENCE_PAGE_ID = "ro.evvono.dvt.WaveformViewerPreferencePage";

	private final String errorMessage;
	private final String details;
	private Composite contentComposite;
	private Label errorLabel;
	private Composite detailsComposite;
	private StyledText detailsText;

	public WaveformViewerExternalConversionScriptErrorDialog(Shell parentShell, String errorMessage, String details) {
		// The base message is "" rather than null, so createMessageArea builds the custom area;
		// title "Conversion failed!", ERROR kind and default button 0.
		super(parentShell, "Conversion failed!", null, "", MessageDialog.ERROR, 0, "OK", "Open Settings");
		// A null message falls back to "Conversion Failed" and null details to empty text, so
		// neither setText call receives null.
		this.errorMessage = (errorMessage != null) ? errorMessage : "Conversion Failed";
		this.details = (details != null) ? details : "";
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		if (message == null) {
			// No message to display, avoid creating SWT Labels with no text
			return composite;
		}

		// Sets the inherited imageLabel field, because the base createMessageArea is not called.
		imageLabel = new Label(composite, SWT.NULL);
		imageLabel.setImage(getErrorImage());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		// create message
		contentComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(contentComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(contentComposite);

		errorLabel = new Label(contentComposite, SWT.WRAP);
		errorLabel.setText(errorMessage);
		// The label grabs only horizontal space, so extra height on resize goes to the details
		// box, which grabs both ways.
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).applyTo(errorLabel);

		createDetails();

		return composite;
	}

	@Override
	protected boolean isResizable() {
		// Resizable so the details box can be enlarged.
		return true;
	}

	private void createDetails() {
		detailsComposite = new Composite(contentComposite, SWT.BORDER);
		detailsComposite.setLayout(new FillLayout());
		// The 400x100 hint sets the preferred size of the details box before any resize.
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.hint(400, 100)
				.applyTo(detailsComposite);

		detailsText = new StyledText(detailsComposite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		detailsText.setEditable(false);
		detailsText.setText(details);

		// Monospace font for better readability
		Font monospaceFont = JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT);
		detailsText.setFont(monospaceFont);
	}

	/**
	 * Shows the Conversion Error Dialog.
	 * Must be called on SWT UI Thread.
	 *
	 * @param parent The parent shell
	 * @param message The error message
	 * @param details Detailed error information
	 */
	public static void show(Shell parent, String message, String details) {
		// Display.getCurrent is null off the UI thread; the call is logged and no dialog is shown.
		if (Display.getCurrent() == null) {
			// Called from non-UI thread - this is likely a coding error
			DVTLogger.INSTANCE.logError("WaveformViewerExternalConversionScriptErrorDialog.show() should never be called on a non-UI thread");
			return;
		}

		WaveformViewerExternalConversionScriptErrorDialog dialog = new WaveformViewerExternalConversionScriptErrorDialog(parent, message, details);
		int result = dialog.open();

		// open returns the index of the pressed button; 0 (OK) and any other code do nothing
		// further.
		switch (result) {
		case 0:
			break;
		case 1:
			//open Settings preference page
			PreferenceDialog createPreferenceDialogOn = PreferencesUtil.createPreferenceDialogOn(Utils.getActiveShell(), PREFERENCE_PAGE_ID, null, null);
			createPreferenceDialogOn.open();
			break;
		default:
			break;
		}
	}
}
