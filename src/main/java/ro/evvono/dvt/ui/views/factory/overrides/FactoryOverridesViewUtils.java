package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class FactoryOverridesViewUtils {

  /** the singleton instance. */
  private static FactoryOverridesViewUtils INSTANCE = null;

  /** The Constant SYNC_OBJECT. */
  private static final Object SYNC_OBJECT = new Object();

  /**
   * Gets the single instance of FactoryOverridesViewUtils.
   *
   * @return single instance of FactoryOverridesViewUtils
   */
  public static FactoryOverridesViewUtils getInstance() {
    // The check and assignment are not repeated inside the lock, so two threads passing the outer
    // test can each create an instance.
    if (INSTANCE == null) { // synchronize only when really needed
      synchronized (SYNC_OBJECT) {
        INSTANCE = new FactoryOverridesViewUtils();
      }
    }

    return INSTANCE;
  }

  /**
   * Open create call.
   *
   * @param treePath the tree path
   * @param project the project
   */
  public void openCreateCall(TreePath treePath, IProject project) {
    // get go to info
    GoToInfo goToInfo = getCreateCallLocation(treePath);
    if (goToInfo == null) {
      return;
    }

    goToInfo.open(project, true);
  }

  /**
   * Gets create call location.
   *
   * @param treePath the tree path
   * @return the create call location
   */
  public GoToInfo getCreateCallLocation(TreePath treePath) {
    Object component = treePath.getElement();

    if (!(component instanceof IDVTElementWrapper)) {
      return null;
    }

    // get XVM object from element
    component = ((IDVTElementWrapper) component).getAdditionalInfo("object");

    // The XVM object lives in the wrapper's additional info under the key "object", not as its
    // element.
    if (!(component instanceof IXXVMObject)) {
      return null;
    }

    // get source information for 'create' call
    GoToInfo goToInfo = ((IXXVMObject) component).getCreateCallGoToInfo();

    if (goToInfo == null) {
      return null;
    }

    return goToInfo;
  }

  /**
   * Gets the override call location.
   *
   * @param data the data
   * @return the override call location
   */
  public GoToInfo getOverrideCallLocation(TreePath data) {
    Object component = data.getElement();

    if (!(component instanceof IDVTElementWrapper)) {
      return null;
    }

    // get factory override element
    Object element = ((IDVTElementWrapper) component).getRfElement();

    if (!(element instanceof IXXVMFactoryOverrideElement)) {
      return null;
    }

    IXXVMFactoryOverrideElement factoryOverrideElement = (IXXVMFactoryOverrideElement) element;

    // get factory override go to info
    List<IXXVMFactoryOverrideElement> overrides = factoryOverrideElement.getOverridesInChain();

    GoToInfo goToInfo = null;

    // With an override chain, the location of its last entry is used; otherwise the element's own
    // location.
    if (overrides.isEmpty()) {
      goToInfo = factoryOverrideElement.getGoToInfo();
    } else {
      goToInfo = overrides.get(overrides.size() - 1).getGoToInfo();
    }

    return goToInfo;
  }

  /**
   * Gets the go to declaration location.
   * 
   * @param data tree path
   * @param isOriginalActionRequest true for the original type, false for the override type
   * @return -
   */
  public GoToInfo getGoToDeclarationLocation(TreePath data, boolean isOriginalActionRequest) {
    Object overrideElement = data.getElement();

    if (!(overrideElement instanceof IDVTElementWrapper)) {
      return null;
    }

    // get factory override element
    overrideElement = ((IDVTElementWrapper) overrideElement).getRfElement();

    if (!(overrideElement instanceof IXXVMFactoryOverrideElement)) {
      return null;
    }

    IRfNamedElement requestedType;

    if (isOriginalActionRequest) {
      requestedType = ((IXXVMFactoryOverrideElement) overrideElement).getOriginalType();
    } else {
      requestedType = ((IXXVMFactoryOverrideElement) overrideElement).getOverrideType();
    }

    if (requestedType == null) {
      return null;
    }

    // get go to info
    return GoToInfo.sourceOf(requestedType);
  }

  /**
   * Gets the hierarchy path.
   * 
   * @param data the data
   * @return the hierarchy path
   */
  public String getHierarchyPath(TreePath data) {
    Object xvmObject = data.getElement();

    if (!(xvmObject instanceof IDVTElementWrapper)) {
      return null;
    }

    // get XVM object from element
    xvmObject = ((IDVTElementWrapper) xvmObject).getAdditionalInfo("object");

    if (!(xvmObject instanceof IXXVMObject)) {
      return null;
    }

    String sanitizedFullName = ((IXXVMObject) xvmObject).getSanitizedFullName();

    if (sanitizedFullName == null) {
      DVTLogger.INSTANCE.logError("unable to copy to clipboard sanitized full name");
      return null;
    }

    // The full name is turned into a path by swapping dots for slashes, e.g. "a.b.c" becomes
    // "a/b/c".
    return sanitizedFullName.replace('.', '/');
  }

}
