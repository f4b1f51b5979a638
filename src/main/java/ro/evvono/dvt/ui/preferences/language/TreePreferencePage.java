package ro.evvono.dvt.ui.preferences.language;

import java.util.Iterator;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Abstract class for creating a tree preference page. Given a root tree symbol
 * node that is initiated by the subclass, creates an editable tree view.
 */
public abstract class TreePreferencePage
		extends
			PreferencePage
		implements
			IWorkbenchPreferencePage {

	/**
	 * Provides content for the TreeViewer fTreeViewer.
	 */
	public static class TreeViewerContentProvider
			implements
				ITreeContentProvider {

		/**
		 * The root tree symbol node.
		 */
		private TreeSymbol fNode;

		/**
		 * The children of the given node.
		 */
		public Object[] getChildren(Object parentElement) {
			TreeSymbol os = (TreeSymbol) parentElement;
			return os.getChildren();
		}

		/**
		 * The parent of the given node.
		 */
		public Object getParent(Object element) {
			TreeSymbol os = (TreeSymbol) element;
			return os.getParent();
		}

		/**
		 * If the current element has any children.
		 */
		public boolean hasChildren(Object element) {
			TreeSymbol os = (TreeSymbol) element;
			return os.hasChildren();
		}

		/**
		 * Top level elements
		 */
		public TreeSymbol[] getElements(Object inputElement) {
			if (inputElement == null) {
				return null;
			}

			TreeSymbol adapter = (TreeSymbol) inputElement;
			// The input node is not shown itself. Its children are the top-level rows, so the root
			// stays hidden.
			return adapter.getChildren();
		}

		/**
		 * {@inheritDoc}
		 */
		public void dispose() {
			if (fNode != null) {
				fNode = null;

			}
		}

		/**
		 * {@inheritDoc}
		 */
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			fNode = (TreeSymbol) newInput;
		}

		/**
		 * Returns the root node.
		 * 
		 * @return TreeSymbol
		 */
		public TreeSymbol getRoot() {
			return fNode;
		}
	}

	/**
	 * Label provider to be used for the TreeViewer fTreeViewer. 
	 */
	static class TreeViewerLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			TreeSymbol os = (TreeSymbol) element;
			return os.fText;
		}
	}

	protected Text fNewEntryText;

	protected TreeViewer fTreeViewer;

	@Override
	protected Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout parentLayout = new GridLayout();
		parentLayout.numColumns = 1;
		parentLayout.marginHeight = 0;
		parentLayout.marginWidth = 0;
		parentLayout.verticalSpacing = 0;
		parentLayout.horizontalSpacing = 0;
		composite.setLayout(parentLayout);

		// Tree Text.
		Label label = new Label(composite, SWT.NONE);

		label.setFont(parent.getFont());

		// Creates fTreeViewer, so it must run before the selection listener is registered below.
		createTreeAreaContents(composite);

		// Button layout.
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		buttonComposite.setLayout(buttonLayout);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
				| GridData.FILL_HORIZONTAL);
		buttonComposite.setLayoutData(data);

		// Add button.
		final Button addButton = new Button(buttonComposite, SWT.PUSH | SWT.CENTER);
		// Both buttons start disabled; the selection listener enables them by tree depth.
		addButton.setEnabled(false);
		addButton.setText("Add to List");
		addButton.setFont(parent.getFont());
		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Get the selected parent where to add the new entry.
				IStructuredSelection selection = (IStructuredSelection) fTreeViewer
						.getSelection();

				if (selection.size() < 1) {
					return;
				}

				Iterator iter = selection.iterator();

				while (iter.hasNext()) {
					TreeSymbol parent = (TreeSymbol) iter.next();

					// Walk up to the node directly below the root; entries are
					// only added there.
					while (parent != null && !(parent.getParent().getText()
							.equals(TreeSymbol.ROOT_SYMBOL))) {
						// Stops at the first node whose parent's text is ROOT_SYMBOL. Selecting an
						// entry climbs one level to its group; selecting a group stays there.
						// getParent() is called on each visited node, so that node needs a
						// non-null parent.
						parent = parent.getParent();
					}

					// The selection is not on a valid level.
					if (parent == null) {
						return;
					}

					// Create the new child.
					String text = fNewEntryText.getText().trim();

					// Trimmed, so surrounding spaces never make a different entry.
					if (text.length() == 0) {
						return;
					}

					TreeSymbol child = new TreeSymbol(text);

					// Add the child to the parent.
					if (parent.add(child)) {
						// Reached only when add succeeded. A child whose text equals an existing
						// sibling is refused, leaving the tree and the text box unchanged. The
						// refresh comes first so the new item exists in the viewer before it is
						// selected.
						fTreeViewer.refresh();
						fTreeViewer.setSelection(new StructuredSelection(child),
								true);
						fTreeViewer.refresh();

						// Clear the input test box.
						fNewEntryText.setText(""); //$NON-NLS-1$
					}
				}
			}
		});

		// Text box.
		fNewEntryText = new Text(buttonComposite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		fNewEntryText.setLayoutData(data);
		fNewEntryText.setFont(parent.getFont());

		// Remove button.
		final Button removeButton = new Button(buttonComposite, SWT.PUSH | SWT.CENTER);
		removeButton.setEnabled(false);
		removeButton.setText("Remove Selection");
		removeButton.setFont(parent.getFont());
		removeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				IStructuredSelection selection = (IStructuredSelection) fTreeViewer
						.getSelection();

				if (selection.size() < 1) {
					return;
				}

				Iterator iter = selection.iterator();

				while (iter.hasNext()) {
					TreeSymbol symbol = (TreeSymbol) iter.next();

					// Do not remove the feature if it has children.
					if (symbol.hasChildren()) {
						return;
					}

					// Get the parent, remove the feature, refresh the viewer.
					TreeSymbol parent = symbol.getParent();
					// The parent is non-null here, since Remove is enabled only for nodes two
					// levels below the root.
					parent.remove(symbol);

					fTreeViewer.refresh();
					// Selecting the parent keeps a valid selection and re-runs the selection
					// listener, which disables Remove for a group.
					fTreeViewer.setSelection(new StructuredSelection(parent),
							true);
					fTreeViewer.refresh();
				}

			}

		});

		// Register for changes on the configurations tree.
		fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {

				// Reset the "buttons to be pressed" in order to determine which
				// actions are now available.
				addButton.setEnabled(false);
				// Cleared first, so nodes deeper than two levels below the root leave both buttons
				// disabled.
				removeButton.setEnabled(false);

				IStructuredSelection selection = (IStructuredSelection) fTreeViewer
						.getSelection();

				if (selection.size() < 1) {
					return;
				}

				Iterator iter = selection.iterator();

				while (iter.hasNext()) {
					TreeSymbol symbol = (TreeSymbol) iter.next();

					TreeSymbol parent = symbol.getParent();

					if (parent == null) {
						// The root has no parent, so selecting it enables nothing.
						continue;
					}

					// If the parent is a root node, do have the child button
					// available.
					if (parent.getText().equals(TreeSymbol.ROOT_SYMBOL)) {
						// A group directly under the root can receive entries but cannot be
						// removed.
						addButton.setEnabled(true);
					} else if ((parent.getParent() != null)
							&& (parent.getParent().getText()
									.equals(TreeSymbol.ROOT_SYMBOL))) {
						// If the grandparent is a root node, have both buttons
						// available.
						addButton.setEnabled(true);
						// An entry under a group can be removed. Add then puts the new entry in
						// that same group.
						removeButton.setEnabled(true);
					}
				}
			}
		});

		data = new GridData();
		data.horizontalSpan = 2;
		removeButton.setLayoutData(data);
		// initGUI must set the tree input; the content provider treats it as the hidden root.
		initGUI();
		return composite;
	}

	/**
	 * Setup the layout for the tree area. Creates a TreeViewer and sets fTreeViewer to it.
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the created control
	 */
	protected Control createTreeAreaContents(Composite parent) {
		fTreeViewer = createTreeViewer(parent);
		// Siblings are shown in label order, i.e. by fText.
		fTreeViewer.setSorter(new ViewerSorter());
		updateTreeFont(JFaceResources.getDialogFont());

		layoutTreeAreaControl(fTreeViewer.getControl());

		return fTreeViewer.getControl();
	}

	/**
	 * Layout the tree area control. Subclasses can override.
	 * 
	 * @param control the control that makes the tree.
	 */
	protected void layoutTreeAreaControl(Control control) {
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.verticalSpan = 1;
		gd.horizontalSpan = 1;
		control.setLayoutData(gd);
	}

	/**
	 * Sets the font of the tree control.
	 */
	protected void updateTreeFont(Font dialogFont) {
		fTreeViewer.getControl().setFont(dialogFont);

	}

	/**
	 * Creates a TreeViewer instance and returns it.
	 * 
	 * @param parent
	 *            the parent composite where to create the control
	 * @return the created TreeViewer
	 */
	protected TreeViewer createTreeViewer(Composite parent) {
		TreeViewer viewer = new TreeViewer(parent, SWT.SINGLE
				| SWT.BORDER);
		viewer.setLabelProvider(new TreeViewerLabelProvider());
		viewer.setContentProvider(new TreeViewerContentProvider());
		return viewer;
	}

	@Override
	protected abstract void performDefaults();

	@Override
	public abstract boolean performOk();

	public void init(IWorkbench workbench) {
	}

	/**
	 * Loads the current configuration trees.
	 */
	protected abstract void initGUI();

}
