/*
 * Runs the show-instances-in-design-hierarchy action through the shared context menu handler and
 * sets the menu item's label. The label update reads the active workbench window's selection and
 * unwraps its first element to a named model element. It sets the text only when that element has
 * a project. Any failed check returns early and leaves the label as it was.
 */
package ro.evvono.dvt.ui.views.commandhandlers;

import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Command handler that is called when the "Show instances in DH"  action is triggered
 * 
 *
 */
public class ShowInstancesInDH extends AContextMenuCommandHandler implements IElementUpdater {

	@Override
	boolean executeAction(IMenuCommandDelegate contributor, IDVTElementWrapper wrapper, String partID) {
		// The contributor does the work, and its boolean result is returned unchanged to the
		// caller.
		return contributor.showInstancesInDH(wrapper);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void updateElement(UIElement element, Map parameters) {
		IWorkbenchWindow workbenchWindow = DVTUiUtils.getActiveWorkbenchWindow();
		if (workbenchWindow==null) return;
		ISelectionService selectionService = workbenchWindow.getSelectionService();
		ISelection selection = selectionService.getSelection();
		
		if (!(selection instanceof StructuredSelection)) return;
		StructuredSelection structuredSelection = (StructuredSelection) selection;
		
		Object viewElement = structuredSelection.getFirstElement();		
		// Only the first selected element is inspected, so a multi-selection is judged by its
		// first item.
		if (!(viewElement instanceof IDVTElementWrapper)) return;
		IDVTElementWrapper elementWrapper=(IDVTElementWrapper)viewElement;
		
		Object rfElement=elementWrapper.getRfElement();

		if (rfElement instanceof IRfDefElement) {
			// A definition element is replaced by the named element it defines, so both kinds
			// reach the project check.
			rfElement=((IRfDefElement)rfElement).getNamedElement();
		}
		
		if (!(rfElement instanceof IRfNamedElement)) return;
		
		IRfSingleLangProject project=((IRfNamedElement)rfElement).getRfProject();
		if (project==null) return;

		
		StringBuilder title=new StringBuilder("Show Instances in Design Hierarchy");

		element.setText(title.toString());		
	}
}
