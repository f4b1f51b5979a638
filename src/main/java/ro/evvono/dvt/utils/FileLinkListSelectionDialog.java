/*
 * Extends the element list selection dialog with a row beneath the list that shows the absolute
 * file-system location of the first selected element. createDialogArea builds that row, a label
 * and a read-only text field, and handleSelectionChanged fills it in each time the selection
 * changes, so the selection handler depends on the dialog area having been created first. The
 * filter field also gets a hint that explains its wildcards.
 */
package ro.evvono.dvt.utils;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Custom SelectionDialog for displaying the full path of the file name
 * 
 */
class FileLinkListSelectionDialog extends ElementListSelectionDialog {
	Text fLinkDesc;
	private Label fLabel;

	public FileLinkListSelectionDialog(Shell parent, ILabelProvider renderer) {
		super(parent, renderer);
	}

	@Override
	protected void handleSelectionChanged() {
		super.handleSelectionChanged();

		Object[] selectedObjs = getSelectedElements();

		// Only the first selected element is shown, and it is cast to IResource, so every list
		// element must be a resource with a location. The label keeps "Full path:" once set, even
		// after the selection is cleared.
		if ((selectedObjs.length > 0) && (selectedObjs[0] != null)) {
			fLinkDesc.setText(((IResource) selectedObjs[0]).getLocation().toOSString());
			fLabel.setText("Full path:");
		} else {
			fLinkDesc.setText("");
		}
		// Lays the row out again so the text field resizes to the new path length.
		fLinkDesc.getParent().layout();

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control container = super.createDialogArea(parent);
		Composite composite = new Composite((Composite) container, SWT.NONE);
		// The minimum width of 600 leaves room for long absolute paths.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumHeight = 50;
		gd.minimumWidth = 600;
		composite.setLayoutData(gd);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		composite.setLayout(gl);

		fLabel = new Label(composite, SWT.NONE);
		fLabel.setText("");
		fLabel.setVisible(true);
		// SWT.CENTER centres the label vertically against the text field.
		fLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		fLabel.getParent().layout();

		fLinkDesc = new Text(composite, SWT.BORDER);
		fLinkDesc.setText("");
		fLinkDesc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fLinkDesc.setVisible(true);
		// Read-only but still enabled, so the user can select and copy the path.
		fLinkDesc.setEditable(false);
		fLinkDesc.setEnabled(true);
		fLinkDesc.getParent().layout();

		DVTColorUtil.INSTANCE.setBackground(fLinkDesc, JFaceResources.getColorRegistry().get(
				"ro.evvono.dvt.ui.notification.backgroundColor"));
		DVTColorUtil.INSTANCE.setForeground(fLinkDesc, JFaceResources.getColorRegistry().get(
				"ro.evvono.dvt.ui.notification.foregroundColor"));

		return container;
	}

	@Override
	protected Text createFilterText(Composite parent) {
		Text filterText = super.createFilterText(parent);
		filterText.setMessage("Filter list (* = any string, ? = any char)");
		filterText.getParent().redraw();
		return filterText;
	}
}
