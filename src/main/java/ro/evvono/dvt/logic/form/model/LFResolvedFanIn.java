/*
 * Holds a fan-in already resolved to design elements: a center element, its border elements and an
 * optional marker. of returns null when the center is null, so toString can rely on a non-null
 * center.
 */
package ro.evvono.dvt.logic.form.model;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class LFResolvedFanIn {

  private final IRfNamedElement center;
  /**
   * Stored as given, without a copy; a null border is read back as an empty collection.
   */
  private Collection<IRfNamedElement> border;
  private GoToInfo fileMarker;

  public static final LFResolvedFanIn of(IRfNamedElement center,
      Collection<IRfNamedElement> border,
      GoToInfo fileMarker) {
    if (center == null) {
      return null;
    }
    return new LFResolvedFanIn(center, border, fileMarker);
  }

  private LFResolvedFanIn(IRfNamedElement center,
      Collection<IRfNamedElement> border,
      GoToInfo fileMarker) {
    this.center = center;
    this.border = border;
    this.fileMarker = fileMarker;
  }

  public Collection<IRfNamedElement> getBorder() {
    return border != null ? border : Collections.emptyList();
  }

  public GoToInfo getMarker() {
    return fileMarker;
  }

  public IRfNamedElement getCenter() {
    return center;
  }

  @Override
  public String toString() {
    return "{ " + center.getName() + " <= " + border + " }";
  }
}
