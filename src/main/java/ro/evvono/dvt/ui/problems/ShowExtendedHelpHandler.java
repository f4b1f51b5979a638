/*
 * Opens the extended help dialog for the first marker selected in a markers view, if that marker
 * carries a simulatorHelpCommand string attribute. The selection comes from the default variable
 * of the event's evaluation context. Any other context, an empty selection, or a marker without
 * that string attribute makes the handler return without showing anything.
 */
package ro.evvono.dvt.ui.problems;

import java.util.AbstractList;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.views.markers.MarkerItem;

import ro.evvono.dvt.externaltools.ui.ErrorIdMessageDialog;

/** Handler for showing the extended help of a message. */
public class ShowExtendedHelpHandler extends AbstractHandler {

    // --- Fields ---

    private IProject fProject;


    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IMarker marker = null;

        if ( !(event.getApplicationContext() instanceof IEvaluationContext)) {
            return null;
        }
        Object defaultVar = ((IEvaluationContext) event.getApplicationContext()).getDefaultVariable();
        // Only the first element of a list selection is used.
        if (defaultVar instanceof AbstractList) {
            if ( !((AbstractList<?>) defaultVar).isEmpty()) {
                Object markerItem = ((AbstractList<?>) defaultVar).get(0);
                if (markerItem instanceof MarkerItem) {
                    marker = ((MarkerItem) markerItem).getMarker();
                    if (marker != null) {
                        // fProject is a field, so it keeps the value from an earlier execution
                        // unless a marker is found here.
                        fProject = marker.getResource().getProject();
                    }
                }
            }
        }

        if (marker == null || fProject == null) {
            return null;
        }

        try {
            // getAttribute returns null when the attribute is missing; the value is used as the
            // dialog's command id only when it is a String, and any exception from reading it or
            // opening the dialog is ignored.
            Object commandIdObj = marker.getAttribute("simulatorHelpCommand");
            if (commandIdObj == null || !(commandIdObj instanceof String)) {
                return null;
            }
            (new ErrorIdMessageDialog((String) commandIdObj)).open();

        } catch (Exception e) {
        }
        return null;
    }
}
