/*
 * Adapts the platform DebugCommandAction to step into. The handler type comes from getCommandType,
 * and the other overrides give DVTDebugView a fixed id, label, tooltip and icons.
 */
package ro.evvono.dvt.ui.views.lazy.views.debug;

import org.eclipse.debug.core.commands.IStepIntoHandler;
import org.eclipse.debug.ui.actions.DebugCommandAction;
import org.eclipse.jface.resource.ImageDescriptor;

import ro.evvono.dvt.ui.DVTImages;

/**
 * {@link DebugCommandAction} implementation used by {@link DVTDebugView} to handle step into actions  
 */
public class DVTStepIntoCommandAction extends DebugCommandAction {

	/**
	 * ID for {@link DVTStepIntoCommandAction}
	 */
	private static final String ID = "ro.evvono.dvt.ui.views.debug.StepInto";
	
	@Override
	public String getId() {
		// Differs from the DVT_STEP_INTO key under which DVTDebugView stores this action.
		return ID;
	}

	@Override
	public String getHelpContextId() {
		return null;
	}

	@Override
	public String getText() {
		// The label and tooltip share one text.
		return DVTDebugViewUtils.DVT_STEP_INTO_COMMAND_ACTION_TEXT;
	}

	@Override
	public String getToolTipText() {
		return DVTDebugViewUtils.DVT_STEP_INTO_COMMAND_ACTION_TEXT;
	}

	@Override
	protected Class<?> getCommandType() {
		// The base class uses this type to find a step-into handler for the current debug context.
		return IStepIntoHandler.class;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DVTImages.STEP_INTO_ENABLED;
	}

	@Override
	public ImageDescriptor getDisabledImageDescriptor() {
		return DVTImages.STEP_INTO_DISABLED;
	}
	
	@Override
	public ImageDescriptor getHoverImageDescriptor() {
		// Hover reuses the enabled image.
		return DVTImages.STEP_INTO_ENABLED;
	}
}
