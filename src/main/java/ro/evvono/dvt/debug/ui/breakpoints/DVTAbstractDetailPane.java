/*
 * Turns a breakpoint editor into a Breakpoints-view detail pane. createControl builds the pane's
 * composite, asks the subclass for the editor and then builds the editor's control. It also hooks
 * one listener that routes each editor property change. Ids registered as autosave are saved at
 * once through doSave; others only tell the pane's listeners that the dirty state may have
 * changed. display, save and dirty queries all go through the editor, so createControl must run
 * before display.
 */
package ro.evvono.dvt.debug.ui.breakpoints;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.ui.IDetailPane3;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IWorkbenchPartSite;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Detail pane of the Breakpoints view that edits the selected DVT breakpoint with a breakpoint
 * editor. Changes of the properties registered as autosave are written at once; the others make
 * the pane dirty until the view saves it.
 */
public abstract class DVTAbstractDetailPane implements IDetailPane3 {

	private final String fName;
	private final String fDescription;
	private final String fId;
	/**
	 * Ids of editor properties whose changes are saved at once; duplicates collapse in the set.
	 */
	private final Set<Integer> fAutosaveProperties = new HashSet<>();
	private final ListenerList<IPropertyListener> fListeners = new ListenerList<>();

	/**
	 * Null before createControl and after dispose; most methods check it before use.
	 */
	private DVTAbstractBreakpointEditor fEditor;
	private Composite fComposite;

	public DVTAbstractDetailPane(String name, String description, String id) {
		fName = name;
		fDescription = description;
		fId = id;
	}

	/**
	 * Creates the editor the pane shows; its control is created by the pane.
	 */
	protected abstract DVTAbstractBreakpointEditor createEditor(Composite parent);

	/**
	 * Property changes of the editor with these ids are saved right away.
	 */
	protected void addAutosaveProperties(int[] propertyIds) {
		for (int propertyId : propertyIds) {
			fAutosaveProperties.add(propertyId);
		}
	}

	@Override
	public void init(IWorkbenchPartSite partSite) {
	}

	@Override
	public Control createControl(Composite parent) {
		fComposite = new Composite(parent, SWT.NONE);
		fComposite.setLayout(new GridLayout(1, false));
		fComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fComposite.setFont(parent.getFont());
		// The subclass creates the editor before its control exists. The listener is added only
		// after the control is built, so changes fired while the controls are set up do not reach
		// the pane.
		fEditor = createEditor(fComposite);
		Control control = fEditor.createControl(fComposite);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fEditor.addPropertyListener((source, propId) -> {
			// doSave(null) fires PROP_DIRTY itself, so the autosave branch does not fire it again.
			if (fAutosaveProperties.contains(propId)) {
				doSave(null);
			} else {
				firePropertyChange(ISaveablePart.PROP_DIRTY);
			}
		});
		return fComposite;
	}

	@Override
	public void display(IStructuredSelection selection) {
		// Anything but a single selected element, including null, hands the editor a null input.
		Object input = selection != null && selection.size() == 1 ? selection.getFirstElement() : null;
		try {
			fEditor.setInput(input);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public boolean setFocus() {
		if (fEditor == null) {
			return false;
		}
		fEditor.setFocus();
		return true;
	}

	@Override
	public void dispose() {
		if (fEditor != null) {
			fEditor.dispose();
			fEditor = null;
		}
		if (fComposite != null) {
			fComposite.dispose();
			fComposite = null;
		}
		fListeners.clear();
	}

	@Override
	public String getID() {
		return fId;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public String getDescription() {
		return fDescription;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// With invalid values nothing is saved and no PROP_DIRTY is fired, so the view keeps
		// treating the pane as dirty.
		if (fEditor == null || !fEditor.getStatus().isOK()) {
			return;
		}
		try {
			fEditor.doSave();
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Fired even when the editor's save threw, after the error is logged.
		firePropertyChange(ISaveablePart.PROP_DIRTY);
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return fEditor != null && fEditor.isDirty();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		// A dirty pane with invalid values asks for no save on close.
		return isDirty() && fEditor.getStatus().isOK();
	}

	@Override
	public void addPropertyListener(IPropertyListener listener) {
		fListeners.add(listener);
	}

	@Override
	public void removePropertyListener(IPropertyListener listener) {
		fListeners.remove(listener);
	}

	private void firePropertyChange(int propId) {
		for (IPropertyListener listener : fListeners) {
			listener.propertyChanged(this, propId);
		}
	}
}
