/*
 * Defines a field watchpoint built on LineBreakpoint's marker handling, with its own marker type,
 * "watch on line" command text and a stored field identifier. The access and modification flags
 * are marker attributes that drive the enabled state: switching either on enables the breakpoint,
 * and switching off the last one disables it. The icon is chosen from both flags together with the
 * enabled state.
 */
package ro.evvono.dvt.debug.core.model.breakpoints;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IWatchpoint;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * A watchpoint breakpoint
 */
public class Watchpoint extends LineBreakpoint implements IWatchpoint {

	/**
	 * Watch access string
	 */
	protected static final String ACCESS = "access"; //$NON-NLS-1$

	/**
	 * Watch modification string
	 */
	protected static final String MODIFICATION = "modification"; //$NON-NLS-1$

	protected static final String AUTO_DISABLED = "autoDisabled";
	/**
	 * String representing the field identifier of the watchpoint
	 */
	protected static final String FIELD_IDENTIFIER = "fieldIdentifier";

	/**
	 * Constructor for required breakpoint extension usage
	 */
	public Watchpoint() {
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 *            the underlying resource associated with this breakpoint
	 * @param line
	 *            line number in the underlying resource where the breakpoint is
	 *            to be created - need to be 1-based.
	 * @param field
	 *            field that is watched
	 * @throws CoreException
	 *             if unable to create the breakpoint
	 */
	public Watchpoint(IResource resource, String condition, String executeCommand, int line, IRfFieldElement field) throws CoreException {
		this();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(IMarker.LINE_NUMBER, Integer.valueOf(line));
		String command = new StringBuilder("watch on line ").append(line).append(" in @").append(resource.getName()).toString();
		// Stored as a decimal string so that getFieldIdentifier can read it back as text.
		map.put(FIELD_IDENTIFIER, Integer.toString(BreakpointsUtils.computeWatchpointElementID(field)));

		createMarker("ro.evvono.dvt.debug.core.watchpointMarkerType", resource, command, condition, executeCommand, map, line);
		// Markers start with both flags false, so each call really writes its flag and keeps the
		// breakpoint enabled.
		setAccess(true);
		setModification(true);
	}

	@Override
	protected String getCommandMessage(IResource resource, String srcLine) {
		// Takes the name from the marker's own resource rather than from the argument, so a marker
		// must already be bound. updateMarkerMessage checks for that before calling.
		return new StringBuilder("watch on line ").append(srcLine).append(" in @").append(getMarker().getResource().getName()).toString();
	}

	/**
	 * @return the field identifier
	 */
	public String getFieldIdentifier(){
		try {
			return ensureMarker().getAttribute(FIELD_IDENTIFIER, (String) null);
		} catch(DebugException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	@Override
	public boolean isModification() throws CoreException {
		return ensureMarker().getAttribute(MODIFICATION, false);
	}

	@Override
	public void setModification(boolean modification) throws CoreException {
		// Setting the current value again returns early and leaves the enabled state untouched.
		if(modification == isModification()) {
			return;
		}
		setAttribute(MODIFICATION, modification);
		// Enables the breakpoint when modification is switched on. Switching it off disables the
		// breakpoint only if access is also off.
		if(modification && !isEnabled()) {
			setEnabled(true);
		} else if(!modification && !isAccess()) {
			setEnabled(false);
		}
	}

	@Override
	public boolean isAccess() throws CoreException {
		return ensureMarker().getAttribute(ACCESS, false);
	}

	@Override
	public void setAccess(boolean access) throws CoreException {
		if(access == isAccess()) {
			return;
		}
		setAttribute(ACCESS, access);
		// Mirrors setModification. Disabling happens only when both flags end up false.
		if(access && !isEnabled()) {
			setEnabled(true);
		} else if(!access && !isModification()) {
			setEnabled(false);
		}
	}

	@Override
	public boolean supportsAccess() {
		return true;
	}

	@Override
	public boolean supportsModification() {
		return true;
	}

	@Override
	protected Image getBreakpointImage(boolean isEnabled) {
		try {
			boolean isAccess = isAccess();
			boolean isModification = isModification();
			if(isEnabled) {
				if(isAccess && isModification) {
					return DVTImages.imageCache.getImage(DVTImages.ACCESSMODIF_WATCHPOINT_ENABLED);
				} else if(isAccess) {
					return DVTImages.imageCache.getImage(DVTImages.ACCESS_WATCHPOINT_ENABLED);
				} else if(isModification) {
					return DVTImages.imageCache.getImage(DVTImages.MODIF_WATCHPOINT_ENABLED);
				}
			}
			// Covers both flags on and both off. An enabled watchpoint with neither flag set also
			// falls through to this disabled icon.
			if(isAccess == isModification) {
				return DVTImages.imageCache.getImage(DVTImages.ACCESSMODIF_WATCHPOINT_DISABLED);
			} else if(isAccess) {
				return DVTImages.imageCache.getImage(DVTImages.ACCESS_WATCHPOINT_DISABLED);
			}

			return DVTImages.imageCache.getImage(DVTImages.MODIF_WATCHPOINT_DISABLED);

		} catch(CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Reached only when reading a flag throws. The error is logged first.
		return DVTImages.imageCache.getImage(ImageDescriptor.getMissingImageDescriptor());
	}

}
