/*
 * Holds the thread list of a debug target and fetches it lazily: getThreads asks the target for a
 * threads message only while the list is marked dirty, turns the reply into Thread objects and
 * fires a content-change event. Every lookup and state change here (active thread, stepping,
 * suspend, resume) goes through getThreads, so the first of them may trigger that fetch.
 * getExistingThreads returns the current array without fetching, and both getters read the array
 * under one shared lock object.
 */
package ro.evvono.dvt.debug.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugEvent;

import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageConstants;

public class Threads extends DebugElement {
  private final Object fSyncObject = new Object();
  private Thread[]     fThreads;
  /**
   * Set to true when a new list is loaded and on resume, and cleared by fireSuspendEvent; a
   * suspend is forwarded to the threads only while it is true.
   */
  private boolean      fIsRunning;
  // we keep track what DebugTarget know about our threads
  // we ask threads from DebugTarget only if we have changes
  private boolean      fIsDirty;

  /**
   * Starts dirty with an empty array, so the first getThreads call fetches the list from the
   * target.
   */
  public Threads(DebugTarget target) {
    super(target);
    fIsDirty = true;
    fIsRunning = false;
    fThreads = new Thread[0];
  }

  /**
   * Built from a message that was already received, so the list is not dirty; nothing in this
   * class sets the flag back to true, so this instance never fetches.
   */
  public Threads(DebugTarget target, XMLMessage xmlMessage) {
    super(target);
    fIsDirty = false;
    fIsRunning = false;
    setThreadsFromXMLMessage(xmlMessage);
  }

  public boolean hasThreads() {
    final Thread[] threads = getThreads();
    if (threads != null && threads.length > 0) {
      return true;
    } else {
      return false;
    }
  }

  public Thread[] getThreads() {
    synchronized (fSyncObject) {
      if (fIsDirty) {
        // The fetch runs while holding the lock, so a concurrent caller waits for the target's
        // reply and then sees the new array.
        fetchFromTarget();
      }
      return fThreads;
    }
  }

  private void fetchFromTarget() {
    final XMLMessage threadsXMLMessage = fTarget.reqCommGetThreads();
    setThreadsFromXMLMessage(threadsXMLMessage);
    fireChangeEvent(DebugEvent.CONTENT);
  }

  private void setThreadsFromXMLMessage(XMLMessage xmlMessage) {
    fIsDirty = false;
    // A freshly loaded list counts as running, so the next fireSuspendEvent forwards the suspend.
    fIsRunning = true;
    fThreads = createThreadsFromXMLMessage(xmlMessage);
  }

  private Thread[] createThreadsFromXMLMessage(XMLMessage xmlMessage) {
    Thread[] result = null;
    // Any status other than OK replaces the whole list with a single placeholder thread whose name
    // describes the error.
    if (xmlMessage.getStatus() != XMLMessageConstants.OK_STATUS) {
      result = new Thread[1];
      result[0] = createErrorThread(fTarget, xmlMessage.getStatus());
    } else if ("fail".equals(xmlMessage.getValue())) {
      result = new Thread[1];
      // A "fail" value is shown the same way as TARGET_FAIL_ERROR.
      result[0] = createErrorThread(fTarget, XMLMessageConstants.TARGET_FAIL_ERROR);
    } else {
      // If the message has no thread children, the result stays this empty array.
      result = new Thread[0];
      final List<XMLMessage> xmlThreads = xmlMessage.getChildren("thread");
      if (xmlThreads != null) {
        final ArrayList<Thread> threads = new ArrayList<Thread>(xmlThreads.size());
        for (int i = 0; i < xmlThreads.size(); i++) {
          XMLMessage xmlThread = xmlThreads.get(i);
          Thread newThread = fTarget.getThread(xmlThread);
          // Active threads are inserted at the front, so children A, B (active), C give the array
          // B, A, C; with two active threads, the later one ends up first.
          if (newThread.isActive()) {
            // active thread should be on 0 index
            threads.add(0, newThread);
          } else {
            threads.add(newThread);
          }
        }
        result = new Thread[xmlThreads.size()];
        threads.toArray(result);
      }
    }
    return result;
  }

  private Thread createErrorThread(DebugTarget target, int errorKind) {
    if (errorKind == XMLMessageConstants.IO_ERROR) {
      return new Thread(target, "*** ERROR: I/O communication error.");
    } else if (errorKind == XMLMessageConstants.DECODING_ERROR) {
      return new Thread(target, "*** ERROR: Message decoding error.");
    } else if (errorKind == XMLMessageConstants.TIMEOUT_ERROR) {
      return new Thread(target, "*** ERROR: Connection timeout.");
    } else if (errorKind == XMLMessageConstants.TARGET_FAIL_ERROR) {
      return new Thread(target, "*** ERROR: Target fail.");
    } else {
      // Other status values produce no placeholder.
      return null;
    }
  }

  // if we have threads then returns theirs
  // does never ask our debug target for(refresh) them
  public Thread[] getExistingThreads() {
    synchronized (fSyncObject) {
      return fThreads;
    }
  }

  /**
   * Linear search that returns the first thread with the id, or null if none matches.
   */
  public Thread getThread(int threadId) {
    final Thread[] threads = getThreads();
    for (int i = 0; i < threads.length; i++) {
      if (threads[i].getThreadId() == threadId) {
        return threads[i];
      }
    }

    return null;
  }

  public Thread getActiveThread() {
    final Thread[] threads = getThreads();
    for (int i = 0; i < threads.length; i++) {
      if (threads[i].isActive()) {
        return threads[i];
      }
    }

    return null;
  }
  
  @Override
  public void fireSuspendEvent(int detail) {
    final Thread[] threads = getThreads();
    // Every thread is marked as stepping, but only the active one receives the suspend event.
    if (fIsRunning) {
      for (int i = 0; i < threads.length; i++) {
        if (threads[i].isActive()) {
          threads[i].fireSuspendEvent(detail);
        }
        threads[i].setStepping(true);
        fIsRunning = false;
      }
    }
  }
  
  @Override
  public void fireResumeEvent(int detail) {
    final Thread[] threads = getThreads();
    // Stepping is cleared on each thread before the active thread fires its resume event.
    fIsRunning = true;
    for (int i = 0; i < threads.length; i++) {
      threads[i].setStepping(false);
      if (threads[i].isActive()) {
        threads[i].fireResumeEvent(detail);
      }
    }
  }

  /**
   * Clears the active flag on every thread and then sets it on the matching one; an unknown id
   * leaves no thread active.
   */
  public void setActiveThread(int threadId) {
    final Thread[] threads = getThreads();
    for (int i = 0; i < threads.length; i++) {
      threads[i].setActive(false);
      if (threads[i].getThreadId() == threadId) {
        threads[i].setActive(true);
      }
    }
  }

  public void setStepping(boolean s) {
      Thread[] threads = getThreads();
      for (int i = 0; i < threads.length; i++) {
          // Null entries are skipped.
          if (threads[i] != null) {
              threads[i].setStepping(s);
          }
      }
  }
}
