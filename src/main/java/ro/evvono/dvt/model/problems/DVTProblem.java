/*
 * Models one reported problem: a project, a problem kind that supplies the message text and the
 * default severity, an optional canonical file path and line, and a current severity that differs
 * from the original once waived. Static comparators order problems by uid, severity, message, line
 * or path, while equals and hashCode use only line, path and message. The project and kind are
 * transient; custom serialization writes their name and ids after the default fields and resolves
 * them again on read through the problem manager's category registry. Each new problem takes the
 * next value of a static counter as its uid.
 */
package ro.evvono.dvt.model.problems;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

/**
 * A DVTProblem represents a problem reported for a project, optionally located at a line in a file.
 * <p>
 * 
 * A DVTProblem consists of :
 * <ul>
 * <li>unique ID
 * <li>reference to the {@link DVTProblemKind} to which this problem belongs to, which provides the message and the
 * default severity
 * <li>the original severity and the current severity (which differ when the problem is waived)
 * <li>the path and line of the problem
 * <li>the message parameters and a map of additional attributes
 * </ul>
 * 
 */
public class DVTProblem implements Serializable {

  public static final String MACRO_STACK_TRACE = "ro.evvono.dvt.ui.editor.MacroStackTrace";
  public static final String MACRO_PLUGIN_ID = "ro.evvono.dvt.ui.editor.MacroPluginID";
  public static final String MACRO_PROJECT_NAME = "ro.evvono.dvt.ui.editor.MacroProjectName";
  public static final String MARKER_BUILDER_NAME = "MarkerBuilderName";

  private static final long serialVersionUID = 1;

  /**
   * Orders problems by creation; Long.signum reduces the long difference to -1, 0 or 1 so it fits
   * the int result.
   */
  public static final Comparator<DVTProblem> UID_COMPARATOR = new Comparator<DVTProblem>() {

    @Override
    public int compare(final DVTProblem o1, final DVTProblem o2) {
      return Long.signum(o1.getUid() - o2.getUid());
    }

  };

  public static final Comparator<DVTProblem> SEVERITY_COMPARATOR = new Comparator<DVTProblem>() {

    @Override
    public int compare(final DVTProblem o1, final DVTProblem o2) {
      // Widening to long before subtracting keeps the ordinal difference exact, and lower Severity
      // ordinals sort first.
      return Long.signum((long) o1.getSeverity().ordinal() - o2.getSeverity().ordinal());
    }

  };

  public static final Comparator<DVTProblem> MESSAGE_COMPARATOR = new Comparator<DVTProblem>() {

    @Override
    public int compare(final DVTProblem o1, final DVTProblem o2) {
      // A null problem or a null message sorts before the other argument; o1 is checked first, so
      // it sorts lower when both are null.
      if (o1 == null || o1.getMessage() == null) {
        // o1 lower than o2
        return -1;
      }
      if (o2 == null || o2.getMessage() == null) {
        // o1 greater than o2
        return 1;
      }
      return o1.getMessage().compareTo(o2.getMessage());
    }

  };
  public static final Comparator<DVTProblem> LINE_COMPARATOR = new Comparator<DVTProblem>() {

    @Override
    public int compare(final DVTProblem o1, final DVTProblem o2) {
      return Long.signum((long) o1.getLine() - o2.getLine());
    }

  };

  public static final Comparator<DVTProblem> PATH_COMPARATOR = new Comparator<DVTProblem>() {

    @Override
    public int compare(final DVTProblem o1, final DVTProblem o2) {
      // Same null ordering as MESSAGE_COMPARATOR; non-null canonical paths compare
      // lexicographically.
      if (o1 == null || o1.getPath() == null) {
        // o1 lower than o2
        return -1;
      }
      if (o2 == null || o2.getPath() == null) {
        // o1 greater than o2
        return 1;
      }
      return o1.getPath().compareTo(o2.getPath());
    }

  };

  /**
   * Not serialized directly: writeObject stores the project name, and readObject looks the project
   * up again by that name.
   */
  private transient IProject fProject;

  /**
   * {@link DVTProblemKind} associated to this problem.
   */
  private transient DVTProblemKind fKind;

  /**
   * Set once from the kind's default severity; isWaived compares it against fSeverity.
   */
  private Severity fOriginalSeverity;
  /**
   * Severity of the problem, which was determined by the kind or some waiver
   */
  private Severity fSeverity;

  private int fLine;

  /**
   * The canonic path of the file in which the problem is reported.
   */
  private String fPath;

  /**
   * Used for getting the message of this problem.
   */
  private String[] fMessageParameters;

  /**
   * This map contains all the attributes for the marker
   */
  private Map<String, Object> fAttributes;
  /**
   * Whether the problem should also be printed to the console.
   */
  private boolean fToConsole;
  private long fUid;

  /**
   * Stays -1 until setFileIndex is called, since no constructor sets it.
   */
  private int fFileIndex = -1;

  /**
   * -1 means no invocation number; the shorter constructor passes that value.
   */
  private int fInvocNumber = -1;

  /**
   * <code>true</code> if the problem is obsolete
   */
  private boolean fObsolete = false;

  /**
   * Shared counter read and incremented by the main constructor; the copy constructor reuses the
   * source's uid instead.
   */
  private static long UID = 0;

  /**
   * Constructor without invocation number, used by {@link Bridge}.
   */
  public DVTProblem(final IProject project, final DVTProblemKind dvtProblemKind, final String path, final boolean toConsole,
      final int line, final String... messageParameters) {
    this(project, dvtProblemKind, path, toConsole, line, -1, messageParameters);
  }

  /**
   * Constructs a DVT Problem with the given invocation number.
   */
  public DVTProblem(final IProject project, final DVTProblemKind dvtProblemKind, final String path, final boolean toConsole,
      final int line, final int invocNumber, final String... messageParameters) {
    // The kind must be non-null as well, because its default severity is read right away.
    Assert.isNotNull(project);
    fProject = project;
    fKind = dvtProblemKind;
    // Both severities start equal, so a new problem is never waived.
    fOriginalSeverity = fSeverity = dvtProblemKind.getDefaultSeverity();
    // Always set the canonic path
    fPath = DVTStringUtil.intern(Utils.canonicPath(path));
    fLine = line;
    this.fToConsole = toConsole;
    this.fMessageParameters = messageParameters;

    // Post-increment: the first problem gets uid 0, the next 1, and so on.
    fUid = UID++;
    this.fInvocNumber = invocNumber;
  }

  /**
   * Copy constructor
   * 
   * @param oldDVTProblem
   */
  public DVTProblem(final DVTProblem oldDVTProblem) {
    Assert.isNotNull(oldDVTProblem.getProject());
    fProject = oldDVTProblem.getProject();
    fKind = oldDVTProblem.getKind();
    // Severity is reset to the kind default, so a waived severity is not carried over; attributes,
    // file index, the obsolete flag and the source problem are not copied either.
    fOriginalSeverity = fSeverity = oldDVTProblem.fKind.getDefaultSeverity();
    // Always set the canonic path
    fPath = DVTStringUtil.intern(Utils.canonicPath(oldDVTProblem.getPath()));
    fLine = oldDVTProblem.getLine();
    this.fToConsole = oldDVTProblem.isPrintToConsole();
    // The array reference is shared with the source problem rather than duplicated.
    this.fMessageParameters = oldDVTProblem.getMessageParameters();
    // Keeping the uid makes the copy tie with its source under UID_COMPARATOR.
    this.fUid = oldDVTProblem.getUid();
    this.fInvocNumber = oldDVTProblem.getInvocationNumber();
  }

  public String getMessage() {
    // The text depends on the kind: DVTProblemKind prefixes its id and formats the parameters into
    // its template, while DVTBridgeProblemKind returns the first parameter.
    return fKind.getMessage(this);
  }

  public String[] getMessageParameters() {
    return fMessageParameters;
  }

  public Severity getSeverity() {
    return fSeverity;
  }

  public int getLine() {
    return fLine;
  }

  public String getPath() {
    return fPath;
  }

  public DVTProblemKind getKind() {
    return fKind;
  }

  public String getId() {
    return fKind.getId();
  }

  public DVTProblemCategory getCategory() {
    return fKind.getCategory();
  }

  public IProject getProject() {
    return fProject;
  }

  public Severity getOriginalSeverity() {
    return fOriginalSeverity;
  }

  public void setSeverity(final Severity severity) {
    this.fSeverity = severity;
  }

  /**
   * The map is created on the first write, and a later write to the same key replaces the value.
   */
  public void setAttribute(String key, Object value) {
    if (this.fAttributes == null)
      this.fAttributes = new HashMap<String, Object>();
    this.fAttributes.put(key, value);
  }

  public void addAttributes(Map<String, Object> attributes) {
    if (attributes == null)
      return;
    if (this.fAttributes == null)
      this.fAttributes = new HashMap<String, Object>();
    this.fAttributes.putAll(attributes);
  }

  public Object getAttribute(String key) {
    // Reading never creates the map; a missing map or key yields null.
    Object o = fAttributes == null ? null : fAttributes.get(key);
    return o;
  }

  public Map<String, Object> getAttributes() {
    // Returns the live map, creating it if needed, so changes made by callers affect this problem.
    if (this.fAttributes == null)
      this.fAttributes = new HashMap<String, Object>();
    return fAttributes;
  }

  public boolean isWaived() {
    // Example: ERROR lowered to DISABLED by setSeverity counts as waived, and setting it back to
    // ERROR clears that.
    if (getOriginalSeverity() != getSeverity()) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    String result = getOriginalSeverity()
        + (isWaived() ? "/" + getSeverity() : "") + " on project "
        + fProject.getName() + " : " + getKind().getCategory().getId() + " "
        + getKind().getId() + " : " + getMessage();

    if (fPath != null) {
      result += " in file " + getPath() + " at line " + getLine();
    }

    return result;
  }

  public boolean isPrintToConsole() {
    return fToConsole;
  }

  public long getUid() {
    return fUid;
  }

  public int getFileIndex() {
    return fFileIndex;
  }

  public void setFileIndex(int fileIndex) {
    this.fFileIndex = fileIndex;
  }

  public void setProject(IProject project) {
    this.fProject = project;
  }

  private void writeObject(final ObjectOutputStream s) throws IOException {
    s.defaultWriteObject();
    // Written after the default fields; readObject must read the project name, category id and
    // kind id in this same order.
    s.writeObject(fProject.getName());
    s.writeObject(fKind.getCategory().getId());
    s.writeObject(fKind.getId());
  }

  private void readObject(final ObjectInputStream s) throws IOException, ClassNotFoundException {
    // A failure while reading the default fields is logged, and reading continues with the three
    // trailing strings.
    try {
      s.defaultReadObject();
    } catch (final Throwable e) {
      DVTLogger.INSTANCE.logError(e);
    }

    fProject = Utils.getProject((String) s.readObject());
    String catId = (String) s.readObject();
    // The category and kind must already be registered when reading; an unknown id is reported as
    // ClassNotFoundException.
    final DVTProblemCategory category = DVTProblemManager.getInstance().getCategory(catId);
    if (category == null) {
      throw new ClassNotFoundException("No such DVT Problem Category: " + catId);
    }
    String kindId = (String) s.readObject();
    fKind = category.getProblemKinds().get(kindId);
    if (fKind == null) {
      throw new ClassNotFoundException("No such DVT Problem Kind: " + kindId);
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The hash uses only line, path and message, matching equals; uid, severity, kind and project
    // are ignored.
    result = prime * result + fLine;
    result = prime * result + ((fPath == null) ? 0 : fPath.hashCode());
    result = prime * result + ((getMessage() == null) ? 0 : getMessage().hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final DVTProblem other = (DVTProblem) obj;
    // Two problems are equal when line, path and message text match, even if their uids, kinds or
    // projects differ.
    if (fLine != other.fLine) {
      return false;
    }
    if (fPath == null) {
      if (other.fPath != null) {
        return false;
      }
    } else if (!fPath.equals(other.fPath)) {
      return false;
    }
    if (getMessage() == null) {
      if (other.getMessage() != null) {
        return false;
      }
    } else if (!getMessage().equals(other.getMessage())) {
      return false;
    }
    return true;
  }

  public int getInvocationNumber() {
    return fInvocNumber;
  }

  public void setInvocationNumber(int fInvocNumber) {
    this.fInvocNumber = fInvocNumber;
  }

  public boolean isObsolete() {
    return fObsolete;
  }

  public void setObsolete(boolean obsolete) {
    this.fObsolete = obsolete;
  }

  public void setToConsole(boolean toConsole) {
    this.fToConsole = toConsole;
  }

  /**
   * The source problem is transient, so it is lost on serialization and is not copied by the copy
   * constructor.
   */
  public ISourceProblem getSourceProblem() {
    return fSourceProblem;
  }

  private transient ISourceProblem fSourceProblem;

  public void setSourceProblem(ISourceProblem source) {
    this.fSourceProblem = source;
  }

  public Severity getSeverityAfterWaive() {
    // Delegates to the source problem, and returns null when there is none.
    if (fSourceProblem != null) {
      return fSourceProblem.getSeverityAfterWaive();
    }
    return null;
  }

  public void setSeverityAfterWaive(Severity severity) {
    // Without a source problem, the new severity is dropped.
    if (fSourceProblem != null) {
      fSourceProblem.setSeverityAfterWaive(severity);
    }
  }
}
