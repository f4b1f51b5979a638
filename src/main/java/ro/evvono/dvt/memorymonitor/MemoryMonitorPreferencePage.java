/*
 * Presents one check box that controls whether the memory warning popup is shown, backed by a
 * boolean key in the plugin's preference store. init binds the page to that store, createContents
 * loads the stored value into the box, and performDefaults resets the box to the store's default.
 * performOk writes the choice back, passes it to the running memory monitor and saves the
 * preferences. Nothing is written until OK, so Restore Defaults on its own changes only the box.
 */
package ro.evvono.dvt.memorymonitor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;

public class MemoryMonitorPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public static final String ID = "ro.evvono.dvt.MemoryMonitorPreferencePage"; //$NON-NLS-1$
	
	private Button fMemoryMonitorShowWarning;


	private static final String MEMORY_MONITOR_DISPLAY_WARNING="Display Memory Warning Popup";
	
	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		setDescription("DVT Memory Monitor Settings");
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		composite.setLayout(new GridLayout(3, false));
		// Uses the parent's preferred size as the composite's size hint so the grid lays out
		// against the page's space.
		GridDataFactory.fillDefaults().hint(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT)).applyTo(composite);
		
		fMemoryMonitorShowWarning = new Button(composite, SWT.CHECK);
		fMemoryMonitorShowWarning.setFont(parent.getFont());
		fMemoryMonitorShowWarning.setText(MEMORY_MONITOR_DISPLAY_WARNING);
		fMemoryMonitorShowWarning.setSelection(DVTPlugin.getDefault().getPreferenceStore().getBoolean("ro.evvono.dvt.MEMORY_MONITOR_DISPLAY_WARNING_POPUP"));
		// Spans all three grid columns so the check box sits alone on its row.
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(3, 1).grab(false, false).applyTo(fMemoryMonitorShowWarning);
		
		return composite;
	}
	
	@Override
	protected void performDefaults() {
		super.performDefaults();
		fMemoryMonitorShowWarning.setSelection(DVTPlugin.getDefault().getPreferenceStore().getDefaultBoolean("ro.evvono.dvt.MEMORY_MONITOR_DISPLAY_WARNING_POPUP"));
	}
	
	@Override
	public boolean performOk() {
		getPreferenceStore().setValue("ro.evvono.dvt.MEMORY_MONITOR_DISPLAY_WARNING_POPUP", fMemoryMonitorShowWarning.getSelection());
		// The store keeps the value for later reads; this call applies it to the monitor straight
		// away.
		MemoryMonitor.getInstance().setDisplayWarning(fMemoryMonitorShowWarning.getSelection());
		DVTPlugin.getDefault().savePreferences();
		return true;
	}
	
	@Override
	public void dispose() {
		fMemoryMonitorShowWarning.dispose();
		fMemoryMonitorShowWarning = null;
		super.dispose();
	}

}
