package ro.evvono.dvt.ui;

import java.util.Collections;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Lets the user pick a folder or project of the workspace. Closed projects, linked and virtual
 * resources can be hidden. The result is the workspace path ({@link org.eclipse.core.runtime.IPath})
 * of the chosen container; when new names are allowed, the path typed in the text field.
 */
public class ContainerSelectionDialog extends SelectionDialog {

	private final IContainer fRoot;

	private final IContainer fInitialSelection;

	private final boolean fAllowNewContainerName;

	private final String fFieldLabel;

	private boolean fShowClosedProjects = true;

	private boolean fShowLinkedResources = true;

	private boolean fShowVirtualResources = true;

	private TreeViewer fViewer;

	private Text fPathText;

	/**
	 * @param root
	 *            the container whose folders are shown; null for the whole workspace
	 * @param initialSelection
	 *            the container selected when the dialog opens, or null
	 * @param allowNewContainerName
	 *            whether the user may type the path of a container that does not exist yet
	 * @param message
	 *            the text above the tree
	 * @param fieldLabel
	 *            the label of the path field shown when new names are allowed
	 */
	public ContainerSelectionDialog(Shell parentShell, IContainer root, IContainer initialSelection,
			boolean allowNewContainerName, String message, String fieldLabel) {
		super(parentShell);
		// A null root means the workspace root, whose children, the projects, form the top level
		// of the tree.
		fRoot = root != null ? root : ResourcesPlugin.getWorkspace().getRoot();
		fInitialSelection = initialSelection;
		fAllowNewContainerName = allowNewContainerName;
		fFieldLabel = fieldLabel;
		setMessage(message);
		// RESIZE lets the tree grow with the shell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public void showClosedProjects(boolean show) {
		fShowClosedProjects = show;
	}

	public void showLinkedResources(boolean show) {
		fShowLinkedResources = show;
	}

	public void showVirtualResources(boolean show) {
		fShowVirtualResources = show;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// The message appears only through createMessageArea, so it is created here above the
		// tree.
		createMessageArea(area);

		fViewer = new TreeViewer(area, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// 400 x 300 is the initial size hint. Grabbing both ways lets the tree take extra space
		// when the shell is resized.
		GridDataFactory.fillDefaults().grab(true, true).hint(400, 300).applyTo(fViewer.getControl());
		fViewer.setContentProvider(new WorkbenchContentProvider());
		fViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		fViewer.setComparator(new ViewerComparator());
		fViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Files are hidden, so only projects and folders are listed.
				if (!(element instanceof IContainer)) {
					return false;
				}
				IContainer container = (IContainer) element;
				// The flags are read while the viewer filters, so set them before the dialog
				// opens.
				if (!fShowClosedProjects && container instanceof IProject && !((IProject) container).isOpen()) {
					return false;
				}
				if (!fShowLinkedResources && container.isLinked()) {
					return false;
				}
				return fShowVirtualResources || !container.isVirtual();
			}
		});
		fViewer.setInput(fRoot);
		// Selecting in the tree overwrites whatever was typed in the path field.
		fViewer.addSelectionChangedListener(event -> {
			IContainer selected = getSelectedContainer();
			if (fPathText != null && selected != null) {
				fPathText.setText(selected.getFullPath().toString());
			}
		});

		if (fAllowNewContainerName) {
			Label label = new Label(area, SWT.NONE);
			label.setText(fFieldLabel == null ? "" : fFieldLabel);
			fPathText = new Text(area, SWT.SINGLE | SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fPathText);
		}

		// The workspace root is the input rather than a tree item, so it cannot be selected.
		if (fInitialSelection != null && fInitialSelection.getType() != IResource.ROOT) {
			// Passing true expands the parents so the initial container is visible.
			fViewer.setSelection(new StructuredSelection(fInitialSelection), true);
			if (fPathText != null) {
				fPathText.setText(fInitialSelection.getFullPath().toString());
			}
		}
		return area;
	}

	private IContainer getSelectedContainer() {
		Object selected = ((IStructuredSelection) fViewer.getSelection()).getFirstElement();
		return selected instanceof IContainer ? (IContainer) selected : null;
	}

	@Override
	protected void okPressed() {
		// A typed path wins over the tree selection and need not exist. Example: "proj/src"
		// becomes /proj/src.
		if (fPathText != null && !fPathText.getText().trim().isEmpty()) {
			setResult(Collections.singletonList(new Path(fPathText.getText().trim()).makeAbsolute()));
		} else {
			IContainer selected = getSelectedContainer();
			// With nothing typed and nothing selected, the result is null, yet OK still closes the
			// dialog.
			setResult(selected == null ? null : Collections.singletonList(selected.getFullPath()));
		}
		super.okPressed();
	}
}
