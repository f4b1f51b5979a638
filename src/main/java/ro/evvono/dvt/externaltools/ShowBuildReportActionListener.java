/*
 * Handles a selection in the build report console's menu, using the chosen item's ReportShow data.
 * LOG opens the project's log file, BUILD_CONSOLE replaces the report console with the build
 * console, and HIDE_BUILD_REPORT only removes the report console. The project comes from the name
 * of the report console held by the owning action, and nothing happens unless a build console is
 * registered for that project.
 */
package ro.evvono.dvt.externaltools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;

class ShowBuildReportActionListener implements SelectionListener {

        final ExternalToolsConsolePageParticipant.ShowBuildReportAction action;

        ShowBuildReportActionListener(ExternalToolsConsolePageParticipant.ShowBuildReportAction action) {
            this.action = action;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            Object widgetData = e.widget.getData();
            // Items whose data is not a ReportShow value are ignored, null included.
            if ((widgetData == null) || !(widgetData instanceof ExternalToolsConsolePageParticipant.ReportShow)) {
                return;
            }
            String projectName = ExternalToolsConsolePageParticipant.getProjectNameFromConsoleName(action.fReportConsole);
            // An empty name means no project could be taken from the report console's name.
            if (projectName.isEmpty()) {
                return;
            }
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

            DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
            if (console == null) { //console not available
                return;
            }

            ExternalToolsConsolePageParticipant.ReportShow reportShow = (ExternalToolsConsolePageParticipant.ReportShow) widgetData;
            switch (reportShow) {
            case LOG:
                ExternalToolsConsolePageParticipant.openLogFile(project, console, projectName);
                break;
            case BUILD_CONSOLE:
            	// Removes the report console first and then shows the build console, so the report
            	// view is swapped back to the build view.
            	DVTBuildConsoleRegistry.getConsole(project).removeReportConsole();
            	DVTBuildConsoleRegistry.getConsole(project).showBuildConsole();
                break;
            case HIDE_BUILD_REPORT:
            	DVTBuildConsoleRegistry.getConsole(project).removeReportConsole();
                break;
            default:
                break;
            }

        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            // A default selection is handled the same way as a normal one.
            widgetSelected(e);
        }

    }
