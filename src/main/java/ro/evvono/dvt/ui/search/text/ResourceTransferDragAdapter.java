/*
 * Lets the resources selected in a viewer be dragged out as resource transfer data. Both when the
 * drag starts and when the drop target asks for data, the selection is read again from the
 * provider and turned into resources, either directly or through adaptation. The drag is refused
 * when no resource remains.
 */
package ro.evvono.dvt.ui.search.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Drags the resources selected in the search results (files, folders, projects) as
 * {@link ResourceTransfer} data, for example into the Project Explorer or an editor area.
 */
public class ResourceTransferDragAdapter implements TransferDragSourceListener {

	private final ISelectionProvider fProvider;

	public ResourceTransferDragAdapter(ISelectionProvider provider) {
		fProvider = provider;
	}

	@Override
	public Transfer getTransfer() {
		return ResourceTransfer.getInstance();
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		// Cancels the drag when no selected element is or adapts to a resource.
		event.doit = getSelectedResources().length > 0;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		// The selection is read again here, so the data matches what is selected when it is
		// requested.
		event.data = getSelectedResources();
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		// copy and link only: nothing to clean up
	}

	private IResource[] getSelectedResources() {
		List<IResource> resources = new ArrayList<>();
		if (fProvider.getSelection() instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) fProvider.getSelection()).toList()) {
				// Elements that are neither resources nor adapt to one are skipped, so a mixed
				// selection still drags its resources.
				IResource resource = element instanceof IResource ? (IResource) element
						: element instanceof IAdaptable ? ((IAdaptable) element).getAdapter(IResource.class) : null;
				if (resource != null) {
					resources.add(resource);
				}
			}
		}
		return resources.toArray(new IResource[resources.size()]);
	}
}
