package ro.evvono.dvt.model.reflection;

import java.util.List;

/**
 *
 * The Interface IRfVHBreadcrumbElement
 *
 *         This interface is implemented by elements that provide breadcrumb information for VHDL.
 */
public interface IRfVHBreadcrumbElement extends IRfBreadcrumbElement {

  /**
   * Returns this element when it is named, and null otherwise.
   */
  default IRfNamedElement getNamedElement() {
    if (this instanceof IRfNamedElement) {
      return (IRfNamedElement) this;
    }
    return null;
  }

  /**
   * Null by default, meaning no VHDL children.
   */
  default List<? extends IRfVHBreadcrumbElement> getAllVHChildren() {
    return null;
  }

}
