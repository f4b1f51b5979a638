package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Supplies language-specific labels, comments and navigation for elements shown in the views.
 */
public interface IDVTViewContributor {
  LanguageKind getLanguageKind();

  /**
   * Callers use this to pick which contributor handles a given element.
   */
  boolean adaptsTo(Object element);

  /**
   * Returns label provider for the given element.
   */
  DVTBaseLabelProvider getLabelProvider(Object element);

  /**
   * Returns comment for the given element.
   */
  String getComment(Object element);

  /**
   * Selects and positions the editor at the position of element.
   */
  void gotoElement(IProject project, Object element);

  /**
   * Decides whether an element stays selectable against the current selection and text filter.
   */
  boolean isSelectable(Object element, Object selectedElem, StringMatcher stringMatcher);

  /**
   * Returns null by default, meaning no history entry is made for the cursor position.
   */
  default HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int cursorAtoffset) {
    return null;
  }

  /**
   * Parses the number according to the language rules; returns null by default.
   */
  default Number parseNumber(String number) {
    return null;
  }
}
