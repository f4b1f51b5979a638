package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartConstants;

import ro.evvono.dvt.debug.core.model.breakpoints.BaseBreakpoint;

/**
 * An editor of some properties of a DVT breakpoint, shown in the breakpoint property page and in
 * the detail pane of the Breakpoints view. Each change of a control marks the editor dirty and
 * tells the listeners which property changed.
 */
public abstract class DVTAbstractBreakpointEditor {

	/** The dirty state changed. */
	public static final int PROP_DIRTY = IWorkbenchPartConstants.PROP_DIRTY;

	/** The breakpoint being edited, or <code>null</code>. */
	protected BaseBreakpoint breakpoint;

	/**
	 * ListenerList ignores a listener added twice and lets listeners be removed while firing.
	 */
	private final ListenerList<IPropertyListener> fListeners = new ListenerList<>();
	private boolean fDirty;

	public abstract Control createControl(Composite parent);

	public abstract void setFocus();

	/**
	 * Writes the values of the controls into the breakpoint.
	 */
	public abstract void doSave() throws CoreException;

	/**
	 * @return an error status when the controls hold values that cannot be saved
	 */
	public abstract IStatus getStatus();

	public abstract Object getInput();

	public abstract void setInput(Object breakpoint) throws CoreException;

	public boolean isDirty() {
		return fDirty;
	}

	/**
	 * Marks the editor dirty and tells the listeners that the given property changed.
	 */
	protected void setDirty(int propId) {
		// Fires even when already dirty, so each change reports its own property id.
		fDirty = true;
		firePropertyChange(propId);
	}

	/**
	 * Sets the dirty state, telling the listeners when it changes.
	 */
	protected void setDirty(boolean dirty) {
		// Fires PROP_DIRTY only when the state really changes, e.g. when it is cleared after a
		// save.
		if (fDirty != dirty) {
			fDirty = dirty;
			firePropertyChange(PROP_DIRTY);
		}
	}

	public void addPropertyListener(IPropertyListener listener) {
		fListeners.add(listener);
	}

	public void removePropertyListener(IPropertyListener listener) {
		fListeners.remove(listener);
	}

	protected void firePropertyChange(int propId) {
		for (IPropertyListener listener : fListeners) {
			listener.propertyChanged(this, propId);
		}
	}

	public void dispose() {
		// After dispose, no listener hears further changes.
		fListeners.clear();
	}
}
