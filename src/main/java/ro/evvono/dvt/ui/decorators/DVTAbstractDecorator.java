package ro.evvono.dvt.ui.decorators;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract base class for the DVT lightweight decorators
 */
public abstract class DVTAbstractDecorator extends LabelProvider implements ILightweightLabelDecorator  {
	
	/**
	 * Trigger update for the specified decorator (using its ID)
	 */
	public static void refresh(String decoratorId, final Object[] elements) {
		// Nothing to refresh on null or empty input, so no async update is queued.
		if (elements == null || elements.length == 0) {
			return;
		}
		
		IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
		// The decorator may be disabled or the ID unknown, in which case this is not a DVT
		// decorator and the call is a no-op.
		final IBaseLabelProvider decoratorInstance = decoratorManager.getBaseLabelProvider(decoratorId);
		// make sure the ID corresponds to a DVT Label Provider 
		if (!(decoratorInstance instanceof DVTAbstractDecorator)) {
			// do nothing
			return;
		}
		
		// The label change event is fired later on the UI thread, so this method may be called
		// from any thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Trigger the update
				((DVTAbstractDecorator)decoratorInstance).fireLabelProviderChanged(new LabelProviderChangedEvent(decoratorInstance, elements));
			}
		});
		
	}
	
	
	
	


}
