package ro.evvono.dvt.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.internal.ui.sourcelookup.SourceLookupFacility;
import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;

import ro.evvono.dvt.debug.core.util.xml.XMLMessage;

/**
 * A thread of execution on the debug target.
 * 
 */
public class Thread extends DebugElement implements IDVTSuspendResume, IThread {

	private String fName;
	private int fThreadId;
	private boolean fIsActive;
	/**
	 * -1 means no level was reported, and getCurrentStackFrame then takes the first frame.
	 */
	private int fCurrentStackLevel;
	private StackFrames fStackFrames;
	private int fSrcLine;
	private String fSrcPath;

	private boolean fStepping = true;
	private boolean fCanStepInto = true;
	private boolean fCanStepReturn = true;

	private IBreakpoint[] fBreakpoints;

	/**
	 * Constructor for a thread having only a name
	 * 
	 * @param target
	 *            Debug Target
	 * @param name
	 *            Name
	 */
	protected Thread(DebugTarget target, String name) {
		super(target);
		fName = name;
		// Name-only threads keep id 0 and start with an empty frame cache.
		fCurrentStackLevel = -1;
		fStackFrames = new StackFrames(target, this);
	}

	/**
	 * Constructor for instantiating a real thread from a message
	 * 
	 * @param target
	 *            Debug Target
	 * @param msg
	 *            The message
	 */
	protected Thread(DebugTarget target, XMLMessage msg) {
		super(target);
		setThreadFromXMLMessage(msg);
	}

	/**
	 * Sets this thread from a message
	 * 
	 * @param msg
	 *            XMLMessage containing the thread
	 */
	protected void setThreadFromXMLMessage(XMLMessage msg) {
		// All per-thread state is reset before the message is read, so nothing from a previous
		// update survives.
		fStepping = true;
		fCanStepInto = true;
		fCanStepReturn = true;
		fCurrentStackLevel = -1;

		// The new cache is seeded from whatever getStackFrames returns at this point; on first
		// construction that is nothing.
		fStackFrames = new StackFrames(fTarget, this);

		fName = msg.getAttributeValue("name"); //$NON-NLS-1$
		// The id and active flag must be set before the fetch below, which requests frames by id
		// and runs only for an active thread.
		fThreadId = DebugUtils.parseInt(msg.getAttributeValue("thread_id")); //$NON-NLS-1$
		fIsActive = DebugUtils.parseInt(msg.getAttributeValue("is_active")) == 1 ? true : false; //$NON-NLS-1$

		// source information is received also for non-active threads
		fSrcLine = DebugUtils.parseInt(msg.getAttributeValue("src_line")); //$NON-NLS-1$
		fSrcPath = msg.getAttributeValue("src_path"); //$NON-NLS-1$

		if (fIsActive) {
			// force refresh stack frames
			getStackFrames();
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Threads are equal exactly when their ids match, since hashCode is the id.
		if (obj instanceof Thread) {
			if (hashCode() == obj.hashCode()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return fThreadId;
	}

	@Override
	public void fireStepEnd(int detail) {
		// set the stack frames as dirty
		if (fStackFrames != null) {
			// Frame variables are reset before the event so listeners read fresh values.
			fStackFrames.setDirty();
		}
		super.fireStepEnd(detail);
	}

	@Override
	public String getName() {
		// the thread name, marked when this is the active thread
		return fName + (fIsActive ? " [ACTIVE]" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the ID of the thread
	 * 
	 * @return
	 */
	public int getThreadId() {
		return fThreadId;
	}

	/**
	 * Whether this is the active thread or not
	 * 
	 * @return
	 */
	public boolean isActive() {
		return fIsActive;
	}

	/**
	 * Marks/Unmarks the thread as the active one
	 * 
	 * @param b
	 */
	public void setActive(boolean b) {
		fIsActive = b;
	}

	@Override
	public IStackFrame[] getStackFrames() {
		if (fStackFrames == null)
			return null;

		// Only the active thread of a suspended target asks for new frames; all others return the
		// cached ones.
		if (isSuspended() && isActive()) {
			return fStackFrames.getStackFrames(); // update the frames
		} else {
			return fStackFrames.getExistingStackFrames();
		}
	}

	/**
	 * Returns an array of existing stack frames
	 * 
	 * @return
	 */
	public StackFrame[] getExistingStackFrames() {
		return fStackFrames.getExistingStackFrames();
	}

	@Override
	public boolean hasStackFrames() throws DebugException {
		// Frames are reported only for the active thread of a suspended target.
		return isSuspended() && fIsActive;
	}

	@Override
	public IStackFrame getTopStackFrame() throws DebugException {
		return getCurrentStackFrame();
	}

	/**
	 * Sets the current stack level
	 * 
	 * @param level
	 */
	public void setCurrentStackLevel(int level) {
		fCurrentStackLevel = level;
	}

	/**
	 * Returns the current stack frame for this thread.
	 */
	public StackFrame getCurrentStackFrame() {
		StackFrame[] frames = fStackFrames.getExistingStackFrames();
		if (frames != null) {
			// Level -1 picks the first frame; any other level picks the frame reporting it, e.g.
			// level 2 returns the frame at level 2. No match, or an empty list, gives null.
			if ((fCurrentStackLevel == -1) && (frames.length > 0)) {
				return frames[0];
			} else {
				for (int i = 0; i < frames.length; i++) {
					if (frames[i].getStackLevel() == fCurrentStackLevel) {
						return frames[i];
					}
				}
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * @return current breakpoints hit by the thread
	 */
	@Override
	public IBreakpoint[] getBreakpoints() {
		// Never null; with no recorded breakpoints this returns an empty array.
		if (fBreakpoints == null) {
			return new IBreakpoint[0];
		}
		return fBreakpoints;
	}

	/**
	 * Set the breakpoints that stopped the thread
	 * 
	 * @param breakpoints
	 */
	public void setBreakpoints(IBreakpoint[] breakpoints) {
		fBreakpoints = breakpoints;
	}

	@Override
	public boolean isTerminated() {
		// Run state belongs to the target, so suspending, resuming or terminating one thread acts
		// on the whole target.
		return fTarget.isTerminated();
	}

	@Override
	public boolean canTerminate() {
		return !isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		fTarget.terminate();
	}

	@Override
	public boolean isSuspended() {
		return fTarget.isSuspended();
	}

	@Override
	public boolean canSuspend() {
		return !isTerminated() && !isSuspended();
	}

	@Override
	public void suspend() throws DebugException {
		fTarget.suspend();
	}

	@Override
	public boolean canResume() {
		return !isTerminated() && isSuspended();
	}

	@Override
	public void resume() throws DebugException {
		fTarget.resume();
	}

	@Override
	public void resume(int ticks) throws DebugException {
		fTarget.resume(ticks);
	}

	@Override
	public void restart() throws DebugException {
		fTarget.restart();
	}

	@Override
	public void finish() throws DebugException {
		fTarget.finish();
	}

	@Override
	public boolean canStepInto() {
		return fCanStepInto;
	}

	@Override
	public boolean canStepOver() {
		return !isTerminated() && isSuspended();
	}

	@Override
	public boolean canStepReturn() {
		return fCanStepReturn;
	}

	@Override
	public boolean isStepping() {
		return fStepping;
	}

	/**
	 * Sets whether this thread is stepping
	 * 
	 * @param stepping
	 *            the new value
	 */
	protected void setStepping(boolean stepping) {
		fStepping = stepping;
	}

	@Override
	public void stepInto() throws DebugException {
		fTarget.tStepInto();
	}

	@Override
	public void stepOver() throws DebugException {
		fTarget.tStepOver();
	}

	@Override
	public void stepReturn() throws DebugException {
		fTarget.tStepReturn();
	}

	@Override
	public int getPriority() throws DebugException {
		return 0;
	}

	@Override
	public Image getImage() {
		return null;
	}

	public int getSrcLine() {
		return fSrcLine;
	}

	public String getSrcPath() {
		return fSrcPath;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if (adapter == ISourceDisplay.class) {
			return new ISourceDisplay() {

				@Override
				public void displaySource(Object element, IWorkbenchPage page, boolean forceSourceLookup) {
					// The throwaway frame takes this thread's own source line and path, so a
					// thread whose frames were never fetched can still show its source.
					SourceLookupFacility.getDefault().displaySource(new StackFrame(Thread.this, "dummy") { //$NON-NLS-1$

								@Override
								public int getLineNumber() throws DebugException {
									return Thread.this.getSrcLine();
								}

								@Override
								public String getSourceName() {
									return Thread.this.getSrcPath();
								}
							}, page, forceSourceLookup);
				}
			};
		}
		return super.getAdapter(adapter);
	}
}
