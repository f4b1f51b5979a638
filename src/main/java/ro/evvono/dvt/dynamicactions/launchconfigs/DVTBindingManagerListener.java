/*
 * Keeps each launch configuration's stored shortcut attributes in step with the workbench key
 * bindings. When the binding manager reports a change, it maps each bound command id to its
 * trigger sequence. It then compares that with the binding stored on each writable launch
 * configuration, saves the configurations that differ, and puts the saved copies into the toolbar
 * singleton's map. It relies on DynamicLaunchConfigToolbar having filled fNameLaunchConfigMap
 * first, and ends by scheduling a toolbar refresh when anything changed.
 */
package ro.evvono.dvt.dynamicactions.launchconfigs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.BindingManagerEvent;
import org.eclipse.jface.bindings.IBindingManagerListener;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTBindingManagerListener implements IBindingManagerListener {

    @Override
    public void bindingManagerChanged(BindingManagerEvent event) {
        try {
            // ignore if no configs yet, as they were not read and verified yet
            if (DynamicLaunchConfigToolbar.INSTANCE.fNameLaunchConfigMap.isEmpty()) {
                return;
            }
            // Binding churn while the workbench is starting up or shutting down is ignored.
            if (PlatformUI.getWorkbench().isStarting() || PlatformUI.getWorkbench().isClosing()) {
                return;
            }

            // When several bindings target the same command, the one that comes later in
            // getBindings order overwrites the earlier, so one accelerator per command id is kept.
            Map<String, String> commandIdAccelerator = new HashMap<String, String>();

            boolean triggerRefesh = false;

            Binding[] allBindings = event.getManager().getBindings();
            for (Binding binding : allBindings) {
                // handle only bindings that have a command
                if (binding.getParameterizedCommand() == null || binding.getParameterizedCommand().getCommand() == null) {
                    continue;
                }
                commandIdAccelerator.put(binding.getParameterizedCommand().getCommand().getId(), binding.getTriggerSequence().toString());
            }
            // Passing true leaves read-only configurations out, since this loop writes to every
            // configuration it finds out of step.
            List<ILaunchConfiguration> currentLaunchConfigurations = DynamicLaunchConfigToolbar.INSTANCE.getLaunchConfigList(DebugUIPlugin.getDefault().getPreferenceStore().getBoolean("org.eclipse.debug.ui.PREF_FILTER_WORKING_SETS"), true);

            for (ILaunchConfiguration configuration : currentLaunchConfigurations) {
                if (!configuration.exists()) {
                    continue;
                }
                String accelerator = commandIdAccelerator.get(DynamicLaunchConfigUtils.createCommandId(configuration));
                // Treating a missing binding as an empty string makes a configuration whose
                // shortcut was unbound compare unequal, so its stored binding is cleared.
                if (accelerator == null) {
                    accelerator = ""; // no shortcuts for the command
                }
                if (!accelerator.equals(DynamicLaunchConfigUtils.getActionBinding(configuration))) {
                    // The working copy is changed here and then saved to disk.
                    ILaunchConfigurationWorkingCopy configCopy = configuration.getWorkingCopy();
                    configCopy.setAttribute("ro.evvono.dvt.launch.SHORTCUT_BINDING", accelerator);
                    // The flag follows the accelerator, for example "Ctrl+1" stores true and ""
                    // stores false.
                    configCopy.setAttribute("ro.evvono.dvt.launch.CREATE_ACCELERATOR", !accelerator.isEmpty());
                    // replace the old launch config in our list
                    DynamicLaunchConfigToolbar.INSTANCE.fNameLaunchConfigMap.put(configuration.getName(), configCopy.doSave().getWorkingCopy());
                    // The refresh is deferred until after the loop so it runs once, however many
                    // configurations changed.
                    triggerRefesh = true;
                }
            }
            if (triggerRefesh) {
                DynamicLaunchConfigToolbar.INSTANCE.asyncRefresh();
            }
        } catch (Exception e) {
            // Any failure, including a failed save, is logged, and the remaining configurations
            // are not processed in this event.
            DVTLogger.INSTANCE.logError(e);
        }
    }

}
