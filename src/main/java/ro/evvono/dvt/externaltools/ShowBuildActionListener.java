/*
 * Handles a selection in the build console's menu. The chosen item's Show data decides the step:
 * LOG opens the project's log file, and REPORT prints the build report. The project comes from the
 * name of the console held by the owning action, and the handler stops when no build console is
 * registered for it.
 */
package ro.evvono.dvt.externaltools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;

class ShowBuildActionListener implements SelectionListener {

        final ExternalToolsConsolePageParticipant.ShowBuildAction action;

        ShowBuildActionListener(ExternalToolsConsolePageParticipant.ShowBuildAction action) {
            this.action = action;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            Object widgetData = e.widget.getData();
            // Items whose data is not a Show value are ignored; the instanceof test also rejects
            // null.
            if (widgetData == null || !(widgetData instanceof ExternalToolsConsolePageParticipant.Show)) {
                return;
            }
            String projectName = ExternalToolsConsolePageParticipant.getProjectNameFromConsoleName(action.fConsole);
            // An empty name means no project could be taken from the console name, so nothing is
            // done.
            if (projectName.isEmpty()) {
                return;
            }
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
            if (console == null) { //console not available
                return;
            }

            ExternalToolsConsolePageParticipant.Show show = (ExternalToolsConsolePageParticipant.Show) widgetData;
            switch (show) {
            case LOG:
                ExternalToolsConsolePageParticipant.openLogFile(project, console, projectName);
                break;
            case REPORT:
            	// Asks the registry for the console again instead of reusing the one already
            	// fetched.
            	DVTBuildConsoleRegistry.getConsole(project).printBuildReport(true);
                break;
            default:
                break;
            }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            // A default selection runs the same branch as a normal selection.
            widgetSelected(e);
        }

    }
