/*
 * Keeps a line breakpoint as an Eclipse workspace marker whose attributes hold the line number,
 * the character range of the line, the command text, the condition and an "evaluate" expression.
 * The constructors gather these values and createMarker writes them in one workspace runnable.
 * toXMLMessage reads them back into a "breakpoint" message. updateMarker and updateMarkerMessage
 * bring the stored range and command text back in line with the open document, and updateMarker
 * deletes the breakpoint once its line no longer resolves. The condition settings are kept as
 * marker attributes, and a cache of the last condition value is cleared whenever the condition or
 * the suspend mode changes.
 */
package ro.evvono.dvt.debug.core.model.breakpoints;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.MarkerUtilities;

import ro.evvono.dvt.debug.core.model.DebugUtils;
import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageConstants;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageFactory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

public class LineBreakpoint extends BaseBreakpoint {

	/**
	 * Marker attribute keys. The suspend-on-true flag is set to false when the condition's options
	 * ask for a value change.
	 */
	public static final String CONDITION = "condition";
	public static final String CONDITION_ENABLED = "condition_enabled";
	protected static final String CONDITION_SUSPEND_ON_TRUE = "condition_suspend_on_true";

	/**
	 * This map holds the last value for the condition and for each target.
	 */
	private Map<IDebugTarget, IELParamValue> fConditionValues = new HashMap<IDebugTarget, IELParamValue>();

	/**
	 * Default constructor. Needed by Eclipse. Do not use.
	 */
	public LineBreakpoint() {
	}

	/**
	 * Positions the breakpoint on a 1-based lineNumber of resource. The command text comes from
	 * getCommandMessage, which a subclass may override.
	 */
	public LineBreakpoint(IResource resource, String condition, String executeCommand, int lineNumber) throws CoreException {
		this();
		String command = getCommandMessage(resource, String.valueOf(lineNumber));
		createMarker("ro.evvono.dvt.debug.core.lineBreakpointMarkerType", resource, command, condition, executeCommand, new HashMap<String, Object>(), lineNumber);
	}

	/**
	 * Creates a breakpoint that is not bound to a resource line.
	 */
	public LineBreakpoint(String command, String condition, String executeCommand) throws CoreException {
		this();
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("command", command);
		// A lineNumber of -1 skips the position attributes and the null resource puts the marker
		// on the workspace root. Both make toXMLMessage report the type "b_any".
		createMarker("ro.evvono.dvt.debug.core.lineBreakpointMarkerType", null, command, condition, executeCommand, attributes, -1);
	}

	/**
	 * When lineNumber is above zero, resource is cast to IFile, so it must then be a file. Entries
	 * of attributes are written after the fixed attributes, so an entry with the same key, such as
	 * "command", takes effect.
	 */
	protected void createMarker(final String markerType, final IResource resource, final String command, final String condition, final String executeCommand,
			final Map<String, Object> attributes, int lineNumber) throws CoreException
	{

		if(lineNumber > 0) {
			IDocument document = DVTFileUtils.getInstance().getOpenDocument((IFile)resource);
			int offset = DVTFileUtils.getInstance().getLineCodeStartOffset((IFile)resource, document, lineNumber - 1);

			int endLineOfsset = DVTFileUtils.getInstance().getLineOffset((IFile)resource, lineNumber) - 1;

			attributes.put(IMarker.LINE_NUMBER, lineNumber);
			attributes.put(IMarker.CHAR_START, offset);
			attributes.put(IMarker.CHAR_END, endLineOfsset);

		}

		// Creating the marker and writing all its attributes inside one runnable applies them as a
		// single workspace operation under the rule passed to run.
		IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
			@Override
			public void run(IProgressMonitor monitor) throws CoreException {
				IMarker marker = null;
				if(resource != null) {
					marker = resource.createMarker(markerType);
				} else {
					// With no resource, the marker is attached to the workspace root.
					marker = ResourcesPlugin.getWorkspace().getRoot().createMarker(markerType);
				}
				if(marker != null) {
					marker.setAttribute(IBreakpoint.ID, getModelIdentifier());
					marker.setAttribute(IBreakpoint.ENABLED, Boolean.TRUE);
					if(command != null) {
						marker.setAttribute(IMarker.MESSAGE, command);
						marker.setAttribute("command", command);
					}
					if(condition != null && !condition.isEmpty()) {
						marker.setAttribute(CONDITION, condition);
					}
					if(executeCommand != null && !executeCommand.isEmpty()) {
						marker.setAttribute("evaluate", executeCommand);
					}
					if(attributes != null) {
						for(Map.Entry<String, Object> entry : attributes.entrySet()) {
							marker.setAttribute(entry.getKey(), entry.getValue());
						}
					}
					// Binds the new marker to this breakpoint. Later reads such as getMarker rely
					// on this.
					setMarker(marker);
				}
			}
		};
		// The scheduling rule falls back to the workspace root when there is no resource, matching
		// where the marker was created.
		run(getMarkerRule(resource != null ? resource : ResourcesPlugin.getWorkspace().getRoot()), runnable);

	}

	@Override
	public XMLMessage toXMLMessage() {
		// Returns null when there is no resource or when that resource has no local file location.
		IResource resource = getMarker().getResource();
		if(resource == null) {
			return null;
		}
		// Becomes "-1" when no line number is stored, and that selects "b_any" below.
		String scrline = String.valueOf(getMarker().getAttribute(IMarker.LINE_NUMBER, -1));

		IPath srcLocation = resource.getLocation();
		if(srcLocation == null) {
			return null;
		}
		String srcPath = srcLocation.toOSString();
		String breakpointID = String.valueOf(getMarker().getAttribute("bp_id", ""));
		String fileName = Utils.getFileNameNoExtension(resource.getName());
		String condition = getMarker().getAttribute(LineBreakpoint.CONDITION, "");
		String command = getMarker().getAttribute("command", "");
		String execute = getMarker().getAttribute("evaluate", "");
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		String enabled;
		try {
			// Reports "1" only when the global breakpoint manager and this breakpoint are both
			// enabled. A failed read counts as disabled.
			enabled =  breakpointManager.isEnabled() && isEnabled()? "1" : "0";
		} catch (CoreException e) {
			enabled =  "0";
		}
		String breakpointEventType = "b_line";
		if("-1".equals(scrline)){
			breakpointEventType = "b_any";
		}
		// The values must stay in the same order as the names in LINE_BREAKPOINT_ATTRIBUTES.
		return XMLMessageFactory.getInstance().createMessage("breakpoint" , "",
				XMLMessageConstants.LINE_BREAKPOINT_ATTRIBUTES, new String[] { breakpointID, enabled, command, breakpointEventType, scrline, srcPath,
		fileName, condition , execute});
	}

	/**
	 * Also returns true when getUpdatedMarkerRegion signals an invalid line, the case in which
	 * updateMarker deletes the breakpoint.
	 */
	public boolean shouldUpdateMarker(){
		IMarker m = getMarker();
		if(m == null) {
			return false;
		}
		IRegion newMarkerRegion = getUpdatedMarkerRegion(m);
		if(newMarkerRegion == null) {
			return false;
		}

		return true;
	}

	/**
	 * Update marker position in the line
	 */
	public void updateMarker() throws CoreException {
		IMarker m = getMarker();
		if(m == null) {
			return;
		}
		IRegion markerRegion = getUpdatedMarkerRegion(m);
		if(markerRegion == null) {
			return;
		}
		// an offset of -1 means the line is no longer valid, so the breakpoint should be deleted
		if(markerRegion.getOffset() == -1) {
			delete();
			return;
		}
		int newStartOffset = markerRegion.getOffset();
		// The end offset is rebuilt from the start and the length. For example, start 40 with
		// length 25 gives 65.
		int newEndOffset = newStartOffset + markerRegion.getLength();
		MarkerUtilities.setCharStart(m, newStartOffset);
		MarkerUtilities.setCharEnd(m, newEndOffset);
	}

	/**
	 * @return - null in case of failure
	 */
	private IRegion getUpdatedMarkerRegion(IMarker m) {
		// Returns null when the line or start attribute is missing, when the file has no open
		// document, or when the end offset is negative. It returns Region(-1, -1) when the line no
		// longer maps to code.
		int lineNumber = m.getAttribute(IMarker.LINE_NUMBER, -1);
		if(lineNumber < 0) {
			return null;
		}
		int startOffset = m.getAttribute(IMarker.CHAR_START, -1);
		if(startOffset < 0) {
			return null;
		}
		IResource resource = m.getResource();
		IDocument document = DVTFileUtils.getInstance().getOpenDocument((IFile)resource);
		if(document == null) {
			return null;
		}
		int newStartOffset = DVTFileUtils.getInstance().getLineCodeStartOffset((IFile)resource, document, lineNumber - 1);
		if(newStartOffset < 0) {
			// the region is invalid because the line number is no longer valid
			return new Region( -1, -1);
		}
		int newEndOffset = DVTFileUtils.getInstance().getLineOffset((IFile)resource, lineNumber) - 1;
		if(newEndOffset < 0) {
			return null;
		}
		// The length is end minus start. For example, start 120 and end 150 give Region(120, 30).
		return new Region(newStartOffset, newEndOffset - newStartOffset);
	}

	public String getTrace(){
		return "";
	}

	@Override
	public Image getImage() {
		try {
			// The conditional overlay follows the CONDITION_ENABLED flag alone, even when no
			// condition text is stored.
			boolean isConditional = getMarker().getAttribute(CONDITION_ENABLED, false);
			boolean isTriggerpoint = isTriggerPoint();
			boolean isEnabled = isEnabled();

			Image bpImage = getBreakpointImage(isEnabled);
			if(isConditional) {
				if(isEnabled) {
					bpImage = DVTImages.imageCache.getImage(new DecorationOverlayIcon(bpImage, DVTImages.OVR_CONDITIONAL, IDecoration.TOP_LEFT));
				} else {
					bpImage = DVTImages.imageCache.getImage(new DecorationOverlayIcon(bpImage, DVTImages.OVR_CONDITIONAL_DISABLED, IDecoration.TOP_LEFT));
				}
			}
			if(isTriggerpoint) {
				bpImage = DVTImages.imageCache.getImage(new DecorationOverlayIcon(bpImage, DVTImages.OVR_TRIGGER, IDecoration.BOTTOM_RIGHT));
			}

			try {
				IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
				// hasActiveTriggerPoints is looked up by name at runtime, so a breakpoint manager
				// without that method only loses the overlay below.
				Method hasActiveTriggerPointsM = breakpointManager.getClass().getMethod("hasActiveTriggerPoints");

				// The suppressed overlay is shown only on breakpoints that are not trigger points
				// themselves, so it never stacks with the trigger overlay at the same corner.
				if((Boolean)hasActiveTriggerPointsM.invoke(breakpointManager) && !isTriggerpoint) {
					bpImage = DVTImages.imageCache.getImage(new DecorationOverlayIcon(bpImage, DVTImages.OVR_SUPPRESSED_TRIGGER, IDecoration.BOTTOM_RIGHT));
				}
			} catch(ReflectiveOperationException roe) {
				// the method is not available; keep the image without the overlay
			}

			return bpImage;
		} catch(CoreException e) {
			// Reached when the enabled or trigger state cannot be read.
			return DVTImages.imageCache.getImage(ImageDescriptor.getMissingImageDescriptor());
		}
	}

	/**
	 * The "target_failed" flag only affects enabled breakpoints. A disabled breakpoint always gets
	 * the disabled icon.
	 */
	protected Image getBreakpointImage(boolean isEnabled) {
		boolean isFailed = getMarker().getAttribute("target_failed", false);
		if(isEnabled) {
			if(isFailed) {
				return DVTImages.imageCache.getImage(DVTImages.BREAKPOINT_LINE_FAILED);
			}
			return DVTImages.imageCache.getImage(DVTImages.BREAKPOINT_LINE_ENABLED);
		}

		return DVTImages.imageCache.getImage(DVTImages.BREAKPOINT_LINE_DISABLED);
	}

	@Override
	protected String getSourceContext() {
		IResource resource = getMarker().getResource();
		if(resource == null) {
			return null;
		}

		IPath location = resource.getLocation();
		if(location == null) {
			return null;
		}
		// Reads the line text from the file on disk, not from an open editor, using the stored
		// line number (-1 when unset).
		return DebugUtils.getLine(new File(location.toOSString()), getMarker().getAttribute(IMarker.LINE_NUMBER, -1));
	}

	public void updateMarkerMessage(){
		try {
			IMarker marker = getMarker();
			if(marker == null) {
				return;
			}
			IResource resource = getMarker().getResource();
			if(resource == null) {
				return;
			}
			String currentMarkerCommand = marker.getAttribute("command", "");
			String srcLine = String.valueOf(getMarker().getAttribute(IMarker.LINE_NUMBER, -1));

			// Rebuilt from the current stored line number, so the text follows line moves written
			// by updateMarker's callers.
			String command = getCommandMessage(getMarker().getResource(), srcLine);

			// Skips the write when nothing changed, which avoids a marker change notification.
			if(command.equals(currentMarkerCommand)) {
				return;
			}
			marker.setAttribute(IMarker.MESSAGE, command);
			marker.setAttribute("command", command);
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	protected String getCommandMessage(IResource resource, String srcLine){
		return new StringBuilder("break on line ").append(srcLine).append(" in @").append(resource.getName()).toString();
	}
	
	@Override
	public boolean isConditionEnabled() throws CoreException {
		// ensureMarker throws a DebugException when no marker is bound. The flag defaults to
		// false.
		return ensureMarker().getAttribute(CONDITION_ENABLED, false);
	}

	@Override
	public void setConditionEnabled(boolean condition) {
		try {
			setAttributes(new String[] { CONDITION_ENABLED }, new Object[] { condition });
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public boolean hasCondition() {
		try {
			String condition = getCondition();
			// True only when the condition is enabled and its text is non-empty. Errors are logged
			// and count as false.
			if(isConditionEnabled() && condition != null && condition.length() > 0) {
				return true;
			}
			return false;
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	@Override
	public String getCondition() {
		try {
			return ensureMarker().getAttribute(CONDITION, (String)null);
		} catch(DebugException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public void setCondition(String condition) {
		// Cached condition values are dropped first, so a value from the old condition is never
		// compared with the new one.
		fConditionValues.clear();
		if(condition != null && condition.trim().length() == 0) {
			// Text made only of whitespace is stored as null, which clears the condition.
			condition = null;
		}
		try {
			setAttributes(new String[] { CONDITION }, new Object[] { condition });
			if (condition != null) {
				// Options written in the condition text are applied here. addAttributes only
				// switches options on, so an option left out of new text keeps its earlier
				// setting.
				addAttributes(BreakpointsUtils.parseAttributesFromCondition(condition));
			}			
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e); 
		}
	}

	@Override
	public boolean isConditionSuspendOnTrue() throws DebugException {
		// Defaults to true when the attribute was never written.
		return ensureMarker().getAttribute(CONDITION_SUSPEND_ON_TRUE, true);
	}

	@Override
	public void setConditionSuspendOnTrue(boolean suspendOnTrue) throws CoreException {
		if(isConditionSuspendOnTrue() != suspendOnTrue) {
			setAttributes(new String[] { CONDITION_SUSPEND_ON_TRUE }, new Object[] { suspendOnTrue });
			// Cached values are cleared only on a real change, since values saved under the other
			// mode mean something else.
			fConditionValues.clear();
		}
	}


	public void addAttributes(Map<String, String> attributes) throws CoreException {
		if (attributes == null) {
			return;
		}
		// The long option name takes precedence over its shorthand.
		String hitCountAttribute = attributes.get(BreakpointPropertiesAttributesArgs.HITCOUNT.getName());
		if(hitCountAttribute == null){
			hitCountAttribute = attributes.get(BreakpointPropertiesAttributesArgs.HITCOUNT_SHORTHAND.getName());	
		}
		if (hitCountAttribute != null) {
			// A value that is not a number throws NumberFormatException, which setCondition's
			// catch logs.
			setHitCount(Integer.parseInt(hitCountAttribute));
		}
		// Only the presence of the key matters here. Its value is ignored.
		boolean isTriggerPoint = attributes.containsKey(BreakpointPropertiesAttributesArgs.TRIGGERPOINT.getName()) || attributes.containsKey(BreakpointPropertiesAttributesArgs.TRIGGERPOINT_SHORTHAND.getName()); 
		if (isTriggerPoint) {
			setTriggerPoint(true);
		}
		boolean isConditionValueChange = attributes.containsKey(BreakpointPropertiesAttributesArgs.CONDITION_VALUE_CHANGE.getName()) || attributes.containsKey(BreakpointPropertiesAttributesArgs.CONDITION_VALUE_CHANGE_SHORTHAND.getName()); 		
		if (isConditionValueChange) {
			// Switches to stopping when the condition's value changes.
			setConditionSuspendOnTrue(false);
		}
	}

	/**
	 * Returns the previous value for target, or null the first time. A target with no previous
	 * value clears the map first, so the map never holds more than one target.
	 */
	protected IELParamValue setCurrentConditionValue(IDebugTarget target, IELParamValue value) {
		IELParamValue prev = fConditionValues.get(target);
		if(prev == null) {
			fConditionValues.clear();
		}
		fConditionValues.put(target, value);
		return prev;
	}
}
