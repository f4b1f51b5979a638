/*
 * Supplies the tabs shown in the launch configuration dialog for this launch type and picks the
 * set by launch mode. Debug mode gets eight tabs, including a connection tab. Any other mode gets
 * the same tabs in the same order, minus the connection tab.
 */
package ro.evvono.dvt.launch.ui;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.RefreshTab;

import ro.evvono.dvt.settings.DVTSManagedCommonTab;

/**
 * 
 * DVT Launch Configuration Generic Tab Group
 *
 */
public class DVTLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	public DVTLaunchConfigurationTabGroup() {
		super();
	}

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		
		// The constant is on the left so that a null mode falls into the non-debug branch instead
		// of throwing.
		if (ILaunchManager.DEBUG_MODE.equals(mode)){
			ILaunchConfigurationTab[] tabs= new ILaunchConfigurationTab[] {
				new DVTLaunchMainTab(),
				new DVTConnectionTab(false),
				new DVTLaunchPatternsTab(),
				new RefreshTab(),
				new DVTBuildTab(),
				new EnvironmentTab(),
				new DVTSManagedCommonTab(),
				new DVTShortcutsTab()
			};
			setTabs(tabs);
		}else {
			ILaunchConfigurationTab[] tabs= new ILaunchConfigurationTab[] {
					new DVTLaunchMainTab(),
					new DVTLaunchPatternsTab(),
					new RefreshTab(),
					new DVTBuildTab(),
					new EnvironmentTab(),
					new DVTSManagedCommonTab(),
					new DVTShortcutsTab()
				};
				setTabs(tabs);
		}
		
	}
}
