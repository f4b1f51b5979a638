package ro.evvono.dvt.ui.smartcopy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

/**
 * A single-instance agent holding all information about orders
 * + customTemplatePath
 * 
 *
 */
public enum SmartCopyPrincipal {

  /**
   * Single shared instance; the copy-on-write list allows iteration while other code mutates it.
   */
  INSTANCE;

  // orders storage
  private CopyOnWriteArrayList<SmartCopyOrder> orders = new CopyOnWriteArrayList<>();
  
  private String customTemplatePath;

  /**
   * Give an order by specifying the lang, scope and placeholder
   * 
   * @param lang
   *          - language kind
   * @param scope
   *          - scope element to copy from
   * @param f
   *          - file to copy from
   * @param offset
   *          - offset to copy from
   * @return true for good order
   */
  public boolean giveOrder(LanguageKind lang, IRfScopeElement scope, IFile f, int offset) {

    // Rejected orders leave any previous order in place.
    if (!goodOrder(scope, f, offset)) {
      return false;
    }

    // fresh start?
    if (!orders.isEmpty()) {
      // Only one order is kept at a time: a new copy replaces the old one.
      orders.clear();
    }
    // register
    orders.add(new SmartCopyOrder(new SmartCopyPlaceHolder(f, offset), scope, lang));
    return true;
  }

  /**
   * Are there any orders?
   * 
   * @return true if there are orders
   */
  public boolean isOrdered() {
    // Drops orders whose scope lost its name before answering, so UI enablement reflects only
    // usable orders.
    makeOrdersConsistent();
    return !orders.isEmpty();
  }

  /**
   * Make sure all orders are consistent
   */
  private void makeOrdersConsistent() {
    if (orders.isEmpty()) return;

    List<SmartCopyOrder> shouldRemove = new ArrayList<SmartCopyOrder>();
    // check name
    for (SmartCopyOrder order : orders) {
      if (order.scope.getName() == null) {
        shouldRemove.add(order);
      }
    }
    orders.removeAll(shouldRemove);
  }

  /**
   * Check if scope is supported
   * 
   * @param elem
   *          the given scope element
   * @param file
   *          the file to copy from
   * @param offset
   *          the offset at the Ctrl+C
   * @return find if the ordered module is supported
   */
  private boolean goodOrder(IRfScopeElement elem, IFile file, int offset) {

    if (file == null || offset < 0) return false;

    // A definition is judged by the element it names.
    if (elem instanceof IRfDefElement) {
      elem = ((IRfDefElement) elem).getNamedElement();
    }

    if (!(elem instanceof IRfDesignElement)) return false;

    // Only entities, modules, programs, interfaces and checkers can be copied.
    switch (((IRfDesignElement) elem).getKind()) {
      case VHDL_ENTITY:
      case VLOG_MODULE:
      case VLOG_PROGRAM:
      case VLOG_INTERFACE:
      case VLOG_CHECKER:
        return true;
      default:
    }

    return false;
  }

  /**
   * Get all current stored orders
   * 
   * @return list with orders
   */
  public CopyOnWriteArrayList<SmartCopyOrder> reportOrders() {
    // Returns the live list, not a copy; callers' changes affect the stored orders.
    return orders;
  }

  /**
   * Convenient method - get the last placed order
   * 
   * @return placed order
   */
  public SmartCopyOrder getLastOrder() {
    // Throws IndexOutOfBoundsException when there are no orders; check isOrdered first.
    return orders.get(orders.size() - 1);
  }

  /**
   * Remove all orders from a project
   * 
   * @param project
   *          to remove
   */
  public void flushOrders(IProject project) {

    if (orders.isEmpty()) return;

    List<SmartCopyOrder> removed = new ArrayList<SmartCopyOrder>();
    for (SmartCopyOrder order : orders) {
      // Reference comparison; orders whose project cannot be resolved yield null and are never
      // matched by a non-null project.
      if (getProjectOfOrder(order) == project) {
        removed.add(order);
      }
    }
    orders.removeAll(removed);
  }

  /**
   * Return the project of an order
   * 
   * @param order
   *          the order to investigate
   * @return project of the order
   */
  public IProject getProjectOfOrder(SmartCopyOrder order) {
    
    if (order == null || order.scope == null)
      return null;

    // smartcopy is limited to actual HDL definitions
    if (!(order.scope instanceof IRfDefElement)) {
      return null;
    }

    IResource file = ((IRfDefElement) order.scope).getFileAdapter();
    if (file == null)
      return null;

    return file.getProject();
  }

  /**
   * Set the custom FTL template
   * 
   * @param customTemplatePath absolute path to set
   */
  public void setCustomTemplatePath(String customTemplatePath) {
    this.customTemplatePath = customTemplatePath;
  }
  
  /**
   * Get the custom FTL template
   * 
   * @return absolute path
   */
  public String getCustomTemplatePath() {
    return customTemplatePath;
  }
}
