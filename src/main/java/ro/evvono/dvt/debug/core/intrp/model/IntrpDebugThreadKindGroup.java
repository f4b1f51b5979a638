/*
 * Groups interpreter threads of one kind under a single node that poses as an IThread in the debug
 * tree. The node has no stack frames, breakpoints or execution control of its own. Resume, suspend
 * and step do nothing, while termination state and terminate are delegated to the owning debug
 * target. Threads are appended with addThread, and the label combines the lower-cased kind, the
 * group id and the id of the last added thread.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

public class IntrpDebugThreadKindGroup implements IThread, IIntrpLabelProvider {

	/**
	 * id serves as the first thread id in the label; the list starts empty, and getName needs at
	 * least one thread added.
	 */
	public IntrpDebugThreadKindGroup(IDebugTarget debugTarget, XThreadDefinition.ThreadKind threadKind, int id) {
		this.debugTarget = debugTarget;
		this.threadKind = threadKind;
		this.id = id;
		this.threads = new ArrayList<>();
	}

	public IDebugTarget getDebugTarget() {
		return debugTarget;
	}

	public int getId() {
		return id;
	}

	public void addThread(IThread thread) {
		threads.add(thread);
	}

	public List<IThread> getThreads() {
		// Returns the live list, so changes made by callers show up in the group.
		return threads;
	}

	@Override
	public String getModelIdentifier() {
		return debugTarget.getModelIdentifier();
	}

	@Override
	public ILaunch getLaunch() {
		return debugTarget.getLaunch();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// No adapters are offered, so adapter lookups on this node return null.
		return null;
	}

	/**
	 * Every execution-control query reports false and the matching actions below do nothing, so
	 * the group itself is never resumed, suspended or stepped.
	 */
	@Override
	public boolean canResume() {
		return false;
	}

	@Override
	public boolean canSuspend() {
		return false;
	}

	@Override
	public boolean isSuspended() {
		return false;
	}

	@Override
	public void resume() throws DebugException {
	}

	@Override
	public void suspend() throws DebugException {
	}

	@Override
	public boolean canStepInto() {
		return false;
	}

	@Override
	public boolean canStepOver() {
		return false;
	}

	@Override
	public boolean canStepReturn() {
		return false;
	}

	@Override
	public boolean isStepping() {
		return false;
	}

	@Override
	public void stepInto() throws DebugException {
	}

	@Override
	public void stepOver() throws DebugException {
	}

	@Override
	public void stepReturn() throws DebugException {
	}

	@Override
	public boolean canTerminate() {
		return !debugTarget.isTerminated();
	}

	@Override
	public boolean isTerminated() {
		return debugTarget.isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		debugTarget.terminate();
	}

	@Override
	public boolean hasStackFrames() throws DebugException {
		return false;
	}

	@Override
	public IStackFrame[] getStackFrames() throws DebugException {
		// Returns null rather than an empty array; hasStackFrames reports false alongside it.
		return null;
	}

	@Override
	public IStackFrame getTopStackFrame() throws DebugException {
		return null;
	}

	@Override
	public int getPriority() throws DebugException {
		return 0;
	}

	@Override
	public IBreakpoint[] getBreakpoints() {
		return new IBreakpoint[0];
	}

	@Override
	public String getName() throws DebugException {
		String firstThreadId = String.valueOf(id);
		// With no thread added this throws IndexOutOfBoundsException. Example: a kind printing
		// WORKER, id 3 and a last thread with id 7 give "worker threads [3 ... 7]"; a last thread
		// that is not an IntrpDebugThread shows N/A.
		IThread lastThread = threads.get(threads.size() -1);
		String lastThreadId = lastThread instanceof IntrpDebugThread ? String.valueOf(((IntrpDebugThread) lastThread).getId()) : "N/A";
		return threadKind.toString().toLowerCase() + " threads [" + firstThreadId + " ... "
				+ lastThreadId + "]";
	}

	@Override
	public String getText() {
		try {
			return getName();
		} catch (DebugException e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	@Override
	public Image getImage() {
		// Every group shows the running-thread icon, whatever the state of its threads.
		return DVTImages.imageCache.getImage(DVTImages.THREAD_RUNNING);
	}

	private IDebugTarget debugTarget;
	private XThreadDefinition.ThreadKind threadKind;
	private int id;
	private List<IThread> threads;
}
