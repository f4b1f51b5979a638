package ro.evvono.dvt.ui.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Handler for the "Open Terminal Here" menu item/key binding. If there is
 * an external terminal handler active, then open all the selected resources
 * at their physical path.
 * 
 * Files are opened in their parent folder. Virtual resources are resolved to their physical path.
 * If a virtual resource cannot be resolved, it is not opened and a notification is displayed
 * to the user.
 *
 */
public class OpenTerminalHereHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // With no external terminal handler registered, the command does nothing.
    if (!TerminalHandler.hasHandler()) {
      return null;
    }

    ISelection selection = HandlerUtil.getCurrentSelection(event);
    if (selection == null || selection.isEmpty()) {
      return null;
    }

    // A text selection inside an editor is not structured. In that case the file open in the
    // active editor is used instead, and anything else ends the command.
    if (!(selection instanceof IStructuredSelection)) {
      // If the selection is not structured, see if the active part is an editor and grab the file from there
      IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
      if (activePart instanceof IEditorPart) {
        IEditorInput input = HandlerUtil.getActiveEditorInput(event);
        if (input instanceof IFileEditorInput) {
          IFile file = ((IFileEditorInput) input).getFile();
          if(file == null){
            return null;
          }
          selection = new StructuredSelection(file);
        } else {
          return null;
        }
      } else {
        return null;
      }
    }

    IStructuredSelection structuredSelection = ((IStructuredSelection) selection);
    // Resolve the selection objects into IResources
    List<IResource> resources = new ArrayList<>();    
    // Elements that are neither resources nor adaptable to IResource are skipped silently. They
    // are not reported as errors.
    for (Object obj : structuredSelection.toList()) {
      if (obj instanceof IResource) {
        resources.add((IResource) obj);
      } else if (obj instanceof IAdaptable) {
        IResource resource = ((IAdaptable) obj).getAdapter(IResource.class);
        if (resource != null) {
          resources.add(resource);
        }
      }
    }

    // Get resources physical path (null when it cannot be resolved)
    Map<IResource, IPath> allPaths = DVTFileUtils.getInstance().resolveResourcesPaths(resources);
    StringBuilder errorPaths = new StringBuilder();
    // Run through the resources, check the physical path is valid
    for (Map.Entry<IResource, IPath> entry : allPaths.entrySet()) {
      IResource resource = entry.getKey();
      IPath path = entry.getValue();
      // A null path marks a virtual resource whose physical location could not be resolved. It is
      // collected for the error dialog instead of being opened.
      if (path != null) {
        // A terminal cannot open on a file, so files use their parent folder. For example,
        // /work/src/a.sv opens in /work/src.
        if (resource instanceof IFile) {
          // We open the file upper folder
          path = path.removeLastSegments(1);
        }
        TerminalHandler.openTerminal(path);
      } else {
        errorPaths.append(resource.getFullPath()).append('\n');
      }
    }

    // If some physical paths could not be resolved, notify the user
    if (errorPaths.length() > 0) {
      new MessageDialog(
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Open Terminal Here", null,
          new StringBuilder(
              "The following virtual resources were excluded because the physical path can't be resolved:\n")
              .append(errorPaths.toString()).toString(),
          MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0).open();
    }

    return null;
  }
}
