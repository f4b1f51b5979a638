package ro.evvono.dvt.model.problems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A simple group of problem kinds that help us to correctly classify and order the problem inside the DVT.<br>
 * Some DVTProblemCategories can have {@link DVTProblemKind}s inside.<br>
 * Some DVTProblemCategories are organized in parent-child tree structure to simplify their visibility and analysis
 * inside the tables.
 * 
 */
public class DVTProblemCategory {

  /**
   * A simple string that is used in order to store & externalize the information inside static tables, and serve
   * string-object converters, etc.
   */
  private String fId;

  /**
   * The name of the category that will be presented inside preferences tree
   */
  private String fDescription;

  /**
   * The ID of the marker that is used for all problems with this category.
   */
  private String fMarkerId;

  /**
   * The ID of the marker that is used for all obsolete problems with this category.
   */
  private String fObsoleteMarkerId;

  /**
   * Null if there's no parent category.
   */
  private DVTProblemCategory fParent;

  /**
   * Each problem category can have more children categories which can be better classified.
   * <p>
   * Added when a child category is constructed.
   */
  private List<DVTProblemCategory> fChildren = new ArrayList<DVTProblemCategory>();

  /**
   * Each problem category can have a specified number of problem kinds categorized for more clarity. This is not
   * mandatory.
   * <p>
   * Added when a problem kind of this category is constructed.
   */
  private Map<String, DVTProblemKind> fProblemKinds = new HashMap<String, DVTProblemKind>();

  /**
   * The kind of language this category pertains to, or <code>null</code> if the category is language-independent.
   */
  private LanguageKind fLanguageKind;

  /**
   * Delegates to {@link #DVTProblemCategory(String, String, DVTProblemCategory, String, String, LanguageKind)}, with the
   * same <code>markerId</code> as the <code>obsoleteMarkerId</code>.
   */
  public DVTProblemCategory(final String id, final String description, final DVTProblemCategory parent,
      final String markerId, final LanguageKind languageKind) {
    // The marker ID is also used as the obsolete marker ID, so obsolete and current problems share
    // one marker type.
    this(id, description, parent, markerId, markerId, languageKind);
  }

  public DVTProblemCategory(final String id, final String description, final DVTProblemCategory parent,
      final String markerId, final String obsoleteMarkerId, final LanguageKind languageKind) {
    this.fId = id;
    this.fDescription = description;
    this.fParent = parent;
    this.fLanguageKind = languageKind;
    // Construction has a side effect: the parent's child list gains this instance, so each
    // category should be built only once.
    if (fParent != null) {
      fParent.fChildren.add(this);
    }
    this.fMarkerId = markerId;
    this.fObsoleteMarkerId = obsoleteMarkerId;
  }

  public DVTProblemCategory getParent() {
    return fParent;
  }

  public String getId() {
    return fId;
  }

  public String getDescription() {
    return fDescription;
  }

  public List<DVTProblemCategory> getChildren() {
    return fChildren;
  }

  public String getMarkerId() {
    return fMarkerId;
  }

  public String getObsoleteMarkerId() {
    return fObsoleteMarkerId;
  }

  /**
   * Registers a new problem kind into a certain category.
   * <p>
   * A problem kind whose ID is already registered is logged as an error and not registered again.
   */
  public void registerProblemKind(final DVTProblemKind problemKind) {
    // A duplicate ID is only logged; the first kind registered keeps the slot, and the later
    // instance stays unregistered while still referring to this category.
    if (getProblemKinds().get(problemKind.getId()) != null) {
      DVTLogger.INSTANCE.logError("A DVTProblemKind with ID " + problemKind.getId() + " is already registered in category "
          + getId());
    } else {
      getProblemKinds().put(problemKind.getId(), problemKind);
    }
  }

  /**
   * This returns the live map, which readObject uses to resolve kinds by ID.
   */
  public Map<String, DVTProblemKind> getProblemKinds() {
    return fProblemKinds;
  }

  /**
   * Used for user-friendly problems searching(by category).
   */
  public DVTProblemMatcher getMatcher() {
    return DVTProblemMatcher.all().setCategory(fId);
  }

  @Override
  public String toString() {
    return fId;
  }

  public LanguageKind getLanguageKind() {
    return fLanguageKind;
  }
}
