package ro.evvono.dvt.debug.core.model.breakpoints;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;

import ro.evvono.dvt.debug.core.model.DebugTarget;
import ro.evvono.dvt.debug.core.model.DebugUtils;
import ro.evvono.dvt.debug.core.util.comm.CommManager;
import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageConstants;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageFactory;
import ro.evvono.dvt.launch.IDVTDebugConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.AccumulatingErrorDialog;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * The breakpoints manager.<br/>
 * Synchronizes breakpoints between Eclipse IDE and the target process.
 */
public class BreakpointsManager implements IBreakpointListener {

	/**
	 * The communication manager instance.
	 */
	private CommManager fCommManager;
	
	/**
	 * The message factory.
	 */
	private XMLMessageFactory fMessageCreator = XMLMessageFactory.getInstance();
	
	/**
	 * The debug target this manager is associated to
	 */
	private DebugTarget fDebugTarget;


	/**
	 * Constructor.
	 * @param commManager the communication manager instance
	 * @param debugTarget the debug target this manager is associated to
	 */
	public BreakpointsManager(CommManager commManager, DebugTarget debugTarget) {
		fCommManager = commManager;
		fDebugTarget = debugTarget;

		connect();
	}

	/**
	 * Connect to the Breakpoint Manager.
	 */
	public void connect() {
	}

	/**
	 * Disconnect from the Breakpoint Manager.
	 */
	public void disconnect() {
		initEclipseBreakpoints();
	}

	/**
	 * Synchronize the breakpoints between the Eclipse IDE and the target process.
	 * @param syncBreakpointsPolicy
	 */
	public void syncBreakpoints(int syncBreakpointsPolicy) {
		initEclipseBreakpoints();
		// Execute BP syncing after the initial get threads command happened.
		fDebugTarget.reqCommGetThreads();
		// 1 second by default.
		int waitTimeMillis = 1000;
		// Check if it is overriden via environment variable.
		String envValue = System.getenv("DVT_DEBUG_BPDELAY");
		if (envValue != null) {
			try {
				// An unparsable value is ignored and the 1000 ms default stays; a negative number
				// is passed through unchanged.
				waitTimeMillis = Integer.parseInt(envValue);
			} catch (NumberFormatException e) {
			}
		}
		TestHelper.delay(waitTimeMillis);
		switch (syncBreakpointsPolicy) {
		case IDVTDebugConstants.USE_TARGET_BREAKPOINTS:
			useTargetBreakpoints();
			break;
		case IDVTDebugConstants.USE_ECLIPSE_BREAKPOINTS:
			useEclipseBreakpoints();
			break;
		case IDVTDebugConstants.MERGE_BREAKPOINTS:
			mergeBreakpoints();
			break;
		}
	}

	
	/**
	 * Init all Eclipse Breakpoints. This is usually the first step in syncing breakpoints with
	 * the target process.
	 */
	private void initEclipseBreakpoints() {
		IBreakpoint[] breakpoints = DebugUtils.getAllEBreakpoints();
		for (IBreakpoint breakpoint : breakpoints) {
			if (breakpoint instanceof BaseBreakpoint) {
				((BaseBreakpoint)breakpoint).init();
			}
		}
	}
	
	/**
	 * Sync the BPs in Eclipse with the target process, i.e. use the target breakpoints.
	 */
	private void useTargetBreakpoints() {
		// delete Eclipse BPs
		IBreakpoint[] breakpoints = DebugUtils.getAllEBreakpoints();
		for (IBreakpoint breakpoint : breakpoints) {
			try {
				breakpoint.delete();
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		// if the Breakpoint Manager was disabled in Eclipse, let it enabled, so that we
		// can add BPs that came from the target process.
		DebugPlugin.getDefault().getBreakpointManager().setEnabled(true);
		// get the target BPs and add them to Eclipse
		XMLMessage breakInfo = targetGetAllBreakpoints();
		// if something went wrong with the communication, break
		if (breakInfo == null) {
			// Eclipse breakpoints are already gone at this point, so a failed request leaves
			// Eclipse with no breakpoints at all.
			return;
		}
		List<XMLMessage> breakpointXMLMessages = breakInfo.getChildren("breakpoint");
		if (breakpointXMLMessages != null) {
			for (XMLMessage breakpointXMLMessage : breakpointXMLMessages) {
				createBreakpointFromTarget(breakpointXMLMessage);
			}
		}
	}
	
	/**
	 * Sync the BPs in the target with the processes, i.e. use the Eclipse breakpoints.
	 */
	private void useEclipseBreakpoints() {
		// delete target's BPs
		targetDeleteAllBreakpoints();
		// add Eclipse's BPs to the target
		IBreakpoint[] allEclipseBreakpoints = DebugUtils.getAllEBreakpoints();
		addBreakpoints(allEclipseBreakpoints);
	}
	
	private void mergeBreakpoints() {
		// The list is read before target breakpoints are created below, so breakpoints made from
		// the target are never sent back to it.
		IBreakpoint[] allEclipseBreakpoints = DebugUtils.getAllEBreakpoints();
		// enable BP manager in order to add BPs from the target process
		DebugPlugin.getDefault().getBreakpointManager().setEnabled(true);

		// Holds Eclipse breakpoints matched to a target breakpoint; these were deleted and
		// replaced by the target's copy, so they must not be re-added.
		HashSet<IBreakpoint> breakpointsToRemove = new HashSet<IBreakpoint>();
		// check if BPs in Eclipse already exist in the target
		XMLMessage breakInfo = targetGetAllBreakpoints();
		// if something went wrong with the communication, break
		if (breakInfo == null) {
			// Unlike the target-only policy, nothing has been deleted yet, so a failed request
			// leaves Eclipse breakpoints untouched but also unsent.
			return;
		}
		List<XMLMessage> breakpointXMLMessages = breakInfo.getChildren("breakpoint");
		if (breakpointXMLMessages != null) {
			for (XMLMessage breakpointXMLMessage : breakpointXMLMessages) {
				createBreakpointFromTarget(breakpointXMLMessage);
				for (IBreakpoint breakpoint : allEclipseBreakpoints) {
					// A breakpoint can match several target entries; the set keeps it listed once.
					if (breakpoint instanceof BaseBreakpoint && ((BaseBreakpoint)breakpoint).equals(breakpointXMLMessage)) {
						breakpointsToRemove.add(breakpoint);
						try {
							breakpoint.delete();
						} catch (CoreException e) {
							DVTLogger.INSTANCE.logError(e);
						}
					}
				}
			}
		}
		// add Eclipse BPs to the target process
		for (IBreakpoint breakpoint : allEclipseBreakpoints) {
			// Deleted breakpoints are skipped; sending them would recreate a breakpoint the target
			// already holds.
			if (!breakpointsToRemove.contains(breakpoint)) {
				addBreakpoint(breakpoint);
			}
		}
	}

	/**
	 * Add all breakpoints to the target.
	 * @param breakpoints the breakpoints
	 */
	private void addBreakpoints(IBreakpoint[] breakpoints) {
		if (breakpoints == null) {
			return;
		}
		for (IBreakpoint breakpoint : breakpoints) {
			addBreakpoint(breakpoint);
		}
	}
	
	/**
	 * Add one breakpoints to the target.
	 * @param breakpoint the breakpoint
	 */
	private void addBreakpoint(IBreakpoint breakpoint) {
		if (breakpoint == null) {
			return;
		}
		if (breakpoint instanceof BaseBreakpoint) {
			BaseBreakpoint breakBase = ((BaseBreakpoint)breakpoint);
			// Sending may mark the breakpoint for deletion when the target answered with its own
			// copy; that copy replaces this one.
			breakpointAdded(breakBase);
			if (breakBase.shouldDelete()) {
				try {
					DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(breakBase, true);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
	}

	/**
	 * Create a breakpoint using an XML message from the target process.
	 * @param xmlMessage the XML message
	 */
	private void createBreakpointFromTarget(XMLMessage xmlMessage) {
		if (xmlMessage == null) {
			return;
		}
		String kind = xmlMessage.getAttributeValue("kind");
		String command = xmlMessage.getAttributeValue("command");
		String condition = xmlMessage.getAttributeValue("condition");
		String evaluate = xmlMessage.getAttributeValue("evaluate");
		try {
			BaseBreakpoint newBreakpoint = null;
			if ("b_line".equals(kind)) {
				String filePath = xmlMessage.getAttributeValue("src_path");
				String lineNum = xmlMessage.getAttributeValue("src_line");
				IFile file = DebugUtils.getWorkspaceFilesFromFilename(filePath);
				// The canonical path is only tried when a path was given; a null path falls
				// through to the error dialog.
				if(filePath != null && file == null) {
					// If we didn't find this file, we normalize the file path (File.getCanonicalPath)
					// and try again.
					file = DebugUtils.getWorkspaceFilesFromFilename(new File(filePath).getCanonicalPath());
				}
				// A missing or non-numeric line throws here and is only logged by the catch below.
				int line = Integer.parseInt(lineNum);
				if(file == null) {
					AccumulatingErrorDialog.popAccumulatingMessage(
							"Problem creating breakpoints", 
							"DVT was unable to create one or more breakpoints due to the following reasons:",
							"A breakpoint was added in the target on file:\n" + filePath + "\n" +
							"which is not in the workspace. " +
							"The original breakpoint command was: ' " + xmlMessage.getAttributeValue("command") + " '");
					return;
				}
				newBreakpoint = new LineBreakpoint(file, condition, evaluate, line);
			} else {
				// Breakpoints of any other kind are rebuilt from their raw target command instead
				// of a file and line.
				newBreakpoint = new LineBreakpoint(command, condition, evaluate);
			}
			// Only breakpoints that got a marker are registered; without one the new object is
			// dropped silently.
			if (newBreakpoint.getMarker() != null) {
				// a handler whose properties would be set using the XML message
				newBreakpoint.handleBreakpointXMLMessage(xmlMessage);
				DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(newBreakpoint);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Ask the target for the list of <code>Breakpoints</code> it holds.
	 * @return the response
	 */
	private XMLMessage targetGetAllBreakpoints() {
		XMLMessage command = fMessageCreator.createCommandMessage("get all breakpoints");
		return fCommManager.executeCommand(command);
	}
	
	
	/**
	 * Ask the target to delete all the <code>Breakpoints</code> it holds.
	 * @return the response
	 */
	private XMLMessage targetDeleteAllBreakpoints() {
		XMLMessage command = fMessageCreator.createCommandMessage("delete all breakpoints");
		return fCommManager.executeCommand(command);
	}

	/**
	 * Serializes add requests with target notifications, so a notification cannot create a
	 * duplicate of a breakpoint whose add reply is still being processed.
	 */
	private final Object fSyncAddBreakpoint = new Object();


	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		if(canHandleBreakpoint(breakpoint)) {
			BaseBreakpoint breakBase = (BaseBreakpoint)breakpoint;
			// Breakpoints the target never accepted have no target ID, so there is nothing to
			// delete there.
			if (breakBase.getTargetBreakpointID() != null) {
				XMLMessage command = XMLMessageFactory.getInstance().
						makeBreakpointCommand(breakBase, "delete breakpoint");
				fCommManager.executeCommand(command);
				breakBase.removed();
			}
		}
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		try {
			if(canHandleBreakpoint(breakpoint)) {
				if(breakpoint.isEnabled()) {
					IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
					// With the global manager switch off, even an enabled breakpoint is kept
					// disabled in the target.
					if (!breakpointManager.isEnabled()) {
						disableBreakpoint((BaseBreakpoint)breakpoint);
					} else {
						enableBreakpoint((BaseBreakpoint)breakpoint);
					}
				} else {
					disableBreakpoint((BaseBreakpoint)breakpoint);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void enableBreakpoint(BaseBreakpoint breakpoint) {
		if (breakpoint.getTargetBreakpointID() != null) {
			// The cached target state avoids sending a command when the target already matches.
			if (!breakpoint.getTargetEnabled()) {
				XMLMessage command = XMLMessageFactory.getInstance().makeBreakpointCommand(breakpoint, "enable breakpoint");
				fCommManager.executeCommand(command);
				breakpoint.setTargetEnabled(true);
			}
		}
		breakpoint.enabled();
	}

	private void disableBreakpoint(BaseBreakpoint breakpoint) {
		if (breakpoint.getTargetBreakpointID() != null) {
			if (breakpoint.getTargetEnabled()) {
				XMLMessage command = XMLMessageFactory.getInstance().makeBreakpointCommand(breakpoint, "disable breakpoint");
				fCommManager.executeCommand(command);
				breakpoint.setTargetEnabled(false);
			}
		}
		breakpoint.disabled();
	}

	private boolean canHandleBreakpoint(IBreakpoint breakpoint) {
		if(breakpoint == null) {
			return false;
		}
		if(!supportsBreakpoint(breakpoint)) {
			return false;
		}
		if(!(breakpoint instanceof BaseBreakpoint)) {
			return false;
		}
		
		return true;
	}
	
	public IBreakpoint getBreakpoint(int lineNumber, String file) {
		IBreakpoint[] breakpoints = DebugUtils.getAllEBreakpoints();
		for (IBreakpoint breakpoint : breakpoints) {
			if (supportsBreakpoint(breakpoint) && breakpoint instanceof ILineBreakpoint) {
				IPath filePath = Path.fromOSString(file);

				// Matches on absolute file location and the marker's lineNumber attribute; -1 is
				// used when the attribute is missing.
				if (breakpoint instanceof BaseBreakpoint && breakpoint.getMarker().getResource().getLocation().equals(filePath) &&
							breakpoint.getMarker().getAttribute("lineNumber", -1) == lineNumber) {
					return breakpoint;
				}

			}
		}
		return null;

	}
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		// Breakpoints of other debug models are never handled; workspace-root markers are accepted
		// whatever their file type.
		if (breakpoint.getModelIdentifier().equals("ro.evvono.dvt.debug")) {
			try {
				IMarker marker = breakpoint.getMarker();
				if(marker.getResource().equals(ResourcesPlugin.getWorkspace().getRoot())) {
					return true;
				}
				IResource resource = marker.getResource();
				if(! (resource instanceof IFile)) {
					return false;
				}
				String[] fileExtensions = null; 
				// Accepted files must carry an extension of one of the three source content types
				// checked in turn.
				fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.edt.ESource", false);
				if(DVTFileUtils.getInstance().validExtension(fileExtensions, resource.getName())) {
					return true;
				}
				fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vlogdt.VlogSource", false);
				if(DVTFileUtils.getInstance().validExtension(fileExtensions, resource.getName())) {
					return true;
				}
				fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vhdldt.VhdlSource", false);
				if(DVTFileUtils.getInstance().validExtension(fileExtensions, resource.getName())) {
					return true;
				}
				return false;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return false;
			}
		}
		return false;
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
		/*
		 * If breakpoint needs to be added in target.
		 */
		if(canHandleBreakpoint(breakpoint)) {
			BaseBreakpoint breakpointBase = (BaseBreakpoint)breakpoint;
			// A breakpoint that already has a target ID came from the target, so it is not sent
			// back.
			if (breakpointBase.getTargetBreakpointID() == null) {
				// do not add files not loaded in process yet
				XMLMessage command = XMLMessageFactory.getInstance().makeBreakpointCommand(breakpointBase, "add breakpoint");
				synchronized (fSyncAddBreakpoint) {
					XMLMessage response = fCommManager.executeCommand(command);
					// check for errors
					if(response != null && response.getStatus() == XMLMessageConstants.OK_STATUS) {
						XMLMessage breakpointXMLMessage = response.getChild("breakpoint");
						if(breakpointXMLMessage != null) {
							String responseModule = Path.fromOSString(breakpointXMLMessage.getAttributeValue("src_path")).lastSegment();							
							String breakpointModule = breakpoint.getMarker().getResource().getLocation().lastSegment();							
							// The target may place the breakpoint in another file; only a reply in
							// the same file name counts as success.
							if(responseModule != null && responseModule.equals(breakpointModule)) {								
								// The local breakpoint is replaced by one built from the target's
								// reply, which carries the target ID.
								breakpointBase.setShouldDelete();
								createBreakpointFromTarget(breakpointXMLMessage);
							}
							else {
								breakpointBase.setTargetFailed(true, breakpointModule + " not loaded in the target");
							}
						}
						else {
							breakpointBase.setTargetFailed(true, response.getAttributeValue("err_msg"));
						}
					} else {
						breakpointBase.setTargetFailed(true, response != null ? response.getAttributeValue("err_msg") : "no response from the target");
					}
				}
			}
		}
	}

	public void notifyBreakpointAdded(XMLMessage xmlMessage) {
		synchronized(fSyncAddBreakpoint) {
			// The ID lookup skips breakpoints already known, including those just created by an
			// add reply.
			if(!breakpointExistsInTarget(xmlMessage)) {
				createBreakpointFromTarget(xmlMessage);
			}
		}
	}
	
	public void notifyBreakpointRemoved(XMLMessage xmlMessage) {
		synchronized(fSyncAddBreakpoint) {
			IBreakpoint breakpoint = getEclipseBreakpoint(xmlMessage);
			if(breakpoint != null) {
				try {
					DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(breakpoint, true);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
	}

	private IBreakpoint getEclipseBreakpoint(XMLMessage xmlMessage) {
		if(xmlMessage != null) {
			// A message without a bp_id never matches any breakpoint.
			String breakpointID = xmlMessage.getAttributeValue("bp_id");
			IBreakpoint[] allEclipseBreakpoints = DebugUtils.getAllEBreakpoints();
			for (int i = 0; i < allEclipseBreakpoints.length; ++i) {
				if(allEclipseBreakpoints[i] instanceof BaseBreakpoint) {
					BaseBreakpoint breakpoint = (BaseBreakpoint)allEclipseBreakpoints[i];
					if(breakpointID != null && breakpointID.equals(breakpoint.getTargetBreakpointID())) {
						return breakpoint;
					}
				}
			}
			return null;
		}
		return null;
	}

	private boolean breakpointExistsInTarget(XMLMessage xmlMessage) {
		if(getEclipseBreakpoint(xmlMessage) != null) {
			return true;
		}
		return false;
	}
}
