/*
 * Groups four context-menu actions for the factory overrides tree, each keeping the tree given at
 * construction and, where a file must be opened, the project. When run, every action makes the
 * same checks and returns quietly if the tree is missing or disposed, nothing is selected, or the
 * first selected item's data is not a TreePath. It then hands that TreePath to the
 * FactoryOverridesViewUtils singleton, which resolves a source location or a hierarchy path, or
 * opens the file itself.
 */
package ro.evvono.dvt.ui.views.factory.overrides;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.Utils;

public class FactoryOverridesActions {

  public static class FactoryOverridesOpenDeclarationType extends Action {
    private final IProject project;
    private final Tree tree;
    /**
     * Chooses both the menu label and whether the original type's declaration or the override
     * type's declaration is resolved.
     */
    private final boolean isOriginalActionRequest;

    public FactoryOverridesOpenDeclarationType(Tree tree, IProject project, boolean isOriginalTypeAction) {
      super(isOriginalTypeAction ? "Open Original Type Declaration" : "Open Override Type Declaration");
      this.tree = tree;
      this.project = project;
      this.isOriginalActionRequest = isOriginalTypeAction;
      setToolTipText("Jump in the editor to the type declaration");
    }

    @Override
    public void run() {
      if (tree == null || tree.isDisposed()) {
        return;
      }
      final TreeItem[] sel = tree.getSelection();

      if (sel == null || sel.length == 0) {
        return;
      }

      // Only the first item is used when several are selected.
      final Object data = sel[0].getData();
      if (!(data instanceof TreePath)) {
        return;
      }
      GoToInfo requestedTypeSourceOf = FactoryOverridesViewUtils.getInstance().getGoToDeclarationLocation((TreePath) data, isOriginalActionRequest);
      // A null location means nothing is opened.
      if (requestedTypeSourceOf != null) {
        requestedTypeSourceOf.open(project, true);
      }

    }
  }

  public static class FactoryOverridesCopyHierarchyPath extends Action {
    private final Tree tree;

    public FactoryOverridesCopyHierarchyPath(Tree tree) {
      super("Copy Hierarchy Path");
      this.tree = tree;
      setToolTipText("Copy Component Hierarchy Path to clipboard");
    }

    @Override
    public void run() {
      if (tree == null || tree.isDisposed()) {
        return;
      }
      final TreeItem[] sel = tree.getSelection();

      if (sel == null || sel.length == 0) {
        return;
      }

      final Object data = sel[0].getData();
      if (!(data instanceof TreePath)) {
        return;
      }
      String hierarchyPath = FactoryOverridesViewUtils.getInstance().getHierarchyPath((TreePath) data);
      if (hierarchyPath == null) {
        return;
      }
      // Copies to both the system clipboard and, on platforms that have one, the X11 primary
      // selection, so the path can be pasted either way.
      Utils.copyToClipboard(hierarchyPath, DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
    }
  }

  public static class FactoryOverridesOpenCreateCallLocation extends Action {
    private final Tree tree;
    private final IProject project;

    public FactoryOverridesOpenCreateCallLocation(Tree tree, IProject project) {
      super("Open Instantiation");
      this.tree = tree;
      this.project = project;
      setToolTipText("Open uvm component declaration");
    }

    @Override
    public void run() {
      if (tree == null || tree.isDisposed()) {
        return;
      }
      final TreeItem[] sel = tree.getSelection();

      if (sel == null || sel.length == 0) {
        return;
      }

      final Object data = sel[0].getData();
      if (!(data instanceof TreePath)) {
        return;
      }

      // Unlike the other actions, both the lookup and the opening happen inside the helper, so
      // there is no null check here.
      FactoryOverridesViewUtils.getInstance().openCreateCall((TreePath) data, project);
    }

  }

  public static class FactoryOverridesOpenOverrideCallLocation extends Action {
    private final Tree tree;
    private final IProject project;

    public FactoryOverridesOpenOverrideCallLocation(Tree tree, IProject project) {
      super("Open Override Call");
      this.tree = tree;
      this.project = project;
      setToolTipText("Jump in the editor to the override call");
    }

    @Override
    public void run() {
      if (tree == null || tree.isDisposed()) {
        return;
      }
      final TreeItem[] sel = tree.getSelection();

      if (sel == null || sel.length == 0) {
        return;
      }

      final Object data = sel[0].getData();
      if (!(data instanceof TreePath)) {
        return;
      }

      // Returns without opening anything when no override call location is found.
      GoToInfo goToInfo = FactoryOverridesViewUtils.getInstance().getOverrideCallLocation((TreePath) data);
      if (goToInfo == null) {
        return;
      }
      goToInfo.open(project, true);
    }

  }

}
