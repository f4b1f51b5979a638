package ro.evvono.dvt.diagrams.wave.draw.render.swt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.utils.DVTStringBuilder;

/**
 * Displays and updates the debug information from an internal data structure.
 *
 */
final class WDebugShell {

  /**
   * Tree node built from '/'-separated keys; identity is key plus parent chain, not value or
   * children.
   */
  private static class Node {

    /** The name of the node. */
    public final String key;
    /** The information associated with the node. */
    public String value;
    /** The parent for this node, or null. */
    public final Node parent;
    /** The children for this node, or null. */
    public ArrayList<Node> children;

    /**
     * Default constructor.
     * @param parent The parent of this node, or null.
     * @param key The name for this node.
     */
    public Node(Node parent, String key) {
      this.parent = parent;
      this.key = key;
    }

    /**
     * Adds a new object to the tree.
     * @param key The path to add to the tree, delimited by '/'.
     * @param value The value to associate to the node.
     */
    public void add(String key, String value) {
      // A null key means the path has been fully walked, so the value belongs to this node.
      if (key == null) {
        this.value = value;
        return;
      }
      // Splits off only the first segment; "a/b/c" gives "a" and "b/c".
      String[] path = key.split("/", 2);
      if (children == null) {
        children = new ArrayList<>();
      }
      Node child = null;
      for (Node c : children) {
        if (c.key.equals(path[0])) {
          child = c;
          break;
        }
      }
      // Reuses an existing child with the same segment, so repeated keys overwrite the same leaf's
      // value.
      if (child == null) {
        child = new Node(this, path[0]);
        children.add(child);
      }
      child.add((path.length == 2) ? path[1] : null, value);
    }

    /**
     * Hashes key and parent recursively, so nodes at the same path in different trees are equal;
     * refresh() relies on this to match old and new trees.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((key == null) ? 0 : key.hashCode());
      result = prime * result + ((parent == null) ? 0 : parent.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (!(obj instanceof Node)) {
        return false;
      }
      Node other = (Node)obj;
      if (key == null) {
        if (other.key != null) {
          return false;
        }
      } else if (!key.equals(other.key)) {
        return false;
      }
      if (parent == null) {
        if (other.parent != null) {
          return false;
        }
      } else if (!parent.equals(other.parent)) {
        return false;
      }
      return true;
    }

    @Override
    public String toString() {
      return key;
    }

    /**
     * Collects this node and all descendants; a null node yields an empty set.
     */
    public static Set<Node> getAllNodes(Node node) {
      if (node == null) {
        return Collections.emptySet();
      }
      Set<Node> children = new HashSet<>();
      children.add(node);
      if (node.children != null) {
        for (Node child : node.children) {
          children.addAll(getAllNodes(child));
        }
      } else {
        return children;
      }
      return children;
    }
  }

  private final ITreeContentProvider contentProvider = new ITreeContentProvider() {

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public void dispose() {
    }

    // Top-level elements are the root's children; the root itself is never shown.
    public Object[] getElements(Object inputElement) {
      if (inputElement != null && inputElement instanceof Node) {
        ArrayList<Node> children = ((Node)inputElement).children;
        if (children != null) {
          return children.toArray();
        }
      }
      return new Object[0];
    }

    public Object[] getChildren(Object parentElement) {
      if (parentElement != null && parentElement instanceof Node) {
        ArrayList<Node> children = ((Node)parentElement).children;
        if (children != null) {
          return children.toArray();
        }
      }
      return new Object[0];
    }

    public Object getParent(Object element) {
      if (element != null && element instanceof Node) {
        return ((Node)element).parent;
      }
      return null;
    }

    public boolean hasChildren(Object element) {
      if (element != null && element instanceof Node) {
        ArrayList<Node> children = ((Node)element).children;
        if (children != null) {
          return !children.isEmpty();
        }
      }
      return false;
    }
  };

  private final ITableLabelProvider labelProvider = new ITableLabelProvider() {

    public void addListener(ILabelProviderListener listener) {
    }

    public void removeListener(ILabelProviderListener listener) {
    }

    public boolean isLabelProperty(Object element, String property) {
      return false;
    }

    public void dispose() {
    }

    // Column 0 shows the key; any other column shows the value's first line, or nothing when it is
    // null.
    public String getColumnText(Object element, int columnIndex) {
      if (element != null && element instanceof Node) {
        if (columnIndex == 0) {
          return ((Node)element).key;
        }
        String value = ((Node)element).value;
        if (value == null) {
          return null;
        }
        // Truncate value to first line. No '\n' might return -1.
        final int endIndex = value.indexOf('\n');
        return value.substring(0, (endIndex < 0) ? value.length() : endIndex);
      }
      return null;
    }

    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }
  };

  private DisposeListener disposeListener;

  private final ISelectionChangedListener selectionListener;

  private volatile boolean isEnabled, isUpdated;

  private final Shell shell;
  private final TreeViewer viewer;
  private final Text details;
  private final Map<String, String> debugData;

  /**
   * Default constructor.
   * @param canvas The canvas for which to create the shell.
   * @param debugData The map of data used to fill the shell.
   */
  public WDebugShell(WCanvas canvas, Map<String, String> debugData) {
    this.debugData = debugData;
    final Shell parent = canvas.getShell();
    final int parentHeight = parent.getSize().y;
    final Point parentLocation = parent.getLocation();
    // Places the 400-wide shell 5 pixels left of the parent, clamped so x never goes below 0.
    final int shellXPos = Math.max(0, parentLocation.x - 405);
    final int shellYPos = parentLocation.y;
    // Create the shell
    shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
    // Disposing the shell in any way stops the refresh thread through close().
    disposeListener = Event -> close();
    shell.addDisposeListener(disposeListener);
    shell.setSize(400, parentHeight);
    shell.setLocation(shellXPos, shellYPos);
    shell.setText("DCanvas Debug (" + System.identityHashCode(canvas) + ")");
    shell.setLayout(new FillLayout());
    // Create the sash form
    final SashForm sash = new SashForm(shell, SWT.VERTICAL);
    // Create the tree viewer
    viewer = new TreeViewer(sash);
    // Create the text viewer
    details = new Text(sash, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
    details.setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
    // Add the columns
    viewer.getTree().setHeaderVisible(true);
    viewer.getTree().setLinesVisible(true);
    final TreeViewerColumn keyColumn = new TreeViewerColumn(viewer,
        SWT.NONE);
    keyColumn.getColumn().setWidth(200);
    keyColumn.getColumn().setResizable(true);
    // Add the columns
    final TreeViewerColumn valueColumn = new TreeViewerColumn(viewer,
        SWT.NONE);
    valueColumn.getColumn().setWidth(190);
    valueColumn.getColumn().setResizable(true);
    // Shows each selected node as "[path/key]" followed by its full value; the path is built by
    // walking parents up to the keyless root.
    selectionListener = Event -> {
      StringBuilder detailsText = new StringBuilder();
      ISelection selection = viewer.getSelection();
      if (selection != null && selection instanceof IStructuredSelection) {
        List<?> elements = ((IStructuredSelection)selection).toList();
        for (Object element : elements) {
          if (element instanceof Node) {
            DVTStringBuilder elementText = new DVTStringBuilder();
            Node node = (Node)element;
            elementText.append(node.key)
                .append("]\n----------------\n")
                .append((node.value == null) ? "" : node.value.trim())
                .append("\n================\n\n");
            // Stops at the root, whose key is null, so it adds no segment.
            while ((node = node.parent) != null && node.key != null) {
              elementText.prepend('/').prepend(node.key);
            }
            elementText.prepend('[');
            detailsText.append(elementText);
          }
        }
      }
      details.setText(detailsText.toString());
    };
    viewer.addSelectionChangedListener(selectionListener);
    // Configure the viewer
    viewer.setContentProvider(contentProvider);
    viewer.setLabelProvider(labelProvider);
    // Sorts nodes by their label text, so keys appear alphabetically.
    viewer.setSorter(new ViewerSorter());
    // The root uses a null key and parent; refresh() later swaps in the children of a rebuilt
    // tree.
    viewer.setInput(new Node(null, null));
    // Set the weights accordingly
    sash.setWeights(new int[]{4, 1});
    // Display the shell
    shell.open();
    // Set the objects as enabled and updated
    isEnabled = true;
    isUpdated = true;
    // Create the refresh thread
    new Thread(() -> {
      while (isEnabled) {
        try {
          refresh();
          Thread.sleep(500L);
        } catch (Exception e) {
          //Ignore
        }
      }
    }).start();
  }

  /**
   * Closes the debug shell.
   */
  public void close() {
    // Set the observers as disabled
    isUpdated = false;
    isEnabled = false;
    // Check if the shell can be closed
    if (!shell.isDisposed()) {
      // Close the shell
      shell.close();
    }
  }

  /**
   * Marks the debug shell as needing an update.
   */
  public void update() {
    isUpdated = true;
  }

  /**
   * Updates the debug shell.
   */
  private void refresh() {
    // Check if the observers are enabled
    if (!isUpdated || !isEnabled) {
      // The observers are disabled, stop here
      return;
    }
    // Clear the update flag
    isUpdated = false;
    // Create the new debug data
    final Node newInput = new Node(null, null);
    // Reads the shared map without locking, while log() may write it from other threads.
    for (Map.Entry<String, String> entry : debugData.entrySet()) {
      newInput.add(entry.getKey(), entry.getValue());
    }
    // Sync on widget thread
    Display.getDefault().syncExec(() -> {
      // Check if the viewer has been disposed
      if (!viewer.getTree().isDisposed()) {
        // Create the sets
        final Node oldInput = (Node)viewer.getInput();
        final Set<Node> newElements = new HashSet<>(Node.getAllNodes(newInput));
        final Set<Node> oldElements = new HashSet<>(Node.getAllNodes(oldInput));
        final HashSet<Object> expandedElements = new HashSet<>(Arrays.asList(viewer.getExpandedElements()));
        // Add only the new elements to the expanded elements
        newElements.removeAll(oldElements);
        expandedElements.addAll(newElements);
        // Update the old input
        if (oldInput != null && newInput != null) {
          // Keeps the same root object as viewer input and swaps only its children, so the viewer
          // keeps its state.
          oldInput.children = newInput.children;
        }
        // Redraw is suspended so the refresh and expansion changes show as one update.
        viewer.getControl().setRedraw(false);
        viewer.refresh();
        viewer.setExpandedElements(expandedElements.toArray());
        viewer.getControl().setRedraw(true);
      }
    });
  }
}
