package ro.evvono.dvt.debug.core.model;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTMessageDialogWithCopy;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.debug.core.model.breakpoints.BreakpointsManager;
import ro.evvono.dvt.debug.core.model.variables.Variable;
import ro.evvono.dvt.debug.core.model.variables.VariableFactory;
import ro.evvono.dvt.debug.core.model.variables.VariablesSnapshot;
import ro.evvono.dvt.debug.core.util.comm.CommManager;
import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageConstants;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageFactory;
import ro.evvono.dvt.debug.ui.connection.DebugConnectionDialog;
import ro.evvono.dvt.launch.DVTDebugConnectionPortValidator;
import ro.evvono.dvt.launch.IDVTDebugConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;

/**
 * this class handles every thing related to the debug 
 */
public class DebugTarget extends DebugElement implements IDVTSuspendResume, IDebugTarget {
    private ILaunch fLaunch;
    private String fName;
    
    
    private CommManager fCommManager; // the Communication Manager that talks to DVT using XMLMessages
    private BreakpointsManager fBreakpointManager;
    
    private VariablesSnapshot fVariablesSnapshot;
    
    // sub elements
    private Threads fThreads; // all threads here
    
    // state
    private boolean fJustStarted;
    private boolean fSuspended;
    private boolean fTerminated;
    private boolean fDisconnected;
    
    // power user options
    private boolean fTryToConnect;
    private String fPort;
    private String fHost;
    private int fSyncBreakpointsPolicy;
    private String fTimeout;
    private String fTimeSendDelta;
    
    private boolean fEnature;
    
    private IProgressMonitor fLaunchMonitor;
    
    public DebugTarget( ILaunch launch ) throws CoreException {
        this( launch, null, null, new NullProgressMonitor(), true);
    }
    
    /**
     *  Standard constructor that does everything is need be at this level
     * @param launch the ILaunch hosting this target
     * @param host the host as string
     * @param port the port as string
     * @param launchMonitor progress monitor passed to the communication handshake
     * @param startDebug if true it !!BLOCKS!! until the connection is accepted or rejected from the GUI 
     * @throws CoreException 
     */
    public DebugTarget(  ILaunch launch, String host, String port, IProgressMonitor launchMonitor, boolean startDebug ) throws CoreException  {
        super( null );
        
        // init
        fLaunch = launch;
        fTarget = this; // that's it, since the debug target launch is what actually represents everything 
        fLaunchMonitor = launchMonitor;
        
        if(host != null) {
            fHost = host;
        }
        else {
            fHost = launch.getLaunchConfiguration().getAttribute("debug host", "127.0.0.1"); // read these from saved info for this launch config 
        }
        if(port != null) {
            fPort = port;
        }
        else {
            fPort = launch.getLaunchConfiguration().getAttribute("debug port", "3333"); // read these from saved info for this launch config 
        }
        
        fSyncBreakpointsPolicy = launch.getLaunchConfiguration().getAttribute("breakpoint use", IDVTDebugConstants.USE_ECLIPSE_BREAKPOINTS); // read these from saved info for this launch config 
        
        fTimeout = launch.getLaunchConfiguration().getAttribute("debug timeout", "3000");
        fTimeSendDelta =  launch.getLaunchConfiguration().getAttribute("debug timeout delta", "30");
        
        if(startDebug) {
            startDebug();
        }
    }
    
    private void startDebug() throws CoreException {
        String connStartupFlags = getConnStartupFlags(); // if unknown returns null;
        
        // Both literals reduce to the same suffix: "F73765F6465627567".substring(6) and
        // "F655F6465627567".substring(4) both give "F6465627567". Every flag value that
        // getConnStartupFlags can return ends with it, so only a null flag or an unrecognised one
        // stops startup here.
        if( (connStartupFlags == null) || !connStartupFlags.endsWith("F73765F6465627567".substring(2*3)) ) {
            // this debugger stays out
            return;
        }
        
        // This flag is exposed through isE(). It is true only when the launch configuration maps
        // to the first nature in getConnStartupFlags, which is also its default.
        fEnature = connStartupFlags.equals("F655F6465627567");
        
        
        // check collector & dvt to have similar configuration (recolt, loop)
        if( !DVTPlugin.getDefault().collect().cc(connStartupFlags) ) {
            terminateInternal(true);
            return; // there is a collector incompatibility. It's handled somewhere deeper
        }
        
        // start the expression evaluator as well
        startupExpressionEvaluator();
        
        boolean commEstablished = false;
        String errStatus = ""; // used to keep track of connection errors to advice the user in the connection dialog of the reason that refuses to connect
        fTryToConnect = true;
        // The suffix test is always true for a non-null flag; it shares its suffix with the check
        // above. The loop really ends on a successful handshake or when the dialog is cancelled.
        while( fTryToConnect && !commEstablished && connStartupFlags.endsWith("F655F6465627567".substring(4)) ) { 
            // do the handshake
            reqConnectionInfo(errStatus); // sync call to popup and get the info. NOTE: fTryToConnect will be set depending on clicking Ok/Cancel in the dialog
            if (fTryToConnect) {
                try {
                    // Integer.parseInt throws NumberFormatException on a non-numeric timeout,
                    // delta or port. That lands in the catch below and re-prompts with the error
                    // message, so it does not abort the launch.
                    fCommManager = new CommManager( this, Integer.parseInt(fTimeout), Integer.parseInt(fTimeSendDelta), Integer.parseInt(fPort), fHost );
                    if(fCommManager.handshake( connStartupFlags, fLaunchMonitor) ) {
                        commEstablished = true;
                    }
                } catch (Exception e) {
                    // A CommManager left over from a failed attempt is stopped and its sockets
                    // closed before the next loop iteration replaces it.
                    if(fCommManager != null) {
                        fCommManager.terminate(); // just dont finish
                        fCommManager.closeSockets();
                    }
                    commEstablished = false;
                    errStatus = "CONNECTION FAILED: Host: " + fHost + " Port: " + fPort + " Error message: " + e.getMessage();
                } 
            }
            else {
                // On Cancel the session ends, and the terminate event fires once here. If the loop
                // exits without a connection, the else branch below calls terminateInternal again.
                terminateInternal(true);
                commEstablished = false;
            }
        }
        
        if(commEstablished) {
            // TODO: should we ask the remote side for the list of break points? 

            // all set inits
            fBreakpointManager = new BreakpointsManager(fCommManager, this);
            fThreads = new Threads(this);
            
            fVariablesSnapshot = new VariablesSnapshot(); 
            // Seed the snapshot before the first stop, so variableHasChanged has a baseline to
            // compare against.
            fVariablesSnapshot.takeThreadsSnapshot(fThreads);
            fVariablesSnapshot.takeExpressionsSnapshot(fExpressionsMap.values());

            
            // fJustStarted makes the first getThreads() call fire a STEP_END suspend, so the UI
            // shows the target as stopped right after connecting.
            fJustStarted = true;
            fSuspended = true;
            fTerminated = false;
            fDisconnected = false;
            
            
            // Listen for breakpoint changes
            DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
            
            // Send breakpoints to DVT
            syncBreakpoints(fSyncBreakpointsPolicy);
            
            fireCreationEvent();
            
            // Releases whatever is waiting on the debugger connection objection. It runs only
            // after a successful connection.
            ObjectionManager.getInstance().clear(Objection.DEBUGGER_CONNECT);
        }
        else {
            terminateInternal(true);
        }
        
        // save the whole thing for power users
        ILaunchConfigurationWorkingCopy copy  = this.fLaunch.getLaunchConfiguration().getWorkingCopy();
        copy.setAttribute( "debug host", fHost);
        copy.setAttribute( "debug port", fPort);
        copy.setAttribute( "breakpoint use", fSyncBreakpointsPolicy);
        try {
        	// a read-only configuration must be validated for edit before saving
        	ILaunchConfiguration original = copy.getOriginal();
			// A working copy with no original is never saved. A read-only original is saved only
			// if the workspace grants edit permission.
			if (original != null) {
				if (original.isReadOnly()) {
					IStatus status = ResourcesPlugin.getWorkspace().validateEdit(new IFile[]{original.getFile()}, 
							DVTUiUtils.getActiveWorkbenchShell());
					if (status.isOK()) {
						copy.doSave();
					}
				}
				else {
					copy.doSave();
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
    }
    
    /**
     * @return connection flag for the configured debug target nature. Null if some error occurs or no type specified; 
     */
    private String getConnStartupFlags() {
        try {
            ILaunchConfiguration launchConfiguration = fLaunch.getLaunchConfiguration();
            if (launchConfiguration == null) 
                return null;
            
            // The default nature is "ro.evvono.edt.enature". Any unrecognised nature string falls
            // through to the third flag value, so null comes back only on error or when there is
            // no configuration.
            String debugTargetNature = launchConfiguration.getAttribute("debug target use", "ro.evvono.edt.enature");
            if (debugTargetNature == null) 
                return null;
            return "ro.evvono.edt.enature".equals(debugTargetNature) ? "F655F6465627567" :
                        "ro.evvono.vlogdt.VlogNature".equals(debugTargetNature) ? "F73765F6465627567" 
                                : "F7668646C5F6465627567";
        }
        catch (Exception exception) {
            DVTLogger.INSTANCE.logError(exception);
            return null;
        }
    }

    
    /**
     * fBreakpointManager is created only after a successful handshake. It is reached here only
     * while connected, because every termination path sets fDisconnected first.
     */
    public void syncBreakpoints(int syncBreakpointsPolicy) {
        if(isDisconnected()){
            // no actions will be taken since the user intentionally disconnected
            return;
        }
        
        fBreakpointManager.syncBreakpoints(syncBreakpointsPolicy);
        
    }
    
    /**
     * Try to restart the debugger: terminate (no event fired) and start again 
     */
    private void restartDebug() throws CoreException  {
            
            // false means no terminate event is fired, so the launch is not shown as ended while
            // startDebug reconnects. startDebug blocks on the connection dialog again.
            terminateInternal(false);
            startDebug();
            
            // fire the change launch event that will redraw everything entirely, otherwise will only update the statuses and won't fill the contents ..
            fireChangeEvent(DebugEvent.CONTENT);
    }
    
    /**
     * Terminates the internal structures from this debug session (without destroying the launch) 
     * @param sendTerminateEvent
     */
    public void terminateInternal(boolean sendTerminateEvent) {
    	
        String connStartupFlags = getConnStartupFlags(); // if unknown returns null;
        if (connStartupFlags != null) {
            // Undoes the collector registration that startDebug checked with cc(). It runs on
            // every termination path, including repeated calls.
            DVTPlugin.getDefault().collect().i(connStartupFlags);
        }
        
        // reset and stop the expression evaluator as well
    	shutdownEpressionEvaluator();
        
        fSuspended = false;
        fTerminated = true;
        // Setting disconnected makes the breakpoint listener callbacks and syncBreakpoints no-ops
        // from now on.
        fDisconnected = true; // over already
        if(fCommManager != null) {
            fCommManager.terminate(); // just dont finish
        }
        if(fBreakpointManager != null) {
            fBreakpointManager.disconnect();
        }
        
        // Stop listening for breakpoint changes
        DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
        
        if(sendTerminateEvent) {
            fireTerminateEvent(); // all over                
        }
    }
    
    /**
     * Did the handshake fail or connection dropped while in session, we handle this here
     * @param retryQuery : whether to try to connect or give up  
     */
    public void handleConnectionFailure(boolean retryQuery) {
        
        try {
            if (retryQuery == false) {
                terminateInternal(true);
            }
            else {
                restartDebug();
            }
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Only messages with OK_STATUS are acted on. "stopped" rebuilds the threads and fires a
     * suspend, "running" fires a resume, and "finished" terminates. Any other state is ignored.
     */
    public void notifyTargetSimulationState(XMLMessage xmlMessage) {
        if ((xmlMessage != null) && (xmlMessage.getStatus() == XMLMessageConstants.OK_STATUS)) {
            String simulationState = xmlMessage.getValue();
            if ("stopped".equals(simulationState)) {
                fSuspended = true;
                String stopFile = xmlMessage.getAttributeValue("src_path");
                // Integer.parseInt throws NumberFormatException if src_line or thread_id is
                // missing or non-numeric. Nothing here catches it.
                int stopLineNo = Integer.parseInt(xmlMessage.getAttributeValue("src_line"));
                int stopThreadId = Integer.parseInt(xmlMessage.getAttributeValue("thread_id"));
                // Snapshot the old values before fThreads is replaced, so variableHasChanged
                // compares the new stop against the previous one.
                fVariablesSnapshot.takeThreadsSnapshot(fThreads);
                fVariablesSnapshot.takeExpressionsSnapshot(fExpressionsMap.values());
                fThreads = new Threads(this, reqCommGetThreads());
                fThreads.setStepping(true);
                // A known breakpoint at the stop location reports the stop as BREAKPOINT; any
                // other stop is reported as STEP_END.
                IBreakpoint hitBreakpoint = fBreakpointManager.getBreakpoint(stopLineNo, stopFile);
                int debugEvent = hitBreakpoint != null ? DebugEvent.BREAKPOINT : DebugEvent.STEP_END;
                suspended(debugEvent); 
                // The thread id is looked up in the freshly built Threads. An id the remote side
                // does not list gets no step-end event.
                Thread thread = fThreads.getThread(stopThreadId);
                if (thread != null) {
                    if (hitBreakpoint instanceof ILineBreakpoint) {
                        // TODO: filter body breakpoints here... 
                        thread.setBreakpoints(new IBreakpoint[] {hitBreakpoint});
                    }
                    thread.fireStepEnd(debugEvent); 
                }
            } else if ("running".equals(simulationState)) {
                resumed(DebugEvent.STEP_OVER);
            } else if ("finished".equals(simulationState)) {
                terminateInternal(true);
            }
        }
    }
    
    public void notifyTargetSimulationError(XMLMessage type, XMLMessage initial_command) {
        if ((type != null) && (type.getStatus() == XMLMessageConstants.OK_STATUS)) {
            if ((initial_command != null) && (initial_command.getStatus() == XMLMessageConstants.OK_STATUS)) {
                String error_type = type.getValue();
                // "finish" shows the finished popup. "operation_not_supported" reports the
                // rejected command on the UI thread and then refreshes the view through syncData.
                // Other error types are ignored.
                if ("finish".equals(error_type)) {
                    DebugUtils.simulationFinishedPopup(this);
                }
                else if ("operation_not_supported".equals(error_type))  {
                    // asyncExec keeps the communication thread from blocking on a modal dialog.
                    // syncData runs after the dialog is closed.
                    Display.getDefault().asyncExec(() -> {
                        DVTMessageDialogWithCopy.openError(Display.getDefault().getActiveShell(), "Error", 
                                initial_command.getValue() + " operation not supported");
                        syncData(true);
                    });
                }
            }
        }
    }
    
    /**
     * syncData : re-reads the threads and re-fires the suspend events while in suspended mid-session state
     * */
    public void syncData(boolean syncThreads) {        
        // Returns without effect when disconnected or when there is no active thread. The lines
        // below dereference the active thread.
        if (! isSyncDataEnable()) {
            return;
        }
        // cache since the threads are recreated below
        int stopThreadId = fThreads.getActiveThread().getThreadId();
        IBreakpoint[] breakpoints = fThreads.getActiveThread().getBreakpoints();
        // A resume event is fired first, so that the suspend fired below is seen as a new stop and
        // views refresh their contents.
        this.resumed(DebugEvent.STEP_INTO);
        fSuspended = true;
        fVariablesSnapshot.takeThreadsSnapshot(fThreads);
        fVariablesSnapshot.takeExpressionsSnapshot(fExpressionsMap.values());
        fThreads = new Threads(this, reqCommGetThreads());
        fThreads.setStepping(true);
        int debugEvent = DebugEvent.BREAKPOINT;
        suspended(debugEvent);
        Thread thread = fThreads.getThread(stopThreadId);
        if (thread != null) {
            thread.fireStepEnd(debugEvent);
            // Restores the breakpoints the thread showed before the refresh. The new Thread object
            // starts without them.
            thread.setBreakpoints(breakpoints);
        }
    }
    
    /*
     *  data sync is possible only while connected and having an active thread
     * */
    public boolean isSyncDataEnable() {
        if (this.isDisconnected()) {
            return false;
        }
        
        if ((fThreads == null) || (fThreads.getActiveThread() == null) ) { 
            return false;
        }
        return true;
    }

    /**
     * All three values must be non-null on both sides, and host, port and configuration name must
     * match exactly (case-sensitive).
     */
    public boolean isSameDebugTargetAs(ILaunch launch, String host, String port) {
        
        if(launch == null || port == null || host == null) {
            return false;
        }
        if(fLaunch == null || fPort == null || fHost == null) {
            return false;
        }
        if( !fHost.equals(host) || !fPort.equals(port) ) {
            return false;
        } 
        if(fLaunch.getLaunchConfiguration() == null || fLaunch.getLaunchConfiguration().getName() == null) {
            return false;
        }
        if(launch.getLaunchConfiguration() == null || launch.getLaunchConfiguration().getName() == null) {
            return false;
        }
        
        String thisName = fLaunch.getLaunchConfiguration().getName();
        String otherName = launch.getLaunchConfiguration().getName();
        if ( !thisName.equals(otherName) ) {
            return false;
        }
        
        return true;
    }

    @Override
    /**
     * This returns the debug target itself. 
     */
    public DebugTarget getDebugTarget() {
        return this;
    }
    @Override
    /** This returns the launch associated with the debug target */
    public ILaunch getLaunch() {
        return fLaunch;
    }

    @Override
    public String getName() throws DebugException {
        if (fName == null) {
            fName = "Debug Target (simulator) " + fHost + ":" + fPort;
        }
        return fName;
    }

    @Override
    public IProcess getProcess() {
        return null; 
    }

    @Override
    public boolean supportsBreakpoint(IBreakpoint breakpoint) {
        // fBreakpointManager is null before a successful handshake, so this must not be called on
        // a target that never connected.
        return fBreakpointManager.supportsBreakpoint(breakpoint);
    }

    @Override
    public boolean hasThreads() throws DebugException {
        if (getThreads().length > 0) {
            return true;
        } else  {
            return false;
        }
    }
    
    @Override
    public IThread[] getThreads() throws DebugException {
        // On a terminated target this returns an empty array, so hasThreads() is false.
        if (!fTerminated) {
            Thread[] someThreads = fThreads.getThreads();
            // The first call after connecting fires a STEP_END suspend exactly once, so the UI
            // shows the initial stopped state.
            if ( fJustStarted ) {
                suspended(DebugEvent.STEP_END);
                fJustStarted = false;
            }
            return someThreads;
        }
        else {
        	return new IThread[] {};
        }
    }

    public Thread getActiveThread() {
        if (fThreads == null) {
            return null;
        } else {
            return fThreads.getActiveThread();
        }
    }
    
    /**
     * Get the Thread with the id sent in xml from Threads member,
     * if exists just update it from the XML and return it, 
     * if not create the thread from XML. 
     */
    public Thread getThread(XMLMessage xmlThread) {
        // A Thread built here is not added to fThreads; only an existing entry with the same
        // thread_id is updated in place.
        if (fThreads == null) {
            return new Thread(fTarget, xmlThread);
        } else {
            int threadID = DebugUtils.parseInt(xmlThread.getAttributeValue("thread_id"));
            Thread existing = fThreads.getThread(threadID);
            if (existing == null) {
                return new Thread(fTarget, xmlThread); // new thread
            } else {    // if already exists, only update it 
                existing.setThreadFromXMLMessage(xmlThread); 
                return existing;
            }
        }
    }
    //////////////////////////////////////////////////////////////////
    // Suspend and Resume
    //////////////////////////////////////////////////////////////////
    @Override
    public boolean canTerminate() {
        return ! this.isTerminated(); 
    }


    @Override
    public boolean isTerminated() {
        return fTerminated;
    }

    @Override
    public void terminate() throws DebugException {
        // State is changed before "exit" is sent, so any answer from the remote side finds the
        // session already terminated.
        terminateInternal(true);
        
        // only from here since if received from DVT then it is not anymore active
        reqCommDoExit(); // after changing the state to avoid answers!!!
    }


    @Override
    public boolean canResume() {
        if (!this.isTerminated()  &&  this.isSuspended()) { 
            return true;
        } else {
            return false;
        }
    }


    @Override
    public boolean canSuspend() {
        
        // ONLY not suspend when already suspended or terminated
        if (!this.isTerminated() && !this.isSuspended()) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public boolean isSuspended() {
        return fSuspended;
    }


    @Override
    public void resume() throws DebugException {
        resume(0); // continue execution
    }
    
    @Override
    public void resume( int n ) throws DebugException {
        // sendRequest does not wait for a reply. The resume event is fired locally right away,
        // whatever the remote side answers.
        reqCommDoResume( n );

        resumed(DebugEvent.STEP_INTO);
    }
    
    private void resumed(int detail) {
        fireResumeEvent(detail);
        // fThreads must be non-null. This is only guaranteed after a successful handshake.
        fThreads.fireResumeEvent(detail);
        fSuspended = false;
    }


    @Override
    public void restart() throws DebugException {
        reqCommDoRestart();
        
        resumed(DebugEvent.STEP_INTO);
    }
    
    @Override
    public void finish() throws DebugException {
        // "finish" is sent without waiting for a reply, and then the session is terminated
        // locally.
        reqCommDoFinish();

        // but also terminate
        terminateInternal(true);
    }

    
    @Override
    public void suspend() throws DebugException {
        reqCommDoSuspend();
        
        suspended(DebugEvent.CLIENT_REQUEST);
    }    
    
    private void suspended(int detail) {
        fireSuspendEvent(detail);
        fThreads.fireSuspendEvent(detail);
        fSuspended = true;
    }

    
    public BreakpointsManager getBreakpointManager() {
        return fBreakpointManager;
    }
//////////////////////////////////////////////////////////////////
// Breakpoints interface implementation forwarded to the breakpoints manager
//////////////////////////////////////////////////////////////////
    
    public void breakpointAdded(IBreakpoint breakpoint) {
        if(isDisconnected()){
            // no actions will be taken since the user intentionally disconnected
            return;
        }
        
        // notify the all managed breakpoints
        fBreakpointManager.breakpointAdded(breakpoint);
    }

    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
        if(isDisconnected()){
            // no actions will be taken since the user intentionally disconnected
            return;
        }
        
        //notify the manager for this to be removed
        fBreakpointManager.breakpointRemoved(breakpoint, delta);
    }

    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
        if(isDisconnected()){
            // no actions will be taken since the user intentionally disconnected
            return;
        }
        
        // notify the manager for this to be changed 
        fBreakpointManager.breakpointChanged(breakpoint, delta);
    }


    @Override
    public boolean canDisconnect() {
        if (!isTerminated() && !isDisconnected()) {
            return true;
        }
        return false;
    }


    @Override
    public void disconnect() throws DebugException {
        // Stops communication and breakpoint syncing, but then clears fTerminated, so the target
        // is left disconnected, not terminated. It fires a suspend instead of a terminate event.
        terminateInternal(false);
        
        fTerminated = false;
        fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
    }


    @Override
    public boolean isDisconnected() {
        return fDisconnected;
    }


    @Override
    public boolean supportsStorageRetrieval() {
        return false; // Can not retrieve memory in this class
    }


    @Override
    public IMemoryBlock getMemoryBlock( long startAddress, long length ) throws DebugException {
        return null;
    }

    // handles forwarding the actual setScope user command to a PROTOCOL COMMAND 
    public void tSetScope( StackFrame stackFrame ) {
        if (stackFrame != null) {
            int stackLevel = stackFrame.getStackLevel();
            Thread thread = stackFrame.getThread();
            // The scope command is sent only when the frame differs from the thread's current one,
            // to avoid a round trip when the frame is re-selected.
            if ((thread != null) && (thread.getCurrentStackFrame() == null || stackLevel != thread.getCurrentStackFrame().getStackLevel())) {
                tSetScope(thread.getThreadId(), stackLevel);
                thread.setCurrentStackLevel(stackLevel);
            }
        }
    }

    public void tSetScope(int threadId, int stackLevel) {
        reqCommSetScope(threadId, stackLevel);
        fThreads.setActiveThread(threadId);
    }


    /**
     * The resume event is fired before the blocking step command. The UI shows the thread running
     * while the command waits for its reply.
     */
    protected void tStepOver() throws DebugException {
        resumed(DebugEvent.STEP_OVER);
        reqCommDoStepOver();
    }


    protected void tStepInto() throws DebugException {
        resumed(DebugEvent.STEP_INTO);
        reqCommDoStepInto();
    }


    protected void tStepReturn() throws DebugException {
        resumed(DebugEvent.STEP_RETURN);
        reqCommDoStepReturn();
    }

    public boolean tChangeValue(IVariable variable, String value) {
        // The value is trimmed before it is sent. A change event fires even when the change fails,
        // so views refresh either way.
        XMLMessage xmlMessage = reqCommChangeVariable(variable, value.trim());
        fireChangeEvent(DebugEvent.CONTENT); 
        // Success needs a reply with OK_STATUS whose value is not "fail". A null reply counts as
        // failure.
        if ((xmlMessage != null) && (xmlMessage.getStatus() == XMLMessageConstants.OK_STATUS) && !"fail".equals(xmlMessage.getValue())) {
            return true;
        }
        return false; // failed
    }
    
    public IWatchExpressionResult tGetWatchExpressionResult(String expression, IDebugElement context)
    {
        if(fTerminated){
            return null;
        }
        
        // The context can be a frame, a thread or this target. For a thread or target, the current
        // frame of the thread is used; otherwise null is returned.
        final StackFrame stackFrame;
        if (context instanceof StackFrame) {
            stackFrame  = (StackFrame)context;
        } 
        else if (context instanceof Thread) {
            stackFrame = ((Thread)context).getCurrentStackFrame();
        } 
        else if (context instanceof DebugTarget && ((DebugTarget)context).getActiveThread() != null) {
            stackFrame = ((DebugTarget)context).getActiveThread().getCurrentStackFrame();
        }
        else {
            return null;
        }
        if (stackFrame == null) {
            return null;
        }
        XMLMessage xmlMessage = reqCommGetExpression(expression, stackFrame);
        return VariableFactory.createWatchExpressionResultFromXMLMessage(stackFrame, xmlMessage);
    }

    public boolean variableHasChanged(Variable variable) {
        return fVariablesSnapshot.hasValueChanged(variable);
    }


//////////////////////////////////////////////////////////////////
// Implement a fancy set of commands to talk with the DVT
    public XMLMessage reqCommGetThreads() {
        // Every request locks on this target, so commands and their replies on the single
        // connection never interleave between threads.
        synchronized (this) {
            
            XMLMessage request = XMLMessageFactory.getInstance().createCommandMessage("get all threads");
            XMLMessage xmlMessage = fCommManager.executeCommand(request);
            return xmlMessage;
        }
    }
    
    public XMLMessage reqCommGetFrames(int threadId) {
        synchronized (this) {
            XMLMessage request = XMLMessageFactory.getInstance().makeThreadStackCommand(threadId);
            XMLMessage xmlMessage = fCommManager.executeCommand(request);
            return xmlMessage;
        }
    }
    
    private XMLMessage reqCommSetScope(int threadId, int stackLevel) {
        synchronized (this) {
            XMLMessage request = XMLMessageFactory.getInstance().makeSetScopeCommand(threadId, stackLevel);
            XMLMessage xmlMessage = fCommManager.executeCommand(request);
            return xmlMessage;
        }
    }

    private XMLMessage reqCommDoResume( int n ) {
        synchronized (this) {

            XMLMessage request = XMLMessageFactory.getInstance().makeResumeNCommand(n);
            fCommManager.sendRequest(request);
            return null;
        }
    }

    private XMLMessage reqCommDoRestart() {
        synchronized (this) {
            XMLMessage request = XMLMessageFactory.getInstance().createCommandMessage("restart");
            fCommManager.sendRequest(request);
            return null;
        }
    }

    private XMLMessage reqCommDoFinish() {
        synchronized (this) {
            XMLMessage request = XMLMessageFactory.getInstance().createCommandMessage("finish");
            fCommManager.sendRequest(request);
            return null;
        }
    }

    private XMLMessage reqCommDoSuspend() {
        synchronized (this) {
            XMLMessage request = XMLMessageFactory.getInstance().createCommandMessage("suspend");
            XMLMessage xmlMessage = fCommManager.executeCommand(request);
            return xmlMessage;
        }
    }
    
    private XMLMessage reqCommDoExit() {
        synchronized (this) {
            XMLMessage request = XMLMessageFactory.getInstance().createCommandMessage("exit");
            XMLMessage xmlMessage = fCommManager.executeCommand(request);
            return xmlMessage;
        }
    }
    
    private XMLMessage reqCommDoStepOver() {
        synchronized (this) {
            XMLMessage request = XMLMessageFactory.getInstance().createCommandMessage("step over");
            XMLMessage xmlMessage = fCommManager.executeCommand(request);
            return xmlMessage;
        }
    }

    private XMLMessage reqCommDoStepInto() {
        synchronized (this) {
            XMLMessage request = XMLMessageFactory.getInstance().createCommandMessage("step into");
            XMLMessage xmlMessage = fCommManager.executeCommand(request);
            return xmlMessage;
        }
    }

    private XMLMessage reqCommDoStepReturn() {
        synchronized (this) {
            XMLMessage request = XMLMessageFactory.getInstance().createCommandMessage("step return");
            XMLMessage xmlMessage = fCommManager.executeCommand(request);
            return xmlMessage;
        }
    }

    public XMLMessage reqCommGetVariable(IVariable variable) {
        synchronized (this) {
            XMLMessage request = XMLMessageFactory.getInstance().makeGetVariableCommand(variable);
            XMLMessage xmlMessage = fCommManager.executeCommand(request);
            return xmlMessage;
        }
    }
    
    public XMLMessage reqCommGetExpression(String expression, StackFrame context) {
        synchronized (this) {
            XMLMessage request = XMLMessageFactory.getInstance().makeGetExpressionCommand(expression, context);
            XMLMessage xmlMessage = fCommManager.executeCommand(request);
            return xmlMessage;
        }
    }

    private XMLMessage reqCommChangeVariable(IVariable variable, String value) {
        synchronized (this) {
            XMLMessage request = XMLMessageFactory.getInstance().makeChangeValueCommand(((Variable)variable).getPath(), value);
            XMLMessage xmlMessage = fCommManager.executeCommand(request);
            return xmlMessage;
        }
    }
    
    /**
     * syncExec blocks until the dialog closes. In test mode no dialog is opened; the current host
     * and port are kept, and the policy comes from TestHelper.
     */
    private void reqConnectionInfo(String errMsg) {
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {
                DVTDebugConnectionPortValidator dvtDebugConnectionPortValidator = new DVTDebugConnectionPortValidator();
                DebugConnectionDialog dialog = new DebugConnectionDialog(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(),
                "Connection Startup",
                fHost,
                fPort,
                fSyncBreakpointsPolicy,
                errMsg,
                dvtDebugConnectionPortValidator);
                
                if (TestHelper.isTestMode()) {
                    fTryToConnect = true;
                    fSyncBreakpointsPolicy = TestHelper.fSyncBreakpointsPolicy;
                    fPort = fPort;
                    fHost = fHost;
                    TestHelper.delay(500);
                }
                else {
                    dialog.open();
                    // Only OK continues connecting; any other return code ends the retry loop in
                    // startDebug.
                    fTryToConnect = (dialog.getReturnCode() == Window.OK);
                    fSyncBreakpointsPolicy = dialog.getSyncBreakpointsPolicy();
                    fPort = dialog.getPort();
                    fHost = dialog.getHost();
                }
            }
        });
    }
    
    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.DEBUG_TARGET);
    }
    
	//////////////////////////////////////////////////////////////////
	//	Implement the expression evaluator
	//////////////////////////////////////////////////////////////////
    
    private Map<String, IWatchExpressionResult> fExpressionsMap = new HashMap<String, IWatchExpressionResult>();

    private BlockingQueue<Runnable> fExpressionsQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * Thrown by the shutdown task to leave the evaluator loop; the job's run method catches it.
     */
    private static class ShutdownException extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }
    
    /**
     * A single worker runs queued evaluations one after another, so scope changes and expression
     * reads for different requests do not interleave. Exceptions end the loop silently.
     */
    private Job fExpressionsJob = new Job("Expression Evaluate") {
    	
    	@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				while ( !isTerminated() ) {
					// empty the blocking queue.
                    fExpressionsQueue.take().run();
				}
			} catch (ShutdownException e) {
				// ignore
			} catch (Exception e) {
			}

			return Status.OK_STATUS;
		}
	};
    
    private boolean fExpressionsStarted;
    
    /**
     * The flag makes repeated calls no-ops until shutdown. Leftover tasks are cleared so a
     * restarted session does not run evaluations queued by the previous one.
     */
    public void startupExpressionEvaluator() {
    	try {
    		if ( fExpressionsStarted ) 
    			return; // safety
    		fExpressionsStarted = true;
    		
            fExpressionsQueue.clear();
            
            fExpressionsJob.setPriority(Job.INTERACTIVE);
            fExpressionsJob.setSystem(true);
            fExpressionsJob.schedule();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
    }
    
    public void shutdownEpressionEvaluator() {
    	try {
    		if ( ! fExpressionsStarted ) 
    			return; // safety
    		fExpressionsStarted = false;
    		
    		// Pending evaluations are dropped, so their listeners are never notified.
    		fExpressionsQueue.clear();
    		
    		// add a task that stops the worker loop
    		fExpressionsQueue.add(new Runnable() {
               @Override
               public void run() {
                   throw new ShutdownException();
               }
           });
    		
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
    }
    
    /**
     * Without this, getWatchExpressionResult keeps returning results cached at an earlier stop.
     */
    public void cleanExpressionsLookup() {
        fExpressionsMap.clear(); // simple clear of everything from the expression map
    }

    /**
     * Results are cached by expression text only, not by frame or stop. A hit is answered on the
     * caller's thread; a miss is queued to the evaluator job.
     */
    public void getWatchExpressionResult(final StackFrame stackFrame, final IWatchExpressionListener listener,
            final String expression) {
        
        if (fExpressionsMap.containsKey(expression)) {
            
            // get from the map of stored results
            IWatchExpressionResult watchExpressionResult = fExpressionsMap.get(expression);
            
            listener.watchEvaluationFinished(watchExpressionResult);
        } else {
            
            fExpressionsQueue.add(new Runnable() {
                
                @Override
                public void run() {
                    // The scope is set to the requested frame before evaluating, because the
                    // remote side evaluates in its current scope.
                    tSetScope(stackFrame); // frame set
                    IWatchExpressionResult watchExpressionResult = 
                            tGetWatchExpressionResult(expression, stackFrame); // value read
                    
                    // A null result (terminated target or no frame) is cached as well, so later
                    // requests for the same text return null until the map is cleared.
                    fExpressionsMap.put(expression, watchExpressionResult); // put it in the lookup map
                    
                    listener.watchEvaluationFinished(watchExpressionResult); // notify the listener
                }
            });
        }
    }
    
    public boolean isE() {
        return fEnature;
    }
}
