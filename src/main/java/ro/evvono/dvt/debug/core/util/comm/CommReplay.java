/*
 * Loads every "DVT response:" line from a debugger log and serves the lines back in file order
 * through ready and readLine, letting CommManager run without a live connection. The constructor
 * also resets the XMLMessageFactory command counter to the first response id it finds, so commands
 * built afterwards carry ids that match the logged replies.
 */
package ro.evvono.dvt.debug.core.util.comm;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.debug.core.util.xml.XMLMessageFactory;
import ro.evvono.dvt.startup.core.DVTLogger;

public class CommReplay {

  private List<String> fLogResponses;
  private int fLogIndex;

  /**
   * Captures the digits of an id attribute that follows whitespace. A line ending in <sn_resp
   * id="42" cmd="ping"> yields 42, so the counter restarts at 42.
   */
  private static final Pattern ID_PATTERN = Pattern.compile(".*?\\sid=\"(\\d+)\".*");

  public CommReplay(File debuggerLogFile) {
    if (debuggerLogFile == null) {
      return;
    }

    fLogResponses = new ArrayList<String>();
    fLogIndex = 0;

    int firstResponseId = -1;

    try (InputStream is = new BufferedInputStream(new FileInputStream(debuggerLogFile));
        BufferedReader br = new BufferedReader(new InputStreamReader(is));) {
      String strLine;
      while ((strLine = br.readLine()) != null) {
        // Only response lines are kept, with the prefix stripped. Command lines and separator
        // lines are skipped.
        if (strLine.startsWith("DVT response:")) {
          fLogResponses.add(strLine.substring("DVT response:".length()));

          Matcher matcher = ID_PATTERN.matcher("");
          if (firstResponseId == -1 && matcher.reset(strLine).matches()) {
            firstResponseId = Integer.parseInt(matcher.group(1));
          }
        }
      }
    } catch (Exception e) {
      // A read error is logged, and the lines loaded before it are still replayed.
      DVTLogger.INSTANCE.logError(e);
    }

    if (firstResponseId != -1) {
      // restart the integer counter so generated requests will have the same id and match the log
      XMLMessageFactory.getInstance().setIncrementCommandCounter(firstResponseId);
    }
  }

  public boolean ready() {

    if (fLogIndex < fLogResponses.size()) {
      return true;
    }

    return false;
  }

  /**
   * Returns null once every line has been served, as a closed stream would.
   */
  public String readLine() {

    if (fLogIndex < fLogResponses.size()) {
      String nextLine = fLogResponses.get(fLogIndex);
      ++fLogIndex;
      return nextLine;
    }

    return null;
  }

}
