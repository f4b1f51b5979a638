/*
 * Applies a verbosity level picked from a menu. The selected item's String data becomes the
 * action's text and is passed to the console's changeVerbosity. A flag in XUtils is then set to
 * record that the level changed.
 */
package ro.evvono.dvt.externaltools;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.MenuItem;

import ro.evvono.dvt.interpreter.XUtils;

class XPrintChangeVerbosityListener implements SelectionListener {

        final ExternalToolsConsolePageParticipant.XPrintChangeVerbosityAction action;

        XPrintChangeVerbosityListener(ExternalToolsConsolePageParticipant.XPrintChangeVerbosityAction action) {
            this.action = action;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // Events for an item whose selection is now false change nothing. The cast assumes the
            // widget is a MenuItem.
            if (!((MenuItem) (e.widget)).getSelection()) {
                return;
            }

            Object verbosityLevel = e.widget.getData();
            // Items without String data are skipped.
            if (verbosityLevel == null || !(verbosityLevel instanceof String)) {
                return;
            }
            action.setText((String) verbosityLevel);                                                //set that level
            ((IDVTRunConsoleDebugActions) action.console).changeVerbosity((String) verbosityLevel); //change the verbosity each time that selection is made
            XUtils.setVerbosityChanged(true);
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            // A default selection goes through the same checks as a normal one.
            widgetSelected(e);
        }
    }
