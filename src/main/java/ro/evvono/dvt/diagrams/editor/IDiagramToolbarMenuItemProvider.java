/*
 * Contract for mutually comparable providers that add entries to a diagram toolbar menu, given the
 * current selection and workbench window.
 */
package ro.evvono.dvt.diagrams.editor;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;

public interface IDiagramToolbarMenuItemProvider extends Comparable<IDiagramToolbarMenuItemProvider> {
  public void addMenuEntry(Menu fileMenu, IStructuredSelection selection, IWorkbenchWindow window);

  public String getProviderName();
}
