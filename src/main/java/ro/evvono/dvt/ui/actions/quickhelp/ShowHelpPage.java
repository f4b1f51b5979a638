/*
 * Opens a quick-help page for the current nature and for the category named by the invoked
 * command's ID. The nature comes from the last selected project if that project is accessible;
 * otherwise it comes from the active perspective ID. QuickHelpUtils turns the nature and category
 * into a help path, which is shown through the workbench help system. If there is no perspective,
 * no nature or no path, nothing is shown, and execute always returns null.
 */
package ro.evvono.dvt.ui.actions.quickhelp;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;

public class ShowHelpPage extends AbstractHandler {

  /**
   * Used when the active perspective is the generic DVT one.
   */
  private static final String DEFAULT_NATURE = "ro.evvono.vlogdt.VlogNature";

  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Needs an active window and page; with no perspective open, the handler stops before looking
    // at the selection.
    IPerspectiveDescriptor perspective = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective();
    if (perspective == null) return null;
    // The command ID is used directly as the quick-help category.
    String category = event.getCommand().getId();
    IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
    String nature = "";
    if (project != null && project.isAccessible()) { 
      // The order sets priority: a project with both the EDT and Vlog natures gets EDT pages. An
      // exception from hasNature is ignored and leaves nature empty.
      try {
        if (project.hasNature("ro.evvono.edt.enature"))
          nature = "ro.evvono.edt.enature";
        else if (project.hasNature("ro.evvono.vlogdt.VlogNature"))
          nature = "ro.evvono.vlogdt.VlogNature";
        else if (project.hasNature("ro.evvono.vhdldt.VhdlNature"))
          nature = "ro.evvono.vhdldt.VhdlNature";
        else if (project.hasNature("ro.evvono.slndt.slnnature"))
          nature = "ro.evvono.slndt.slnnature";
        else if (project.hasNature("ro.evvono.pssdt.pssnature"))
          nature = "ro.evvono.pssdt.pssnature";
      } catch (Exception e) { }
    } else {
        // This fallback is used only when there is no accessible project. An accessible project
        // without any of the listed natures does not fall back here, so nothing is shown.
        String perspectiveId= perspective.getId();
        if (perspectiveId.equals("ro.evvono.dvt.ui.perspectives.DVTPerspective"))
          nature = DEFAULT_NATURE;
        else if (perspectiveId.equals("ro.evvono.vlogdt.ui.perspectives.VlogPerspective"))
          nature = "ro.evvono.vlogdt.VlogNature";
        else if (perspectiveId.equals("ro.evvono.edt.ui.perspectives.EDTPerspective"))
          nature = "ro.evvono.edt.enature";
        else if (perspectiveId.equals("ro.evvono.slndt.ui.perspectives.SLNDTPerspective"))
          nature = "ro.evvono.slndt.slnnature";
        else if (perspectiveId.equals("ro.evvono.pssdt.ui.perspectives.PSSPerspective"))
          nature = "ro.evvono.pssdt.pssnature";
        else if (perspectiveId.equals("ro.evvono.vhdldt.ui.perspectives.VhdlPerspective"))
          nature = "ro.evvono.vhdldt.VhdlNature";
    }
    // Stops when neither the project nor the perspective gave a nature.
    if (nature.isEmpty()) return null;
    String path = QuickHelpUtils.getHelpSectionPath(nature, category);
    // An empty path means the command ID is not a known category, so no help is opened.
    if (! path.isEmpty())
      PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(path);
    return null;
  }
}
