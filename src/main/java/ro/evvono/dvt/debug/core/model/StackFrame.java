/*
 * Models one frame of a thread's call stack. A frame is built either from a "frame" XML message or
 * from a bare name, which is how error frames are shown. Source path, line and stack level are
 * read from the message's attributes, and the frame that the message marks as active becomes the
 * thread's current level. Variables come from a root variable that VariableFactory builds, and
 * setDirty replaces it. Stepping, resume, suspend and terminate calls are passed to the owning
 * thread.
 */
package ro.evvono.dvt.debug.core.model;

import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.debug.core.model.variables.Value;
import ro.evvono.dvt.debug.core.model.variables.Variable;
import ro.evvono.dvt.debug.core.model.variables.VariableFactory;
import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.utils.DVTStringUtil;

public class StackFrame extends DebugElement implements IDVTSuspendResume, IStackFrame {

	private Thread fThread;
	private String fName;
	private String fSourcePath;
	private int fSourceLine;
	private int fStackLevel;
	/**
	 * Root whose value's children are this frame's variables; setDirty replaces it with a new root
	 * rather than refreshing it.
	 */
	private Variable fRootVariable;

	/**
	 * Constructor for a frame having only a name, such as an error frame
	 */
	public StackFrame(Thread thread, String name) {
		// Name-only frames leave fSourcePath null, and fSourceLine and fStackLevel stay 0.
		super((DebugTarget) thread.getDebugTarget());
		fThread = thread;
		fName = name;
		fRootVariable = VariableFactory.createRootVariable(StackFrame.this);
	}

	/**
	 * Real StackFrame constructor; gets a XMLMessage and builds a StackFrame
	 * 
	 * @param message
	 */
	protected StackFrame(Thread thread, XMLMessage message) {
		super((DebugTarget) thread.getDebugTarget());
		fThread = thread;
		fName = message.getAttributeValue("name"); //$NON-NLS-1$
		fSourcePath = message.getAttributeValue("src_path"); //$NON-NLS-1$

		// If there is no source, display a flag
		fSourcePath = fSourcePath == null ? "N/A" : new Path(fSourcePath) //$NON-NLS-1$
				.toOSString();
		fSourceLine = DebugUtils.parseInt(message.getAttributeValue("src_line")); //$NON-NLS-1$
		fStackLevel = DebugUtils.parseInt(message.getAttributeValue("stack_level")); //$NON-NLS-1$

		// Only the exact value 1 marks the frame active; any other text, including a missing
		// attribute, parses to something other than 1.
		boolean isActive = DebugUtils.parseInt(message.getAttributeValue("is_active")) == 1 ? true : false; //$NON-NLS-1$
		if (isActive) {
			// Building the active frame records its level on the thread, and getCurrentStackFrame
			// uses that level to pick this frame.
			fThread.setCurrentStackLevel(fStackLevel);
		}
		fRootVariable = VariableFactory.createRootVariable(StackFrame.this);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof StackFrame) {
			// Equality rests on hashCode alone, so frames with the same name, line, path, level
			// and thread id match; StackFrames relies on this to keep existing frame objects
			// across refreshes.
			if (this == obj || hashCode() == obj.hashCode()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hash of the name, line, source path, stack level and thread id joined with "@"
		// separators.
		return DVTStringUtil.appendString(fName, "@", fSourceLine, "@", fSourcePath, "@", fStackLevel, "@", fThread.getThreadId()).hashCode(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the thread in which this stack frame is contained.
	 */
	public Thread getThread() {
		return fThread;
	}

	/**
	 * @return stack level
	 */
	public int getStackLevel() {
		return fStackLevel;
	}

	/**
	 * Returns the name of the stack frame.
	 */
	@Override
	public String getName() {
		return fName;
	}

	/**
	 * @return source path
	 */
	public String getSourceName() {
		return fSourcePath;
	}

	/**
	 * @return source line
	 */
	public int getSourceLine() {
		return fSourceLine;
	}

	/**
	 * Returns the current line number associated with this stack frame.
	 */
	@Override
	public int getLineNumber() throws DebugException {
		((DebugTarget) getDebugTarget()).tSetScope(this);
		// The target's scope has already been set to this frame, so asking a frame for its line
		// also selects it as the scope.
		return fSourceLine;
	}

	@Override
	public int getCharStart() throws DebugException {
		// -1 for both character bounds means no character range, so only the line number positions
		// the frame.
		return -1;
	}

	@Override
	public int getCharEnd() throws DebugException {
		return -1;
	}

	@Override
	public boolean hasVariables() throws DebugException {
		// Variables are offered only while the thread, and so the target, is suspended.
		return fThread.isSuspended();
	}

	/**
	 * Sets all variables from this stack frame to dirty
	 */
	public void setDirty() {
		// Clears the target's expression lookup first; old Variable objects are then dropped by
		// building a new root.
		fTarget.cleanExpressionsLookup();// fix the expressions lookup table
		fRootVariable = VariableFactory.createRootVariable(StackFrame.this);
	}

	/**
	 * Gets all the DVT variables in this stack frame.
	 */
	@Override
	public Variable[] getVariables() throws DebugException {
		// A root whose value has no children gives an empty array rather than null.
		Variable[] variables = ((Value) fRootVariable.getValue()).getVariables();
		if (variables == null) {
			variables = new Variable[0];
		}
		return variables;
	}

	public Variable getRootVar() {
		return fRootVariable;
	}

	@Override
	public boolean hasRegisterGroups() throws DebugException {
		return false;
	}

	@Override
	public IRegisterGroup[] getRegisterGroups() throws DebugException {
		return null;
	}

	@Override
	public boolean canStepInto() {
		// Every step, resume, suspend and terminate query or command below goes to the thread,
		// which in turn acts on the debug target.
		return getThread().canStepInto();
	}

	@Override
	public boolean canStepOver() {
		return getThread().canStepOver();
	}

	@Override
	public boolean canStepReturn() {
		return getThread().canStepReturn();
	}

	@Override
	public boolean isStepping() {
		return getThread().isStepping();
	}

	@Override
	public void stepInto() throws DebugException {
		getThread().stepInto();
	}

	@Override
	public void stepOver() throws DebugException {
		getThread().stepOver();
	}

	@Override
	public void stepReturn() throws DebugException {
		getThread().stepReturn();
	}

	@Override
	public boolean canResume() {
		return getThread().canResume();
	}

	@Override
	public void resume() throws DebugException {
		getThread().resume();
	}

	@Override
	public void resume(int ticks) throws DebugException {
		getThread().resume(ticks);
	}

	@Override
	public void restart() throws DebugException {
		getThread().restart();
	}

	@Override
	public void finish() throws DebugException {
		getThread().finish();
	}

	@Override
	public boolean canSuspend() {
		return getThread().canSuspend();
	}

	@Override
	public boolean isSuspended() {
		return getThread().isSuspended();
	}

	@Override
	public void suspend() throws DebugException {
		getThread().suspend();
	}

	@Override
	public boolean canTerminate() {
		return getThread().canTerminate();
	}

	@Override
	public boolean isTerminated() {
		return getThread().isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		getThread().terminate();
	}

	@Override
	public Image getImage() {
		return null;
	}

}
