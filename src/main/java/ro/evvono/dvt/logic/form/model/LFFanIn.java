/*
 * Records one fan-in: a center hid paired with a list of border hids, plus an optional source
 * marker. Instances come only from of, which returns null for a null center. The border stays null
 * until something is added, so getBorder, size and hasBorder treat that null as an empty list. The
 * center can be resolved to a design element. The call with no context caches its result in
 * centerResolved, while any call given a request, instance or dummy-port map resolves afresh and
 * bypasses the cache.
 */
package ro.evvono.dvt.logic.form.model;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.DummyField;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.utils.OptimizedUtils;

@SuppressWarnings("javadoc")
public class LFFanIn implements ILFMarkerHolder {

  private final IHid center;
  /**
   * Cache filled by the context-free resolution or by setCenterResolved; it is also the only value
   * returned when center is not a Hid.
   */
  private IRfNamedElement centerResolved;
  /**
   * Null until the first non-empty addAllToBorder; the list returned by OptimizedUtils.listAdd
   * replaces it each time.
   */
  private List<IHid> border;
  private GoToInfo fileMarker;

  public static LFFanIn of(IHid center) {
    if (center == null) {
      return null;
    }
    return new LFFanIn(center);
  }

  private LFFanIn(IHid center) {
    this.center = center;
  }

  public void addAllToBorder(Collection<IHid> hids) {
    if (hids == null || hids.isEmpty()) {
      return;
    }
    // The result is stored back because border starts null, and the returned list is the one kept
    // from then on.
    this.border = OptimizedUtils.listAdd(border, hids);
  }

  /**
   * Expects border to be non-null: remove runs on it directly before the replacement is appended
   * through listAdd.
   */
  public void replaceHidFromBorder(IHid toReplace, IHid replacement) {
    this.border.remove(toReplace);
    this.border = OptimizedUtils.listAdd(this.border, replacement);
  }

  public void setMarker(GoToInfo marker) {
    this.fileMarker = marker;
  }

  @Override
  public GoToInfo getMarker() {
    return this.fileMarker;
  }

  public IHid getCenter() {
    return center;
  }

  public IRfNamedElement getCenterResolved() {
    return getCenterResolved(null, null, null);
  }

  /**
   * Strips a hierarchical result down to its last segment; any other resolved element, or null, is
   * returned unchanged.
   */
  public IRfNamedElement getSimpleCenterResolved() {
    IRfNamedElement candidate = getCenterResolved();
    return candidate instanceof HierarchicalElement ? ((HierarchicalElement) candidate).getLastSegment() : candidate;
  }

  public IRfNamedElement getCenterResolved(DesignUtils.DesignRequest request, ELInstance closestAncestorInstance,
      Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap) {

    // A center that is not a Hid cannot be resolved here, so only the cached or externally set
    // value is returned.
    if (!(HidUtils.isHid(center))) {
      return centerResolved;
    }

    // If the center hid points to a dummy field, resolve through its parent hid (the field itself).

    Hid centerHid = (Hid) center;
    if ((centerHid.getElement() instanceof DummyField) && (centerHid.getParentHid() != null)) {
      centerHid = centerHid.getParentHid();
    }

    // With no context at all, resolution is computed once and cached: two calls to
    // getCenterResolved() reach getDesignSignal only once, unless the first call returned null, in
    // which case it is retried.
    if (request == null && closestAncestorInstance == null && dummyPortMap == null) {
      if (centerResolved == null) {
        centerResolved = centerHid.getDesignSignal(null, null, null);
      }
      return centerResolved;
    }

    // Results that depend on context are neither cached nor stored in centerResolved.
    IRfNamedElement resolved = centerHid.getDesignSignal(request, closestAncestorInstance, dummyPortMap);

    return resolved;
  }

  public void setCenterResolved(IRfNamedElement resolved) {
    this.centerResolved = resolved;
  }

  @NotNull
  public List<IHid> getBorder() {
    return border != null ? border : Collections.emptyList();
  }

  /**
   * Checks only that the list exists, not that it holds elements.
   */
  public boolean hasBorder() {
    if (border != null) {
      return true;
    }
    return false;
  }

  public int size() {
    return border != null ? border.size() : 0;
  }

  public boolean isDeclaration() {
    return HidUtils.isHidImplicit(center);
  }

  @Override
  public String toString() {
    return "{ " + HidUtils.toNiceString(center) + " | " + border + " }";
  }

  /**
   * Copies the center, the border entries into a fresh list and the cached resolution; fileMarker
   * is not copied, so the copy's getMarker returns null until setMarker is called.
   */
  public LFFanIn deepCopy() {
    LFFanIn newFan = new LFFanIn(center);
    newFan.addAllToBorder(border);
    newFan.centerResolved = this.centerResolved;
    return newFan;
  }
}
