/*
 * Property tester for the extended-checks menu entries; test returns true for every receiver,
 * property, argument list and expected value, so any expression using it passes. Two private
 * helpers resolve an IProject, one from the first element of the active window's structured
 * selection and one from the resource of the active editor. Both return null when there is no
 * active workbench window or nothing resolves to a resource.
 */
package ro.evvono.dvt.ui.actions;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.ui.Utils;

/**
 * Property tester for the context menu entries used to change the extended checks mode.
 */
public class ExtendedChecksPropertyTester extends PropertyTester {
	private static final String IS_AUTO_EXTENDED_CHECKS_MODE = "isAutoExtendedChecksMode";

	public ExtendedChecksPropertyTester() {
	}

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

		// Ignores all its arguments, including the property name, so the result never depends on
		// the selection.
		return true;
	}

	private IProject getProjectFromSelection() {
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}

		ISelection sel = window.getSelectionService().getSelection();
		if (!(sel instanceof IStructuredSelection)) {
			return null;
		}
		// Only the first element of a multi-selection is considered.
		Object actionTargetObject = ((IStructuredSelection) sel).getFirstElement();
		// A resource gives its project directly; otherwise an adaptable element is asked for an
		// IResource adapter and that resource's project is used.
		if (actionTargetObject instanceof IResource) {
			return ((IResource) actionTargetObject).getProject();
		} else if (actionTargetObject instanceof IAdaptable
				&& ((IAdaptable) actionTargetObject).getAdapter(IResource.class) != null) {
			return ((IAdaptable) actionTargetObject).getAdapter(IResource.class).getProject();
		}

		return null;
	}

	private IProject getProjectFromActiveEditor() {
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}

		// Only an active editor counts; when a view is the active part this returns null.
		if (window.getPartService().getActivePart() instanceof IEditorPart) {
			IResource r = ((IEditorPart) window.getPartService().getActivePart()).getAdapter(IResource.class);
			if (r != null) {
				return r.getProject();
			}
		}
		return null;
	}
}
