/*
 * Quick popup dialog that lists one project's macros in a lazy tree narrowed by the
 * "default-filter" text filter. The constructor builds a MacrosModel from the project and label
 * provider and sets the filter hint. setInput sets the titles and info text, then update asks the
 * lazy tree to rebuild from that model. Each filter change calls stringMatcherUpdated, which
 * rebinds the search bar and runs a tree search over the same model. Choosing a node opens its
 * source through RfMixedLangManager, but only for IRfNamedElement or CDTMacroWrapper elements.
 * getMessageText picks the text to show for an empty tree.
 */
package ro.evvono.dvt.ui.views.lazy.views.macros;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.quick.DVTQuickLazyView;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

/**
 * Lazy implementation for Quick Macros view.
 */
public class QuickMacrosView extends DVTQuickLazyView implements IRfFilterableTreeAccessor {
  public static final String ID = "ro.evvono.dvt.ui.views.QuickMacrosView";
  public static final String TITLE = "Quick Macros";
  private static final String DEFAULT_FILTER_HELPER_TEXT = "Filter by: define name or match expression";
  private static final String INFO_TEXT =
      "Search patterns may contain: * = any string, ? = any character.";
  private static final String WARNING_MESSAGE_INPUT =
      "WARNING!\n"
          + "Functionality for files\n"
          + "outside a project is\n"
          + "limited. Create a project\n"
          + "or use linked resources\n"
          + "to existing project.";
  /**
   * Package-private and created with the view. getLabelProvider and getTreeLabelProvider rebuild
   * it only when null, so both return the same instance.
   */
  DVTLabelProviderProxy<IMacrosViewContributor> labelProvider =
      new DVTLabelProviderProxy<IMacrosViewContributor>(IMacrosViewContributor.class,
          "default-tree");
  /**
   * Controls the "*" title prefix and the isFiltered result; no method of this class assigns it.
   */
  private boolean hasGUIFilteredElements;
  private MacrosModel quickMacrosModel;
  /**
   * Built around this view; MacrosViewTestUtils checks for QuickMacrosView to reach its lazy tree
   * and test roots.
   */
  private final MacrosViewTestUtils lazyTreeTestUtils = new MacrosViewTestUtils(this);

  public QuickMacrosView(Shell shell, IProject project) {
    super(shell, SWT.RESIZE | SWT.TITLE, project);
    // getProject returns the project field, so the model is bound to the project passed to the
    // constructor.
    quickMacrosModel = new MacrosModel(getProject(), getLabelProvider(), this);
    setTextFilterMessage("default-filter", DEFAULT_FILTER_HELPER_TEXT);
  }

  @Override
  protected String getId() {
    return ID;
  }

  @Override
  public LazyTreeIteratorType getIteratorType() {
    return LazyTreeIteratorType.QUICK_MACROS_VIEW;
  }

  @Override
  public Objection getObjection() {
    return Objection.QUICK_MACROS_VIEW;
  }

  @Override
  public MacrosViewTestUtils getLazyTreeTestUtils() {
    return lazyTreeTestUtils;
  }

  @Override
  public boolean supportsDecorations() {
    return true;
  }

  @Override
  protected String getTitle() {
    // Example: with filtered elements and project "core" this gives "*Quick Macros [core]"; with a
    // null project and no filtering it gives "Quick Macros".
    return ((hasGUIFilteredElements ? "*" : "") + TITLE + (project != null ? (" [" + project.getName() + "]") : ""));
  }

  @Override
  public DVTBaseLabelProvider getLabelProvider() {
    if (labelProvider == null) {
      labelProvider =
          new DVTLabelProviderProxy<IMacrosViewContributor>(IMacrosViewContributor.class,
              "default-tree");
    }
    return labelProvider;
  }

  @Override
  public IProject getProject() {
    return project;
  }

  @Override
  public IDVTModel getModel(Class<? extends IDVTModel> clazz) {
    return quickMacrosModel;
  }

  @Override
  public String getMessageText() {
    // The tree messages apply only to an existing, accessible project with the DVT nature. In any
    // other case the warning about files outside a project is returned.
    if (getProject() != null && getProject().isAccessible() && Utils.hasDvtNature(getProject())) {
      // With filter text entered, the message explains the empty search result. Without it, the
      // message explains the empty tree as a whole.
      if (!getTextFilterObject("default-filter").getTextFilterText().isEmpty()) {
        if (quickMacrosModel == null) {
          return LazyTreeMessageCompositeType.NO_DATA.getMessage();
        } else if (quickMacrosModel.hasSearchedElementFiltered()) {
          return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
        } else {
          return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
        }
      }
      if (quickMacrosModel.hasGUIFilteredElements()) {
        return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
      } else {
        return LazyTreeMessageCompositeType.NO_DATA.getMessage();
      }
    }
    return WARNING_MESSAGE_INPUT;
  }

  @Override
  public void setCancelActionEnabled(boolean isEnabled) {
    // Deliberately left empty
  }

  @Override
  public void setInput(Object dataContainer) {
    try {
      // When this check returns false, the dialog keeps its current title and contents and no
      // update runs. Any exception in this block is logged, not thrown.
      boolean isAccessible = DVTPlugin.getDefault().collect().c(project, "F636F7265");
      if (!isAccessible) {
        return;
      }

      getShell().setText(getTitle());
      setTitleText(getTitle());
      setInfoText(INFO_TEXT);
      // Recreates the model if it is missing, so update always passes a model to the tree.
      if (quickMacrosModel == null) {
        quickMacrosModel = new MacrosModel(getProject(), getLabelProvider(), this);
      }

      update();
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  @Override
  public void update() {
    try {
      LazyTree lazyTree = getLazyTree();
      // Exceptions from the tree action are logged, so a failed refresh leaves the dialog open.
      lazyTree.doAction(LazyTreeAction.UPDATE_VIEW, new LazyTreeUpdateViewActionArguments(this,
          quickMacrosModel, true, false, false, Objection.QUICK_MACROS_VIEW));
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  @Override
  protected void fillDialogMenu(IMenuManager manager) {
    super.fillDialogMenu(manager);
  }

  @Override
  public void stringMatcherUpdated(String id) {
    // The search bar is bound to the default filter before each search, so the SEARCH action reads
    // the current filter text.
    getLazyTree().setSearchBar(getTextFilterObject("default-filter"));
    getLazyTree().doAction(LazyTreeAction.SEARCH,
        new LazyTreeSearchActionArguments(true, true, quickMacrosModel, Objection.QUICK_MACROS_VIEW));
  }

  @Override
  protected void gotoSelectedElement() {
    // Without a project there is nothing to open the element in, so selection does nothing.
    if (project == null) {
      return;
    }

    TreePath selectedPath = getSelectedPath();
    if (selectedPath == null) {
      return;
    }

    goToElement(selectedPath);
  }

  @Override
  protected void goToElement(TreePath selectedPath) {
    Object selectedElement = getSelectedElement(selectedPath);
    if (selectedElement != null) {
      RfMixedLangManager.getInstance().gotoElement(getProject(), selectedElement);
    }
  }

  /**
   * 
   * @param selection
   * @return The element represented by the specified <code> TreePath</code> object or <code>null</code>.
   */
  private Object getSelectedElement(TreePath selection) {
    // Nodes of any other element type return null, so goToElement ignores them.
    if (selection == null || selection.getElement() == null) {
      return null;
    } else if (selection.getElement() instanceof IRfNamedElement
        || selection.getElement() instanceof CDTMacroWrapper) {
      return selection.getElement();
    } else {
      return null;
    }
  }

  @Override
  public ILabelProvider getTreeLabelProvider() {
    if (labelProvider == null) {
      labelProvider = new DVTLabelProviderProxy<>(IMacrosViewContributor.class, "default-tree");
    }
    return labelProvider;
  }

  @Override
  public StringMatcher[] getTreeSearchSegments() {
    // Segments and strictness both come from "default-filter", the same filter the search bar is
    // bound to.
    return this.getSearchSegments("default-filter");
  }

  @Override
  public boolean[] getTreeSearchStrictness() {
    return this.getSearchStrictness("default-filter");
  }

  @Override
  public String getTreeSearchPort() {
    return null;
  }

  @Override
  public List<String> getMemberNames(IDVTElementWrapper node) {
    return null;
  }

  @Override
  public boolean isFiltered() {
    return hasGUIFilteredElements;
  }

  @Override
  public UpdateJob getUpdateJob() {
    return null;
  }

  public List<Object> getTestRoots() {
    // Returns an empty list rather than null when no model exists.
    return quickMacrosModel == null ? Collections.emptyList() : quickMacrosModel.testGetRoots();
  }
}
