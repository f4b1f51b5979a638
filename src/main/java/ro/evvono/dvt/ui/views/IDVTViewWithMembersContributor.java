/*
 * Adds a members pane to a view contributor: it builds member input for an element filtered by a
 * string matcher, labels and orders member rows, and navigates to a chosen row.
 */
package ro.evvono.dvt.ui.views;

import java.util.Comparator;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.StringMatcher;

public interface IDVTViewWithMembersContributor extends IDVTViewContributor {
  IMembersLabelProvider getMembersViewLabelProvider();

  MembersViewInput getMembersInput(Object element, StringMatcher stringMatcher);

  void gotoSelectedMember(IProject project, IDVTElementWrapper selectedRow);

  Comparator<IDVTElementWrapper> getMembersCategoryComparator();

  /**
   * The null default resolves no named element.
   */
  default IRfNamedElement getMemberNamedElement(Object namedElement) {
    return null;
  }
}
