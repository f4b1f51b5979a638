package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

import ro.evvono.dvt.draw.DCanvas;

/**
* Handles the Inspect View's Cycle Inputs keyboard shortcut.
* It searches for the first InspectViewComponent parent of the affected SourceViewer and calls its cycleInputs() method
* */
public class InspectViewCycleInputsHandler extends AbstractHandler{
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Only SWT events carry a widget to start the parent search from; other triggers are
		// ignored.
		if (!(event.getTrigger() instanceof Event)) {
			return null;
		}

		Event trigger = (Event) event.getTrigger();
		
		/**
		* The trigger is either the StyledText of an InspectViewComponent
		* or a DCanvas placed in the same SashForm.
		* */
		if (trigger.widget instanceof StyledText) {
			StyledText trigger_text = ((StyledText) trigger.widget);
			Composite composite = trigger_text.getParent();
			// Walks up the widget tree, so the shortcut also works from a text control nested deep
			// inside the component.
			while (composite != null && !(composite instanceof InspectViewComponent)) {
				composite = composite.getParent();
			}

			if (composite instanceof InspectViewComponent) {
				((InspectViewComponent) composite).cycleInputs();
			}
		}else if (trigger.widget instanceof DCanvas) {
			/**
			* Look up the enclosing SashForm and cycle the inputs
			* of all its InspectViewComponent children.
			* */
			Composite composite = (Composite)(trigger.widget);
			// A canvas is not inside a component, so the search goes to the shared SashForm and
			// cycles every component in it instead of just one.
			while (composite != null && !(composite instanceof SashForm)) {
				composite = composite.getParent();
			}
		
			if (composite instanceof SashForm) {
				SashForm sashForm = (SashForm) composite;
				for (Control control : sashForm.getChildren()) {
					if (control instanceof InspectViewComponent) {
						((InspectViewComponent) control).cycleInputs();
					}
				}
			}
		}

		return null;
	}
}
