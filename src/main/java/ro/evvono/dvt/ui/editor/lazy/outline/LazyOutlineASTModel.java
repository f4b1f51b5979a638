package ro.evvono.dvt.ui.editor.lazy.outline;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * The ASTModel.
 * <p>
 * The child paths in this model are identified by the text of the nodes. It is
 * implied that the nodes are sorted by position. This model should be used with
 * an AST model, in which nodes represent code symbols (by text and type) and
 * each node has a position in editor.
 * <p>
 * The use of a LazyTree also implies that a dummy TOP path is used to access
 * the element at root level.
 * <p>
 * The model does not rely on caching.
 */
public class LazyOutlineASTModel implements ILazyOutlineModel {

  /** The context provider */
  private AbstractLazyOutlineProvider provider;

  /** Element wrappers that already received their child wrappers */
  private final Set<IDVTElementWrapper> populatedWrappers = Collections
      .newSetFromMap(new IdentityHashMap<IDVTElementWrapper, Boolean>());

  /**
   * Default constructor which initializes a model with the provider instance and
   * a default comparator.
   */
  public LazyOutlineASTModel(AbstractLazyOutlineProvider provider) {
    this.provider = provider;
    // Orders paths mainly by the start offset of their AST nodes, so siblings follow source order.
    comparator = new Comparator<TreePath>() {
      @Override
      public int compare(TreePath pth1, TreePath pth2) {
        // Null paths compare as equal rather than throwing.
        if (pth1 == null || pth2 == null) {
          return 0;
        }

        if (pth1 == pth2) {
          return 0;
        }

        IDVTElementWrapper o1 = (IDVTElementWrapper) pth1.getElement();
        IDVTElementWrapper o2 = (IDVTElementWrapper) pth2.getElement();

        AST ast1 = (AST) o1.getRfElement();
        AST ast2 = (AST) o2.getRfElement();

        // Plain subtraction is safe here only while offsets stay non-negative and well below the
        // int range.
        int offsetDiff = ast1.getOffset() - ast2.getOffset();
        if (offsetDiff == 0) {
          // possible relation of parent - child?
          // use indices for comparison in this case
          if (ast1.getOffset() == 0) {
            // we have the top elements here
            int[] indices1 = pth1.getIndices();
            // Nodes at offset 0 are compared by their index arrays, one level at a time; when one
            // array is a prefix of the other, the shorter one, the parent, sorts first. For
            // example, [0] comes before [0, 2].
            int[] indices2 = pth2.getIndices();

            for (int i = 0; (i < indices1.length) && (i < indices2.length); i++) {
              if (indices1[i] - indices2[i] != 0) {
                return indices1[i] - indices2[i];
              }
            }
            return indices1.length - indices2.length;
          } else {
            // At the same non-zero offset, text decides the order; identical text falls back to
            // the position within the parent.
            if (ast1.getText().equals(ast2.getText())) {
              return pth1.getIndexInParent() - pth2.getIndexInParent();
            } else {
              return ast1.getText().compareTo(ast2.getText());
            }
          }
        } else {
          return offsetDiff;
        }
      }
    };
  }

  @Override
  public List<TreePath> getChildren(TreePath segments, int childStartIndex, int childEndIndex,
      IProgressMonitor monitor) {

    // A null path returns null, which callers read as "no children".
    if (segments == null) {
      return null;
    }

    AST ast = null;
    IDVTElementWrapper root = null;

    // The dummy top path has no element, so the root wrapper and AST come from the provider
    // instead.
    if (segments == TreePath.TOP_DUMMY_TREE_PATH) {
      root = provider.createElementTreeWrapper(provider.getFileDef());
      ast = provider.getRootAST();
    } else {
      root = (IDVTElementWrapper) segments.getElement();
      ast = (AST) root.getRfElement();
    }

    // If either the AST or the wrapper is missing, the result is null. A node with no children
    // gives an empty list.
    if (ast != null && root != null) {

      List<TreePath> result = new ArrayList<TreePath>();
      Set<TreePath> uniques = new HashSet<TreePath>();

      AST firstChild = ast.getFirstChild();
      boolean addToRoot = segments == TreePath.TOP_DUMMY_TREE_PATH || populatedWrappers.add(root);

      if (firstChild != null) {

        AST nextSibling = firstChild;

        while (nextSibling != null) {
          IDVTElementWrapper nextSiblingwrapper = provider.createElementTreeWrapper(nextSibling);
          // Child wrappers are added to an element wrapper only on the first call for it; later
          // wrappers still get it as their parent.
          if (addToRoot) {
            root.addChild(nextSiblingwrapper);
          } else {
            nextSiblingwrapper.setParent(root);
          }

          // The index is the list size before adding, which keeps indices contiguous from 0.
          TreePath child = TreePath.child(segments, nextSibling.getText(), result.size(), getComparator());
          child.setElement(nextSiblingwrapper);

          // disambiguate siblings with identical text
          if (uniques.contains(child)) {
            // The suffix makes equal-text siblings distinct. For example, the third sibling named
            // "x" gets the suffix "@(2)@".
            child.append(new StringBuilder().append("@(").append(result.size()).append(")@").toString());
          }

          result.add(child);
          uniques.add(child);

          nextSibling = nextSibling.getNextSibling();
        }
      }
      return result;
    } else {
      return null;
    }
  }

  @Override
  public Boolean hasChildren(TreePath path, IProgressMonitor monitor) {
    // There is no caching, so every hasChildren call rebuilds the full child list and its
    // wrappers.
    List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, monitor);
    if (children == null || children.isEmpty()) {
      return false;
    }
    return true;
  }

  @Override
  public TreePath getLastChild(TreePath path, IProgressMonitor monitor) {
    List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, monitor);
    if (children == null || children.isEmpty()) {
      return null;
    }
    return children.get(children.size() - 1);
  }

  @Override
  public TreePath getEndTreePath(TreePath path, IProgressMonitor monitor) {
    TreePath currentPath = path;

    // The walk follows the last child at each level down to the deepest last descendant, which
    // marks the end of the subtree.
    if (!hasChildren(currentPath, monitor)) {
      return currentPath;
    }

    List<TreePath> children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);

    if (children == null || children.isEmpty()) {
      return currentPath;
    }

    while (hasChildren(currentPath, monitor) && children != null && !children.isEmpty()) {
      currentPath = children.get(children.size() - 1);
      children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
    }

    return currentPath;
  }

  /** A comparator for tree path segments, for lazy tree view. */
  protected Comparator<TreePath> comparator;

  @Override
  public Comparator<TreePath> getComparator() {
    return this.comparator;
  }
}
