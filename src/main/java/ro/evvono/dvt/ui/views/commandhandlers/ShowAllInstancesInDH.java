/*
 * Context-menu handler whose action is the delegate's showAllInstancesInDH. It also implements
 * IElementUpdater to set the menu entry's label. updateElement reads the current selection from
 * the active window's selection service. It sets the fixed label only when the first selected
 * wrapper resolves to a named element that has a project.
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

public class ShowAllInstancesInDH extends AContextMenuCommandHandler implements IElementUpdater {

  @Override
  boolean executeAction(IMenuCommandDelegate contributor, IDVTElementWrapper wrapper, String partID) {
    return contributor.showAllInstancesInDH(wrapper);
    }

  @Override
  public void updateElement(UIElement element, Map parameters) {
    // With no active window there is nothing to inspect, so the element keeps whatever text it
    // already had.
    IWorkbenchWindow workbenchWindow = DVTUiUtils.getActiveWorkbenchWindow();
    if (workbenchWindow == null) {
      return;
    }
    ISelectionService selectionService = workbenchWindow.getSelectionService();
    ISelection selection = selectionService.getSelection();

    if (!(selection instanceof StructuredSelection)) {
      return;
    }

    StructuredSelection structuredSelection = (StructuredSelection) selection;

    Object viewElement = structuredSelection.getFirstElement();
    if (!(viewElement instanceof IDVTElementWrapper)) {
      return;
    }

    IDVTElementWrapper elementWrapper = (IDVTElementWrapper) viewElement;

    // A definition element is replaced by its named element first, so both definitions and named
    // elements reach the project check.
    Object rfElement = elementWrapper.getRfElement();
    if (rfElement instanceof IRfDefElement) {
      rfElement = ((IRfDefElement) rfElement).getNamedElement();
    }

    if (!(rfElement instanceof IRfNamedElement)) {
      return;
    }

    // Every early return leaves the label unchanged. Only a resolvable element with a project gets
    // the text set below.
    IRfSingleLangProject project = ((IRfNamedElement) rfElement).getRfProject();
    if (project == null) {
      return;
    }

    // The label text is constant, so the builder adds nothing beyond the literal string.
    StringBuilder label = new StringBuilder("Show All Instances in Design Hierarchy");
    element.setText(label.toString());

  }


}
