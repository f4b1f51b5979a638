/*
 * Stacks several breakpoint editors in one column and presents them as a single editor. One
 * listener passes each child's property changes on as the composite's own. Create, save, input and
 * dispose are sent to every child in array order. Status and dirtiness are taken from the
 * children. Focus and the current input come from the first child only.
 */
package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPropertyListener;

/**
 * Shows several breakpoint editors one below the other and acts as one editor: the property
 * changes of each are passed on, saving and input go to all of them.
 */
public class CompositeBreakpointEditor extends DVTAbstractBreakpointEditor {

	private final DVTAbstractBreakpointEditor[] fEditors;

	public CompositeBreakpointEditor(DVTAbstractBreakpointEditor[] editors) {
		fEditors = editors;
		// The forwarded event carries the composite as its source and keeps the child's property
		// id. The composite's own dirty flag is not set, which is why isDirty asks the children.
		IPropertyListener forward = (source, propId) -> firePropertyChange(propId);
		for (DVTAbstractBreakpointEditor editor : fEditors) {
			editor.addPropertyListener(forward);
		}
	}

	@Override
	public Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setFont(parent.getFont());
		for (DVTAbstractBreakpointEditor editor : fEditors) {
			Control control = editor.createControl(composite);
			// Each child control fills the width and shares the leftover height of the single
			// column.
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		return composite;
	}

	@Override
	public void setFocus() {
		// An empty editor array gives no focus here and a null input below.
		if (fEditors.length > 0) {
			fEditors[0].setFocus();
		}
	}

	@Override
	public void doSave() throws CoreException {
		for (DVTAbstractBreakpointEditor editor : fEditors) {
			editor.doSave();
		}
	}

	@Override
	public IStatus getStatus() {
		// The first child with a non-OK status decides the result, in array order, so only one
		// problem is reported at a time.
		for (DVTAbstractBreakpointEditor editor : fEditors) {
			IStatus status = editor.getStatus();
			if (!status.isOK()) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}

	@Override
	public Object getInput() {
		return fEditors.length > 0 ? fEditors[0].getInput() : null;
	}

	@Override
	public void setInput(Object breakpoint) throws CoreException {
		for (DVTAbstractBreakpointEditor editor : fEditors) {
			editor.setInput(breakpoint);
		}
	}

	@Override
	public boolean isDirty() {
		// Dirty as soon as any child is dirty.
		for (DVTAbstractBreakpointEditor editor : fEditors) {
			if (editor.isDirty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		for (DVTAbstractBreakpointEditor editor : fEditors) {
			editor.dispose();
		}
		// Children are disposed first, then super clears the listeners on the composite.
		super.dispose();
	}
}
