/*
 * Adapts the platform DebugCommandAction to resume. The handler type comes from getCommandType,
 * and the other overrides give DVTDebugView a fixed id, label, tooltip and icons.
 */
package ro.evvono.dvt.ui.views.lazy.views.debug;

import org.eclipse.debug.core.commands.IResumeHandler;
import org.eclipse.debug.ui.actions.DebugCommandAction;
import org.eclipse.jface.resource.ImageDescriptor;

import ro.evvono.dvt.ui.DVTImages;

/**
 * {@link DebugCommandAction} implementation used by {@link DVTDebugView} to handle resume actions 
 */
public class DVTResumeCommandAction extends DebugCommandAction {

	/**
	 * ID for {@link DVTResumeCommandAction}
	 */
	private static final String ID = "ro.evvono.dvt.ui.views.debug.Resume";
	
	@Override
	public String getId() {
		// Differs from the DVT_RESUME key under which DVTDebugView stores this action.
		return ID;
	}

	@Override
	public String getHelpContextId() {
		return null;
	}

	@Override
	public String getText() {
		// The label and tooltip share one text.
		return DVTDebugViewUtils.DVT_RESUME_COMMAND_ACTION_TEXT;
	}

	@Override
	public String getToolTipText() {
		return DVTDebugViewUtils.DVT_RESUME_COMMAND_ACTION_TEXT;
	}

	@Override
	protected Class<?> getCommandType() {
		// The base class uses this type to find a resume handler for the current debug context.
		return IResumeHandler.class;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DVTImages.RESUME_ENABLED;
	}

	@Override
	public ImageDescriptor getDisabledImageDescriptor() {
		return DVTImages.RESUME_DISABLED;
	}
	
	@Override
	public ImageDescriptor getHoverImageDescriptor() {
		// Hover reuses the enabled image.
		return DVTImages.RESUME_ENABLED;
	}
}
