package ro.evvono.dvt.model.problems;

/**
 * The kinds of problems that can be associated and used inside DVT. <br>
 * The problems can be classified in various categories, and each of the categories can have or not an associated problem
 * kind list and hierarchy.
 * 
 */
public class DVTProblemKinds {

  /**
   * GENERIC lives in the root category; Bridge sets it as the starting kind but then always
   * replaces it or returns null.
   */
  public static final DVTProblemKind GENERIC = new DVTBridgeProblemKind("DVT", DVTProblemManager.ROOT_CATEGORY, Severity.ERROR);

  /**
   * All of these use DVTBridgeProblemKind, so their messages are the raw first parameter. Each ID
   * must be unique within its category, because registration ignores duplicates.
   */
  public static final DVTProblemKind EXTERNALTOOLS_ERROR = new DVTBridgeProblemKind("ETE", DVTProblemCategories.EXTERNALTOOLS,
      Severity.ERROR);
  public static final DVTProblemKind EXTERNALTOOLS_WARNING = new DVTBridgeProblemKind("ETW", DVTProblemCategories.EXTERNALTOOLS,
      Severity.WARNING);

  public static final DVTProblemKind BUILDCONFIG_ERROR = new DVTBridgeProblemKind("BCE", DVTProblemCategories.BUILDCONFIG,
      Severity.ERROR);
  public static final DVTProblemKind BUILDCONFIG_WARNING = new DVTBridgeProblemKind("BCW", DVTProblemCategories.BUILDCONFIG,
      Severity.WARNING);
}
