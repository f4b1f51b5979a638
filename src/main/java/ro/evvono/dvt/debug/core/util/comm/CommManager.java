/*
 * Keeps a line-based XML conversation with a debugger process over a socket, or replays responses
 * from a log file when DVT_DEBUGGER_REPLAY_LOG names one. Callers send commands through
 * sendRequest or executeCommand. A background response job reads and parses each incoming line
 * into the shared fResponses list. waitForResponse takes the reply whose id and cmd match from
 * that list, and an events job takes sn_notif messages from it and forwards them to the
 * DebugTarget. fResponses is both the lock and the wait/notify monitor for all of these threads.
 * handshake installs the CommEnter that every later read and write goes through, so it belongs
 * before other commands.
 */
package ro.evvono.dvt.debug.core.util.comm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.debug.core.model.DebugTarget;
import ro.evvono.dvt.debug.core.model.DebugUtils;
import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageConstants;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageFactory;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageParser;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTSystemVariables;

public class CommManager {

  /**
   * Length in ms of each wait slice on fResponses. waitForResponse checks its timeout only between
   * slices, so a wait can run past fTimeout by up to one slice.
   */
  private static final int WAIT_CONSTANT = 100;
  private DebugTarget fDebugTarget;
  /**
   * Longest time in ms that waitForResponse waits for a matching reply; the short constructor sets
   * it to 3000.
   */
  private int fTimeout;
  // this is the minimum difference in ms between 2 consecutively sent commands
  private int fTimeSendDelta;
  private Socket fCommSocket;
  private BufferedWriter fWriter;
  private BufferedReader fReader;

  /**
   * Parsed incoming messages, both sn_resp replies and sn_notif events, in arrival order. Every
   * access synchronizes on the list itself, which is also the monitor the response job notifies.
   */
  private List<XMLMessage> fResponses;

  private ResponsesPollingJob fResponsesPollingJob;
  private EventsPollingJob fEventsPollingJob;

  private boolean fTerminated;
  /**
   * Once set, waits return at once and later failures return early, so only one reconnect dialog
   * is queued until createSockets or terminate clears it.
   */
  private boolean fCommFailure;

  /**
   * Time of the last send. It starts at 0, so the first command is never delayed.
   */
  private long fSentTimestamp;

  /**
   * Id of the most recent command whose wait timed out, or -1 for none. The response job drops
   * replies with an id at or below it.
   */
  private int fLastTimeoutID;

  /**
   * Terminates the connection when the workbench shuts down. preShutdown returns true, so shutdown
   * is never vetoed.
   */
  class ShutDownListener implements IWorkbenchListener {

    @Override
    public boolean preShutdown(final IWorkbench workbench, final boolean fileSaveMayPrompt) {
      terminate();
      return true;
    }

    @Override
    public void postShutdown(final IWorkbench workbench) {
      terminate();
    }

  }

  // initial key, replaced with the startup flags during the handshake
  private CommEnter fEnter = new CommEnter(
      "COMM_KEY_PLACEHOLDER");
  private ShutDownListener fShutdownListener;

  private CommReplay fCommReplay;

  public CommManager(final DebugTarget dt, final int port)
      throws UnknownHostException, IOException {
    this(dt, 3000, 30, port, "127.0.0.1");
  }

  public CommManager(final DebugTarget dt, final int timeout, final int timeSendDelta,
      final int port, final String address) throws UnknownHostException, IOException {
    fDebugTarget = dt;
    fTimeout = timeout;
    fTimeSendDelta = timeSendDelta;

    fTerminated = false;

    fResponses = new ArrayList<XMLMessage>();
    fLastTimeoutID = -1;
    // The connection must exist before the response job is scheduled, because that job reads
    // through fReader or fCommReplay as soon as it runs.
    createSockets(port, address);

    fResponsesPollingJob = new ResponsesPollingJob();
    fResponsesPollingJob.schedule();

    fEventsPollingJob = new EventsPollingJob();
    fEventsPollingJob.schedule();

    fShutdownListener = new ShutDownListener();
    // Ties the connection's life to the workbench; terminate removes the listener again.
    PlatformUI.getWorkbench().addWorkbenchListener(fShutdownListener);
  }

  private void createSockets(final int port, final String address)
      throws UnknownHostException, IOException {
    // Any earlier socket is closed and queued messages are discarded before a new one opens. The
    // failure flag is cleared so that waits work again.
    closeSockets();

    fCommFailure = false;
    fCommReplay = null;

    // When the variable yields a file, no socket is opened and responses come from the log.
    // fReader and fWriter stay unset, and writeLine sends nothing.
    File debuggerLogFile = DVTSystemVariables.getFile("DVT_DEBUGGER_REPLAY_LOG");
    if (debuggerLogFile != null) {
      fCommReplay = new CommReplay(debuggerLogFile);
    } else {
      fCommSocket = new Socket(address, port);
      fReader = new BufferedReader(new InputStreamReader(fCommSocket.getInputStream()));
      fWriter = new BufferedWriter(new OutputStreamWriter(fCommSocket.getOutputStream()));
    }
  }

  /**
   * A non-blocking check, so the response job can keep polling the cancel and terminate flags
   * instead of sitting in readLine.
   */
  private boolean readerIsReady() throws IOException {
    if (fCommReplay == null) {
      return fReader.ready();
    }

    return fCommReplay.ready();
  }

  /**
   * Live lines are logged raw and then passed through fEnter.decode. Replayed lines are returned
   * as stored, without decoding.
   */
  private String readLine() throws IOException {
    if (fCommReplay == null) {
      String readLine = fReader.readLine();
      DebugUtils.syso("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
      DebugUtils.syso("DVT response:" + readLine);
      if (readLine != null) {
        DebugUtils.printXML(readLine);
      }
      DebugUtils.syso("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
      return fEnter.decode(readLine);
    }

    return fCommReplay.readLine();
  }

  /**
   * Trims the command, appends one newline so each message is one line, encodes it with fEnter and
   * flushes at once. A write error is only logged, so the caller sees no reply and times out.
   */
  private void writeLine(final String command) {
    if (fCommReplay == null) {
      try {
        String encoded = fEnter.encode(command.trim() + "\n");
        DebugUtils
            .syso(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        DebugUtils.syso("DVT command:" + encoded);
        DebugUtils
            .syso(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        fWriter.write(encoded);
        fWriter.flush();
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }
  }

  /**
   * Errors are logged rather than thrown, so terminate can always call it.
   */
  public void closeSockets() {
    try {
      if (fCommSocket != null) {
        fCommSocket.close();
      }
      if (fResponses != null) {
        fResponses.clear();
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Parses the id attribute, passing Integer.MAX_VALUE as the fallback for text that does not
   * parse. Any exception yields -1, which the response job always lets through.
   */
  private int getMessageID(final XMLMessage xmlMessage) {
    try {
      String idText = xmlMessage.getAttributeValue("id");
      return DVTStringUtil.parseInt(idText, Integer.MAX_VALUE);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return -1;
  }

  /**
   * Background job that turns incoming lines into messages and publishes them to fResponses. It
   * sleeps 10 ms whenever nothing is ready.
   */
  class ResponsesPollingJob extends Job {

    public ResponsesPollingJob() {
      super("DVT Debugger - Response Polling Job");
      setSystem(true);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      while (!isTerminated()) {

        if (monitor.isCanceled()) {
          return Status.OK_STATUS;
        }

        XMLMessage xmlMessage = fetchNextResponse();
        if (xmlMessage != null) {
          int messageID = getMessageID(xmlMessage);
          // Drops late replies to commands that already timed out. After command 7 times out,
          // fLastTimeoutID is 7, so a reply with id 7 or lower is discarded while id 8 is kept.
          // Notifications and messages with id -1 always pass.
          if (messageID == -1 || messageID > fLastTimeoutID ||
              "sn_notif".equals(xmlMessage.getName())) {
            synchronized (fResponses) {
              fResponses.add(xmlMessage);
              // Wakes every thread waiting in waitForResponse or waitForEvent so each rescans the
              // list.
              fResponses.notifyAll();
            }
          }
        } else {
          try {
            Thread.sleep(10);
          } catch (InterruptedException e) {
          }
        }
      }

      return Status.OK_STATUS;
    }

  }

  /**
   * Background job that takes sn_notif messages and forwards them to the DebugTarget or its
   * breakpoint manager, chosen by the command attribute. Messages with any other command value are
   * consumed and ignored.
   */
  class EventsPollingJob extends Job {

    public EventsPollingJob() {
      super("DVT Debugger - Events Polling Job");
      setSystem(true);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      while (!isTerminated()) {

        if (monitor.isCanceled()) {
          return Status.OK_STATUS;
        }

        XMLMessage xmlMessage = waitForEvent();
        if (xmlMessage != null) {
          String command = xmlMessage.getAttributeValue("command");
          if ("suspend".equals(command)) {
            fDebugTarget.notifyTargetSimulationState(xmlMessage.getChild("simutation_state"));
          } else if ("finish".equals(command)) {
            fDebugTarget.notifyTargetSimulationState(xmlMessage.getChild("simutation_state"));
          } else if ("add_breakpoint".equals(command)) {
            fDebugTarget.getBreakpointManager()
                .notifyBreakpointAdded(xmlMessage.getChild("breakpoint"));
          } else if ("del_breakpoint".equals(command)) {
            fDebugTarget.getBreakpointManager()
                .notifyBreakpointRemoved(xmlMessage.getChild("breakpoint"));
          } else if ("error".equals(command)) {
            fDebugTarget.notifyTargetSimulationError(xmlMessage.getChild("type"),
                xmlMessage.getChild("initial_command"));
          }
        }

      }

      return Status.OK_STATUS;
    }

  }

  /**
   * Returns null when nothing is ready, at end of stream, or when reading or parsing throws. The
   * error is logged, and the response job then sleeps and polls again.
   */
  private XMLMessage fetchNextResponse() {

    try {
      if (readerIsReady() == false) {
        return null;
      }

      String response = readLine();
      if (response == null) {
        // end of stream: the other side closed the connection
        return null;
      }

      return XMLMessageParser.getInstance().scan(response);

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return null;
  }

  /**
   * Blocking send-and-wait. Communication failures here can raise the reconnect dialog.
   */
  public XMLMessage executeCommand(final XMLMessage command) {
    sendRequest(command);
    return waitForResponse(command, true);
  }

  public void sendRequest(final XMLMessage request) {
    String command = request.createXMLString();

    if (isTerminated()) {
      return;
    }

    // Spaces sends at least fTimeSendDelta apart. With 30 ms and the last send 10 ms ago, it
    // sleeps 20 ms. The timestamp is taken after the sleep, so the gap counts from the real send.
    long delta = System.currentTimeMillis() - fSentTimestamp;
    if (delta < fTimeSendDelta) {
      try {
        Thread.sleep(fTimeSendDelta - delta);
      } catch (InterruptedException e) {
        // nothing
      }

    }
    fSentTimestamp = System.currentTimeMillis();

    // Checked again because terminate may run during the sleep.
    if (isTerminated()) {
      return;
    }

    writeLine(command);
  }

  /**
   * Polls fResponses in 100 ms slices until a matching reply arrives, the manager terminates, or
   * fTimeout passes; with 3000 ms that is about 30 slices. On timeout the command's id goes into
   * fLastTimeoutID, so its late reply is discarded, and a TIMEOUT_ERROR message is returned.
   */
  public XMLMessage waitForResponse(final XMLMessage xmlMessage,
      boolean handleCommunicationFailure) {
    XMLMessage response = null;

    // After a failure has been reported, every wait returns a TIMEOUT_ERROR message at once, until
    // createSockets clears the flag.
    if (fCommFailure) {
      response = new XMLMessage(XMLMessageConstants.TIMEOUT_ERROR);
      return response;
    }

    try {
      long timestamp = System.currentTimeMillis();
      while (!isTerminated()) {
        synchronized (fResponses) {
          response = getResponseForCommand(xmlMessage);
          if (response != null) {
            break;
          } else {
            fResponses.wait(WAIT_CONSTANT);

            if (System.currentTimeMillis() - timestamp > fTimeout) {
              break;
            }
          }
        }
      }

      if (response == null) {

        fLastTimeoutID = getMessageID(xmlMessage);

        response = new XMLMessage(XMLMessageConstants.TIMEOUT_ERROR);
      }
    } catch (InterruptedException e) {
    }

    // response is never null here unless termination or an interrupt ended the wait. A timeout
    // yields TIMEOUT_ERROR, not null, and is not treated as a failure. Only a reply with IO_ERROR
    // triggers the reconnect dialog.
    if (isTerminated() == false && handleCommunicationFailure && response == null) {
      handleCommunicationFailure(xmlMessage);
    }

    if (isTerminated() == false && handleCommunicationFailure && response != null &&
        response.getStatus() == XMLMessageConstants.IO_ERROR) {
      handleCommunicationFailure(xmlMessage);
    }

    return response;
  }

  /**
   * Callers must hold the fResponses lock. Removes the first sn_resp whose id and cmd attributes
   * equal the command's, so each reply reaches one waiter only. The command must carry an id
   * attribute.
   */
  private XMLMessage getResponseForCommand(final XMLMessage command) {
    for (int i = 0; i < fResponses.size(); i++) {
      XMLMessage response = fResponses.get(i);

      if ("sn_resp".equals(response.getName())) {
        String responseCommand = response.getAttributeValue("cmd");

        if ((command.getAttributeValue("id").equals(response.getAttributeValue("id"))) &&
            (responseCommand != null) && (responseCommand.equals(command.getAttributeValue("cmd")))) {
          return fResponses.remove(i);
        }
      }
    }
    return null;
  }

  /**
   * Blocks until a notification is queued or the manager terminates. It returns null at once after
   * a communication failure, and also on interrupt.
   */
  private XMLMessage waitForEvent() {
    if (fCommFailure) {
      return null;
    }

    try {
      while (isTerminated() == false) {
        synchronized (fResponses) {
          XMLMessage nextEvent = getNextEvent();
          if (nextEvent != null) {
            return nextEvent;
          } else {
            fResponses.wait(WAIT_CONSTANT);
          }
        }
      }
    } catch (InterruptedException e) {
    }

    return null;
  }

  /**
   * Callers hold the fResponses lock. Returns the oldest sn_notif and leaves replies in place for
   * waitForResponse.
   */
  private XMLMessage getNextEvent() {
    for (int i = 0; i < fResponses.size(); i++) {
      XMLMessage response = fResponses.get(i);

      if (response.getName().equals("sn_notif")) {
        return fResponses.remove(i);
      }
    }

    return null;
  }

  private boolean isTerminated() {
    return fTerminated;
  }

  /**
   * fTerminated is set after the socket closes, and both job loops end at their next check. cancel
   * only marks the jobs.
   */
  public void terminate() {
    try {

      PlatformUI.getWorkbench().removeWorkbenchListener(fShutdownListener);

      closeSockets();
      fTerminated = true;
      fCommFailure = false;
      fResponsesPollingJob.cancel();
      fEventsPollingJob.cancel();

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Replaces fEnter with one built from the startup flags, then pings up to 20 times until a reply
   * other than status 3 arrives. Returns false if the launch monitor is cancelled or every attempt
   * timed out, and true once a reply is seen.
   */
  public boolean handshake(String connStartupFlags,
      final IProgressMonitor launchMonitor) {
    fEnter = new CommEnter(connStartupFlags);
    fEnter.enter2(null);

    XMLMessage command = XMLMessageFactory.getInstance().createCommandMessage("ping");

    sendRequest(command);

    XMLMessage response = null;

    int MAX_RETRY = 20;

    // Each attempt can wait up to fTimeout. With the defaults that is up to 20 × 3000 ms. A
    // timeout returns status 3 rather than null, so status 3 is treated as no reply.
    for (int i = 0; i < MAX_RETRY; ++i) {
      if (launchMonitor.isCanceled()) {
        return false;
      }

      int lastTimeoutID = fLastTimeoutID;
      response = waitForResponse(command, false);
      if (response != null && response.getStatus() != 3) {
        break;
      }
      // The ping is still awaited, so its late reply is not dropped as a timed-out one.
      fLastTimeoutID = lastTimeoutID;
    }

    if (response == null || response.getStatus() == 3) {
      fEnter.enter2("2");
      return false;
    }

    // The reply and the socket's port go to fEnter.enter. Its result is compared with that same
    // port to choose what is passed to enter2.
    int rspPort = fEnter.enter(response, fCommSocket.getPort());
    if (rspPort == fCommSocket.getPort()) {
      fEnter.enter2(null);
    } else {
      fEnter.enter2("1");
    }

    return true;
  }

  /**
   * fCommFailure is set before the dialog is queued, so at most one dialog appears until the flag
   * is cleared. The dialog is built inside asyncExec, so it runs on the UI thread.
   */
  private void handleCommunicationFailure(final XMLMessage command) {

    if (fCommFailure) {
      return;
    }

    fCommFailure = true;

    Runnable r = new Runnable() {

      @Override
      public void run() {
        MessageDialog dialog = new MessageDialog(
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
            "Communication Failure", null,
            "["
                + command.getAttributeValue("id") + "] Do you want to reconnect?",
            MessageDialog.QUESTION, new String[] {"Terminate", "Reconnect"}, 0);

        // Passes true when any button other than the first, Terminate, is chosen.
        fDebugTarget.handleConnectionFailure(dialog.open() != 0);
      }
    };

    PlatformUI.getWorkbench().getDisplay().asyncExec(r);
  }

}
