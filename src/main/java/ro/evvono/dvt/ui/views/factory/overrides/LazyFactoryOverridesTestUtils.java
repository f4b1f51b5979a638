/*
 * Gives tests access to a linked lazy view as a factory overrides view. Each accessor except
 * getLazyView and getObjection first checks that the view is a FactoryOverridesView and returns
 * null when it is not, then delegates to it for tree elements, label provider, controls,
 * contributor or visible content. Selection by name always reports false, and the objection kind
 * is fixed to factory overrides.
 */
package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Control;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

/**
 * Linker utility for tests.
 */
@ForTestingOrDebuggingOnly
public class LazyFactoryOverridesTestUtils implements ILazyTreeTestUtils {

  /**
   * Linked view.
   */
  private IDVTLazyView lazyView;

  /**
   * Instantiates a new lazy factory overrides test utils.
   * 
   * @param lazyView linked view
   */
  public LazyFactoryOverridesTestUtils(IDVTLazyView lazyView) {
    this.lazyView = lazyView;
  }

  @Override
  public IDVTLazyView getLazyView() {
    return lazyView;
  }

  /**
   * Does no lookup; every name and occurrence number gives false.
   */
  @Override
  public boolean selectInLazyTree(String name, int num) {
    return false;
  }

  @Override
  public Objection getObjection() {
    return Objection.FACTORY_OVERRIDES;
  }

  /**
   * returns the tree elements for the given root.
   * 
   * @param root tree root
   * @return -
   */
  public List<Object> getTreeElementsForRoot(Object root) {
    if (!(lazyView instanceof FactoryOverridesView)) {
      return null;
    }

    return ((FactoryOverridesView) lazyView).getTreeElementsForRoot(root);
  }

  /**
   * @return tree label provider
   */
  public ILabelProvider getTreeLabelProvider() {
    if (!(lazyView instanceof FactoryOverridesView)) {
      return null;
    }

    FactoryOverridesView lazyFactoryOverridesView = (FactoryOverridesView) lazyView;

    // The label provider is handed out only when it is a DVTBaseLabelProvider; any other kind
    // yields null.
    if (!(lazyFactoryOverridesView.getLabelProvider() instanceof DVTBaseLabelProvider)) {
      return null;
    }

    return lazyFactoryOverridesView.getLabelProvider();
  }

  /**
   * @return root composite of the tree
   */
  public Control getControlParent() {
    if (!(lazyView instanceof FactoryOverridesView)) {
      return null;
    }

    return ((FactoryOverridesView) lazyView).getControlParent();
  }

  /**
   * @return tree interpreter
   */
  public IXFactoryOverridesContributor getCurrentContributor() {
    if (!(lazyView instanceof FactoryOverridesView)) {
      return null;
    }

    FactoryOverridesView lazyFactoryOverridesView = (FactoryOverridesView) lazyView;

    IXContributor currentContributor = lazyFactoryOverridesView.getCurrentContributor();

    // Null when the view's contributor is not the factory-overrides kind, so callers can tell it
    // apart from a missing view.
    if (!(currentContributor instanceof IXFactoryOverridesContributor)) {
      return null;
    }

    return (IXFactoryOverridesContributor) currentContributor;
  }

  /**
   * @return currently loaded and visible objects
   */
  public List<Object> getVisibleContent() {
    if (!(lazyView instanceof FactoryOverridesView)) {
      return null;
    }

    LazyTree lazyTree = lazyView.getLazyTree();

    // Returns a copy, so changes made by the test do not touch the tree's own content; an absent
    // content list gives an empty list.
    if (lazyTree.getViewContent() != null) {
      return new ArrayList<>(lazyTree.getViewContent());
    }

    return Collections.emptyList();
  }
}
