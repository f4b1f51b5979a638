/*
 * A lazy tree model that shows a TreeSet of signal table elements as a flat list under the top
 * dummy path. getChildren answers only that root, returning an empty list for any other path or
 * invalid state. getChildrenFlat builds a TreePath for each element in the requested index window
 * and stores it back on the element. The interval helpers walk the set by position and return
 * those stored paths, so they reflect whatever getChildrenFlat last assigned.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

public class WaveViewerRightSignalsPanelModel extends WaveViewerSignalsPanelModel {

  /**
   * Iteration order of this set defines the child indices; setSignalsTableElements can replace it.
   */
  private TreeSet<WSignalsTableElement> signalsTableElements;

  public WaveViewerRightSignalsPanelModel(WaveDiagramEditor diagramEditor,
    TreeSet<WSignalsTableElement> signalsTableElements) {
    super(diagramEditor);
    this.signalsTableElements = signalsTableElements;
  }

  public void setSignalsTableElements(TreeSet<WSignalsTableElement> signalsTableElements) {
    this.signalsTableElements = signalsTableElements;
  }

  /**
   * Returns the children of the specified node.
   * 
   * @param treePath             - the TreePath to find the children for
   * @param startChildIndex - the lowest index for the children to be included
   * @param endChildIndex   - the index up to which (exclusive) children are included
   * @param monitor         - the IProgressMonitor to check for cancellation
   * @return the children of the specified TreePath
   * 
   */
  @Override
  public List<TreePath> getChildren(TreePath treePath, int startChildIndex, int endChildIndex,
    IProgressMonitor monitor) {

    // Every guard returns an empty list: a cancelled monitor, a null path, no editor, no elements,
    // or any path other than the top dummy.
    if (monitor.isCanceled()) {
      return Collections.emptyList();
    }

    if (treePath == null) {
      return Collections.emptyList();
    }

    else if (editor == null) {
      return Collections.emptyList();
    }

    if (this.signalsTableElements == null || this.signalsTableElements.isEmpty()) {
      return Collections.emptyList();
    }

    // An identity check, so the model has one level only and deeper paths have no children.
    if (treePath != TreePath.TOP_DUMMY_TREE_PATH) {
      return Collections.emptyList();
    }

    return getChildrenFlat(treePath, startChildIndex, endChildIndex, monitor);
  }

  /**
   * Orders paths by element id difference; ids 3 and 7 give -4, so the path for id 3 sorts first.
   */
  private static final Comparator<TreePath> CHILDREN_FLAT_COMPARATOR = (o1,
    o2) -> {
    WSignalsTableElement o1Element = (WSignalsTableElement) o1.getElement();
    WSignalsTableElement o2Element = (WSignalsTableElement) o2.getElement();

    return o1Element.getId() - o2Element.getId();
  };

  private List<TreePath> getChildrenFlat(TreePath treePath, int startChildIndex, int endChildIndex,
    IProgressMonitor monitor) {
    List<TreePath> children = new ArrayList<>();

    Set<Integer> childrenSignals = new HashSet<>();
    int i = 0;
    // Clamps the exclusive end to the set size; start 2 and end 5 over 4 elements gives indices 2
    // and 3.
    int endIndex = Math.min(endChildIndex, signalsTableElements.size());
    for (WSignalsTableElement tableSignalWrapper : signalsTableElements) {
      if (i < startChildIndex) {
        i++;
        continue;
      }
      if (i >= endIndex) {
        break;
      }

      // Cancellation mid-loop discards the partial list rather than returning it.
      if (monitor.isCanceled()) {
        return Collections.emptyList();
      }

      TreePath child = TreePath.child(treePath, tableSignalWrapper.getName(),
        tableSignalWrapper.getId(), CHILDREN_FLAT_COMPARATOR);
      // disambiguate paths that collide with an earlier child
      if (!childrenSignals.add(
        child.hashCode())) {
        child.append("@(" + i + ")@");
      }

      child.setElement(tableSignalWrapper);
      // Storing the path on the element is what the interval helpers read later.
      tableSignalWrapper.setTreePath(child);

      children.add(child);
      i++;
    }

    return children;
  }

  public List<TreePath> getSignalsTreePathsInInterval(int lowIndex, int highIndex) {

    List<TreePath> signalTreePaths = new ArrayList<>();

    int i = 0;
    for (WSignalsTableElement tableSignalWrapper : signalsTableElements) {
      if (i < lowIndex) {
        i++;
        continue;
      }
      // highIndex is inclusive here, unlike endChildIndex above; low 1 and high 3 gives indices 1,
      // 2 and 3.
      if (i > highIndex) {
        break;
      }

      signalTreePaths.add(tableSignalWrapper.getTreePath());
      i++;
    }

    return signalTreePaths;
  }

  public List<TreePath> getSignalsTreePathsInBetween(WSignalsTableElement signal1,
    WSignalsTableElement signal2) {

    // Treats each element's id as its position in the set; the order of the two signals does not
    // matter.
    int signalIndex1 = signal1.getId();
    int signalIndex2 = signal2.getId();

    int lowIndex = signalIndex1 < signalIndex2 ? signalIndex1 : signalIndex2;
    int highIndex = signalIndex1 > signalIndex2 ? signalIndex1 : signalIndex2;

    return getSignalsTreePathsInInterval(lowIndex, highIndex);
  }

  public List<TreePath> getAllSignalsTreePaths() {
    // Integer.MAX_VALUE is never reached, so the walk covers the whole set.
    return getSignalsTreePathsInInterval(0, Integer.MAX_VALUE);
  }

}
