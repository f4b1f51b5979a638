/*
 * Copies the physical file-system paths of the selected resources to the clipboard, one per line.
 * This only applies when a navigator, project explorer, compile order or search view is active.
 * setEnabled asks getResource for the resources in the evaluation context and caches whether any
 * were found. execute calls getResource again on the event's context and resolves each resource's
 * location. Resources with no location are reported in an error dialog before the remaining paths
 * are copied. When the selection holds no resources, getResource falls back to the last resource
 * the plugin's selection manager recorded.
 */
package ro.evvono.dvt.ui.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BCDvtInit;
import ro.evvono.dvt.buildconfig.LanguageElementFileInstance;
import ro.evvono.dvt.model.reflection.views.BCTreeElementWrapper;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

public class CopyFullPath extends AbstractHandler {

/**
 * Cached enablement flag; it keeps its previous value whenever setEnabled receives a context that
 * is not an IEvaluationContext.
 */
private boolean fIsEnabled = false;
	
	@Override
	public void setEnabled(Object evaluationContext) {
		
		super.setEnabled(evaluationContext);
		
		if (evaluationContext instanceof IEvaluationContext)
		{
			fIsEnabled = (getResource((IEvaluationContext) evaluationContext) != null);
		}		
	}
	
	@Override
	public boolean isEnabled() {		
		return fIsEnabled;
	}
	
	/**
	 * Always claims the command; isEnabled decides whether it can run.
	 */
	public boolean isHandled() {
		return true;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// getResource returns null when nothing is eligible. Any exception raised from here on
			// is caught below and ignored without a message.
			List<IResource> resources = getResource((IEvaluationContext) event.getApplicationContext());
			
			// the resolvedPaths map will hold the physical location of resources
			Map<IResource, IPath> resolvedPaths = DVTFileUtils.getInstance().resolveResourcesPaths(resources);
			
			StringBuilder result = new StringBuilder();
			StringBuilder sb = new StringBuilder();
			
			for (Map.Entry<IResource, IPath> entry : resolvedPaths.entrySet()) {
				IResource resource = entry.getKey();				
				IPath location = entry.getValue();
				
				// Resources without a physical location are listed by workspace path for the
				// dialog and are not copied.
				if (location == null) {
					sb.append(resource.getFullPath()).append('\n');
					continue;
				}
				
				String fullPath = location.toOSString();
				if (fullPath == null ) 
					continue;
				
				// The separator goes before every entry except the first, so /p/a.sv and /p/b.sv
				// become two lines with no trailing newline.
				if (result.length() > 0)
					result.append('\n');
				
				result.append(fullPath);
			}
			
			// informative message if some could not resolve
			if (sb.length() > 0) {
				// The dialog lists each unresolved resource on its own line, and the resolved
				// paths are still copied after it closes.
				MessageDialog dialog = new MessageDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
						"Copy Full Path", null,
						"The following virtual resources were excluded because the physical path can't be resolved:\n" +
						sb.toString(), MessageDialog.ERROR, new String[] {IDialogConstants.OK_LABEL}, 0);
				
				dialog.open();					
			}
			
			// Copies to both the clipboard and the primary selection; if every resource was
			// unresolved, an empty string is passed.
			Utils.copyToClipboard(result.toString(), DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);

		} catch (Exception e) {
			// ignore
		}
		return null;
	}

	/**
	 * Returns the resources to act on, or null in three cases: the active part is not one of the
	 * listed views, the first selected element wraps a file instance or init entry, or no resource
	 * is found even after the fallback. Errors are logged, and the method then returns whatever
	 * was gathered, or null if nothing was.
	 */
	private List<IResource> getResource(IEvaluationContext evaluationContext) {
		ArrayList<IResource> result = new ArrayList<IResource>();

		try {
			Object id = evaluationContext.getVariable("activePartId"); //$NON-NLS-1$
			
			if (!(id instanceof String))
				return null;
			
			// Returning here skips the last-selected-resource fallback, so the command stays
			// disabled in any other part.
			String partId = (String) id;							
			// only if active view is Navigator/ProjectExplorer/CompileOrder/Search
			if (!(	partId.equals("org.eclipse.ui.views.ResourceNavigator") ||  //$NON-NLS-1$
				 	partId.equals("org.eclipse.ui.navigator.ProjectExplorer") ||  //$NON-NLS-1$
				 	partId.equals("ro.evvono.dvt.ui.views.CompileOrderView") || 
				 	partId.equals("org.eclipse.search.ui.views.SearchView"))) //$NON-NLS-1$
				return null;
			
			// and have a selection
			Object variable = evaluationContext.getVariable("selection"); //$NON-NLS-1$
			
			// A missing or non-structured selection falls through to the fallback below.
			if (variable == null || !(variable instanceof IStructuredSelection)) { 
				// nothing
			}
			else {
				Object elem = ((IStructuredSelection)variable).getFirstElement();
				
				// Only the first element is checked, so a selection that starts with such a
				// wrapper is refused even when later elements are resources.
				if ((elem instanceof BCTreeElementWrapper) &&
						(((BCTreeElementWrapper)elem).getRfElement() instanceof LanguageElementFileInstance ||
						 ((BCTreeElementWrapper)elem).getRfElement() instanceof BCDvtInit)) {
						return null;
					}

				IStructuredSelection selection = (IStructuredSelection) variable;
				List elements = selection.toList();

				// Only if we have at least one element
				if (elements != null && !elements.isEmpty()) {
					for (Object element : elements) {

						// Elements that neither are resources nor adapt to one are skipped, so a
						// mixed selection yields only its resources.
						if (element instanceof IResource)
							result.add((IResource) element);
						// if we have a non-resource adaptable has a resource
						// adapter
						else if (element instanceof IAdaptable) {
							Object resource = ((IAdaptable) element).getAdapter(IResource.class);
							if (resource instanceof IResource)
								result.add((IResource) resource);

						}
					}
				}
			}
			
			// if none selected try the last one
			if (result.isEmpty()) {
				// If no selected element gave a resource, the last resource recorded by the
				// selection manager is used instead.
				IResource selection = DVTPlugin.getSelectionManager().getLastSelectedResource();
				if (selection != null)
					result.add(selection);
			}

		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		// An empty result becomes null, which setEnabled reads as disabled.
		if (result.isEmpty())
			return null;

		return result;
	}
	
}
