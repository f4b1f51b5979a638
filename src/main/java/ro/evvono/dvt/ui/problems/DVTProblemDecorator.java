package ro.evvono.dvt.ui.problems;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.decorators.DVTAbstractDecorator;

/**
 * A generic decorator for DVT problems.
 */
public class DVTProblemDecorator extends DVTAbstractDecorator {

	public static final String ID = "ro.evvono.dvt.DVTProblemDecorator";

	@Override
	public void decorate(Object element, IDecoration decoration) {
		IResource resource = Platform.getAdapterManager().getAdapter(element, IResource.class);
		// Closed projects are skipped because their markers cannot be read.
		if ((resource == null) || ((resource.getType() == IResource.PROJECT) && (!((IProject) resource).isOpen())))
			return;

		ImageDescriptor overlay = null;
		// Only warning and error get an overlay. Info, and -1 for no markers, leave the element
		// undecorated.
		switch (getHighestProblemSeverity(resource)) {
		case IMarker.SEVERITY_WARNING:
			overlay = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_DEC_FIELD_WARNING");
			break;
		case IMarker.SEVERITY_ERROR:
			FieldDecoration errorDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
			if (errorDecoration != null) {
				overlay = ImageDescriptor.createFromImage(errorDecoration.getImage());
			}

			break;
		}

		if (overlay != null)
			decoration.addOverlay(overlay, IDecoration.BOTTOM_LEFT);

	}

	/**
	 * Determines the highest problem severity of the given resource.
	 * 
	 * @param resource the resource whose markers are being scanned
	 * @return the severity of the most severe problem, or -1 if no marker could be retrieved
	 */
	public static int getHighestProblemSeverity(IResource resource) {
		// The start value -1 means no problem marker. Taking the maximum works because IMarker
		// orders INFO < WARNING < ERROR. A marker without a severity counts as -1.
		int problemSeverity = -1;

		try {
			// Subtypes are included, and the search is infinite depth, so a folder or project
			// shows the worst problem anywhere beneath it.
			for (IMarker marker : resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE)) {
				problemSeverity = Math.max(problemSeverity, marker.getAttribute(IMarker.SEVERITY, -1));
			}
		} catch (CoreException coreException) {
			// no need to handle exceptions
		}
		return problemSeverity;
	}

}
