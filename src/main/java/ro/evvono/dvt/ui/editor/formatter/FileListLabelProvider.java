/*
 * Supplies the icon and text that a viewer shows for each IFile element: the icon comes from the
 * workbench editor registry, looked up by file name, and the text is the file's absolute
 * file-system path. Non-file elements get no image and no text, and listener and dispose calls do
 * nothing because the provider keeps no listeners.
 */
package ro.evvono.dvt.ui.editor.formatter;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;

/**
 * Get an image to and a name to be displayed for a {@link IFile}
 */
class FileListLabelProvider implements ILabelProvider {

  IEditorRegistry editorRegistry;
  {
    // Runs once per provider instance, so the workbench must already be running when the provider
    // is built.
    editorRegistry = PlatformUI.getWorkbench().getEditorRegistry();
  }

  @Override
  public void addListener(ILabelProviderListener listener) {
    // Do nothing
  }

  @Override
  public void dispose() {
    // Do nothing
  }

  @Override
  public boolean isLabelProperty(Object element, String property) {
    // Returning false means a property change never forces a label to be recomputed.
    return false;
  }

  @Override
  public void removeListener(ILabelProviderListener listener) {
    // Do nothing
  }

  @Override
  public Image getImage(Object element) {
    if (!(element instanceof IFile))
      return null;
    ImageDescriptor imageDescriptor = editorRegistry.getImageDescriptor(((IFile) element).getName());
    return imageDescriptor.createImage();
  }

  @Override
  public String getText(Object element) {
    if (!(element instanceof IFile))
      return null;
    return ((IFile) element).getLocation().toOSString();
  }
}
