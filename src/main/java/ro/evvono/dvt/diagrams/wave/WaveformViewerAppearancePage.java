/*
 * Preference page with one combo that stores the waveform viewer theme under
 * "waveformviewer.theme" in the plugin's preference store. The combo entries come from the theme
 * enum. Both Apply and OK store the value first and then ask every open waveform viewer editor to
 * rerender.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WaveformViewerThemes;

public class WaveformViewerAppearancePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private static final String CANVAS_COLOR_THEME_LABEL = "Canvas Color Theme";

	/**
	 * Constructor without parameters
	 */
	public WaveformViewerAppearancePage() {
		// GRID lays out each field editor's label and control in columns.
		super(FieldEditorPreferencePage.GRID);
	}

	/**
	 * Initialize method
	 */
	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();
		// Computes dialog-unit font metrics from the parent before child controls are made.
		initializeDialogUnits(parent);
		// The combo sits in its own child composite, which stretches horizontally but not
		// vertically.
		Composite changeColorThemeParent = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(changeColorThemeParent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(changeColorThemeParent);
		Dialog.applyDialogFont(changeColorThemeParent);

		ComboFieldEditor canvasColorThemeCombo = new ComboFieldEditor("waveformviewer.theme", CANVAS_COLOR_THEME_LABEL,
				getComboEntryNamesAndValues(), changeColorThemeParent);
		// Set on the field editor as well as on the page in init.
		canvasColorThemeCombo.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(canvasColorThemeCombo);
	}

	/**
	 * Each row is {label, value}, and both are the theme's getValue(), so the stored preference is
	 * exactly the text shown; three enum constants would give a 3x2 array.
	 */
	private String[][] getComboEntryNamesAndValues() {
		WaveformViewerThemes[] values = WaveformViewerThemes.values();
		String[][] result = new String[values.length][2];

		for (int i = 0, len = values.length; i < len; i++) {
			result[i][0] = values[i].getValue();
			result[i][1] = values[i].getValue();
		}
		return result;
	}

	@Override
	protected void performApply() {
		// super stores the field values first, so the rerender sees the new theme.
		super.performApply();
		DVTVCDUtils.getInstance().rerenderAllWaveformViewerEditors();
	}

	@Override
	public boolean performOk() {
		// The store is updated first, as in performApply, so the editors are rerendered with the
		// new theme.
		boolean ok = super.performOk();
		DVTVCDUtils.getInstance().rerenderAllWaveformViewerEditors();
		return ok;
	}
}
