/*
 * Shows a key/value map as a tree in a separate window placed just left of the canvas's shell,
 * with a read-only details pane below the tree. Slash-separated keys are split into a tree of Node
 * objects. A background thread polls every 500 ms. When update() has flagged new data, it rebuilds
 * a fresh tree under the map's lock, then on the display thread moves that tree's children into
 * the viewer's existing root and re-applies the expansion state. Selecting rows fills the details
 * pane with each node's full path and untrimmed value, and close(), also reached when the shell is
 * disposed, ends the polling loop.
 */
package ro.evvono.dvt.draw.render.swt;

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
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.utils.DVTStringBuilder;

/**
 * Class that handles the display of debugging information received from
 * {@link DSWTDebug}
 * 
 */
final class DDebugShell implements DisposeListener {

	/**
	 * Class used to encapsulate PATH/VALUE pairs as a tree for easier viewing
	 */
	private static class Node {
		/**
		 * One path segment; null only for the root created with a null key.
		 */
		public final String key;
		/**
		 * Stays null unless a map key ends exactly at this node, so intermediate nodes usually
		 * show no value.
		 */
		public String value;
		public final Node parent;
		/**
		 * Created lazily by add, so a leaf keeps null here and the providers treat null like an
		 * empty list.
		 */
		public ArrayList<Node> children;

		/**
		 * @param parent
		 *            the parent of the newly created node
		 * @param key
		 *            the key which this node represents
		 */
		public Node(Node parent, String key) {
			this.parent = parent;
			this.key = key;
		}

		/**
		 * Walks or grows the tree one segment per call: for "a/b/c" it finds or creates child "a",
		 * recurses with "b/c", then with "c", and finally calls add(null, value) on the "c" node,
		 * which stores the value. A repeated key overwrites the earlier value, and "a//b" creates
		 * a child whose key is the empty string.
		 */
		public void add(String key, String value) {
			if (key == null) {
				this.value = value;
				return;
			}
			// The limit of 2 leaves the rest of the path intact in path[1] for the recursive call.
			String[] path = key.split("/", 2);
			if (children == null)
				children = new ArrayList<Node>();
			Node child = null;
			// Linear search over children in insertion order; the viewer's sorter handles display
			// order.
			for (Node c:children) {
				if (c.key.equals(path[0])) {
					child = c;
					break;
				}
			}
			if (child == null) {
				child = new Node(this, path[0]);
				children.add(child);
			}
			// With no slash left, passing null makes the child take the value itself.
			child.add(path.length == 2 ? path[1] : null, value);
		}

		/**
		 * Hashes the key and, recursively, the parent chain, so a node in a freshly built tree
		 * matches the node at the same path in the previous tree; refresh depends on this to carry
		 * expansion across rebuilds.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			result = prime * result + ((parent == null) ? 0 : parent.hashCode());
			return result;
		}

		/**
		 * Path equality consistent with hashCode: two nodes are equal when their keys match and
		 * their parents are equal all the way up to a null-keyed root.
		 */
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
			Node other = (Node) obj;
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
		 * Returns the node plus all descendants, root included; a null node yields an empty set
		 * that callers copy before modifying.
		 */
		public static Set<Node> getAllNodes(Node node) {
			if(node == null) {
				return Collections.emptySet();
			}
			Set<Node> children = new HashSet<Node>();
			children.add(node);
			if (node.children != null) {
				for (Node child : node.children) {
					children.addAll(getAllNodes(child));
				}
				return children;
			} else {
				return children;
			}
		}
	}

	/** The {@link ITreeContentProvider} used to display the contents */
	private final ITreeContentProvider contentProvider = new ITreeContentProvider() {
		// The root itself is never shown; its children form the top level.
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement != null && inputElement instanceof Node) {
				ArrayList<Node> children = ((Node) inputElement).children;
				if (children != null) {
					return children.toArray();
				}
			}
			return new Object[0];
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement != null && parentElement instanceof Node) {
				ArrayList<Node> children = ((Node) parentElement).children;
				if (children != null) {
					return children.toArray();
				}
			}
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			if (element != null && element instanceof Node) {
				return ((Node) element).parent;
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			if (element != null && element instanceof Node) {
				ArrayList<Node> children = ((Node) element).children;
				if (children != null) {
					return !children.isEmpty();
				}
			}
			return false;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public void dispose() {
		}
	};

	/** The {@link ITableLabelProvider} used to display the contents */
	private final ITableLabelProvider labelProvider = new ITableLabelProvider() {

		// Column 0 shows the key, and column 1 shows only the value's first line, so "12\nextra"
		// displays as "12".
		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element != null && element instanceof Node) {
				if (columnIndex == 0) {
					return ((Node) element).key;
				} else {
					String value = ((Node) element).value;
					if (value == null) {
						return null;
					}
					int endIndex = value.indexOf('\n');
					return value.substring(0, endIndex < 0 ? value.length()
							: endIndex);
				}
			}
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void dispose() {
		}
	};

	/**
	 * The {@link ISelectionChangedListener} used to display detailed
	 * information in the attached {@link #details} text component
	 */
	private final ISelectionChangedListener selectionListener = new ISelectionChangedListener() {

		// For each selected node builds a block such as "[a/b/c]", a dashed line, the trimmed
		// value, and a double line, then concatenates the blocks for the whole selection.
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			StringBuilder detailsText = new StringBuilder();
			ISelection selection = viewer.getSelection();
			if (selection != null && (selection instanceof IStructuredSelection)) {
				List<?> elements = ((IStructuredSelection) selection).toList();
				for (Object element:elements) {
					if (element instanceof Node) {
						DVTStringBuilder elementText = new DVTStringBuilder();
						Node node = (Node) element;
						elementText.append(node.key).append("]\n")
								.append("----------------\n")
								.append(node.value == null ? "" : node.value.trim())
								.append("\n================\n\n");
						// Climbs toward the root, prepending each ancestor key and a slash:
						// "c]..." becomes "b/c]..." and then "a/b/c]...". The loop stops at the
						// null-keyed root so the root adds no segment.
						while ((node = node.parent) != null) {
							if (node.key == null) {
								break;
							}
							elementText.prepend('/').prepend(node.key);
						}
						elementText.prepend('[');
						detailsText.append(elementText);
					}
				}
			}
			details.setText(detailsText.toString());
		}
	};

	/** Becomes FALSE if the shell is disposed */
	private volatile boolean isEnabled;

	/** Becomes TRUE when there is a new data to show in the GUI */
	private volatile boolean isUpdated;

	/** The {@link Shell} used to display the debug data */
	private final Shell shell;
	/**
	 * The {@link TreeViewer} used to display the PATH/VALUE pairs in a
	 * navigable tree structure
	 */
	private final TreeViewer viewer;
	/**
	 * A {@link Text} component used for displaying details about an element
	 * selected in {@link #viewer}
	 */
	private final Text details;

	/**
	 * Map shared with the logging side, which writes to it; this class only reads it, under its
	 * lock.
	 */
	private final Map<String, String> debugData;

	/**
	 * Opens the shell immediately, sized 400 px wide and as tall as the canvas's shell. Its x
	 * position is the parent's x minus 405, clamped at 0: a parent at x=1000 gives 595, leaving a
	 * 5 px gap, while a parent at x=300 gives 0.
	 */
	public DDebugShell(DCanvas canvas, Map<String, String> debugData) {
		this.debugData = debugData;
		Shell parent = canvas.getShell();
		int parentHeight = parent.getSize().y;
		Point parentLocation = parent.getLocation();
		int shellXPos = Math.max(0, parentLocation.x - 405);
		int shellYPos = parentLocation.y;

		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.addDisposeListener(this);
		shell.setSize(400, parentHeight);
		shell.setLocation(shellXPos, shellYPos);
		shell.setText("DCanvas Debug ("
				+ System.identityHashCode(canvas) + ")");
		shell.setLayout(new FillLayout());

		SashForm sash = new SashForm(shell, SWT.VERTICAL);

		viewer = new TreeViewer(sash);
		details = new Text(sash, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		details.setFont(JFaceResources.getFontRegistry().get(
				JFaceResources.TEXT_FONT));

		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		TreeViewerColumn keyColumn = new TreeViewerColumn(viewer, SWT.NONE);
		keyColumn.getColumn().setWidth(200);
		keyColumn.getColumn().setResizable(true);
		TreeViewerColumn valueColumn = new TreeViewerColumn(viewer, SWT.NONE);
		valueColumn.getColumn().setWidth(190);
		valueColumn.getColumn().setResizable(true);

		viewer.addSelectionChangedListener(selectionListener);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
		viewer.setSorter(new ViewerSorter());
		// An empty root becomes the permanent input; refresh later replaces only this object's
		// children.
		viewer.setInput(new Node(null, null));

		// Gives the tree four fifths of the height and the details pane one fifth.
		sash.setWeights(new int[] { 4, 1 });

		shell.open();

		isEnabled = true;
		// Starting with isUpdated set makes the first poll fill the tree with whatever the map
		// already holds.
		isUpdated = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any exception from refresh or the sleep is discarded and the loop continues
				// until isEnabled is cleared.
				while (isEnabled) {
					try {
						refresh();
						Thread.sleep(500);
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	/**
	 * Clearing isEnabled lets the polling loop exit after its current sleep; the disposed check
	 * matters because this method is also reached from widgetDisposed.
	 */
	public void close() {
		isUpdated = false;
		isEnabled = false;
		if (!shell.isDisposed()) {
			shell.close();
		}
	}

	/**
	 * Only flags the change; the tree catches up on the next poll, up to 500 ms later.
	 */
	public void update() {
		isUpdated = true;
	}

	/**
	 * Runs on the polling thread and does nothing unless new data was flagged and the shell is
	 * still enabled.
	 */
	private void refresh() {
		if (isUpdated && isEnabled) {
			// Clearing the flag before copying the map means an update that arrives during the
			// copy triggers another pass.
			isUpdated = false;

			final Node newInput = new Node(null, null);
			// The map is iterated on the polling thread while log() can write to it from another
			// thread, so it is read under the map's lock, which the writers also take.
			synchronized (debugData) {
				for (Map.Entry<String, String> entry:debugData.entrySet()) {
					newInput.add(entry.getKey(), entry.getValue());
				}
			}

			// syncExec blocks the polling thread until the display thread has applied the new
			// tree, so rebuilds never overlap.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					// The shell may have been disposed between the flag check and this runnable.
					if (!viewer.getTree().isDisposed()) {
						Node oldInput = (Node) viewer.getInput();
						Set<Node> newElements = new HashSet<Node>(
								Node.getAllNodes(newInput));
						Set<Node> oldElements = new HashSet<Node>(
								Node.getAllNodes(oldInput));
						HashSet<Object> expandedElements = new HashSet<Object>(
								Arrays.asList(viewer.getExpandedElements()));
						// Because Node equality is path-based, this leaves only paths that did not
						// exist before; adding them to the expanded set opens new branches
						// automatically, while previously expanded paths match by equality.
						newElements.removeAll(oldElements);
						expandedElements.addAll(newElements);

						if (oldInput != null && newInput != null) {
							// Reusing the old root keeps the viewer's input object unchanged. The
							// new top-level nodes have the fresh root as parent, which still
							// equals the old root, since both have a null key and a null parent.
							oldInput.children = newInput.children;
						}
						// Redraw is suspended so refreshing and re-expanding show up as a single
						// repaint.
						viewer.getControl().setRedraw(false);
						viewer.refresh();
						viewer.setExpandedElements(expandedElements.toArray());
						viewer.getControl().setRedraw(true);
					}
				}
			});
		}
	}

	/**
	 * Closing the window from its title bar disposes the shell, and this stops the polling loop.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		close();
	}

}
