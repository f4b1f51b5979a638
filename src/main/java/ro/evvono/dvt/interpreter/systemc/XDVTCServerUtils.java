/*
 * Forwards the output of the native C/C++ bridge server process to the simulator console and
 * reports startup. inheritIOs attaches two consumers: standard output lines go to the simulator
 * log, and error lines go to the native error log. Seeing the startup banner on standard output
 * sets the shared flag the caller passes in, so that caller can tell the server is up.
 */
package ro.evvono.dvt.interpreter.systemc;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Util class for {@link XDVTCServer}
 */
public class XDVTCServerUtils {

  public static final String VALGRIND_LOG_FILE = "valgrind.log";
  public static final String DPIC_SERVER_VALGRIND_ENV_VAR = "DPIC_SERVER_VALGRIND";
  protected static final String DVT_NATIVE_BRIDGE_SO = "dvt_native_bridge.so";
  protected static final String DVT_BRIDGE_LIB_SO = "dvt_user_lib.so";
  protected static final String DVT_SERVER = "dvt_native_bridge";
  public static final String MAKE = "make -f";
  private static final String STARTING_SERVER = "C/C++ server started!";

  /**
   * Only the text "true", in any letter case, in that environment variable enables it; an unset
   * variable gives false.
   */
  public static boolean isDPICValgrind() {
    return Boolean.parseBoolean(System.getenv(DPIC_SERVER_VALGRIND_ENV_VAR));
  }

  /**
   * Entry point for all console messages.
   *
   * @param xSim the {@link IXSim} instance
   * @param waitAtomic boolean
   * @param process   the {@link Process} instance for which outputs are forwarded.
   */
  public static void inheritIOs(Process process, IXSim xSim, AtomicBoolean waitAtomic) {
    // The first lambda handles standard output lines and the second handles error lines.
    DVTUtilsCommon.INSTANCE.attachOutputConsumers(process,
        s -> {
          // Every line holding the banner sets the flag, including repeats; nothing here sets it
          // back to false.
          if (s.contains(STARTING_SERVER)) {
            waitAtomic.set(true);
          }
          // In test mode the banner line still sets the flag but is kept out of the log.
          if (TestHelper.isTestMode()) {
            if (s.contains(STARTING_SERVER)) {
              return;
            }
          }
          xSim.logMessage(s + System.lineSeparator());
        },
        s -> {
          // Surrounding whitespace is trimmed before the check, so the appended separators are the
          // only trailing line breaks.
          s = s.trim();
          //parse server crash report
          if (s.contains("\\n")) {
            s = DVTStringUtil.join(DVTStringUtil.split("\\n", s), System.lineSeparator());
          }
          xSim.logNativeError(DVTStringUtil.appendString(s, System.lineSeparator(), System.lineSeparator()));
        });
  }

}
