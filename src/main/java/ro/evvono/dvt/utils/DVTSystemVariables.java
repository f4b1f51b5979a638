/*
 * Reads process environment variables by name, giving the raw value, a flag set only by the exact
 * string "true", or a File for a path that exists.
 */
package ro.evvono.dvt.utils;

import java.io.File;

public final class DVTSystemVariables {

    public static final String DVT_SHOW_DBG_MSGS = "DVT_SHOW_DBG_MSGS";

    public static final String DVT_DEBUGGER_REPLAY_LOG = "DVT_DEBUGGER_REPLAY_LOG";

    public static String getEnv(String name) {
        return System.getenv(name);
    }

    public static boolean isTrue(String name) {
        String value = System.getenv(name);
        // The match is case-sensitive, so "TRUE", "yes" or an unset variable all yield false.
        if ("true".equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    public static File getFile(String name) {
        String value = System.getenv(name);
        if (value == null) {
            return null;
        }
        File file = new File(value);
        // Null is returned both for an unset variable and for a path that does not exist.
        if (!file.exists()) {
            return null;
        } else {
            return file;
        }

    }

}
