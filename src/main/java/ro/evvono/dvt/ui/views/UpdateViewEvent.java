/*
 * Holds one history entry describing a view update: project name, element type and language, plus
 * either an element name with scope (VHDL/SV constructors) or a group of E/SLN descriptors (SLN
 * constructors), with the other group left null or false. equals and hashCode choose their fields
 * by fLanguageKind. For E and SLN they compare package name, struct and element full names and the
 * text. For other languages they compare element name and scope. Language, project name and
 * element type are always compared. Fields filled in later through setters, such as file name,
 * offset, determinant, parser path and the update-history mask, never take part in equality.
 */
package ro.evvono.dvt.ui.views;

import java.util.Objects;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.utils.Utils;

public class UpdateViewEvent extends HistoryItem {

  // using bit fields
  public static final int UPDATE_NONE_HISTORY = 0;
  /**
   * The history flags are bits meant to be combined with '|' into fUpdateHistory and tested with
   * '&': layers is 1, hierarchy 2 and instance 4.
   */
  public static final int UPDATE_LAYERS_HISTORY = 1;
  public static final int UPDATE_HIERARCHY_HISTORY = 1 << 1;
  public static final int UPDATE_INSTANCE_HISTORY = 1 << 2;
  
  /**
   * Equals 5 (binary 101), which is the same bits as UPDATE_LAYERS_HISTORY |
   * UPDATE_INSTANCE_HISTORY, so a mask test for either of those flags also succeeds for this
   * value.
   */
  public static final int UPDATE_SEQUENCE_TREE_HISTORY = 1 << 2 | 1;
  
  /**
   * Equals 6 (binary 110), which is the same bits as UPDATE_HIERARCHY_HISTORY |
   * UPDATE_INSTANCE_HISTORY.
   */
  public static final int UPDATE_CALL_HIERARCHY_HISTORY = 1 << 2 | 1 << 1;

  private final String fProjectName;
  private final int fElementType;
  private final LanguageKind fLanguageKind;
  private final String fElementName;
  /**
   * Not final, because setElementScope can replace it after construction; for non-E/SLN languages
   * it feeds equals and hashCode.
   */
  private Object fElementScope;

  // only for E & SLN
  private String fEdtPackageName;
  /**
   * Typed as Object and compared with Objects.equals, so its class must implement equals and
   * hashCode for matching events to be found equal.
   */
  private final Object fEdtStructFullName;
  private final Object fEdtElementFullName;
  private final boolean fEdtHasAssociatedType;
  private Object fEdtAssociatedType;
  private boolean fEdtIsTriggeredFromAction;
  /**
   * Non-null only when the constructor taking vhdlEntityName is used; it is not part of equality.
   */
  private final String fVhdlEntityName;

  private Object fEdtDeterminant;
  private ParserPath fEdtModuleParserPath;
  /**
   * Never set by a constructor, so it stays 0 until setEdtMaxModuleIndex is called.
   */
  private int fEdtMaxModuleIndex;

  /**
   * Bit mask built from the UPDATE_*_HISTORY constants; mutable and excluded from equality.
   */
  private int fUpdateHistory;
  
  private String fFileName;
  private int fOffset;
  /**
   * Only the 11-argument SLN constructor assigns this; every other constructor leaves it null.
   */
  private Object fElement;
  

  /**
   * Create an object representing an update event for VHDL/SV element
   */
  public UpdateViewEvent(String text, String projectName, int type, String elementName,
      Object elementScope, LanguageKind language, int updateHistory) {
    super(text);
    fProjectName = projectName;
    fElementType = type;
    fLanguageKind = language;
    fElementName = elementName;
    setElementScope(elementScope);
    fUpdateHistory = updateHistory;
    
    // The E/SLN fields are cleared here, but equals picks its branch from the language, so if E or
    // SLN is passed to this constructor, equality rests on these null fields and the text, and the
    // name and scope are ignored.
    fEdtPackageName = null;
    fEdtStructFullName = null;
    fEdtElementFullName = null;
    fEdtHasAssociatedType = false;
    fEdtIsTriggeredFromAction = false;
    fVhdlEntityName = null;
    fEdtDeterminant = null;
    
  }

  /**
   * Create an object representing an update event for SLN element
   */
  public UpdateViewEvent(String text, String projectName, int type, String packageName,
      Object structFullName, Object elementFullName, boolean hasAssociatedType,
      boolean isTriggeredFromAction, LanguageKind language, int updateHistory, Object element) {
    super(text);
    fProjectName = projectName;
    fElementType = type;
    fLanguageKind = language;
    fElementName = null;
    // SLN events carry no element name or scope; their identity in equals comes from the package
    // and full-name fields instead.
    setElementScope(null);
    fUpdateHistory = updateHistory;
    
    fEdtPackageName = packageName;
    fEdtStructFullName = structFullName;
    fEdtElementFullName = elementFullName;
    fEdtHasAssociatedType = hasAssociatedType;
    fEdtIsTriggeredFromAction = isTriggeredFromAction;
    fVhdlEntityName = null;
    // This is the only difference from the 10-argument overload below, which leaves fElement null.
    fElement = element;
    fEdtDeterminant = null;
  }


  /**
   * Create an object representing an update event for SLN element
   */
  public UpdateViewEvent(String text, String projectName, int type, String packageName,
      Object structFullName, Object elementFullName, boolean hasAssociatedType,
      boolean isTriggeredFromAction, LanguageKind language, int updateHistory) {
    super(text);
    fProjectName = projectName;
    fElementType = type;
    fLanguageKind = language;
    fElementName = null;
    setElementScope(null);
    fUpdateHistory = updateHistory;
    
    fEdtPackageName = packageName;
    fEdtStructFullName = structFullName;
    fEdtElementFullName = elementFullName;
    fEdtHasAssociatedType = hasAssociatedType;
    fEdtIsTriggeredFromAction = isTriggeredFromAction;
    fVhdlEntityName = null;
    fEdtDeterminant = null;
  }

  /**
   * Parameterized constructor - has VHDL entity name also.
   */
  public UpdateViewEvent(String text, String projectName, int type, String elementName,
      Object elementScope, String vhdlEntityName, LanguageKind language, int updateHistory) {
    super(text);
    fProjectName = projectName;
    fElementType = type;
    fLanguageKind = language;
    fElementName = elementName;
    setElementScope(elementScope);
    fUpdateHistory = updateHistory;

    fEdtPackageName = null;
    fEdtStructFullName = null;
    fEdtElementFullName = null;
    fEdtHasAssociatedType = false;
    fEdtIsTriggeredFromAction = false;
    // This is the only constructor that can give fVhdlEntityName a non-null value; the field is
    // final, so it cannot change later.
    fVhdlEntityName = vhdlEntityName;
    fEdtDeterminant = null;
  }

  public String getProjectName() {
    return fProjectName;
  }

  /**
   * @return the element type
   */
  public int getElementType() {
    return fElementType;
  }

  /**
   * @return the elementName
   */
  @Override
  public String getElementName() {
    return fElementName;
  }
  
  /**
   * @return the fElementScope
   */
  public Object getElementScope() {
    return fElementScope;
  }

  /**
   * @return the fEdtPackageName
   */
  public String getEdtPackageName() {
    return fEdtPackageName;
  }

  /**
   * Set the fEdtPackageName
   */
  public void setEdtPackageName(String edtPackageName) {
    fEdtPackageName = edtPackageName;
  }

  /**
   * @return the fEdtStructFullName
   */
  public Object getEdtStructFullName() {
    return fEdtStructFullName;
  }

  /**
   * @return the fEdtElementFullName
   */
  public Object getEdtElementFullName() {
    return fEdtElementFullName;
  }

  /**
   * @return the hasAssociatedType
   */
  public boolean getEdtHasAssociatedType() {
    return fEdtHasAssociatedType;
  }

  /**
   * @return the fEdtIsTriggeredFromAction
   */
  public boolean getEdtIsTriggeredFromAction() {
    return fEdtIsTriggeredFromAction;
  }

  /**
   * Set the fEdtIsTriggeredFromAction
   */
  public void setEdtIsTriggeredFromAction(boolean edtIsTriggeredFromAction) {
    fEdtIsTriggeredFromAction = edtIsTriggeredFromAction;
  }


  /**
   * @return fVhdlEntityName
   */
  public String getVhdlEntityName() {
    return fVhdlEntityName;
  }

  public int getUpdateHistory() {
    return fUpdateHistory;
  }

  public void setUpdateHistory(int updateHistory) {
    fUpdateHistory = updateHistory;
  }

  @Override
  public void setText(String text) {
    super.setText(text);
  }

  @Override
  public boolean equals(Object obj) {
    // Any exception raised while comparing, for example from a field's own equals, is caught and
    // the events are treated as unequal.
    try {
      if(!(obj instanceof UpdateViewEvent)) {
        return false;
      }
      UpdateViewEvent hobj = (UpdateViewEvent) obj;
      // Fields that may be null, such as the language, project or name fields, are compared
      // null-safely, so two events with the same null fields are equal.
      if(!Objects.equals(fLanguageKind, hobj.getLanguage())) {
        return false;
      }
      if(!Objects.equals(fProjectName, hobj.getProjectName())) {
        return false;
      }
      if(fElementType != hobj.getElementType()) {
        return false;
      }

      // The language selects which identity fields matter; events with the same language, project
      // and type but another language group never reach this branch's field checks.
      if(fLanguageKind == LanguageKind.E ||
         fLanguageKind == LanguageKind.SLN) {
        if(!Objects.equals(fEdtPackageName, hobj.getEdtPackageName())) {
          return false;
        }
        if(!Objects.equals(fEdtStructFullName, hobj.getEdtStructFullName())) {
          return false;
        }
        if(!Objects.equals(fEdtElementFullName, hobj.getEdtElementFullName())) {
          return false;
        }
        // The text is checked only when this event's text is non-null; with a null text here, any
        // text on the other event passes this check.
        if(getText() != null && !getText().equals(hobj.getText())) {
          return false;
        }
      } else {
        if(!Objects.equals(fElementName, hobj.getElementName())) {
          return false;
        }
        // Uses the getter, so a scope changed through setElementScope is compared with its current
        // value.
        if(!Objects.equals(getElementScope(), hobj.getElementScope())) {
          return false;
        }
      }
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Hashes the same fields, and uses the same language branch, as equals, so equal events get
   * equal codes. Worked example: null language and project, type 2, null name and scope gives 31,
   * 961, 29793, 923583 and then 28631073.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((fLanguageKind == null) ? 0 : fLanguageKind.hashCode());
    result = prime * result + ((fProjectName == null) ? 0 : fProjectName.hashCode());
    result = prime * result + fElementType;
    if(fLanguageKind == LanguageKind.E ||
       fLanguageKind == LanguageKind.SLN) {
      result = prime * result + ((fEdtPackageName == null) ? 0 : fEdtPackageName.hashCode());
      result = prime * result + ((fEdtStructFullName == null) ? 0 : fEdtStructFullName.hashCode());
      result =
          prime * result + ((fEdtElementFullName == null) ? 0 : fEdtElementFullName.hashCode());
      String txt = getText();
      // A null text counts as 0, matching equals, which skips the text check when this event's
      // text is null.
      result = prime * result + ((txt == null) ? 0 : txt.hashCode());
    } else {
      result = prime * result + ((fElementName == null) ? 0 : fElementName.hashCode());
      result = prime * result + ((fElementScope == null) ? 0 : fElementScope.hashCode());
    }
    return result;
  }

  @Override
  public LanguageKind getLanguage() {
    return fLanguageKind;
  }

  public String getFileName() {
    return fFileName;
  }

  /**
   * Set the fFileName
   */
  public void setFileName(String fileName) {
    fFileName = fileName;
  }

  public int getOffset() {
    return fOffset;
  }

  /**
   * Set the fOffset
   */
  public void setOffset(int offset) {
    fOffset = offset;
  }

  /**
   * Returns null without a lookup when no project name was given; otherwise it resolves the
   * project by name on every call, so the result follows the workspace's current state.
   */
  @Override
  public IProject getProject() {
    if (fProjectName == null) {
      return null;
    }
    return Utils.getProject(fProjectName);
  }

  public Object getEdtDeterminant() {
    return fEdtDeterminant;
  }

  public void setEdtDeterminant(Object edtDeterminant) {
    fEdtDeterminant = edtDeterminant;
  }

  /**
   * Changing the scope changes hashCode for non-E/SLN events, so it must not be called while the
   * event is a key in a hash-based collection.
   */
  public void setElementScope(Object elementScope) {
    this.fElementScope = elementScope;
  }

  public ParserPath getEdtModuleParserPath() {
    return fEdtModuleParserPath;
  }

  /**
   * Set the fEdtModuleParserPath
   */
  public void setEdtModuleParserPath(ParserPath edtTestPath) {
    this.fEdtModuleParserPath = edtTestPath;
  }

  /**
   * @return the fEdtAssociatedType
   */
  public Object getEdtAssociatedType() {
    return fEdtAssociatedType;
  }

  /**
   * Set the {@link UpdateViewEvent#fEdtAssociatedType}
   */
  public void setEdtAssociatedType(Object edtAssociatedType) {
    fEdtAssociatedType = edtAssociatedType;
  }

  public void setEdtMaxModuleIndex(int edtMaxModuleIndex) {
    fEdtMaxModuleIndex = edtMaxModuleIndex;
  }

  public int getEdtMaxModuleIndex() {
    return fEdtMaxModuleIndex;
  }

  public Object getElement() {
    return fElement;
  }
}
