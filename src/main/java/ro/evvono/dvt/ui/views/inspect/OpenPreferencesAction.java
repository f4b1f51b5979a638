/*
 * An action that opens the preference dialog on the bitfield diagram preference page, with the
 * active shell as its parent.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.ui.DVTImages;

public class OpenPreferencesAction extends Action{

	public OpenPreferencesAction() {
		setToolTipText("Bitfield Preferences");
		setImageDescriptor(DVTImages.IMG_TAB_GRAPHVIZ_PREFERENCES);
	}

	@Override
	public void run() {
		openPreferencesView();
	}

	public static void openPreferencesView() {
		PreferenceDialog prefDialog = PreferencesUtil.createPreferenceDialogOn(Display.getDefault().getActiveShell(),
				"ro.evvono.dvt.diagrams.BitfieldDiagramPreferencePage", null, null);
		// If the dialog cannot be created for that page id, nothing is opened.
		if(prefDialog != null)
		{
			prefDialog.open();
		}
	}
}
