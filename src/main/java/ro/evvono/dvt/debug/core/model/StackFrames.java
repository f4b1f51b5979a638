package ro.evvono.dvt.debug.core.model;

import java.util.List;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.IStackFrame;

import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageConstants;

/**
 * Class for the frames of the stack.<br/>
 * {@code Thread 1}<br/>
 * + {@code StackFrame 1}<br/>
 * + {@code StackFrame 2}<br/>
 * + {@code StackFrame 3}<br/>
 * {@code Thread 2}<br/>
 * ...
 * 
 */
public class StackFrames extends DebugElement {

	/**
	 * Guards the frame array; getStackFrames may fetch from the target while holding it.
	 */
	private final Object fSyncObject = new Object();

	private StackFrame[] fStackFrames;
	private Thread fThread;
	private boolean fIsDirty;

	/**
	 * Constructor
	 */
	public StackFrames(DebugTarget target, Thread thread) {
		super(target);
		fThread = thread;
		// Starts dirty so the first getStackFrames call fetches from the target.
		fIsDirty = true;
		// The cache is seeded with the thread's current frames, or an empty array when there are
		// none.
		if (thread.getStackFrames() != null) {
			fStackFrames = (StackFrame[]) thread.getStackFrames();
		} else {
			fStackFrames = new StackFrame[0]; // an empty array - replaces the null objects
		}
	}

	/**
	 * Returns the stack frames for this thread.
	 */
	public StackFrame[] getStackFrames() {
		synchronized (fSyncObject) {
			if (fIsDirty) {
				fetchFromTarget();
			}
			return fStackFrames;
		}
	}

	/**
	 * Sets all frames from this class to dirty
	 */
	public void setDirty() {
		// Only each frame's variables are reset; the frame list and fIsDirty stay as they are.
		if ((fStackFrames == null) || (fStackFrames.length == 0)) {
			return;
		}

		for (int i = 0; i < fStackFrames.length; i++) {
			fStackFrames[i].setDirty();
		}
	}

	/**
	 * Retrieves the frames from the debug target and populates the stack frames
	 * accordingly
	 */
	private void fetchFromTarget() {
		XMLMessage message = fTarget.reqCommGetFrames(fThread.getThreadId());
		setFramesFromXMLMessage(message);
		// Listeners get a content change after every fetch.
		fireChangeEvent(DebugEvent.CONTENT);
	}

	private void setFramesFromXMLMessage(XMLMessage message) {
		// This is cleared before the frames are built. Building calls back into
		// fThread.getStackFrames(), which then returns the cached array instead of fetching again.
		fIsDirty = false;
		fStackFrames = createFramesFromXMLMessage(message);
	}

	/**
	 * @param message
	 * @return the list of new frames
	 */
	private StackFrame[] createFramesFromXMLMessage(XMLMessage message) {
		StackFrame[] result = null;

		// A non-zero status becomes a single error frame; only codes 1 to 4 have messages.
		if (message.getStatus() != XMLMessageConstants.OK_STATUS) {
			result = new StackFrame[1];
			result[0] = createErrorStackFrame(fThread, message.getStatus());
			return result;
		}

		// A "fail" reply is reported as TARGET_FAIL_ERROR.
		if ("fail".equals(message.getValue())) { //$NON-NLS-1$
			result = new StackFrame[1];
			result[0] = createErrorStackFrame(fThread, XMLMessageConstants.TARGET_FAIL_ERROR);
			return result;
		}

		result = new StackFrame[0]; // an empty array - replaces the null objects

		List<XMLMessage> xmlFames = message.getChildren("frame"); //$NON-NLS-1$
		if (xmlFames == null) {
			return result;
		}

		int nofFrames = xmlFames.size();
		result = new StackFrame[nofFrames];
		IStackFrame[] existingStackFrames = fThread.getStackFrames();

		for (int i = 0; i < nofFrames; i++) {
			StackFrame newStackFrame = new StackFrame(fThread, xmlFames.get(i));

			// check if we already have this stack frame
			boolean found = false;
			// A frame equal to an existing one reuses that object, with its root variable;
			// otherwise the new frame is kept.
			for (int j = 0; j < existingStackFrames.length; j++) {
				if ((existingStackFrames[j] != null) && (existingStackFrames[j].equals(newStackFrame))) {
					// stack frame already exists
					found = true;
					result[i] = (StackFrame) existingStackFrames[j];
					break;
				}
			}
			if (!found) {
				// add new stack frame
				result[i] = newStackFrame;
			}
		}
		return result;
	}

	/**
	 * Creates an error stack frame for a given error code.
	 */
	private StackFrame createErrorStackFrame(Thread thread, int statusCode) {
		if (statusCode == XMLMessageConstants.IO_ERROR) {
			return new StackFrame(thread, "*** ERROR: I/O communication error."); //$NON-NLS-1$
		} else if (statusCode == XMLMessageConstants.DECODING_ERROR) {
			return new StackFrame(thread, "*** ERROR: Message decoding error."); //$NON-NLS-1$
		} else if (statusCode == XMLMessageConstants.TIMEOUT_ERROR) {
			return new StackFrame(thread, "*** ERROR: Connection timeout."); //$NON-NLS-1$
		} else if (statusCode == XMLMessageConstants.TARGET_FAIL_ERROR) {
			return new StackFrame(thread, "*** ERROR: Target fail."); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Returns an array containing all previously created stack frames
	 * 
	 * @return
	 */
	public StackFrame[] getExistingStackFrames() {
		synchronized (fSyncObject) {
			return fStackFrames;
		}
	}
}
