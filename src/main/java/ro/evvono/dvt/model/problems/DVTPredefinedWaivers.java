package ro.evvono.dvt.model.problems;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A class that contains the predefined problem waivers computed for a project.
 */
public class DVTPredefinedWaivers {

  private static final String DVT_SPECMAN_PATH = "DVT_SPECMAN_PATH";
  private static final String DVT_DISABLE_PREDEFINED_WAIVERS = "DVT_DISABLE_PREDEFINED_WAIVERS";

  /**
   * <li>For a project with the e nature, all problems reported inside each entry of the DVT_SPECMAN_PATH
   * environment variable will be disabled.</li>
   * <li>The environment variable "DVT_DISABLE_PREDEFINED_WAIVERS" set to true disables all predefined waivers.</li>
   */
  public static List<DVTProblemWaiver> getWaivers(final IProject project) {
    // Any value other than a case-insensitive "true", including an unset variable, keeps the
    // predefined waivers enabled.
    if (Boolean.parseBoolean(System.getenv(DVT_DISABLE_PREDEFINED_WAIVERS))) {
      return Collections.emptyList();
    }
    List<DVTProblemWaiver> result = new ArrayList<DVTProblemWaiver>();
    try {
      if (!project.hasNature("ro.evvono.edt.enature")) {
        return result;
      }
      // Only projects with the e nature get waivers; a missing variable yields an empty list.
      String dvtSecmanPathVal = BuildConfigManager.getUserDefinedEnvVar(project, DVT_SPECMAN_PATH,
          BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.FIRST_INVOCATION);
      if (dvtSecmanPathVal == null) {
        return result;
      }
      // For example, "/a:/b" on a system whose path separator is ':' gives two waivers, numbered
      // #1 and #2, for "/a*" and "/b*".
      String[] pieces = dvtSecmanPathVal.split(File.pathSeparator);
      for (int j = 0; j < pieces.length; j++) {
        String piece = pieces[j];
        DVTProblemWaiver waiver = new DVTProblemWaiver();
        waiver.setName("[PREDEFINED] " + DVT_SPECMAN_PATH + " #" + (j + 1)
            + " Disable all problems reported inside " + piece);
        waiver.setSeverity(Severity.DISABLED);
        // The trailing "*" turns each entry into a prefix match, so every file under that path is
        // disabled.
        waiver.addMatchClause(DVTProblemMatcher.all().setPath(piece + "*"));
        result.add(waiver);
      }
    } catch (Exception e) {
      // Any failure is logged and the waivers built so far are still returned, so a partial list
      // is possible.
      DVTLogger.INSTANCE.logError(e);
    }

    return result;
  }
}
