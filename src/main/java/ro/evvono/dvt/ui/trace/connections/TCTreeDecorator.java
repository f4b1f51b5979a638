/*
 * Registers as a lightweight decorator that adds nothing to labels; its use is to notify label
 * listeners that given elements changed. refresh looks up the decorator instance by ID through the
 * workbench decorator manager. It then fires a label change event for that instance on the display
 * thread.
 */
package ro.evvono.dvt.ui.trace.connections;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;

/**
 * Lightweight decorator for the TraceConnect Trees.
 * It adds no decorations.
 */
public class TCTreeDecorator extends LabelProvider implements ILightweightLabelDecorator {

	/** The Id of the decorator */
	public static final String ID = "ro.evvono.dvt.TCTreeDecorator";
	
	public TCTreeDecorator() {
		super();
	}
	
	/**
	 * Adds no prefix, suffix or overlay to any element.
	 */
	public void decorate(final Object element, final IDecoration decoration) {
	}
	
	public static void refresh(final Object[] elements) {
		final IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
		final IBaseLabelProvider decoratorInstance = decoratorManager.getBaseLabelProvider(ID);
		// If the manager returns no TCTreeDecorator for ID, refresh does nothing.
		if (!(decoratorInstance instanceof TCTreeDecorator)) {
			return;
		}
		
		// The event is posted with asyncExec, so the caller returns at once and listeners run
		// later on the display thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			
			public void run() {
				((TCTreeDecorator)decoratorInstance).fireLabelProviderChanged(new LabelProviderChangedEvent(decoratorInstance, elements));
			}

		});
	}
			
}
