package ro.evvono.dvt.ui.views.lazy.views.macros;

import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.DVTLanguageElement;

/**
 * This holds the macros of one language element, grouped by category, together with per-kind
 * counters and filter flags used to build the view.
 */
public class MacrosWrapper {
  /** The name used to put the macros defined in HDL design files in the wrapper list */
  public static final String DEFINES = "Defines";
  /** The name used to put the macros defined in If(n)def conditional directives in the wrapper list */
  public static final String IFDEF_CONTROLS = "If(n)def Controls";
  /** The name used to put the macros defined as if(n)def guards in the wrapper list */
  public static final String IFNDEF_GUARDS = "Ifndef Guards";

  /**
   * These counters only ever go up. Nothing here resets them, and clearMacros leaves them
   * unchanged.
   */
  private int nofMacros;
  private int nofReplMacro;
  private int nofIfndefGuard;
  private int nofConfigUndefMacro;
  private int nofConfigDefinedMacro;
  private boolean hasGUIFilteredElements;
  private boolean hasSearchedElementFiltered;
  private final DVTLanguageElement<String> languageElement;

  // Key: an object representing(or being) a macro path/tag. Value: a list of objects belonging to that macro's path
  private final LinkedHashMap<IRfNamedElement, List<Object>> macrosByCategory;

  public MacrosWrapper(DVTLanguageElement<String> le) {
    languageElement = le;
    macrosByCategory = new LinkedHashMap<>();
  }

  public DVTLanguageElement<String> getLanguageElement() {
    return languageElement;
  }

  public LinkedHashMap<IRfNamedElement, List<Object>> getAllMacrosByCategory() {
    // This returns the live map rather than a copy, so changes made by callers affect the wrapper.
    return macrosByCategory;
  }

  protected void addMacros(LinkedHashMap<IRfNamedElement, List<Object>> macrosMap) {
    // A category key that is already present has its list replaced, not merged.
    macrosByCategory.putAll(macrosMap);
  }

  protected int getNofMacros() {
    return nofMacros;
  }

  public void incrementNofMacros() {
    nofMacros++;
  }

  protected int getNofReplMacro() {
    return nofReplMacro;
  }

  public void incrementNofReplMacro() {
    nofReplMacro++;
  }

  protected int getNofIfndefGuard() {
    return nofIfndefGuard;
  }

  public void incrementNofIfndefGuard() {
    nofIfndefGuard++;
  }

  protected int getNofConfigDefinedMacro() {
    return nofConfigDefinedMacro;
  }

  public void incrementNofConfigDefinedMacro() {
    nofConfigDefinedMacro++;
  }

  protected int getNofConfigUndefMacro() {
    return nofConfigUndefMacro;
  }

  public void incrementNofConfigUndefMacro() {
    nofConfigUndefMacro++;
  }

  protected boolean hasGUIFilteredElements() {
    return hasGUIFilteredElements;
  }

  public void setHasGUIFilteredElements(boolean hasFiltered) {
    hasGUIFilteredElements = hasFiltered;
  }

  public boolean hasSearchedElementFiltered() {
    return hasSearchedElementFiltered;
  }

  public void setHasSearchedElementFiltered(boolean hasFiltered) {
    hasSearchedElementFiltered = hasFiltered;
  }

  /**
   * Null or empty category lists do not count, so a map with only empty categories is reported as
   * empty.
   */
  protected boolean isEmpty() {
    for (List<Object> macroList : macrosByCategory.values()) {
      if (macroList != null && !macroList.isEmpty()) {
        return false;
      }
    }

    return true;
  }

  protected void clearMacros() {
    // Each list is cleared before the map is, so any other holder of those same list objects sees
    // them emptied too.
    for (List<Object> macroList : macrosByCategory.values()) {
      if (macroList != null && !macroList.isEmpty()) {
        macroList.clear();
      }
    }
    macrosByCategory.clear();
  }
}
