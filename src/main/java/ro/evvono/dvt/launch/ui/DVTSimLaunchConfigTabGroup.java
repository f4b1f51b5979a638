/*
 * Builds the tab set for the simulation launch type, the same three tabs in every mode. It also
 * provides static helpers that stamp build-phase attributes onto a working copy.
 */
package ro.evvono.dvt.launch.ui;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

import ro.evvono.dvt.settings.DVTSManagedCommonTab;

public class DVTSimLaunchConfigTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tabs= new ILaunchConfigurationTab[] {
				new DVTSimLaunchConfigTab(),
				new DVTSManagedCommonTab(),
				new DVTShortcutsTab()
		};
		setTabs(tabs);
	}
	
    public static void setBuildPhaseConfigVersion(ILaunchConfigurationWorkingCopy wc) {
	    // The version is stored as the string "4"; DVTSimLaunchConfigTab.performApply calls this
	    // method on every apply.
	    wc.setAttribute("ro.evvono.dvt.launch.BUILD_PHASE_CONFIG_VERSION_ATTR", "4"); //$NON-NLS-1$ //$NON-NLS-2$
	}
    public static void setSaveModelBuildPhaseAttr(ILaunchConfigurationWorkingCopy wc) {
	    // The flag is stored as the string "true", not as a boolean attribute.
	    wc.setAttribute("ro.evvono.dvt.launch.SAVE_UVM_ELABORATION_MODEL_ATTR",String.valueOf(true)); //$NON-NLS-1$
	}
}
