package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * A simple hierarchy that classifies the various problems inside the DVT.<br>
 * All information that should always be available inside the DVT can be classified and categorized in
 * {@link DVTProblemKind}s, on a hierarchical manner, inside a {@link DVTProblemCategory}.<br>
 * Each problem category may have a finite number of kinds.
 * 
 */
public class DVTProblemCategories {

  private static final String EXTERNAL_TOOLS_MARKER_ID = "ro.evvono.dvt.ExternalToolsProblemMarker";

  /**
   * The id of the marker for build config.
   */
  private static final String BUILD_CONFIG_MARKER_ID = "ro.evvono.dvt.BuildConfigProblemMarker";

  private static final String DUMMY_MARKER_ID = "ro.evvono.dvt.DummyMarker";

  private static final String MEMORY_MONITOR_MARKER_ID = "ro.evvono.dvt.MemoryMonitorProblemMarker";

  /**
   * Contains the marker IDs of the problems which have quick fixes
   */
  public static final Set<String> QUICKFIXABLE_PROBLEMS = new HashSet<String>();

  /**
   * Contains the marker IDs of the quick fixable problems and of the external tools problems.<br>
   */
  public static final Set<String> ALL_PROBLEMS = new HashSet<String>();

  public static final DVTProblemCategory EXTERNALTOOLS;

  public static final DVTProblemCategory BUILDCONFIG;

  public static final DVTProblemCategory DUMMY;

  public static final DVTProblemCategory MEMORY_MONITOR;

  static {
    // Categories register themselves as children of the root when constructed, so this static
    // block fills in the root's child list.
    EXTERNALTOOLS = new DVTProblemCategory("ET", "DVT External Builder", DVTProblemManager.ROOT_CATEGORY,
        DVTProblemCategories.EXTERNAL_TOOLS_MARKER_ID, null);

    BUILDCONFIG = new DVTProblemCategory("BC", "DVT Build Configuration", DVTProblemManager.ROOT_CATEGORY,
        DVTProblemCategories.BUILD_CONFIG_MARKER_ID, LanguageKind.BC);

    DUMMY = new DVTProblemCategory("DUMMY", "DUMMY", DVTProblemManager.ROOT_CATEGORY,
        DVTProblemCategories.DUMMY_MARKER_ID, null);

    // This category reuses the build configuration description and language kind, so only its ID
    // and marker tell it apart.
    MEMORY_MONITOR = new DVTProblemCategory("MEM", "DVT Build Configuration", DVTProblemManager.ROOT_CATEGORY,
        DVTProblemCategories.MEMORY_MONITOR_MARKER_ID, LanguageKind.BC);

    // ALL_PROBLEMS is filled after QUICKFIXABLE_PROBLEMS, so it takes a snapshot; markers added to
    // the quick fix set later are not copied over.
    QUICKFIXABLE_PROBLEMS.add(BUILD_CONFIG_MARKER_ID);

    ALL_PROBLEMS.addAll(QUICKFIXABLE_PROBLEMS);
    ALL_PROBLEMS.add(EXTERNAL_TOOLS_MARKER_ID);
  }
}
