/*
 * Holds one candidate in the top-selection menu and dialog, in one of two shapes: a regular top
 * with tree path, element name, configuration name and display label, or the root entry holding a
 * RootDesignElement with the "$root" label. Callers tell them apart by getRootConfig() being
 * non-null together with that label.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class LazyDesignHierarchyViewSelectTopDialogElement {

  private TreePath treePath;
  private String elementName;
  private String configName;
  private String elementLabel;
  private RootDesignElement rootDesignElement;

  public LazyDesignHierarchyViewSelectTopDialogElement(TreePath path, String elementName, String configName, String elementLabel) {
    this.treePath = path;
    this.elementName = elementName;
    this.configName = configName;
    this.elementLabel = elementLabel;
  }

  public LazyDesignHierarchyViewSelectTopDialogElement(RootDesignElement rootDesignElement, String elementLabel) {
    this.rootDesignElement = rootDesignElement;
    this.elementLabel = elementLabel;
  }

  public String getElementName() {
    return elementName;
  }

  public String getConfigName() {
    return configName;
  }

  public TreePath getTreePath() {
    return treePath;
  }


  public IRfNamedElement getElement() {
    // The root-shaped entry has no tree path, so it reports no element.
    if (treePath == null) {
      return null;
    }
    return treePath.getNamedElement();
  }

  public String getElementLabel() {
    return elementLabel;
  }

  public RootDesignElement getRootConfig() {
    return rootDesignElement;
  }

}
