/*
 * Launches a launch configuration, either as the handler of its generated command or through the
 * static launch method that toolbar buttons call. A handler instance is bound to one configuration
 * at construction, reports itself enabled and handled, ignores listeners, and its execute
 * delegates to launch. launch chooses the mode: linter configurations use the fixed linter mode, a
 * configuration whose LaunchMode has exactly one mode uses that mode, and otherwise a dialog asks
 * for Run or Debug.
 */
package ro.evvono.dvt.dynamicactions.launchconfigs;

import java.util.Arrays;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.window.Window;

import ro.evvono.dvt.launch.ui.DVTLaunchMainTab.LaunchMode;
import ro.evvono.dvt.ui.RadioButtonSelectionDialog;

public class DynamicCommandHandler implements IHandler {

    /**
     * Static, so the last choice is shared by every handler and toolbar button and preselected in
     * the next dialog for any configuration; it starts as RUN.
     */
    private static LaunchMode fLastSelectedLaunchMode = LaunchMode.RUN;
    ILaunchConfiguration fConfig = null;

    public DynamicCommandHandler(ILaunchConfiguration config) {
        fConfig = config;

    }

    @Override
    public void removeHandlerListener(IHandlerListener handlerListener) {

    }

    @Override
    public boolean isHandled() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        launch(fConfig);
        // The command framework receives no result from this handler.
        return null;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void addHandlerListener(IHandlerListener handlerListener) {
    }

    public static void launch(ILaunchConfiguration config) {
        // Null or deleted configurations are ignored without any message.
        if (config == null || !config.exists()) {
            return;
        }

        LaunchMode launchMode = LaunchMode.getLaunchMode(config);
        try {
            if (config.getType().getIdentifier().equals("ro.evvono.dvt.linter.launch.SVLintLaunchConfiguration")) {
                DebugUITools.launch(config, "ro.evvono.dvt.linter.launch.mode");
                return;
            }
        } catch (CoreException e1) {
        }
        // If reading the configuration type failed, the check above is skipped and the normal mode
        // choice applies.
        if (launchMode.fModes.size() == 1) {
            DebugUITools.launch(config, launchMode.fModes.get(0));
        } else {
            // The dialog always offers just RUN and DEBUG, whatever modes the configuration's own
            // LaunchMode lists; the chosen LaunchMode's first mode is launched.
            RadioButtonSelectionDialog<LaunchMode> launchModeSelectionDialog = new RadioButtonSelectionDialog<LaunchMode>("Select Launch Mode", "How do you wish to launch '" + config.getName() + "'?", null, Arrays.asList(LaunchMode.RUN, LaunchMode.DEBUG), fLastSelectedLaunchMode);
            // Cancelling launches nothing and keeps the remembered mode unchanged.
            if (launchModeSelectionDialog.open() != Window.CANCEL) {
                fLastSelectedLaunchMode = launchModeSelectionDialog.getSelection();
                DebugUITools.launch(config, launchModeSelectionDialog.getSelection().fModes.get(0));
            }
        }
    }
}
