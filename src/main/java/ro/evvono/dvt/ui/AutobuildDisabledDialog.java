package ro.evvono.dvt.ui;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferenceDialog;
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

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * Message dialog with:
 * <br>A message with the explanation behind incremental build
 * <br> A link to the preference page DVT Build Configuration
 * 
 *
 */
public class AutobuildDisabledDialog extends MessageDialog {
	
	/** The ID of the DVT Build Configuration preference page */
	public static final String PREFERENCE_PAGE_ID = "ro.evvono.dvt.ui.buildconfig.preferences.BCGeneralPage";
	
	/** Message explaining the effects of disabling incremental build */
	public static final String INCREMENTAL_EXPLANATION = "When incremental build is disabled, DVT's advanced functionality is reduced: errors are not " +
						"signaled as you type, autocomplete and hyperlinks are innaccurate and views content is incomplete.";
	
	/**
	 * It's private to enforce the creation of the object using {@link #show()}
	 */
	private AutobuildDisabledDialog() {
		// The message contains an anchor tag because it is rendered in a Link rather than a plain
		// label; button index 0 is Yes.
		super(Utils.getActiveShell(), "Do you want to enable incremental build?", null, "Incremental build is disabled. Do you want to enable it?\n\n"
												+ INCREMENTAL_EXPLANATION + "\n\nYou can prevent this dialog from showing up again from the "
												+ "<a href=\"link\">DVT Build Configuration Preference Page</a>",
				MessageDialog.QUESTION, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
	}
	
	@Override
	protected Control createMessageArea(Composite composite) {
		Image image = getQuestionImage();
		// Without an image or message the default message area is skipped and nothing is added.
		if(image == null || message == null) {
			return composite;
		}
		
		{
			imageLabel = new Label(composite, SWT.NULL);
			// Matches the image background to the label so transparent pixels blend in.
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		}
		
		{
			// the message is shown in a link so that the preference page can be opened from it
			Link link = new Link(composite, getMessageLabelStyle());
			link.setText(message);
			DVTUiUtils.setPlatformLinkColor(link);

			// The width hint makes the link wrap at about 300 dialog units instead of growing the
			// dialog.
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
			.hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT)
			.applyTo(link);
			
			link.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					PreferenceDialog dialog = PreferencesUtil
							.createPreferenceDialogOn(getShell(), PREFERENCE_PAGE_ID, null, null);
					dialog.open();
					
				}
			});
		}
		return composite;
	}
	
	/**
	 * Show the question dialog, enable the autobuild if the user's choice is yes
	 */
	public static void show() {
		// SWT widgets can only be created on the UI thread, so other threads only get a log entry.
		if(Display.getCurrent() == null) {
			DVTLogger.INSTANCE.logError("AutobuildDisabledDialog.show() should never be called on a non-UI thread");
			return;
		}

		AutobuildDisabledDialog dialog = new AutobuildDisabledDialog();
		
		
		int ret = dialog.open();
		
		switch (ret) {
			// Index 0 is the Yes button; No, or closing the dialog, leaves the preference
			// unchanged.
			case 0: {
				
				IEclipsePreferences node = DVTPlugin.getDefault().getPreferences(ResourcesPlugin.PI_RESOURCES);
				if(node == null) {
					return;
				}
				
				// Setting the resources plug-in auto-building preference turns automatic build on.
				node.putBoolean(ResourcesPlugin.PREF_AUTO_BUILDING, true);
			}
		}
	}
}
