/*
 * Supplies the launch configuration dialog with its tabs. The framework calls createTabs, so the
 * order of the array here is the order of the tabs the user sees.
 */
package ro.evvono.dvt.debug.ui.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

import ro.evvono.dvt.launch.ui.DVTConnectionTab;
import ro.evvono.dvt.launch.ui.DVTLaunchMain2Tab;
import ro.evvono.dvt.settings.DVTSManagedCommonTab;

//======================================================================================================================

public class TabGroup extends AbstractLaunchConfigurationTabGroup {
    /**
     * Create the tabs
    */
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        // The mode argument is ignored, so every launch mode gets the same four tabs in this
        // order, and the connection tab is built with a true flag.
        setTabs(new ILaunchConfigurationTab[] {
                new DVTLaunchMain2Tab(),
                new DVTConnectionTab(true),
                new SourceLookupTab(),
                new DVTSManagedCommonTab()
            }
        );
    }
}
//======================================================================================================================
