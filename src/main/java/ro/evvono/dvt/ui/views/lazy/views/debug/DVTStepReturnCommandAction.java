package ro.evvono.dvt.ui.views.lazy.views.debug;

import org.eclipse.debug.core.commands.IStepReturnHandler;
import org.eclipse.debug.ui.actions.DebugCommandAction;
import org.eclipse.jface.resource.ImageDescriptor;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Step return action for the debug view.
 *
 */
public class DVTStepReturnCommandAction extends DebugCommandAction {
	
	/** ID of the action. */
	private static final String ID = "ro.evvono.dvt.ui.views.debug.StepReturn";

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.actions.DebugCommandAction#getId()
	 */
	@Override
	public String getId() {
		// Must stay unique among debug view actions, since the framework identifies the action by
		// this value.
		return ID;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.actions.DebugCommandAction#getHelpContextId()
	 */
	@Override
	public String getHelpContextId() {
		// No help context is registered for this action.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#getText()
	 */
	@Override
	public String getText() {
		return "Step Return";
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#getToolTipText()
	 */
	@Override
	public String getToolTipText() {
		return "Step Return";
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.actions.DebugCommandAction#getCommandType()
	 */
	@Override
	protected Class<?> getCommandType() {
		// Enablement and execution are delegated to whichever IStepReturnHandler the current debug
		// context adapts to.
		return IStepReturnHandler.class;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#getImageDescriptor()
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return DVTImages.STEP_RETURN_ENABLED;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#getDisabledImageDescriptor()
	 */
	@Override
	public ImageDescriptor getDisabledImageDescriptor() {
		// Shown while no step-return handler accepts the current selection.
		return DVTImages.STEP_RETURN_DISABLED;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#getHoverImageDescriptor()
	 */
	@Override
	public ImageDescriptor getHoverImageDescriptor() {
		// Hover reuses the enabled image, so hovering changes no icon.
		return DVTImages.STEP_RETURN_ENABLED;
	}

}
