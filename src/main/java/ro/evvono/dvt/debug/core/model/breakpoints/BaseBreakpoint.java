/*
 * Forms the shared base of line breakpoints that are mirrored on a debug target.
 * handleBreakpointXMLMessage copies the target's reply (breakpoint id, enabled state, command)
 * into this object and its marker, and equals(XMLMessage) decides whether a target message
 * describes this breakpoint. Command, evaluate, hit count, trigger point and failure details are
 * stored as marker attributes, while the target id, the target-enabled flag and a per-session
 * hit-count countdown are kept in fields. Subclasses supply the XML encoding and the image, and
 * may override the condition hooks, the text hooks and the enabled, disabled and removed
 * callbacks, which do nothing here.
 */
package ro.evvono.dvt.debug.core.model.breakpoints;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.startup.core.DVTLogger;

// common for all DVT breakpoints
// this class should NOT be directly used by any client code
public abstract class BaseBreakpoint extends org.eclipse.debug.core.model.LineBreakpoint {

  public final static String BREAKPOINT_MARKER_TYPE_WATCHPOINT = "ro.evvono.dvt.debug.core.watchpointMarkerType";
  public final static String BREAKPOINT_MARKER_TYPE_LINE       = "ro.evvono.dvt.debug.core.lineBreakpointMarkerType";
  /**
   * Marker attribute keys for the failure flag and its message; setTargetFailed writes them and
   * getText reads them.
   */
  public final static String BREAKPOINT_MARKER_ATTR_TARGET_FAILED = "target_failed";
  public final static String BREAKPOINT_MARKER_ATTR_TARGET_FAILED_ERR_MSG = "target_failed_err_msg";
  public final static String HIT_COUNT = "hit_count";
  /**
   * -1 means the countdown has not been loaded from the marker yet; handleHitCount loads it lazily
   * and counts it down on each hit, and 0 means it is used up for this session.
   */
  private int currentSessionHitCount = -1;
  public final static String TRIGGERPOINT = "org.eclipse.debug.core.triggerpoint";
  public final static String BREAKPOINT_MARKER_ATTR_COMMAND = "command";
  public final static String BREAKPOINT_MARKER_ATTR_EVALUATE = "evaluate";

  private String             fTargetBreakpointID;
  private boolean            fTargetEnabled;
  private boolean            fTargetFailed;
  /**
   * Set by setShouldDelete; nothing in this class clears it.
   */
  private boolean            fShouldDelete;

  @Override
  public String getModelIdentifier() {
    return "ro.evvono.dvt.debug";
  }
  public BaseBreakpoint() {
    init();
  }
  /**
   * Clears the failure field and the target id; the failure attributes already on the marker are
   * left as they are.
   */
  public void init() {
    fTargetFailed = false;
    setTargetBreakpointID(null);
  }
  public String getTargetBreakpointID() {
    return fTargetBreakpointID;
  }

  public void setTargetBreakpointID(String targetBreakpointID) {
    fTargetBreakpointID = targetBreakpointID;
    // storing the bp number from target in the marker
    final IMarker marker = getMarker();
    if (marker != null) {
      try {
        // The field is already updated, so a failed write leaves only the marker out of step, and
        // the error is ignored.
        marker.setAttribute("bp_id", fTargetBreakpointID);
      } catch (CoreException e) {
        // nothing
      }
    }
  }

  public void setTargetEnabled(boolean targetEnabled) {
    fTargetEnabled = targetEnabled;
  }

  public boolean getTargetEnabled() {
    return fTargetEnabled;
  }

  public void handleBreakpointXMLMessage(XMLMessage breakpointXMLMessage) {
    try {
      final String breakpointCommand = breakpointXMLMessage.getAttributeValue("command");
      final String breakpointID = breakpointXMLMessage.getAttributeValue("bp_id");
      setTargetBreakpointID(breakpointID);

      final IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
      final String breakpointEnabled = breakpointXMLMessage.getAttributeValue("is_enabled");
      // Only the exact value "1" counts as enabled. A missing or different value takes the disable
      // branch, which changes the local state only while the breakpoint manager is globally
      // enabled.
      if ("1".equals(breakpointEnabled)) {
        setTargetEnabled(true);
        if (!isEnabled())
          setEnabled(true);
      } else {
        setTargetEnabled(false);
        if (breakpointManager.isEnabled() && isEnabled())
          setEnabled(false);
      }

      // A successful reply clears any earlier failure and leaves an empty error message on the
      // marker; a CoreException in an earlier step skips these two calls.
      setCommand(breakpointCommand);
      setTargetFailed(false, "");
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  public void setTargetFailed(boolean targetFailed, String errorMessage) {
    fTargetFailed = targetFailed;

    try {
      final IMarker marker = getMarker();
      if (marker != null) {
        marker.setAttribute(BREAKPOINT_MARKER_ATTR_TARGET_FAILED, targetFailed);
        // A null message is stored as an empty string, so getText never reads null here.
        marker.setAttribute(BREAKPOINT_MARKER_ATTR_TARGET_FAILED_ERR_MSG, errorMessage == null ? "" : errorMessage);
      }
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  public boolean getTargetFailed() {
    return fTargetFailed;
  }

  public String getCommand() {
    if (getMarker() != null) {
      // Returns null when there is no marker, and "" when the marker has no command attribute.
      return getMarker().getAttribute(BREAKPOINT_MARKER_ATTR_COMMAND, "");
    }
    return null;
  }
  
  public void setCommand(String command) {
	  try {
		  if (getMarker() != null) {
			  getMarker().setAttribute(BREAKPOINT_MARKER_ATTR_COMMAND, command);
		  }
	  } catch (CoreException e) {
		  DVTLogger.INSTANCE.logError(e);
	}
  }

  public String getEvaluate() {
	    if (getMarker() != null) {
	      return getMarker().getAttribute(BREAKPOINT_MARKER_ATTR_EVALUATE, "");
	    }
	    return null;
	  }
	  
	  public void setEvaluate(String command) {
		  try {
			  if (getMarker() != null) {
				  getMarker().setAttribute(BREAKPOINT_MARKER_ATTR_EVALUATE, command);
			  }
		  } catch (CoreException e) {
			  DVTLogger.INSTANCE.logError(e);
		}
	  }

  // nothing on purpose
  // child classes are expected to use those methods for some particular situations
  public void enabled() {

  }
  public void disabled() {

  }
  public void removed() {

  }

  /**
   * Matches a target breakpoint message to this one. With an empty path and kind "b_any",
   * every attribute must match, and one missing from the message matches only the local default.
   * Otherwise the file location and marker line must both match. A non-numeric src_line throws
   * NumberFormatException, which is not caught here.
   */
  public boolean equals(XMLMessage breakpointXMLMessage) {
    String srcPath;
    int srcLine;
    String kind;
    String command;
    String evaluate;
	String condition;
    String conditionEnabled;
    String conditionSuspendOnTrue;
    String hitCount;
    String triggerPoint;
    IPath fileMarker;
    IPath fileCandidate;
    
    try {
      srcPath = breakpointXMLMessage.getAttributeValue("src_path");
      // Parsed before the kind is checked, so a non-numeric src_line throws even for b_any
      // messages.
      srcLine = Integer.parseInt(breakpointXMLMessage.getAttributeValue("src_line"));
      kind = breakpointXMLMessage.getAttributeValue("kind");
      command = breakpointXMLMessage.getAttributeValue("command");
      evaluate = breakpointXMLMessage.getAttributeValue("evaluate");
      condition = breakpointXMLMessage.getAttributeValue("condition");
      conditionEnabled = breakpointXMLMessage.getAttributeValue("condition_enabled");
      conditionSuspendOnTrue = breakpointXMLMessage.getAttributeValue("condition_suspend_on_true");
      hitCount = breakpointXMLMessage.getAttributeValue("hit_count");
      triggerPoint = breakpointXMLMessage.getAttributeValue("triggerpoint");
      // marker might be deleted - breakpoint can't update anymore
      fileCandidate = Path.fromOSString(srcPath);
      // An empty src_path with kind b_any is matched on properties alone; any other message is
      // matched on file and line.
      if(fileCandidate.isEmpty() && kind != null && kind.equals("b_any")){
    	  // Each property follows the same rule. A missing attribute matches only an unset or
    	  // default local value, and a present one must equal the local value as text. For
    	  // example, with no hit_count the message matches only if getHitCount() is -1, and
    	  // condition_enabled must read "true" or "false", because it is compared with
    	  // String.valueOf of the boolean.
    	  if(command == null){ 
    		  if(getCommand() != null && !getCommand().isEmpty()) 
    			  return false;
    	  } else if(!command.equals(getCommand()))
    		  return false;
    	  
    	  if(condition == null) {
    		  if(getCondition() != null && !getCondition().isEmpty()) 
    			  return false;
    	  } else if(!condition.equals(getCondition()))
    		  return false;

    	  if(evaluate == null) {
    		  if(getEvaluate() != null && !getEvaluate().isEmpty()) 
    			  return false;
    	  } else if(!evaluate.equals(getEvaluate()))
    		  return false;

    	  if(conditionEnabled == null) {
    		  if(isConditionEnabled()) 
    			  return false;
    	  } else if(!conditionEnabled.equals(String.valueOf(isConditionEnabled())))
    		  return false;
    	  // Unlike the other flags, the local default is true, so a missing attribute matches only
    	  // when suspend-on-true is set.
    	  if(conditionSuspendOnTrue == null) {
    		  if(!isConditionSuspendOnTrue()) 
    			  return false;
    	  } else if(!conditionSuspendOnTrue.equals(String.valueOf(isConditionSuspendOnTrue())))
    		  return false;
    	  if(hitCount == null) {
    		  if(getHitCount() != -1) 
    			  return false;
    	  } else if(!hitCount.equals(String.valueOf(getHitCount())))
    		  return false;
    	  if(triggerPoint == null) {
    		  if(isTriggerPoint()) 
    			  return false;
    	  } else if(!triggerPoint.equals(String.valueOf(isTriggerPoint())))
    		  return false;
    	  return true;

		 } else {
    		 // The message path is compared with the file-system location of the marker's
    		 // resource.
    		 fileMarker = getMarker().getResource().getLocation();
	         if(!fileCandidate.equals(fileMarker))
	        	 return false;
	         if (getMarker().exists()) {
	        	 // A match needs an existing marker whose lineNumber attribute equals src_line;
	        	 // any other case falls through to the final false.
	        	 int lineMarker = (Integer)getMarker().getAttribute("lineNumber");
	        	 if (lineMarker == srcLine) {
	        		 return true;
	        	 }
	         }
	     }
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
    return false;
  }

  public abstract XMLMessage toXMLMessage();

  public abstract Image getImage();

  /**
   * Example: with no command, a message "foo.c:10", condition "x>1" and a failure message "bad
   * line", the label is "Failed to set breakpoint: bad line! foo.c:10 [if x>1] ", followed by " -
   * " and the context if there is one.
   */
  public String getText() {
    final IMarker marker = getMarker();
    if (marker != null) {
      String result = marker.getAttribute("command", "");
      if (result.isEmpty()) {
        result = getSpecificText();
      }
      if (hasCondition())
          result += " [if " + getCondition()+"] ";
      // The failure prefix reads the marker attributes, not the fTargetFailed field.
      boolean targetFailed = marker.getAttribute(BREAKPOINT_MARKER_ATTR_TARGET_FAILED, false);
      String targetFailedErrMsg = marker.getAttribute(BREAKPOINT_MARKER_ATTR_TARGET_FAILED_ERR_MSG, "");
      if (targetFailed)       
        result = "Failed to set breakpoint: " + targetFailedErrMsg + "! " + result;
      // put breakpoint destination context
      String context = getSourceContext();
      if (context != null && !"".equals(context)) {
        result += " - " + context;
      }
      return result;
    } else {
      return "N/A";
    }
  }

  /**
   * Default label text: the marker's message attribute, or "N/A" if it is absent.
   */
  protected String getSpecificText() {
    if (getMarker() != null) {
      return getMarker().getAttribute("message", "N/A");
    }
    return null;
  }

  /**
   * Subclasses return a context to append to the label; null or empty appends nothing.
   */
  protected String getSourceContext() {
    return null;
  }

  public boolean shouldDelete() {
    return fShouldDelete;
  }

  public void setShouldDelete() {
    fShouldDelete = true;
  }
    
  /**
   * Default condition hooks: no condition and condition disabled, so equals expects the message to
   * carry none, and getText adds no condition.
   */
  public String getCondition() { return null; }

  public void setConditionEnabled(boolean condition) { }

  public boolean isConditionEnabled() throws CoreException  { return false; }

  public boolean hasCondition() { return false; }
  
  /**
   * Returns -1 when no hit count is stored; ensureMarker throws a DebugException when there is no
   * marker.
   */
  public int getHitCount() throws DebugException {
          return ensureMarker().getAttribute(HIT_COUNT, -1);       
  }
  
  /**
   * Trace with a stored hit count of 2. The first call loads 2, decrements it to 1 and returns
   * true. The second decrements it to 0, disables the breakpoint and returns false. Later calls
   * return true while the counter stays at 0. With no hit count (-1), every call reloads -1 and
   * returns false. Errors are logged and give false.
   */
  public boolean handleHitCount() {
    try {
      if(currentSessionHitCount < 0){
        currentSessionHitCount = getHitCount();
      }
      if(currentSessionHitCount > 0){
        --currentSessionHitCount;
        if(isHitCountDisabled()) {
          setEnabled(false);
          return false;
        }
        return true;
      }
      return isHitCountDisabled();
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return false;
  }

  /**
   * Does nothing if the value is unchanged. A non-negative count re-enables a disabled breakpoint
   * by writing the ENABLED attribute directly. The session countdown restarts from the new value,
   * and -1 makes handleHitCount reload it.
   */
  public void setHitCount(int hitCount) {
    try {
      if(hitCount != getHitCount()){
        if(!isEnabled() && hitCount > -1)
          ensureMarker().setAttribute(ENABLED, true);
        ensureMarker().setAttribute(HIT_COUNT, hitCount);
        currentSessionHitCount = hitCount;
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Re-enables the breakpoint only if this session's countdown reached 0, then resets it to -1 so
   * the next hit reloads it from the marker.
   */
  public void restoreHitCount() throws CoreException{
    if(isHitCountDisabled())
      setEnabled(true);
    currentSessionHitCount = -1;
  }

  private boolean isHitCountDisabled(){
    if(currentSessionHitCount == 0)
      return true;
    return false;
  }
  
  public boolean isTriggerPoint() throws DebugException{
    return ensureMarker().getAttribute(TRIGGERPOINT, false);
  }

  /**
   * Does nothing if the value is unchanged; otherwise it stores the attribute and then registers
   * or unregisters the breakpoint with the manager.
   */
  public void setTriggerPoint(boolean triggerPoint) throws CoreException{
    if(isTriggerPoint() == triggerPoint)
      return;
    setAttribute(TRIGGERPOINT, triggerPoint);
    IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
    try {
      if(triggerPoint) {
        // getMethod looks for a public method on the manager's runtime class. If it is missing or
        // the call fails, the exception is dropped and only the attribute has changed.
        final Method addTriggerPointM = manager.getClass().getMethod("addTriggerPoint", IBreakpoint.class);   
        addTriggerPointM.invoke(manager, this);
        }
      else {
        final Method removeTriggerPointM = manager.getClass().getMethod("removeTriggerPoint", IBreakpoint.class);
        removeTriggerPointM.invoke(manager, this);
      }
    } catch (NoSuchMethodException e) {}
      catch (ReflectiveOperationException e) {}
  }
  
  /**
   * By default the breakpoint suspends when the condition is true; the setter below ignores its
   * argument.
   */
  public boolean isConditionSuspendOnTrue() throws DebugException { return true; }

  public void setConditionSuspendOnTrue(boolean suspendOnTrue) throws CoreException { }
  
}
